// Stand-in for Segment analytics-android (0.x client): options of the analytics client; not the vendor's code.
package com.segment.android;

public class Config {

    private boolean mDebug = false;
    private int mFlushAt = 20;
    private int mFlushAfter = 10000;
    private int mMaxQueueSize = 10000;
    private int mSettingsCacheExpiry = 3600000;

    public boolean isDebug() {
        return mDebug;
    }

    public Config setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    /** Number of queued events that triggers a flush. */
    public int getFlushAt() {
        return mFlushAt;
    }

    public Config setFlushAt(int flushAt) {
        mFlushAt = flushAt;
        return this;
    }

    /** Milliseconds after which queued events are flushed. */
    public int getFlushAfter() {
        return mFlushAfter;
    }

    public int getMaxQueueSize() {
        return mMaxQueueSize;
    }

    /** Milliseconds that fetched settings stay valid. */
    public int getSettingsCacheExpiry() {
        return mSettingsCacheExpiry;
    }
}
