/*
 * The states a game can be in. fromStr maps status strings to them, ignoring case.
 */
package com.melvoto.android.core.sal.stats;

import android.text.TextUtils;

public enum GameStatusType 
{
	NoGame,
	Header,
	Final,
	HasStarted,
	Future,
	Pregame;

	/**
	 * Null, empty and unrecognized strings all give NoGame. "Rescheduled" also maps to Future and
	 * "Official" to Final, so "official" returns Final and "Delayed" returns NoGame.
	 */
	public static GameStatusType fromStr(String val)
	{
		GameStatusType ret = NoGame;
		if (!TextUtils.isEmpty(val))
		{
			if (val.equalsIgnoreCase("Future") ||
				val.equalsIgnoreCase("Rescheduled"))
			{
				ret = Future;
			}
			else if (val.equalsIgnoreCase("PreGame"))
			{
				ret = Pregame;
			}
			else if (val.equalsIgnoreCase("HasStarted"))
			{
				ret = HasStarted;
			}
			else if (val.equalsIgnoreCase("Official") ||
					 val.equalsIgnoreCase("Final"))
			{
				ret = Final;
			}
			else if (val.equalsIgnoreCase("Header"))
			{
				ret = Header;
			}
		}
		return ret;
	}
}
