/*
 * Shows a list of venues read from the venue_info_list_config raw resource through ConfigLoader,
 * and opens VenueInfoOlemissActivity with the chosen venue as an intent extra. A venue is chosen
 * by tapping a row, or by a URI whose host is "venues" and whose first segment matches a venue id.
 * getVenueListFromConfig both returns the list and sets mConfig, which the adapter later reads to
 * build image URLs, so it runs before the adapter is attached. An ad is bound into adParentLayout
 * on create, and screen views are reported on resume when config flag 1010 is set.
 */
package com.symenix.android.venueinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.config.VenueInfoListConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueInfoListingOlemissActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Key under which the selected venue object is put into the detail intent;
     * VenueInfoOlemissActivity reads it back with getParcelableExtra.
     */
    public static String EXTRA_VENUE_DETAIL_DATA = "extra_venue_detail_data";

    /**
     * Set by getVenueListFromConfig and read by the adapter for the image prefix; replaced again
     * on every onNewIntent.
     */
    private VenueInfoListConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_venue_info_listing_olemiss);
        final ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> venueList = initUiComponant();
        // VIEW_VENUE is recorded only when no deep link was handled, so a launch that goes
        // straight to a venue's detail does not count as a list view.
        if(!handleDeepLinks(getIntent(), venueList)) {
            if(Config.Instance.getConfigBoolVal(1010)) {
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_VENUE);
            }
        }
        GlobalAdManager.INSTANCE.bindAd(7,this,(LinearLayout) findViewById(R.id.adParentLayout),null,null,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Config.Instance.getConfigBoolVal(1010)) {
            // Falls back to "Venues" when the activity title is null or empty; the same label goes
            // to both analytics helpers.
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle()) ? "Venues" : getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle()) ? "Venues" : getActivityTitle(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list from config instead of reading the adapter, and ignores the result, so
        // a URI that matches no venue leaves the current screen as it is.
        handleDeepLinks(intent, getVenueListFromConfig());
    }

    /**
     * Returns the same list it hands to the adapter, so onCreate can match deep links against it
     * without a second load.
     */
    private ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> initUiComponant() {
        ListView listview = (ListView) findViewById(R.id.lv_venuinfo);
        ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> venueList = getVenueListFromConfig();
        VenueInfoListingAdapter venueInfoListingAdapter = new VenueInfoListingAdapter(this, venueList);
        listview.setAdapter(venueInfoListingAdapter);
        listview.setOnItemClickListener(this);
        return venueList;
    }

    /**
     * Each call parses the raw config again and replaces mConfig; a null list gives the adapter
     * zero rows and makes handleDeepLinks find no match.
     */
    private ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> getVenueListFromConfig() {
        mConfig = ConfigLoader.getConfigObject(this, R.raw.venue_info_list_config, VenueInfoListConfig.class);
        ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> venuListItem =  mConfig.getVenueChooserList();
        return venuListItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this list, so the click position indexes the adapter's list
        // directly.
        VenueInfoListConfig.VenueInfoCategoriesConfig venueInfoDetailData = ((VenueInfoListingAdapter) parent.getAdapter()).getItem(position);
        launchVenueDetail(venueInfoDetailData);
    }

    private void launchVenueDetail(VenueInfoListConfig.VenueInfoCategoriesConfig venueInfoDetailData) {
        // A null item launches nothing and records nothing.
        if(venueInfoDetailData != null) {
            if(Config.Instance.getConfigBoolVal(1010) && venueInfoDetailData.getVenueName() != null) {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                // The venue name is upper-cased with spaces turned into underscores; for "Main
                // Stadium" the value is the string of AnalyticsEvent.VENUES followed by
                // "_MAIN_STADIUM_VIEWED".
                String analyticsEventStr = AnalyticsEvent.VENUES.toString() + "_" + venueInfoDetailData.getVenueName().toUpperCase().replace(' ', '_') + "_VIEWED";
                map.put(AnalyticsEventProperty.app, analyticsEventStr);
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.Venues, map);
            }
            Intent intent = new Intent(this, VenueInfoOlemissActivity.class);
            intent.putExtra(EXTRA_VENUE_DETAIL_DATA, venueInfoDetailData);
            startActivity(intent);
        }
    }

    /**
     * Returns true only when a venue was launched. The intent must be launched by a URI whose host
     * equals "venues" ignoring case, and whose first segment equals a venue id ignoring case, e.g.
     * segment "arena1" matches id "ARENA1". Null entries and entries with an empty id are skipped,
     * the first match wins, and any exception is logged and counts as no match.
     */
    private boolean handleDeepLinks(final Intent intent, final ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> venueList) {
        try {
            IntentUri intentUri = new IntentUri(intent);
            if (intentUri != null && intentUri.toString() != null && intentUri.launchedByUri()) {
                String host = intentUri.getHost();
                if (host != null && host.equalsIgnoreCase("venues")) {
                    List<String> segments = intentUri.getSegments();
                    if (segments == null || segments.isEmpty() || TextUtils.isEmpty(segments.get(0))) {
                        return false;
                    }
                    if (venueList == null) {
                        return false;
                    }
                    for (VenueInfoListConfig.VenueInfoCategoriesConfig venueInfo : venueList) {
                        if (venueInfo == null || TextUtils.isEmpty(venueInfo.getVenueId())) {
                            continue;
                        }
                        if (segments.get(0).equalsIgnoreCase(venueInfo.getVenueId())) {
                            launchVenueDetail(venueInfo);
                            return true;
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Row views looked up once per inflated row and kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public NetworkImageView ivImage;
        public TextView txvVenueName;
        public TextView txvSportName;
    }

    public class VenueInfoListingAdapter extends BaseAdapter {
        private Context mCtxt;
        private LayoutInflater inflater;
        private ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> mVenueListItem;

        public VenueInfoListingAdapter(Context context, ArrayList<VenueInfoListConfig.VenueInfoCategoriesConfig> pListItem) {
            mCtxt = context;
            mVenueListItem = pListItem;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list rather than failing.
            return mVenueListItem == null ? 0 : mVenueListItem.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public VenueInfoListConfig.VenueInfoCategoriesConfig getItem(int position) {
            return mVenueListItem.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            if(convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.venue_info_list_item_olemiss, parent, false);
                vh.ivImage = (NetworkImageView)convertView.findViewById(R.id.iv_img);
                vh.txvVenueName = (TextView)convertView.findViewById(R.id.txv_venue_name);
                vh.txvSportName = (TextView)convertView.findViewById(R.id.txv_sport_name);

                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.venue_width_ratio, outValue, true);
                final float value = outValue.getFloat();

                // Height is screen width times the venue_width_ratio dimension read as a float,
                // e.g. width 1080 and ratio 0.5 give 540 pixels; it is set only at inflation
                // because recycled rows keep their layout params.
                vh.ivImage.getLayoutParams().height = (int)(CoreApplication.getInstance().getScreenWidth() * value);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            VenueInfoListConfig.VenueInfoCategoriesConfig venueListItem = mVenueListItem.get(position);
            if(venueListItem.getVenueImgUrl() != null && !TextUtils.isEmpty(venueListItem.getVenueImgUrl())) {
                try {
                    // With a non-empty image prefix the base is "<StaticImageBaseUrl>/<prefix>/",
                    // e.g. base "B" and prefix "p" give "B/p/"; otherwise ImageManager derives an
                    // environment-specific base from the venue_info_image_url string. The venue's
                    // image path, adjusted by getVenuesDensitySpecUrl, is appended to that base.
                    String baseUrl = !TextUtils.isEmpty(mConfig.getImagePrefix()) ? String.format("%s/%s/", ServerManager.Instance.getConfigStr(ServerConfig.StaticImageBaseUrl), mConfig.getImagePrefix()) : ImageManager.Instance.getEnvSpecBaseUrl(getString(R.string.venue_info_image_url), mCtxt);
                    String iconUrl = baseUrl + ImageManager.Instance.getVenuesDensitySpecUrl(venueListItem.getVenueImgUrl(), mCtxt);
                    ImageManager.Instance.setNetworkViewImage(iconUrl, vh.ivImage, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
                } catch(Exception e) {
                    e.printStackTrace();
                    // A failure while building the URL falls back to the same call used for rows
                    // with no image URL, passing the fixed string and venue_info_default_image.
                    ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", vh.ivImage, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
                }
            } else {
                ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", vh.ivImage, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
            }

            // Name and sport lines are set to GONE when their value is null, so a recycled row
            // never keeps text from another venue.
            if(venueListItem != null && venueListItem.getVenueName() != null) {
                vh.txvVenueName.setVisibility(View.VISIBLE);
                vh.txvVenueName.setText(venueListItem.getVenueName());
            } else {
                vh.txvVenueName.setVisibility(View.GONE);
            }

            if(venueListItem != null && venueListItem.getSportName() != null) {
                vh.txvSportName.setVisibility(View.VISIBLE);
                vh.txvSportName.setText(venueListItem.getSportName());
            } else {
                vh.txvSportName.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
