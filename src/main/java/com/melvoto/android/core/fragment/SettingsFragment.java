/*
 * Builds the settings screen as a stack of list sections: profile, college sports, notifications,
 * connections, location, learn and sign-out. Each section is shown or hidden by a config flag and
 * by the data in the static SettingsActivityConfig. onCreate loads that config, onCreateView
 * inflates the layout, and setupWidgets binds every section, setting each list's height to the sum
 * of its rows. Switch rows route to handlers that add or remove push tags, connect or disconnect a
 * Facebook account through AuthManager, or turn location on or off. mFBOp records whether a
 * Facebook callback belongs to a connect or an unlink and is reset when the callback ends; failed
 * or cancelled operations rebind the affected list so its switches show the stored state again.
 */
package com.melvoto.android.core.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.adapter.SwitchListAdapter;
import com.symenix.android.base.adapter.TextListAdapter;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.sal.auth.ExternalAccount;
import com.symenix.android.base.sal.auth.FacebookUser;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.util.Logger;
import com.symenix.android.cbslive.CBSLiveLoginManager;
import com.symenix.android.cbslive.CBSLoginInterface;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.GenericListActivity;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.SocialManager;
import com.melvoto.android.core.config.activity.SettingsActivityConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings fragment built on FacebookBaseFragment. It overrides the three Facebook login callbacks
 * to finish connect and unlink flows, and calls the inherited loginToFacebook, getFacebookMeInfo
 * and handleUserLogout. Each section is a ListView found through mView, so every bind method needs
 * onCreateView to have run first.
 */
public class SettingsFragment extends FacebookBaseFragment {

    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it,
     * including the ones in asynchronous callbacks that run after login, logout or rebind.
     */
    private View mView = null;
    private TextListAdapter _EditMyProfileAdapter = null;
    /**
     * Set to Deauthorize by deauthAppAndUnLink just before the Facebook profile request, so the
     * success or error callback knows to unlink rather than log in. Every Facebook callback puts
     * it back to None as its last step.
     */
    private SocialManager.FacebookOperation mFBOp = SocialManager.FacebookOperation.None;
    private final String mLogTag = "SETTINGS_FRAGMENT";
    /**
     * Static, so every instance shares the same config object. initConfig reassigns it on each
     * onCreate. bindHeaders and the item builders dereference it without a null check, so it must
     * hold a config before setupWidgets runs.
     */
    private static SettingsActivityConfig mConfig = null;

