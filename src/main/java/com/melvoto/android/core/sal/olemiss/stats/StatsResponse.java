/*
 * Team statistics reply wrapping one TeamData object with a messages flag and refresh value.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.melvoto.android.core.sal.stats.StatsBaseResponse;

public class StatsResponse extends StatsBaseResponse{

    public TeamData Data;

    public boolean HasMessages;

    public int Refresh;
}
