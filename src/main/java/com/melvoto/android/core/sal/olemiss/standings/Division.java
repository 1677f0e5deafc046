/*
 * Maps one division of the standings payload from its divisionName and teams keys, with Gson
 * naming each field. getTeams returns the stored list itself, not a copy.
 */
package com.melvoto.android.core.sal.olemiss.standings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One division of a conference with its team rows.
 */
public class Division extends SectionHeaderData {
    @SerializedName("divisionName")
    @Expose
    private String divisionName;

    /**
     * Team rows in payload order; null when the key is absent.
     */
    @SerializedName("teams")
    @Expose
    private List<Team> teams;

    public String getDivisionName() {
        return divisionName;
    }

    public List<Team> getTeams() {
        return teams;
    }
}
