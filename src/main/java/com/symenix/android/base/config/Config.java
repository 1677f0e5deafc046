package com.symenix.android.base.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.symenix.android.base.R;
import com.symenix.android.base.util.ConfigParser;
import com.symenix.android.base.util.Logger;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to store and access configuration values. Values are either pulled from the raw configuration
 * resources ( core_config, app_config ) or are additional configuration values loaded at runtime.
 *
 */
@SuppressWarnings("unused")
public enum Config {
    Instance;

    private SparseArray<String> mConfig = new SparseArray<>();

    //Load the core and app config
    public void load(Context context) throws XmlPullParserException, IOException {
        String environment = context.getString(R.string.app_environment);

        if(TextUtils.isEmpty(environment)){
            //Environment entry id inside app_env
            int configKey = 100000;
            List<ConfigParser.ConfigEntry> entry = getConfigEntries(context, R.raw.app_env, "ApplicationEnvironment");
            for(ConfigParser.ConfigEntry e: entry){
                // The last matching entry wins if the id appears more than once.
                if(e.id == configKey){
                    environment = e.defaultValue;
                }
            }
        }

        // Loading cannot pick per-environment values without an environment, so it fails with an
        // IOException.
        if(TextUtils.isEmpty(environment)){
            throw new IOException();
        }

        // mConfig starts initialised, so this only matters if it was cleared to null elsewhere.
        if(mConfig == null){
            mConfig = new SparseArray<>();
        }

        // Core is loaded before app config, so an app entry with the same id overwrites the core
        // value.
        loadConfig(context, R.raw.core_config, "CoreConfiguration", environment);
        loadConfig(context, R.raw.app_config, "ApplicationConfiguration", environment);

        for(int i = 0; i < mConfig.size(); i++){
            Logger.d(String.format("Config[%s, id:%d, val:%s]", environment, mConfig.keyAt(i), mConfig.valueAt(i)));
        }
    }

    //Load additional configuration values
    public void loadAppConfig(SparseArray<String> values){
        // Values are copied by key, replacing any existing entry with that id, including with
        // null.
        for(int i = 0; i < values.size(); i++) {
            int key = values.keyAt(i);
            String val = values.get(key);
            mConfig.put(key, val);

            Logger.d(String.format("Config[id:%d, val:%s]", key, val == null ? "NULL" : val));
        }
    }

    /**
     * A missing id yields null, which parses as false rather than throwing.
     */
    public boolean getConfigBoolVal(int configID) {
        return Boolean.parseBoolean(getConfigStrVal(configID));
    }

    /**
     * A missing id or non-numeric text throws NumberFormatException.
     */
    public int getConfigIntVal(int configID) {
        return Integer.parseInt(getConfigStrVal(configID));
    }

    public long getConfigLongVal(int configID)  {
        return Long.parseLong(getConfigStrVal(configID));
    }

    /**
     * A missing id throws NullPointerException from Double.parseDouble rather than
     * NumberFormatException.
     */
    public double getConfigDoubleVal(int configID){
        return Double.parseDouble(getConfigStrVal(configID));
    }

    /**
     * Returns null for any id that was never loaded.
     */
    public String getConfigStrVal(int configID) { return mConfig.get(configID); }

    //Get the configured values and supply them, based on the environment, to the holder. Will retrieve
    //the value based on whether or not is in a defined environment
    private void loadConfig(Context context, int config, String configName, String environment) throws XmlPullParserException, IOException {
        List<ConfigParser.ConfigEntry> configEntry = getConfigEntries(context, config, configName);

        for (ConfigParser.ConfigEntry app : configEntry) {
            readConfigValue(app,environment);
        }
    }

    //Retrieve the configuration entities parsed by the Config Parser
    private List<ConfigParser.ConfigEntry> getConfigEntries(Context context, int config, String configName) throws XmlPullParserException, IOException{
        ConfigParser parser = new ConfigParser();
        return parser.parse(context, config, configName);
    }

    //Stores the read configuration entry according to the current running environment. Will read the
    //default value if no matching environment configuration is found
    private void readConfigValue(ConfigParser.ConfigEntry entry, String runningEnvironment){
        // The default applies unless the entry has a value under exactly this environment name.
        String value = entry.defaultValue;

        if(!TextUtils.isEmpty(runningEnvironment)){
            // A key mapped to null still overrides the default, storing null.
            if (entry.envEntries != null && entry.envEntries.containsKey(runningEnvironment)) {
                value = entry.envEntries.get(runningEnvironment);
            }
        }

        // Writing by id means later entries with the same id replace earlier ones.
        mConfig.put(entry.id, value);
    }
}
