// Stand-in for braunster TutorialView: activity showing one tutorial over the screen until tapped; not the vendor's code.
package com.braunster.tutorialview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;

import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.view.TutorialView;

/**
 * Finishes with RESULT_OK once the tutorial is dismissed, or RESULT_CANCELED on back. Declare it
 * with a translucent theme so the screen being explained stays visible underneath.
 */
public class TutorialActivity extends Activity {

    public static final String EXTRA_TUTORIAL = "com.braunster.tutorialview.TUTORIAL";
    public static final String EXTRA_CHANGE_SYSTEM_UI_COLOR = "com.braunster.tutorialview.CHANGE_SYSTEM_UI_COLOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Tutorial tutorial = getIntent().getParcelableExtra(EXTRA_TUTORIAL);
        if (tutorial == null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getIntent().getBooleanExtra(EXTRA_CHANGE_SYSTEM_UI_COLOR, true)) {
            getWindow().setStatusBarColor(tutorial.backgroundColor);
        }

        TutorialView view = new TutorialView(this);
        view.setOnTutorialClosedListener(new TutorialView.OnTutorialClosedListener() {
            @Override
            public void onTutorialClosed() {
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(view);
        view.showTutorial(tutorial);
    }
}
