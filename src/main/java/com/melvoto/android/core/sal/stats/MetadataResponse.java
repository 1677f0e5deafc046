/*
 * Stats response whose data holds one StatsMetaData.
 */
package com.melvoto.android.core.sal.stats;

public class MetadataResponse extends StatsBaseResponse
{
	public StatsMetaData data;
}
