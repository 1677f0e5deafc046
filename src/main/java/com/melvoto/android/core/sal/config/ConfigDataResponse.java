/*
 * Service response whose data array carries the raw key/value configuration items.
 */
package com.melvoto.android.core.sal.config;

import com.melvoto.android.core.sal.ServiceResponse;

public class ConfigDataResponse extends ServiceResponse {

	public ConfigItem[] data;
}
