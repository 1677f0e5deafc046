/*
 * Extends the feed item with extra details (description, category, location, contact data, a
 * ticket link, a detailed image and a gallery) and keeps it Parcelable. Its fields are written
 * after everything FeedBlockData writes and read after super(in) has consumed those, so the read
 * and write orders of both classes must change together. Its own CREATOR replaces the inherited
 * one, so unparcelling yields this subclass.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

public class FeedBlockDataEx extends FeedBlockData implements Parcelable {
    private String description;
    private String category;
    private String location;
    private String address;
    private String phoneNumber;
    private String website;
    private String personalities;
    private String buyTicketsUrl;
    private ImageInfo detailedImage;
    private ImageInfo gallery[];

    public FeedBlockDataEx() {
    }

    public FeedBlockDataEx(Parcel in) {
        // super(in) must consume all FeedBlockInfoBase and FeedBlockData fields first, leaving the
        // parcel positioned at this class's first string.
        super(in);

        int arrSize;
        this.description = in.readString();
        this.category = in.readString();
        this.location = in.readString();
        this.address = in.readString();
        this.phoneNumber = in.readString();
        this.website = in.readString();
        this.personalities = in.readString();
        this.buyTicketsUrl = in.readString();
        this.detailedImage = in.readParcelable(ImageInfo.class.getClassLoader());
        // A count of 0 means the gallery was null or empty when written; both cases come back as
        // null.
        arrSize = in.readInt();
        if (arrSize == 0)
            this.gallery = null;
        else {
            this.gallery = new ImageInfo[arrSize];
            for (int i = 0; i < arrSize; i++)
                this.gallery[i] = in.readParcelable(ImageInfo.class.getClassLoader());
        }
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(this.description);
        dest.writeString(this.category);
        dest.writeString(this.location);
        dest.writeString(this.address);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.website);
        dest.writeString(this.personalities);
        dest.writeString(this.buyTicketsUrl);
        dest.writeParcelable(this.detailedImage, 0);

        // The count is written before the images so the constructor knows how many readParcelable
        // calls to make.
        if ((this.gallery == null) || (this.gallery.length == 0))
            dest.writeInt(0);
        else {
            dest.writeInt(this.gallery.length);
            for (ImageInfo ii : this.gallery)
                dest.writeParcelable(ii, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebsiteUrl() {
        return website;
    }

    public String getPersonalities() {
        return personalities;
    }

    public String getBuyticketurl() {
        return buyTicketsUrl;
    }

    public ImageInfo getDetailedImage() {
        return detailedImage;
    }

    public void setDetailedImageFilename(String filename) {
        // Lazily creates the ImageInfo so that only its path is set; its other fields stay at
        // their defaults.
        if (this.detailedImage == null) this.detailedImage = new ImageInfo();
        this.detailedImage.path = filename;
    }

    public String getDetailedImageFile() {
        return (this.detailedImage == null) ? null : this.detailedImage.path;
    }

    public String getDetailedImageUrl() {
        return (this.detailedImage == null) ? null : getImageUrl(this.detailedImage.path);
    }

    /**
     * Repeats the parent's helper because that one is private. It returns the base URL plus '/'
     * plus the filename, null for an empty filename, and null after logging if the config lookup
     * throws.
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


    /**
     * Declared again here so that Parcelable lookup on this class builds a FeedBlockDataEx rather
     * than the parent type.
     */
    public static final Parcelable.Creator<FeedBlockDataEx> CREATOR = new Parcelable.Creator<FeedBlockDataEx>() {
        public FeedBlockDataEx createFromParcel(Parcel in) {
            return new FeedBlockDataEx(in);
        }

        public FeedBlockDataEx[] newArray(int size) {
            return new FeedBlockDataEx[size];
        }
    };

}
