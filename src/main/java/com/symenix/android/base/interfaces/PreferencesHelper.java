/*
 * Contract for typed key-value storage in named preference files, with lookup defaults.
 */
package com.symenix.android.base.interfaces;

public interface PreferencesHelper {
    public <T> boolean storeKeyValue(Class<T> type, String fileName, String key, T value);
    public <T> T retrieveValue(Class<T> type, String fileName, String key, T oDefaultValue);
    public String getUserPreferencesFileName();
}