    public SettingsFragment() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is reloaded on every create, so a recreated fragment picks up whatever
        // SettingsActivity.getConfig returns at that moment rather than an older copy.
        initConfig();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches it.
        // setupWidgets has to run after mView is assigned, because every bind method looks its
        // list up through mView.
        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        setupWidgets();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a child activity such as a profile page or learn
        // link records the screen view again when flag 1010 is set.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SETTINGS);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Settings", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Settings", getActivity());
        }
        //if location permission was removed, toggle the location on settings page
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist from Android M onward, so only there can location be
            // revoked in system settings while the app is paused. When fine location is no longer
            // granted, manageLocationToggle turns geo off, clears the stored preference and
            // rebinds the location switch so it shows off.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                manageLocationToggle();
            }
        }
        //setup once again the logout section in case the user log in or out
        setupLogoutSection();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The broadcast is sent on every stop while favourite sports are supported, whether or not
        // the user touched anything on this screen.
        if (BaseApplication.theInstance().isFavouriteSportSupported()) {
            // Any time we leave, broadcast that the favorite sports category may have changed.
            Intent intent = new Intent("sports_category_updated");
            CoreApplication.getInstance().localBroadcast(intent);
        }
    }

    /**
     * Sets a list's height to the total height of all its rows, so the list needs no scrolling of
     * its own. Each row is built by the adapter, measured at its natural size and summed, then the
     * list's top and bottom padding and one divider between each pair of rows are added. A list
     * with no adapter is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position. These rows
            // are used only for measuring and are never shown.
            view = listAdapter.getView(i, null, listView);

            // Rows that are ViewGroups get fresh WRAP_CONTENT layout params before measuring.
            // Plain views keep whatever params the adapter gave them.
            if (view instanceof ViewGroup) {
                ViewGroup.LayoutParams newLp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(newLp);
            }

            // UNSPECIFIED for both width and height gives the row its natural size with no width
            // limit. The height added is therefore the row's unconstrained measured height.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 48 px, 8 px top and bottom padding and a 2 px divider give 144 +
        // 16 + 2 × 2 = 164 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private static void initConfig() {
        mConfig = SettingsActivity.getConfig();
    }

    /**
     * Sets header texts first, then binds each section in a fixed order. A section whose bind
     * method returns null has its header, list and divider hidden. A section that binds has its
     * list sized to its rows. The findViewById null checks let a layout leave out any of these
     * views.
     */
    private void setupWidgets() {
        bindHeaders();

        ListView listView = null;

        //bind the "My Profile" section
        if (Config.Instance.getConfigBoolVal(1015)) {
            listView = bindMyProfileList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.tvEditProfile);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.lvEditProfile);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.viewEditProfileDivider);
            if (null != view) {
                view.setVisibility(View.GONE);
            }

        } else {
            //we have a list view - size it to its children
            setListViewHeightBasedOnChildren(listView);
        }

        // listView is reset before each section so a list left from the previous section cannot
        // make the next one look bound and skip its hiding.
        listView = null;


        //bind the "College Sports" section
        if (Config.Instance.getConfigBoolVal(6001) && mConfig.getCollegeSports() != null) {
            listView = bindCollegeSportsList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.tvCollegeSports);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.lvCollegeSports);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.viewCollegeSportsDivider);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            //we have a list view - size it to its children
            setListViewHeightBasedOnChildren(listView);
        }

        listView = null;
        //bind the "Notifications" section
        if (Config.Instance.getConfigBoolVal(1005)) {

            // The notifications header and divider are hidden only when both the base list and the
            // complex list come back null. Either list alone keeps the header visible.
            boolean hasItems = false; //do we have any items to display in this section?

            //bind the base notifications list
            listView = bindBaseNotificationList();

            // bindBaseNotificationList returns null when there is no activity or the base tag
            // group yields no items. In that case only this list is hidden here, because the
            // complex list may still fill the section.
            if (null == listView) {
                //the list view is null - configuration error or nothing to list.  Don't display the list
                View view = mView.findViewById(R.id.lvNotifications);
                if (null != view) {
                    view.setVisibility(View.GONE);
                }
            } else {
                //we have a list view - size it to its children
                hasItems = true;
                setListViewHeightBasedOnChildren(listView);
            }

            //bind the complex notifications list (if there is one)
            listView = bindComplexNotificationList();

            // bindComplexNotificationList returns null only when there is no activity. While
            // attached it always returns its list, even with zero titles, so hasItems ends up true
            // and the header stays.
            if (null == listView) {
                //the list view is null - configuration error or nothing to list.  Don't display the list
                View view = mView.findViewById(R.id.lvMultiLevelNotifications);
                if (null != view) {
                    view.setVisibility(View.GONE);
                }
            } else {
                //we have a list view - size it to its children
                hasItems = true;
                setListViewHeightBasedOnChildren(listView);
            }
            listView = null;

            if (!hasItems) {
                //there are no items to display
                View view = mView.findViewById(R.id.tvNotifications);
                if (null != view) {
                    view.setVisibility(View.GONE);
                }
                view = mView.findViewById(R.id.viewNotificationsDivider);
                if (null != view) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        //bind the "Connections" section
        if (Config.Instance.getConfigBoolVal(1006)) {
            listView = bindConnectionList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.lvConnections);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.tvConnections);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.viewConnectionsDivider);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            //we have a list view - size it to its children
            setListViewHeightBasedOnChildren(listView);
        }


        listView = null;
        //bind the "GEO" section
        if (Config.Instance.getConfigBoolVal(1008)) {
            listView = bindGeoList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.tvGeo);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.lvGeo);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.viewGeoDivider);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            //we have a list view - size it to its children
            setListViewHeightBasedOnChildren(listView);
        }

        listView = null;
        //bind the "Learn" section
        if (Config.Instance.getConfigBoolVal(1007)) {
            listView = bindLearnList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.tvLearn);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.lvLearn);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            //we have a list view - size it to its children
            setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * Binds the college sports rows built by getCollegeSportsItems. The same method runs again
     * after a successful sign-in or sign-out, replacing the adapter so the row texts match the new
     * login state.
     */
    private ListView bindCollegeSportsList() {
        if (getActivity() == null) return null;

        ListView listView = (ListView) mView.findViewById(R.id.lvCollegeSports);
        ArrayList<TextListAdapter.Item> data = getCollegeSportsItems();
        listView.setAdapter(new TextListAdapter( getActivity(),R.layout.disclosure_text_list_item, data));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only row 0 is clickable. The current login state is passed as toLogout, so the
                // same row signs out a signed-in user and starts a sign-in for a signed-out one.
                if (position == 0){
                    loginToCollegeSportsLive(isLoggedIntoCollegeSportsLive());
                }
            }
        });
        return listView;
    }

    /**
     * Returns null when the fragment is detached or the base tag group produces no rows, which
     * tells setupWidgets to hide this list.
     */
    private ListView bindBaseNotificationList() {
        if (getActivity() == null) return null;


        ListView listView = null;
        List<SwitchItem> data = getBaseNotificationItems();

        if (data != null && !data.isEmpty()) {
            //there is one or more items to display - hook it up
            ListAdapter adapter = null;
            // From API 14 the adapter gets an OnCheckedChangeListener. Older versions get a click
            // listener that reads isChecked after the toggle. Both end in notificationClicked, so
            // the behaviour is the same.
            if (Build.VERSION.SDK_INT >= 14) {
                adapter = new SwitchListAdapter(getActivity(), data, getNotificationsCheckedListener());
            } else {
                adapter = new SwitchListAdapter(getActivity(), data, getNotificationsClickedListener());
            }

            listView = (ListView) mView.findViewById(R.id.lvNotifications);
            listView.setAdapter(adapter);
        }
        return listView;
    }

    /**
     * Shows one text row per complex notification title. Tapping a row opens GenericListActivity
     * with a list of switch rows built from that entry's tag groups, or asks for login first for
     * entries of the MyGroups type.
     */
    private ListView bindComplexNotificationList() {
        if (getActivity() == null)
            return null;

        PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
        pushHelper.getComplexNotificationCount();

        ListView listView = (ListView) mView.findViewById(R.id.lvMultiLevelNotifications);
        // The footer is added before setAdapter because older Android versions only accept
        // addFooterView on a ListView that has no adapter yet.
        if (pushHelper.isNotificationFooterEnabled())
            addFooter(listView);
        String[] titles = BaseApplication.theInstance().getPushNotificationHelper().getComplexNotificationTitles();
        // Null titles are replaced with an empty array so the adapter always gets a list. With the
        // footer enabled, such a list shows only the footer.
        if (titles == null)
            titles = new String[0];
        List<String> data = Arrays.asList(titles);

        listView.setAdapter(new TextListAdapter( getActivity(),R.layout.disclosure_text_list_item, data));

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

                List<SwitchItem> complexData = null;
                boolean needToLogin = false;

                // The position is mapped to a type through the helper. MyGroups builds no switch
                // data and only sets the login requirement. Every other type builds rows from the
                // entry's tag groups.
                PushNotificationHelper.NotificationType notificationType = PushNotificationHelper.NotificationType.fromInt(pushHelper.getComplexNotificationType(position));

                switch (notificationType) {
                    case MyGroups:
                        Logger.d(mLogTag, "My Groups Notifications");
                        needToLogin = true;
                        break;
                    default:
                        int numberOfGroups = pushHelper.getComplexNotificationGroupCount(position);
                        complexData = new ArrayList<SwitchItem>();
                        for (int i = 0; i < numberOfGroups; i++) {

                            NotificationTagGroup group = pushHelper.getComplexNotificationTagGroup(position, i);

                            if (group != null) {

                                // A header row of type 2 goes before each group when there is more
                                // than one group, or when the single group has a non-empty title.
                                // Example: one group with an empty title gives no header; two
                                // groups give two headers, and a null title shows as an empty
                                // string.
                                if ( numberOfGroups > 1 || !TextUtils.isEmpty( group.getGroupTitle())) {

                                    SwitchItem rowHeader = new SwitchItem();
                                    rowHeader.type = 2;
                                    rowHeader.text = group.getGroupTitle() == null ? "" : group.getGroupTitle();
                                    complexData.add(rowHeader);
                                }

                                // Each group contributes one switch per tag title. A switch is on
                                // when its tag is already in the helper's current tag set.
                                complexData.addAll(getNotificationSwitchItems(getActivity(), group.getNotificationTagTitles(), group.getNotificationTagCodes()));
                            }
                        }
                        break;
                }

                Intent intent = new Intent(getActivity(), GenericListActivity.class);
                // The colours and the title are put only when non-empty, so a missing key means
                // nothing is configured for that entry.
                if (! TextUtils.isEmpty(pushHelper.getComplexNotificationColor1(position))) {
                    intent.putExtra("sbBgColor", pushHelper.getComplexNotificationColor1(position));
                }
                if (! TextUtils.isEmpty(pushHelper.getComplexNotificationColor2(position))) {
                    intent.putExtra("abBgColor", pushHelper.getComplexNotificationColor2(position));
                }
                if (! TextUtils.isEmpty(pushHelper.getComplexNotificationTitle(position))) {
                    intent.putExtra("TITLE", pushHelper.getComplexNotificationTitle(position));
                }
                // The switch rows are copied into an ArrayList because putParcelableArrayListExtra
                // needs that type. An entry that produced no rows sends no data extra and runs no
                // slide transition.
                if (complexData != null && complexData.size() > 0) {
                    ArrayList< SwitchItem > al = new ArrayList< SwitchItem >();
                    al.addAll(complexData);
                    intent.putParcelableArrayListExtra("data", al );
                    TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                }
                // The raw type number for the tapped entry is always sent, including for MyGroups,
                // which carries no data extra.
                intent.putExtra("data2", pushHelper.getComplexNotificationType(position));

                // The short-circuit skips ensureLogin when no login is needed. When login is
                // needed, the activity starts only if ensureLogin reports state 1. Otherwise
                // ensureLogin has already shown the sign-in prompt, and this intent is forwarded
                // later through showLandingScreen if the user accepts.
                if (!needToLogin || 1 == ensureLogin(intent)) {
                    startActivity(intent);
                }
            }
        });
        return listView;
    }

    /**
     * Builds a fresh adapter from getConnectionItems on every call. revertConnectionUI reuses this
     * method to put the switches back to the linked state AuthManager reports after a failed or
     * cancelled connect or disconnect.
     */
    private ListView bindConnectionList() {
        if (getActivity() == null) return null;


        List<SwitchItem> data = getConnectionItems();
        ListAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= 14) {
            adapter = new SwitchListAdapter( getActivity(), data, getConnectionsCheckedListener());
        } else {
            adapter = new SwitchListAdapter( getActivity(), data, getConnectionsClickedListener());
        }


        ListView listView = (ListView) mView.findViewById(R.id.lvConnections);
        listView.setAdapter(adapter);

        return listView;
    }

    /**
     * Builds a fresh adapter from getGeoItems on every call. revertGeoUI and manageLocationToggle
     * reuse it to show the preference GeoManager currently holds.
     */
    private ListView bindGeoList() {
        if (getActivity() == null) return null;


        List<SwitchItem> data = getGeoItems();
        ListAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= 14) {
            adapter = new SwitchListAdapter( getActivity(), data, getGeoCheckedListener());
        } else {
            adapter = new SwitchListAdapter( getActivity(), data, getGeoClickedListener());
        }

        ListView listView = (ListView) mView.findViewById(R.id.lvGeo);
        listView.setAdapter(adapter);

        return listView;
    }


    /**
     * Binds the learn rows. A click uses one of two routes: when the config has learn items, the
     * position indexes them directly; otherwise the row's visible text is compared, ignoring case,
     * with the terms, privacy and FAQ strings, and a matching URI is built.
     */
    private ListView bindLearnList() {
        if (getActivity() == null) return null;


        ListView listView = (ListView) mView.findViewById(R.id.lvLearn);
        List<String> data = getLearnItems();
        listView.setAdapter(new TextListAdapter( getActivity(),R.layout.disclosure_text_list_item, data));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextListAdapter.ViewHolder vh = (TextListAdapter.ViewHolder) view.getTag();
                TextView tv = vh.getTitleTextView();
                if (tv != null) {
                    // The config branch indexes getItems() by list position. This relies on the
                    // rows having come from the same config array through getLearnItems.
                    SettingsActivityConfig.LearnItem[] configItems = mConfig.getLearn() == null ? null : mConfig.getLearn().getItems();
                    if (configItems != null && configItems.length != 0) {
                        //found config settings
                        SettingsActivityConfig.LearnItem item = mConfig.getLearn().getItems()[ position ];

                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Formatting with %s turns a null action data into the text "null" before
                        // Uri.parse.
                        String str = String.format("%s", item.getActionData());
                        intent.setData(Uri.parse(str));
                        // The WEBLINK and TITLE extras come from the learn item itself, next to
                        // the URI data, for the activity that handles the view intent.
                        intent.putExtra("WEBLINK", item.getUrl());
                        intent.putExtra("TITLE", item.getBrowserTitle());
                        if (Config.Instance.getConfigBoolVal(1010)) {
                            // The event is VIEW_SETTINGS with an underscore plus the item's
                            // analytics name as a suffix. The ANALYTICS_SUPPRESS extra is added
                            // only when this recording happened.
                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SETTINGS, "_" + item.getAnalyticsEvent());
                            intent.putExtra("ANALYTICS_SUPPRESS", true);
                        }
                        startActivity(intent);
                        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                    } else {
                        //use the default config settings
                        String name = (String)tv.getText();
                        String tos = getString( R.string.tos );
                        if (!TextUtils.isEmpty(tos) && tos.compareToIgnoreCase(name) == 0) {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String str = String.format("%s://termsofservice", Config.Instance.getConfigStrVal(5));
                            intent.setData(Uri.parse(str));
                            if (Config.Instance.getConfigBoolVal(1010)) {
                                Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                values.put(AnalyticsEventProperty.app, String.valueOf(AnalyticsEvent.VIEW_SETTINGS_TERMS));
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SETTINGS, values);
                                intent.putExtra("ANALYTICS_SUPPRESS", true);
                            }
                            startActivity(intent);
                            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                        } else {
                            String privacyPolicy = getString( R.string.privacy_policy );
                            if (!TextUtils.isEmpty(privacyPolicy) && privacyPolicy.compareToIgnoreCase(name) == 0) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String str = String.format("%s://privacypolicy", Config.Instance.getConfigStrVal(5));
                                intent.setData(Uri.parse(str));
                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                    values.put(AnalyticsEventProperty.app, String.valueOf(AnalyticsEvent.VIEW_SETTINGS_PRIVACY_POLICY));
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SETTINGS, values);
                                    intent.putExtra("ANALYTICS_SUPPRESS", true);
                                }
                                startActivity(intent);
                            } else {
                                String faq = getString( R.string.faq );
                                if (!TextUtils.isEmpty(faq) && faq.compareToIgnoreCase(name) == 0) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    String str = String.format("%s://faq", Config.Instance.getConfigStrVal(5));
                                    intent.setData(Uri.parse(str));
                                    if (Config.Instance.getConfigBoolVal(1010)) {
                                        Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                        values.put(AnalyticsEventProperty.app, String.valueOf(AnalyticsEvent.VIEW_SETTINGS_FAQ));
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_SETTINGS, values);
                                        intent.putExtra("ANALYTICS_SUPPRESS", true);
                                    }
                                    startActivity(intent);
                                }
                                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                            }
                        }
                    }
                }
            }
        });

        return listView;
    }


    /**
     * Makes one text row per configured sign-out item, each with an empty detail and false as the
     * third argument. Returns null when there is no logout section or it has no item array; an
     * empty array yields an empty list, which bindLogoutSectionList treats as nothing to show.
     */
    private ArrayList<TextListAdapter.Item> getLogoutSectionItems(){
        ArrayList<TextListAdapter.Item> listItems = null;
        final SettingsActivityConfig.SettingsItem[] configItems = mConfig.getLogoutSection() == null ? null : mConfig.getLogoutSection().getItems();

        if (configItems == null || configItems.length < 0) {
            //no logout items configured
            return null;
        }

        // Item is an inner class of TextListAdapter, so creating one needs an adapter instance.
        // This throwaway adapter with a null context exists only for that.
        TextListAdapter tempAdapter = new TextListAdapter(null, 0, (List<String>) null);
        listItems = new ArrayList<TextListAdapter.Item>();
        for (SettingsActivityConfig.SettingsItem item : configItems) {
            listItems.add(tempAdapter.new Item(item.getTitle(), "", false));
        }

        return listItems;
    }

    /**
     * Returns null when detached or when there are no sign-out rows. On a click the config is read
     * again and the item at that position is used; only action type 4 calls signout, and other
     * types do nothing.
     */
    private ListView bindLogoutSectionList() {
        if (getActivity() == null) return null;

        ListView lv = null;

        ArrayList<TextListAdapter.Item> listItems = getLogoutSectionItems();
        if (listItems != null && listItems.size() > 0){
            lv = ((ListView) mView.findViewById(R.id.lvLogout));
            lv.setAdapter(new TextListAdapter( getActivity(), R.layout.disclosure_text_list_item, listItems));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final SettingsActivityConfig.SettingsItem[] configItems = mConfig.getLogoutSection() == null ? null : mConfig.getLogoutSection().getItems();
                    if (configItems != null) {
                        SettingsActivityConfig.SettingsItem item = configItems[position];
                        if (item.getActionType() == 4) {
                            signout();
                        }
                    }
                }
            });
        }

        return lv;
    }

    /**
     * Setup section to logout
     */
    private void setupLogoutSection(){
        // Called from onResume, so each return to the screen rebuilds or hides this section based
        // on the current login state. Any state other than 1 hides the header, the divider and the
        // list. The list is hidden too, because it may still hold rows from an earlier visit when
        // the user was signed in.
        ListView listView = null;
        if (1 == AuthManager.Instance.getLoginState()) {
            listView = bindLogoutSectionList();
        }
        if (null == listView) {
            //the list view is null - configuration error or nothing to list.  Don't display the section header
            View view = mView.findViewById(R.id.tvLogout);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            view = mView.findViewById(R.id.viewLogoutDivider);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            //In case, the section was found and it was filled in with values from previous session. Remove it in order to show the same
            //layout when the user is not logged in.
            view = mView.findViewById(R.id.lvLogout);
            if (null != view) {
                view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * What happens when the 'Sign out' text is clicked
     */
    private void signout(){
        // Auth source 1 takes fbLogout, which clears the Facebook SDK session before the app
        // logout. Every other source goes straight to logout.
        int authSrc = AuthManager.Instance.getAuthSource();
        if (1 == authSrc) {
            fbLogout();
        } else {
            logout();
        }
    }

    /**
     * Deauthorize and logout from the cloud service.
     */
    private void fbLogout(){
        // The Facebook SDK session is cleared only when a current token exists. logout runs in
        // both cases.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            LoginManager lm = LoginManager.getInstance();
            lm.logOut();
        }
        logout();
    }

    /**
     * A logic to logout user.
     */
    private void logout(){
        // The user id is read before logoutUser so handleUserLogout later gets the id of the
        // account being signed out. If reading it throws, the id stays null and logout still goes
        // ahead.
        String tmpUserId = null;
        try {
            tmpUserId = AuthManager.Instance.getUserId();
        } catch (Exception e) {}
        final String userId = tmpUserId;

        // The result is shown in a dialog, and the follow-up work runs in onDismissed.
        // handleUserLogout and the success analytics therefore happen only after the user closes
        // the dialog, not when the server answers.
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(final int errorCode, final String errorMsg) {
                if (getActivity() != null) {
                    // Error code 0 shows the success text. Any other code is mapped by
                    // ServerManager to a string resource, with sign_out_generic_error used when no
                    // mapping exists.
                    String errText =
                            getResources().getString(errorCode == 0
                                    ? R.string.sign_out_success_msg
                                    : ServerManager.getErrorStringResource(errorCode, R.string.sign_out_generic_error));
                    ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            if (errorCode == 0) {
                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                    values.put(AnalyticsEventProperty.result, "success");
                                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, values);
                                    AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile", "Sign Out", 0, "", false);
                                }

                                // A failed logout from the Appetize service is only logged and,
                                // under flag 1010, reported. handleUserLogout still runs
                                // afterwards.
                                if (CoreApplication.getInstance().usingAppetizeSDK() )
                                {
                                    if(!AppetizeManager.Instance.logoutuserFromAppetize(CoreApplication.getInstance()))
                                    {
                                        Logger.d("Error logging out from Appetize");
                                        if (Config.Instance.getConfigBoolVal(1010)) {
                                            Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                            values.put(AnalyticsEventProperty.result, "fail");
                                            values.put(AnalyticsEventProperty.msg, "Appetize logout failure");
                                            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, values);
                                            AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile", "Sign Out fail", 0, "", false);
                                        }
                                    }

                                }

                                handleUserLogout(userId);

                            } else if (Config.Instance.getConfigBoolVal(1010)) {
                                Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                                values.put(AnalyticsEventProperty.result, "fail");
                                values.put(AnalyticsEventProperty.msg, errorMsg);
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, values);
                                AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile fail", errorMsg, 0, "", false);
                            }
                        }
                    });
                    errorDlg.setValues(R.string.Sign_Out, errText);
                    // The dialog is shown only while the activity exists and is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        errorDlg.show();
                    }
                }
            }
        });
    }

    /**
     * Replaces a section header's layout text only when the config gives a non-empty title;
     * otherwise the text from the layout stays. The notifications title comes from the push helper
     * and is read only under flag 1005. This runs before any section is bound, so headers of
     * sections that are later hidden may still get their text set.
     */
    private void bindHeaders() {

        /*------------- My Profile Section Header ------------*/

        String title = (mConfig.getMyProfile() == null) ? null : mConfig.getMyProfile().getTitle();

        if (!TextUtils.isEmpty(title)) {
            ((TextView) mView.findViewById(R.id.tvEditProfile)).setText(title);
        }

        /*------------- College Sports Section Header ------------*/

        title = (mConfig.getCollegeSports() == null) ? null : mConfig.getCollegeSports().getTitle();

        if (!TextUtils.isEmpty(title)) {
            ((TextView) mView.findViewById(R.id.tvCollegeSports)).setText(title);
        }

        /*------------- Connections Section Header ------------*/

        title = (mConfig.getConnections() == null) ? null : mConfig.getConnections().getTitle();

        if (!TextUtils.isEmpty(title)) {
            ((TextView) mView.findViewById(R.id.tvConnections)).setText(title);
        }

        /*------------- Location Section Header ------------*/

        title = (mConfig.getGeo() == null) ? null : mConfig.getGeo().getTitle();

        if (!TextUtils.isEmpty(title)) {
            ((TextView) mView.findViewById(R.id.tvGeo)).setText(title);
        }

        /*------------- Notifications Section Header ------------*/

        if (Config.Instance.getConfigBoolVal(1005)) {
            PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
            title = pushHelper.getBaseNotificationTagGroupTitle();

            if (!TextUtils.isEmpty(title)) {
                ((TextView) mView.findViewById(R.id.tvNotifications)).setText(title);
            }
        }

        /*------------- Learn Section Header ------------*/

        title = (mConfig.getLearn() == null) ? null : mConfig.getLearn().getTitle();

        if (!TextUtils.isEmpty(title)) {
            ((TextView) mView.findViewById(R.id.tvLearn)).setText(title);
        }
    }

    /**
     * Binds the profile rows from getEditProfileItems. A click finds the action for that position,
     * from config items when they exist or from the edit_profile_item_actions resource array
     * otherwise. In the resource case, action data containing "myprofile" is treated as action
     * type 1.
     */
    private ListView bindMyProfileList() {
        if (getActivity() == null) return null;


        ListView listView = (ListView) mView.findViewById(R.id.lvEditProfile);
        listView.setAdapter(new TextListAdapter( getActivity(), R.layout.disclosure_text_list_item, getEditProfileItems()));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextListAdapter.ViewHolder vh = (TextListAdapter.ViewHolder) view.getTag();
                TextView tv = vh.getTitleTextView();
                if (tv != null) {
                    String actionData = null;
                    int actionType = 0;
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    final SettingsActivityConfig.SettingsItem[] configItems = mConfig.getMyProfile() == null ? null : mConfig.getMyProfile().getItems();
                    if (configItems == null) {
                        //no configured items - fall back to the actions defined in the resources

                        String[] actionDataArray = getResources().getStringArray(R.array.edit_profile_item_actions);
                        // The resource array is indexed by position, so edit_profile_item_actions
                        // must be in the same order as settings_edit_profile_item_titles and at
                        // least as long.
                        actionData = actionDataArray[ position ];
                        if (actionData != null && actionData.contains("myprofile")) {
                            actionType = 1;
                        }
                    } else {
                        actionData = configItems[ position ].getActionData();
                        actionType = configItems[ position ].getActionType();
                    }

                    intent.setData(Uri.parse(actionData));
                    // With CLEAR_TOP and SINGLE_TOP, an instance of the target already in the task
                    // is reused and the activities above it are closed, instead of a new copy
                    // being stacked. The intent is also marked with intent_from_setting set to
                    // true.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("intent_from_setting", true);

                    try {
                        // Types 1 and 3 start the target only when ensureLogin reports state 1.
                        // For any other state, ensureLogin has already shown the sign-in prompt
                        // and this click ends here.
                        if (actionType == 1 || actionType == 3){//this is an action to indicate to check if the user is logged in.
                            if ( 1 != ensureLogin(intent)) {
                                return;
                            }
                        }else if (actionType == 5 && 1 != AuthManager.Instance.getLoginState()){//this is an action to indicate to check if the user is logged in locally
                            showLandingScreen(intent);
                            return;
                        }

                        startActivity(intent);
                        TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
                    } catch (ActivityNotFoundException e) {
                        Logger.w(String.format("%s not handled by any activity", actionData));
                    }
                }
            }
        });
        return listView;
    }

    /**
     * Listener used from API 14 upward. It receives the new checked state directly.
     */
    private CompoundButton.OnCheckedChangeListener getNotificationsCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notificationClicked(buttonView, isChecked);
            }
        };
    }

    /**
     * Listener used below API 14. It reads the new state from the button after the click has
     * toggled it.
     */
    private View.OnClickListener getNotificationsClickedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundButton buttonView = (CompoundButton) v;
                notificationClicked(buttonView, buttonView.isChecked());
            }
        };
    }

    /**
     * Reads the SwitchItem stored under SWITCH_ITEM_DATA on the button and uses its strVal as the
     * push tag. Example: switching on a row whose strVal is x calls addTag with x; switching it
     * off calls removeTag. Rows with an empty tag are ignored, and a button whose tag is not a
     * SwitchItem is ignored through the caught ClassCastException.
     */
    private void notificationClicked(CompoundButton buttonView, boolean isChecked) {
        try {
            SwitchItem data = (SwitchItem) buttonView.getTag(R.id.SWITCH_ITEM_DATA);
            if (null != data && !TextUtils.isEmpty(data.strVal)) {
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                if (isChecked) {
                    pushHelper.addTag(getActivity(), data.strVal);
                } else {
                    pushHelper.removeTag(getActivity(), data.strVal);
                }
                if (Config.Instance.getConfigBoolVal(1010)) {
                    Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
                    values.put(AnalyticsEventProperty.type, data.strVal);
                    values.put(AnalyticsEventProperty.result, isChecked ? "yes" : "no");
                    AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_SETTINGS_PUSH_NOTIFICATION, values);
                    AnalyticsManager.Instance.trackGoogleEvent("Push Notifications", isChecked ? "Notifications On" : "Notifications Off", data.strVal, 0, "", false);
                }
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Connection switch listener for API 14 and up. It hands the new state straight to
     * connectionClicked.
     */
    private CompoundButton.OnCheckedChangeListener getConnectionsCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    connectionClicked(buttonView, isChecked);
            }
        };
    }

    /**
     * Connection switch listener for older APIs. It reads isChecked after the click has toggled
     * the button.
     */
    private View.OnClickListener getConnectionsClickedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundButton buttonView = (CompoundButton) v;
                connectionClicked(buttonView, buttonView.isChecked());
            }
        };
    }

    /**
     * Switching on starts the inherited Facebook login, and onFacebookLoginSuccess continues the
     * flow. Switching off asks for confirmation first: for auth source 1 the dialog uses the
     * sign-out texts and Continue signs the user out; for any other source it uses the disconnect
     * texts and Continue unlinks the account. Cancelling either dialog reports a failure and
     * rebinds the list so the switch goes back on.
     */
    private void connectionClicked(CompoundButton buttonView, boolean isChecked) {
        if (getActivity() != null) {
            if (isChecked) {
                loginToFacebook();
            } else {
                int authSrc = AuthManager.Instance.getAuthSource();
                if (1 == authSrc) {
                    ErrorDialog errDialog = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                facebookLogout();
                            } else {
                                reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_DISCONNECT, "FB", "fail", "user signout cancel");
                                revertConnectionUI();
                            }
                        }
                    });
                    errDialog.setValues(R.string.Sign_Out, R.string.sign_out_confirmation, R.string.Continue, R.string.cancel);
                    errDialog.show();
                } else {
                    ErrorDialog errDialog = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                            if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                deauthAppAndUnLink();
                            } else {
                                reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_DISCONNECT, "FB", "fail", "user unlink cancel");
                                revertConnectionUI();
                            }
                        }
                    });
                    errDialog.setValues(R.string.facebook_connection_title, R.string.facebook_disconnect_confirmation, R.string.Continue, R.string.cancel);
                    errDialog.show();
                }
            }
        }
    }

    /**
     * Geo switch listener for API 14 and up. It forwards the new state to geoClicked.
     */
    private CompoundButton.OnCheckedChangeListener getGeoCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    geoClicked(buttonView, isChecked);
            }
        };
    }

    /**
     * Geo switch listener for older APIs. It reads the toggled state from the button.
     */
    private View.OnClickListener getGeoClickedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundButton buttonView = (CompoundButton) v;
                geoClicked(buttonView, buttonView.isChecked());
            }
        };
    }

    /**
     * Requires a non-empty row text, not strVal. Turning off disables geo, stores false under
     * permission/proximityServices, records the change and stops geo tracking. Turning on follows
     * the version-specific path below. A non-SwitchItem tag is ignored.
     */
    private void geoClicked(CompoundButton buttonView, boolean isChecked) {
        if (getActivity() != null) {
            try {
                SwitchItem data = (SwitchItem) buttonView.getTag(R.id.SWITCH_ITEM_DATA);
                if (null != data && !TextUtils.isEmpty(data.text)) {
                    if (isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From Android M, response code 0 enables geo and tracking at once.
                            // Code -100 opens a dialog pointing to location settings, and closing
                            // it rebinds the switch to the stored state. Any other code changes
                            // nothing here.
                            int responseCode = PermissionHelper.Instance.onRequestLocationPermission(getActivity());
                            if ( responseCode == 0)
                            {
                                GeoManager.Instance.enableGeo(getActivity());
                                CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                                logGeoAnalytics(true);
                            }else if (responseCode == -100){
                                PermissionHelper.Instance.openDialogSettingLocation(getActivity(), new ErrorDialog.ErrorDialogListener() {
                                    @Override
                                    public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                        revertGeoUI();
                                    }
                                });
                            }

                        } else {
                            // Below Android M there is no runtime permission, so an HTML
                            // confirmation dialog asks instead. The positive button enables geo,
                            // stores true under permission/proximityServices and turns tracking
                            // on; any other button rebinds the switch.
                            ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                                @Override
                                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                                        GeoManager.Instance.enableGeo(getActivity());
                                        PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", true);
                                        logGeoAnalytics((buttonClicked == ErrorDialog.ErrorDialogButton.Positive));
                                        CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(true);
                                    } else {
                                        revertGeoUI();
                                    }
                                }
                            });
                            errorDlg.setValues(getString(R.string.geo_location_permissions_title), getString(R.string.geo_location_permissions_body), getString(R.string.geo_location_permissions_enable_button_text), getString(R.string.geo_location_permissions_cancel_button_text));
                            errorDlg.isHtml(true);
                            errorDlg.show();
                        }
                    } else {
                        GeoManager.Instance.disableGeo(getActivity());
                        PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", false);
                        logGeoAnalytics(false);
                        CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(false);
                    }
                }
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Clears the pending operation and rebinds the connection list, so a cancelled connect or
     * unlink shows the switch as it was before.
     */
    @Override
    protected void onFacebookLoginCancelled() {
        Logger.d("The user has canceled the operation");
        mFBOp = SocialManager.FacebookOperation.None;
        revertConnectionUI();
    }

    /**
     * The error string and the analytics event are both chosen from mFBOp while it still holds the
     * operation in progress. mFBOp is reset only after both are read. Example: during an unlink
     * the user sees error_generic_fb_disconnect and a disconnect event is recorded.
     */
    @Override
    protected void onFacebookLoginError(FacebookException exception) {
        if (null == exception) {
            Logger.d("Error in Facebook login");
        } else {
            Logger.d(exception.toString());
            Logger.logException(exception);
        }
        int resid = R.string.error_generic_fb_login;
        if (mFBOp == SocialManager.FacebookOperation.Deauthorize) {
            resid = R.string.error_generic_fb_disconnect;
        }

        reportAnalytics((mFBOp == SocialManager.FacebookOperation.Deauthorize ? AnalyticsEvent.ACTION_SETTINGS_DISCONNECT : AnalyticsEvent.ACTION_SETTINGS_CONNECT), "FB", "fail", getString(resid));
        revertConnectionUI();
        displayMessage(R.string.facebook_connection_title, getString(resid));
        mFBOp = SocialManager.FacebookOperation.None;
    }

    /**
     * Continues a Facebook login only when the graph response has no error and user info is
     * present. It needs both the token and the JSON id. Example: a reply without a name still
     * proceeds with a null full name; a reply without an id skips the name too and goes to the
     * invalid-credentials error.
     */
    @Override
    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject userInfo, GraphResponse response) {
        // get the FB user info (facebook token and userid)
        boolean err = false;

        if (response.getError() == null && userInfo != null) {
            Logger.d(String.format("Obtained FB user info:%s", String.valueOf(userInfo)));
            // get the user info
            String fbUserId = null, fbToken = null, fullusername = null, zipCode = null;

            try {
                fbToken = (accessToken == null ? null : accessToken.getToken());
                try {
                    fbUserId = userInfo.getString("id");
                    fullusername = userInfo.getString("name");
                } catch (JSONException e) {
                }

                if (fbUserId != null && fbToken != null) {
                    // For an unlink, a permissions graph request is sent, and unlinkFromCloud runs
                    // in its completion callback whatever that response holds.
                    if (mFBOp == SocialManager.FacebookOperation.Deauthorize) {
                        final String fbId = fbUserId;
                        final String fbToken2 = fbToken;
                        new GraphRequest( accessToken, "/{user-id}/permissions", null, HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                unlinkFromCloud(fbId, fbToken2);
                            }
                        }).executeAsync();
                    } else {
                        // Connect path: the zip code passed here is always null, because nothing
                        // in this method assigns it.
                        loginToCloud(fbUserId, fbToken, fullusername, zipCode);
                    }

                } else {
                    Logger.e("Error - invalid Facebook credentials.");
                    err = true;
                }

            } catch (Exception ex) {
                Logger.e("Exception while logging in using Facebook.");
                Logger.logException(ex);
                err = true;
            }

        } else {
            err = true;
            Logger.e("Error Getting FB user info...");
            if (response.getError() != null && !TextUtils.isEmpty(response.getError().getErrorMessage())) {
                Logger.e(response.getError().getErrorMessage());
            }
        }

        // Every failure above, whether no user info, missing credentials or an exception, ends in
        // this one block: a report, a rebind of the switch and a message, with texts chosen by
        // mFBOp.
        if (err) {

            int resid = R.string.error_generic_fb_login;
            if (mFBOp == SocialManager.FacebookOperation.Deauthorize) {
                resid = R.string.error_generic_fb_disconnect;
            }

            reportAnalytics((mFBOp == SocialManager.FacebookOperation.Deauthorize ? AnalyticsEvent.ACTION_SETTINGS_DISCONNECT : AnalyticsEvent.ACTION_SETTINGS_CONNECT), "FB", "fail", getString(resid));

            revertConnectionUI();

            displayMessage(R.string.facebook_connection_title, getString(resid));
        }

        // mFBOp is reset even though the unlink or cloud login may still be running. Those later
        // callbacks do not read it.
        mFBOp = SocialManager.FacebookOperation.None;
    }

    /**
     * The Facebook SDK logout and its analytics run only when a current token exists. appLogout
     * runs either way, so the app account is always signed out.
     */
    private void facebookLogout() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {

            LoginManager lm = LoginManager.getInstance();
            lm.logOut();

            if (Config.Instance.getConfigBoolVal(1010)) {
                reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_DISCONNECT, "FB", "success", "user signout success");
            }
        }
        appLogout();
    }

    /**
     * The operation flag is set before getFacebookMeInfo so the login callbacks treat the result
     * as an unlink. With an empty token the method only logs, and neither the flag nor the switch
     * is changed.
     */
    private void deauthAppAndUnLink() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        String token =  (accessToken == null ? null : accessToken.getToken());
        if (TextUtils.isEmpty(token)) {
            Logger.e("Facebook token is invalid");
        } else {
            // set flag so that we know we're unlinking
            mFBOp = SocialManager.FacebookOperation.Deauthorize;
            getFacebookMeInfo(accessToken);
            if (Config.Instance.getConfigBoolVal(1010)) {
                reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_DISCONNECT, "FB", "success", "user unlink success");
            }
        }
    }

    /**
     * When the login state is 1, the Facebook account is linked to the current user. Otherwise a
     * new external user is created. If creation returns code 5, the Facebook id and token are used
     * to log in instead. Any other creation error rebinds the switch and shows the mapped error.
     */
    private void loginToCloud(String fbUserId, String fbToken, final String fullusername, final String zipCode) {
        final FacebookUser fbUser = new FacebookUser(fbUserId, fbToken);

        if (AuthManager.Instance.getLoginState() == 1) {
            // the user is already logged in - link this FB account to their
            // current identity.
            // if link exists already, the server will return a bit of info
            // saying so.
            AuthManager.Instance.linkExternalAccount(new ExternalAccount(fbUser), new OperationListener() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg) {
                    String errText = getString(R.string.facebook_connect_success_msg);
                    // Codes 0 and 13 both count as success. Example: code 13 shows
                    // facebook_connect_success_msg and leaves the switch on; code 7 shows the
                    // mapped error and rebinds the list.
                    boolean err = (errorCode != 0 && errorCode != 13);

                    if (err) {
                        errText = getString(ServerManager.getErrorStringResource(errorCode, R.string.facebook_connect_generic_error_msg));
                        revertConnectionUI();
                    }

                    reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", (err ? "fail" : "success"), (err ? errText : null));
                    displayMessage(R.string.facebook_connection_title, errText);
                }
            });
        } else {
            // the user is being registered or connected in this case.
            final NewExternalUser newExtUser = new NewExternalUser(fbUser);

            AuthManager.Instance.createUser(newExtUser, new OperationListener() {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg) {
                    if (errorCode == 0) {

                        if (CoreApplication.getInstance().usingAppetizeSDK()) {
                            // After a new registration, the user is also registered with the
                            // Appetize service using the external id, a password made from that id
                            // plus a fixed suffix, the full name and the zip code. The success
                            // message is shown whatever that registration returns; only the
                            // analytics differ.
                            AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(), newExtUser.getExternalId(), (newExtUser.getExternalId() + "APPETIZE_PASSWORD_SALT"), fullusername, zipCode, new OperationListener() {
                                @Override
                                public void onOperationComplete(int errorCode, String errorMsg) {
                                    if (errorCode == 0) {
                                        reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "success", "new FB registration");
                                    } else {
                                        reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB-APPETIZE", "fail", "Appetize error");
                                    }
                                    displayMessage(R.string.facebook_connection_title, getString(R.string.facebook_connect_success_msg));
                                }
                            });
                        } else {
                            reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "success", "new FB registration");
                            displayMessage(R.string.facebook_connection_title, getString(R.string.facebook_connect_success_msg));
                        }
                    } else if (errorCode == 5) {
                        // if it failed because the extID is already used, we need to log the user in using the external ID.
                        AuthManager.Instance.loginUser(1, fbUserId, fbToken, new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                if (errorCode == 0) {
                                    if (CoreApplication.getInstance().usingAppetizeSDK()) {
                                        String loginID = fbUserId + "APPETIZE_PASSWORD_SALT";
                                        AppetizeManager.Instance.loginUserWithAppetize(CoreApplication.getInstance(), fbUserId, loginID, new OperationListener() {
                                            @Override
                                            public void onOperationComplete(int errorCode, String errorMsg) {
                                                if (errorCode == 0) {
                                                    reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "success", null);
                                                } else {
                                                    reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB-APPETIZE", "fail", errorMsg);
                                                }

                                                displayMessage(R.string.facebook_connection_title, getString(R.string.facebook_connect_success_msg));
                                            }
                                        });
                                    } else {
                                        reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "success", null);
                                        displayMessage(R.string.facebook_connection_title, getString(R.string.facebook_connect_success_msg));
                                    }
                                } else {
                                    revertConnectionUI();
                                    reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "fail", errorMsg);
                                    displayMessage(R.string.facebook_connection_title,
                                            getString(ServerManager.getErrorStringResource(errorCode, R.string.facebook_connect_generic_error_msg)));
                                }
                            }
                        });
                    } else {
                        reportAnalytics(AnalyticsEvent.ACTION_SETTINGS_CONNECT, "FB", "fail", errorMsg);

                        revertConnectionUI();
                        displayMessage(R.string.facebook_connection_title,
                                getString(ServerManager.getErrorStringResource(errorCode, R.string.facebook_connect_generic_error_msg)));
                    }
                }
            });
        }
    }

    /**
     * Codes 0 and 14 both count as a finished unlink and are only logged. Any other code rebinds
     * the switch and shows the mapped disconnect error.
     */
    private void unlinkFromCloud(String fbUserId, String fbToken) {
        AuthManager.Instance.unlinkExternalAccount(new ExternalAccount(new FacebookUser(fbUserId, fbToken)), new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (errorCode == 0 || errorCode == 14) {
                    Logger.d("Successfully unlinked external account.");
                } else {
                    revertConnectionUI();
                    displayMessage(R.string.facebook_connection_title,
                            getString(ServerManager.getErrorStringResource(errorCode, R.string.facebook_disconnect_generic_error_msg)));
                }
            }
        });
    }

    /**
     * Unlike logout, this shows no dialog: handleUserLogout runs right in the completion callback
     * for every error code. The user id is read before the request so the callback gets the
     * signed-out account's id.
     */
    private void appLogout() {
        final String userId = AuthManager.Instance.getUserId();
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {
                if (CoreApplication.getInstance().usingAppetizeSDK()) {
                    if ( !AppetizeManager.Instance.logoutuserFromAppetize(CoreApplication.getInstance())) {
                        Logger.d("Error logging out from Appetize");
                    }
                }
                Logger.d(String.format("Logged out from the app. code:%d, Msg:%s", errorCode, errorMsg == null ? "null" : errorMsg));
                handleUserLogout(userId);
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. This matters because the server and SDK
     * callbacks that call it can arrive after the user has left the screen.
     */
    private void displayMessage(int title, String msg) {
        if (getActivity() != null) {
            ErrorDialog errDlg = new ErrorDialog(getActivity());
            errDlg.setValues(title, msg);
            errDlg.show();
        }
    }

    /**
     * Row 0 carries the first config title with a sign-in or sign-out label; the remaining rows
     * show the signed-in user's name and appear only while signed in. Example: three configured
     * items give three rows when signed in and one row when signed out. Returns null when the
     * group or its items are missing or empty.
     */
    private ArrayList<TextListAdapter.Item> getCollegeSportsItems() {
        ArrayList<TextListAdapter.Item> listItems = null;
        if (mConfig.getCollegeSports() != null && mConfig.getCollegeSports().getItems() != null && mConfig.getCollegeSports().getItems().length != 0) {
            final SettingsActivityConfig.SettingsItem[] configItems = mConfig.getCollegeSports().getItems();
            listItems = new ArrayList<TextListAdapter.Item>();
            TextListAdapter tempAdapter = new TextListAdapter(null, 0, (List<String>) null);
            boolean loggedIn = isLoggedIntoCollegeSportsLive();

            for (int idx = 0; idx < configItems.length; idx++) {
                if (idx == 0){
                    listItems.add(tempAdapter.new Item(configItems[ idx ].getTitle(), getString( (loggedIn ? R.string.college_sports_sign_out: R.string.college_sports_sign_in)), true));
                }else{
                    if (loggedIn) {
                        listItems.add(tempAdapter.new Item(configItems[ idx ].getTitle(), getCollegeSportLiveUserName(), false));
                    }
                }
            }
        }
        return listItems;
    }
    /**
     * Returns null when detached or when the helper has no base tag group; otherwise one switch
     * row per tag.
     */
    private List<SwitchItem> getBaseNotificationItems() {
        List<SwitchItem> listItems = null;
        if (getActivity() != null) {
            PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
            NotificationTagGroup group = pushHelper.getBaseNotificationTagGroup(getActivity());

            if (group != null) {
                listItems = getNotificationSwitchItems(getActivity(), group.getNotificationTagTitles(), group.getNotificationTagCodes());
            }
        }
        return listItems;
    }

    /**
     * Pairs titles with tags by index, so tags must have at least as many entries as titles.
     * Example: titles A and B, tags a and b, current tags {b} give A off and B on. Null or empty
     * titles give an empty list, and a null tag set from the helper counts as no tags selected.
     */
    private static List<SwitchItem> getNotificationSwitchItems(Context context, String[] titles, String[] tags) {
        List<SwitchItem> listItems = new ArrayList<SwitchItem>();
        if (titles != null) {
            if (titles != null && titles.length > 0) {
                PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
                Set<String> selection = pushHelper.getTags(context);
                if (selection == null) {
                    selection = new HashSet<String>();
                }

                for (int i = 0; i < titles.length; i++) {
                    SwitchItem item = new SwitchItem();
                    item.text = titles[ i ];
                    item.state = selection.contains(tags[ i ]) ? 1 : 0;
                    item.strVal = tags[ i ];
                    listItems.add(item);
                }
            }
        }
        return listItems;
    }

    /**
     * Wraps the helper's titles in a fixed-size list, or returns null when the helper has none.
     */
    private List<String> getComplexNotificationTitles() {
        PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
        String[] titles = pushHelper.getComplexNotificationTitles();

        return titles == null ? null : Arrays.asList(titles);
    }

    /**
     * Titles come from the connections config, falling back to settings_connections_item_titles. A
     * row reflects the linked state of account type 1 when its config action type is 1 or its
     * title is "Facebook" ignoring case; every other row starts off. Config items are indexed by
     * the same position as the titles, so the two must line up.
     */
    private List<SwitchItem> getConnectionItems() {
        final SettingsActivityConfig.SettingsGroup group = mConfig.getConnections();
        String[] titles = group != null ? mConfig.getTitles(group.getItems()) : null;

        if (titles == null) {
            titles = getResources().getStringArray(R.array.settings_connections_item_titles);
        }
        List<SwitchItem> listItems = new ArrayList<SwitchItem>();

        if (titles != null && titles.length != 0) {
            final SettingsActivityConfig.SettingsItem[] configItems = group == null ? null : group.getItems();
            for (int idx = 0; idx < titles.length; idx++) {
                SwitchItem item = new SwitchItem();
                item.text = titles[ idx ];


                if (configItems != null && configItems[idx].getActionType() == 1 ||
                        "Facebook".compareToIgnoreCase(titles[ idx ]) == 0) {

                    item.state = (AuthManager.Instance.isAccountLinked(1) ? 1
                            : 0);
                } else {
                    item.state = 0;
                }
                listItems.add(item);
            }
        } else {
            Logger.d("No settings connection definitions found in the arrays file.");
        }
        return listItems;
    }

    /**
     * Each row's strVal is the analytics event at the same index, or empty when there are fewer
     * events than titles. Example: two titles and one event leave the second row's strVal empty.
     * Every row starts in the same state, taken from doesUserWantProximityServices. When the
     * config gives no titles, both titles and events come from resources.
     */
    private List<SwitchItem> getGeoItems() {
        String[] titles = mConfig.getGeo() != null ? mConfig.getTitles(mConfig.getGeo().getItems()) : null;

        String[] events = (mConfig.getGeo() == null || mConfig.getGeo().getItems() == null || mConfig.getGeo().getItems().length <= 0) ? null : new String[mConfig.getGeo().getItems().length];
        if (events != null) {
            for (int i = 0; i < mConfig.getGeo().getItems().length; i++) events[ i ] = mConfig.getGeo().getItems()[ i ].getAnalyticsEvent();
        }
        if (titles == null) {
            titles = getResources().getStringArray(R.array.settings_geo_item_titles);
            events = getResources().getStringArray(R.array.settings_geo_analytics_events);
        }
        List<SwitchItem> listItems = new ArrayList<SwitchItem>();

        if (titles != null && titles.length != 0) {
            for (int idx = 0; idx < titles.length; idx++) {
                SwitchItem item = new SwitchItem();
                item.text = titles[ idx ];
                item.strVal = ((events != null && events.length > idx) ? events[ idx ] : "");
                item.state = (GeoManager.Instance.doesUserWantProximityServices() ? 1 : 0);
                listItems.add(item);
            }
        } else {
            Logger.d("No settings geo definitions found in the arrays file.");
        }

        return listItems;
    }

    /**
     * Config rows whose action data contains "myprofile" change with the login state. When the
     * state is not 1 the title becomes login_settings. When the state is 1 and the auth source is
     * 1 the title becomes view_profile. The detail shows login_with_fb whenever the auth source is
     * 1, whatever the login state. Without config items, plain titles come from
     * settings_edit_profile_item_titles.
     */
    private ArrayList<TextListAdapter.Item> getEditProfileItems() {
        ArrayList<TextListAdapter.Item> listItems = new ArrayList<TextListAdapter.Item>();
        TextListAdapter tempAdapter = new TextListAdapter(null, 0, (List<String>) null);
        if (mConfig.getMyProfile() != null && mConfig.getMyProfile().getItems() != null && mConfig.getMyProfile().getItems().length != 0) {
            final SettingsActivityConfig.SettingsItem[] configItems = mConfig.getMyProfile().getItems();
            for (int idx = 0; idx < configItems.length; idx++) {
                String actionData = configItems[ idx ].getActionData();
                boolean isFbUser = false;
                if (1 == AuthManager.Instance.getAuthSource()) {
                    isFbUser = true;
                }
                String title = configItems[ idx ].getTitle();
                if (actionData != null && actionData.contains("myprofile")) {
                    if (AuthManager.Instance.getLoginState() != 1) {
                        title = getString(R.string.login_settings);
                    } else if (isFbUser) {
                        title = getString(R.string.view_profile);
                    }
                }
                listItems.add(tempAdapter.new Item(title, (actionData != null && actionData.contains("myprofile") && isFbUser ? getString(R.string.login_with_fb) : ""), true));
            }
        } else {
            String[] titles = getResources().getStringArray(R.array.settings_edit_profile_item_titles);
            for (int idx = 0; idx < titles.length; idx++) {
                listItems.add(tempAdapter.new Item(titles[ idx ], "", true));
            }
        }
        return listItems;
    }
   /**
    * The config branch builds a growable list, while the resource branch returns a fixed-size list
    * from Arrays.asList; neither is modified afterwards.
    */
   private List<String> getLearnItems() {
        List<String> listItems = null;
        if (mConfig.getLearn() != null && mConfig.getLearn().getItems() != null && mConfig.getLearn().getItems().length != 0) {
            final SettingsActivityConfig.LearnItem[] configItems = mConfig.getLearn().getItems();
            listItems = new ArrayList<String>();
            for (SettingsActivityConfig.LearnItem item : configItems) {
                listItems.add(item.getTitle());
            }
        } else {
            listItems = Arrays.asList(getResources().getStringArray(R.array.settings_learn_item_titles));
        }
        return listItems;
    }

    /**
     * Rebinding rebuilds the switch states from AuthManager. The height is not recalculated
     * because the number of rows stays the same.
     */
    private void revertConnectionUI() {
        bindConnectionList();
    }

    /**
     * Rebinding reads doesUserWantProximityServices again, so the switch matches the stored
     * preference rather than the last touch.
     */
    private void revertGeoUI() {
        bindGeoList();
    }

    /**
     * Does nothing unless flag 1010 is set, and leaves out any empty value. Example: source FB,
     * result success and a null msg record an event with only the source and result properties.
     */
    private void reportAnalytics(AnalyticsEvent analyticsEvent, String source, String result, String msg) {
        if (Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> values = new HashMap<AnalyticsEventProperty, String>();
            if (!TextUtils.isEmpty(source)) {
                values.put(AnalyticsEventProperty.source, source);
            }
            if (!TextUtils.isEmpty(result)) {
                values.put(AnalyticsEventProperty.result, result);
            }
            if (!TextUtils.isEmpty(msg)) {
                values.put(AnalyticsEventProperty.msg, msg);
            }
            AnalyticsManager.Instance.recordEvent(analyticsEvent, values);
        }
    }

    /**
     * Returns the login state read on entry. When it is not 1 and an activity is attached, a
     * sign-in prompt is shown, and choosing Sign In forwards nextIntent through showLandingScreen.
     * The method does not wait for the dialog, so callers only compare the result with 1.
     */
    private int ensureLogin(final  Intent nextIntent){
        int loginState = AuthManager.Instance.getLoginState();
        if (1 != AuthManager.Instance.getLoginState() && getActivity() != null) {

            ErrorDialog errDialog = new ErrorDialog( getActivity(), new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                        showLandingScreen(nextIntent);
                    }
                }
            });
            errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_text, R.string.Sign_In, R.string.cancel);
            errDialog.show();
        }
        return loginState;
    }

    /**
     * Asks, through a local broadcast of ACTION_FORCE_AUTH, for the landing screen to be shown
     * again. The intent to open afterwards goes in the nextintent extra, and data is set to 1.
     */
    private void showLandingScreen(Intent nextIntent){

        // go to landing screen (show it again)
        Intent intent = new Intent( BaseActivity.ACTION_FORCE_AUTH);

        intent.putExtra("nextintent", nextIntent);
        intent.putExtra( "data", 1 );

        CoreApplication.getInstance().localBroadcast( intent );
    }

    /**
     * The footer is inflated against the list for its layout params but not attached by inflate;
     * addFooterView attaches it. Nothing happens when the fragment is detached.
     */
    private void addFooter(ListView listview) {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            TextView textView = (TextView) inflater.inflate(R.layout.footer_setting_more_sports, listview, false);
            if (listview != null && textView != null) {
                listview.addFooterView(textView);
            }
        }
    }

    /**
     * Scope of user when the permission location was revoked outside the app.
     * Remove the location permission, update the UI and remove the token from the push notification server.
     */
    private void manageLocationToggle() {
        // Turns geo off, stores false under permission/proximityServices, stops geo tracking and
        // rebinds the location list. No analytics are recorded here, unlike in geoClicked.
        if (getActivity() != null) {
            GeoManager.Instance.disableGeo(getActivity());
            PreferencesManager.Instance.storeKeyValue(Boolean.class, "permission", "proximityServices", false);
            CoreApplication.getInstance().getPushNotificationHelper().enableGeoTracking(false);
            revertGeoUI();
        }
    }

    /**
     * Under flag 1010, records the setting change with a yes or no result, an accepted or declined
     * event, and a tracked event labelled On or Off.
     */
    public void logGeoAnalytics (boolean on){
        if (Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty,String> values = new HashMap<AnalyticsEventProperty,String>();
            values.put(AnalyticsEventProperty.type, "PROXIMITY_SERVICES");
            values.put(AnalyticsEventProperty.result, (on ? "yes" : "no"));
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_SETTINGS_GEO_LOCATION, values);
            AnalyticsManager.Instance.recordEvent(on ? AnalyticsEvent.ACTION_GEO_LOCATIONS_ACCEPTED : AnalyticsEvent.ACTION_GEO_LOCATIONS_DECLINED);
            AnalyticsManager.Instance.trackGoogleEvent("Setting", "Proximity Services", on ? "On" : "Off", false);
        }
    }

    /**
     * Any exception from the college sports login manager is logged and counted as not signed in.
     */
    private boolean isLoggedIntoCollegeSportsLive() {
        boolean isUserLoggedIn = false;
        try {
            isUserLoggedIn = CBSLiveLoginManager.INSTANCE.isUserLoggedIn(getActivity());
        }catch (Exception ex){
            Logger.logException(ex);
        }
        return isUserLoggedIn;
    }

    /**
     * Any exception is logged and an empty name is returned, so the row shows a blank detail
     * instead of failing.
     */
    private String getCollegeSportLiveUserName() {
        String collegeSportLiveUserName = "";
        try {
            collegeSportLiveUserName = CBSLiveLoginManager.INSTANCE.getCBSUserEmail(getActivity());
        }catch (Exception ex){
            Logger.logException(ex);
        }
        return collegeSportLiveUserName;
    }

    /**
     * Sign-out shows the progress dialog and always hides it in success, failure and exception
     * paths. Sign-in opens the manager's own login dialog without a progress dialog. After either
     * succeeds, the list is rebound and resized, because the number of rows changes between the
     * signed-in and signed-out states.
     */
    private void loginToCollegeSportsLive(boolean toLogout) {
        if (toLogout){
            try{
                showProgressAnimation(true);
                CBSLiveLoginManager.INSTANCE.logoutFromCBSLive(getActivity(), new CBSLoginInterface() {

                    @Override public void onSuccess() {
                        bindCollegeSportsList();
                        // Rebinding alone keeps the old height, so the height is measured again.
                        // Example: three configured items go from three rows to one on sign-out.
                        ListView listView = (ListView) mView.findViewById(R.id.lvCollegeSports);
                        setListViewHeightBasedOnChildren(listView);
                        showProgressAnimation(false);
                        if (getActivity() != null){
                            Toast.makeText(getActivity(),  getString( R.string.college_sports_logout_success), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override public void onFailure() {
                        showProgressAnimation(false);
                        handleCollegeSportsLiveError(false);
                    }

                });
            } catch (Exception ex){
                showProgressAnimation(false);
                Logger.logException(ex);
                handleCollegeSportsLiveError(false);
            }
        }else{
            try{
                CBSLiveLoginManager.INSTANCE.launchLoginDialog(getActivity(), new CBSLoginInterface() {

                    @Override public void onSuccess() {
                        bindCollegeSportsList();
                        ListView listView = (ListView) mView.findViewById(R.id.lvCollegeSports);
                        setListViewHeightBasedOnChildren(listView);
                        if (getActivity() != null){
                            Toast.makeText(getActivity(),  getString(R.string.college_sports_login_sucess), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override public void onFailure() {
                        handleCollegeSportsLiveError(true);
                    }
                }, new CBSLiveLoginManager.LoginCancelListener() {
                    // A cancelled or dismissed login dialog needs no undo, because the row is
                    // plain text and nothing was changed.
                    @Override
                    public void onLoginDialogCancel() {
                        // Do nothing
                    }
                    @Override
                    public void onLoginDialogDismiss() {
                        // Do nothing
                    }
                });
            } catch (Exception ex){
                Logger.logException(ex);
                handleCollegeSportsLiveError(true);
            }
        }
    }

    /**
     * Shows a sign-in or sign-out error titled to match the operation. Nothing happens when the
     * fragment is detached.
     */
    private void handleCollegeSportsLiveError(boolean loginOperation){
        if (getActivity() != null) {
            ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                 //nothing to do
                }
            });
            errorDlg.setValues( (loginOperation ? R.string.college_sports_sign_in : R.string.college_sports_sign_out), (loginOperation ? R.string.college_sports_login_error : R.string.college_sports_logout_error) );
            errorDlg.show();
        }
    }

    /**
     * Creates the dialog lazily on the first show and only shows or dismisses it when its visible
     * state has to change, so repeated calls with the same value do nothing.
     */
    @Override
    protected void showProgressAnimation(boolean show) {
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog();
            }
            if (!mProgressDialog.isShowing()) mProgressDialog.show();
        }else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        }
    }

    /**
     * Holds the single progress dialog for this fragment. It is created on first use by
     * showProgressAnimation.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * requestWindowFeature is called before the dialog is first shown. The loading message is set
     * only below Lollipop, and the window background is transparent.
     */
    @Override
    protected ProgressDialog createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mProgressDialog.setMessage(getString(R.string.default_loading_dialog_text));
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCanceledOnTouchOutside(true);
        return mProgressDialog;
    }

}
