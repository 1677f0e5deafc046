package com.symenix.android.base.sal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pin of a map feed block: a titled point given as latitude and longitude strings, like the
 * lat/longitude of the block itself.
 */
public class MapPin implements Parcelable {
    private String title;
    /**
     * Coordinates are kept as strings, just as the feed sends them.
     */
    private String lat;
    private String longitude;

    public MapPin() {
    }

    /**
     * Reads must follow writeToParcel's order: title, lat, longitude.
     */
    public MapPin(Parcel in) {
        this.title = in.readString();
        this.lat = in.readString();
        this.longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.lat);
        dest.writeString(this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MapPin> CREATOR = new Parcelable.Creator<MapPin>() {
        public MapPin createFromParcel(Parcel in) {
            return new MapPin(in);
        }

        public MapPin[] newArray(int size) {
            return new MapPin[size];
        }
    };
}
