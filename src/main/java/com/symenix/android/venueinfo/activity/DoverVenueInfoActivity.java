/*
 * Venue info screen variant whose list is a ParallaxListView inside the parallax layout, so the
 * header image scrolls as a parallaxed list header instead of sitting in the content view.
 * Everything else comes from VenueInfoActivity.
 */
package com.symenix.android.venueinfo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.venueinfo.R;

public class DoverVenueInfoActivity extends VenueInfoActivity {

    @Override
    protected int getLayoutForVenueInfo() {
        return R.layout.activity_venue_info_with_parallaxheader;
    }
    @Override
    protected ListView getListView() {
        ParallaxListView listView = (ParallaxListView) findViewById(R.id.lvVenue);
        return listView;
    }
    @Override
    protected void setHeaderImage(final int resourceID){
        // The header is inflated from its own layout on each call. Only a positive resource ID
        // puts it on the list. With -1 the image is hidden in a header that is never added, and 0
        // adds nothing.
        ParallaxListView lv = (ParallaxListView)getListView();
        View view = (View)getLayoutInflater().inflate(R.layout.header_venue_info, null);
        final ImageView iv = (ImageView)view.findViewById(R.id.ivVenue);
        if(iv != null) {
            if(resourceID == -1)
                iv.setVisibility(View.GONE);
            else if(resourceID > 0){
                iv.setImageResource(resourceID);
                lv.addParallaxedHeaderView(view, null, false);
            }
        }
    }
}
