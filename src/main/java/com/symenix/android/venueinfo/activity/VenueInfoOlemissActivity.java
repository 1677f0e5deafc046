/*
 * Shows the details of one venue passed in the intent under EXTRA_VENUE_DETAIL_DATA. The screen
 * has a parallax header with the venue image and a list whose first row, when the venue has a
 * name, is a divider showing it; one row per venue detail entry follows. It hooks into
 * DoverVenueInfoActivity by overriding setContentView, setAdapter and setHeaderImage.
 * setContentView loads mConfig, which addHeader and the adapter then read, so it must run before
 * setAdapter. Each detail row keeps its target URI and analytics label in its Holder, and a tap
 * records analytics and opens that URI with an ACTION_VIEW intent.
 */
package com.symenix.android.venueinfo.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.util.Logger;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.config.VenueInfoListConfig;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;

public class VenueInfoOlemissActivity extends DoverVenueInfoActivity {
    /**
     * Loaded in setContentView; supplies the image prefix for the header and the intent URI prefix
     * for detail rows.
     */
    private VenueInfoListConfig mConfig;

    @Override
    protected void setContentView() {
        setContentViewWithUp(R.layout.activity_venue_info_with_parallaxheader);
        mConfig = ConfigLoader.getConfigObject(this, R.raw.venue_info_list_config, VenueInfoListConfig.class);
    }

    @Override
    protected void setAdapter(ListView list) {
        // The extra must be present, because addHeader reads its image URL without a null check.
        VenueInfoListConfig.VenueInfoCategoriesConfig venuInfoDetailConfig = getIntent().getParcelableExtra(VenueInfoListingOlemissActivity.EXTRA_VENUE_DETAIL_DATA);
        addHeader(list, venuInfoDetailConfig);
        list.setAdapter(new VenueInfoAdapter(this, venuInfoDetailConfig));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Holder is the tag set in the adapter's getView; divider rows are disabled through
        // isEnabled, so taps come only from detail rows.
        final Holder holder = (Holder) view.getTag();
        if (holder != null) {
            if(Config.Instance.getConfigBoolVal(1010)) {
                // The label was chosen in getView and is filled only if flag 1010 was also on when
                // the row was bound.
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_VENUE, '_' + holder.analyticsEvent);
                AnalyticsManager.Instance.trackAnalyticsScreenView("Venue - " + holder.analyticsEvent, this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Venue - "+ holder.analyticsEvent,this);
            }
            try {
                // Rows whose detail has no URL keep intentUri null, so tapping them only records
                // analytics.
                if(holder.intentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(holder.intentUri));
                    // The row title goes along as a "TITLE" extra when it is not empty; if no app
                    // handles the URI the exception is logged and nothing opens.
                    if (holder.tvTitle.getText().toString() != null && !TextUtils.isEmpty(holder.tvTitle.getText().toString())) {
                        intent.putExtra("TITLE", holder.tvTitle.getText());
                    }
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Logger.e("Exception - no activity handled the uri");
            }
        }
    }

    /**
     * Left empty; the header image is set in addHeader from the venue's own image URL.
     */
    @Override
    protected void setHeaderImage(int resourceID) {
        // Do nothing
    }

    /**
     * Sizes the header image to screen width times venue_width_ratio (e.g. 1080 × 0.5 = 540
     * pixels). Its URL follows the same rule as the listing: "<StaticImageBaseUrl>/<prefix>/" when
     * the config has an image prefix, otherwise the environment-specific base of
     * venue_info_image_url. A failure while building the URL is printed and leaves the image
     * unset; the height changes only on that path.
     */
    private void addHeader(ListView list, VenueInfoListConfig.VenueInfoCategoriesConfig pVenueInfoDetailCongfig) {
        final LayoutInflater inflater = getLayoutInflater();
        final ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_venue_list_header, list, false);
        final NetworkImageView imgVenue = (NetworkImageView) header.findViewById(R.id.ivVenue);

