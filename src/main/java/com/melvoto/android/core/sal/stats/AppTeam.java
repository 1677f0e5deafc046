/*
 * Plain field holder for one team: its id, abbreviation, city, name, logo, image and season id.
 */
package com.melvoto.android.core.sal.stats;

public class AppTeam {
	public String teamId;
	public String teamAbbr;
	public String teamCity;
	public String teamName;
	public String teamLogo;
	public String teamImage;
	public String seasonId;
}
