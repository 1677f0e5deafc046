package com.symenix.android.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.symenix.android.base.R;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class to support logging.
 */
public class Logger {

    /**
     * Default threshold before init runs: only error messages pass until init sets a level.
     */
    private static int mLogLevel = LogLevel.Error;
    private static String mTag = "SPORTS_CORE";
    private static boolean mInitialized = false;

    /**
     * Description - Initialize the logging helper by filling in the tag with the input from Android string.xml and
     *  by setting the log level based on the value from config.
     *  This method needs to be called as early as possible and before calling log methods.
     */
    public synchronized static void init(Context context, String initMsg) throws XmlPullParserException, IOException {

        // Repeat calls keep the first tag and level; later contexts and config are ignored.
        if (mInitialized) {
            Logger.d("Logger has been already initialized.");
            return;
        }

        // The resource tag replaces the built-in default before any config entry can override it.
        mTag = context.getString(R.string.app_log_tag);

        //Allow the settings string in strings.xml to override the predefined config parameter.
        String logLevel = context.getString(R.string.external_log_level);
        // Lookup order for the level: external_log_level, then app_log_level, then the parsed raw
        // config, then "none".
        if (TextUtils.isEmpty(logLevel)) {
            logLevel = context.getString(R.string.app_log_level);
        }

        if (TextUtils.isEmpty(logLevel)) {
            //Parse the app logging configuration.
            ConfigParser configParser = new ConfigParser();
            // Parser failures propagate to the caller as XmlPullParserException or IOException,
            // leaving the logger uninitialized.
            List<ConfigParser.ConfigEntry> configEntries = configParser.parse(context, R.raw.app_log_level, "ApplicationLogging");

            // These ids select the level and tag entries; other entries are skipped, and for
            // repeated ids the last non-empty value wins.
            int LOG_LEVEL_ENTRY_ID = 200000;
            int LOG_TAG_ENTRY_ID = 200001;

            for (ConfigParser.ConfigEntry configEntry : configEntries) {
                if (configEntry.id == LOG_LEVEL_ENTRY_ID && !TextUtils.isEmpty(configEntry.defaultValue)) {
                    logLevel = configEntry.defaultValue;
                } else if (configEntry.id == LOG_TAG_ENTRY_ID && !TextUtils.isEmpty(configEntry.defaultValue)) {
                    // A config tag is only read when neither string resource gave a level, so it
                    // can override the resource tag only in that case.
                    mTag = configEntry.defaultValue;
                }
            }
        }
        if (TextUtils.isEmpty(logLevel)) {
            // Guarantees a non-empty string, so charAt(0) in setLogLevel cannot throw.
            logLevel = "none";
        }
        setLogLevel(logLevel);
        mInitialized = true;
    }

    /**
     * Description - Gets the tag.
     *
     */
    public static String getTag() {
        return mTag;
    }

    /**
     * Description - Logs the specified error message.
     *
     * @param log The error message to be logged.
     */
    public static void e(String log) {
        logE(mTag, log, null);
    }

    /**
     * Description - Logs the specified error message.
     *
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The error message to be logged.
     */
    public static void e(String tag, String log) {
        // The caller's tag is joined to the main tag with a colon, e.g. main tag "SPORTS_CORE" and
        // tag "GEO_SVC" give "SPORTS_CORE:GEO_SVC".
        logE(mTag + ":" + tag, log ,null);
    }

    /**
     * Description - Logs the specified error and the associated throwable object.
     *
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The error message to be logged.
     * @param throwable The throwable to be logged.
     */
    public static void e(String tag, String log, Throwable throwable) {
        logE(mTag + ":" + tag, log ,throwable);
    }

    /**
     * Description - Logs the specified warning message.
     * 
     * @param log The warning message to be logged.
     */
    public static void w(String log) {
        logW(mTag, log);
    }

    /**
     * Description - Logs the specified warning message.
     * 
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The warning message to be logged.
     */
    public static void w(String tag, String log) {
        logW(mTag + ":" + tag, log);
    }

    /**
     * Description - Logs the specified info message.
     * 
     * @param log The info message to be logged.
     */
    public static void i(String log) {
        logI(mTag, log);
    }

