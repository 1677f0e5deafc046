/*
 * Shows a venue information menu either as a list or, for grid launches, as a fixed four-cell
 * grid; each entry opens its own URI through ACTION_VIEW. The loaded config picks one of two data
 * sources. Placeholder mode reads parallel string arrays chosen by resource IDs parsed from the
 * launch URI, while config mode queries the config by the URI's host part. onCreate loads the
 * config first, then parseIntent fills the IDs and host that the layout, adapter and grid read.
 * Ads are registered on resume and released on pause.
 */
package com.symenix.android.venueinfo.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.config.VenueInfoActivityConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.GlobalAdManager;

public class VenueInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Loaded once by initConfig. Its isPlaceHolder flag decides which data source every other
     * method reads.
     */
    private VenueInfoActivityConfig mConfig;
    /**
     * Array resource IDs used in placeholder mode. parseIntent sets them, and the adapter and grid
     * index them by position. getEnvSpecificUri picks the URI array per environment.
     */
    private int mResIDUriArray;
    private int mResIDTitleArray;
    private int mResIDImageArray;
    /**
     * String resource for the action bar title, taken from the launch URI. A value of 0 means none
     * was found, and the title is then left alone.
     */
    private int mResIDTitle = 0;
    /**
     * Header image choice: -1 hides the image, 0 keeps the layout's image, and a positive value is
     * a drawable ID.
     */
    private int mResIDMainImage;
    /**
     * The launch URI last seen, which onNewIntent compares against to decide whether to restart.
     */
    private String mIntentUriStr;
    /**
     * Set only from the eighth URI segment in placeholder mode. Otherwise it stays false, and
     * setupWidgets binds no ad.
     */
    private boolean areAdsSupported;

    /**
     * In config mode this holds all the text after "//" in the launch URI, path included. It is
     * the key for every config lookup.
     */
    private String mHost;

    /**
     * Tag stored on each clickable view. Grid cells and list rows both carry one, and showInfo and
     * onItemClick read intentUri and analyticsEvent from it instead of from the adapter. Grid
     * cells fill only the string fields.
     */
    public class ViewHolder {
        public ImageView ivImage;
        public TextView tvTitle;
        public String intentUri;
        public String analyticsEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The config is loaded before anything else because parseIntent and setLayout both read
        // it. parseIntent's result picks either the grid layout or the list layout that subclasses
        // can supply.
        initConfig();
        super.onCreate(savedInstanceState);

        if (parseIntent()) {
            setLayout(R.layout.activity_venue_info_grid);
            setupGrid();
        } else {
            setContentView();
            setupWidgets();
        }
    }

    protected void setContentView() {
        setLayout(getLayoutForVenueInfo());
    }

    /**
     * Subclasses override this to supply a different list layout, such as the parallax one.
     */
    protected int getLayoutForVenueInfo() {
        return R.layout.activity_venue_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //See if we should finish this activity and start a new one
        String oldUri = mIntentUriStr;
        // If the new intent was not launched by a URI, mIntentUriStr keeps its old value. The
        // comparison below then finds no change unless either value is null.
        IntentUri intentUri = getIntentUri();
        if (intentUri != null && intentUri.toString() != null) {
            if (intentUri.launchedByUri())
                mIntentUriStr = intentUri.toString();
        }
        // The activity restarts with the new intent when the URI is unknown or differs ignoring
        // case, because the data source and layout are fixed in onCreate. A URI that differs only
        // in letter case keeps the current screen.
        if (oldUri == null || mIntentUriStr == null || !oldUri.equalsIgnoreCase(mIntentUriStr)) {
            finish();
            startActivity(intent);
            TransitionHelper.Instance.activitySlideRightToLeft(this);
        }
    }

    /**
     * Click handler for the grid cells bound in getView. It does nothing when the tag has no URI.
     * Otherwise it records VIEW_VENUE with the entry's label and opens the URI, and a URI that no
     * activity handles is only logged.
     */
    public void showInfo(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null && holder.intentUri != null) {
            if (Config.Instance.getConfigBoolVal(1010))
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_VENUE, "_" + holder.analyticsEvent);
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(holder.intentUri));
                startActivity(intent);
                TransitionHelper.Instance.activitySlideRightToLeft(this);
            } catch (ActivityNotFoundException e) {
                Logger.e("Exception - no activity handled the uri");
            }
        }
    }

    /**
     * Binds one grid TextView to the entry at the given position, reading the same source the list
     * adapter uses. A missing title becomes empty text, and a missing URI leaves the cell without
     * an action. The analytics label falls back to the title when empty: position 2 with an empty
     * label and title "Seating" records "_Seating".
     */
    public TextView getView(int id, int position) {
        // Retrieve the containers for the views to set on click handlers
        TextView v = (TextView) findViewById(id);
        ViewHolder vh = new ViewHolder();
        v.setTag(vh);

        if (mConfig.isPlaceHolder()) {
            Resources r = getResources();
            String[] titleArr = r.getStringArray(mResIDTitleArray);
            String title = (titleArr == null || titleArr.length <= position) ? "" : titleArr[position];
            v.setText(title);
            String[] uriArr = r.getStringArray(mResIDUriArray);
            vh.intentUri = (uriArr == null || uriArr.length <= position) ? null : uriArr[position];
            if (Config.Instance.getConfigBoolVal(1010)) {
                String[] analyticsArr = r.getStringArray(R.array.venue_info_analytics_events);
                vh.analyticsEvent = (analyticsArr == null || analyticsArr.length <= position) ? "" : analyticsArr[position];
                if (TextUtils.isEmpty(vh.analyticsEvent))
                    vh.analyticsEvent = (titleArr == null || titleArr.length <= position) ? "" : titleArr[position];
            }
        } else {
            VenueInfoActivityConfig.VenueInfoItem item = mConfig.getItem(mHost, position);
            String title = item == null ? "" : item.getTitle() == null ? "" : item.getTitle();
            v.setText(title);
            vh.intentUri = item == null ? null : item.getUrl();
            if (Config.Instance.getConfigBoolVal(1010)) {
                vh.analyticsEvent = item == null ? "" : item.getAnalyticsEvent();
                if (TextUtils.isEmpty(vh.analyticsEvent))
                    vh.analyticsEvent = v.getText().toString();
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo(v);
            }
        });

        return v;
    }

    private void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are registered on every resume and released in onPause, so they follow the
        // foreground lifetime.
        registerForAds(AdDestination.VenueInfo, AdPosition.Bottom);
        registerAnalyticsEvent();
    }

    /**
     * Subclasses override this to change what is recorded on resume. Nothing is recorded unless
     * config flag 1010 is set. The screen name falls back to a fixed label when the activity title
     * is empty.
     */
    public void registerAnalyticsEvent() {
        if(Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_VENUE_INFORMATION);
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle())? "Venue Information (Info)": getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle())? "Venue Information (Info)": getActivityTitle(), this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFromAds();
    }

    /**
     * List click path. It reads the row's ViewHolder filled by the adapter, so a row without a URI
     * does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && holder.intentUri != null) {
            if (Config.Instance.getConfigBoolVal(1010)) {
                // The event comes from getAnalyticsEventForListItemClick so subclasses can change
                // it, and it is suffixed with "_" and the row's label.
                AnalyticsManager.Instance.recordEvent(getAnalyticsEventForListItemClick(), "_" + holder.analyticsEvent);
                AnalyticsManager.Instance.trackAnalyticsScreenView("Venue - " + holder.analyticsEvent, this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Venue - " + holder.analyticsEvent, this);
                AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Side Menu Click", "Venue - " + holder.analyticsEvent, false);
            }
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(holder.intentUri));
                // The extra is added under the same flag check that gates recording the click
                // above.
                if (Config.Instance.getConfigBoolVal(1010))
                    intent.putExtra("ANALYTICS_SUPPRESS", true);
                startActivity(intent);
                TransitionHelper.Instance.activitySlideRightToLeft(this);
            } catch (ActivityNotFoundException e) {
                Logger.e("Exception - no activity handled the uri");
            }
        }
    }

    protected AnalyticsEvent getAnalyticsEventForListItemClick() {
        return AnalyticsEvent.VIEW_VENUE;
    }

    private boolean parseIntent() {
        IntentUri intentUri = getIntentUri();
        boolean useGrid = false;
        if (mConfig.isPlaceHolder()) {
            // Defaults used when the URI is absent or too short to carry the resource segments.
            mResIDMainImage = 0;
            mResIDTitleArray = R.array.venue_info_item_titles;
            mResIDImageArray = R.array.venue_info_item_images;
            String uriIDStr = null;
            if (intentUri != null && intentUri.toString() != null) {
                if (intentUri.launchedByUri()) {
                    mIntentUriStr = intentUri.toString();
                    // scheme://host/grid/main_title/main_image/title_array/uri_id/optional_image_array/areAdsSupported
                    String[] scheme = mIntentUriStr.split("//");
                    if (scheme.length > 1) {
                        String[] segments = scheme[1].split("/");
                        if (segments.length > 1)
                            useGrid = segments[1].equalsIgnoreCase("grid");
                        // The resource segments are read only when at least six segments exist, up
                        // to the URI ID. The image array and the ads flag are each optional beyond
                        // that.
                        if (segments.length > 5) {
                            // getIdentifier yields 0 for an unknown name. A missing string
                            // therefore leaves the title unset, and a missing drawable acts like
                            // the default-image case.
                            mResIDTitle = getResources().getIdentifier(segments[2], "string", getPackageName());
                            //two special cases: "-1" = no image, and 0 = use default image
                            if (segments[3].equalsIgnoreCase("-1"))
                                mResIDMainImage = -1;
                            else if (segments[3].equalsIgnoreCase("0"))
                                mResIDMainImage = 0;
                            else
                                mResIDMainImage = getResources().getIdentifier(segments[3], "drawable", getPackageName());
                            int titleArrayId = getResources().getIdentifier(segments[4], "array", getPackageName());
                            // An unknown title array name keeps the default array instead of
                            // storing 0.
                            if (titleArrayId != 0)
                                mResIDTitleArray = titleArrayId;
                            uriIDStr = segments[5];
                            if (segments.length > 6)
                                mResIDImageArray = getResources().getIdentifier(segments[6], "array", getPackageName());

                            if (segments.length > 7)
                                areAdsSupported = Boolean.parseBoolean(segments[7]);
                        }
                    }
                }
            }
            // Runs even without a URI, so the URI array resolves to at least the environment's
            // default array.
            mResIDUriArray = getEnvSpecificUri(uriIDStr);

        } else {
            if (intentUri != null && intentUri.toString() != null) {
                if (intentUri.launchedByUri()) {
                    mIntentUriStr = intentUri.toString();
                    String[] scheme = mIntentUriStr.split("//");
                    if (scheme.length > 1) {
                        // In config mode the config decides grid use per host. Without a URI
                        // launch the method returns false and mHost stays null.
                        mHost = scheme[1];
                        return mConfig.useGridView(mHost);
                    }
                }
            }
        }

        return useGrid;
    }

    private void bindAds() {
        GlobalAdManager.INSTANCE.bindAd(3, this, (LinearLayout) findViewById(com.melvoto.android.core.R.id.adParentLayout), null, null, null);
    }

    protected ListView getListView() {
        return (ListView) findViewById(R.id.lvVenue);
    }

    /**
     * Finds the header image in the content view. -1 hides it, a positive ID replaces it, and 0
     * keeps what the layout shows. Subclasses override this to place the image elsewhere.
     */
    protected void setHeaderImage(int resourceID) {
        final ImageView iv = (ImageView) findViewById(R.id.ivVenue);
        if (iv != null) {
            if (resourceID == -1)
                iv.setVisibility(View.GONE);
            else if (resourceID > 0)
                iv.setImageResource(resourceID);
        }
    }

    /**
     * Fills the list screen after the layout is set, in this order: header image, adapter, click
     * listener, optional ads, then the action bar title. In config mode a header image is set only
     * when the config names one for the host.
     */
    protected void setupWidgets() {
        final ListView list = getListView();

        if (mConfig.isPlaceHolder())
            setHeaderImage(mResIDMainImage);
        else if (!TextUtils.isEmpty(mConfig.getMainImageResource(mHost)))
            setHeaderImage(getResources().getIdentifier(mConfig.getMainImageResource(mHost), "drawable", getPackageName()));

        setAdapter(list);

        list.setOnItemClickListener(this);

        if (areAdsSupported)
            bindAds();

        String title = null;
        if (mConfig.isPlaceHolder()) {
            if (mResIDTitle != 0)
                title = getString(mResIDTitle);
        } else
            title = mConfig.getMainTitle(mHost);

        // An empty title leaves the action bar's current title. A failure while setting the title
        // is logged and does not stop setup.
        if(!TextUtils.isEmpty(title)) {
            try {
                getSupportActionBar().setTitle(title);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    protected void setAdapter(ListView list) {
        VenueAdapter adapter = new VenueAdapter(this);
        list.setAdapter(adapter);
    }

    /**
     * Adapter for the venue info list items.
     */
    public class VenueAdapter extends BaseAdapter {
        private Context mCtxt;

        public VenueAdapter(Context context) {
            mCtxt = context;
        }

        /**
         * Rows are inflated once and then reused through convertView. The ViewHolder tag keeps the
         * child views, so later calls skip findViewById, and each call rebinds the row from the
         * current data source.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vh;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.venue_list_item, null);

                vh = new ViewHolder();
                vh.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                vh.ivImage = (ImageView) v.findViewById(R.id.ivImg);
                v.setTag(vh);
            }
            else
                vh = (ViewHolder) v.getTag();

            Resources r = mCtxt.getResources();
            if (mConfig.isPlaceHolder()) {
                String[] imgArr = r.getStringArray(mResIDImageArray);
                // When the image array is shorter than the position, no image is set, so a
                // recycled row keeps its previous image.
                if (imgArr != null && imgArr.length > position)
                    vh.ivImage.setImageResource(r.getIdentifier(imgArr[position], "drawable", mCtxt.getPackageName()));
                String[] titleArr = r.getStringArray(mResIDTitleArray);
                String title = (titleArr == null || titleArr.length <= position) ? "" : titleArr[position];
                vh.tvTitle.setText(title);
                String[] uriArr = r.getStringArray(mResIDUriArray);
                vh.intentUri = (uriArr == null || uriArr.length <= position) ? null : uriArr[position];
                if (Config.Instance.getConfigBoolVal(1010)) {
                    String[] analyticsArr = r.getStringArray(R.array.venue_info_analytics_events);
                    vh.analyticsEvent = (analyticsArr == null || analyticsArr.length <= position) ? "" : analyticsArr[position];
                    if (TextUtils.isEmpty(vh.analyticsEvent))
                        vh.analyticsEvent = (titleArr == null || titleArr.length <= position) ? "" : titleArr[position];
                }
            } else {
                VenueInfoActivityConfig.VenueInfoItem item = mConfig.getItem(mHost, position);
                if (item != null && !TextUtils.isEmpty(item.getImageRes()))
                    vh.ivImage.setImageResource(r.getIdentifier(item.getImageRes(), "drawable", mCtxt.getPackageName()));
                String title = item == null ? "" : item.getTitle() == null ? "" : item.getTitle();
                vh.tvTitle.setText(title);
                vh.intentUri = item == null ? null : item.getUrl();
                if (Config.Instance.getConfigBoolVal(1010)) {
                    vh.analyticsEvent = item == null ? "" : item.getAnalyticsEvent();
                    if (TextUtils.isEmpty(vh.analyticsEvent))
                        vh.analyticsEvent = vh.tvTitle.getText().toString();
                }
            }

            return v;
        }

        @Override
        public int getCount() {
            // In placeholder mode the row count is the title array's length. URI, image and
            // analytics arrays shorter than that give empty values for the extra rows instead of
            // failing.
            if (mConfig.isPlaceHolder()) {
                Resources r = mCtxt.getResources();
                String[] titleArr = r.getStringArray(mResIDTitleArray);
                return titleArr.length;
            } else {
                return mConfig.getItemCount(mHost);
            }
        }

        /**
         * Returns placeholders because clicks read the row's ViewHolder tag, not the adapter's
         * items.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Setup the Grid options
     */
    private void setupGrid() {
        // The grid is bound only when there are more than three entries, and exactly the four
        // cells for positions 0 to 3 are filled. With three or fewer entries, the cells keep their
        // layout text and get no click handler.
        boolean showGrid = false;
        Resources r = getResources();

        if (mConfig.isPlaceHolder()) {
            String[] titleArr = r.getStringArray(mResIDTitleArray);
            showGrid = (titleArr != null && titleArr.length > 3);
        } else
            showGrid = mConfig.getItemCount(mHost) > 3;

        if (showGrid) {
            // Bind the grid text views to their items
            getView(R.id.venueGridMapTextView, 0);
            getView(R.id.venueGridDirectionsTextView, 1);
            getView(R.id.venueGridSeatingTextView, 2);
            getView(R.id.venueInformationSeatingTextView, 3);
        }
    }

    /**
     * Builds the environment-specific URI array name from idStr plus a suffix chosen by config
     * value 200: 5 gives _qa, 1 _dev, 2 _demo, 3 _staging, and any other value _prod. For example,
     * "uris_z" in environment 1 looks up "uris_z_dev". If idStr is empty or that array is not
     * found, the built-in venue_info_intent_uris array for the same environment is used.
     */
    private int getEnvSpecificUri(String idStr) {
        int env = Config.Instance.getConfigIntVal(200);
        int resId = 0;
        if (!TextUtils.isEmpty(idStr)) {
            String envSpecId = idStr + "_prod";
            if (env == 5)
                envSpecId = idStr + "_qa";
            else if (env == 1)
                envSpecId = idStr + "_dev";
            else if (env == 2)
                envSpecId = idStr + "_demo";
            else if (env == 3)
                envSpecId = idStr + "_staging";
            resId = getResources().getIdentifier(envSpecId, "array", getPackageName());
        }
        if (resId == 0) {
            resId = R.array.venue_info_intent_uris_prod;
            if (env == 5)
                resId = R.array.venue_info_intent_uris_qa;
            else if (env == 1)
                resId = R.array.venue_info_intent_uris_dev;
            else if (env == 2)
                resId = R.array.venue_info_intent_uris_demo;
            else if (env == 3)
                resId = R.array.venue_info_intent_uris_staging;
        }
        return resId;
    }

    /**
     * Loads the raw config resource only once per instance, and later calls keep the first object.
     */
    private void initConfig() {
        if (mConfig == null)
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_venue_info_config, VenueInfoActivityConfig.class);
    }

    /**
     * Picks the content wrapper. Placeholder mode or enabled left navigation gets the navigation
     * menu, a configured navigate-up intent gets an up arrow, and otherwise the plain layout is
     * set.
     */
    private void setLayout(int layout) {
        if (mConfig.isPlaceHolder() || mConfig.isLeftNavigationEnabled())
            setContentViewWithNavigationMenu(layout);
        else if (!TextUtils.isEmpty(mConfig.getNavigateUpIntent()))
            setContentViewWithUp(layout);
        else
            setContentView(layout);
    }
}
