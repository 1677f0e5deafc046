/*
 * Event feed item that adds event and session start and end times, door information, a parking
 * purchase link and a ticket on-sale time to FeedBlockDataEx, and can be passed through an Android
 * Parcel. Dates cross the parcel as strings in one fixed pattern. writeToParcel formats them and
 * the Parcel constructor parses them back in the same order, and a null or unparseable date comes
 * back as null. The getFeedDate overrides expose the four event and session times as epoch
 * milliseconds.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symenix.android.base.sal.ImageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EventFeedBlock extends FeedBlockDataEx implements Parcelable {
	public static final Creator<EventFeedBlock> CREATOR = new Creator<EventFeedBlock>() {
		@Override
		public EventFeedBlock createFromParcel(Parcel in) {
			return new EventFeedBlock(in);
		}

		@Override
		public EventFeedBlock[] newArray(int size) {
			return new EventFeedBlock[size];
		}
	};
	private Date eventStartTime;
	private Date eventEndTime;
	private Date sessionStartTime;
	private Date sessionEndTime;
	private ImageInfo displayImage3;

	private String doors;
	private String buyParkingUrl;

	private Date ticketOnSale;

	public EventFeedBlock() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, starting with the superclass fields; a new
	 * field must go at the same position in both methods.
	 */
	public EventFeedBlock(Parcel in) {
		super(in);

		// The pattern has no milliseconds, so a parcel round trip truncates each time to whole
		// seconds; for example, 12:00:00.750 comes back as 12:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		String temp = in.readString();
		try {
			// A null string written for a missing date makes parse throw, and the catch turns that
			// into a null field.
			eventStartTime = sdf.parse(temp);
		} catch (Exception e) {
			// Ignore
			eventStartTime = null;
		}

		temp = in.readString();
		try {
			eventEndTime = sdf.parse(temp);
		} catch (Exception e) {
			// Ignore
			eventEndTime = null;
		}

		temp = in.readString();
		try {
			sessionStartTime = sdf.parse(temp);
		} catch (Exception e) {
			// Ignore
			sessionStartTime = null;
		}

		temp = in.readString();
		try {
			sessionEndTime = sdf.parse(temp);
		} catch (Exception e) {
			// Ignore
			sessionEndTime = null;
		}

		doors = in.readString();
		buyParkingUrl = in.readString();

		temp = in.readString();
		try {
			ticketOnSale = sdf.parse(temp);
		} catch (Exception e) {
			// Ignore
			ticketOnSale = null;
		}
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		// temp is reset to null before each date, so when format throws on a null date a null
		// string is written rather than the previous date's text.
		String temp = null;
		try {
			temp = sdf.format(eventStartTime);
		} catch (Exception e) {
			// Ignore
		}

		parcel.writeString(temp);
		temp = null;
		try {
			temp = sdf.format(eventEndTime);
		} catch (Exception e) {
			// Ignore
		}

		parcel.writeString(temp);
		temp = null;
		try {
			temp = sdf.format(sessionStartTime);
		} catch (Exception e) {
			// Ignore
		}

		parcel.writeString(temp);
		temp = null;
		try {
			temp = sdf.format(sessionEndTime);
		} catch (Exception e) {
			// Ignore
		}

		parcel.writeString(temp);

		parcel.writeString(doors);
		parcel.writeString(buyParkingUrl);

		temp = null;
		try {
			temp = sdf.format(ticketOnSale);
		} catch (Exception e) {
			// Ignore
		}

		parcel.writeString(temp);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public long getFeedDate1() {
		// Returns 0 for an unknown start time instead of null; the other getFeedDate methods do
		// the same.
		return eventStartTime == null ? 0 : eventStartTime.getTime();
	}

	@Override
	public long getFeedDate2() {
		return eventEndTime == null ? 0 : eventEndTime.getTime();
	}

	@Override
	public long getFeedDate3() {
		return sessionStartTime == null ? 0 : sessionStartTime.getTime();
	}

	@Override
	public long getFeedDate4() {
		return sessionEndTime == null ? 0 : sessionEndTime.getTime();
	}

	public Date getEventStarttime() {
		return eventStartTime;
	}

	public Date getEventEndtime() {
		return eventEndTime;
	}

	public Date getSessionStartTime() {
		return sessionStartTime;
	}

	public Date getSessionEndTime() {
		return sessionEndTime;
	}

	public void setEventStartTime(Date date) {
		this.eventStartTime = date;
	}

	public void setEventEndTime(Date date) {
		this.eventEndTime = date;
	}

	public TimeZone getEventTimeZone() {
		// eventTimezone is an offset appended to "GMT", so "+05:30" gives "GMT+05:30";
		// TimeZone.getTimeZone falls back to GMT for an id it cannot parse, and a null or empty
		// offset returns null.
		return TextUtils.isEmpty(eventTimezone) ? null : TimeZone.getTimeZone("GMT" + eventTimezone);
	}

	public String getEventTimeDifference() {
		return eventTimezone;
	}

	public ImageInfo getDisplayImage3() {
		return displayImage3;
	}

	public void setDisplayImage3(ImageInfo displayImage3) {
		this.displayImage3 = displayImage3;
	}

	public String getDoors() {
		return doors;
	}

	public void setDoors(String doors) {
		this.doors = doors;
	}

	public String getBuyParkingUrl() {
		return buyParkingUrl;
	}

	public void setBuyParkingUrl(String buyParkingUrl) {
		this.buyParkingUrl = buyParkingUrl;
	}

	public Date getTicketOnSale() {
		return ticketOnSale;
	}

	public void setTicketOnSale(Date sale) {
		this.ticketOnSale = sale;
	}
}
