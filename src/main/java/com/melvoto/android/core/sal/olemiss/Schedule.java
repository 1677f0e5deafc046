/*
 * Holds one schedule as read from JSON: an id, a list of past games, one current game and a list
 * of future games, exposed through getters only.
 */
package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * JSON model of a schedule: past, current and future games.
 */
public class Schedule implements Serializable {
	/**
	 * The capitalised names match the JSON keys. With no setters or constructor, these fields stay
	 * null or 0 unless they are filled by reflection.
	 */
	private long Id;
	private ArrayList<GameData> PastGames;
	private GameData CurrentGame;
	private ArrayList<GameData> FutureGame;
	public long getId() {
		return Id;
	}
	public ArrayList<GameData> getPastGames() {
		return PastGames;
	}
	public GameData getCurrentGame() {
		return CurrentGame;
	}
	public ArrayList<GameData> getFutureGame() {
		return FutureGame;
	}
}
