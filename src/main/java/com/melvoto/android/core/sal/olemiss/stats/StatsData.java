/*
 * Shared statistics fields for team and player payloads, each bound by Gson to a same-named JSON
 * key and exposed through plain getters and setters. Every value, including yard counts and rank
 * positions, is kept as a String, so callers must parse it before doing arithmetic or numeric
 * sorting. Through SectionHeaderData, a deserialized entry can also carry a header id and text.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvoto.android.core.sal.olemiss.standings.SectionHeaderData;

public class StatsData extends SectionHeaderData {
    /**
     * Fields are protected so PlayerData and TeamData can reach them directly; a key missing from
     * the JSON leaves its field null.
     */
    @SerializedName("conference")
    @Expose
    protected String conference;

    @SerializedName("conferencePosition")
    @Expose
    protected String conferencePosition;

    @SerializedName("division")
    @Expose
    protected String division;

    /**
     * Yardage stays a string, so "300" and "95" compare by characters, and "95" sorts after "300"
     * unless both are parsed first.
     */
    @SerializedName("passingYards")
    @Expose
    protected String passingYards;

    /**
     * Each yardage value has a matching position string that holds its rank exactly as received.
     */
    @SerializedName("passingYardPosition")
    @Expose
    protected String passingYardPosition;

    @SerializedName("rushingYards")
    @Expose
    protected String rushingYards;

    @SerializedName("rushingYardPosition")
    @Expose
    protected String rushingYardPosition;

    /**
     * totalYPG pairs with totalYPGPosition the same way the passing and rushing fields pair with
     * their positions.
     */
    @SerializedName("totalYPG")
    @Expose
    protected String totalYPG;

    @SerializedName("totalYPGPosition")
    @Expose
    protected String totalYPGPosition;

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getConferencePosition() {
        return conferencePosition;
    }

    public void setConferencePosition(String conferencePosition) {
        this.conferencePosition = conferencePosition;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getPassingYards() {
        return passingYards;
    }

    public void setPassingYards(String passingYards) {
        this.passingYards = passingYards;
    }

    public String getPassingYardPosition() {
        return passingYardPosition;
    }

    public void setPassingYardPosition(String passingYardPosition) {
        this.passingYardPosition = passingYardPosition;
    }

    public String getRushingYards() {
        return rushingYards;
    }

    public void setRushingYards(String rushingYards) {
        this.rushingYards = rushingYards;
    }

    public String getRushingYardPosition() {
        return rushingYardPosition;
    }

    public void setRushingYardPosition(String rushingYardPosition) {
        this.rushingYardPosition = rushingYardPosition;
    }

    public String getTotalYPG() {
        return totalYPG;
    }

    public void setTotalYPG(String totalYPG) {
        this.totalYPG = totalYPG;
    }

    public String getTotalYPGPosition() {
        return totalYPGPosition;
    }

    public void setTotalYPGPosition(String totalYPGPosition) {
        this.totalYPGPosition = totalYPGPosition;
    }
}
