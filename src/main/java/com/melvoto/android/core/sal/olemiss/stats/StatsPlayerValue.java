/*
 * Wraps one displayable statistics entry: an untyped data object, optional header data, a list of
 * totals and a StatsPlayer tag for the kind of entry, plus the header id and text from
 * SectionHeaderData.
 */
package com.melvoto.android.core.sal.olemiss.stats;

import com.melvoto.android.core.sal.olemiss.standings.SectionHeaderData;

import java.util.ArrayList;

public class StatsPlayerValue extends SectionHeaderData {

    private ArrayList<Double> totalList;

    private Object headerData;

    private Object data;

    private StatsPlayer type;

    /**
     * Routes data, header data and totals through the setters but writes the inherited public
     * headerId and headerText directly; pTotalList is stored by reference, not copied.
     */
    public StatsPlayerValue(Object data, Object pHeaderData, ArrayList<Double> pTotalList, String header, int headerId, StatsPlayer type) {
        setType(type);
        setData(data);
        setHeaderData(pHeaderData);
        setTotalList(pTotalList);
        this.headerId = headerId;
        this.headerText = header;
    }

    public ArrayList<Double> getTotalList() {
        return totalList;
    }

    public void setTotalList(ArrayList<Double> totalList) {
        this.totalList = totalList;
    }

    public Object getHeaderData() {
        return headerData;
    }

    public void setHeaderData(Object headerData) {
        this.headerData = headerData;
    }

    public StatsPlayer getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setType(StatsPlayer type) {
        this.type = type;
    }

    public enum StatsPlayer {
        Position, Header, Values, Total
    }
}
