package com.melvoto.android.core.sal.olemiss.stats;

import java.util.ArrayList;

/**
 * One position block of the player stats table: its title, the name column used as the sticky
 * header, and the remaining columns, each a list of cells.
 */
public class StatsPlayerRecyclerBean {

    private String headerName;

    private ArrayList<String> header;

    /**
     * The outer list holds the columns other than the name column; each inner list is one column's
     * cells, from top to bottom.
     */
    private ArrayList<ArrayList<String>> data;

    private boolean hasTotal;

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public ArrayList<String> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<String> header) {
        this.header = header;
    }

    public ArrayList<ArrayList<String>> getData() {
        return data;
    }

    public void setData(ArrayList<ArrayList<String>> data) {
        this.data = data;
    }

    public boolean isHasTotal() {
        return hasTotal;
    }

    public void setHasTotal(boolean hasTotal) {
        this.hasTotal = hasTotal;
    }
}
