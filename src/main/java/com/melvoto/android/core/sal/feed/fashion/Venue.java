/*
 * Venue holds a place shown in fashion feeds: a detail image, a location and an address on top of
 * the superclass data. Designer and DesignerEvent parcel it nested inside their own data, so its
 * writeToParcel order (superclass, image, location, address) must match its Parcel constructor.
 * getCSV joins the titles of several venues into one string.
 */
package com.melvoto.android.core.sal.feed.fashion;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.ArrayList;

public class Venue extends FeedBlockData implements Parcelable {
    private ImageInfo detailedImage;
    private String location;
    private String address;

    /**
     * Reads in writeToParcel's order; the image may come back null.
     */
    public Venue(Parcel in) {
        super (in);
        detailedImage = in.readParcelable (ImageInfo.class.getClassLoader ());
        location = in.readString ();
        address = in.readString();
    }
    public Venue() {
        super();
    }
    @Override
    public void writeToParcel (Parcel parcel, int i)
    {
        super.writeToParcel (parcel, i);
        parcel.writeParcelable (detailedImage, 0);
        parcel.writeString (location);
        parcel.writeString (address);
    }
    /**
     * Skips null venues and empty titles; returns null for a null or empty array or when no title
     * remains, otherwise the StringHelper.getCSV of the titles.
     */
    public static String getCSV(Venue[] venues)
    {
        String res = null;
        if (venues != null && venues.length > 0)
        {
            ArrayList<String> strList = new ArrayList<>();
            for (int i = 0; i < venues.length; i++)
            {
                if (venues[i] != null && !TextUtils.isEmpty(venues[i].getTitle()))
                {
                    strList.add(venues[i].getTitle());
                }
            }
            if (!strList.isEmpty())
            {
                res = StringHelper.getCSV(strList.toArray());
            }
        }
        return res;
    }

    /**
     * Creates the detail ImageInfo only when absent, then sets its path.
     */
    public void setDetailedImageFilename(String detailedImageFilename)
    {
        if (detailedImage == null)
        {
            detailedImage = new ImageInfo();
        }
        detailedImage.path = detailedImageFilename;
    }
    public String getDetailedImageFile()
    {
        return detailedImage == null ? null : detailedImage.path;
    }
    /**
     * Full URL from getImageUrl, or null without an image or path.
     */
    public String getDetailedImageUrl() {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }


    public String getLocation(){
        return location;
    }
    public String getAddress() { return address; }
    /**
     * Prefixes the configured ImageBaseUrl and a slash, e.g. base B with "v.jpg" gives B/v.jpg; a
     * throwing config lookup is logged and null is returned.
     */
    private String getImageUrl(String filename) {
        String url = null;

        try {
            // Stays null for an empty filename
            if (!TextUtils.isEmpty(filename)) {
                url = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + filename;
            }
        }
        catch (Exception ex) {
            Logger.e("Exception while determining image URL");
        }

        return url;
    }
    /**
     * Also reached from Designer and DesignerEvent, whose readParcelable calls with Venue's class
     * loader rebuild nested venues through it.
     */
    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue> () {
        @Override
        public Venue createFromParcel (Parcel in)
        {
            return new Venue (in);
        }

        @Override
        public Venue[] newArray (int size)
        {
            return new Venue[size];
        }
    };
}
