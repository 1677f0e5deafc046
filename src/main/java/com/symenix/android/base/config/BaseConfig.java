package com.symenix.android.base.config;

import android.text.TextUtils;

/**
 * Base configuration class. Use to hold place-holder value to denote a value not configured yet
 *
 * @see Config
 * @see ConfigLoader
 */
@SuppressWarnings("unused")
public class BaseConfig {
    /**
     * Any non-empty value marks this config as a place-holder; null or empty means it holds real
     * values.
     */
    private String PlaceHolder = null;

    private int version = 0;
    private int type = 0;

    public BaseConfig(){

    }

    /**
     * True only when PlaceHolder has text, so an empty string counts as configured.
     */
    public boolean isPlaceHolder(){
        return !TextUtils.isEmpty(PlaceHolder);
    }

    public int getVersion(){
        return version;
    }

    public int getType(){
        return type;
    }
}
