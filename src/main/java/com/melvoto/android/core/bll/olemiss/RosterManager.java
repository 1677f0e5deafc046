/*
 * Loads the roster feed named "person" for one selected category and derives the sort keys for
 * each talent block stored in the feed table. Sort number 1 is the selected category id, sort
 * number 2 is the jersey number, text 1 is title2 then title1, and text 2 is the position.
 * setCategoryName and setCategoryId set shared state that loadFeedFromServer and the save task
 * read, so both should be called before a load starts. The server callback does one of four
 * things: it defers to a pending request, reports an error, marks an empty result idle, or starts
 * a RosterDataLoadTask. That task matches rows by unique id and category and clears only that
 * category's rows.
 */
package com.melvoto.android.core.bll.olemiss;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.provider.ListProvider;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class RosterManager extends FeedManager {
	private static RosterManager instance;
	/**
	 * Category name sent to the server. It is URL-encoded at request time.
	 */
	private String selectedCategory = null;
	/**
	 * Category id used as sort number 1 and passed to the save task. It also keys row matching and
	 * table clearing.
	 */
	private int selectedCategoryId = 0;
	private String mLogTag = RosterManager.class.getSimpleName();

	/**
	 * Page size requested per server call, returned by getServerRequestPageSize.
	 */
	private final int PAGE_COUNT = 500;

	public static RosterManager getInstance() {
		if (instance == null) {
			instance = new RosterManager();
		}
		return instance;
	}

	@Override
	public FeedGroupType getFeedGroupType() {
		return FeedGroupType.Roster;
	}

	public void setCategoryName(String categoryName) {
		this.selectedCategory = categoryName;
	}

	public void setCategoryId(int categoryId) {
		this.selectedCategoryId = categoryId;
	}

	@Override
	protected String getFeedName() {
		return "person";
	}

	@Override
	protected long getSortNumber1ForBlock(FeedBlockData block) {
		// Category ID
		return this.selectedCategoryId;
	}

	@Override
	protected long getSortNumber2ForBlock(FeedBlockData block) {
		// jersey number
		int num = -1;
		// Blocks that are not talent blocks, or whose jersey number is not an integer, keep -1.
		// For example "12" gives 12, while "" or "12A" give -1.
		if (block instanceof TalentPojo) {
			TalentPojo talent = (TalentPojo) block;

			try {
				num = Integer.parseInt(talent.getJerseyNumber());
			} catch (Exception e) {

			}
		}

		return num;
	}

	@Override
	protected String getSortText1ForBlock(FeedBlockData block) {
		String sortText = null;
		if (block instanceof TalentPojo) {
			TalentPojo talent = (TalentPojo) block;
			if (!TextUtils.isEmpty(talent.getTitle2())) {
				sortText = talent.getTitle2();
			}
			if (!TextUtils.isEmpty(talent.getTitle1())) {
				sortText += " " + talent.getTitle1();
			}
		}
		return sortText;
	}

	@Override
	protected String getSortText2ForBlock(FeedBlockData block) {
		// position
		String sortText = null;
		if (block instanceof TalentPojo) {
			TalentPojo talent = (TalentPojo) block;
			sortText = talent.getPosition();
		}
		return sortText;
	}

	@Override
	protected int getServerRequestPageSize() {
		return PAGE_COUNT;
	}

	@Override
	protected void loadFeedFromServer(final REQUEST_TYPE requestType,
			final String targets, int pageNum, int pageSize) {

		final String feedName = getFeedName();
		// If UTF-8 encoding fails, the raw category name is sent instead.
		String encodedCategory = selectedCategory;
		try {
			encodedCategory = (URLEncoder.encode(selectedCategory, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FeedService.Instance.getFeedByCategory(feedName, targets, pageNum,
				pageSize, encodedCategory, TalentBlockResponse.class,
				new OperationDataListener<TalentBlockResponse>() {

					@Override
					public void onOperationComplete(int errorCode,
							String errorMessage, TalentBlockResponse response) {
						// A queued request takes priority: this response is dropped, the status
						// returns to Idle and the pending request is processed.
						if (mPendingRequest != null) {
							setStatus(LoadStatus.Idle);
							broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
							processPendingRequest();
						} else {
							if (response == null || response.isSuccess == false) {
								setStatus(LoadStatus.Error);
								broadcast(FEED_ACTION_UPDATE_ERROR);
							} else {
								TalentPojo[] data = response.getData();
								// An empty page is still a successful load, so the list timestamp
								// is refreshed even though nothing is written.
								if (data == null || data.length == 0) {
									updateListTimestamp();
									setStatus(LoadStatus.Idle);
									broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
								} else {
									// Start the task to save data to db
									new RosterDataLoadTask<TalentPojo>(
											TalentPojo.class, requestType,
											feedName, getFeedGroupType(),
											selectedCategoryId, targets, true,
											response.totalCount).execute(data);
								}
							}
						}
					}
				});
	}

	/**
	 * Background task that writes one page of talent blocks into the feed table, scoped to a
	 * single category id.
	 */
	protected class RosterDataLoadTask<T extends TalentPojo> extends
			FeedDataLoadTask {

		protected int mCategoryId = -1;

		public RosterDataLoadTask(Class<T> className, REQUEST_TYPE reqType,
				String feedName, FeedGroupType feedGroupType, int categoryId,
				String targets, boolean loadMoreFromServer, int totalCount) {
			super(className, reqType, feedName, feedGroupType, targets,
					loadMoreFromServer, totalCount);

			mCategoryId = categoryId;
		}

		/**
		 * Left empty, so no ad rows are mixed into roster data.
		 */
		protected void insertAdBlocks(List valuesList) {
		}

		@NonNull
		@Override
		public String[] getProjectionForInsertOrUpdateFeed(String uniqueIdName,
				String updateTimeStr) {
			// feed_sort_number_2 is included so that isAddToModifiedPermitted can read the stored
			// jersey number from the cursor.
			return new String[] { "_id", uniqueIdName, updateTimeStr,
					"feed_sort_number_2" };
		}

		@Override
		public boolean isFeedItemPresent(String uniqueKey, int uniqueId,
				ContentValues contentValues) {
			// A row counts as present only when both its unique id and its category match. The
			// category is compared with the manager's current selectedCategoryId, so the same
			// person in two categories is stored as two rows.
			return (Integer) contentValues.get(uniqueKey) == uniqueId
					&& (Integer) contentValues.get("feed_sort_number_1") == selectedCategoryId;
		}

		@Override
		protected boolean isAddToModifiedPermitted(Cursor cr,
				ContentValues cv, String updateTimeStr) {

			// Reads feed_sort_number_2 of the stored row and of the new values, so the second test
			// is true whenever the jersey number changed.
			String currSortNumber2 = cr.getString(cr
					.getColumnIndex("feed_sort_number_2"));

			String newSortNumber2 = cv.getAsString("feed_sort_number_2");

			// The update time is compared without regard to case. The row is rewritten when either
			// the timestamp or the stored jersey number differs.
			return (cv.getAsString(updateTimeStr).compareToIgnoreCase(
					cr.getString(cr.getColumnIndex(updateTimeStr))) != 0 || !currSortNumber2
					.equals(newSortNumber2));
		}

		@Override
		protected void deleteFeedTableData() {
			// Clears only the rows of this task's category within the feed group, leaving other
			// categories intact.
			ListProvider.clearFeedTable(
					CoreApplication.getInstance().getApplicationContext(),
					mFeedGroupType, mCategoryId);
		}

	}
}
