/*
 * Maps one conference of the standings payload from its conference and divisions keys; each
 * Division in turn holds Team rows. getDivisions returns the stored list itself.
 */
package com.melvoto.android.core.sal.olemiss.standings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One conference of the standings payload with its divisions.
 */
public class StandingsData extends SectionHeaderData {
    @SerializedName("conference")
    @Expose
    private String conference;

    /**
     * Divisions of this conference; null when the key is absent.
     */
    @SerializedName("divisions")
    @Expose
    private List<Division> divisions;

    public String getConference() {
        return conference;
    }

    public List<Division> getDivisions() {
        return divisions;
    }
}
