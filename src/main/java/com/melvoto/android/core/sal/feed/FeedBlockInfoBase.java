/*
 * Holds the fields shared by feed items (two IDs, a title, a hide-title flag and three dates) and
 * implements their Parcelable form. Subclasses call super(in) and super.writeToParcel first, so
 * the read/write order here defines the start of every subclass's parcel. Dates travel as
 * formatted strings: a missing date is written as null and parsed back to null.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedBlockInfoBase implements Parcelable {
    public int id;
    public int modelDefinitionID;
    public String title;
    public Date startDate;
    public Date endDate;
    public Date modifiedDate;
    public boolean hidetitle;

    public FeedBlockInfoBase() {
    }

    public FeedBlockInfoBase(Parcel in) {
        this.id = in.readInt();
        this.modelDefinitionID = in.readInt();
        this.title = in.readString();
        this.hidetitle = (in.readByte() != 0);

        String timeStamp;
        // The pattern keeps whole seconds plus a zone offset, so the instant survives a round trip
        // but its milliseconds are lost.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

        timeStamp = in.readString();
        try {
            // parse throws on a null or malformed string, and the catch turns that into a null
            // date.
            this.startDate = formatter.parse(timeStamp);
        } catch (Exception ex) {
            this.startDate = null;
        }

        timeStamp = in.readString();
        try {
            this.endDate = formatter.parse(timeStamp);
        } catch (Exception ex) {
            this.endDate = null;
        }

        timeStamp = in.readString();
        try {
            this.modifiedDate = formatter.parse(timeStamp);
        } catch (Exception ex) {
            this.modifiedDate = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor exactly: id, model definition ID, title, hide
        // flag, then the start, end and modified dates.
        dest.writeInt(this.id);
        dest.writeInt(this.modelDefinitionID);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.hidetitle ? 1 : 0));

        String timestamp;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        timestamp = null;
        try {
            // format throws for a null date, and the catch leaves timestamp null, which the
            // constructor reads back as a null date.
            timestamp = formatter.format(this.startDate);
        } catch (Exception ex) {
        }
        dest.writeString(timestamp);

        timestamp = null;
        try {
            timestamp = formatter.format(this.endDate);
        } catch (Exception ex) {
        }
        dest.writeString(timestamp);

        timestamp = null;
        try {
            timestamp = formatter.format(this.modifiedDate);
        } catch (Exception ex) {
        }
        dest.writeString(timestamp);
    }

    public void setId(int ID) {
        this.id = ID;
    }

    public int getId() {
        return this.id;
    }

    public int getModelDefId() {
        return this.modelDefinitionID;
    }

    public String getTitle() {
        return this.title;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public Date getModifiedDate() {
        return this.modifiedDate;
    }

    public static final Parcelable.Creator<FeedBlockInfoBase> CREATOR = new Parcelable.Creator<FeedBlockInfoBase>() {
        public FeedBlockInfoBase createFromParcel(Parcel in) {
            return new FeedBlockInfoBase(in);
        }

        public FeedBlockInfoBase[] newArray(int size) {
            return new FeedBlockInfoBase[size];
        }
    };

}
