/*
 * Event is an event feed block that adds optional arrays of chefs, restaurants, exhibitors and map
 * pins, plus a map URL string, and it can be written to and rebuilt from an Android Parcel. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them: the superclass
 * fields, then chefs, restaurants, exhibitors, the map URL, and the map pins. Each array is stored
 * as a count followed by its elements. A zero count is read back as null, so an empty array does
 * not survive a round trip.
 */
package com.melvoto.android.core.sal.feed.cuisine;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.MapPin;
import com.melvoto.android.core.sal.feed.EventFeedBlock;
import com.melvoto.android.core.sal.feed.FeedBlockDataEx;

public class Event extends EventFeedBlock implements Parcelable {

    /**
     * Each of these arrays is null either when it was never set or when it came from a parcel with
     * a zero count.
     */
    private Chef[] chefs;
    private Restaurant[] restaurants;
    private FeedBlockDataEx[] exhibitors;

    /**
    * Map pins on full map for event
    */
    private MapPin[] mapPin;

    private String mapurl;

    /**
	 * For serialization purposes...
	 */
	public Event(){
		
	}
	
	/**
	 * For Parcelize purposes
	 */
	public Event(Parcel in) {
		// The superclass must consume its fields first so that the first int read here is the chef
		// count.
		super(in);
        int arrLen = in.readInt();

        if(arrLen == 0) {
            this.chefs = null;
        } else {
            this.chefs = new Chef[arrLen];
            for(int i=0; i<arrLen; i++) {
                this.chefs[i] = in.readParcelable(Chef.class.getClassLoader());
            }
        }

        // The same counter is reused for restaurants and then exhibitors. Each block reads a fresh
        // count immediately before its own elements.
        arrLen = in.readInt();
        if(arrLen == 0) {
            this.restaurants = null;
        } else {
            this.restaurants = new Restaurant[arrLen];
            for(int i=0; i<arrLen; i++) {
                this.restaurants[i] = in.readParcelable(Restaurant.class.getClassLoader());
            }
        }

        arrLen = in.readInt();
        if(arrLen == 0) {
            this.exhibitors = null;
        } else {
            this.exhibitors = new FeedBlockDataEx[arrLen];
            for(int i=0; i<arrLen; i++) {
                this.exhibitors[i] = in.readParcelable(FeedBlockDataEx.class.getClassLoader());
            }
        }

        // The map URL sits between the exhibitor array and the pin array in the stream, so it has
        // to be read at this point.
        this.mapurl = in.readString();

        // With chef, restaurant and exhibitor counts of 2, 0 and 1, the reader takes 2 chefs, then
        // 0, then 1 exhibitor, then the string, then this count.
        int arrSize = in.readInt();
        if(arrSize == 0) {
            this.mapPin = null;
        } else {
            this.mapPin = new MapPin[arrSize];
            for(int i=0; i<arrSize; i++) {
                this.mapPin[i] = in.readParcelable(MapPin.class.getClassLoader());
            }
        }
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        // Null and empty arrays are both written as a zero count with no elements.
        if(chefs == null || chefs.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(chefs.length);
            for(int i1=0; i1<chefs.length; i1++) {
                parcel.writeParcelable(chefs[i1], 0);
            }
        }

        if(restaurants == null || restaurants.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(restaurants.length);
            for(int i1=0; i1<restaurants.length; i1++) {
                parcel.writeParcelable(restaurants[i1], 0);
            }
        }

        if(exhibitors == null || exhibitors.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(exhibitors.length);
            for (int i1 = 0; i1 < exhibitors.length; i1++) {
                parcel.writeParcelable(exhibitors[i1], 0);
            }
        }

        // The string is written here, between the exhibitors and the pins, to match the read order
        // in the parcel constructor.
        parcel.writeString(mapurl);

        if(mapPin == null || mapPin.length == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(mapPin.length);
            for (MapPin pin : mapPin) {
                parcel.writeParcelable(pin, 0);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public Chef[] getChefs(){
        return this.chefs;
    }

    public Restaurant[] getRestaurants(){
        return this.restaurants;
    }

    public FeedBlockDataEx[] getExhibitors(){
        return this.exhibitors;
    }
	
	/**
	 * Retrieve map pin(s) associated with this POI
	 */
	public MapPin[] getMapPins() {
		return this.mapPin;
	}
	
}
