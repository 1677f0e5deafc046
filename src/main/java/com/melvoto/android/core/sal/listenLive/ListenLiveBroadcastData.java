package com.melvoto.android.core.sal.listenLive;

/**
 * State of the current live broadcast. The game id starts as "" instead of null; the stream URL
 * has no default.
 */
public class ListenLiveBroadcastData {
	private boolean currentGameStatus;
	private String ruuningGameId;
	private String runningStreamingURL;
	
	/**
	 * @return the currentGameStatus
	 */
	public boolean isCurrentGameStatus() {
		return currentGameStatus;
	}

	/**
	 * @param currentGameStatus the currentGameStatus to set
	 */
	public void setCurrentGameStatus(boolean currentGameStatus) {
		this.currentGameStatus = currentGameStatus;
	}

	/**
	 * @return the ruuningGameId
	 */
	public String getRuuningGameId() {
		return ruuningGameId;
	}
	
	/**
	 * @param ruuningGameId the ruuningGameId to set
	 */
	public void setRuuningGameId(String ruuningGameId) {
		this.ruuningGameId = ruuningGameId;
	}
	
	/**
	 * @return the runningStreamingURL
	 */
	public String getRunningStreamingURL() {
		return runningStreamingURL;
	}
	
	/**
	 * @param runningStreamingURL the runningStreamingURL to set
	 */
	public void setRunningStreamingURL(String runningStreamingURL) {
		this.runningStreamingURL = runningStreamingURL;
	}

	public ListenLiveBroadcastData(){
		// A new instance with no game id set holds "", so callers can compare it without a null
		// check.
		this.ruuningGameId = "";
	}
}
