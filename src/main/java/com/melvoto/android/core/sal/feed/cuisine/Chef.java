/*
 * Chef is a person feed block that also carries an optional array of restaurants, and it can be
 * written to and rebuilt from an Android Parcel. The parcel constructor and writeToParcel must
 * handle fields in the same order: the superclass fields first, then a count, then each
 * restaurant. The static getCSV joins the titles of several chefs into one string.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.StringHelper;
import com.melvoto.android.core.sal.feed.PersonFeedBlock;

import java.util.ArrayList;

public class Chef extends PersonFeedBlock implements Parcelable {

    private Restaurant[] restaurants;

    /**
     * For serialization purposes...
     */
    public Chef(){

    }

    /**
     * For Parcelize purposes
     */
    public Chef(Parcel in) {
        // The superclass reads its own fields first, so the count read next lines up with what
        // writeToParcel writes after its super call.
        super(in);

        int arrLen = in.readInt();
        // A count of zero means the writer had a null or empty array, so an empty array becomes
        // null after a round trip.
        if(arrLen == 0) {
            this.restaurants = null;
        } else {
            this.restaurants = new Restaurant[arrLen];
            for(int i=0; i<arrLen; i++) {
                this.restaurants[i] = in.readParcelable(Restaurant.class.getClassLoader());
            }
        }

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        // Null and empty are both written as zero, which the reader turns back into null.
        if(restaurants == null || restaurants.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(restaurants.length);
            for(int i1=0; i1<restaurants.length; i1++) {
                parcel.writeParcelable(restaurants[i1], 0);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Chef> CREATOR = new Parcelable.Creator<Chef>() {
        public Chef createFromParcel(Parcel in) {
            return new Chef(in);
        }

        public Chef[] newArray(int size) {
            return new Chef[size];
        }
    };


    /**
     * Return a comma separated value with each Chef.title on the object
     */
    public static String getCSV(Chef[] chefs) {
        String retStr = null;

        // Null chefs and chefs with an empty title are skipped, so an input of "A", null and ""
        // keeps only "A". Null input, empty input or no usable title returns null rather than an
        // empty string.
        if(chefs != null && chefs.length > 0) {
            ArrayList<String> strList = new ArrayList<String>();
            for(int i=0; i<chefs.length; i++) {
                if(chefs[i] != null && !TextUtils.isEmpty(chefs[i].getTitle())) {
                    strList.add(chefs[i].getTitle());
                }
            }
            if(!strList.isEmpty()) {
                retStr = StringHelper.getCSV(strList.toArray());
            }
        }
        return retStr;
    }

    public Restaurant[] getRestaurants(){
        return this.restaurants;
    }

}
