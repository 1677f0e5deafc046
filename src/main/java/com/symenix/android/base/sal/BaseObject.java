/*
 * Holds an id and a title and flattens them into a Parcel, so instances can travel in intents and
 * saved state.
 */
package com.symenix.android.base.sal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Generic object referenced by id and title, as filled by Gson from feed JSON.
 */
public class BaseObject implements Parcelable {
    private int id;
    private String title;

    public BaseObject() {
    }

    /**
     * Reads id and then title, the order writeToParcel writes them; reading in another order would
     * misalign the int and string slots.
     */
    public BaseObject(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BaseObject> CREATOR = new Parcelable.Creator<BaseObject>() {
        public BaseObject createFromParcel(Parcel in) {
            return new BaseObject(in);
        }

        public BaseObject[] newArray(int size) {
            return new BaseObject[size];
        }
    };
}
