/*
 * Lists the visible segments ("groups") from the content provider, marks the ones the signed-in
 * user subscribes to, and lets the user subscribe or unsubscribe. onCreate initialises
 * SegmentsManager and the list. Each onResume runs SegmentsInitTask, which refreshes the user's
 * segments in the background and then restarts the loader. onCreateLoader builds a cursor whose
 * extra subquery column flags subscriptions, and onLoadFinished passes it to the adapter. The
 * adapter's dataChanged turns rows into list entries, and prepData sorts subscribed segments first
 * and inserts a header before the unsubscribed ones. A button tap runs manipulateUserSegment,
 * which changes the subscription off the UI thread, re-sorts the list, broadcasts the change,
 * updates push tags and shows a result dialog that onPause may dismiss.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.SegmentsManager;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;
import com.melvoto.android.core.config.activity.MyGroupsActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.segments.SegmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own cursor loader callback and list scroll listener; both scroll callbacks
 * are empty.
 */
public class MyGroupsActivity extends ConfigurableActivity implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

	private TextView mTextViewError;
	private MyGroupsAdapter mAdapter;
	
	/**
	 * Alias of the subquery column; a non-null value in it marks a segment as subscribed.
	 */
	private final String SUBSCRIBED_SEGMENT_ID = "subscribed_segment_id";
	private final String mLogTag = "SEGMENTS";
    /**
     * Read once at construction and used later for the user's push preference in analytics events.
     */
    final PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
    /**
     * Holds the latest result dialog so onPause can close it when it carries the DISMISS tag.
     */
    private ErrorDialog errDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The segments manager is initialised before widgets are set up and before onResume starts
		// the refresh task.
		SegmentsManager.Instance.init();
		setupWidgets();
	}

	@Override
	public void onResume() {
		super.onResume();
		//track analytics screen view (1010: analytics enabled flag)
		if (Config.Instance.getConfigBoolVal(1010)){
			AnalyticsManager.Instance.trackAnalyticsScreenView("My Groups", this);

            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("My Groups", this);
		}
		
        // A new task is made on every resume because an AsyncTask instance can execute only once;
        // its completion restarts the loader, so the list reloads each time the screen returns.
        SegmentsInitTask task = new SegmentsInitTask();
        task.execute();
	}

    @Override
    protected void onPause() {
        // Only dialogs tagged DISMISS, which manipulateUserSegment sets for result code 3, are
        // closed when leaving; other result dialogs stay up.
        if (null != errDlg && errDlg.isShowing()) {
            if (errDlg.getTag().equals("DISMISS")) {
                errDlg.dismiss();
            }
        }
        super.onPause();
    }
	
	/**
	 * Task object to init segments
	 *
	 */

	private class SegmentsInitTask extends AsyncTask<Void, Void, Boolean> {

		public SegmentsInitTask() {}

		@Override
		protected void onPreExecute() {
			showProgressAnimation(true);
		}

		@Override
		protected Boolean doInBackground(Void... result) {
			try {
				//get the user's subscribed segments
				if (AuthManager.Instance.getLoginState() != 0)
					SegmentsManager.Instance.refreshUserSegments();
			}
			catch (Exception ex) {
				Logger.logException(mLogTag, ex);
				// onPostExecute doesn't read this false, so the loader is restarted after a
				// failure too.
				return false;
			}
			
			return true;
		}

		/**
		 * Runs on the UI thread; restartLoader drops any earlier cursor so the refreshed
		 * subscription data is queried again.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			//stop loading
			showProgressAnimation(false);
			
			//restart the loader
			getSupportLoaderManager().restartLoader(StatsBaseFragment.LoaderID.MyGroupsList.getValue(), null,
        			MyGroupsActivity.this);
		}
	}
	
	/**
	 * Segment ids of the current cursor rows in cursor order; dataChanged rebuilds this array or
	 * sets it to null.
	 */
	protected int[] mIDArr;

	@Override
	protected int getActivityLayoutID() {
		return R.layout.activity_my_groups;
	}

	/**
	 * Loaded lazily from the raw config resource by initConfig and handed out by getConfig.
	 */
	private MyGroupsActivityConfig mConfig = null;

	@Override
	protected void initConfig() {
		// The null check keeps the resource from being parsed again on repeat calls.
		if(mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_my_groups_config, MyGroupsActivityConfig.class);
		}
	}

	@Override
	protected ActivityBaseConfig getConfig() {
		return mConfig;
	}

	private ListView mListView = null;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		//grab the user id
		String userID = null;
		// Any failure getting the user id falls through to the fallback below.
		try {
			userID = AuthManager.Instance.getUserId();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (TextUtils.isEmpty(userID)) {
			// A fixed fallback id lets the query still be built, and subscription flags are then
			// looked up under this value.
			userID = "aaaaddddaaaaddadadfsdfadfadsfdf";
			Logger.e(mLogTag, "Error obtaining UserID");
		}
		
		//create the array of columns to get in the cursor
		String []segmentsTblFetchCols = new String[] {
				"_id",
				"segment_id",
				"segment_name",
				"segment_info",
				"segment_tag",
				"thumb_url",
				
				String.format("(SELECT %s FROM %s WHERE (%s.%s = %s.%s) AND (%s = %s)) AS %s",
						"item_id",
						"user_feed",
						"user_feed",
						"item_id",
						"segments",
						"segment_id",
						"user_id",
						DatabaseUtils.sqlEscapeString(userID),
						SUBSCRIBED_SEGMENT_ID)
		};
		
		//create the cursor loader
		CursorLoader cursorLoader = new CursorLoader(MyGroupsActivity.this,
				TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.MyGroupsList),
				segmentsTblFetchCols, getSelectionQuery(), null, null);
		// The loader queries the MyGroupsList URI for the six plain columns plus a correlated
		// subquery. That subquery returns the user's user_feed item_id equal to the row's
		// segment_id, under the alias subscribed_segment_id. sqlEscapeString quotes the id and
		// doubles its quotes, so O'Neil becomes 'O''Neil'. The selection keeps only rows with
		// visible_to_user=1, and no sort order is given.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		// The adapter is updated first, then the error text and the list are toggled on the same
		// test: a null or zero-row cursor shows the error text and hides the list.
		mAdapter.dataChanged(cursor);
		//show / hide error message
		if (mTextViewError != null)
			mTextViewError.setVisibility((cursor == null || cursor.getCount() == 0)
					? View.VISIBLE : View.GONE);

		if (mListView != null) {
			mListView.setVisibility((cursor == null || cursor.getCount() == 0)
					? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Dropping the cursor clears the list when the loader resets its data.
		mAdapter.dataChanged(null);
	}
	
	//---------------------------------------------------------------------------------
	// Widget Setup

	private void setupWidgets() {
		// The adapter starts empty; rows arrive through onLoadFinished.
		mAdapter = new MyGroupsAdapter(null);
		mTextViewError = (TextView)findViewById(R.id.tvError);
		
		//setup list
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
	}

	//---------------------------------------------------------------------------------
	// Misc Methods
	
	private String getSelectionQuery() {
		// Produces visible_to_user=1, used as the loader selection with no arguments.
		return String.format("%s=%d", "visible_to_user", 1);
	}
	
	//---------------------------------------------------------------------------------
	// List / Grid View Adapter

	class MyGroupsAdapter extends BaseAdapter {
		
		/**
		 * Caches a row's subviews; subtitle, btn and iv are only looked up for segment rows.
		 */
		private class ViewHolder {
			protected TextView title = null;
			protected TextView subtitle = null;
			protected Button btn = null;
			protected NetworkImageView iv = null;
		}
		
		/**
		 * One list entry: dataType 1 is a segment row with its SegmentInfo, and 2 is the discover
		 * header with null data.
		 */
		private class MyGroupsData {
			int dataType;			
			SegmentInfo data;
		}

		/**
		 * Null means empty, and getCount then returns 0.
		 */
		private List<MyGroupsData> mDataList;
		
		MyGroupsAdapter(List<MyGroupsData> mData ) {
			mDataList = mData;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ListView recycles rows per view type, so a non-null convertView comes from the same
			// layout as this entry.
			View row = convertView;
			ViewHolder holder = null;
			
			if(row == null) {
				holder = new ViewHolder();
			}
			else {
				holder = (ViewHolder) row.getTag();
			}
			
			MyGroupsData rowData = (MyGroupsData)mDataList.get(position);
			
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				
				// dataType 1 inflates the segment row and any other value the header layout.
				row = inflater.inflate(rowData.dataType == 1 ? R.layout.row_my_groups: R.layout.row_my_groups_header, null);
				holder.title = (TextView) row.findViewById(R.id.title);
				
				if (rowData.dataType == 1) {
					holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
					holder.btn = (Button)row.findViewById(R.id.btn);
					holder.iv = (NetworkImageView) row.findViewById(R.id.iv);
				}
				
				row.setTag(holder);
			}
			
			if (rowData.dataType == 1) {
				WidgetHelper.setSafeText(holder.title, rowData.data.getName() == null?"":rowData.data.getName());
				WidgetHelper.setSafeText(holder.subtitle, rowData.data.getInfo() == null?"":rowData.data.getInfo());

				holder.btn.setText(getString(rowData.data.isSelected() ? R.string.Subscribed:R.string.Subscribe));
				holder.btn.setSelected(rowData.data.isSelected());
				// The position is stored on the button so manipulateUserSegment can find its list
				// entry; a fresh listener is set on every bind.
				holder.btn.setTag(position);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						manipulateUserSegment(v);
					}
				});
			}
			else {
				holder.title.setText(getString(R.string.MyGroupsDiscoverHeader));
				// Header rows take no clicks.
				row.setOnClickListener(null);
			}
			
			return row;
		}		

		@Override
		public int getCount() {
			return (mDataList == null ? 0 : mDataList.size());
		}

		@Override
		public Object getItem(int position) {
			return (mDataList == null ? null : (MyGroupsData)mDataList.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}		
		
		@Override
		public int getItemViewType(int position) {
			// Maps dataType 1 to view type 0 and dataType 2 to view type 1, within the two types
			// declared below.
			return mDataList.get(position).dataType - 1;
		}

		@Override
		public int getViewTypeCount() { return 2; }
		
		//-------------------------------------------------------------------------------

		public void dataChanged(Cursor cursor) {
			// Both collections are cleared first, so a null or empty cursor leaves the adapter
			// empty.
			mIDArr = null;
			mDataList = null;

			if (cursor != null && cursor.getCount() > 0) {
				mDataList = new ArrayList<MyGroupsData>();

				if (cursor.moveToFirst()) {
					int index = 0;
					mIDArr = new int[cursor.getCount()];
					
					do {
						// Column indexes are looked up for every row, and segment_id is read
						// twice: once for mIDArr and once for SegmentInfo.
						mIDArr[index++] = cursor.getInt(cursor.getColumnIndex("segment_id"));
						SegmentInfo segInfo = new SegmentInfo(cursor.getInt(cursor.getColumnIndex("segment_id")),
								cursor.getString(cursor.getColumnIndex("segment_name")),
								cursor.getString(cursor.getColumnIndex("segment_info")),
								cursor.getString(cursor.getColumnIndex("segment_tag")),
								cursor.getString(cursor.getColumnIndex("thumb_url")));
						
						// The subquery column is null when user_feed has no matching row, so a
						// non-null value means subscribed.
						segInfo.setSelected(cursor.getString(cursor.getColumnIndex(SUBSCRIBED_SEGMENT_ID)) != null);
						
						MyGroupsData item = new MyGroupsData();
						item.dataType = 1;
						item.data = segInfo;
						mDataList.add(item);						
					}
					while (cursor.moveToNext());
				}
				
				//prep the data
				prepData();
			}

			// The notify call runs in the empty case too, so the list redraws after it is cleared.
			notifyDataSetChanged();
		}
		
		/**
		 * Reorders mDataList in place: it drops an existing header, sorts, then reinserts one
		 * header. It runs after each load and after each successful subscription change.
		 */
		private void prepData() {
			//remove the header item if it exists
			for (int index = 0; index < mDataList.size(); index++) {
				MyGroupsData item = mDataList.get(index);
				
				if (item.dataType == 2) {
					//delete and get out
					mDataList.remove(index);
					// prepData inserts at most one header, so the loop stops at the first one it
					// finds.
					break;
				}
			}
			
			//sort the array
			Collections.sort(mDataList, new Comparator<MyGroupsData>() {
				@Override
				public int compare(MyGroupsData lhs, MyGroupsData rhs) {
					// Headers are removed before sorting, so only segment rows are compared here.
					// Subscribed rows come first, then names ascend ignoring case, with a null
					// name treated as "". For example, subscribed Zeta and unsubscribed Beta and
					// alpha sort as Zeta, alpha, Beta.
					int result = -1; // assume lhs < rhs
					
					//check data types
					if (lhs.dataType != rhs.dataType) {
						//different, return the non header first
						if (lhs.dataType == 1)
							//left is not a header, return
							result = lhs.data == null || !lhs.data.isSelected() ? 1 : -1;
						else {
							//reverse of above
							result = rhs.data == null || !rhs.data.isSelected() ? -1 : 1;
						}
					}
					else {
						//similar
						
						if (lhs.dataType == 2) {
							//both headers
							result = 0;
						}
						else {
							//non header, compare by selected, name
							
							if (lhs.data == null || rhs.data == null) {
								//one of the elements is null.
								result = lhs.data != null ? -1 : 1;
							}
							else {
								if (lhs.data.isSelected() == rhs.data.isSelected()) {
									//both are the same, compare by name asc - null checks
									String leftName = "";
									String rightName = "";
									
									if (lhs.data == null || lhs.data.getName() == null)
										leftName = "";
									else
										leftName = lhs.data.getName();
																			
									if (rhs.data == null || rhs.data.getName() == null)
										rightName = "";
									else
										rightName = rhs.data.getName();
									
									// compareToIgnoreCase("alpha", "Beta") is negative, so alpha
									// sorts before Beta.
									result = leftName.compareToIgnoreCase(rightName);
								}
								else {
									//different
									result = lhs.data.isSelected() ? -1 : 1;
								}
							}
						}
					}
						
					return result;
				}
			});
			
			//add the header to the sorted list
			for (int index = 0; index < mDataList.size(); index++) {
				// The header goes at the index of the first unsubscribed segment. With A and B
				// subscribed and C and D not, the list becomes A, B, header, C, D. If index 0 is
				// unsubscribed (no subscriptions) or every segment is subscribed, no header is
				// added.
				MyGroupsData item = mDataList.get(index);
				
				if (item == null || item.data == null)
					continue;
				else {
					if (!item.data.isSelected()) {
						if (index != 0) {
							item = new MyGroupsData();
							item.dataType = 2;
							item.data = null;
							mDataList.add(index, item);
						}
						
						break;
					}
				}
			}
		}

		private void manipulateUserSegment(final View bntView) {
			// The button's selected state follows the subscription, so an unselected button means
			// a subscribe request.
			final boolean subscribe = !bntView.isSelected();
			// The row index comes from the tag that getView set on the button.
			final MyGroupsData data = (MyGroupsData)mDataList.get((Integer) bntView.getTag());
			final int segmentId = data.data.getId();
			
			AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected void onPreExecute() {
					showProgressAnimation(true);
				}

				@Override
				protected Integer doInBackground(Integer... params) {
					// The state stays 2 when segmentId is negative, which skips the server call;
					// an exception maps to 1.
					int state = 2; //unknown error
					
					if (segmentId >= 0) {
						try {
							state = SegmentsManager.Instance.subscribeToGroup(segmentId, subscribe);
						} catch (Exception ex) {
							Logger.logException(ex);
							state = 1;
						}
					}
					
					return Integer.valueOf(state);
				}

				@Override
				protected void onPostExecute(Integer result) {
					showProgressAnimation(false);
					
					// result codes: 0 success, 3 connection error
					if (result.intValue() == 0) {
						//update the button as its been reversed.
						bntView.setSelected(!subscribe);
						data.data.setSelected(subscribe);
						// Re-sorting moves the segment to its new group and repositions the
						// header, and the notify call rebinds rows so button text follows
						// isSelected.
						prepData();
						mAdapter.notifyDataSetChanged();
						
						//send intent
						Intent intent = null;
						
						if (subscribe) {
							intent = new Intent(FeedManager.FEED_ACTION_SEGMENT_SUSCRIBED);
		                    // The segment's tag is added to or removed from the push helper to
		                    // match the new subscription, and the matching feed action is
		                    // broadcast locally.
		                    BaseApplication.theInstance().getPushNotificationHelper().addTag(MyGroupsActivity.this, data.data.getTag());
						}
						else {
							intent = new Intent(FeedManager.FEED_ACTION_SEGMENT_UNSUSCRIBED);
		                    BaseApplication.theInstance().getPushNotificationHelper().removeTag(MyGroupsActivity.this, data.data.getTag());
						}
						
						if (intent != null) {
							CoreApplication.getInstance().localBroadcast(intent);
						}
					}
					
					//display the server response
					int errorMessageHeader;
					int errorMessageBody;
					String analyticsEvent;
					boolean logGoogleAnalytics = false;
					
					if (subscribe) {
						analyticsEvent = "Subscribe";
						
						// Texts follow the result code: 0 picks the success texts, 3 picks the
						// network body, and any other code (1, 2 or a server value) picks the
						// error header and the generic body.
						if (result.intValue() == 0)
							errorMessageHeader = R.string.subscribe_success_message_header;
						else
							errorMessageHeader = R.string.subscribe_error_message_header;

						if (result.intValue() == 0)
							errorMessageBody = R.string.subscribe_success_message_body;
						else if (result.intValue() == 3)
							errorMessageBody = R.string.subscribe_network_error_message_body;
						else
							errorMessageBody = R.string.subscribe_generic_error_message_body;
						
						logGoogleAnalytics = result.intValue() == 0 
								|| result.intValue() == 3;
					}
					else {
						analyticsEvent = "Unsubscribe";
						
						if (result.intValue() == 0)
							errorMessageHeader = R.string.unsubscribe_success_message_header;
						else
							errorMessageHeader = R.string.unsubscribe_error_message_header;

						if (result.intValue() == 0)
							errorMessageBody = R.string.unsubscribe_success_message_body;
						else if (result.intValue() == 3)
							errorMessageBody = R.string.unsubscribe_network_error_message_body;
						else
							errorMessageBody = R.string.unsubscribe_generic_error_message_body;
						
						logGoogleAnalytics = result.intValue() == 0
								|| result.intValue() == 3;
					}
                    // Only code 3 gets the DISMISS tag that onPause checks.
                    String tag ="";
                    if (result.intValue() == 3)
                        tag = "DISMISS";
                    
					if (Config.Instance
							.getConfigBoolVal(1010)) {
						// An analytics failure is only logged, so the dialog is still shown.
						try {
							AnalyticsManager.Instance
									.trackGoogleEvent(
											"My Groups",
											analyticsEvent, 
											data.data.getName(), 
											data.data.getTag(), 
											"Mobile", 
											data.data.getName(), 
											"My Groups", 
											"Settings", 
											AuthManager.Instance.getLoginState(), 
											pushNotificationHelper.getUserPushPreference(), 
											null, 
											null);					
						} catch (Exception ex) {
							Logger.logException(mLogTag, ex);
						}
					}
					
					showProgressAnimation(false);  
                    // errDlg now refers to this dialog and drops any earlier one, so onPause acts
                    // on the latest result.
                    errDlg = new ErrorDialog(MyGroupsActivity.this);
                    errDlg.setValues(errorMessageHeader, errorMessageBody);
                    errDlg.setTag(tag);
                    errDlg.show();
				}
			};
			
			// The argument 0 is not read by doInBackground.
			task.execute(0);
		}
	}
}
