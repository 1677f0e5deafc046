/*
 * Shows a list of segment switches that turn push-notification tags on or off, optionally
 * subscribing the user to server-side groups. onResume, for config type 4 with the MyGroups
 * notification type, runs SegmentsInitTask, which refreshes segments and then restarts the loader.
 * The loader queries the provider for segments together with the user's subscription.
 * onLoadFinished turns the rows into switch items and rebuilds mSubscribedIds. A switch click
 * updates the push tags and, for groups, subscribes in the background. It reads mSubscribedIds to
 * decide between subscribing and re-enabling notifications.
 */
package com.melvoto.android.core.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.config.activity.GenericListActivityConfig;
import com.melvoto.android.core.fragment.GenericSwitchListFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GenericListActivity 
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, GenericSwitchListFragment.GenericSwitchListListener{

    /**
     * Alias of the subquery column; a non-null value in it marks the segment as subscribed.
     */
    private final String SUBSCRIBED_SEGMENT_ID = "subscribed_segment_id";
    private final String mLogTag = "GENERIC_LIST_ACTIVITY";

    private AnalyticsEvent viewEvent = null;
    private AdDestination adDestination = null;

    private GenericListActivityConfig mConfig = null;

    /**
     * Read from the intent extra "data2" in onCreate, defaulting to the value for 1.
     */
    private PushNotificationHelper.NotificationType mNotificationType = PushNotificationHelper.NotificationType.Static;
    /**
     * Replaced on each load; click handling and the background task read and update it.
     */
    private Set<Integer> mSubscribedIds = null;

    /**
     * The switch list fragment created in bindWidgets; loads and click results are pushed into it.
     */
    GenericSwitchListFragment mFragment = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config and notification type are set before super.onCreate so both exist for everything
        // after it.
        initConfig();
        
        mNotificationType = PushNotificationHelper.NotificationType.fromInt(getIntent().getIntExtra("data2", 1));            

        super.onCreate(savedInstanceState);
        
        // Without a navigate-up intent, the layout gets the navigation menu or none based on
        // config; otherwise it gets an up button.
        if (TextUtils.isEmpty(mConfig.getNavigateUpIntent())) {              
            if (mConfig.isLeftNavigationEnabled()){                
                setContentViewWithNavigationMenu(R.layout.activity_generic_list);
            } else {                
                setContentView(R.layout.activity_generic_list);
            }
        } else {
            setContentViewWithUp(R.layout.activity_generic_list);
        }
                
        bindWidgets();

        if (mConfig.getType() == 4 &&
                mNotificationType == PushNotificationHelper.NotificationType.MyGroups){
            // Initialize segment tags
            SegmentsManager.Instance.init();
        }
    }

    /**
     * Builds the segments query; the provider URI is the MyGroupsList one, and the same id is used
     * when restarting the loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This id is quoted into the SQL text of the subquery below.
        String userId = AuthManager.Instance.getUserId();

        if (TextUtils.isEmpty(userId)) {
            // A missing id is replaced by a fixed placeholder so the query can still be built.
            userId = "aaaaddddaaaaddadadfsdfadfadsfdf"; // Invalid Id
            Logger.e(mLogTag, "Error obtaining UserID");
        }

        // Columns of the segments list, plus the user's subscription for each segment
        final String[] PROJECTION = { "_id",
                "segment_id", "segment_name",
                "segment_info", "segment_tag",
                "thumb_url", 
                String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = %s)) AS %s", 
                        "item_id", 
                        "user_feed", 
                        "user_feed", 
                        "item_id", 
                        "segments", 
                        "segment_id", 
                        "user_id", 
                        DatabaseUtils.sqlEscapeString(userId),
                        SUBSCRIBED_SEGMENT_ID)};

        // Sorts by segment name, ignoring case, in ascending order.
        final String sortOrder = String.format("%s COLLATE NOCASE ASC", "segment_name");
        
        // Currently null, so every row behind the URI is returned.
        String selection = getSelectionQuery();
                    
        return new CursorLoader(this, TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList), PROJECTION,
                selection, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Set the data into the UI
        ArrayList<SwitchItem> items = null;

        // Reset before reading so stale subscriptions from an earlier load never survive.
        mSubscribedIds = new HashSet<Integer>();

        // An empty or null cursor leaves items null, and the fragment is given null.
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {

            items = new ArrayList<SwitchItem>();
            PushNotificationHelper helper = CoreApplication.getInstance().getPushNotificationHelper();
            Set<String> tags = helper.getTags(this);

            // No stored tags means every switch starts off.
            if (tags == null) {
                tags = new HashSet<String>();
            }

            int segmentsCol = data.getColumnIndex("segment_name");
            int segIdCol = data.getColumnIndex("segment_id");
            int segTagCol = data.getColumnIndex("segment_tag");
            int subscribedSegCol = data.getColumnIndex(SUBSCRIBED_SEGMENT_ID);

            do {

                SwitchItem item = new SwitchItem();
                item.type = 1;
                item.text = data.getString(segmentsCol);
                item.intVal = data.getInt(segIdCol);
                item.strVal = data.getString(segTagCol);
                // A switch is on when its segment tag is among the locally stored push tags; for
                // example, tags {"news"} and a row tagged "news" give state 1.
                item.state = tags.contains(item.strVal) ? 1 : 0;

                items.add(item);

                // Any non-null subquery value counts as subscribed, whatever the item id.
                if (data.getString(subscribedSegCol) != null) {
                    mSubscribedIds.add(item.intVal);
                }

            } while (data.moveToNext());

        }

        mFragment.setItems(items);

        showProgressAnimation(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }
    
    /**
     * Only config type 4 has behaviour; every other type just returns true.
     */
    @Override
    public boolean onSwitchItemClicked(SwitchItem item, int positionInGroup) {

        switch(mConfig.getType()) {        
        case 4:
            PushNotificationHelper helper = CoreApplication.getInstance().getPushNotificationHelper();

            // item.state is already the new switch position, so 1 means the user turned it on.
            if (item.state == 1) {
                helper.addTag(this, item.strVal);

                // If the groups are loading from the server, we need to subscribe the user
                // to the group so that they will get notifications for it
                if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups && item.intVal > 0) {                
    
                    new AsyncTask<Integer, Integer, SubscribeResult>() {
                         @Override
                         protected void onPreExecute() {
                             showProgressAnimation(true);
                         }
    
                         @Override
                         protected SubscribeResult doInBackground(Integer... params) {
                             SubscribeResult result;
                             // A group already subscribed only needs notifications re-enabled, and
                             // that boolean maps to code 0 on success or 1 on failure. Otherwise a
                             // subscription is attempted, and its status code is used directly or
                             // becomes 1 when it throws.
                             if (mSubscribedIds.contains(item.intVal)) {
                                 boolean updateStatus = SegmentsManager.Instance.updateGroupNotificationStatus(params[0], true);
    
                                 result = new SubscribeResult(
                                         GenericListActivity.this, updateStatus ? 0 : 1, params[0]);
                             } else {                            
                                 try {
                                     int subscribeStatus = SegmentsManager.Instance.subscribeToGroup(params[0], true);
                                     result = new SubscribeResult(GenericListActivity.this, subscribeStatus, params[0]);
    
                                 } catch (Exception e) {
                                     Logger.logException(e);
                                     result = new SubscribeResult(GenericListActivity.this, 1, params[0]);
                                 }                        
                             }
    
                             return result;
                         }
    
                         @Override
                         protected void onPostExecute(SubscribeResult result) {
                             showProgressAnimation(false);
    
                             // The dialog and state changes only follow a fresh subscribe, not a
                             // re-enable of an existing one.
                             if (!mSubscribedIds.contains(item.intVal)) {
                                 int resHeader;
                                 int resBody;
                                
                                 resHeader = (result.result == 0) ? 
                                         R.string.subscribe_from_push_notification_success_message_header : 
                                             R.string.subscribe_from_push_notification_error_message_header;
    
                                 // Code 0 gives the success text, 3 the network error text, and
                                 // any other code the generic error text.
                                 if (result.result == 0){
                                     resBody = R.string.subscribe_from_push_notification_success_message_body;
                                             
                                 } else if (result.result == 3) {
                                     resBody = R.string.subscribe_from_push_notification_network_error_message_body;
    
                                 } else {
                                     resBody = R.string.subscribe_from_push_notification_generic_error_message_body;
                                 }
    
                                 showProgressAnimation(false);
                                 ErrorDialog errDlg = new ErrorDialog(GenericListActivity.this);
                                 errDlg.setValues(resHeader, resBody);
                                 errDlg.show();
    
                                 // On success the group joins mSubscribedIds, so the next
                                 // switch-on only re-enables notifications. On failure the row is
                                 // redrawn switched off; for example, code 3 for group 7 shows the
                                 // network error and turns its switch back off.
                                 if (result.result == 0 ) {
                                     mSubscribedIds.add(result.groupId);
                                 } else {
                                     SwitchItem sw = new SwitchItem(item);
                                     sw.state = 0;
    
                                     mFragment.refreshItem(positionInGroup, sw);
                                 }
                             }
                         }
                     }.execute(item.intVal);
                }

            } else {
                helper.removeTag(this, item.strVal);
                
                // Turn off notifications for server-side groups
                if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups && item.intVal > 0) {
                    // Runs on the calling thread, unlike the subscribe path.
                    SegmentsManager.Instance.updateGroupNotificationStatus(item.intVal, false);
                }
            }
            
            // Log analytics data
            if (Config.Instance.getConfigBoolVal(1010)) {                
                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();

                map.put(AnalyticsEventProperty.type, item.strVal);
                // Reported as "yes" or "no" from the new switch state.
                map.put(AnalyticsEventProperty.result, (item.state == 0) ? "no" : "yes");

                AnalyticsManager.Instance.recordFlurryAnalytics(
                        AnalyticsEvent.ACTION_SETTINGS_PUSH_NOTIFICATION.toString(), map);                
                // The event value is 1 when notifications were switched off and 0 when they were
                // switched on.
                AnalyticsManager.Instance.trackGoogleEvent("Push Notifications", item.state == 0 ? "Notifications Off" : "Notifications On", item.text.toString(), item.state == 0 ? 1 : 0, getActivityTitle());

                // A title containing "sports" in any case is reported under "My Sports", and any
                // other title under "My Groups".
                String account = getActivityTitle().toLowerCase().contains("sports") ? "My Sports" : "My Groups";

                AnalyticsManager.Instance.trackGoogleEvent(
                        account,
                        item.state == 0 ? "Notifications Off" : "Notifications On",
                        item.text,
                        item.strVal,                                                                        
                        null,
                        null,
                        getActivityTitle(),
                        "Settings",
                        AuthManager.Instance.getLoginState(),
                        helper.getUserPushPreference(),
                        null,
                        item.strVal);
            }

            break;            
        }
        
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // The view event and screen view are sent on every resume while flag 1010 is set; the
        // screen view also needs a non-empty title.
        if (Config.Instance.getConfigBoolVal(1010)) {
            if (viewEvent != null) {
                AnalyticsManager.Instance.recordFlurryAnalytics(viewEvent.toString(), null);
            }

            if (!TextUtils.isEmpty(getActivityTitle())) {
                AnalyticsManager.Instance.trackAnalyticsScreenView(getActivityTitle(), this);
                AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(getActivityTitle(), this);
            }
        }

        // Ad registration needs flag 501 and a destination, and it is paired with unregistering in
        // onPause under the same check.
        if (Config.Instance.getConfigBoolVal(501)
                && adDestination != null) {
            registerForAds(adDestination, AdPosition.Bottom);
        }

        switch (mConfig.getType()){
        case 4:
            // For the groups list, init the activity 
            // with a fresh list of segments for the user
            if (mNotificationType == PushNotificationHelper.NotificationType.MyGroups) {
                // This is the only place the segments loader gets started, so other types and
                // notification types never load the list.
                new SegmentsInitTask().execute();
            }
            break;        
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Config.Instance.getConfigBoolVal(501)
                && adDestination != null) {
            // Mirrors the registration condition in onResume.
            unregisterFromAds();
        }
    }

    private void initConfig() {
        if (mConfig == null){
            // Loads once from the raw resource; onCreate relies on it being non-null afterwards.
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_generic_list, GenericListActivityConfig.class);
        }
    }
    
    private void bindWidgets() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        mConfig.getType();
        // A new fragment is made on every call and replaces whatever the container held, with the
        // intent extras passed on as its arguments.
        mFragment = new GenericSwitchListFragment();
        mFragment.setListener(this);
        Fragment fragment = mFragment;

        if (getIntent() != null && getIntent().getExtras() != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        
        trans.replace(R.id.FragContainer, fragment);

        trans.commit();
    }

    /**
     * Refreshes the user's segments in the background, then reloads the list.
     */
    private class SegmentsInitTask extends AsyncTask<Void, Void, Boolean> {

        public SegmentsInitTask() {}

        @Override
        protected void onPreExecute() {            
            showProgressAnimation(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // If the user is logged in, refresh the segments from the server
                if (AuthManager.Instance.getLoginState() != 0) {            
                    SegmentsManager.Instance.refreshUserSegments();
                }

                return true;

            } catch (Exception e) {
                Logger.logException(mLogTag, e);                
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {                        
            // The loader restarts whether or not the refresh worked, so the list always reloads
            // from the provider.
            getSupportLoaderManager().restartLoader(StatsBaseFragment.LoaderID.MyGroupsList.getValue(), null, GenericListActivity.this);            
        }
    }

    /**
     * Returning null applies no row filter to the segments query.
     */
    private String getSelectionQuery(){
        return null;
    }
}
