// Stand-in for Segment analytics-android (0.x client): per-call options such as the event time; not the vendor's code.
package com.segment.android.models;

import java.util.Calendar;

public class Options {

    private Calendar mTimestamp;

    public Options setTimestamp(Calendar timestamp) {
        mTimestamp = timestamp;
        return this;
    }
}