    /**
     * Description - Logs the specified info message.
     * 
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The info message to be logged.
     */
    public static void i(String tag, String log) {
        logI(mTag + ":" + tag, log);
    }

    /**
     * Description - Logs the specified verbose message.
     * 
     * @param log The verbose message to be logged.
     */
    public static void v(String log) {
        logV(mTag, log);
    }

    /**
     * Description - Logs the specified verbose message.
     * 
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The verbose message to be logged.
     */
    public static void v(String tag, String log) {
        logV(mTag + ":" + tag, log);
    }

    /**
     * Description - Logs the specified debug message.
     * 
     * @param log The debug message to be logged.
     */
    public static void d(String log) {
        logD(mTag, log);
    }

    /**
     * Description - Logs the specified debug message.
     * 
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param log The debug message to be logged.
     */
    public static void d(String tag, String log) {
        logD(mTag + ":" + tag, log);
    }

    /**
     * Description - Logs the specified throwable.
     * 
     * @param throwable The throwable to be logged.
     */
    public static void logException(Throwable throwable) {
        // Failures while formatting are swallowed so that logging an exception never throws; a
        // null throwable logs nothing.
        try {
            e(String.format("Exception of type[%s] was generated.",
                    (throwable.getClass() == null ? "Unknown" : throwable.getClass().toString())));
            e(String.format("Error Message[%s]",
                    (throwable.getMessage() == null ? "" : throwable.getMessage())));
        } catch (Exception ignored) {
        }
    }

    /**
     * Description - Logs the specified throwable.
     *
     * @param tag The tag to be used for the log message. This will be appended to the main tag.
     * @param throwable The throwable to be logged.
     */
    public static void logException(String tag, Throwable throwable) {
        try {
            e(tag, String.format("Exception of type[%s] was generated.",
                    (throwable.getClass() == null ? "Unknown" : throwable.getClass().toString())));
            // Unlike the single-argument overload, this passes the throwable on so the stack trace
            // is also written.
            e(tag, String.format("Error Message[%s]",
                    (throwable.getMessage() == null ? "" : throwable.getMessage())), throwable);
        } catch (Exception ignored) {
        }
    }

    private static void logE(String tag, String log, Throwable throwable) {
        // A message is written when its level is at or below the configured threshold; with None
        // (0) nothing passes.
        if (LogLevel.Error <= mLogLevel) {
            if (throwable == null) {
                Log.e(tag, log);
            } else {
                Log.e(tag, log, throwable);
            }
        }
    }

    private static void logW(String tag, String log) {
        if (LogLevel.Warning <= mLogLevel) {
            Log.w(tag, log);
        }
    }

    private static void logI(String tag, String log) {
        if (LogLevel.Info <= mLogLevel) {
            Log.i(tag, log);
        }
    }

    private static void logV(String tag, String log) {
        if (LogLevel.Verbose <= mLogLevel) {
            Log.v(tag, log);
        }
    }

    private static void logD(String tag, String log) {
        // Debug (4) ranks below Verbose (5), so a "v" setting also lets debug output through,
        // while a "d" setting drops verbose output.
        if (LogLevel.Debug <= mLogLevel) {
            Log.d(tag, log);
        }
    }

    private static void setLogLevel(String logLevel) {
        // Only the first character counts, case-insensitively: "warn" and "w" both give Warning,
        // and any unrecognized letter gives None.
        switch (logLevel.charAt(0)) {
        case 'E':
        case 'e':
            mLogLevel = LogLevel.Error;
            break;
        case 'W':
        case 'w':
            mLogLevel = LogLevel.Warning;
            break;
        case 'I':
        case 'i':
            mLogLevel = LogLevel.Info;
            break;
        case 'V':
        case 'v':
            mLogLevel = LogLevel.Verbose;
            break;
        case 'D':
        case 'd':
            mLogLevel = LogLevel.Debug;
            break;
        default:
            mLogLevel = LogLevel.None;
            break;
        }
    }

    /**
     * Higher numbers mean more output; each level includes every level with a lower number.
     */
    private interface LogLevel {
        static final int None = 0;
        static final int Error = 1;
        static final int Warning = 2;
        static final int Info = 3;
        static final int Debug = 4;
        static final int Verbose = 5;
    }
}
