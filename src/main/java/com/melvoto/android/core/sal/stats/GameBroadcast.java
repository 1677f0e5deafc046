/*
 * One broadcaster of a game, with display text, scope, language, media type and an int seq.
 */
package com.melvoto.android.core.sal.stats;

public class GameBroadcast
{
	public String disp;
	public String scope;
	public String language;
	public String mediaType;
	public int seq;	
}
