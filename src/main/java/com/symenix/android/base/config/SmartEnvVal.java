/*
 * Holds one string per environment plus a default, and picks one using the AppEnvironment value
 * already loaded into Config.
 */
package com.symenix.android.base.config;

import android.text.TextUtils;

public class SmartEnvVal {
    private String def = null;
    private String development = null;
    private String qa = null;
    private String production = null;

    public SmartEnvVal(){

    }

    //Pick the value for the running environment, falling back to the default one
    public String getVal(){
        String val = null;

        // Config must be loaded first, since a missing or non-numeric AppEnvironment makes
        // parseInt throw; codes other than 1, 5 and 4 use def.
        switch(Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment)){
            case 1:
                val = development;
                break;
            case 5:
                val = qa;
                break;
            case 4:
                val = production;
                break;
            default:
                break;
        }

        return TextUtils.isEmpty(val) ? def : val;
    }
}
