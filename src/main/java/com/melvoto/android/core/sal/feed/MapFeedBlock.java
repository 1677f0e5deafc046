/*
 * Map feed block that adds a map URL, coordinates kept as strings, an array of map pins and two
 * block references to FeedBlockDataEx, and moves all of them through a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, after the
 * superclass part, so the two must be changed together.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.symenix.android.base.sal.MapPin;

/**
 * Encapsulates a single map feed
 */
public class MapFeedBlock extends FeedBlockDataEx implements Parcelable {
    
    public static final Parcelable.Creator<MapFeedBlock> CREATOR = new Parcelable.Creator<MapFeedBlock>() {
        public MapFeedBlock createFromParcel(Parcel in) {
            return new MapFeedBlock(in);
        }

        public MapFeedBlock[] newArray(int size) {
            return new MapFeedBlock[size];
        }
    };

    private String mapurl;
    private String lat;
    private String longitude;
    private MapPin[] mapPin;
    private FeedBlockReference reference1;
    private FeedBlockReference reference2;

    public MapFeedBlock() { 
    }

    public MapFeedBlock(Parcel in) {
        super(in);      

        this.mapurl = in.readString();
        this.lat  = in.readString();
        this.longitude  = in.readString();

        // The pin count is written first, and 0 stands for both a null and an empty array, so an
        // empty array comes back as null after a round trip.
        int arrSize = in.readInt();
        if (arrSize == 0) {
            mapPin = null;
        }
        else {
            mapPin = new MapPin[arrSize];
            for (int i = 0; i < arrSize; i++) {
                // Each pin is read with MapPin's class loader, mirroring the per-pin
                // writeParcelable in writeToParcel.
                mapPin[i] = in.readParcelable(MapPin.class.getClassLoader());
            }
        }

        reference1 = in.readParcelable(FeedBlockReference.class.getClassLoader());
        reference2 = in.readParcelable(FeedBlockReference.class.getClassLoader());       
    }
    
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(mapurl);
        parcel.writeString(lat);
        parcel.writeString(longitude);

        if(mapPin==null || mapPin.length==0)
            parcel.writeInt(0);       
        else {           
            parcel.writeInt(mapPin.length);
            for (MapPin infoClass : mapPin) {
                parcel.writeParcelable(infoClass, 0);
            }
        }

        // writeParcelable accepts null, so a missing reference is written as null and read back as
        // null.
        parcel.writeParcelable(reference1, 0);
        parcel.writeParcelable(reference2, 0);      
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getMapUrl() {
        return mapurl;
    }
    
    public String getLat() {
        return lat;
    }
    
    public String getLongitude() {
        return longitude;
    }
    
    public MapPin[] getMapPins() {
        return mapPin;
    }
    
    /**
     * Returns reference1; reference2 has its own getter.
     */
    public FeedBlockReference getReference(){
    	return reference1;
    }
    
    public FeedBlockReference getReference2(){
    	return reference2;
    }
    
  
}
