/*
 * Builds and drives a ParallaxListView for a venue screen. bindListView adds an image header once,
 * then fills a VenueItemsAdapter with an optional static row followed by the venue's sorted
 * subcategories. The adapter maps each entry to one of three view types and layouts, caching view
 * lookups in a Holder kept as the row's tag. Tapping a subcategory row logs analytics when config
 * flag 1010 is set and opens its URL, either directly under the app's configured scheme or through
 * the app's browser route. The SectionRowType.Uber row handles its own button clicks.
 * validateStaticSection turns an IntentUri's "type" parameter into the row type the constructor
 * takes.
 */
package com.symenix.android.venueinfo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.uber.UberManager;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.symenix.android.venueinfo.sal.VenueCategoryItem;
import com.symenix.android.waze.WazeInfoActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;

import java.io.IOException;
import java.util.ArrayList;

public class VenueSectionManger
{

    private VenueBlockData venueDetail;
    private ParallaxListView listView;
    private VenueItemsAdapter adapter;
    private ViewGroup header;
    private Activity activity;
    private SectionRowType sectionRowType;
    /**
     * Read once from the application singleton; used only for the push-preference argument of the
     * tap analytics event.
     */
    final PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();

    /**
     * Only stores references; no view work happens until bindListView. A null sectionRowType means
     * the list gets no static row.
     */
    public VenueSectionManger(VenueBlockData venueData, ParallaxListView listView, Activity activity, SectionRowType sectionRowType)
    {
        this.venueDetail = venueData;
        this.listView = listView;
        this.activity = activity;
        this.sectionRowType = sectionRowType;
    }

    /**
     * Stays null until bindListView has added the image header through this manager.
     */
    public View getHeaderView()
    {
        return header;
    }

    public void bindListView()
    {
        // The adapter is cleared first so the header is added while no adapter is attached, and
        // the new adapter is set only afterwards.
        listView.setAdapter(null);

        // The header is added only when the list has none, so calling bindListView again does not
        // stack a second image header.
        if (listView.getHeaderViewsCount() == 0)
        {
            addImageHeader();
        }

        // A new adapter is built from venueDetail on each bind, so rebinding picks up a changed
        // subcategory list.
        adapter = new VenueItemsAdapter(getSectionList(venueDetail), activity);
        listView.setAdapter(adapter);

        setListItemClickListenrer();
    }

    /**
     * Refreshes rows from the adapter's own list copy; entries added to venueDetail later only
     * appear after another bindListView. Before the first bind this does nothing.
     */
    public void notifyListData()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The static row always comes first. For example, SectionRowType.Uber with three subcategories
     * gives four entries: the static row at index 0 and the sorted items at 1 to 3. A null row
     * type and no subcategories give an empty list.
     */
    private ArrayList<Object> getSectionList(VenueBlockData venueData)
    {
        ArrayList<Object> categoriesList = new ArrayList<Object>();
        if (sectionRowType != null)
        {
            switch (sectionRowType)
            {
                case Title:
                    categoriesList.add(new SectionStaticRow(venueData.getTitle(), SectionRowType.Title));
                    break;
                case Uber:
                    categoriesList.add(new SectionStaticRow("Ride with uber", SectionRowType.Uber));
                    break;
                default:
                    break;
            }
        }

        if (venueData.getSubcategories() != null)
        {
            categoriesList.addAll(venueData.getSubcategories());
        }

        return categoriesList;
    }

