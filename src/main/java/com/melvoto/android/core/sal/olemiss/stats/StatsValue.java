package com.melvoto.android.core.sal.olemiss.stats;

import com.melvoto.android.core.sal.olemiss.standings.SectionHeaderData;

/**
 * One team stats cell: a key and its value under a section header. The type decides the row layout.
 */
public class StatsValue extends SectionHeaderData {

    private String key;

    private String value;

    private StatsType type;

    /**
     * header and headerId fill the fields inherited from SectionHeaderData, which group this cell
     * under its section.
     */
    public StatsValue(String key, String value, String header, int headerId, StatsType type) {
        this.key = key;
        this.value = value;
        this.headerText = header;
        this.headerId = headerId;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public StatsType getType() {
        return type;
    }

    /**
     * Row kinds: Position, Value and Yard.
     */
    public enum StatsType {
        Position, Value, Yard
    }
}
