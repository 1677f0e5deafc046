/*
 * Shows a detail screen for one talent record, either decoded from a JSON intent extra or fetched
 * by a numeric id in a background task. Once a record is present, bindAthleteData inflates the
 * layout, fills the header text and images, builds the tab list from whichever fields hold data,
 * and attaches a pager adapter that creates one fragment per tab. The field profileData is state
 * shared by the adapter, the header binders and the options menu, so it must be set before
 * bindAthleteData runs. The favorite menu item flips the record's favorite state through
 * FavoriteManager and records an analytics event each time.
 */
package com.melvoto.android.core.activity.olemiss;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.PlayerProfileHelper;
import com.melvoto.android.core.bll.TalentFeedManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.fragment.olemiss.AtheleteGalleryFragment;
import com.melvoto.android.core.fragment.olemiss.AtheleteProfileFragment;
import com.melvoto.android.core.fragment.olemiss.AtheleteWebViewFragment;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.model1.ModelService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AtheleteDetailActivity extends BaseActivity {
    /**
     * Intent extra holding the record as JSON; when it is empty, onCreate falls back to an int
     * extra named "data2" holding the record's id.
     */
    public static final String KEY_EXTRA_DATA = "key_extra_data";
    /**
     * Read once when the activity object is built; its push preference is sent with every
     * analytics event this class records.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper() ;
    private TabLayout tabLayout;

    private TalentPojo profileData;
    private TextView playerName;
    private TextView playerDetail;
    private NetworkImageView img_profile_pic;
    private ImageView img_background_pic;
    private TextView txtTitleText;
    private View mHeader;
    private ViewPager mViewPager;
    /**
     * Tab keys in display order, built by getActiveTabs; the adapter's count and positions index
     * this array, so it must exist before the adapter is attached.
     */
    private String[] mPagesArr;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private AsyncTask<Void, Void, TalentPojo> mLoadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means no id; it stays zero whenever a JSON extra is present.
        int athleteId=0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String data = b.getString(KEY_EXTRA_DATA);
            // Bundle.getInt returns 0 for a missing key, so a missing or zero id together with
            // empty JSON leaves nothing to show.
            if (TextUtils.isEmpty(data)){
                athleteId = b.getInt("data2");
                if(athleteId==0){
                    finish();
                    return;
                }
            }else {
                try {
                    // A parse failure is only logged; profileData stays null, and because
                    // athleteId is still 0 on this path the check below finishes the activity.
                    profileData = new Gson().fromJson(data, TalentPojo.class);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

        // Also reached when the intent has no extras at all, since both values then keep their
        // initial null and 0.
        if (profileData == null && athleteId==0) {
            Logger.e("Athlete data is null.");
            finish();
        } else {
            if(profileData==null){
                // No content view is set on this path until the fetch succeeds and onPostExecute
                // calls bindAthleteData.
                loadAthleteDataFromServer(athleteId);
            }else {
                bindAthleteData();
            }

            // Track athlete detail view
            if (Config.Instance.getConfigBoolVal(1010)) {
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                map.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_ATHLETE_DETAIL_VIEW.toString());
                AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.Instance.getConfigBoolVal(1010)) {
            // An empty activity title falls back to the fixed screen name "Athlete Detail" for
            // both trackers.
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle()) ? "Athlete Detail" : getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle()) ? "Athlete Detail" : getActivityTitle(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with true lets the running fetch be interrupted, so onPostExecute does not
        // run and bind views for a destroyed activity.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        super.onDestroy();
    }

    private void bindAthleteData() {
        // The layout is inflated here rather than in onCreate, so it is set only once a record
        // exists, whether it came from the intent or from the server.
        setContentViewWithoutToolbar(R.layout.activity_athelete_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        playerName = (TextView) findViewById(R.id.player_name);
        playerDetail = (TextView) findViewById(R.id.player_detail);
        // The circular or rectangular view is picked by the same flag that picks the default
        // drawable in bindHeaderImages, so the view and its placeholder stay matched.
        img_profile_pic = TalentFeedManager.getInstance().isUseCircularImage() ? (NetworkImageView) findViewById(R.id.img_profile) : (NetworkImageView) findViewById(R.id.img_profile_rect);
        img_background_pic = (ImageView) findViewById(R.id.profile_background);
        txtTitleText = (TextView) findViewById(R.id.txt_title_text);
        mHeader = findViewById(R.id.header);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Must run before setAtheleteTabs, because the adapter reads mPagesArr for its count and
        // pages.
        mPagesArr = getActiveTabs();

        PlayerProfileHelper.INSTANCE.setHeaderDimensions(mHeader);
        PlayerProfileHelper.INSTANCE.setProfilePicDimensions(img_profile_pic);
        PlayerProfileHelper.INSTANCE.setOffsetOverlayListenrer((AppBarLayout) findViewById(R.id.appbar),
                txtTitleText, playerName, img_profile_pic, playerDetail);

        // Header text is bound after the views are looked up; bindHeaderText writes into
        // playerName, txtTitleText and playerDetail.
        bindHeaderText();
        setAtheleteTabs();

        PlayerProfileHelper.INSTANCE.manageWidthOfTabLayout(tabLayout);

    }

    private void setAtheleteTabs() {

        // Keeps up to four pages on each side of the current one alive; with six tabs, a page more
        // than four positions away can be dropped and built again through getItem.
        mViewPager.setOffscreenPageLimit(4);
        ProfilePagerAdapter mPagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        PlayerProfileHelper.INSTANCE.validateTabBarVisiblity(mPagesArr, mViewPager, tabLayout);
    }


    /**
     * Maps each position to a key in mPagesArr and builds its fragment on demand; a state adapter
     * can destroy pages that are out of range and recreate them later.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getPageName(position);
        }

        @Override
        public int getCount() {
            // Zero when no tab qualified, so the pager then shows no pages.
            return mPagesArr.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = getPageFragment(position);
            return fragment;
        }

        private String getPageName(int position) {
            int resId = PlayerProfileHelper.INSTANCE.getTitleForPage(mPagesArr[position]);
            // A key with no title resource, reported as 0, shows an empty tab label.
            return (resId == 0) ? "" : getString(resId);
        }

        private Fragment getPageFragment(int position) {
            return getFragmentForPage(mPagesArr[position]);
        }

        /**
         * Each call records a "View Profile" event when analytics are on, whatever the page, and
         * Photos, Twitter, Instagram and Facebook add their own event; these fire when the pager
         * asks for the page, which can be before the user sees it.
         */
        private Fragment getFragmentForPage(String page) {
            Fragment fragment = null;


            if (Config.Instance.getConfigBoolVal(1010)) {
                AnalyticsManager.Instance.trackGoogleEvent("Person", "View Profile", String.valueOf(profileData.getId()),
                        profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            }

            // Keys are compared ignoring case and must match the strings added in getActiveTabs; a
            // key matching none of the branches returns null.
            if (page.compareToIgnoreCase("Profile") == 0) {
                fragment = new AtheleteProfileFragment();
            } else if (page.compareToIgnoreCase("Photos") == 0) {
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Person", "View Photos", String.valueOf(profileData.getId()),
                            profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
                fragment = new AtheleteGalleryFragment();
            } else if (page.compareToIgnoreCase("Stats") == 0) {
                AtheleteWebViewFragment statsFragemnt = new AtheleteWebViewFragment();
                Bundle b = new Bundle();
                String id = profileData.getPlayerId();
                // The URL joins the base from config string 104, the endpoint key and the player
                // id; with base "B", key "k" and id "42" it becomes
                // "B/api/v2/k/stats/player/profile/42".
                b.putString("url", String.format(Config.Instance.getConfigStrVal(104)+"/api/v2/%s/stats/player/profile/%s",
                        CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey(), id));
                statsFragemnt.setArguments(b);
                fragment = statsFragemnt;
            } else if (page.compareToIgnoreCase("Twitter") == 0) {
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Person", "View Twitter", String.valueOf(profileData.getId()),
                            profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
                AtheleteWebViewFragment twitterFragment = new AtheleteWebViewFragment();
                Bundle b = new Bundle();
                // The web fragment gets the record's Twitter URL, which getActiveTabs has already
                // checked is non-empty.
                b.putString("url", profileData.getTwitterUrl());
                twitterFragment.setArguments(b);
                fragment = twitterFragment;
            } else if (page.compareToIgnoreCase("Instagram") == 0) {
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Person", "View Instagram", String.valueOf(profileData.getId()),
                            profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
                AtheleteWebViewFragment instagramFragment = new AtheleteWebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", profileData.getInstagramUrl());
                instagramFragment.setArguments(b);
                fragment = instagramFragment;
            } else if (page.compareToIgnoreCase("Facebook") == 0) {
                AtheleteWebViewFragment facebookFragment = new AtheleteWebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", profileData.getFacebookUrl());
                facebookFragment.setArguments(b);
                if (Config.Instance.getConfigBoolVal(1010)) {
                    AnalyticsManager.Instance.trackGoogleEvent("Person", "View Facebook", String.valueOf(profileData.getId()),
                            profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
                }
                fragment = facebookFragment;
            }


            return fragment;
        }

    }

    /**
     * The order of the adds fixes the order of the tabs, and a tab is added only when its data
     * exists.
     */
    private String[] getActiveTabs() {
        ArrayList<String> tabList = new ArrayList<>();
        if (isProfileTabRequired()) {
            tabList.add("Profile");
        }
        // Only add the stats page if the athlete has a playerId
        if (!TextUtils.isEmpty(profileData.getPlayerId())) {
            tabList.add("Stats");
        }
        // The gallery must be non-null and hold at least one entry.
        if (profileData.getGallery() != null && profileData.getGallery().length > 0) {
            tabList.add("Photos");
        }
        if (!TextUtils.isEmpty(profileData.getTwitterUrl())) {
            tabList.add("Twitter");
        }
        if (!TextUtils.isEmpty(profileData.getInstagramUrl())) {
            tabList.add("Instagram");
        }
        if (!TextUtils.isEmpty(profileData.getFacebookUrl())) {
            tabList.add("Facebook");
        }

        // The array may be empty when the record has none of these fields.
        return tabList.toArray(new String[tabList.size()]);
    }

    /**
     * The feed type selects the field set; any type other than 0 or 1 leaves the result false, so
     * the Profile tab is hidden.
     */
    private boolean isProfileTabRequired() {

        boolean getTabRequired = false;

        if(TalentFeedManager.getInstance().getType()==0){
            if (isRebelSpiritAthelete()) {
                // Spirit-squad records show the tab when at least one of major, past info or
                // description is non-empty.
                getTabRequired = !(TextUtils.isEmpty(profileData.getMajor())
                        && TextUtils.isEmpty(profileData.getPastInfo()) && TextUtils.isEmpty(profileData.getDescription()));
            } else {
                // For athletes, profile section does not contain profile view if all the fields are empty
                getTabRequired = !(TextUtils.isEmpty(profileData.getHometown())
                        && TextUtils.isEmpty(profileData.getHighSchool())
                        && TextUtils.isEmpty(profileData.getSeasonNews())
                        && TextUtils.isEmpty(profileData.getPastInfo())
                        && TextUtils.isEmpty(profileData.getDescription())
                        && TextUtils.isEmpty(profileData.getExperience()));
            }
        }else if(TalentFeedManager.getInstance().getType()==1){
            // Type 1 records show the tab when any of rank, hometown, car number, team name, car
            // name or description is non-empty.
            getTabRequired=!(TextUtils.isEmpty(profileData.getRank())
                    && TextUtils.isEmpty(profileData.getHometown())
                    && TextUtils.isEmpty(profileData.getCarNumber())
                    && TextUtils.isEmpty(profileData.getTeamName())
                    && TextUtils.isEmpty(profileData.getCarName())
                    && TextUtils.isEmpty(profileData.getDescription()));
        }

        return getTabRequired;
    }

    private void bindHeaderText() {
        if (profileData != null) {
            // Any type other than 1 uses the type-0 title and detail binders.
            switch (TalentFeedManager.getInstance().getType()) {
                case 1:
                    bindHeaderTitleType1();
                    bindHeaderDetailType1();
                    break;
                default:
                    bindHeaderTitleType0();
                    bindHeaderDetailType0();
                    break;
            }
            bindHeaderImages();
        }
    }

    private void bindHeaderTitleType0() {
        // Joins the two title parts with one space only when both exist: "Jane" and "Doe" give
        // "Jane Doe", and only "Doe" gives "Doe" with no leading space.
        StringBuilder title = new StringBuilder("");
        if (!TextUtils.isEmpty(profileData.getTitle1())) {
            title.append(profileData.getTitle1());
        }

        if (title.length() > 0 && !TextUtils.isEmpty(profileData.getTitle2())) {
            title.append(" ");
        }

        if (!TextUtils.isEmpty(profileData.getTitle2())) {
            title.append(profileData.getTitle2());
        }

        playerName.setText(title);
        txtTitleText.setText(title);
    }


    private void bindHeaderTitleType1() {
        // The same title goes to the expanded name and to the collapsed toolbar title; a missing
        // title shows as an empty string.
        playerName.setText(!TextUtils.isEmpty(profileData.getTitle()) ? profileData.getTitle() : "");
        txtTitleText.setText(!TextUtils.isEmpty(profileData.getTitle()) ? profileData.getTitle() : "");
    }

    private void bindHeaderDetailType0() {
        StringBuilder singleLineText = new StringBuilder("");
        // The rest of the method is skipped when the detail view is not in the layout.
        if (playerDetail != null) {
            StringBuilder description = new StringBuilder("");
            if (!isRebelSpiritAthelete()) {
                if (!TextUtils.isEmpty(profileData.getJerseyNumber())) {
                    // With jersey "12", position "QB" and year "Sr." the steps give "#12, " then
                    // "#12, QB", then a ", " separator because a year follows, and finally "#12,
                    // QB, Sr.".
                    description.append("#" + profileData.getJerseyNumber() + ", ");
                }
                if (!TextUtils.isEmpty(profileData.getPosition())) {
                    description.append(profileData.getPosition());
                }

                // The separator is added only when text already exists and year or height will
                // follow.
                if (description.length() > 0 && (!TextUtils.isEmpty(profileData.getYear()) || !TextUtils.isEmpty(profileData.getHeight()))) {
                    description.append(", ");
                }

                if (!TextUtils.isEmpty(profileData.getYear())) {
                    description.append(profileData.getYear());
                }

                if (!TextUtils.isEmpty(profileData.getHeight())) {
                    if (!TextUtils.isEmpty(profileData.getYear())) {
                        description.append(", ");
                    }
                    description.append(" " + profileData.getHeight());
                }

                singleLineText.append(description.toString());
            } else {

                // Spirit-squad records join year, class and hometown with ", "; with year "Y",
                // class "C" and hometown "H" the text grows "Y", "Y, C", "Y, C, ", "Y, C, H".
                if (!TextUtils.isEmpty(profileData.getYear())) {
                    description.append(profileData.getYear());
                }
                if (!TextUtils.isEmpty(profileData.getAtheleteClass())) {
                    if (!TextUtils.isEmpty(profileData.getYear())) {
                        description.append(", ");
                    }

                    description.append(profileData.getAtheleteClass());
                }
                if (description.length() > 0) {
                    singleLineText.append(description);
                    // The comma before the hometown is added only when something comes before it,
                    // so a lone hometown shows with no leading separator.
                    description.append(!TextUtils.isEmpty(profileData.getHometown()) ? ", " : "");
                }
                if (!TextUtils.isEmpty(profileData.getHometown())) {
                    description.append(profileData.getHometown());
                }
            }
            // The built description, not singleLineText, is what the view shows.
            playerDetail.setText(description);
        }

    }

    /**
     * Type 1 records set no detail text here, so playerDetail keeps whatever the layout gives it.
     */
    private void bindHeaderDetailType1() {

    }

    private void bindHeaderImages() {
        // This placeholder is passed to setNetworkViewImage unchanged when there is no display
        // image or the thumbnail lookup throws, along with the default drawable.
        String profileImagePath = "abcdefgh";
        if (img_profile_pic != null && profileData.getDisplayImage() != null) {
            try {
                profileImagePath = ImageManager.Instance.getDensitySpecUrlthumnails(profileData.getDisplayImage().getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int defaultImage;
        // Matches the default drawable to the circular or rectangular view chosen in
        // bindAthleteData.
        if (TalentFeedManager.getInstance().isUseCircularImage()) {
            defaultImage = R.drawable.profile_default_thumb;
        } else {
            defaultImage = R.drawable.athelete_detail_default_thumb;
        }

        ImageManager.Instance.setNetworkViewImage(profileImagePath, img_profile_pic, defaultImage, defaultImage);

        if (img_background_pic != null) {
            String imagePath = null;
            try {
                // The background is fetched only when the detailed image has a non-empty path and
                // that path maps to a non-empty density-specific URL; otherwise the layout's own
                // image stays.
                if (profileData.getDetailedImage() != null && !TextUtils.isEmpty(profileData.getDetailedImage().getPath())) {
                    imagePath = profileData.getDetailedImage().getPath();
                }

                if (!TextUtils.isEmpty(imagePath)) {
                    String url = ImageManager.Instance.getDensitySpecUrl(imagePath);
                    if (!TextUtils.isEmpty(url)) {
                        img_background_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The bitmap arrives through a callback; a null result is ignored, so a
                        // failed load leaves the current background in place.
                        ImageManager.Instance.getImage(url, new OperationDataListener<Bitmap>() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg, Bitmap data) {
                                if (data != null) {
                                    img_background_pic.setImageBitmap(data);
                                }
                            }
                        });
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Flag 1021 decides whether the favorite item is shown; the menu is still reported as
        // created when the flag is off.
        if (Config.Instance.getConfigBoolVal(1021)) {
            // Favorite management
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_athelete_detail, menu);

            // profileData is still null when the menu is built before a server fetch completes,
            // and the star then starts unselected.
            if (profileData != null && FavoriteManager.Instance.isFavorite(profileData.getId())) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.star_icon_athelete_detail));
                menu.getItem(0).setChecked(true);
            } else {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_star_unselected));
                menu.getItem(0).setChecked(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rc;
        if (item.getItemId() == android.R.id.home) {
            finish();
            rc = true;
        } else if (item.getItemId() == R.id.menu_favourite) {
            // The item's checked state mirrors the favorite state set in onCreateOptionsMenu, and
            // each tap flips the stored favorite, the icon and the check together.
            if (item.isChecked()) {
                FavoriteManager.Instance.removeFromFavorite(profileData.getId());
                item.setIcon(getResources().getDrawable(R.drawable.icon_star_unselected));
                item.setChecked(false);
                // Favorite events are recorded whatever the value of flag 1010.
                AnalyticsManager.Instance.trackGoogleEvent("Person", "Person removed from My Favorites",
                        String.valueOf(profileData.getId()), profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            } else {
                FavoriteManager.Instance.addToFavorite(profileData.getId());
                item.setIcon(getResources().getDrawable(R.drawable.star_icon_athelete_detail));
                item.setChecked(true);
                AnalyticsManager.Instance.trackGoogleEvent("Person", "Person Favorited",
                        String.valueOf(profileData.getId()), profileData.getSport(), "Mobile", null, null, String.valueOf(profileData.getModelDefinitionId()), AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference(), null, null);
            }
            rc = true;
        } else {
            // Items this screen does not handle go to the base activity.
            rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    /**
     * Maps the record's category id to a string id and compares it, ignoring case, with two squad
     * names; the result switches the rules for the Profile tab and the header detail line.
     */
    public boolean isRebelSpiritAthelete() {
        return SportSelectionManager.Instance.getStringIdFromCategoryId(profileData.getCategoryId()).compareToIgnoreCase("REBELETTES") == 0
                || SportSelectionManager.Instance.getStringIdFromCategoryId(profileData.getCategoryId()).compareToIgnoreCase("CHEERLEADERS") == 0;
    }

    /**
     * Returns the shared record, which is null until the intent data or the server fetch supplies
     * it.
     */
    public TalentPojo getProfileData() {
        return profileData;
    }

    private void loadAthleteDataFromServer(final int athleteID) {

        // doInBackground runs on a worker thread and onPostExecute on the main thread, so views
        // are bound only in onPostExecute.
        mLoadTask = new AsyncTask<Void, Void, TalentPojo>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected TalentPojo doInBackground(Void... params) {
                try {
                    // Any exception or a null response makes the task return null, which
                    // onPostExecute treats as a failed load.
                    TalentResponse response = ModelService.Instance.getServerObject(athleteID, TalentResponse.class);
                    if(response!=null){
                        return response.data;
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(TalentPojo atheleteData) {
                // On failure the error is logged but the activity is not finished, so the screen
                // stays without a layout.
                if (atheleteData == null) {
                    Logger.e("Error - Athlete block object is null");
                } else {
                    // The record is stored before binding, because bindAthleteData and the adapter
                    // read profileData.
                    profileData = atheleteData;
                    bindAthleteData();
                }
            }

            // Wrapper type passed to getServerObject; the record is read from its data field.
            class TalentResponse{

                TalentPojo data;
            }

        }.execute();
    }


}
