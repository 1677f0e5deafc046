/*
 * Person feed block that adds alias, age, height, weight and gender as strings to FeedBlockDataEx.
 * It supports Parcel, with the fields read in the order they are written after the superclass
 * part, and turns a height in inches into a feet-and-inches label.
 */
package com.melvoto.android.core.sal.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Encapsulates a single person related feed
 */
public class PersonFeedBlock extends FeedBlockDataEx implements Parcelable {

    public static final Parcelable.Creator<PersonFeedBlock> CREATOR = new Parcelable.Creator<PersonFeedBlock>() {
        public PersonFeedBlock createFromParcel(Parcel in) {
            return new PersonFeedBlock(in);
        }

        public PersonFeedBlock[] newArray(int size) {
            return new PersonFeedBlock[size];
        }
    };

    private String aka;
    private String age;
    private String height;
    private String weight;
    private String gender;

    public PersonFeedBlock() {
    }

    public PersonFeedBlock(Parcel in) {
        // Superclass fields come first, matching writeToParcel, which writes super before these
        // five strings.
        super(in);

        this.aka = in.readString();
        this.age = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.gender = in.readString();
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeString(aka);
        parcel.writeString(age);
        parcel.writeString(height);
        parcel.writeString(weight);
        parcel.writeString(gender);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAKA() {
        return aka;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    /**
     * <BR>return formatted height from the inchs
     *
     * @return the formatted string of height
     */
    public String getDisplayHeight() {
        StringBuilder h = new StringBuilder();
        h.append("");
        if (getHeight() != null && !getHeight().isEmpty()) {
            // Height is parsed as inches and rounded: "73.6" becomes 74 and is shown as 6'2". A
            // value that is not a number makes parseFloat throw a NumberFormatException out of
            // this method.
            int temp = Math.round(Float.parseFloat(height));
            // A zero or negative height leaves the label empty.
            if (temp > 0) {
                h.append(temp / 12);
                h.append("'");
                h.append(temp % 12);
                h.append("\"");
            }
        }
        return h.toString();
    }

    public String getWeight() {
        return weight;
    }

    public String getGender() {
        return gender;
    }
}
