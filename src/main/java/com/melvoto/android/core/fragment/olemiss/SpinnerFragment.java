/*
 * Shows two linked dropdowns: sport categories read from the local database, and subcategories
 * parsed from each category's JSON. Choosing a category fills the subcategory spinner and saves
 * its title, ids and codes under "Settings" preferences. Choosing a subcategory saves its feed
 * name, passes its values to the host activity through SpinnerHost and sends analytics. A local
 * broadcast marks the categories as changed, and the dropdowns are rebuilt on the next onStart.
 * Earlier choices are restored by matching display text without regard to case, and the spinners
 * must be looked up in onActivityCreated before any build runs.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.fragment.SpinnerFragmentConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.SubCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last built category list and the parsed subcategory array as fields, so the
 * subcategory listener and the public helpers can index them by spinner position.
 */
public class SpinnerFragment extends Fragment {
    private static final String TAG = SpinnerFragment.class.getName();
    /**
     * Key in the "Settings" preferences for the display title of the last chosen category; restore
     * compares this title without regard to case.
     */
    public static final String PREF_LAST_CATEGORY_SELECTED = "pref_last_category_selected";
    /**
     * Comma-separated ids of the current choice: every selected sport's id for the MY_SPORTS
     * entry, otherwise the single category id.
     */
    public static final String PREF_SELECTED_CATEGORY_IDS = "pref_selected_category_ids";
    public static final String PREF_SELECTED_CATEGORY_CODE = "pref_selected_category_code";
    private RelativeLayout main_Layout;
    private Spinner mCategorySpinner;
    private Spinner mSubCategorySpinner;
    /**
     * Display titles in the same order as subCategoryArray after cleaning and sorting, so one
     * spinner position indexes both.
     */
    private String[] subCategorySpinnerData;
    public static final String PREF_SELECTED_FEED_NAME = "pref_selected_feed_name";
    private SportsReceiver mSportsReceiver;
    /**
     * Set by SportsReceiver when categories change; onStart clears it and rebuilds once, and
     * onActivityCreated skips its own build while it is set because onStart follows.
     */
    private boolean sportsUpdated = false;

    ArrayList<Categories> categoriesList;
    private SubCategories[] subCategoryArray = null;

    private SpinnerHost mSpinnerHost;

    private String categoryId = null;
    private String categoryCode = null;

    /**
     * Text of the last chosen subcategory, used to reselect the same entry after a category
     * switch; an empty value leaves the adapter's first entry selected.
     */
    private String teamInfoPreviousSubCategory = "";
    private SpinnerFragmentConfig mConfig;

    /**
     * Read when analytics events are sent, to include the user's push preference.
     */
    final PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The config loads only while mConfig is null, so repeated creation keeps the existing
        // object.
        initConfig();

