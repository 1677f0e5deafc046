/*
 * Holds an image path, its ratio, a caption and a credit, and flattens all four into a Parcel for
 * passing between components.
 */
package com.symenix.android.base.sal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image reference in feed JSON: a path (relative to an image base URL or absolute), its
 * height/width ratio and optional caption and credit.
 */
public class ImageInfo implements Parcelable {
    public String path;
    /**
     * A 400-wide, 300-high image gives 0.75; the value stays zero unless it is set.
     */
    public float aspectRatio;
    public String caption;
    public String credit;

    public ImageInfo() {
    }

    /**
     * Reads path, ratio, caption and credit in exactly the order writeToParcel writes them; the
     * float sits between strings, so any reordering corrupts every later field.
     */
    public ImageInfo(Parcel in) {
        this.path = in.readString();
        this.aspectRatio = in.readFloat();
        this.caption = in.readString();
        this.credit = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getCaption() {
        return caption;
    }

    public String getCredit() {
        return credit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeFloat(this.aspectRatio);
        dest.writeString(this.caption);
        dest.writeString(this.credit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when it unparcels an ImageInfo.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
