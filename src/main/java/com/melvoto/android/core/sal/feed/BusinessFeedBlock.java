/*
 * Business map feed item that adds opening hours to MapFeedBlock and can be passed through an
 * Android Parcel. The CREATOR rebuilds an instance through the Parcel constructor, which must read
 * fields in the same order as writeToParcel.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessFeedBlock extends MapFeedBlock implements Parcelable {
	public static final Creator<BusinessFeedBlock> CREATOR = new Creator<BusinessFeedBlock>() {
		@Override
		public BusinessFeedBlock createFromParcel(Parcel in) {
			return new BusinessFeedBlock(in);
		}

		@Override
		public BusinessFeedBlock[] newArray(int size) {
			return new BusinessFeedBlock[size];
		}
	};
	private String operationHours;

	public BusinessFeedBlock() {
	}

	/**
	 * Reads operationHours after all superclass fields, at the same position writeToParcel writes
	 * it.
	 */
	public BusinessFeedBlock(Parcel in) {
		super(in);

		operationHours = in.readString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeString(operationHours);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getOperationHours() {
		return operationHours;
	}
}
