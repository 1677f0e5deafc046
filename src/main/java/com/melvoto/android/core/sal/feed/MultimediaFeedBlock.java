/*
 * Multimedia feed block holding video and audio links, flags kept as strings and an event start
 * time, with Parcel support. The string flags become booleans through a case-insensitive
 * comparison, so null or any other text counts as false. The event time crosses the Parcel as a
 * formatted string, using the same pattern on both sides.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Encapsulates a single multimedia related feed
 */
public class MultimediaFeedBlock extends FeedBlockData implements Parcelable {

    public static final Parcelable.Creator<MultimediaFeedBlock> CREATOR = new Parcelable.Creator<MultimediaFeedBlock>() {
        public MultimediaFeedBlock createFromParcel(Parcel in) {
            return new MultimediaFeedBlock(in);
        }

        public MultimediaFeedBlock[] newArray(int size) {
            return new MultimediaFeedBlock[size];
        }
    };
    private String isVideo = null;
    private String isFree = null;
    private String stateFlag = null;
    private String mediaId = null;
    private String videoLink = null;
    private String audioLink = null;
    private String sportName = null;
    private String pid = null;
    /**
     * Defaults to "true", so a block made with the no-arg constructor reports hasAds() true until
     * the field is set otherwise.
     */
    private String hasAds = "true";
    private Date eventStartTime = null;

    public MultimediaFeedBlock() {
    }

    public MultimediaFeedBlock(Parcel in) {
        super(in);

        this.isVideo = in.readString();
        this.isFree = in.readString();
        this.stateFlag = in.readString();
        this.mediaId = in.readString();
        this.videoLink = in.readString();
        this.audioLink = in.readString();
        this.sportName = in.readString();
        this.pid = in.readString();
        this.hasAds = in.readString();
        // Must match the pattern in writeToParcel; the pattern has no milliseconds, so a round
        // trip keeps the instant only to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        String timeStamp = in.readString();
        try {
            // A null string written for a missing date makes parse throw, and the catch turns that
            // back into a null date.
            this.eventStartTime = formatter.parse(timeStamp);
        } catch (Exception dateEx) {
            // missing or unparsable timestamp, leave the date unset
            this.eventStartTime = null;
        }
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(isVideo);
        parcel.writeString(isFree);
        parcel.writeString(stateFlag);
        parcel.writeString(mediaId);
        parcel.writeString(videoLink);
        parcel.writeString(audioLink);
        parcel.writeString(sportName);
        parcel.writeString(pid);
        parcel.writeString(hasAds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        String timestamp = null;
        try {
            // format throws on a null eventStartTime; the empty catch then leaves timestamp null,
            // and it is still written so the read order stays aligned.
            timestamp = formatter.format(eventStartTime);
        } catch (Exception dateEx) {

        }
        parcel.writeString(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getFeedDate1() {
        // Epoch milliseconds of the event start, or 0 when no date is set.
        return (this.eventStartTime == null) ? 0 : this.eventStartTime.getTime();
    }

    public boolean isAudio() {
        // Anything that is not a video counts as audio, including a block whose isVideo flag is
        // null.
        return !isVideo();
    }

    @Override
    public boolean isVideo() {
        return isVideo != null && isVideo.equalsIgnoreCase("true");
    }

    public boolean isFree() {
        return isFree != null && isFree.equalsIgnoreCase("true");
    }

    public boolean isLive() {
        return stateFlag != null && stateFlag.equalsIgnoreCase("live");
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaLink() {
        // Returns audioLink whenever the isVideo flag is not "true".
        return isVideo() ? videoLink : audioLink;
    }

    public String getSportName() {
        return sportName;
    }

    public String getPID() {
        return pid;
    }

    public boolean hasAds() {
        return hasAds != null && hasAds.equalsIgnoreCase("true");
    }

    public Date getEventDate() {
        return eventStartTime;
    }

}
