/*
 * Parcelable team record that adds a color string and a shop link to FeedBlockDataEx. The parcel
 * constructor reads hexColor and then teamShopUrl after the superclass's fields, which is the
 * order writeToParcel writes them, so both must change together.
 */
package com.melvoto.android.core.sal.feed.sports;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

public class SportsTeam extends FeedBlockDataEx {
    private String teamShopUrl;
    private String hexColor;

    public SportsTeam() {
        teamShopUrl = null;
        hexColor = null;
    }

    // Parcel
    // Constructor
    public SportsTeam(Parcel in) {
        // Reads the superclass's fields first, then this class's two strings in the same order as
        // writeToParcel.
        super(in);
        hexColor = in.readString();
        teamShopUrl = in.readString();
    }

    public static final Parcelable.Creator<SportsTeam> CREATOR = new Parcelable.Creator<SportsTeam>() {
        @Override
        public SportsTeam createFromParcel(Parcel in) {
            return new SportsTeam(in);
        }

        @Override
        public SportsTeam[] newArray(int size) {
            return new SportsTeam[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(hexColor);
        parcel.writeString(teamShopUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returned as stored and may be null; PlayerBlock.getTeamColor passes a null color through
     * unchanged.
     */
    public String getColor() {
        return hexColor;
    }

    public String getShopUrl() {
        return teamShopUrl;
    }
}
