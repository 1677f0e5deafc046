package com.melvoto.android.core.sal.olemiss.standings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One standings row: team name with its conference and overall records as display strings.
 */
public class Team extends SectionHeaderData {
    @SerializedName("teamName")
    @Expose
    private String teamName;

    /**
     * conf and all are the JSON keys; SerializedName keeps the wire names if the Java fields are
     * renamed.
     */
    @SerializedName("conf")
    @Expose
    private String conf;

    @SerializedName("all")
    @Expose
    private String all;

    public String getTeamName() {
        return teamName;
    }

    public String getConf() {
        return conf;
    }

    public String getAll() {
        return all;
    }
}
