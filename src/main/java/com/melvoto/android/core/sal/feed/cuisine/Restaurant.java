/*
 * Restaurant is a business feed block that adds an optional array of chefs, a free-text list of
 * other chefs and a cuisine string, and it can be written to and rebuilt from an Android Parcel.
 * The superclass fields come first in the parcel, then the chef count and the chefs, then the two
 * strings. The static getCSV joins the titles of several restaurants, and getMenu exposes the
 * inherited details URL.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.StringHelper;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;

import java.util.ArrayList;

public class Restaurant extends BusinessFeedBlock implements Parcelable {

    private Chef[] chefs;
    private String otherChefs;
    private String cuisine;

    /**
	 * For serialization purposes...
	 */
	public Restaurant(){
		
	}
	
	/**
	 * For Parcelize purposes
	 */
	public Restaurant(Parcel in) {
		// The superclass must read its fields first so that the next int is the chef count.
		super(in);
        int arrLen = in.readInt();
        // A zero count, written for both null and empty arrays, is read back as null.
        if(arrLen == 0) {
            this.chefs = null;
        } else {
            this.chefs = new Chef[arrLen];
            for(int i=0; i<arrLen; i++) {
                this.chefs[i] = in.readParcelable(Chef.class.getClassLoader());
            }
        }
        // These two strings follow the chef elements, matching the write order in writeToParcel.
        otherChefs = in.readString();
        cuisine = in.readString();
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Null and empty chef arrays are both written as a single zero.
        if(chefs == null || chefs.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(chefs.length);
            for(int i1=0; i1<chefs.length; i1++) {
                parcel.writeParcelable(chefs[i1], 0);
            }
        }
        parcel.writeString(otherChefs);
        parcel.writeString(cuisine);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    /**
     * Return a comma separated value with each Restaurant.title on the object
     */
    public static String getCSV(Restaurant[] restaurants) {
        String retStr = null;

        // Restaurants that are null or have an empty title are dropped. Null input, empty input or
        // no remaining title gives null.
        if(restaurants != null && restaurants.length > 0) {
            ArrayList<String> strList = new ArrayList<String>();
            for(int i=0; i<restaurants.length; i++) {
                if(restaurants[i] != null && !TextUtils.isEmpty(restaurants[i].getTitle())) {
                    strList.add(restaurants[i].getTitle());
                }
            }
            if(!strList.isEmpty()) {
                retStr = StringHelper.getCSV(strList.toArray());
            }
        }
        return retStr;
    }

    public Chef[] getChefs() {
        return chefs;
    }

    public String getOtherChefs() { return otherChefs; }

    public String getCuisine() {
        return cuisine;
    }

    public String getMenu() {
        // Returns the inherited details URL, or an empty string when that URL is null, so callers
        // never receive null.
        return detailsURL != null ? detailsURL : "";
    }

}
