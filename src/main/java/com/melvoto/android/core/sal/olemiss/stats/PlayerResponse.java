/*
 * Player statistics reply wrapping one PlayerData object with a messages flag and refresh value.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.melvoto.android.core.sal.stats.StatsBaseResponse;

public class PlayerResponse extends StatsBaseResponse {
    public PlayerData Data;
    public boolean HasMessages;
    public int Refresh;
}
