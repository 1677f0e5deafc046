/*
 * Talent carries one entertainment feed entry: text fields, a display and a detail image, optional
 * start and end times, and social links. writeToParcel writes the superclass data and then each
 * field in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order, so any added or moved field must change in both. Unset dates travel as 0 and
 * come back as null.
 */
package com.melvoto.android.core.sal.feed.entertainment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.Date;

public class Talent extends FeedBlockData implements Parcelable {
    private String aka;
    private String description;
    private String category;
    private String location;
    private String otherLocation;
    private ImageInfo detailedImage;
    /**
     * Null means no time is set; the parcel and getFeedDate1 both represent that as 0.
     */
    private Date startTime;
    private Date endTime;
    private String facebookURL;
    private String instagramURL;
    private String twitterURL;
    private String youtubeURL;
    private String vineURL;
    private String twitchURL;

    public String getTwitterURL() {
        return twitterURL;
    }

    /**
     * Reads fields in the order writeToParcel writes them; one mismatch shifts every later read
     * onto the wrong field.
     */
    protected Talent(Parcel in)
    {
        super(in);
        // title is inherited but read here, right after the superclass data, because writeToParcel
        // writes it at this position.
        title = in.readString();
        aka = in.readString();
        description = in.readString();
        category = in.readString();
        location = in.readString();
        otherLocation = in.readString();
        // Images may be null, since writeParcelable records a null that readParcelable returns as
        // null.
        displayImage = in.readParcelable(ImageInfo.class.getClassLoader());
        detailedImage = in.readParcelable(ImageInfo.class.getClassLoader());
        // 0 is the marker for an unset time, so a Date exactly at the epoch also reads back as
        // null.
        long t = in.readLong();
        if (t == 0L) {
            startTime = null;
        }
        else {
            startTime = new Date(t);
        }
        t = in.readLong();
        if (t == 0L) {
            endTime = null;
        }
        else {
            endTime = new Date(t);
        }

        facebookURL = in.readString();
        instagramURL = in.readString();
        twitterURL = in.readString();
        youtubeURL = in.readString();
        vineURL = in.readString();
        twitchURL  = in.readString();

    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel (parcel, i);
        parcel.writeString(title);
        parcel.writeString(aka);
        parcel.writeString(description);
        parcel.writeString(category);
        parcel.writeString(location);
        parcel.writeString(otherLocation);
        parcel.writeParcelable(displayImage, 0);
        parcel.writeParcelable(detailedImage, 0);
        // Null dates are written as 0 so the reader can restore them as null.
        parcel.writeLong(startTime == null ? 0L : startTime.getTime());
        parcel.writeLong(endTime == null ? 0L : endTime.getTime());
        parcel.writeString(facebookURL);
        parcel.writeString(instagramURL);
        parcel.writeString(twitterURL);
        parcel.writeString(youtubeURL);
        parcel.writeString(vineURL);
        parcel.writeString(twitchURL);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Start time in epoch milliseconds, or 0 when none is set; getFeedDate2 does the same for the
     * end time.
     */
    @Override
    public long getFeedDate1 () {
        return startTime == null ? 0 : startTime.getTime ();
    }

    @Override
    public long getFeedDate2 () {
        return endTime == null ? 0 : endTime.getTime ();
    }

public String getTwitchURL() {
    return twitchURL;
}

    @Override
    public String getTitle() {
        return title;
    }

    public String getAka() {
        return aka;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public String getOtherLocation() {
        return otherLocation;
    }

    /**
     * Returns the inherited display image object itself, not a URL string; the private String
     * overload builds URLs.
     */
    public ImageInfo getImageUrl() {
        return displayImage;
    }

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    public String getDetailedImageFile()
    {
        return detailedImage == null ? null : detailedImage.path;
    }

    /**
     * Full URL for the detail image, built by the private getImageUrl, or null when the image or
     * its path is missing.
     */
    public String getDetailedImageUrl()
    {
        return detailedImage == null ? null : getImageUrl(detailedImage.path);
    }

    /**
     * Prefixes the configured ImageBaseUrl and a slash: a base value B with filename "a.jpg"
     * yields B/a.jpg. If the config lookup throws, the error is logged and null is returned.
     */
    private String getImageUrl(String filename)
    {
        String url = null;
        try
        {
            // Stays null for an empty filename
            if (!TextUtils.isEmpty(filename))
            {
                url = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + "/" + filename;
            }
        }
        catch (Exception ex)
        {
            Logger.e("Exception while determining image URL");
        }
        return url;
    }


    public Date getEventStartTime()
    {
        return startTime;
    }

    public Date getEventEndTime()
    {
        return endTime;
    }

    public String getFacebookURL() { return facebookURL; }

    public String getInstagramURL() { return instagramURL; }

    public String getYoutubeURL() { return youtubeURL; }

    public String getVineURL() { return vineURL; }

    /**
     * Replaces the start time that getFeedDate1 and getEventStartTime report.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }


    /**
     * Android uses this creator to rebuild a Talent from a parcel, via the protected Parcel
     * constructor.
     */
    public static final Creator<Talent> CREATOR = new Creator<Talent>() {
        @Override
        public Talent createFromParcel(Parcel in) {
            return new Talent(in);
        }

        @Override
        public Talent[] newArray(int size) {
            return new Talent[size];
        }
    };
}
