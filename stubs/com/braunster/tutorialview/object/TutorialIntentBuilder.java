// Stand-in for braunster TutorialView: builds the intent that starts TutorialActivity; not the vendor's code.
package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

public class TutorialIntentBuilder {

    private final Intent mIntent;

    public TutorialIntentBuilder(Context context) {
        mIntent = new Intent(context, TutorialActivity.class);
    }

    /**
     * Whether the status bar takes the tutorial background color.
     */
    public TutorialIntentBuilder changeSystemUiColor(boolean change) {
        mIntent.putExtra(TutorialActivity.EXTRA_CHANGE_SYSTEM_UI_COLOR, change);
        return this;
    }

    public TutorialIntentBuilder setTutorial(Tutorial tutorial) {
        mIntent.putExtra(TutorialActivity.EXTRA_TUTORIAL, tutorial);
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