        super.onCreate(savedInstanceState);
        // Created and registered here and unregistered in onDestroy, so the receiver lives as long
        // as the fragment, across view recreation.
        mSportsReceiver = new SportsReceiver();
        registerReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spinner, container, false);

        // setVisbility toggles this layout, so calling it before onCreateView would hit a null
        // field.
        main_Layout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both spinners are looked up here; setNewsFeedDropDown and setSelectedDropDowns
        // dereference them and need this to have run.
        mCategorySpinner = (Spinner) getView().findViewById(R.id.spinner_category);
        mSubCategorySpinner = (Spinner) getView().findViewById(R.id.spinner_subcategory);

        // When an update has already arrived, the build is left to onStart, which runs after this
        // and would build again anyway.
        if (!sportsUpdated)
            setNewsFeedDropDown();

        // Only API levels 16 to 20 get this popup background for both dropdowns; despite the
        // variable name, the drawable is solid white.
        if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 16) {
            ColorDrawable transparentColorDrawable = new ColorDrawable(Color.WHITE);
            if (Build.VERSION.SDK_INT >= 16)
                mCategorySpinner.setPopupBackgroundDrawable(transparentColorDrawable);
            if (Build.VERSION.SDK_INT >= 16)
                mSubCategorySpinner.setPopupBackgroundDrawable(transparentColorDrawable);
        }

        // With splitting off on the shared parent, a touch goes to one child only, so both
        // spinners cannot react to one multi-finger gesture.
        if (Build.VERSION.SDK_INT >= 11) {
            ViewGroup spinnerParent = (ViewGroup) getView().findViewById(R.id.spinner_parent);
            spinnerParent.setMotionEventSplittingEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before rebuilding, so each received update causes one rebuild.
        if (sportsUpdated) {
            sportsUpdated = false;
            setNewsFeedDropDown();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // A host without SpinnerHost is accepted; the fragment still works, but subcategory
        // choices are not passed on.
        try {
            mSpinnerHost = (SpinnerHost) activity;
        } catch (ClassCastException e) {
            mSpinnerHost = null;
            Logger.w(TAG, "Host Activity must implement spinnerHost to use the spinnerHost");
        }
        super.onAttach(activity);
    }

    /**
     * Needs onCreateView to have run; true shows the whole block, false removes it from layout
     * with GONE.
     */
    public void setVisbility(boolean visbility) {
        if (visbility) {
            main_Layout.setVisibility(View.VISIBLE);
        } else {
            main_Layout.setVisibility(View.GONE);
        }
    }

    private void initConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.fragment_spinner_config, SpinnerFragmentConfig.class);
        }
    }

    /**
     * Method set the news drop down with the categories from DB
     */
    private void setNewsFeedDropDown() {

        // Categories are reread from the database on every build, replacing the list that the
        // adapter and getLastSelectedCategoryIndex use.
        categoriesList = SportSelectionManager.Instance.getAllSportsCategoriesFromDb();
        // With no categories, the whole spinner block is hidden and no listeners are attached.
        if (categoriesList == null || categoriesList.size() == 0) {
            View spinner_parent = (View)getView().findViewById(R.id.spinner_parent);
            spinner_parent.setVisibility(View.GONE);
            return;
        }

        // Collects categories whose selected flag is set; these supply the joined ids and codes
        // for the MY_SPORTS entry.
        final ArrayList<Categories> selectedSports = new ArrayList<>();
        for (int i = 0; i < categoriesList.size(); i++) {
            Categories aSport = categoriesList.get(i);
            if (aSport.isSelected()) {
                selectedSports.add(aSport);
            }
        }

        // With no sport selected, the first entry whose string id is MY_SPORTS, compared without
        // case, is removed; only that first match goes.
        if(selectedSports == null ||  selectedSports.size() == 0){
            for (int i = 0; i < categoriesList.size(); i++) {
                if(!TextUtils.isEmpty(categoriesList.get(i).getStringId()) &&  categoriesList.get(i).getStringId().equalsIgnoreCase("MY_SPORTS")){
                    categoriesList.remove(i);
                    break;
                }
            }
        }

        // Computed after the removal, because dropping an entry shifts every later position down
        // by one.
        final int prevSelCat = getLastSelectedCategoryIndex(categoriesList);
        // Listeners are cleared before the new adapter is set and attached again afterwards, so
        // handlers from an earlier build do not run against replaced data.
        mCategorySpinner.setOnItemSelectedListener(null);
        mSubCategorySpinner.setOnItemSelectedListener(null);

        mCategorySpinner.setAdapter(new CategoriesAdapter(getActivity(), R.layout.spinner_adapter, categoriesList));

        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection event can arrive after the fragment is detached; then nothing is
                // done.
                if (getActivity() == null)
                    return;
                final Categories category = (Categories) mCategorySpinner.getSelectedItem();
                // Analytics errors are logged and do not stop the subcategory update below.
                try {
                    String journey, source, title, scrollDepth;int loginState;boolean notification;
                    journey = "Feed Filter";
                    source = "Filter by Category";
                    title = category.getDisplayTitle();
                    scrollDepth = category.getDisplayTitle();
                    loginState = AuthManager.Instance.getLoginState();
                    notification = pushNotificationHelper.getUserPushPreference();
                    String ol_col_id = (!category.getCategoryCode().equalsIgnoreCase("all_sports") && !category.getCategoryCode().equalsIgnoreCase("my_sports")) ? String.valueOf(category.getCategoryId()) : null;
                    // The category title fills both label fields, along with login state and push
                    // preference.
                    AnalyticsManager.Instance.trackGoogleEvent(journey, source, title, scrollDepth, null,
                            null, null, null, loginState, notification, null, null);

                } catch (Exception e) {
                    Logger.logException(e);
                }
                // Reset first, so a category without JSON leaves no subcategories from the
                // previous category.
                subCategoryArray = null;
                if (category != null && !TextUtils.isEmpty(category.getJson())) {
                    // Parses the JSON into subcategories, removes null entries, then sorts by
                    // ascending sort order.
                    subCategoryArray = new Gson().fromJson(category.getJson(), SubCategories[].class);
                    if (subCategoryArray != null && subCategoryArray.length > 0) {
                        subCategoryArray = clean(subCategoryArray);
                        subCategoryArray = getSortedSubCategories(subCategoryArray);
                    }
                }

                if (subCategoryArray != null && subCategoryArray.length > 0)
                {

                    // Titles are copied in array order, keeping spinner positions in step with
                    // subCategoryArray.
                    subCategorySpinnerData = new String[subCategoryArray.length];
                    for (int i = 0; i < subCategoryArray.length; i++) {
                        subCategorySpinnerData[i] = subCategoryArray[i].getDisplayTitle();
                    }

                    mSubCategorySpinner.setAdapter(new SubCategoriesAdapter(getActivity(), R.layout.spinner_adapter, subCategorySpinnerData));
                    // With one entry the spinner shows it but is disabled; with length 1 the test
                    // is false.
                    mSubCategorySpinner.setEnabled(subCategorySpinnerData != null && subCategorySpinnerData.length > 1);

                    // Keeps the same subcategory across categories: the first title equal to the
                    // remembered one, ignoring case, is selected; if none matches, the default
                    // first entry stays.
                    if (!TextUtils.isEmpty(teamInfoPreviousSubCategory)) {
                        for (int i = 0; i < subCategorySpinnerData.length; i++) {
                            if (subCategorySpinnerData[i].compareToIgnoreCase(teamInfoPreviousSubCategory) == 0) {
                                mSubCategorySpinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    // For MY_SPORTS, ids and codes are joined from all selected sports; selected
                    // sports with ids 3 and 7 give "3,7".
                    if (category.getStringId().equalsIgnoreCase("MY_SPORTS")) {
                        categoryId = getCsvOfSelectedSports(selectedSports);
                        categoryCode = getCsvOfSelectedCategoryCodes(selectedSports);
                    } else {
                        categoryId = String.valueOf(category.getCategoryId());
                        categoryCode = String.valueOf(category.getCategoryCode());
                    }
                    // Saved selected values.
                    PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_LAST_CATEGORY_SELECTED, category.getDisplayTitle());
                    PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_SELECTED_CATEGORY_IDS, categoryId);
                    PreferencesManager.Instance.storeKeyValue(String.class, "Settings", PREF_SELECTED_CATEGORY_CODE, categoryCode);
                } else {
                    // A category without subcategories clears and disables the second spinner and
                    // leaves the saved category preferences as they were, so restore still finds
                    // the previous category.
                    mSubCategorySpinner.setAdapter(null);
                    mSubCategorySpinner.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the spinner whose adapter was built from this same
                // array, so it indexes subCategoryArray directly.
                if (subCategoryArray != null && subCategoryArray[position] != null) {

                    // Remembers the chosen title, so a later category switch can reselect it.
                    if (mSubCategorySpinner.getItemAtPosition(position) != null)
                        teamInfoPreviousSubCategory = mSubCategorySpinner.getItemAtPosition(position).toString();
                    else
                        teamInfoPreviousSubCategory = "";

                    // The feed name of the chosen subcategory is saved under "Settings" before the
                    // host is told.
                    PreferencesManager.Instance.storeKeyValue(String.class, "Settings",
                            PREF_SELECTED_FEED_NAME, subCategoryArray[position].getFeedName());
                    if (mSpinnerHost != null) {
                        // Player stats go to the host only when the college stats helper reports
                        // the REMOTE type, otherwise null; content value, string id and API flag
                        // are passed as they are.
                        mSpinnerHost.onSpinnerClicked(BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.REMOTE.getValue() ? subCategoryArray[position].getPlayerStats() : null,
                                subCategoryArray[position].getContentValue(), subCategoryArray[position].getStringId(), subCategoryArray[position].getIsApi());
                    }

                    // Analytics are sent after the host callback, whether or not a host is
                    // attached.
                    reportSpinnerSportAnalytics(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved category if its title is still listed; otherwise position 1 when some
        // sport is selected, else position 0. The selection fires the category listener, which
        // fills the subcategories.
        if (prevSelCat != -1) {
            mCategorySpinner.setSelection(prevSelCat);
        } else if (selectedSports != null && selectedSports.size() != 0)
            mCategorySpinner.setSelection(1);
        else
            mCategorySpinner.setSelection(0);

    }

    /**
     * True resets the subcategory to the first entry, false reselects the remembered one; nothing
     * happens until a category with subcategories has been shown, since subCategorySpinnerData
     * stays null until then.
     */
    public void setSelectedDropDowns(boolean showDefault) {
        if (mCategorySpinner != null && subCategorySpinnerData != null) {
            int categoryIndex = getLastSelectedCategoryIndex(categoriesList);
            mCategorySpinner.setSelection(categoryIndex);

            if (!showDefault) {
                for (int i = 0; i < subCategorySpinnerData.length; i++) {
                    if (subCategorySpinnerData[i].compareToIgnoreCase(teamInfoPreviousSubCategory) == 0) {
                        // Selecting the position that is already selected fires no onItemSelected,
                        // so the dropdowns are rebuilt instead, which runs the selection listeners
                        // again.
                        if (mSubCategorySpinner.getSelectedItemPosition() == i) {
                            setNewsFeedDropDown();
                        } else {
                            mSubCategorySpinner.setSelection(i);

                        }
                        break;
                    }
                }
            } else {
                mSubCategorySpinner.setSelection(0);
            }
        }

    }

    /*
     * Get Category and Sub-category titles based on category code and sub-category code
     */
    public String[] getTitlesFromCategoryCodes(String categoryCode, String subCategoryStringId) {
        // Returns the category title then the subcategory title, each null when not found; an
        // empty code or spinners not yet set up give two nulls.
        if (TextUtils.isEmpty(categoryCode) || mCategorySpinner == null)
            return new String[2];

        String[] titles = new String[2];
        // Searches the items in the current adapter, so an entry removed in the last build cannot
        // match.
        int count = mCategorySpinner.getCount();
        for (int i = 0; i < count; i++) {
            Categories category = (Categories) mCategorySpinner.getItemAtPosition(i);
            if (category.getCategoryCode() != null && categoryCode.equalsIgnoreCase(category.getCategoryCode())) {
                titles[0] = category.getDisplayTitle();
                if (!TextUtils.isEmpty(category.getJson())) {
                    try {
                        // Subcategories are parsed again from the JSON here, neither cleaned nor
                        // sorted, and only the first with a matching string id counts.
                        SubCategories[] subCategories = new Gson().fromJson(category.getJson(), SubCategories[].class);
                        if (subCategories != null) {
                            for (SubCategories subCategory : subCategories) {
                                if (subCategory.getStringId() != null && subCategoryStringId.equalsIgnoreCase(subCategory.getStringId())) {
                                    titles[1] = subCategory.getDisplayTitle();
                                    break;
                                }
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                // The search stops at the first category whose code matches, even when none of its
                // subcategories matched.
                break;
            }
        }
        return titles;
    }

    /***
     * method to get last selected category index
     */
    private int getLastSelectedCategoryIndex(ArrayList<Categories> categorySpinnerList) {
        // Returns the saved title's position by comparison without case, or -1 when nothing is
        // saved, the list is empty or the title is gone; saved "football" against "Football" at
        // index 2 gives 2.
        String name = PreferencesManager.Instance.retrieveValue(String.class, "Settings", PREF_LAST_CATEGORY_SELECTED, null);
        if (!TextUtils.isEmpty(name) && categorySpinnerList != null && categorySpinnerList.size() > 0) {
            for (int i = 0; i < categorySpinnerList.size(); i++) {
                if (categorySpinnerList.get(i).getDisplayTitle().compareToIgnoreCase(name) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }


    private SubCategories[] getSortedSubCategories(SubCategories[] subCategoryArray) {
        if (subCategoryArray != null && subCategoryArray.length > 0) {
            // Arrays.asList is backed by the array, so sorting the list reorders the passed array
            // itself.
            List<SubCategories> list = Arrays.asList(subCategoryArray);
            if (list != null) {
                Collections.sort(list, new Comparator<SubCategories>() {
                    public int compare(SubCategories p1, SubCategories p2) {
                        // Subtracting sort orders gives ascending order: 2 and 5 give -3, so 2
                        // comes first; Collections.sort is stable, so equal orders keep their JSON
                        // order.
                        return p1.getSortOrder() - p2.getSortOrder();
                    }
                });

                return list.toArray(new SubCategories[list.size()]);
            }
        }

        return subCategoryArray;
    }

    /**
     * Method gets a CSV of the selected sports ids
     */

    private String getCsvOfSelectedSports(ArrayList<Categories> sports) {
        // Joins ids with commas and trims the trailing comma: ids 4 and 9 build "4,9," then "4,9";
        // null or empty input gives an empty string.
        String ids = "";
        if (sports != null && sports.size() > 0) {

            for (int i = 0; i < sports.size(); i++) {
                Categories sp = sports.get(i);
                ids += sp.getCategoryId() + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * Joins category codes the same way as getCsvOfSelectedSports; a null code appears as the text
     * "null".
     */
    private String getCsvOfSelectedCategoryCodes(ArrayList<Categories> sports) {
        String ids = "";
        if (sports != null && sports.size() > 0) {
            for (int i = 0; i < sports.size(); i++) {
                Categories sp = sports.get(i);
                ids += sp.getCategoryCode() + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    private void reportSpinnerSportAnalytics(int position) {
        // The whole report depends on a boolean config value; when it is false, nothing is sent.
        boolean configBoolVal = Config.Instance.getConfigBoolVal(1010);
        try {
            if (configBoolVal) {
                String savedCategoryNameForAnalytics = PreferencesManager.Instance.retrieveValue(String.class, "Settings", PREF_LAST_CATEGORY_SELECTED, null);
                Map<AnalyticsEventProperty, String> map = new HashMap<>();
                // The value joins the FILTER event text, the saved category title in upper case
                // with spaces as underscores, and the subcategory string id; a title "Track Field"
                // with id NEWS gives the FILTER text, then "_TRACK_FIELD_", then "NEWS".
                map.put(AnalyticsEventProperty.app, AnalyticsEvent.FILTER.toString() + "_" + (savedCategoryNameForAnalytics == null ? "" : savedCategoryNameForAnalytics.toUpperCase().replace(' ', '_')) + "_" + subCategoryArray[position].getStringId());
                // Subcategories with string id SCHEDULE are recorded under the Schedule event, and
                // all others under mobile_apps.
                if (!TextUtils.isEmpty(subCategoryArray[position].getStringId()) && subCategoryArray[position].getStringId().equalsIgnoreCase("SCHEDULE"))
                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.Schedule.toString(), map);
                else
                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(), map);

                // Screen views are sent only while the fragment is attached; an empty category
                // title or section title ends the report early.
                if (this.isAdded() && mCategorySpinner != null && mSubCategorySpinner != null) {
                    Categories category = (Categories) mCategorySpinner.getSelectedItem();
                    if (category == null || TextUtils.isEmpty(category.getDisplayTitle()) || TextUtils.isEmpty(mSubCategorySpinner.getSelectedItem().toString())) {
                        return;
                    }
                    String sport = category.getDisplayTitle();
                    String section = mSubCategorySpinner.getSelectedItem().toString();
                    String ol_col_id = (!category.getCategoryCode().equalsIgnoreCase("all_sports") && !category.getCategoryCode().equalsIgnoreCase("my_sports")) ? String.valueOf(category.getCategoryId()) : null;
                    // The screen name joins sport and section with " - " and is sent to both
                    // screen trackers.
                    AnalyticsManager.Instance.trackAnalyticsScreenView(sport + " - " + section, getActivity());
                    AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(sport + " - " + section, getActivity());

                    AnalyticsManager.Instance.trackGoogleEvent("Feed Filter", "Filter by Sub-Category", section, sport, null,
                            null, null, null, AuthManager.Instance.getLoginState(), pushNotificationHelper.getUserPushPreference(), null, null);

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies into a new ArrayList because the Arrays.asList view cannot remove; every null element
     * is dropped and order is kept.
     */
    private SubCategories[] clean(SubCategories[] v) {
        List<SubCategories> list = new ArrayList<SubCategories>(Arrays.asList(v));
        list.removeAll(Collections.singleton(null));
        return list.toArray(new SubCategories[list.size()]);
    }

    /**
     * Null or empty input leaves the remembered subcategory unchanged; the value takes effect at
     * the next category selection or setSelectedDropDowns call.
     */
    public void setSportsSubCategory(String subCategory) {
        if (!TextUtils.isEmpty(subCategory))
            teamInfoPreviousSubCategory = subCategory;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view.
     */
    public class CategoriesAdapter extends ArrayAdapter<Categories> {

        public CategoriesAdapter(Context ctx, int txtViewResourceId, ArrayList<Categories> objects) {

            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            View view = getCustomView(position, cnvtView, prnt);
            // The first dropdown row gets a down arrow, and the last row hides its divider line.
            if (position == 0) {
                TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_downarrow, 0);
            }
            int totalItems = getCount();
            if (position == (totalItems - 1)) {
                View img = view.findViewById(R.id.horizontal_line);
                img.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * The closed spinner shows a left arrow and no divider.
         */
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {

            View view = getCustomView(pos, cnvtView, prnt);
            TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_leftarrow, 0);
            View img = view.findViewById(R.id.horizontal_line);
            img.setVisibility(View.GONE);

            return view;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // Uses the fragment's activity, so rows can only be built while the fragment is
            // attached.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_adapter, parent, false);
            TextView txt = (TextView) mySpinner.findViewById(R.id.spinner_txt);
            Categories category = getItem(position);
            txt.setText(category.getDisplayTitle());
            return mySpinner;
        }
    }

    /**
     * Holds plain titles; the matching SubCategories objects are found by position in
     * subCategoryArray.
     */
    public class SubCategoriesAdapter extends ArrayAdapter<String> {

        public SubCategoriesAdapter(Context ctx, int txtViewResourceId, String[] objects) {

            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            View view = getCustomView(position, cnvtView, prnt);
            // The down arrow appears only when there is more than one entry, matching the disabled
            // state for a single one.
            if (position == 0 && getCount() > 1) {
                TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_downarrow, 0);
            }
            if (position == getCount() - 1) {
                view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            View view = getCustomView(pos, cnvtView, prnt);
            TextView txt = (TextView) view.findViewById(R.id.spinner_txt);
            // The left arrow appears only when there is a choice; a single entry shows plain text.
            if (getCount() > 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_leftarrow, 0);
            }
            view.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
            return view;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner_adapter, parent, false);
            TextView txt = (TextView) mySpinner.findViewById(R.id.spinner_txt);
            txt.setText(getItem(position));
            return mySpinner;
        }
    }

    /**
     * Sports category update receiver
     */

    private class SportsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only sets the flag; the dropdowns are rebuilt at the fragment's next onStart.
            if ("sports_category_updated".equals(action))
                sportsUpdated = true;
        }
    }

    protected void registerReceivers() {
        try {
            IntentFilter intents = new IntentFilter();
            intents.addAction("sports_category_updated");
            // Registers with the local, in-process broadcast manager, using the activity as
            // context.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSportsReceiver, intents);
        } catch (Exception e) {
        }
    }

    protected void unregisterReceivers() {
        try {
            // Undoes the registration made in registerReceivers with the same manager.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSportsReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceivers();
    }

    /**
     * Implemented by the host activity; receives the chosen subcategory's values each time a
     * subcategory is selected, with playerStats null outside the REMOTE stats type.
     */
    public interface SpinnerHost {
        void onSpinnerClicked(String playerStats, String contentValue, String newsFeedSelectedSection, int isOllmApi);
    }

}
