/*
 * Wraps a schedule together with a default index, a has-current flag and a logo URL, all of them
 * read-only through getters.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

/**
 * JSON model wrapping a schedule with its display data.
 */
public class ScheduleData implements Serializable {
	/**
	 * The field has the same name as the Schedule type. Java tells them apart by context, so
	 * getSchedule's return type still refers to the class.
	 */
	private Schedule Schedule;

    public long getDefaultIndex() {
        return DefaultIndex;
    }

    public boolean isHasCurrent() {
        return HasCurrent;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public Schedule getSchedule() {
        return Schedule;
    }

    private long DefaultIndex;
    private boolean HasCurrent;
    private String LogoUrl;

}
