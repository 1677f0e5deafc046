/*
 * Shows a sports schedule as one scrolling list of past, current and future games, with date
 * section headers, loaded by a stats loader keyed by the selected category. onActivityCreated
 * starts the loader and asks for a refresh; updateUI hands each non-null result to dataChanged,
 * which rebuilds listData in place, the same list the adapter reads. The adapter picks a row
 * layout from each item's GameStatusType: past rows show final scores and an optional box-score
 * link, current rows a live or today label and a listen-live button, future rows date, opponent
 * and an optional ticket button. The listen-live button drives the shared audio service through
 * ListenLiveManager and CoreApplication, and a local broadcast receiver from that service redraws
 * the rows.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.StatsManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.Schedule;
import com.melvoto.android.core.sal.olemiss.ScheduleData;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.StatsRequestType;
import com.melvoto.android.core.services.AudioStreamService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * filed the Schedule list view for the various sports.
 */
public class ScheduleOlemissListFragment extends StatsBaseFragment<ScheduleData>
{
	/**
	 * Category code passed as the loader and refresh argument and checked for baseball or softball
	 * when opening a box score; set by setEndpointUrl, or in onCreateView when the stats type is
	 * STATIC.
	 */
	private String categorySelected ;

	private RecyclerView recyclerView;

	private ScheduleAdapter adapterSchedule;

	/**
	 * The adapter keeps this same list object, so dataChanged must change it with clear and addAll
	 * rather than assigning a new list, or the adapter would keep showing the old rows.
	 */
	private ArrayList<GameData> listData ;

	/**
	 * Stays true after the first automatic scroll to the next game, so later refreshes of the data
	 * leave the user's scroll position alone.
	 */
	private boolean isCurrentPositionSet = false;



	/*
	 * create the initial instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created here, before onCreateView builds the adapter around it, so the adapter never
		// receives a null list.
		listData = new ArrayList<>();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_schedule_olemiss, container, false);

		// In STATIC mode this overwrites any value given earlier through setEndpointUrl; in other
		// modes categorySelected keeps that value, which may still be null.
		if(BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.STATIC.getValue()) {
			categorySelected = SportSelectionManager.Instance.getselectedCategoriesCode();
		}

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		adapterSchedule = new ScheduleAdapter(getActivity(),listData);

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		recyclerView.setAdapter(adapterSchedule);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// on activity is created, start the loader ....
		showProgressAnimation(true);

		// Loaded here, before any data arrives, because configurePastCurrentGames uses them to set
		// the winning score bold and the losing score regular.
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getString(R.string.schedule_list_low_score_font));
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getResources().getString(R.string.schedule_list_high_score_font));

		// Destroying the loader first makes initLoader with the same ID start a new loader instead
		// of reconnecting to one kept from an earlier start, so the request uses the current
		// categorySelected.
		getActivity().getSupportLoaderManager().destroyLoader(LoaderID.ScheduleOlemiss.getValue());
		initLoader(LoaderID.ScheduleOlemiss.getValue(), StatsRequestType.ScheduleOlemiss, categorySelected, false, 0);

		StatsManager.Instance.nudgeRefresh(StatsRequestType.ScheduleOlemiss, categorySelected);

		// Stored on the shared ListenLiveManager so the play button and mMessageReceiver can later
		// pass this same intent to stopService.
		ListenLiveManager.getInstance().audioServiceIntent =
				new Intent(getActivity(), AudioStreamService.class);
	}

	@Override
	protected void updateUI(ScheduleData gameList) {

		// A null result is ignored, which leaves the list that is already on screen.
		if (gameList != null) {

			dataChanged(gameList);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Listens for the audio service's processed-request action; mMessageReceiver tears down or
		// redraws in response.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("com.symenix.audioservice.action.REQUEST_PROCESSED"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onStop();

	}

	/**
	 * prepare the header and detail text
	 *
	 * @param dataList  - detail object to be shown into the Schedule List
	 */
	public void dataChanged(ScheduleData dataList) {

		// Without a schedule nothing is rebuilt and the current rows stay.
		if (dataList == null || dataList.getSchedule() == null)
			return;

		// previousDate carries the date string of the last game added, across the past, current
		// and future sections, so the helper can tell whether the next game needs a new header; it
		// starts as null for the first game.
		String currentFormattedDate = null, previousDate = null;
		// Built apart from listData so the list on screen is only replaced when the new result
		// yields at least one row.
		ArrayList<GameData> sublist = new ArrayList<GameData>();
		Schedule scheduleData = dataList.getSchedule();
		ArrayList<GameData> futureList = null;

		if (scheduleData.getPastGames() != null) {
			ArrayList<GameData> pastList = dataList.getSchedule().getPastGames();
			for (int i = 0; i < pastList.size(); i++) {

				String headerText = null;
				// The UTC start time is preferred; without it the local start time is used, and an
				// empty string when that is missing too.
				if (!TextUtils.isEmpty(pastList.get(i).getUtcStartTime())) {
					headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, pastList.get(i).getUtcStartTime());
				} else {
					String startTime = "";
					if (!TextUtils.isEmpty(pastList.get(i).getStartTime())) {
						startTime = pastList.get(i).getStartTime();
					}
					headerText = DateTimeHelper.getSectionHeaderDateForScheduleUsingStartTime(previousDate, startTime);
				}

				// A header row is a blank GameData with only header text and status NoGame, which
				// getItemViewType maps to the header layout; it is added only when the helper
				// returns non-empty text.
				if (!TextUtils.isEmpty(headerText)) {
					GameData header = new GameData();
					header.setHeaderText(headerText);
					header.setGameStatusType(GameStatusType.NoGame);
					sublist.add(header);
				}

				// The status is written onto the game object itself because getItemViewType reads
				// it later to choose the past-row layout.
				pastList.get(i).setGameStatusType(GameStatusType.Final);
				sublist.add(pastList.get(i));

				// previousDate takes the same field that was used to build this game's header, so
				// the next comparison sets like against like.
				if (TextUtils.isEmpty(pastList.get(i).getUtcStartTime())) {
					previousDate = TextUtils.isEmpty(pastList.get(i).getStartTime()) ? "" : pastList.get(i).getStartTime();
				} else {
					previousDate = pastList.get(i).getUtcStartTime();
				}
			}
		}

