/*
 * Stores and reads typed values in private SharedPreferences files, and each call opens the named
 * file through the application. putValue and getValue map Integer, Long and Boolean to the
 * matching typed accessors and store or read every other type as a string. Single and batch writes
 * each go through one editor and commit on the calling thread, returning whether the write
 * succeeded.
 */
package com.melvoto.android.core.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.symenix.android.base.interfaces.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed key-value storage in SharedPreferences, one preferences file per file name.
 */
public enum PreferencesManager implements PreferencesHelper {
    Instance;

    @Override
    public <T> boolean storeKeyValue(Class<T> type, String fileName, String key, T value) {
        SharedPreferences.Editor editor = getPreferences(fileName).edit();
        putValue(editor, type, key, value);
        // commit blocks until the file is written and returns its success flag, which the caller
        // receives as is.
        return editor.commit();
    }

    @Override
    public <T> T retrieveValue(Class<T> type, String fileName, String key, T oDefaultValue) {
        SharedPreferences prefs = getPreferences(fileName);
        // contains is checked first so that a missing key yields the caller's default rather than
        // the accessor's 0, false or null.
        return prefs.contains(key) ? getValue(prefs, type, key) : oDefaultValue;
    }

    /**
     * The signed-in (or anonymous) user's own file; "user_" while signed out, when there is no user id.
     */
    @Override
    public String getUserPreferencesFileName() {
        return "user_" + (AuthManager.Instance.getLoginState() == 0 ? "" : AuthManager.Instance.getUserId());
    }

    public <T> boolean storeKeyValueList(Class<T> type, String fileName, Map<String, T> values) {
        SharedPreferences.Editor editor = getPreferences(fileName).edit();
        for (Map.Entry<String, T> entry : values.entrySet()) {
            putValue(editor, type, entry.getKey(), entry.getValue());
        }
        return editor.commit();
    }

    /**
     * Keys that are not stored map to 0, false or null, by type.
     */
    public <T> Map<String, T> retrieveValueList(Class<T> type, String fileName, String[] keys) {
        SharedPreferences prefs = getPreferences(fileName);
        Map<String, T> values = new HashMap<String, T>();
        for (String key : keys) {
            values.put(key, prefs.contains(key) ? getValue(prefs, type, key) : getDefault(type));
        }
        return values;
    }

    private SharedPreferences getPreferences(String fileName) {
        return CoreApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private <T> void putValue(SharedPreferences.Editor editor, Class<T> type, String key, T value) {
        // A null value removes the key, so a later read returns the default instead.
        if (value == null) {
            editor.remove(key);
        } else if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its toString, e.g. a Float 1.5 as "1.5"; getValue reads
            // each such key back with getString and casts the string to the requested class.
            editor.putString(key, value.toString());
        }
    }

    private <T> T getValue(SharedPreferences prefs, Class<T> type, String key) {
        Object value;
        if (type == Integer.class) {
            value = prefs.getInt(key, 0);
        } else if (type == Long.class) {
            value = prefs.getLong(key, 0L);
        } else if (type == Boolean.class) {
            value = prefs.getBoolean(key, false);
        } else {
            value = prefs.getString(key, null);
        }
        // type.cast returns the boxed value typed as T, e.g. an int 3 read for Integer.class comes
        // back as Integer 3.
        return type.cast(value);
    }

    private <T> T getDefault(Class<T> type) {
        Object value = null;
        if (type == Integer.class) {
            value = 0;
        } else if (type == Long.class) {
            value = 0L;
        } else if (type == Boolean.class) {
            value = false;
        }
        // For String and every other type, value stays null, and casting null returns null.
        return type.cast(value);
    }
}
