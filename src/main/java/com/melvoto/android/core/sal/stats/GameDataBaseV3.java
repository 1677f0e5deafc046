/*
 * Wraps a GameData payload with a success flag, a has-messages flag and an int refresh value. Each
 * member is reached through a plain getter and setter. The setters only assign their fields and
 * check nothing, so null data or any refresh value is stored as given.
 */
package com.melvoto.android.core.sal.stats;

import com.melvoto.android.core.sal.olemiss.GameData;

public  class GameDataBaseV3
 {
	private boolean IsSuccess;
	private boolean HasMessages;
	private int Refresh;
	private GameData Data;
	
	public boolean isSuccess() {
		return IsSuccess;
	}

	public void setSuccess(boolean success) {
		IsSuccess = success;
	}

	public boolean isHasMessages() {
		return HasMessages;
	}

	public void setHasMessages(boolean hasMessages) {
		HasMessages = hasMessages;
	}

	public int getRefresh() {
		return Refresh;
	}

	public void setRefresh(int refresh) {
		Refresh = refresh;
	}

	public GameData getData() {
		return Data;
	}

	public void setData(GameData data) {
		Data = data;
	}

	
}
