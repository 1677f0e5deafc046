/*
 * Adds no settings, giving the detail screen its own BaseConfig type.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.BaseConfig;

public class DetailActivityConfig extends BaseConfig {
}
