/*
 * Shows one venue block in a parallax list. The block arrives as JSON under the "data" extra, Gson
 * parses it into VenueBlockData, and VenueSectionManger binds its sections to the list using title
 * rows.
 */
package com.symenix.android.venueinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.symenix.android.venueinfo.ui.VenueSectionManger;
import com.google.gson.Gson;

public class VenueDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VenueBlockData venueDetail = null;

        Bundle b = getIntent().getExtras();
        if(b != null) {
            String data = b.getString("data");
            // An empty or missing "data" string closes the screen before any layout is set, and so
            // does JSON that Gson rejects. With no extras at all, parsing is skipped and a null
            // block goes to the section manager.
            if (TextUtils.isEmpty(data)) {
                finish();
                return;
            }
            try {
                Gson gson = new Gson();
                venueDetail = gson.fromJson(data, VenueBlockData.class);
            }catch (Exception e){
                Logger.logException(e);
                finish();
                return;
            }
        }

		/*
		 * Layout
		 */
        // set activity content view and optional up nav
        setContentViewWithUp(R.layout.activity_venue_info_with_parallaxheader);
        final ParallaxListView listView = (ParallaxListView) findViewById(R.id.lvVenue);
        final VenueSectionManger sectionMgr = new VenueSectionManger(venueDetail, listView, this, VenueSectionManger.SectionRowType.Title);
        sectionMgr.bindListView();
    }

}
