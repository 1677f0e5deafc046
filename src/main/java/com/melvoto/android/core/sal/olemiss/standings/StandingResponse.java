/*
 * Standings reply: an array of StandingsData entries plus a messages flag and refresh value, added
 * to StatsBaseResponse.
 */
package com.melvoto.android.core.sal.olemiss.standings;

import com.melvoto.android.core.sal.stats.StatsBaseResponse;

public class StandingResponse extends StatsBaseResponse {

    public StandingsData[] Data;
    
    public boolean HasMessages;
    
    public int Refresh;
    
}
