/*
 * Adds nothing to ActivityBaseConfig; gives the groups screen its own config type.
 */
package com.melvoto.android.core.config.activity;

public class MyGroupsActivityConfig extends ActivityBaseConfig { }
