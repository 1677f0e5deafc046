/*
 * Loads the main sports feed for the selected category and stores it per category. The feed name
 * and group type come from a FeedConfig read from a raw resource when the instance is first
 * created; the selected category code and id come from SportSelectionManager. The category id is
 * written as each stored row's sort number, so loading, deleting and updating rows all work within
 * one category. A response that arrives after the category changed is dropped.
 */
package com.melvoto.android.core.bll.olemiss;

import android.text.TextUtils;

import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.StringHelper;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.config.bll.FeedConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

public class OlemissFeedManager extends FeedManager {

    private static OlemissFeedManager instance;
    /**
     * Static and set only by getInstance, so calling setFeedName or getFeedName before the first
     * getInstance call fails on a null config.
     */
    private static FeedConfig mConfig;

    public static OlemissFeedManager getInstance() {
        if (instance == null) {
            // The config is loaded before the instance is created so its methods can read it at
            // once.
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), com.melvoto.android.core.R.raw.feed_config, FeedConfig.class);
            instance = new OlemissFeedManager();
        }
        return instance;
    }

    @Override
    public FeedGroupType getFeedGroupType() {
        return mConfig.getMainFeedGroupType();
    }

    public void setFeedName(String feedName) {
        // Changes the shared config object, so every later request and query uses the new name.
        mConfig.setMainFeedName(feedName);
    }

    @Override
    public String getFeedName() {
        String feedName = mConfig.getMainFeedName();
        // A null or empty configured name falls back to "full".
        if (TextUtils.isEmpty(feedName)) {
            feedName = "full";
        }
        return feedName;
    }


    @Override
    protected long getSortNumber1ForBlock(FeedBlockData block) {
        // The block is ignored: every row gets the currently selected category id, with -1 as the
        // default. For example "12" gives 12, while a value that doesn't parse as an int, such as
        // "", leaves -1.
        String catId = SportSelectionManager.Instance.getselectedCategoriesIds(String.valueOf(-1));
        int categorySelectedId = -1;
        try{
            categorySelectedId=Integer.parseInt(catId);
        }
        catch (Exception e){
            ///continue
        }
        return categorySelectedId;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, int pageCount) {

        // The category code and id are read once when the request starts; the id is kept to check
        // the response against.
        final String categorySelected = SportSelectionManager.Instance.getselectedCategoriesCode();
        int categorySelectedId = -1;
        try{
            categorySelectedId=Integer.parseInt(SportSelectionManager.Instance.getselectedCategoriesIds(String.valueOf(-1)));
        }
        catch (Exception e){
            ///continue
        }
        final int categorySelectedIntId = categorySelectedId;
        FeedService.Instance.getFeedByName(
                getFeedName(),
                targets,pageNumber,
                pageCount,
                TalentBlockResponse.class,
                categorySelected,
                new OperationDataListener<TalentBlockResponse>() {
                    @Override
                    public void onOperationComplete(int err, String message, TalentBlockResponse TalentBlockResponse) {

                        if (mPendingRequest != null) {

                            // server request is no longer required, pending request will reload feed from DB
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();

                        } else if (TalentBlockResponse == null || !TalentBlockResponse.isSuccess) {

                            // error
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);

                        } else if (categorySelectedIntId != getSortNumber1ForBlock(null)) {

                            // the selected category changed while loading; new rows would get the
                            // new category's sort number, so this response is not stored
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);

                        } else {
                            TalentPojo[] blks = TalentBlockResponse.getData();
                            // Rows are saved with the category id captured at request time, the
                            // same id checked above.
                            new FeedDataLoadTask<>(
                                        FeedBlockData.class,
                                        requestType,
                                        getFeedName(),
                                        getFeedGroupType(),categorySelectedIntId,
                                        targets,
                                        false,TalentBlockResponse.totalCount).execute((TalentPojo[]) blks);

                        }
                    }
                });

    }

    /**
     * Extends the base load task with a category id so that deletes and update queries carry it.
     */
    protected class FeedDataLoadTask<T extends FeedBlockData> extends FeedManager.FeedDataLoadTask{

        /**
         * Category id captured when the request started; used as the feed_sort_number_1 value in
         * queries.
         */
        protected int mCategoryId;

        public FeedDataLoadTask(Class<T> className, REQUEST_TYPE reqType, String feedName, FeedGroupType feedGroupType, int categoryId, String targets, boolean clearUnpopulatedFeedItems, int totalCount) {
            super(className, reqType, feedName, feedGroupType, targets, clearUnpopulatedFeedItems, totalCount);
            mCategoryId = categoryId;
        }

        @Override
        protected void deleteFeedTableData() {
            // Passes the group type, this task's category id and the current feed name to the
            // clear call.
            ListProvider.clearFeedTable(CoreApplication.getInstance().getApplicationContext(), mFeedGroupType, mCategoryId,OlemissFeedManager.this.getFeedName());
        }


        @Override
        protected String getSelectionForInsertOrUpdateFeed(Integer[] idArr, String column)
        {
            // Builds a clause of the form group_type = 3 AND feed_sort_number_1 = 12 AND id IN
            // (CSV of idArr) AND feed_name LIKE 'full' for group value 3, category 12, column id
            // and feed name full.
            return String.format("%s = %d AND %s = %s AND %s IN (%s) AND %s LIKE '" + OlemissFeedManager.this.getFeedName() + "'", "group_type", mFeedGroupType.getValue(),"feed_sort_number_1", mCategoryId, column, StringHelper.getCSV(idArr), "feed_name");
        }

    }
}
