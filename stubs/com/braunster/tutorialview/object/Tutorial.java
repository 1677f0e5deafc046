// Stand-in for braunster TutorialView: one tutorial step (where the explained view is, colors, info layout); not the vendor's code.
package com.braunster.tutorialview.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The surrounded view's bounds are in screen coordinates. The info position is 0 above, 1 below,
 * 2 left of, 3 right of the surrounded view.
 */
public class Tutorial implements Parcelable {

    public int viewX, viewY, viewWidth, viewHeight;
    public int backgroundColor;
    public int tutorialTextColor;
    public int infoLayoutId;
    public int infoPosition;

    Tutorial() {
    }

    private Tutorial(Parcel in) {
        viewX = in.readInt();
        viewY = in.readInt();
        viewWidth = in.readInt();
        viewHeight = in.readInt();
        backgroundColor = in.readInt();
        tutorialTextColor = in.readInt();
        infoLayoutId = in.readInt();
        infoPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewX);
        dest.writeInt(viewY);
        dest.writeInt(viewWidth);
        dest.writeInt(viewHeight);
        dest.writeInt(backgroundColor);
        dest.writeInt(tutorialTextColor);
        dest.writeInt(infoLayoutId);
        dest.writeInt(infoPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };
}
