/*
 * Storage-management screen that takes three buttons from activity_space_manager and attaches a
 * click listener to each one. The image-cache button calls ImageManager with the application
 * context to clear the image cache.
 */
package com.melvoto.android.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;

public class SpaceManagerActivity extends Activity {
    private Button clearPrefs;
    private Button clearDB;
    private Button clearImageCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_space_manager);

        // The buttons are looked up only after setContentView, which is what creates them.
        clearPrefs = (Button) this.findViewById(R.id.clear_prefs);
        clearDB = (Button) this.findViewById(R.id.clear_databases);
        clearImageCache = (Button) this.findViewById(R.id.clear_image_cache);

        clearPrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        clearDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        clearImageCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageManager.Instance.clearImageCache(getApplicationContext());
            }
        });

    }

}
