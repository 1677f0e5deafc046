// Stand-in for braunster TutorialView: builds a Tutorial around a view on screen; not the vendor's code.
package com.braunster.tutorialview.object;

import android.graphics.Color;
import android.view.View;

public class TutorialBuilder {

    private View mViewToSurround;
    private int mBackgroundColor = Color.argb(200, 0, 0, 0);
    private int mTextColor = Color.WHITE;
    private int mInfoLayoutId;
    private int mInfoPosition = 1;

    public TutorialBuilder setViewToSurround(View view) {
        mViewToSurround = view;
        return this;
    }

    public TutorialBuilder setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public TutorialBuilder setTutorialTextColor(int color) {
        mTextColor = color;
        return this;
    }

    /**
     * Layout inflated as the explanation; its text views take the tutorial text color.
     */
    public TutorialBuilder setTutorialInfoLayoutId(int layoutId) {
        mInfoLayoutId = layoutId;
        return this;
    }

    public TutorialBuilder setTutorialInfoTextPosition(int position) {
        mInfoPosition = position;
        return this;
    }

    /**
     * Reads where the surrounded view is now, so build it once the view is laid out.
     */
    public Tutorial build() {
        Tutorial tutorial = new Tutorial();
        if (mViewToSurround != null) {
            int[] location = new int[2];
            mViewToSurround.getLocationOnScreen(location);
            tutorial.viewX = location[0];
            tutorial.viewY = location[1];
            tutorial.viewWidth = mViewToSurround.getWidth();
            tutorial.viewHeight = mViewToSurround.getHeight();
        }
        tutorial.backgroundColor = mBackgroundColor;
        tutorial.tutorialTextColor = mTextColor;
        tutorial.infoLayoutId = mInfoLayoutId;
        tutorial.infoPosition = mInfoPosition;
        return tutorial;
    }
}
