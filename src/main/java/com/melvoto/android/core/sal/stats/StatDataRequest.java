/*
 * Request holding req, param, team and sport strings and a list of data strings.
 */
package com.melvoto.android.core.sal.stats;

import java.util.List;

public class StatDataRequest {
	public String req;
	public String param;
	public String team;
	public String sport;
	
	public List<String> data;
}
