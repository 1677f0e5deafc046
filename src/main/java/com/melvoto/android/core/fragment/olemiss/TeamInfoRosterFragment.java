/*
 * Shows a team roster as a list sorted by a column the user picks, with a swipeable header of
 * featured players above it. bindViews stores the selected category in RosterManager, finds the
 * list views and starts the loader. Loaded JSON rows reach updateListWithNewData, which parses
 * them on a background thread and notes whether any player has a jersey number or a position. On
 * the first pass it picks a default sort and reloads; later passes go through onDataParsed and
 * manageData, which fill the shared featuredDataList and rosterList behind the two adapters.
 * Tapping a sort tab stores that tab's view tag as sortingTag and reruns the loader, so the next
 * query is ordered by that column.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.TopAlignedNetworkImageView;
import com.symenix.android.base.customviews.iconindicator.IconPageIndicator;
import com.symenix.android.base.customviews.iconindicator.IconPagerAdapter;
import com.symenix.android.base.customviews.parallaxheaderlistview.ParallaxListView;
import com.symenix.android.base.interfaces.AdDestination;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.AtheleteDetailActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.RosterManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.fragment.tlg.TalentListFragment;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.ui.ModelType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeamInfoRosterFragment extends TalentListFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = TeamInfoRosterFragment.class.getName();
	protected RosterAdapter mAdapter;
	private FeaturedImageHeader featureImagesAdapter;
	/**
	 * Set from SportSelectionManager in bindViews and replaced by setCategory.
	 */
	protected String selectedCategory = null;
	private ArrayList<TalentPojo> featuredDataList, rosterList;
	private TextView mTxvJerseyNumber, mTxvPlayerName, mTxvPosition;
	private View featureLayout;
	private ViewPager featuredPager;
	/**
	 * Column name taken from a tab's view tag. While it is null, onPostExecute treats the load as
	 * the first pass, picks a default and reloads instead of displaying.
	 */
	private String sortingTag;
	/**
	 * Becomes true once the feed manager reports Idle; the empty view is attached only then, so an
	 * empty list during the first download shows no empty text.
	 */
	private boolean mBackGroundUpdateFinished;
	private IconPageIndicator icon_pager_indicator;
	private ProgressBar progressBar;
	/**
	 * Written on the background parsing thread and only ever switched from false to true here;
	 * getLayout reads both flags to decide which sort tabs appear.
	 */
	private boolean isJersyNumberAvailable = false;
	private boolean isPositionAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and later cleared and refilled in place, so
		// FeaturedImageHeader, which holds the same featuredDataList object, always sees current
		// contents.
		featuredDataList = new ArrayList<TalentPojo>();
		rosterList = new ArrayList<TalentPojo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_teamroster_with_parallax_header, container,
				false);

		return view;
	}

	@Override
	protected void bindViews() {
		visibleProgressBar();
		selectedCategory = SportSelectionManager.Instance
				.getselectedCategoriesCode();
		getFeedManager().setCategoryName(selectedCategory);

		String id = SportSelectionManager.Instance
				.getselectedCategoriesIds(null);

		// Integer.parseInt throws NumberFormatException on a null or non-numeric id, and -1 is
		// stored instead.
		try {
			getFeedManager().setCategoryId(Integer.parseInt(id));
		} catch (Exception e) {
			getFeedManager().setCategoryId(-1);
			e.printStackTrace();
		}

		// Must run before runLoader, because onDataParsed needs mListView, featuredPager and the
		// indicator found here.
		setListView(getView());
		getFeedManager().invalidateRefresh();
		runLoader();
		recordAnalyticsData();
	}

	private void recordAnalyticsData() {
		if (Config.Instance.getConfigBoolVal(1010)) {
			AnalyticsManager.Instance.recordFlurryAnalytics(
					AnalyticsEvent.VIEW_TEAM_ROSTER.toString(), null);
		}
	}

	/**
	 * With an existing loader for this id, it is reset, destroyed and restarted so the query runs
	 * again with the current sortingTag and selection; otherwise initLoader creates it. This
	 * fragment is the callback target, and nothing happens while detached.
	 */
	private void runLoader() {
		if (getActivity() != null) {
			if (((Loader) getActivity().getSupportLoaderManager()
					.getLoader(getLoaderId())) != null) {
				getActivity().getSupportLoaderManager()
						.getLoader(getLoaderId()).reset();
				getActivity().getSupportLoaderManager().destroyLoader(
						getLoaderId());
				getActivity().getSupportLoaderManager().restartLoader(
						getLoaderId(), null, this);
			} else {
				getActivity().getSupportLoaderManager().destroyLoader(
						getLoaderId());
				getActivity().getSupportLoaderManager().initLoader(
						getLoaderId(), null, this);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds visible rows when the fragment returns to the foreground.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getFeedAutoRefreshInterval() {
		return 1000000000;
	}

	@Override
	public RosterManager getFeedManager() {
		return RosterManager.getInstance();
	}

	@Override
	public int getLoaderId() {
		return StatsBaseFragment.LoaderID.TeamRoster.getValue();
	}

	@Override
	public AdDestination getAdDestination() {
		return AdDestination.TeamRoster;
	}

	@Override
	protected String getFeedSortColumns() {
		// SQLite ORDER BY text: tag "feed_sort_text_1" gives "feed_sort_text_1 COLLATE NOCASE
		// ASC", case-insensitive ascending; a null or empty tag gives "", with no explicit order.
		return !TextUtils.isEmpty(sortingTag) ? (sortingTag + " COLLATE NOCASE ASC")
				: "";
	}

	@Override
	protected void onAdsUpdated() {
	}

	@Override
	protected String getFeedSelectionColumns() {
		StringBuilder sb = new StringBuilder();
		// Example: a stored id "12" and group type 3 give " feed_sort_number_1 = 12 AND group_type
		// = 3". Values go straight into the text, which is why getFeedSelectionArgs returns null;
		// without the preference only group_type filters.
		String selectedCategoryId = PreferencesManager.Instance
				.retrieveValue(String.class, "Settings",
						"pref_selected_category_ids", null);
		if (selectedCategoryId != null) {
			sb.append(String.format(" %s = %s AND ",
					"feed_sort_number_1",
					selectedCategoryId));
		}
		sb.append("group_type = "
				+ String.valueOf(getFeedManager().getFeedGroupType().getValue()));
		Logger.d(mLogTag, "DB query selection: " + sb.toString());
		return sb.toString();
	}

	@Override
	protected String[] getFeedSelectionArgs() {
		return null;
	}

	@Override
	protected void onDataParsed() {
		if (getActivity() != null) {
			if (mData != null && mData.length > 0) {
				hideProgressBar();
				showProgressAnimation(false);

				// mData holds the array set in onPostExecute.
				TalentPojo[] listData = (TalentPojo[]) mData;

				manageData(listData);
				// The featured header is built once: the first time featured players exist and the
				// pager views are present, it is attached and given an adapter. The indicator
				// appears only for more than one page, e.g. one featured player leaves it hidden.
				if (featuredDataList.size() > 0) {
					if (featureImagesAdapter == null && featuredPager != null && icon_pager_indicator!= null) {
						addFeatureHeader();
						featureImagesAdapter = new FeaturedImageHeader(
								getActivity(), featuredDataList);
						featuredPager.setAdapter(featureImagesAdapter);
						featuredPager.setCurrentItem(0);
						if (icon_pager_indicator!= null && featuredDataList.size() > 1) {
							icon_pager_indicator.setVisibility(View.VISIBLE);
							icon_pager_indicator.setViewPager(featuredPager, 0);
						} else {
							icon_pager_indicator.setVisibility(View.GONE);
						}
					}
					featureImagesAdapter.notifyDataSetChanged();
				}
				// The first data creates the roster adapter; the tab header is added before
				// setAdapter, which older Android versions require for ListView headers. Later
				// data is pushed through dataChanged.
				if (mAdapter == null) {
					mAdapter = new RosterAdapter(getActivity(), rosterList);
					View tabsLayout = getLayout();
					if (tabsLayout.getVisibility() == View.VISIBLE)
						mListView.addHeaderView(tabsLayout);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.dataChanged(rosterList);
				}

			}
			// The empty view waits for the background update, so an empty list shows empty text
			// only after the download ends.
			if (mBackGroundUpdateFinished) {
				((ListView) mListView).setEmptyView(getView().findViewById(
						R.id.empty_view));
			}
		}
	}

	private void manageData(TalentPojo[] listData) {
		// The featured list is filled only while it is still empty, so later refreshes of the same
		// category keep the first set of featured players and the pager adapter is never rebuilt. rosterList, in
		// contrast, is rebuilt on every call.
		boolean isFeatureModificationReq = false;
		if (featuredDataList.size() > 0)
			isFeatureModificationReq = false;
		else
			isFeatureModificationReq = true;

		// rosterList mirrors listData on every call; null entries are skipped.
		rosterList.clear();

		for (int i = 0; i < listData.length; i++) {
			TalentPojo aObj = listData[i];

			if (aObj != null) {
				// A featured player needs a non-empty displayImage3 path, because that image fills
				// the pager page.
				if (isFeatureModificationReq && aObj.isFeature()
						&& aObj.getDisplayImage3() != null
						&& !TextUtils.isEmpty(aObj.getDisplayImage3().getPath()))
					featuredDataList.add(aObj);

				rosterList.add(aObj);
			}
		}
	}

	/**
	 * Called once, when the roster adapter is first created. Each tab's view tag is the sort
	 * column handed to clickFilterTab, and each clickFilterTab call here reruns the loader.
	 */
	private View getLayout() {
		View view = (View) getActivity().getLayoutInflater().inflate(
				R.layout.team_roster_tab_header, null);
		mTxvPlayerName = (TextView) view.findViewById(R.id.txt_player_name);

		// With neither jersey numbers nor positions, the tab bar is hidden and the list sorts by
		// player name.
		if (!isJersyNumberAvailable && !isPositionAvailable) {
			view.setVisibility(View.GONE);
			clickFilterTab(mTxvPlayerName);
		} else {
			mTxvJerseyNumber = (TextView) view
					.findViewById(R.id.txt_jersey_number);
			mTxvJerseyNumber.setOnClickListener(this);
			mTxvPlayerName.setOnClickListener(this);

			mTxvPosition = (TextView) view.findViewById(R.id.txt_position);
			mTxvPosition.setOnClickListener(this);

			view.setVisibility(View.VISIBLE);
			if (!isJersyNumberAvailable)
				mTxvPlayerName.setSelected(true);
			else
				mTxvJerseyNumber.setSelected(true);

			// Hide the tabs without data and sort by the first remaining one
			if (!isJersyNumberAvailable) {
				mTxvJerseyNumber.setVisibility(View.GONE);
				view.findViewById(R.id.v_roster_line1).setVisibility(View.GONE);

				clickFilterTab(mTxvPlayerName);
			} else if (!isPositionAvailable) {
				mTxvPosition.setVisibility(View.GONE);
				view.findViewById(R.id.v_roster_line2).setVisibility(View.GONE);

				clickFilterTab(mTxvJerseyNumber);
			} else {
				clickFilterTab(mTxvJerseyNumber);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only an unselected tab reloads, so tapping the current tab does nothing but reapply the
		// highlight below, which leaves exactly one tab selected.
		if (!v.isSelected()) {
			showProgressAnimation(true);
			clickFilterTab(v);
		}
		if (viewId == R.id.txt_jersey_number) {
			mTxvJerseyNumber.setSelected(true);
			mTxvPlayerName.setSelected(false);
			mTxvPosition.setSelected(false);
		} else if (viewId == R.id.txt_player_name) {
			mTxvJerseyNumber.setSelected(false);
			mTxvPlayerName.setSelected(true);
			mTxvPosition.setSelected(false);
		} else if (viewId == R.id.txt_position) {
			mTxvJerseyNumber.setSelected(false);
			mTxvPlayerName.setSelected(false);
			mTxvPosition.setSelected(true);
		}
	}

	private void clickFilterTab(View view) {
		// The tag string becomes the ORDER BY column in getFeedSortColumns.
		sortingTag = (String) view.getTag();
		runLoader();
	}

	@Override
	protected void updateListWithNewData(final ModelType modelType,
			final FeedManager.FeedGroupType groupType, final String[] jsonArr) {
		// Parsing runs off the main thread. A malformed entry is logged and leaves a null slot,
		// which manageData skips; a null or empty array yields a null result. A jersey number of
		// "-1" counts as absent.
		new AsyncTask<Integer, Integer, TalentPojo[]>() {
			@Override
			protected TalentPojo[] doInBackground(Integer... params) {
				TalentPojo[] newData = null;
				if (jsonArr != null && jsonArr.length != 0) {
					newData = new TalentPojo[jsonArr.length];
					for (int i = 0; i < jsonArr.length; i++) {
						try {
							newData[i] = createModelFromJson(modelType,
									groupType, jsonArr[i]);
							if (!isJersyNumberAvailable) {
								if (!TextUtils.isEmpty(newData[i]
										.getJerseyNumber())
										&& !(newData[i].getJerseyNumber()
												.equals("-1"))) {
									isJersyNumberAvailable = true;
								}
							}
							if (!isPositionAvailable) {
								if (!TextUtils.isEmpty(newData[i].getPosition())) {
									isPositionAvailable = true;
								}
							}

						} catch (JsonSyntaxException jse) {
							Logger.logException(mLogTag, jse);
						}
					}
				}
				return newData;
			}

			@Override
			protected void onPostExecute(TalentPojo[] result) {
				// Runs on the main thread.
				mData = result;
				mUpdating = false;
				// First pass example: twenty players and no jersey numbers select
				// "feed_sort_text_1"; otherwise the resource default is used. manageData then
				// fills the lists, featured players included, and runLoader requeries with that
				// order, and the reload returns through the else branch.
				if (sortingTag == null) {
					if (!isJersyNumberAvailable && (mData != null)
							&& (mData.length > 1)) {
						sortingTag = "feed_sort_text_1";

					} else if (getActivity() != null) {
						String defaultSortOrder = getResources().getString(
								R.string.default_roster_sort_order);
						sortingTag = defaultSortOrder;
					}
					if (result != null) {
						manageData(result);
					}
					runLoader();
				} else {
					onDataParsed();
					checkNetworkAvailability();
				}
			}
		}.execute(0);
	}

	public void setCategory(String categorySelected) {
		this.selectedCategory = categorySelected;
		// Both lists are emptied in place and the adapters notified, so the old category
		// disappears at once; the empty featured list also lets manageData collect featured
		// players again for the new category.
		if (mAdapter != null) {
			rosterList.clear();
			mAdapter.dataChanged(rosterList);
		}
		if (featuredDataList != null) {
			featuredDataList.clear();
		}
		if (featureImagesAdapter != null) {
			featureImagesAdapter.notifyDataSetChanged();
		}
		getFeedManager().setCategoryName((selectedCategory));
		getFeedManager().forceRefresh();
	}

	@Override
	public void setListView(View view) {
		// The featured header is inflated here but attached only once featured players exist.
		mListView = (ListView) view.findViewById(R.id.teamRoster);
		mListView.setOnScrollListener(this);
		featureLayout = getActivity().getLayoutInflater().inflate(
				R.layout.team_roster_featured_header, null);
		featuredPager = (ViewPager) featureLayout
				.findViewById(R.id.viewPager);
		icon_pager_indicator = (IconPageIndicator) featureLayout
				.findViewById(R.id.icon_pager_indicator);
		// 16:9 height from screen width, e.g. 1080 px wide gives 1080*9/16 = 607 px with integer
		// division.
		featuredPager.getLayoutParams().height = (CoreApplication.getInstance()
				.getScreenWidth() * 9) / 16;
	}

	private void addFeatureHeader() {
		if (mListView != null && featureLayout != null) {
			// Only a ParallaxListView gets the featured header; any other list type shows none.
			if (mListView instanceof ParallaxListView) {
				((ParallaxListView) mListView)
						.addParallaxedHeaderView(featureLayout);
			}
		}
	}

	/**
	 * The player's JSON travels as the "key_extra_data" extra; static so the pager and the row
	 * click handlers share it.
	 */
	public static void startProfileDetailActivity(String json, Context con) {
		Intent intent = new Intent(con, AtheleteDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("key_extra_data", json);
		intent.putExtras(b);
		con.startActivity(intent);
	}

	/**
	 * One page per featured player, backed by the fragment's own featuredDataList object passed in
	 * by onDataParsed.
	 */
	private class FeaturedImageHeader extends PagerAdapter implements
			IconPagerAdapter {
		private Activity mContext;
		private ArrayList<TalentPojo> featuredDataList;

		public FeaturedImageHeader(Activity context,
				ArrayList<TalentPojo> featuredDataList) {
			mContext = context;
			this.featuredDataList = featuredDataList;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			final View view = mContext.getLayoutInflater().inflate(
					R.layout.layout_featured_image, null);
			TextView playerName = (TextView) view.findViewById(R.id.name);
			TextView playerDetail = (TextView) view.findViewById(R.id.detail);
			// Example: titles "John" and "Smith" give "John Smith"; with the first title empty the
			// result is " Smith", with a leading space.
			playerName
					.setText(String.format("%s%s", TextUtils
							.isEmpty(featuredDataList.get(position).getTitle1()) ? ""
							: featuredDataList.get(position).getTitle1(),
							TextUtils.isEmpty(featuredDataList.get(position)
									.getTitle2()) ? "" : " "
									+ featuredDataList.get(position)
											.getTitle2()));
			// Example: jersey "23" and position "QB" give "#23 QB"; each empty part is dropped.
			playerDetail.setText(String.format("%s%s",
					TextUtils.isEmpty(featuredDataList.get(position)
							.getJerseyNumber()) ? "" : "#"
							+ featuredDataList.get(position).getJerseyNumber(),
					TextUtils.isEmpty(featuredDataList.get(position)
							.getPosition()) ? "" : " "
							+ featuredDataList.get(position).getPosition()));
			TopAlignedNetworkImageView featuredImageView = (TopAlignedNetworkImageView) view
					.findViewById(R.id.featuredImage);
			if (featuredDataList.get(position).getDisplayImage3() != null) {
				String image_path = featuredDataList.get(position)
						.getDisplayImage3().getPath();
				String displayUrl = null;
				// Full URL is the configured image base URL, "/", then the path; on IOException
				// the URL stays null.
				try {
					displayUrl = ServerManager.Instance
							.getConfigStr(ServerConfig.ImageBaseUrl)
							+ "/"
							+ image_path;

				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageManager.Instance.setNetworkViewImage(displayUrl,
						featuredImageView, R.drawable.featured_image_placeholder,
						R.drawable.featured_image_placeholder);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a page serializes that player with Gson and opens the detail screen.
					String data = new Gson()
							.toJson(featuredDataList.get(position));
					if (data != null)
						startProfileDetailActivity(data, getActivity());
				}
			});
			// The page view itself is the key object, which is why isViewFromObject compares
			// identity.
			collection.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon.
			return R.drawable.featured_indicator;
		}

		@Override
		public int getCount() {
			return featuredDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Joins the two titles with a space, skipping empty ones, then fills jersey and position
	 * through setData.
	 */
	public class RosterAdapter extends TalentAdapter {

		public RosterAdapter(Context context, List<TalentPojo> data) {
			super(context, data);
		}
		@Override
		protected void bindPlayerName(TalentViewHolder vh, TalentPojo player) {
			if (vh.playerName != null) {
				String playerName = "";
				if (!TextUtils.isEmpty(player.getTitle1())) {
					playerName += player.getTitle1();
				}
				if (!TextUtils.isEmpty(player.getTitle2())) {
					playerName += (" " + player.getTitle2());
				}
				vh.playerName.setText(playerName);
			}
			setData(player, vh.playerJerseyNum, vh.playerPosition);
		}
	}

	@Override
	protected CursorAdapter getListAdapter() {
		return new RosterJsonCursorAdapter(getActivity(), null, 0);
	}

	@Override
	protected TalentPojo createModelFromJson(ModelType modelType,
			FeedManager.FeedGroupType groupType, String json) throws JsonSyntaxException {
		// modelType and groupType are ignored; a JsonSyntaxException reaches
		// updateListWithNewData, which logs it.
		return new Gson().fromJson(json, TalentPojo.class);
	}

	@Override
	protected View getLayoutForView(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.row_team_olemiss_roster, null);
	}

	@Override
	protected void setAtheleteDetailListenrer(View v, final String data) {
		// A click with null data does nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null) {
					TeamInfoRosterFragment.startProfileDetailActivity(data, getActivity());
				}
			}
		});
	}
	/**
	 * Shows the player's jersey number and position, hiding each view when
	 * its value is empty.
	 */
	protected void setData(TalentPojo player, TextView text1, TextView text2) {
		if (text1 != null && !TextUtils.isEmpty(player.getJerseyNumber())) {
			text1.setVisibility(View.VISIBLE);
			text1.setText("#" + player.getJerseyNumber());
		} else {
			if (text1 != null) {
				text1.setVisibility(View.GONE);
				// Clearing the text keeps a recycled row from holding the previous player's value.
				text1.setText("");
			}
		}
		if (text2 != null && !TextUtils.isEmpty(player.getPosition())) {
			text2.setVisibility(View.VISIBLE);
			text2.setText(player.getPosition());
		} else {
			if (text2 != null) {
				text2.setVisibility(View.GONE);
				text2.setText("");
			}
		}
	}
	/**
	 * Hides the progress bar when offline and shows the network error dialog
	 * if there is nothing to display.
	 */
	@Override
	protected void checkNetworkAvailability() {
		if (getActivity() != null) {
			// Offline with rows already shown, only the spinner is hidden; the dialog appears only
			// when offline with an empty roster.
			if (!NetworkChangeReceiver.isNetworkAvailable(getActivity()) && rosterList.size() == 0) {
				hideProgressBar();
				networkErrorDialog();

			} else if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
				hideProgressBar();
			}
		}
	}
	
	@Override
	protected ProgressDialog createProgressDialog() {
		// Indeterminate, transparent and not cancellable, with no dimming behind it; the text
		// message is set only below Lollipop.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mProgressDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mProgressDialog
					.setMessage(getString(R.string.default_loading_dialog_text));
		}

		mProgressDialog.setCancelable(false);
		mProgressDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mProgressDialog.setCanceledOnTouchOutside(false);

		return mProgressDialog;
	}
	@Override
	protected void onBackgroundFeedUpdateComplete() {
		super.onBackgroundFeedUpdateComplete();
		
		// Only an Idle status counts as finished; the reload then shows the fresh rows and allows
		// the empty view.
		if (getFeedManager().getStatus() == LoadStatus.Idle) {
			mBackGroundUpdateFinished = true;
			runLoader();
		}
	}
}
