/*
 * Singleton that forwards game status and live game id queries to StatsManager and keeps the
 * latest game snapshot behind synchronized accessors.
 */
package com.melvoto.android.core.bll;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;

public enum GameStateManager
{
	Instance;

	/**
	 * Built once, when the enum class initializes, from the application's package name.
	 */
	public static final String GAME_STATE_UPDATE = CoreApplication.getInstance().getAppPackageName() + ".GAME_STATE_UPDATE";

	private GameBase mGameBase;

	public GameStatusType getGameStatus()
	{
		return StatsManager.Instance.GetGameStatus();
	}

	public String GetLiveGameId()
	{
		return StatsManager.Instance.GetLiveGameId();
	}

	public synchronized GameBase getCurrentGameState()
	{
		return mGameBase;
	}

	public synchronized void setCurrentGameState(GameBase gamebase)
	{
		// A null update is ignored, so the previous snapshot stays.
		if (gamebase != null)
		{
			mGameBase = gamebase;
		}
	}
}
