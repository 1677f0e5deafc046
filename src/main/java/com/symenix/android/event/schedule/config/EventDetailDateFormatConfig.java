package com.symenix.android.event.schedule.config;

import com.symenix.android.base.config.BaseConfig;

/**
 * Date patterns of an event's time span (R.raw.event_detail_date_format_config): format1 for the
 * start, format2 for an end on the same day, and the separator between them.
 */
public class EventDetailDateFormatConfig extends BaseConfig {

    /**
     * Null unless set from the config.
     */
    private String format1 = null;
    private String format2 = null;
    private String separator = null;

    public String getFormat1() {
        return format1;
    }

    public String getFormat2() {
        return format2;
    }

    public String getSeparator() {
        return separator;
    }
}
