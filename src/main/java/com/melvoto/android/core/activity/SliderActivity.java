/*
 * Base activity for a swipeable pager of feed blocks. loadArguments reads the requested block ids,
 * the selected position and optional group types from the launching intent or its URI before the
 * base onCreate runs and a layout frame is chosen. The PagerHost methods forward to protected
 * hooks, so subclasses override the hooks rather than the interface. The loader asks the provider
 * for rows whose feed_item_id is among the requested ids, narrowed by group types when set.
 * onLoaderDataAvailable parses each row's json into a block and puts the blocks into mObjectArr in
 * id-list order, and getFragmentAt builds one page per block.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.interfaces.AdPosition;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.fragment.SliderFragment;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.ui.ModelType;

import java.util.HashMap;

public abstract class SliderActivity extends BaseActivity implements SliderFragment.PagerHost {
    /**
     * Blocks parsed from the cursor, ordered as in mObjectIDArr; null until data loads, after
     * discardData, or when the cursor is empty.
     */
    protected FeedBlockData[] mObjectArr = null;
    /**
     * Ids taken from the intent or URI; they drive both the SQL filter and the order of
     * mObjectArr.
     */
    protected int[] mObjectIDArr = null;
    /**
     * Position in mObjectIDArr, not in mObjectArr, of the block to show first; stays -1 when
     * loadArguments finds no matching extra.
     */
    protected int mSelectedIndex = -1;
    /**
     * Group types from the data3 extra; null means the query is not narrowed by group.
     */
    protected FeedManager.FeedGroupType[] mGroupTypes = null;

    protected boolean hasTransparentToolbar() { return false; }
    abstract protected boolean hasNavUpButton();
    abstract protected boolean hasNavMenu();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadArguments();
        //call the base class implement here after the arguments are set up
        super.onCreate(savedInstanceState);

        // The first flag that holds picks the frame: a navigation menu wins over an up button,
        // which wins over a transparent toolbar, and with none set the plain layout is used.
        if (hasNavMenu())
            this.setContentViewWithNavigationMenu(R.layout.activity_slider);
        else if (hasNavUpButton())
            this.setContentViewWithUp(R.layout.activity_slider);
        else if (hasTransparentToolbar())
            this.setContentViewWithoutToolbar(R.layout.activity_slider);
        else
            this.setContentView(R.layout.activity_slider);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are registered only when config flag 501 is on and the subclass names a destination;
        // any position other than Top, null included, becomes Bottom.
        if (Config.Instance.getConfigBoolVal(501)) {
            AdDestination dest = getAdDestination();
            if (dest != null) {
                AdPosition pos = getAdPosition();
                if (pos != AdPosition.Top)
                    pos = AdPosition.Bottom;
                registerForAds(dest, pos);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Uses the same checks as onResume, so unregistering happens only where onResume would
        // have registered.
        if (Config.Instance.getConfigBoolVal(501)) {
            AdDestination dest = getAdDestination();
            if (dest != null) {
                this.unregisterFromAds();
            }
        }
    }

    //region pager implementation


    @Override
    public Fragment getItem(int index) {
        return getFragmentAt(index);
    }

    @Override
    public int getSelectedIndex() {
        return getSelectedFragmentIndex();
    }

    @Override
    public int getCount() {
        return getTotalFragmentCount();
    }

    @Override
    public int getLoaderID() {
        // Subclasses supply the LoaderID enum; the host receives its int value.
        return getFragmentLoaderID().getValue();
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        return getLoader(id, args);
    }

    @Override
    public int onDataLoaded(Cursor data) {
        return onLoaderDataAvailable(data);
    }

    @Override
    public void clearData() {
        discardData();
    }
    //endregion

    protected abstract AdDestination getAdDestination();
    protected abstract AdPosition getAdPosition();


    protected abstract StatsBaseFragment.LoaderID getFragmentLoaderID();
    /**
     * The page count follows the loaded blocks, so it is 0 before data arrives and after
     * discardData.
     */
    protected int getTotalFragmentCount() { return mObjectArr == null ? 0: mObjectArr.length; }

    protected Fragment getFragmentAt(int index) {

        Fragment frag = null;
        if (mObjectArr != null && index == 0 || index < mObjectArr.length) {
            frag = getNewFragment();
            Bundle args = new Bundle();
            // Each page gets the block itself under parceldata and its model's view type under
            // data; a title is added only when getFragmentTitle returns one.
            FeedBlockData block = mObjectArr[index];
            args.putParcelable("parceldata", mObjectArr[index]);

            ModelType md = this.getModelTypeFromID(block.getModelDefId());
            args.putInt("data", md.getViewType());
            String title = this.getFragmentTitle(md);
            if (title != null) {
                args.putString("TITLE", title);
            }

            // The sbBgColor and abBgColor extras, when the launching intent has them, are copied
            // into every page's arguments.
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("sbBgColor"))
                    args.putString("sbBgColor", intent.getStringExtra("sbBgColor"));
                if (intent.hasExtra("abBgColor"))
                    args.putString("abBgColor", intent.getStringExtra("abBgColor"));
            }

            frag.setArguments(args);
        }
        return frag;
    }

    protected int getSelectedBlockID() {
       // Looks up the requested id list, not the compacted block array, so it returns the id the
       // intent selected even when that block did not load.
       return mObjectIDArr[this.getSelectedIndex()];
    }

    protected int getSelectedFragmentIndex() { return mSelectedIndex;   }

    protected Loader<Cursor> getLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        // The query is built from the overridable URI, projection, selection, args and sort hooks;
        // id and args are not used.
        cursorLoader = new CursorLoader(this, getProviderContentUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());

        return cursorLoader;
    }

    protected void discardData() { mObjectArr = null; }

    /**
     * Returns where, in the compacted mObjectArr, the block selected by the intent ended up.
     */
    protected int onLoaderDataAvailable(Cursor cursor) {
        int index = 0;

        if (cursor != null && cursor.getCount() != 0) {

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            mObjectArr = new FeedBlockData[cursor.getCount()];
            FeedBlockData blockData = null;
            FeedBlockData BlockArr[] = null;

            // Keyed by block id, so when the cursor holds a duplicate id only the last row parsed
            // is kept.
            HashMap<Integer, FeedBlockData> blockMap = new HashMap<>();

            cursor.moveToFirst();
            do {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                // getClassName lets a subclass choose the FeedBlockData subtype per row before
                // Gson parses its json.
                Class blockClass = getClassName(cursor);
                blockData = (FeedBlockData) gson.fromJson(json, blockClass);
                blockMap.put(blockData.getId(), blockData);

            } while (cursor.moveToNext());

            if (!blockMap.isEmpty()) {
                BlockArr = new FeedBlockData[blockMap.size()];
            }
            mObjectArr = BlockArr;

            // keep the blocks in the order of the requested ids
            int j = 0;
            // Example: ids [10, 20, 30] with mSelectedIndex 2 and rows only for 10 and 30: 10 goes
            // to slot 0, 20 is skipped, 30 goes to slot 1 and sets index to 1.
            for (int i = 0; i < mObjectIDArr.length; i++) {
                int id = mObjectIDArr[i];
                if (blockMap.containsKey(id)) {
                    if (i == mSelectedIndex)
                        index = j;
                    BlockArr[j] = blockMap.get(id);
                    j++;
                }
            }

            // The index refers to the compacted array; it stays 0 when the selected id was not
            // returned.

        } else {
            // A null or empty cursor clears the blocks, and the method returns 0.
            mObjectArr = null;
        }
        return index;
    }

    /**
     * feed_item_id is the column the id filter tests, and json is the column onLoaderDataAvailable
     * parses.
     */
    protected String[] getProjection() { return new String[] {"_id", "feed_item_id", "json"}; }
    /**
     * The group clause stands as "1" (every row) when no group types are set, so the filter's
     * " AND (...)" after it still makes a valid clause.
     */
    protected String getSelection() {
        String groups = GetFeedGroupsQuery();
        // Example: group values 2 and 5 with ids 3 and 7 give ((group_type=2) OR (group_type=5))
        // followed by AND (feed_item_id IN (...)) with the list StringHelper.getCSV builds from
        // those ids.
        return (groups.isEmpty() ? "1" : groups) + getSelectionFilter();
    }
    protected String getSelectionFilter() {

        String selectionFilter = "";

        // With no ids no filter is added, so rows are chosen by the group clause alone.
        if (mObjectIDArr != null && mObjectIDArr.length != 0) {
            Integer arr[] = new Integer[mObjectIDArr.length];

            for (int x = 0; x < mObjectIDArr.length; ++x) {
                arr[x] = mObjectIDArr[x];
            }
            selectionFilter = String.format(" AND (%s IN (%s))", "feed_item_id", StringHelper.getCSV(arr));
        }
        return selectionFilter;
    }
    protected String[] getSelectionArgs() { return null; }
    protected String getSortOrder() { return null; }


    protected ModelType getModelTypeFromID(int modelDefID) {
        return  ModelType.fromInt(modelDefID);
    }
    /**
     * Subclasses return a new page fragment here; getFragmentAt then sets its arguments.
     */
    protected Fragment getNewFragment() { return null; }
    protected String getFragmentTitle(ModelType md) {
        String title = null;
        //if we have more than one model we need to override this
        return title;
    }

    /**
     * By default every row is parsed as plain FeedBlockData; override to pick a subtype from the
     * row.
     */
    protected Class getClassName(Cursor cursor) { return FeedBlockData.class; }

    protected Uri getProviderContentUri() { return TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.RestaurantFeed); }


    /**
     * Runs before super.onCreate and reads only the intent and its URI. Sources are tried in
     * order: a URI launch uses its last path segment as the single id; a data2 extra gives the
     * selected index along with the data ids and data3 group types; a lone data extra selects
     * index 0.
     */
    protected void loadArguments() {
        Intent intent = this.getIntent();
        IntentUri intentUri = this.getIntentUri();

        // Read first, so the id list is set even when no branch below applies; mSelectedIndex then
        // stays -1.
        mObjectIDArr = intent.getIntArrayExtra("data");

        if (intentUri != null && intentUri.launchedByUri()) {

            try {
                // The array exists before parsing, so a non-numeric segment leaves one id of 0 and
                // mSelectedIndex unchanged once the exception is logged.
                mObjectIDArr = new int[1];
                mObjectIDArr[0] = Integer.valueOf(intentUri.getLastSegment());
                mSelectedIndex = 0;

            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        }
        else if (intent.hasExtra("data2")) {
            try {
                mObjectIDArr = intent.getIntArrayExtra("data");
                mSelectedIndex = intent.getIntExtra("data2", 0);

                int x[] = intent.getIntArrayExtra("data3");
                if (x != null && x.length != 0) {
                    mGroupTypes = new FeedManager.FeedGroupType[x.length];
                    for (int y = 0; y < x.length; ++y) {
                        mGroupTypes[y] = FeedManager.FeedGroupType.fromInt(x[y]);
                    }
                } else {
                    mGroupTypes = null;
                }
            } catch (Exception e) {
                // A failure here is only logged; fields already assigned keep their values.
                Logger.e("Error getting id array from the activity intent.");
            }

        } else if (intent.hasExtra("data")) {
            mObjectIDArr = intent.getIntArrayExtra("data");
            mSelectedIndex = 0;
        }
    }

    protected FeedManager.FeedGroupType[] getFeedGroupTypes() {
        // Returns a copy of the array, so callers cannot change the stored group types.
        return mGroupTypes == null? null : mGroupTypes.clone();
    }

    /**
     * Builds an OR of group_type equality tests inside parentheses, or an empty string when no
     * types are set.
     */
    private String GetFeedGroupsQuery() {

        StringBuilder strBld = new StringBuilder();
        String groupQuery = "";

        FeedManager.FeedGroupType[] groupTypes = getFeedGroupTypes();
        if (groupTypes != null && groupTypes.length != 0) {

            strBld.append("(");
            for (FeedManager.FeedGroupType val : getFeedGroupTypes()) {
                strBld.append(String.format("(%s=%d)", "group_type", val.getValue()));
                strBld.append(" OR ");
            }

            // Example: values 2 and 5 leave ((group_type=2) OR (group_type=5) OR  before this
            // step; cutting from the last separator to the end and appending ) gives
            // ((group_type=2) OR (group_type=5)).
            int idx = strBld.lastIndexOf(" OR ");
            if (idx != -1) {
                strBld.replace(idx, strBld.length(), "");
            }
            strBld.append(")");

            groupQuery = strBld.toString();
        }

        return groupQuery;
    }
}