    /**
     * Runs when a Holder is created, so the listener is attached once per inflated row view. The
     * click opens WazeInfoActivity with a right-to-left slide.
     */
    private void renderWazeLayout(RelativeLayout layout)
    {
        TextView txtTitle = ((TextView) layout.findViewById(R.id.tvTitle));
        txtTitle.setText("Directions via Waze");

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.startActivity(new Intent(activity, WazeInfoActivity.class));
                TransitionHelper.Instance.activitySlideRightToLeft(activity);
            }
        });
    }

    /**
     * Three outcomes: if package com.ubercab is installed and enabled, UberManager.rideWithUber
     * runs. If it is installed but disabled, a dialog offers its settings. If it is not installed,
     * the NameNotFoundException path also calls rideWithUber.
     */
    private void renderUberLayout(RelativeLayout layout)
    {

        CustomTextView uberButton = (CustomTextView) layout.findViewById(R.id.txv_uber_bttn);

        uberButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    PackageManager packageManager = activity.getPackageManager();
                    ApplicationInfo info = packageManager.getApplicationInfo("com.ubercab", 0);
                    boolean appStatus = info.enabled;
                    if (appStatus)
                        UberManager.INSTANCE.rideWithUber(activity);
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle(activity.getResources().getString(R.string.uber_disabled_label));
                        alertDialog.setMessage(activity.getResources().getString(R.string.uber_disabled_desc));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.settings_label), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Opens the system app-details screen for that package through a
                                // package: URI, where the user can enable it again.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:com.ubercab"));

                                activity.startActivity(intent);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel_label),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    UberManager.INSTANCE.rideWithUber(activity);
                }
            }
        });
    }

    private void addImageHeader()
    {
        LayoutInflater inflater = activity.getLayoutInflater();

        // attachToRoot is false, so the list supplies layout params, but the view joins the list
        // only through addParallaxedHeaderView.
        header = (ViewGroup) inflater.inflate(R.layout.header_venue_list_header, listView, false);

        NetworkImageView imgVenue = (NetworkImageView) header.findViewById(R.id.ivVenue);
        bindSectionImage(imgVenue, venueDetail);
        listView.addParallaxedHeaderView(header);
    }

    /**
     * Public and static so other screens can reuse it. Height is aspectRatio times screen width: a
     * ratio of 0.5 on a 1080 px wide screen gives 540 px. Without an image path, a placeholder URL
     * is requested and aspectRatio stays 0, so the height becomes 0. If getDensitySpecUrl throws
     * IOException, the stack trace is printed and sizing and loading still run with whatever
     * values were set before the failure.
     */
    public static void bindSectionImage(NetworkImageView imgVenue, VenueBlockData venueData)
    {
        String url = "";
        float aspectRatio = 0;
        try
        {
            if (venueData != null && venueData.getDetailedImage() != null && !TextUtils.isEmpty(venueData.getDetailedImage().path))
            {
                aspectRatio = venueData.getDetailedImage().aspectRatio;
                url = ImageManager.Instance.getDensitySpecUrl(venueData.getDetailedImage().path);
            }
            else
            {
                url = ImageManager.Instance.getDensitySpecUrl("dummyurl.png");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        imgVenue.getLayoutParams().height = (int) (aspectRatio * CoreApplication.getInstance().getScreenWidth());

        ImageManager.Instance.setNetworkViewImage(url, imgVenue, R.drawable.venue_info_default_image, R.drawable.venue_info_default_image);
    }

    private void setListItemClickListenrer()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tag is the Holder set in getView; a view without one, such as the image
                // header, gives null and is skipped.
                Holder holder  = (Holder) view.getTag();
                // rowType 1 is TYPE_UBER, whose buttons handle their own clicks, so list-item
                // clicks on that row are ignored here even though isEnabled reports it as
                // clickable.
                if (holder != null && holder.rowType != 1)
                {
                    // Analytics run only when config boolean 1010 is true and the venue has a
                    // title. The venue title names the screen and the event, and the tapped row's
                    // title is passed twice.
                    if (Config.Instance.getConfigBoolVal(1010) && !TextUtils.isEmpty(venueDetail.getTitle()))
                    {
                        //Log Event
                        AnalyticsManager.Instance.trackAnalyticsScreenView(venueDetail.getTitle(), activity);
                        
                        //Call Adobe Tag for Screen 
                        AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(venueDetail.getTitle(), activity);
                        
                        //Google Tag for Event Tapped
                        AnalyticsManager.Instance.trackGoogleEvent(venueDetail.getTitle(), "Subcategory Tapped", holder.title,holder.title, null, null, null, null,
                                AuthManager.Instance.getLoginState(), pushNotificationHelper.getUserPushPreference(), null, null);
                    }
                    
                    try
                    {
                        // A row with no URL does nothing beyond the analytics above.
                        if (!TextUtils.isEmpty(holder.url))
                        {
                            // Links in the app's own scheme are opened directly, anything else in the in-app browser
                            if (holder.url.contains(Config.Instance.getConfigStrVal(5) + "://"))
                            {
                                // The match checks for "<scheme>://" anywhere in the URL, not just
                                // at its start. "<scheme>://fullschedule" becomes
                                // "<scheme>://shedulelisthockey". The rewritten value is stored
                                // back into holder.url until getView next rebinds that holder.
                                holder.url = holder.url.replace("fullschedule", "shedulelisthockey");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(holder.url));

                                if (!TextUtils.isEmpty(holder.title))
                                {
                                    intent.putExtra("TITLE", holder.title);
                                }

                                activity.startActivity(intent);
                            }
                            else
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The intent targets the app's own browser URI under the
                                // configured scheme and carries the real link in the WEBLINK
                                // extra.
                                intent.setData(Uri.parse(Config.Instance.getConfigStrVal(5) + "://browser"));
                                intent.putExtra("WEBLINK", holder.url);

                                if (!TextUtils.isEmpty(holder.title))
                                {
                                    intent.putExtra("TITLE", holder.title);
                                }

                                activity.startActivity(intent);
                            }
                        }
                    }
                    catch (ActivityNotFoundException exception)
                    {
                        Logger.e("Exception - no activity handled the uri");
                    }
                }
            }
        });
    }

    /**
     * The three view-type constants must stay within 0 to getViewTypeCount() minus 1, because
     * ListView recycles views per type index.
     */
    private class VenueItemsAdapter extends BaseAdapter
    {
        private static final int TYPE_CATEGORIES = 2;
        private static final int TYPE_TITLE = 0;
        private static final int TYPE_UBER = 1;
        private ArrayList<Object> categoriesList;
        private final LayoutInflater inflater;

        public VenueItemsAdapter(ArrayList<Object> categoriesList, Activity activity)
        {
            this.categoriesList = categoriesList;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            // A null list is treated as zero rows.
            return categoriesList == null ? 0 : categoriesList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return categoriesList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return 3;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Any entry that is not a SectionStaticRow counts as a category, and getView casts it
            // to VenueCategoryItem.
            return getItem(position) instanceof SectionStaticRow ? getStaticItemViewType(((SectionStaticRow) getItem(position)).sectionRowType)
                    : TYPE_CATEGORIES;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Title rows are not clickable; Uber rows and categories are.
            return getItem(position) instanceof SectionStaticRow ? isItemClickEnabled(((SectionStaticRow) getItem(position)).sectionRowType) : true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            int type = getItemViewType(position);

            // ListView hands back a convertView only of the same view type, so a reused view
            // already has the right layout.
            if (convertView == null)
            {
                convertView = inflater.inflate(getLayoutForSectionRow(type), viewGroup, false);
            }

            Holder holder = getViewHolder(convertView, type);

            // The tag is set only on first use of a view; later binds get the same Holder back
            // through getViewHolder.
            if (convertView.getTag() == null)
            {
                convertView.setTag(holder);
            }

            // Title and url are reset on every bind because a recycled Holder still holds the
            // previous row's values. Static rows get their data string and a null url.
            holder.title = type == TYPE_CATEGORIES ? ((VenueCategoryItem) getItem(position)).getTitle() : (String) ((SectionStaticRow) getItem(position)).data;
            holder.url = type == TYPE_CATEGORIES ? ((VenueCategoryItem) getItem(position)).getUrl() : null;

            // The Uber row has no per-position text; its buttons were wired when its Holder was
            // created.
            switch (type)
            {
                case TYPE_TITLE:
                    holder.txtStadiumName.setText(TextUtils.isEmpty(holder.title) ? "" : holder.title);
                    break;

                case TYPE_CATEGORIES:
                    holder.txtTitle.setText(TextUtils.isEmpty(holder.title) ? "" : holder.title);
                    break;

                default:
                    break;
            }

            return convertView;
        }

        private Holder getViewHolder(View convertView, int type)
        {
            // A new Holder is made only for an untagged view. For Uber rows this is also when the
            // button listeners are attached.
            return convertView != null && convertView.getTag() != null ? (Holder) convertView.getTag() : new Holder(convertView, type);
        }

        /**
         * Every row type other than Uber maps to TYPE_TITLE.
         */
        private int getStaticItemViewType(SectionRowType rowType)
        {
            int viewType = TYPE_TITLE;

            switch (rowType)
            {
                case Uber:
                    viewType = TYPE_UBER;
                    break;

                default:
                    break;
            }

            return viewType;
        }

        /**
         * Only Uber static rows accept clicks; Title rows and any other row type do not.
         */
        private boolean isItemClickEnabled(SectionRowType sectionRowType)
        {
            boolean enabled = false;

            switch (sectionRowType)
            {
                case Uber:
                    enabled = true;
                    break;

                default:
                    break;
            }

            return enabled;
        }

        private int getLayoutForSectionRow(int itemViewType)
        {
            // venue_list_item also serves as the fallback for an unknown view type.
            int layoutId = R.layout.venue_list_item;

            switch (itemViewType)
            {
                case TYPE_TITLE:
                    layoutId = R.layout.venue_info_list_header;
                    break;

                case TYPE_UBER:
                    layoutId = R.layout.section_row_uber;
                    break;

                case TYPE_CATEGORIES:
                    layoutId = R.layout.venue_list_item;
                    break;

                default:
                    break;
            }

            return layoutId;
        }
    }

    /**
     * data holds the display string, which getView casts back to String.
     */
    class SectionStaticRow
    {
        SectionRowType sectionRowType;
        Object data;

        public SectionStaticRow(String title, SectionRowType sectionRowType)
        {
            this.data = title;
            this.sectionRowType = sectionRowType;
        }
    }

    /**
     * Only the views for its own row type are looked up, so the others stay null and callers must
     * check rowType first. rowType copies the adapter's view type so the item click listener can
     * recognise the Uber row.
     */
    private class Holder
    {
        TextView txtTitle, txtStadiumName;
        String title, url;
        int rowType;
        RelativeLayout wazeLayout, uberLayout;

        public Holder(View convertView, int type)
        {
            this.rowType = type;

            if (type == VenueItemsAdapter.TYPE_CATEGORIES)
            {
                txtTitle = ((TextView) convertView.findViewById(R.id.tvTitle));
            }
            else if (type == VenueItemsAdapter.TYPE_UBER)
            {
                wazeLayout = (RelativeLayout) convertView.findViewById(R.id.waze_layout);
                uberLayout = (RelativeLayout) convertView.findViewById(R.id.uber_layout);

                // The Waze option is shown and wired only when config boolean 5004 is true;
                // otherwise it is hidden.
                if (Config.Instance.getConfigBoolVal(5004))
                    renderWazeLayout(wazeLayout);
                else
                    wazeLayout.setVisibility(View.GONE);

                renderUberLayout(uberLayout);
            }
            else
            {
                txtStadiumName = (TextView) convertView.findViewById(R.id.tvStadiumName);
            }
        }
    }

    public enum SectionRowType
    {
        Title, Uber;
    }

    /**
     * Returns Uber only when the "type" parameter equals "uber" in any letter case, such as
     * "UBER". A missing parameter, any other value or a null intentUri gives null, which means no
     * static row. Title is never returned here.
     */
    public static SectionRowType validateStaticSection(IntentUri intentUri)
    {
        SectionRowType sectionRowType = null;

        if (intentUri != null && !TextUtils.isEmpty(intentUri.getParameter("type"))
                && intentUri.getParameter("type").equalsIgnoreCase("uber"))
        {
            sectionRowType = SectionRowType.Uber;
        }
        return sectionRowType;
    }
}
