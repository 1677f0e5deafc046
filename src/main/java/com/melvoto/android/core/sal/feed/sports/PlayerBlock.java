/*
 * Holds a sports player's profile on top of PersonFeedBlock and makes it Parcelable, so it can be
 * passed between Android components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, after the superclass has handled its own part, so the two methods
 * must change together. Teams are written as a count followed by each team, and a count of zero is
 * read back as a null array. getTeam and getTeamColor treat the first team in the array as the
 * player's team.
 */
package com.melvoto.android.core.sal.feed.sports;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvoto.android.core.sal.feed.PersonFeedBlock;

public class PlayerBlock extends PersonFeedBlock {
	private SportsTeam[] team;
	private String imageName;
	private String jerseyNumber;
	private String cityState;
	private String gridScore;
	private String strength;
	private String bodyWeight;
	private String power;
	private String speed;
	private String instagramUrl;
	private String facebookUrl;
	private String twitterUrl;
	private boolean isCoach;
	private Boolean developmentRoster;

	public PlayerBlock() {
	}

	// Parcel
	// Constructor
	public PlayerBlock(Parcel in) {
		// Must run first because the superclass's fields come before these in the parcel.
		super(in);
		imageName = in.readString();
		jerseyNumber = in.readString();
		cityState = in.readString();
		gridScore = in.readString();
		strength = in.readString();
		bodyWeight = in.readString();
		power = in.readString();
		speed = in.readString();
		instagramUrl = in.readString();
		facebookUrl = in.readString();
		twitterUrl = in.readString();
		isCoach = in.readByte() != 0;
		// The value was written with String.valueOf, so a null Boolean is written as "null" and
		// parseBoolean turns it into false; after a round trip this field is never null.
		developmentRoster = Boolean.parseBoolean(in.readString());
		// writeToParcel writes 0 for both a null and an empty array, so an empty array comes back
		// as null.
		final int arrSize = in.readInt();
		if (arrSize == 0)
			team = null;
		else {
			team = new SportsTeam[arrSize];
			for (int i = 0; i < arrSize; i++)
				team[i] = in.readParcelable(SportsTeam.class.getClassLoader());
		}
	}

	public static final Parcelable.Creator<PlayerBlock> CREATOR = new Parcelable.Creator<PlayerBlock>() {
		@Override
		public PlayerBlock createFromParcel(Parcel in) {
			return new PlayerBlock(in);
		}

		@Override
		public PlayerBlock[] newArray(int size) {
			return new PlayerBlock[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(imageName);
		parcel.writeString(jerseyNumber);
		parcel.writeString(cityState);
		parcel.writeString(gridScore);
		parcel.writeString(strength);
		parcel.writeString(bodyWeight);
		parcel.writeString(power);
		parcel.writeString(speed);
		parcel.writeString(instagramUrl);
		parcel.writeString(facebookUrl);
		parcel.writeString(twitterUrl);
		// Stored as a single byte, 1 or 0, which the constructor reads back by comparing against
		// 0.
		parcel.writeByte((byte) (isCoach ? 1 : 0));
		parcel.writeString(String.valueOf(developmentRoster));
		// A null array and an empty one both become a count of 0, which is the only case the
		// reader treats as "no teams".
		if (team == null || team.length == 0)
			parcel.writeInt(0);
		else {
			parcel.writeInt(team.length);
			for (final SportsTeam st : team) {
				parcel.writeParcelable(st, 0);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImageName() {
		return imageName;
	}

	public String getJerseyNumber() {
		return jerseyNumber;
	}

	public SportsTeam[] getTeams() {
		return team;
	}

	public SportsTeam getTeam() {
		// Returns null when there are no teams; otherwise the first entry, even if that entry is
		// null.
		return team != null && team.length > 0 ? team[0] : null;
	}

	public String getTeamColor() {
		// With no team the result is "000000". When the first team exists but has no color, null
		// is returned rather than the fallback.
		return getTeam() != null ? getTeam().getColor() : "000000";
	}

	public String getCityState() {
		return cityState;
	}

	public String getGridScore() {
		return gridScore;
	}

	public String getStrength() {
		return strength;
	}

	public String getBodyWeight() {
		return bodyWeight;
	}

	public String getPower() {
		return power;
	}

	public String getSpeed() {
		return speed;
	}

	public String getInstagramUrl() {
		return instagramUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Boolean isCoach() {
		return isCoach;
	}

	/**
	 * Null only on an instance built with the no-argument constructor and never filled; after a
	 * parcel round trip it is true or false.
	 */
	public Boolean isInDevelopmentRoster() {
		return developmentRoster;
	}
}
