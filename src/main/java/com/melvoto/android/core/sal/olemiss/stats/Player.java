/*
 * Holds one player row of a stats table, filled through setters. The name, position and uniform
 * describe the player, and rowData holds the stat values as display strings. The list passed to
 * setRowData is stored as given and getRowData returns that same list, so changes made through
 * either reference show in the player.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import java.util.ArrayList;

/**
 * One player row of a stats table: identity columns plus the stat values in header order.
 */
public class Player {

    /**
     * Written only by setPlayerId; there is no getter.
     */
    private int playerId;

    private String playerName;

    private String playerPosition;

    private String uniform;

    /**
     * Stat values in header column order.
     */
    private ArrayList<String> rowData;

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public void setPlayerPosition(String playerPosition) {
        this.playerPosition = playerPosition;
    }

    public String getUniform() {
        return uniform;
    }

    public void setUniform(String uniform) {
        this.uniform = uniform;
    }

    public ArrayList<String> getRowData() {
        return rowData;
    }

    public void setRowData(ArrayList<String> rowData) {
        this.rowData = rowData;
    }
}