		if (scheduleData.getCurrentGame() != null) {

			GameData currentList = dataList.getSchedule().getCurrentGame();
			// A start time containing "TBD" is kept raw, and its TBD token is replaced with
			// midnight text before use, so the helper gets a parseable time; otherwise the UTC
			// start time is used, or an empty string.
			if (currentList.getStartTime() != null && currentList.getStartTime().contains("TBD")) {
				currentFormattedDate = currentList.getStartTime();
			} else {
				currentFormattedDate = TextUtils.isEmpty(currentList.getUtcStartTime()) ? "" : currentList.getUtcStartTime();
			}
			String headerText = null;
			headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate.replace("TBD","00:00:00 AM"));


			// Stored with the same replacement so the next future game compares against the date
			// that was just passed to the helper.
			previousDate = currentFormattedDate.replace("TBD","00:00:00 AM");
			if (!TextUtils.isEmpty(headerText)) {
				GameData header = new GameData();
				header.setHeaderText(headerText);
				header.setGameStatusType(GameStatusType.NoGame);
				sublist.add(header);
			}
			// Marked HasStarted so the adapter draws it with the past layout but the live or today
			// labels and the listen-live button.
			currentList.setGameStatusType(GameStatusType.HasStarted);
			sublist.add(currentList);
		}

		if (scheduleData.getFutureGame() != null) {
			futureList = scheduleData.getFutureGame();
			for (int i = 0; i < futureList.size(); i++) {
				String headerText = null;
				String month = futureList.get(i).getMonth();

				try {
					if (month.length() > 3)
						month = month.substring(0, 3);
				} catch (Exception e) {

				}
				// The same TBD rule as the current game: a TBD start time is kept raw with
				// midnight text substituted, else the UTC start time is used.
				if (futureList.get(i).getStartTime() != null && futureList.get(i).getStartTime().contains("TBD")) {
					currentFormattedDate = futureList.get(i).getStartTime();
				} else {
					currentFormattedDate = futureList.get(i).getUtcStartTime();
				}
				// A game with neither field becomes an empty string here, since calling replace on
				// null would throw.
				currentFormattedDate = currentFormattedDate == null ? "" : currentFormattedDate;
				headerText = DateTimeHelper.getSectionHeaderDateForSchedule(previousDate, currentFormattedDate.replace("TBD","00:00:00 AM"));

				previousDate = currentFormattedDate.replace("TBD","00:00:00 AM");

				if (!TextUtils.isEmpty(headerText)) {
					GameData header = new GameData();
					header.setHeaderText(headerText);
					header.setGameStatusType(GameStatusType.NoGame);
					sublist.add(header);
				}

				// Marked Future so the adapter uses the future-row layout with the ticket button.
				futureList.get(i).setGameStatusType(GameStatusType.Future);
				sublist.add(futureList.get(i));
			}
		}

		if (sublist != null && sublist.size() > 0) {
			// A missing logo URL is stored as an empty string rather than null.
			adapterSchedule.setLogoImage(TextUtils.isEmpty(dataList.getLogoUrl()) ? "" : dataList.getLogoUrl());
			listData.clear();
			listData.addAll(sublist);
			adapterSchedule.notifyDataSetChanged();

			// Scroll once to the nearest upcoming game
			if (!isCurrentPositionSet && futureList != null && futureList.size() > 0) {
				// The flag is set before scrolling, so this happens once even when the game is not
				// found. Example: two past games under one header fill rows 0 to 2, the current
				// game and its header rows 3 and 4, and the first future game's header row 5, so
				// its game row 6 is scrolled to.
				isCurrentPositionSet = true;
				// futureList.get(0) is the same object added to sublist and then to listData, so
				// indexOf finds its row.
				int index = listData.indexOf(futureList.get(0));
				if (index > -1) {
					recyclerView.scrollToPosition(index);
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the draw-over-other-apps permission screen: the audio stream starts either
		// way, and the flag passed tells initializeAudioStream whether overlay drawing was
		// granted.
		if (requestCode == DRAW_PERMISSION_INTENT_CODE) {
			if (Settings.canDrawOverlays(getActivity())) {
				ListenLiveManager.getInstance().initializeAudioStream(true);
			} else {
				ListenLiveManager.getInstance().initializeAudioStream(false);
			}

		}
	}

	/**
	 * Turns each GameData into a row of one of four view types chosen by its status, and handles
	 * row taps for box scores, tickets and live audio.
	 */
	private class ScheduleAdapter  extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder>
	{
		/**
		 * Past and current rows share the row_schedule_past layout; the type only decides how it
		 * is filled.
		 */
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM_FUTURE = 1;
		private static final int TYPE_ITEM_PAST = 2;
		private static final int TYPE_ITEM_CURRENT = 3;

		private ArrayList<GameData> list ;
		private Activity  activity;
		private String logoImage;
		/**
		 * These formatters use the default locale and time zone and are shared by every bind in
		 * this adapter.
		 */
		private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
		private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
		private SimpleDateFormat dateFormat = new SimpleDateFormat("d");
		private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
		/**
		 * Used to both format and parse dates in checkCurrentGameStatus and getCurrentGameText, so
		 * the string it writes is one it can read back.
		 */
		SimpleDateFormat simpledateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		public ScheduleAdapter (Activity activity, ArrayList<GameData> sublist)
		{
			list = sublist;
			this.activity = activity;
		}

		public void setLogoImage(String logoImage) {
			this.logoImage = logoImage;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Unknown view types fall back to the past-row layout.
			View v = null;
			switch (viewType) {
				case TYPE_HEADER:
					v =  LayoutInflater.from(parent.getContext())
							.inflate(R.layout.row_schedule_header, parent, false);
					break;
				case TYPE_ITEM_FUTURE:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.row_schedule_future, parent, false);
					break;
				case TYPE_ITEM_PAST:
				case TYPE_ITEM_CURRENT:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.row_schedule_past, parent, false);
					break;
				default:
					v = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.row_schedule_past, parent, false);
					break;
			}
			// The view type is passed on so the holder looks up only the views of that layout;
			// fields of the other layouts stay null.
			ViewHolder vh = new ViewHolder(v,viewType);
			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			switch (holder.getItemViewType()) {
				case TYPE_HEADER:
					configureHeader(holder,position);
					break;

				case TYPE_ITEM_FUTURE:
					configureFutureGames(holder,position);
					break;

				case TYPE_ITEM_PAST:
				case TYPE_ITEM_CURRENT:
					configurePastCurrentGames(holder,position);
					break;

				default :break;
			}

		}

		private void configureFutureGames(final ViewHolder holder, int position) {

			// The date parts are cached on gameData, so they still show on a later bind if no date
			// can be worked out then.
			final GameData gameData = getItem(position);

			Date date = null;

			// A concrete start time means the UTC start is converted to device time; for a TBD or
			// empty start time, the UTC string is parsed as is, without conversion, and a parse
			// failure leaves date null.
			if (!TextUtils.isEmpty(gameData.getStartTime()) && !gameData.getStartTime().contains("TBD")) {
				date = DateTimeHelper.convertUtcToDeviceTimeZone(gameData.getUtcStartTime());

			} else if (!TextUtils.isEmpty(gameData.getUtcStartTime())) {
				try {
					date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(gameData.getUtcStartTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			if (date != null) {
				String day = dayFormat.format(date);
				String month = monthFormat.format(date);
				String d = dateFormat.format(date);
				String y = yearFormat.format(date);
				String t = timeFormat.format(date);
				gameData.setDay(day);
				gameData.setMonth(month);
				gameData.setDayNum(d);
				gameData.setYear(y);
				gameData.setTime(t);
			}

			ImageManager.Instance.setNetworkViewImage(gameData.getOpponentLogoUrl(), holder.futureImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
			// By the code, futureMonthText gets the weekday and futureDayOfMonthText the month
			// plus day number, so a month "Sep" and day "7" show as "Sep 7".
			holder.futureMonthText.setText(String.format("%s", TextUtils.isEmpty(gameData.getDay()) ? "" :  gameData.getDay()));
			holder.futureDayOfMonthText.setText(String.format("%s%s", TextUtils.isEmpty(gameData.getMonth()) ? "" :  gameData.getMonth(), TextUtils.isEmpty(gameData.getDayNum()) ? "" :  " " + gameData.getDayNum()));
			// TBD games show "TBD" instead of a time; an empty time shows a single space.
			if (gameData.getStartTime() != null && gameData.getStartTime().contains("TBD")) {
				holder.futureDayOfWeekText.setText("TBD");
			} else {
				holder.futureDayOfWeekText.setText(TextUtils.isEmpty(gameData.getTime()) ? " " : gameData.getTime());
			}
			holder.futureGameVsText.setText(gameData.isHomeGame() ? "VS" : "@");
			holder.futureGameLocText.setText(TextUtils.isEmpty(gameData.getOpponentName()) ? "" : gameData.getOpponentName());
			holder.futureGameTypeText.setText(TextUtils.isEmpty(gameData.getOpponentMascot()) ? "" : gameData.getOpponentMascot());
			holder.futureGameStadiumText.setText(TextUtils.isEmpty(gameData.getVenue()) ? "" : gameData.getVenue());

			// The buy button shows only when the game has a ticket URL.
			holder.imageButtonBuy.setVisibility(TextUtils.isEmpty(gameData.getTicketUrl()) ? View.GONE : View.VISIBLE);
			// The listener is set again on every bind, so a recycled row always opens the tickets
			// of the game it now shows.
			holder.imageButtonBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Analytics for the tap are sent only when this config flag is on.
					if (Config.Instance.getConfigBoolVal(1010)) {
						AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_SCHEDULE_BUY.toString(), null);
						AnalyticsManager.Instance.trackGoogleEvent("Schedule", "Buy Tickets", String.valueOf(gameData.getId()), 0, gameData.getSportType());
					}

					Intent activityIntent = new Intent(android.content.Intent.ACTION_VIEW);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The browser screen is opened through a URI whose scheme comes from config,
					// and the ticket link and title travel as extras.
					activityIntent.setData(Uri.parse(String.format("%s://browser", Config.Instance.getConfigStrVal(5))));
					activityIntent.putExtra("WEBLINK", gameData.getTicketUrl());
					activityIntent.putExtra("TITLE", getResources().getString(R.string.title_browser_buy_tickets));
					startActivity(activityIntent);
				}
			});
		}

		private void configurePastCurrentGames(final ViewHolder holder, int position) {

			final GameData gameData = getItem(position);
			// A missing team gives an empty logo URL, so the default gray logo is shown.
			ImageManager.Instance.setNetworkViewImage((gameData.getVisTeam() != null) ? gameData.getVisTeam().getLogo() : "", holder.pastLeftImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);
			ImageManager.Instance.setNetworkViewImage((gameData.getHomeTeam() != null) ? gameData.getHomeTeam().getLogo() : "", holder.pastRightImageView, R.drawable.teamlogo_default_gray, R.drawable.teamlogo_default_gray);

			// A missing team or empty score shows as "0".
			holder.visitTeamScore.setText(gameData.getVisTeam() == null ? "0" : (TextUtils.isEmpty(gameData.getVisTeam().getScore()) ? "0" : gameData.getVisTeam().getScore()));
			holder.homeTeamScore.setText(gameData.getHomeTeam() == null ? "0" : (TextUtils.isEmpty(gameData.getHomeTeam().getScore()) ? "0" : gameData.getHomeTeam().getScore()));

			// Final status type of game.
			if (gameData.getGameStatusType() == GameStatusType.Final) {

				// init past game
				initPastGameDateUI(holder, position);
				// visit team score and home team score highlight
				if (gameData.getVisTeam() != null && gameData.getHomeTeam() != null
						&& !TextUtils.isEmpty(gameData.getVisTeam().getScore()) && !TextUtils.isEmpty(gameData.getHomeTeam().getScore())) {
					// Scores are compared as integers and the higher one is set bold; equal scores
					// change neither typeface.
					if (Integer.parseInt(gameData.getVisTeam().getScore()) > Integer.parseInt(gameData.getHomeTeam().getScore())) {
						holder.visitTeamScore.setTypeface(boldFont);
						holder.homeTeamScore.setTypeface(regularFont);
					} else if (Integer.parseInt(gameData.getHomeTeam().getScore()) > Integer.parseInt(gameData.getVisTeam().getScore())) {
						holder.homeTeamScore.setTypeface(boldFont);
						holder.visitTeamScore.setTypeface(regularFont);
					}
				}

			// game has started status type
			} else if (gameData.getGameStatusType() == GameStatusType.HasStarted) {
				// The model is marked CURRENT as well as drawn as a live or today row.
				gameData.setGameStatus(ScoreBoardManager.GameStatus.CURRENT);
				initCurrentGameDateUI(holder, position);
			}

			// Box scores open only when the game has box score rows; otherwise the listener is
			// cleared and the arrow hidden, so a recycled row does not keep an old target.
			if (gameData.getBoxScoreRows() != null && gameData.getBoxScoreRows().size() > 0) {

				// call back event for box score activity
				holder.pastMainLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ViewBoxScoreActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(ViewBoxScoreFragment.EXTRA_GAME_DATA, gameData);
						// The baseball or softball flag tells the box score screen which layout to
						// use; the analytics call also sends the login state and the pushHelper
						// push preference.
						if (categorySelected != null && (categorySelected.equalsIgnoreCase(ViewBoxScoreFragment.BASEBALL) || categorySelected.equalsIgnoreCase(ViewBoxScoreFragment.SOFTBALL))) {
							intent.putExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL, true);
						}
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						// A missing team is tracked with an empty name.
						AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "View Box Score", (gameData.getHomeTeam() != null ? gameData.getHomeTeam().getName() : "") + " vs " + (gameData.getVisTeam() != null ? gameData.getVisTeam().getName() : ""), gameData.getSportName(), null, null, null, null,
								AuthManager.Instance.getLoginState(), pushHelper.getUserPushPreference() , String.valueOf(gameData.getId()), null);
					}
				});

				if (holder.rightAlignedArrow != null) {
					holder.rightAlignedArrow.setVisibility(View.VISIBLE);
				}
			} else {
				holder.pastMainLayout.setOnClickListener(null);
				if (holder.rightAlignedArrow != null) {
					holder.rightAlignedArrow.setVisibility(View.GONE);
				}
			}

		}


		private void initPastGameDateUI(final ViewHolder holder, int position) {
			final GameData gameData = getItem(position);
			// Past rows always read "Final"; the date helper's output has any "Final" text removed
			// so the word does not appear twice.
			holder.pastGameScoreText.setText("Final");

			// A TBD start time is shown with midnight text substituted; otherwise the UTC start
			// time is preferred, then the raw start time, then nothing.
			if (gameData.getStartTime() != null && gameData.getStartTime().contains("TBD")) {
				holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getStartTime()) ? "" : DateTimeHelper.getPastGameString(gameData.getStartTime().replace("TBD", "00:00:00 AM")).replaceAll("Final", ""));
			} else if (!TextUtils.isEmpty(gameData.getUtcStartTime())) {
				holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getUtcStartTime()) ? "" : DateTimeHelper.getPastGameString(gameData.getUtcStartTime()).replaceAll("Final", ""));
			} else {
				holder.pastGameDateText.setText(TextUtils.isEmpty(gameData.getStartTime()) ? "" : DateTimeHelper.getPastGameString(gameData.getStartTime()).replaceAll("Final", ""));
			}
		}

		private void initCurrentGameDateUI(final ViewHolder holder, int position) {
			// Current rows get a white background.
			holder.pastMainLayout.setBackgroundColor(Color.WHITE);
			final GameData gameData = getItem(position);

			// get listen live url from sport selection manager
			listenLiveUrl = SportSelectionManager.Instance.getListenLiveURL(gameData.getSportType());

			// The URL is looked up by the game's sport type and kept in the fragment field
			// listenLiveUrl before the row is set up.
			updateListenLiveBtn(holder, listenLiveUrl, gameData);

		}

		/**
		 * The pair of live URL and checkCurrentGameStatus decides the layout: no URL with empty
		 * status shows "LIVE", no URL with status shows "TODAY" and the time, a URL with empty
		 * status shows only the button, a URL with status shows "TODAY" and the time.
		 */
		private void updateListenLiveBtn(final ViewHolder holder, final String listenLiveURL, final GameData gameData) {

			// live status text color
			holder.pastGameScoreText.setTextColor(ScheduleOlemissListFragment.this.getResources().getColor(R.color.schedule_live_text_color));

			// if no listen live available
			if (TextUtils.isEmpty(listenLiveURL)) {
				holder.listenLiveBtn.setVisibility(View.GONE);
				// checkCurrentGameStatus returns a time only for a game later today; an empty
				// result means the game has started or is not today.
				if (TextUtils.isEmpty(checkCurrentGameStatus(gameData))) {
					holder.pastGameDateText.setVisibility(View.GONE);
					holder.pastGameScoreText.setVisibility(View.VISIBLE);
					holder.pastGameScoreText.setText("LIVE");
				} else {
					holder.pastGameDateText.setVisibility(View.VISIBLE);
					holder.pastGameScoreText.setVisibility(View.VISIBLE);
					holder.pastGameScoreText.setText("TODAY");
					holder.pastGameDateText.setText(checkCurrentGameStatus(gameData));
				}
			} else {
				// date and live button visiblity code

				if (TextUtils.isEmpty(checkCurrentGameStatus(gameData))) {
					holder.pastGameScoreText.setVisibility(View.GONE);
					holder.pastGameDateText.setVisibility(View.GONE);
					holder.listenLiveBtn.setVisibility(View.VISIBLE);
				} else {
					holder.listenLiveBtn.setVisibility(View.GONE);
					holder.pastGameDateText.setVisibility(View.VISIBLE);
					holder.pastGameScoreText.setVisibility(View.VISIBLE);
					holder.pastGameScoreText.setText("TODAY");
					holder.pastGameDateText.setText(checkCurrentGameStatus(gameData));
				}

				// The button is drawn selected only when the app-wide listen-live data marks a
				// game as streaming and its running URL equals this row's URL.
				if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() && listenLiveURL != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null
						&& CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL)) {
					holder.listenLiveBtn.setSelected(true);

				} else {
					holder.listenLiveBtn.setSelected(false);
				}

				holder.listenLiveBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap on a selected button does nothing here; only an unselected button
						// starts or switches a stream.
						if (!holder.listenLiveBtn.isSelected()) {

							if (!NetworkChangeReceiver.isNetworkAvailable(getActivity())) {
								networkErrorDialog();
							} else {
								// Selected at once, so a second tap while the stream starts is
								// ignored.
								holder.listenLiveBtn.setSelected(true);

								// isSameUrl is true when the tapped game's stream is the one
								// already running.
								boolean isSameUrl = false;
								if (listenLiveURL != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null
										&& CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL)) {
									isSameUrl = true;
								}

								// With a running service, the same URL toggles play and pause;
								// another URL stops the old stream, stops and unbinds the service,
								// and asks for the floating icon to be removed.
								if (CoreApplication.getInstance().getAudioService() != null) {

									if (isSameUrl) {
										CoreApplication.getInstance().getAudioService().playOrPauseAudio();
									} else {

										// if new url is selcted then stop previous stream
										CoreApplication.getInstance().getAudioService().stopAudioStream();

										if (ListenLiveManager.getInstance().audioServiceIntent != null &&
												ListenLiveManager.getInstance().audioServiceConnection != null) {
											CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
											CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
											CoreApplication.getInstance().sendBroadcast(new Intent
													("com.symenix.audioservice.action.removefloatingicon"));
										}
									}
								}


								// A new ListenLiveBroadcastData replaces the app-wide state, so
								// the button check in updateListenLiveBtn now matches this game's
								// URL.
								ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
								listenLiveData.setCurrentGameStatus(true);
								if (!TextUtils.isEmpty(String.valueOf(gameData.getId()))) {
									listenLiveData.setRuuningGameId(String.valueOf(String.valueOf(gameData.getId())));
								}
								listenLiveData.setRunningStreamingURL(listenLiveURL);
								CoreApplication.getInstance().setListenLiveData(listenLiveData);

								ListenLiveManager.getInstance().setStreamTitle(getString(R.string.stream_name), "");

								// Only a new URL registers for live audio; for the same URL the
								// toggle above is all that is done.
								if (!isSameUrl) {
									ListenLiveManager.getInstance().setListenLiveUrl(listenLiveURL);
									ListenLiveManager.getInstance().registerToLiveAudio(ScheduleOlemissListFragment.this);
								}
								// Rebinds every row so the other games' buttons lose their
								// selected state.
								notifyDataSetChanged();
							}
						}
					}
				});
			}

		}

		/**
		 * Builds a date string in simpledateFormat's pattern from the TBD start time with midnight
		 * substituted, the UTC start time converted to device time, or the plain start time, in
		 * that order, then lets getCurrentGameText judge it.
		 */
		private String checkCurrentGameStatus(GameData data) {
			String startDate = "";
			if (!TextUtils.isEmpty(data.getStartTime()) && data.getStartTime().contains("TBD")) {
				startDate = DateTimeHelper.convertStartTimeToUtc(data.getStartTime().replace("TBD", "00:00:00 AM"));
				return getCurrentGameText(startDate);
			} else if (!TextUtils.isEmpty(data.getUtcStartTime())) {
				startDate = simpledateFormat.format(DateTimeHelper.convertUtcToDeviceTimeZone(data.getUtcStartTime()));
			} else {
				startDate = DateTimeHelper.convertStartTimeToUtc(data.getStartTime());
			}

			return getCurrentGameText(startDate);
		}

		/**
		 * Returns the upper-cased start time only when the date is today and still ahead; for a
		 * 7:00 PM start checked at 3 PM it gives "7:00 PM", and after 7 PM it gives "". Empty or
		 * unparseable input also gives "".
		 */
		private String getCurrentGameText(String startDate) {
			try {
				if (!TextUtils.isEmpty(startDate)) {
					Date date = simpledateFormat.parse(startDate);
					String time = timeFormat.format(date);
					if (DateUtils.isToday(date.getTime())) {
						if (date.getTime() > System.currentTimeMillis()) {
							return time.toUpperCase();
						}
					}
				}
			} catch (ParseException e) {
			} catch (Exception e2) {
			}
			return "";
		}

		private void configureHeader(ViewHolder holder, int position) {
			holder.headerTimeText.setText(getItem(position).getHeaderText());
		}

		public GameData getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			GameData data= getItem(position);
			GameStatusType gameType = data.getGameStatusType();
			// Header is the default, so both NoGame and any other or null status get the header
			// layout.
			int intValue = TYPE_HEADER;
			if (gameType == GameStatusType.Final) {
				intValue = TYPE_ITEM_PAST;
			} else if (gameType == GameStatusType.HasStarted) {
				intValue = TYPE_ITEM_CURRENT;
			} else if (gameType == GameStatusType.Future) {
				intValue = TYPE_ITEM_FUTURE;
			} else if (gameType == GameStatusType.NoGame) {

			}
			return intValue;
		}

		@Override
		public int getItemCount() {
			return list != null? list.size(): 0;
		}

		/**
		 * Only the fields of the view type given to the constructor are looked up; the rest stay
		 * null, which is why rightAlignedArrow is null-checked before use.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			public TextView headerTimeText,futureMonthText,futureDayOfMonthText,futureDayOfWeekText,
							futureGameLocText, futureGameTypeText,futureGameVsText,futureGameStadiumText,
							pastGameScoreText,pastGameDateText,visitTeamScore,homeTeamScore;
			public NetworkImageView futureImageView, pastLeftImageView,
									pastRightImageView ;
			public ImageView listenLiveBtn;
			public ImageButton imageButtonBuy;
			public View pastMainLayout;
			public View rightAlignedArrow;

			public ViewHolder(View v, int viewtype) {
				super(v);

				switch (viewtype) {
					case TYPE_HEADER:
						headerTimeText = (TextView) v.findViewById(R.id.gameTime);
						break;

					case TYPE_ITEM_FUTURE:
						futureImageView = (NetworkImageView)  v.findViewById(R.id.imgRightTeam);
						futureMonthText = (TextView) v.findViewById(R.id.line1);
						futureDayOfMonthText = (TextView) v.findViewById(R.id.line2);
						futureDayOfWeekText = (TextView) v.findViewById(R.id.line3);
						futureGameLocText = (TextView) v.findViewById(R.id.gameLoc);
						futureGameTypeText = (TextView) v.findViewById(R.id.gameTime);
						futureGameVsText = (TextView) v.findViewById(R.id.vsText);
						futureGameStadiumText = (TextView) v.findViewById(R.id.gameStadium);
						imageButtonBuy = (ImageButton)v.findViewById(R.id.btnBuy);
						break;

					case TYPE_ITEM_PAST:
					case TYPE_ITEM_CURRENT:
						pastLeftImageView = (NetworkImageView) v.findViewById(R.id.imgLeftTeam);
						pastRightImageView = (NetworkImageView) v.findViewById(R.id.imgRightTeam);
						pastGameScoreText = (TextView) v.findViewById(R.id.gameState);
						pastGameDateText = (TextView) v.findViewById(R.id.gameStatusStr);
						listenLiveBtn = (ImageView)  v.findViewById(R.id.img_schedule_listen_btn);
						pastMainLayout = v.findViewById(R.id.past_main_layout);
						visitTeamScore = (TextView) v.findViewById(R.id.awayTeamScore);
						homeTeamScore = (TextView) v.findViewById(R.id.homeTeamScore);
						rightAlignedArrow = v.findViewById(R.id.rightAlignedArrow);
							break;

						default : break;
				}
			}
		}

	}

	/**
	 * In STATIC stats mode onCreateView replaces this value with the category from
	 * SportSelectionManager.
	 */
	public void setEndpointUrl(String url) {
		categorySelected = url;
	}

	private Typeface regularFont;
	private Typeface boldFont;
	private String listenLiveUrl = "";

	/*****************************************************************************************
	 * 						PUSH NOTIFICATION
	 *****************************************************************************************/
	final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

	public ScheduleOlemissListFragment() {
		super();
	}

	/**
	 * If error message occurred that means no internet so open dialog regarding
	 * no network connection
	 */
	public void networkErrorDialog() {
		// The dialog text is shown when the listen-live button is tapped without a network
		// connection.
		int title = R.string.startup_network_error_title;
		String message = getString(R.string.startup_network_error);

		com.symenix.android.base.activity.ErrorDialog errorDlg = new com.symenix.android.base.activity.ErrorDialog(getActivity(), null);
		errorDlg.setValues(Integer.valueOf(title), message);
		errorDlg.show();
	}

	@Override
	protected void hideProgress() {
		// Also stops the progress animation started in onActivityCreated.
		super.hideProgress();
		showProgressAnimation(false);
	}

	/*****************************************************************************************
	 * 					BROADCAST RECEIVER AND INTENT FILTERS
	 *****************************************************************************************/
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false, which means a stop: the service is stopped and
			// unbound and CoreApplication's service reference is cleared. A play-or-pause
			// broadcast skips that and only redraws.
			boolean playAndPauseCase = intent.getBooleanExtra("com.symenix.audioservice.action.play_and_pause_case", false);
			if (!playAndPauseCase) {
				// If the service is running then stop the stream and remove the notification part of code
				if (ListenLiveManager.getInstance().audioServiceIntent != null
						&& ListenLiveManager.getInstance().audioServiceConnection != null) {
					// Stopping or unbinding may throw if the service is already stopped or
					// unbound; that is caught so the reference is still cleared below.
					try {
						CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
						CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);

					} catch (Exception e) {
						// ignored: the service may already be stopped or unbound
					}
				}

				if(CoreApplication.getInstance().getAudioService() != null){
					CoreApplication.getInstance().setAudioService(null);
				}

			}

			// Update the view of the UI
			// Check if it have some data before notifying the data is not null
			if (adapterSchedule != null && adapterSchedule.getItemCount() > 0) {
				// Rebinding makes the listen-live buttons match the new stream state; it is
				// skipped when the adapter has no rows.
				adapterSchedule.notifyDataSetChanged();
			}
		}
	};

	// request code for the draw-over-other-apps permission screen
	final int DRAW_PERMISSION_INTENT_CODE = 4280;
}