        if(pVenueInfoDetailCongfig.getVenueImgUrl() != null && !TextUtils.isEmpty(pVenueInfoDetailCongfig.getVenueImgUrl())) {
            try {
                String baseUrl = !TextUtils.isEmpty(mConfig.getImagePrefix()) ? String.format("%s/%s/", ServerManager.Instance.getConfigStr(ServerConfig.StaticImageBaseUrl), mConfig.getImagePrefix()) : ImageManager.Instance.getEnvSpecBaseUrl(getString(R.string.venue_info_image_url), this);
                String iconUrl = baseUrl + ImageManager.Instance.getVenuesDensitySpecUrl(pVenueInfoDetailCongfig.getVenueImgUrl(), this);
                final TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.venue_width_ratio, outValue, true);
                final float value = outValue.getFloat();
                imgVenue.getLayoutParams().height = (int)(CoreApplication.getInstance().getScreenWidth() * value);
                ImageManager.Instance.setNetworkViewImage(iconUrl, imgVenue, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            ImageManager.Instance.setNetworkViewImage("http://asdfdaksjfdsf", imgVenue, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
        }
        // The header is attached only to a ParallaxListView; any other ListView shows no header.
        if (list != null && header != null && list instanceof ParallaxListView) {
            ((ParallaxListView) list).addParallaxedHeaderView(header);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home finishes this activity instead of navigating to a parent; other items go to the
            // superclass.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Appends the detail URL to the link string for the environment code read from config key 200;
     * any code other than the three handled returns the initial string unchanged.
     */
    private String getEnvSpecificVenueLink(String pVenueLinkUrl) {
        String venueLink = "http//ddfddsfafsddas";
        int env = Config.Instance.getConfigIntVal(200);
        // environment codes: 1 = dev, 4 = prod, 5 = qa
        if(env == 1) {
            venueLink = getResources().getString(R.string.venue_info_link_uri_dev)+pVenueLinkUrl;
        } else if(env == 4) {
            venueLink = getResources().getString(R.string.venue_info_link_uri_prod)+pVenueLinkUrl;
        } else if(env == 5) {
            venueLink = getResources().getString(R.string.venue_info_link_uri_qa)+pVenueLinkUrl;
        }
        return venueLink;
    }

    /**
     * Position 0 is the venue-name divider when the name is non-empty, and every other row maps to
     * a venue detail entry shifted by one.
     */
    public class VenueInfoAdapter extends BaseAdapter {
        private static final int TYPE_DIVIDER = 1;
        private static final int TYPE_LIST_DATA = 0;

        private Context mCtxt;
        private LayoutInflater inflater;
        private VenueInfoListConfig.VenueInfoCategoriesConfig mVenueInfoDetailConfig;

        public VenueInfoAdapter(Context context, VenueInfoListConfig.VenueInfoCategoriesConfig pVenueInfoDetailConfig) {
            mCtxt = context;
            mVenueInfoDetailConfig = pVenueInfoDetailConfig;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Examples: a name and 3 details give 4 rows, a name with no detail list gives 1 row
            // (the divider only), no name gives exactly the number of details, and a null venue
            // gives 0.
            int count = 0;
            if(mVenueInfoDetailConfig != null) {
                if(mVenueInfoDetailConfig.getVenueDetail() == null) {
                    count = TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueName()) ? 0 : 1;
                } else {
                    count = TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueName()) ? mVenueInfoDetailConfig.getVenueDetail().size() : mVenueInfoDetailConfig.getVenueDetail().size() + 1;
                }
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public VenueInfoListConfig.VenueDetailConfig getItem(int position) {
            return mVenueInfoDetailConfig.getVenueDetail().get(position);
        }

        @Override
        public int getViewTypeCount() {
            // With two layouts, ListView recycles a convertView only into a row of the same type,
            // so the Holder tag always belongs to a matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 && !TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueName()) ? TYPE_DIVIDER : TYPE_LIST_DATA;
        }

        @Override
        public boolean isEnabled(int position) {
            // The divider row (type 1) cannot be clicked.
            return getItemViewType(position) != 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            final Holder vh;
            if(convertView == null) {
                vh = new Holder();
                switch (type) {
                    case TYPE_LIST_DATA:
                        convertView = inflater.inflate(R.layout.venue_list_item, parent, false);
                        break;
                    case TYPE_DIVIDER:
                        convertView = inflater.inflate(R.layout.venue_info_list_header, parent, false);
                        break;
                }
                convertView.setTag(vh);
            } else {
                vh = (Holder)convertView.getTag();
            }

            // Views are looked up again on every bind rather than cached at inflation; the Holder
            // carries the per-row URI and label that onItemClick reads back from the tag.
            switch (type) {
                case TYPE_LIST_DATA:
                    vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    Resources resources = mCtxt.getResources();
                    // With a venue name, position 2 maps to detail index 1; without one, position
                    // 2 maps to index 2.
                    final int index = TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueName()) ? position : position - 1;
                    if(mVenueInfoDetailConfig.getVenueDetail().get(index).getUrl() != null && !TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueDetail().get(index).getUrl())) {
                        String uri;
                        // A non-empty intentUri in config is used as a prefix for the detail URL;
                        // otherwise the environment-specific link is built.
                        if(!TextUtils.isEmpty(mConfig.getIntentUri())) {
                            uri = mConfig.getIntentUri() + mVenueInfoDetailConfig.getVenueDetail().get(index).getUrl();
                        } else {
                            uri = getEnvSpecificVenueLink(mVenueInfoDetailConfig.getVenueDetail().get(index).getUrl());
                        }
                        vh.intentUri = uri == null && TextUtils.isEmpty(uri) ? "" : uri;
                    } else {
                        vh.intentUri = null;
                    }
                    vh.tvTitle.setText(mVenueInfoDetailConfig.getVenueDetail() != null && mVenueInfoDetailConfig.getVenueDetail().size() > index ? mVenueInfoDetailConfig.getVenueDetail().get(index).getTitle() : "");
                    if(Config.Instance.getConfigBoolVal(1010)) {
                        final String[] analyticsArr = resources.getStringArray(R.array.venue_info_analytics_events);
                        // The label comes from venue_info_analytics_events at the same index and
                        // falls back to the detail title when the array is shorter or the entry is
                        // empty.
                        vh.analyticsEvent = analyticsArr != null && analyticsArr.length > index ? analyticsArr[index] : "";
                        if(TextUtils.isEmpty(vh.analyticsEvent)) {
                            vh.analyticsEvent = mVenueInfoDetailConfig.getVenueDetail() != null && mVenueInfoDetailConfig.getVenueDetail().size() > index ? mVenueInfoDetailConfig.getVenueDetail().get(index).getTitle() : "";
                        }
                    }
                    break;
                case TYPE_DIVIDER:
                    vh.tvStadiumName = (TextView) convertView.findViewById(R.id.tvStadiumName);
                    if(!TextUtils.isEmpty(mVenueInfoDetailConfig.getVenueName()))
                        vh.tvStadiumName.setText(mVenueInfoDetailConfig.getVenueName());
                    break;
            }
            return convertView;
        }
    }

    /**
     * Shared by both row types: tvStadiumName is set only on divider rows, and analyticsEvent only
     * on detail rows while flag 1010 is on.
     */
    class Holder extends VenueInfoActivity.ViewHolder {
        public TextView tvStadiumName;
        public String analyticsEvent;
    }
}
