/*
 * DesignerEvent holds one fashion event entry: venues, a detail image, text fields, an invite URL
 * and optional start and end times. writeToParcel writes the superclass data, a venue count and
 * the venues, then the remaining fields, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order. Unlike Designer, otherVenue comes before location here and
 * there are no galleries, so each class's reader must match only its own writer.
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

public class DesignerEvent extends FeedBlockData implements Parcelable {
    private Venue[] venue;
    private ImageInfo detailedImage;
    private String description;
    private String address;
    private String sponsor;
    private String catwalk;
    private String otherVenue;
    private String location;
    private Date startTime;
    private Date endTime;
    private String inviteurl;

    /**
     * Creates an empty instance to be filled through the setters.
     */
    public DesignerEvent() {
        super();
    }
    public DesignerEvent(Parcel in) {
        super (in);
        // A count of 0 means the venue array was null or empty, and it is restored as null.
        int len = in.readInt ();
        if (len == 0)
        {
            venue = null;
        }
        else
        {
            venue = new Venue[len];
            for (int i = 0; i < len; i++)
            {
                venue[i] = in.readParcelable (Venue.class.getClassLoader ());
            }
        }
        detailedImage = in.readParcelable (ImageInfo.class.getClassLoader ());
        description = in.readString ();
        address = in.readString ();

        sponsor = in.readString ();
        catwalk = in.readString ();
        otherVenue = in.readString ();
        location = in.readString ();
        // The invite URL sits between location and the times; moving it requires moving the
        // matching write.
        inviteurl = in.readString ();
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


    }
    @Override
    public void writeToParcel (Parcel parcel, int i)
    {
        super.writeToParcel (parcel, i);
        // Null or empty arrays both write count 0; otherwise the length precedes each Venue
        // parcel.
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
        parcel.writeString (otherVenue);
        parcel.writeString (location);
        parcel.writeString (inviteurl);
        // Null times are written as 0 for the reader's null check.
        parcel.writeLong (startTime == null ? 0L : startTime.getTime ());
        parcel.writeLong (endTime == null ? 0L : endTime.getTime ());

    }

    /**
     * Joins the non-empty titles of non-null events through StringHelper.getCSV; a null or empty
     * array, or one with no usable title, gives null.
     */
    public static String getCSV(DesignerEvent[] designerEvent)
    {
        String res = null;
        if (designerEvent != null && designerEvent.length > 0)
        {
            ArrayList<String> strList = new ArrayList<>();
            for (int i = 0; i < designerEvent.length; i++)
            {
                if (designerEvent[i] != null && !TextUtils.isEmpty(designerEvent[i].getTitle()))
                {
                    strList.add(designerEvent[i].getTitle());
                }
            }
            if (!strList.isEmpty())
            {
                res = StringHelper.getCSV(strList.toArray());
            }
        }
        return res;
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Start time in epoch milliseconds, 0 when unset; getFeedDate2 does the same for the end time.
     */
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

    public Venue[] getVenue(){
        return venue;
    }


    /**
     * Creates the detail ImageInfo if absent and sets its path, reusing an existing one.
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
     * Full detail-image URL from getImageUrl, or null without an image or path.
     */
    public String getDetailedImageUrl() {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }
    public String getModeDescription() {
        return description;
    }
    public String getModelAddress(){
        return address;
    }
    public String getSponsor(){
        return sponsor;
    }
    public String getCatWalk(){
        return catwalk;
    }
    public String getOtherVenue(){
        return otherVenue;
    }
    public String getLocation(){
        return location;
    }
    /**
     * Returns the invite URL read from the parcel, not an image URL.
     */
    public String getUrl() {
       return inviteurl;
    }

    public Date getEventStarttime(){
        return this.startTime;
    }

    public Date getEventEndtime(){
        return this.endTime;
    }

    public void setEventStartTime(Date date) {
        this.startTime = date;
    }

    public void setEventEndTime(Date date) {
        this.endTime = date;
    }


    /**
     * Configured ImageBaseUrl plus a slash plus the filename, e.g. base B and "e.jpg" give
     * B/e.jpg; a config lookup that throws is logged and leaves null.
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
     * Android rebuilds DesignerEvent objects from parcels through this creator.
     */
    public static final Creator<DesignerEvent> CREATOR = new Creator<DesignerEvent> () {
        @Override
        public DesignerEvent createFromParcel (Parcel in)
        {
            return new DesignerEvent (in);
        }

        @Override
        public DesignerEvent[] newArray (int size)
        {
            return new DesignerEvent[size];
        }
    };
}
