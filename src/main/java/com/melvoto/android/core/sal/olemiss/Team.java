/*
 * Holds one team's game data from the college stats feed: its identity, display strings, score,
 * per-period line scores, overtime scores and a loosely typed box score. Getters and setters store
 * and return values as they are, with no copying of the lists or the map. Changes made through a
 * returned collection therefore show up in this object.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encapsulates the information provided by the College
 * stats about a team.
 */
public class Team implements Serializable {
	/**
	 * Matches the name of the LineScore field, giving a constant for that key. Being static, it is
	 * not part of the serialized state.
	 */
	public final static String LINE_SCORE = "LineScore";

	private String WLRecord;
	private String Name;
	private String Logo;
	private String Abbr;
	private String Id;
	private String Mascot;
	/**
	 * The score is text, while the line and overtime scores are lists of Double, so totals and
	 * period values use different types.
	 */
	private String Score;

	private ArrayList<Double> LineScore;
	/**
	 * A separate list for overtime periods, which stays null until it is set or filled.
	 */
	private ArrayList<Double> OT;
	/**
	 * The values are untyped Objects, so readers must check the type of each entry and cast it.
	 */
	private HashMap<String, Object> BoxScore;

	public String getWLRecord() {
		return WLRecord;
	}

	public void setWLRecord(String WLRecord) {
		this.WLRecord = WLRecord;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getLogo() {
		return Logo;
	}
	public void setLogo(String logo) {
		Logo = logo;
	}
	public String getAbbr() {
		return Abbr;
	}
	public void setAbbr(String abbr) {
		Abbr = abbr;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getMascot() {
		return Mascot;
	}
	public void setMascot(String mascot) {
		Mascot = mascot;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public ArrayList<Double> getLineScore() {
		return LineScore;
	}
	public void setLineScore(ArrayList<Double> lineScore) {
		LineScore = lineScore;
	}
	public ArrayList<Double> getOT() {
		return OT;
	}
	public void setOT(ArrayList<Double> oT) {
		OT = oT;
	}
	public HashMap<String, Object> getBoxScore() {
		return BoxScore;
	}
	public void setBoxScore(HashMap<String, Object> boxScore) {
		BoxScore = boxScore;
	}
	@Override
	public String toString() {
		// LineScore and OT are left out of the printed form; the box score prints through
		// HashMap's own toString.
		return "ClassPojo [WLRecord = " + WLRecord + ", Name = " + Name
				+ ", Logo = " + Logo + ", Abbr = " + Abbr + ", Id = " + Id
				+ ", Mascot = " + Mascot + ", Score = " + Score
				+ ", BoxScore = " + BoxScore + "]";
	}
}
