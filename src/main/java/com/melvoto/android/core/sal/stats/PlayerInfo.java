/*
 * Player profile that extends the empty StatBase. It holds ids, type, country, birth data, size,
 * three image URLs, names, number and position. Only age, y and weight are ints; every other field
 * is a String.
 */
package com.melvoto.android.core.sal.stats;

public class PlayerInfo extends StatBase
{
	public String playerId;
	public String teamId;
	public String playerType;
	public String player_tl;
	public String player_ps;
	public String country;
	public String dob;
	public String dobmmddyyy;
	public int age;
	public String player_hs;
	public String height;
	public int y;
	public String dy;
	public int weight;
	public String hcc;
	public String imageUrl_1;
	public String imageUrl_2;
	public String imageUrl_3;
	public String fname;
	public String lname;
	public String num;
	public String pos;
	public String pc;
}
