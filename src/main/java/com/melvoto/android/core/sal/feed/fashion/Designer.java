/*
 * Designer holds one fashion feed entry: the venues it is shown at, a detail image, text fields,
 * optional start and end times and four image arrays. Its Parcel form is the superclass data
 * followed by these fields in a fixed order, where each array is written as a count and then its
 * elements; the Parcel constructor, reached through CREATOR, must read in the same order. A null
 * or empty array is written as count 0 and read back as null, and an unset time is written as 0
 * and read back as null. getCSV turns an array of designers into one string of their titles.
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
import java.util.Date;

public class Designer extends FeedBlockData implements Parcelable {
    /**
     * Each Venue is parceled as a whole nested object and read back with Venue's class loader.
     */
    private Venue[] venue;
    private ImageInfo detailedImage;
    private String description;
    private String address;
    private String sponsor;
    private String catwalk;
    private String location;
    private String otherVenue;
    private Date startTime;
    private Date endTime;
    /**
     * Three gallery arrays plus a detail gallery, parceled in the order 1, 2, 3, detail.
     */
    private ImageInfo gallery1[];
    private ImageInfo gallery2[];
    private ImageInfo gallery3[];
    private ImageInfo galleryDetail[];

    /**
     * Mirrors writeToParcel step by step; each array starts with the count written for it.
     */
    public Designer(Parcel in) {
        super (in);
        int len = in.readInt ();
        // Count 0 stands for both a null and an empty array, so an empty array comes back as null.
        if (len == 0)
        {
            venue = null;
        }
        else
        {
            venue = new Venue[len];
            for (int i = 0; i < len; i++)
            {
                // Elements written as null come back as null entries in the array.
                venue[i] = in.readParcelable (Venue.class.getClassLoader ());
            }
        }
        detailedImage = in.readParcelable (ImageInfo.class.getClassLoader ());
        description = in.readString ();
        address = in.readString ();

        sponsor = in.readString ();
        catwalk = in.readString ();
        location = in.readString ();
        otherVenue = in.readString ();
        // 0 marks an unset time; a Date exactly at the epoch is also restored as null.
        long t = in.readLong ();
        if (t == 0L)
        {
            startTime = null;
        }
        else
        {
            startTime = new Date (t);
        }
        t = in.readLong ();
        if (t == 0L)
        {
            endTime = null;
        }
        else
        {
            endTime = new Date (t);
        }
        // The four galleries are read with the same count-then-elements pattern, in the order they
        // were written.
        len = in.readInt ();
        if (len == 0)
        {
            gallery1 = null;
        }
        else
        {
            gallery1 = new ImageInfo[len];
            for (int i = 0; i < len; i++)
            {
                gallery1[i] = in.readParcelable (ImageInfo.class.getClassLoader ());
            }
        }

        len = in.readInt ();
        if (len == 0)
        {
            gallery2 = null;
        }
        else
        {
            gallery2 = new ImageInfo[len];
            for (int i = 0; i < len; i++)
            {
                gallery2[i] = in.readParcelable (ImageInfo.class.getClassLoader ());
            }
        }

        len = in.readInt ();
        if (len == 0)
        {
            gallery3 = null;
        }
        else
        {
            gallery3 = new ImageInfo[len];
            for (int i = 0; i < len; i++)
            {
                gallery3[i] = in.readParcelable (ImageInfo.class.getClassLoader ());
            }
        }

        len = in.readInt ();
        if (len == 0)
        {
            galleryDetail = null;
        }
        else
        {
            galleryDetail = new ImageInfo[len];
            for (int i = 0; i < len; i++)
            {
                galleryDetail[i] = in.readParcelable (ImageInfo.class.getClassLoader ());
            }
        }
    }
    /**
     * Builds an empty instance for code that fills fields through the setters instead of a parcel.
     */
    public Designer() {
        super();
    }
    @Override
    public void writeToParcel (Parcel parcel, int i)
    {
        super.writeToParcel (parcel, i);
        // Null and empty venue arrays both become count 0; for two venues the parcel gets 2
        // followed by the two Venue parcels.
        if (venue == null || venue.length == 0)
        {
            parcel.writeInt (0);
        }
        else
        {
            parcel.writeInt (venue.length);
            for (int j = 0; j < venue.length; j++)
            {
                parcel.writeParcelable (venue[j], 0);
            }
        }
        parcel.writeParcelable (detailedImage, 0);
        parcel.writeString (description);
        parcel.writeString (address);
        parcel.writeString (sponsor);
        parcel.writeString (catwalk);
        parcel.writeString (location);
        parcel.writeString (otherVenue);
        // Null times are written as 0 so the reader can restore them as null.
        parcel.writeLong (startTime == null ? 0L : startTime.getTime ());
        parcel.writeLong (endTime == null ? 0L : endTime.getTime ());
        // Each gallery follows the venue pattern: count 0 for null or empty, else the length and
        // then each element.
        if (gallery1 == null || gallery1.length == 0)
        {
            parcel.writeInt (0);
        }
        else
        {
            parcel.writeInt (gallery1.length);
            for (int j = 0; j < gallery1.length; j++)
            {
                parcel.writeParcelable (gallery1[j], 0);
            }
        }
        if (gallery2 == null || gallery2.length == 0)
        {
            parcel.writeInt (0);
        }
        else
        {
            parcel.writeInt (gallery2.length);
            for (int j = 0; j < gallery2.length; j++)
            {
                parcel.writeParcelable (gallery2[j], 0);
            }
        }
        if (gallery3 == null || gallery3.length == 0)
        {
            parcel.writeInt (0);
        }
        else
        {
            parcel.writeInt (gallery3.length);
            for (int j = 0; j < gallery3.length; j++)
            {
                parcel.writeParcelable (gallery3[j], 0);
            }
        }
        if (galleryDetail == null || galleryDetail.length == 0)
        {
            parcel.writeInt (0);
        }
        else
        {
            parcel.writeInt (galleryDetail.length);
            for (int j = 0; j < galleryDetail.length; j++)
            {
                parcel.writeParcelable (galleryDetail[j], 0);
            }
        }
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public long getFeedDate1 ()
    {
        return startTime == null ? 0 : startTime.getTime ();
    }

    @Override
    public long getFeedDate2 ()
    {
        return endTime == null ? 0 : endTime.getTime ();
    }

    /**
     * Collects titles of the given designers and joins them with StringHelper.getCSV; returns null
     * for a null or empty array or when no title is usable.
     */
    public static String getCSV(Designer[] designer)
    {
        String res = null;
        if (designer != null && designer.length > 0)
        {
            ArrayList<String> strList = new ArrayList<>();
            for (int i = 0; i < designer.length; i++)
            {
                // Skips null entries and empty titles: for entries titled "A" and "" plus a null
                // entry, only "A" is passed on.
                if (designer[i] != null && !TextUtils.isEmpty(designer[i].getTitle()))
                {
                    strList.add(designer[i].getTitle());
                }
            }
            // Keeps null rather than an empty string when every entry was skipped.
            if (!strList.isEmpty())
            {
                res = StringHelper.getCSV(strList.toArray());
            }
        }
        return res;
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this object.
     */
    public Venue[] getVenue()
    {
        return venue;
    }
    public ImageInfo[] getGallery1()
    {
        return gallery1;
    }
    public ImageInfo[] getGallery2()
    {
        return gallery2;
    }
    public ImageInfo[] getGallery3()
    {
        return gallery3;
    }

    public ImageInfo[] getGalleryDetail() {
        return galleryDetail;
    }


    /**
     * Creates the detail ImageInfo on first use, then sets its path; an existing one is reused
     * rather than replaced.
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
     * Full detail-image URL from the private getImageUrl, or null when the image or its path is
     * missing.
     */
    public String getDetailedImageUrl() {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }
    public String getDescription() {
        return description;
    }
    public String getAddress(){
        return address;
    }
    public String getSponsor(){
        return sponsor;
    }
    public String getCatWalk(){
        return catwalk;
    }
    public String getLocation(){
        return location;
    }
    public String getOtherVenue(){
        return otherVenue;
    }
    public Date getEventStarttime(){
        return this.startTime;
    }

    public Date getEventEndtime(){
        return this.endTime;
    }

    /**
     * Replaces the time reported by getEventStarttime and getFeedDate1.
     */
    public void setEventStartTime(Date date) {
        this.startTime = date;
    }

    public void setEventEndTime(Date date) {
        this.endTime = date;
    }



    /**
     * Joins the configured ImageBaseUrl, a slash and the filename, e.g. base B and "x.png" give
     * B/x.png; a failing config lookup is logged and yields null.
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
     * Android rebuilds Designer objects from parcels through this creator, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Designer> CREATOR = new Parcelable.Creator<Designer> () {
        @Override
        public Designer createFromParcel (Parcel in)
        {
            return new Designer (in);
        }

        @Override
        public Designer[] newArray (int size)
        {
            return new Designer[size];
        }
    };
}
