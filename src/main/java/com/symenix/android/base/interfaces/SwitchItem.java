package com.symenix.android.base.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple data type for interacting with a List View representation of off/on values,
 * i.e. two position values.  The string array is acceptable with array indices serving
 * as a key, but this is better in event or terms are identical.
 *
 */
public class SwitchItem implements Parcelable {
    /** Switch text value. */
    public String text;
    /** State of switch, values should be represented by integer constant
     *  color or other software construct.
     */
    public int state;
    /** Switch specific string value. */
    public String strVal;
    /** Switch specific numerical value. */
    public int intVal;

    /**
     * Defaults to 1 in both no-argument paths and is copied and parcelled like the other fields.
     */
    public int type;

    /** Empty switch list view item. */
    public SwitchItem(){
        // Empty ctor
        text = null;
        state = 0;
        strVal = null;
        intVal = 0;
        type = 1;
    }

    /**
     * A null source yields the same defaults as the empty constructor rather than throwing.
     */
    public SwitchItem(SwitchItem item) {
        if (item == null) {
            this.text = null;
            this.state = 0;
            this.strVal = null;
            this.intVal = 0;
            type = 1;
        } else {
            this.text = item.text;
            this.state = item.state;
            this.strVal = item.strVal;
            this.intVal = item.intVal;
            type = item.type;
        }
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: string, int, string, int, int.
     * Adding a field means changing both places identically.
     */
    public SwitchItem(Parcel in) {
        // order is important
        this.text = in.readString();
        this.state = in.readInt();
        this.strVal = in.readString();
        this.intVal = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<SwitchItem> CREATOR = new Creator<SwitchItem>() {
        public SwitchItem createFromParcel(Parcel in) {
            return new SwitchItem(in);
        }

        public SwitchItem[] newArray(int size) {
            return new SwitchItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.text);
        dest.writeInt(this.state);
        dest.writeString(this.strVal);
        dest.writeInt(this.intVal);
        dest.writeInt(this.type);
    }
}
