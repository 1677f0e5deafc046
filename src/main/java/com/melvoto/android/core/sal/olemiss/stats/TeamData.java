/*
 * Team statistics payload that binds the same JSON keys as PlayerData, but with the shapes
 * swapped: statsRows is a list of insertion-ordered maps and stats is a single map. The section
 * and sort order keys land in fields suffixed Team, and an extra subSortOrder map is read. All
 * collections start empty, and getters return the live objects.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TeamData extends StatsData {

    @SerializedName("statsRows")
    @Expose
    private ArrayList<LinkedHashMap<String, Object>> statsRows = new ArrayList<>();

    /**
     * Unlike the other collections, stats is protected, so subclasses and classes in this package
     * can reach it without the getter.
     */
    @SerializedName("stats")
    @Expose
    protected LinkedHashMap<String, Object> stats = new LinkedHashMap<>();

    /**
     * The JSON name differs from the field name, so renaming the field changes nothing, but
     * editing the annotation changes which key is read.
     */
    @SerializedName("sectionSortOrder")
    @Expose
    private ArrayList<String> sectionSortOrderTeam = new ArrayList<>();

    @SerializedName("sortOrder")
    @Expose
    private LinkedHashMap<String, Object> sortOrderTeam = new LinkedHashMap<>();

    @SerializedName("subSortOrder")
    @Expose
    private LinkedHashMap<String, Object> subSortOrderTeam = new LinkedHashMap<>();

    public ArrayList<String> getSectionSortOrderTeam() {
        return sectionSortOrderTeam;
    }

    public void setSectionSortOrderTeam(ArrayList<String> sectionSortOrderTeam) {
        this.sectionSortOrderTeam = sectionSortOrderTeam;
    }

    public LinkedHashMap<String, Object> getSortOrderTeam() {
        return sortOrderTeam;
    }

    public void setSortOrderTeam(LinkedHashMap<String, Object> sortOrderTeam) {
        this.sortOrderTeam = sortOrderTeam;
    }

    public ArrayList<LinkedHashMap<String, Object>> getStatsRows() {
        return statsRows;
    }

    public void setStatsRows(ArrayList<LinkedHashMap<String, Object>> statsRows) {
        this.statsRows = statsRows;
    }

    public LinkedHashMap<String, Object>  getStats() {
        return stats;
    }

    public void setStats(LinkedHashMap<String, Object> stats) {
        this.stats = stats;
    }

    public LinkedHashMap<String, Object> getSubSortOrderTeam() {
        return subSortOrderTeam;
    }

    public void setSubSortOrderTeam(LinkedHashMap<String, Object> subSortOrderTeam) {
        this.subSortOrderTeam = subSortOrderTeam;
    }
}
