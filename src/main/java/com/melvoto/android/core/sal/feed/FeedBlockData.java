/*
 * Models one feed item on top of FeedBlockInfoBase, adding text, link, image and social-source
 * fields, and makes it Parcelable. writeToParcel lets the base class write its fields first and
 * then appends this class's fields in a fixed order. The Parcel constructor calls super(in) and
 * reads them back in that same order, so a new field must go at the same position in both. Values
 * such as the source type, the video/article checks, image URLs, the segment ID and the timezone
 * offset are computed from the stored strings on each call rather than cached.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.SourceType;
import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

public class FeedBlockData extends FeedBlockInfoBase implements Parcelable {
    private String subscribeToSegmentID;
    private int[] targetIDs;

    public String profileImageURL;

    public String subtitle;
    public String detailsURL;
    public String detailsURLType; // "video"/ "article"
    public String detailsHTML;
    public ImageInfo displayImage;
    public ImageInfo[] assets;
    public String twitterID;
    public String facebookID;
    public boolean isFeaturedItem;
    public boolean allowSharing;
    public String shareURL;
    public String socialURL;
    public String source;
    public String sourceName;
    public String sourceProvider;
    public String sourceHandle;
    public String sourceItemID;
    private boolean hideTimeStamp;
    public String eventTimezone;

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceProvider() {
        return sourceProvider;
    }

    public void setSourceProvider(String sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public FeedBlockData() {
        this.subscribeToSegmentID = null;
    }

    public FeedBlockData(Parcel in) {
        super(in);

        int arrLen;

        // Each array is preceded by an explicit count, and a count of 0 stands for both null and
        // empty, so an empty array comes back as null.
        arrLen = in.readInt();
        if (arrLen == 0)
            this.targetIDs = null;
        else {
            this.targetIDs = new int[arrLen];
            // readIntArray reads the length that writeIntArray stored with the data and requires
            // it to match the array sized from the count above.
            in.readIntArray(this.targetIDs);
        }

        this.subtitle = in.readString();
        this.detailsURL = in.readString();
        this.detailsURLType = in.readString();
        this.detailsHTML = in.readString();
        // Reads with ImageInfo's class loader so the nested Parcelable can be instantiated; a null
        // displayImage written by writeParcelable comes back as null.
        this.displayImage = in.readParcelable(ImageInfo.class.getClassLoader());
        arrLen = in.readInt();
        if (arrLen == 0)
            this.assets = null;
        else {
            // Elements are read one at a time, mirroring the per-element writeParcelable loop in
            // writeToParcel.
            this.assets = new ImageInfo[arrLen];
            for (int i = 0; i < arrLen; i++)
                this.assets[i] = in.readParcelable(ImageInfo.class.getClassLoader());
        }
        this.profileImageURL = in.readString();
        this.facebookID = in.readString();
        this.twitterID = in.readString();
        this.allowSharing = (in.readByte() != 0);
        this.shareURL = in.readString();
        this.socialURL = in.readString();
        this.source = in.readString();
        this.sourceItemID = in.readString();
        this.hideTimeStamp = (in.readByte() != 0);
        this.eventTimezone = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first because the Parcel constructor calls super(in) before
        // reading anything of its own.
        super.writeToParcel(dest, flags);

        // A null targets array and an empty one both write only a 0 count and no array data.
        if ((this.targetIDs == null) || (this.targetIDs.length == 0))
            dest.writeInt(0);
        else {
            dest.writeInt(this.targetIDs.length);
            dest.writeIntArray(this.targetIDs);
        }
        dest.writeString(this.subtitle);
        dest.writeString(this.detailsURL);
        dest.writeString(this.detailsURLType);
        dest.writeString(this.detailsHTML);
        dest.writeParcelable(this.displayImage, 0);
        if ((this.assets == null) || (this.assets.length == 0))
            dest.writeInt(0);
        else {
            dest.writeInt(this.assets.length);
            for (int i = 0; i < this.assets.length; i++)
                dest.writeParcelable(this.assets[i], 0);
        }
        dest.writeString(this.profileImageURL);
        dest.writeString(this.facebookID);
        dest.writeString(this.twitterID);
        // Booleans are stored as a byte, 1 for true and 0 for false, and read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (this.allowSharing ? 1 : 0));
        dest.writeString(this.shareURL);
        dest.writeString(this.socialURL);
        dest.writeString(this.source);
        dest.writeString(this.sourceItemID);
        dest.writeByte((byte) (this.hideTimeStamp ? 1 : 0));
        dest.writeString(this.eventTimezone);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getTargets() {
        return this.targetIDs;
    }

    public ImageInfo getDisplayImage() {
        return this.displayImage;
    }

    public void setDispalyImageFilename(String filename) {
        // Creates the ImageInfo on first use so a filename can be set before any image object
        // exists; its other fields keep their defaults.
        if (this.displayImage == null) this.displayImage = new ImageInfo();
        this.displayImage.path = filename;
    }

    public String getDispalyImageFile() {
        return (this.displayImage == null) ? null : this.displayImage.path;
    }

    public String getisplayImageUrl() {
        // Returns null when there is no image, and also when the path is empty or the base URL
        // lookup throws, through getImageUrl.
        return (this.displayImage == null) ? null : getImageUrl(this.displayImage.path);
    }

    /**
     * Joins the configured image base URL and the filename with a single '/', so "a.jpg" gives
     * base + "/a.jpg". An empty or null filename yields null, and any exception from the
     * configuration lookup is logged and also yields null.
     */
    private String getImageUrl(String filename) {
        String url = null;

        try {
            if (!TextUtils.isEmpty(filename))
                url = ServerManager.Instance.getConfigStr(ServerConfig.ImageBaseUrl) + '/' + filename;
        } catch (Exception ex) {
            Logger.e("Exception while determining image URL");
        }

        return url;
    }

    public String getTargetsCSV() {
        String csv = null;

        if ((this.targetIDs != null) && (this.targetIDs.length != 0)) {
            // Copies into a boxed Integer array because StringHelper.getCSV takes objects; a null
            // or empty targets array yields null rather than an empty string.
            Integer[] newArray = new Integer[this.targetIDs.length];
            for (int i = 0; i < this.targetIDs.length; i++)
                newArray[i] = this.targetIDs[i];

            csv = StringHelper.getCSV(newArray);
        }

        return csv;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDetailsURL() {
        return this.detailsURL;
    }

    public SourceType getSourceType() {
        // Providers are compared case-insensitively in the order Facebook, Twitter, Instagram; a
        // null or unrecognised sourceProvider leaves Unknown.
        SourceType result = SourceType.Unknown;
        if (isSourceFacebook())
            result = SourceType.Facebook;
        else if (isSourceTwitter())
            result = SourceType.Twitter;
        else if (isSourceInstagram())
            result = SourceType.Instagram;

        return result;
    }

    public boolean isVideo() {
        // Calling equalsIgnoreCase on the constant returns false instead of throwing when
        // detailsURLType is null; isArticle and the provider checks rely on the same pattern.
        return ("video".equalsIgnoreCase(this.detailsURLType));
    }

    public boolean isArticle() {
        return ("article".equalsIgnoreCase(this.detailsURLType));
    }

    public boolean isHtml() {
        return !TextUtils.isEmpty(this.detailsHTML);
    }

    public boolean isSourceTwitter() {
        return ("twitter".equalsIgnoreCase(this.sourceProvider));
    }

    public boolean isSourceFacebook() {
        return ("facebook".equalsIgnoreCase(this.sourceProvider));
    }

    public boolean isSourceInstagram() {
        return ("instagram".equalsIgnoreCase(this.sourceProvider));
    }

    public boolean isHero() {
        // True only when the title is non-empty, contains "mvp" in any letter case, and a display
        // image object exists; the image path itself is not checked.
        return (!TextUtils.isEmpty(title) && title.toLowerCase().contains("mvp") && (displayImage!=null) );
    }

    public int getSegmentID() {
        // Returns 0 when the ID string is null or empty, and also when it is not a valid int, in
        // which case the NumberFormatException is logged.
        int subscribeToSegmentIDVal = 0;
        try {
            if (!TextUtils.isEmpty(this.subscribeToSegmentID))
                subscribeToSegmentIDVal = Integer.parseInt((this.subscribeToSegmentID));
        } catch (NumberFormatException ex) {
            Logger.logException(ex);
        }

        return subscribeToSegmentIDVal;
    }

    public String getFacebookID() {
        return null;
    }

    public long getTweetID() {
        return 0;
    }

    public String getInstagramID() {
        return null;
    }

    public boolean shouldHideTimestmp() {
        return this.hideTimeStamp;
    }


    public long getFeedDate1() {
        return 0;
    }

    public long getFeedDate2() {
        return 0;
    }

    public long getFeedDate3() {
        return 0;
    }

    public long getFeedDate4() {
        return 0;
    }

    // the part of the item id after its last '.'
    private String getSocialID() {
        // Null or empty IDs are returned unchanged.
        if (TextUtils.isEmpty(sourceItemID))
            return sourceItemID;

        // pos is one past the last '.', or 0 when there is none. "a.b.123" gives pos 4 and returns
        // "123", and "abc" gives pos 0 and returns "abc". "abc." gives pos 4, equal to the length,
        // so the whole ID is returned rather than an empty string.
        int pos = sourceItemID.lastIndexOf('.') + 1;
        return ((pos > 0 && sourceItemID.length() > pos) ? sourceItemID.substring(pos) : sourceItemID);
    }

    public long getEventTimezoneDiff() {
        // -1 is returned when eventTimezone is null, empty or not a parseable long.
        long diff = -1;

        if (!TextUtils.isEmpty(this.eventTimezone))
            try {
                // Reads the string as an hhmm offset and keeps only the hours. "-0500" parses to
                // -500, dividing by 100 gives -5, and -5 * 3,600,000 yields -18,000,000 ms.
                // Integer division drops the last two digits, so "0530" gives 5 hours.
                diff = Long.parseLong(this.eventTimezone) / 100 * 60 * 60 * 1000;
            } catch (Exception ex) {
            }

        return diff;
    }

    /**
     * Android uses this CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<FeedBlockData> CREATOR = new Parcelable.Creator<FeedBlockData>() {
        public FeedBlockData createFromParcel(Parcel in) {
            return new FeedBlockData(in);
        }

        public FeedBlockData[] newArray(int size) {
            return new FeedBlockData[size];
        }
    };
}
