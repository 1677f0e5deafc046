/*
 * Player statistics payload whose Gson annotations bind JSON keys to loosely typed collections, on
 * top of the shared fields in StatsData. Row values sit in an insertion-ordered map, stats in a
 * list of insertion-ordered maps, and totals flags, section order and sort order each in their own
 * field. Every collection starts empty, so getters return an empty collection rather than null
 * until a setter or deserialization replaces it. Getters hand back the live object, not a copy.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PlayerData extends StatsData {
    @SerializedName("statsRows")
    @Expose
    private LinkedTreeMap<String, Object> statsRows = new LinkedTreeMap<>();

    @SerializedName("stats")
    @Expose
    private ArrayList<LinkedHashMap<String, Object>> stats = new ArrayList<>();

    /**
     * The JSON key totals lands in hasTotal, a map from key to a Boolean flag.
     */
    @SerializedName("totals")
    @Expose
    private LinkedTreeMap<String, Boolean> hasTotal = new LinkedTreeMap<>();

    @SerializedName("sectionSortOrder")
    @Expose
    private ArrayList<String> sectionSortOrder = new ArrayList<>();

    @SerializedName("sortOrder")
    @Expose
    private LinkedHashMap<String, Object> sortOrder = new LinkedHashMap<>();

    public LinkedTreeMap<String, Object> getStatsRows() {
        return statsRows;
    }

    public void setStatsRows(LinkedTreeMap<String, Object> statsRows) {
        this.statsRows = statsRows;
    }

    public ArrayList<LinkedHashMap<String, Object>> getStats() {
        return stats;
    }

    public void setStats(ArrayList<LinkedHashMap<String, Object>> stats) {
        this.stats = stats;
    }

    public LinkedTreeMap<String, Boolean> getHasTotal() {
        return hasTotal;
    }

    public void setHasTotal(LinkedTreeMap<String, Boolean> hasTotal) {
        this.hasTotal = hasTotal;
    }

    public ArrayList<String> getSectionSortOrder() {
        return sectionSortOrder;
    }

    public void setSectionSortOrder(ArrayList<String> sectionSortOrder) {
        this.sectionSortOrder = sectionSortOrder;
    }

    public LinkedHashMap<String, Object> getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(LinkedHashMap<String, Object> sortOrder) {
        this.sortOrder = sortOrder;
    }
}
