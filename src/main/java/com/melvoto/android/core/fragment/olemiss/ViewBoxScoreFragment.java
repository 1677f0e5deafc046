/*
 * Shows one game's box score screen. The top is a scoreboard header with team logos, scores,
 * venue, game time and a push-notification switch, then a strip of per-period scores, and below it
 * a list of team stats. onCreate takes the game from the activity's intent, either looked up by id
 * through BoxScoreManager or converted from a serialized GameData, and decides whether line scores
 * come in the per-team form (isV3API). onActivityCreated loads fonts and calls setTitle, which
 * sets gameStatus, then setData builds the list header and picks SoftBaseBallAdapter for baseball
 * or softball, or BoxScoreAdapter otherwise. manageScoreBoardData swaps in refreshed game data and
 * rebuilds everything, while canStartUpdatingScores reports true only while the game state is
 * CURRENT.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.BoxScoreManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.sal.olemiss.GameData;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ViewBoxScoreFragment extends ScoreCardHelperFragment {

	/**
	 * Intent extra keys read in onCreate: a game id, a baseball/softball flag, and a serialized
	 * GameData used when no id is given.
	 */
	public static String INTENT_GAME_ID = "intent_game_id";
	public static String INTENT_IS_BASE_SOFT_BALL = "intent_is_base_soft_ball";
	public static String BASEBALL = "baseball";
	public static String SOFTBALL = "softball";
	public static String EXTRA_GAME_DATA = "extra_game_data";
	
	private Typeface robotoRegular;
	private Typeface robotoBold;
	private ListView listView;
	/**
	 * Game currently shown; manageScoreBoardData replaces it when a refreshed game with the same
	 * id arrives.
	 */
	private Games boxScoreData;
	/**
	 * Set by setTitle from the game state; stays null when the game has no state, which leaves the
	 * switch row's visibility as inflated.
	 */
	private ScoreBoardManager.GameStatus gameStatus;
	/**
	 * True when the intent flags the game as baseball or softball; it selects R/H/E columns in the
	 * score strip and SoftBaseBallAdapter for the stats list.
	 */
	private boolean isBaseSoftBall = false;
	private BoxScoreAdapter adapter;
	/**
	 * True when the visiting team carries its own line-score list or OT list, so line scores are
	 * read from the Team getters instead of the box-score map's LineScore entry.
	 */
	private boolean isV3API = false;
	/**
	 * Id from the intent; null when the game came as serialized GameData, in which case
	 * manageScoreBoardData never matches a refreshed game.
	 */
	String gameID = null;
	public static String BOX_SCORE = "Boxscore";
	/**
	 * Action-bar title used for any game whose state is not PAST.
	 */
	public static String LIVE_STATES = "Live Stats";
	
	/**
	 * Current list header, kept so a rebuild can remove it before adding a new one.
	 */
	private View headerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity must be started with extras; nothing is loaded unless they hold a game id
		// or serialized game data.
		Bundle bundle = getActivity().getIntent().getExtras();
		if ((bundle.getString(INTENT_GAME_ID) != null) || ( bundle.getSerializable(EXTRA_GAME_DATA) != null ) ) {
			isBaseSoftBall = bundle.getBoolean(INTENT_IS_BASE_SOFT_BALL, false);
			try {
				gameID = bundle.getString(INTENT_GAME_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An id takes priority over serialized data; the GameData path is used only when no id
			// was passed.
			if (gameID != null) {
				boxScoreData = BoxScoreManager.Instance.getBoxScore(gameID);
			} else {
				GameData gameData = (GameData) bundle.getSerializable(EXTRA_GAME_DATA);
				if (gameData != null) {
					boxScoreData = gameData.convertToGameObject();
				}
			}
			// Only the visiting team is checked to decide the line-score format for both teams.
			if (boxScoreData != null) {
				if ((boxScoreData.getVisTeam() != null) && ((boxScoreData.getVisTeam().getLineScore() != null ) || (boxScoreData.getVisTeam().getOT() != null ) )){
					isV3API = true;
				}
			}
		}
		
		// These inherited flags and the loaded marker are set from the college-stats helper
		// whatever the intent held.
		isCurrentGameRequiredV2 = CoreApplication.getInstance().getCollegeStatsHelper().isV2ScoreSupported();
		isCurrentGameRequiredV3 = CoreApplication.getInstance().getCollegeStatsHelper().isV3ScoreSupported();
		isScoreboardLoaded=true;
	}
			
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with no parent; the fragment framework attaches the returned view.
		View rootView = inflater.inflate(R.layout.fragment_view_box_score, null, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both fonts must be loaded before setData, because setScoreInformation and
		// setScoreBoardData apply them to the score cells.
		robotoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" 
				+ getResources().getString(R.string.viewbox_score_roboto_regular));
		robotoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"
				+ getResources().getString(R.string.viewbox_score_roboto_bold));
		// setTitle must run before setData: it assigns gameStatus, which setScoreBoardData reads
		// to show or hide the notification switch and to pick the game-time text.
		setTitle();
		listView = (ListView) getView().findViewById(R.id.listView);
		setData();
	}

	/**
	 * Rebuilds the header first, then sets a stats adapter only when both teams have a box-score
	 * map and the game has row labels; otherwise the list holds just the header.
	 */
	private void setData() {
		addListHeader();
		if (boxScoreData != null && boxScoreData.getVisTeam() != null && boxScoreData.getVisTeam().getBoxScore() != null
				&& boxScoreData.getHomeTeam() != null && boxScoreData.getHomeTeam().getBoxScore() != null
				&& boxScoreData.getBoxScoreRows() != null) {


			ArrayList<String> keys = new ArrayList<>(boxScoreData.getBoxScoreRows().size());

			for (String key : boxScoreData.getBoxScoreRows().keySet()) {
				keys.add(key);
			}

			// Keys sort as strings, so "10" comes before "9"; BoxScoreAdapter shows its rows in
			// this order.
			Collections.sort(keys);


			HashMap<String,Object> homeTeamBoxScore = boxScoreData.getHomeTeam()
					.getBoxScore();
			for (String string : keys) {
				if (homeTeamBoxScore.containsKey(string)) {
					Object rowname=homeTeamBoxScore.get(string);
					if(rowname!=null&&(rowname instanceof String))
					{
						if(TextUtils.isEmpty((String)rowname))
						{
						}
					}
					
				}
			}

			// Baseball and softball ignore the sorted keys and build their own fixed stat list
			// from named map entries.
			if (isBaseSoftBall) {
				SoftBaseBallAdapter  softBaseBallAdapter=new SoftBaseBallAdapter(boxScoreData.getHomeTeam()
						.getBoxScore(), boxScoreData.getVisTeam().getBoxScore());
				listView.setAdapter(softBaseBallAdapter);
			} else {
				adapter = new BoxScoreAdapter(keys, boxScoreData.getBoxScoreRows(),
						boxScoreData.getHomeTeam().getBoxScore(), boxScoreData
						.getVisTeam().getBoxScore());
				listView.setAdapter(adapter);
			}
		}
	}

	private void addListHeader() {
		// Removing the previous header first keeps repeated setData calls, after a refresh, from
		// stacking headers.
		if (headerView != null && listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView (headerView);
		}
		// headerView is assigned before setScoreInformation runs because that method reaches the
		// separator view through this field.
		if (getActivity() != null) {
			headerView = getActivity().getLayoutInflater().inflate(R.layout.header_view_box_score_scorecard, null);
			setScoreInformation(headerView);
			setScoreBoardData(headerView);
			listView.addHeaderView(headerView);
		}
	}

	/**
	 * Fills the header's scoreboard. The visiting team goes in the A slots and the home team in
	 * the B slots, followed by the venue, the game-time text and the notification switch; without
	 * both teams the whole scoreboard is hidden.
	 */
	private void setScoreBoardData(View view) {
		if (boxScoreData != null && boxScoreData.getVisTeam() != null && boxScoreData.getHomeTeam() != null) {
			Team homeTeam = boxScoreData.getHomeTeam();
			Team visTeam = boxScoreData.getVisTeam();
			
			NetworkImageView scoreBoardTeamALogo = (NetworkImageView) view.findViewById(R.id.logo_teamA);
			TextView teamAScoreText = (TextView) view.findViewById(R.id.txt_score_teamA);
			
			TextView teamBScoreText = (TextView) view.findViewById(R.id.txt_score_teamB);
			NetworkImageView scoreBoardTeanBLogo =  (NetworkImageView) view.findViewById(R.id.logo_teamB);
			
			TextView teamAText1 = (TextView) view.findViewById(R.id.teamA_text1);
			TextView statiumText1= (TextView) view.findViewById(R.id.match_type_text1);
			TextView teamBText1= (TextView) view.findViewById(R.id.teamB_text1);
			
			TextView teamAText2= (TextView) view.findViewById(R.id.teamA_text2);
			TextView statiumText2= (TextView) view.findViewById(R.id.match_type_text2);
			TextView teamBText2= (TextView) view.findViewById(R.id.teamB_text2);
			CheckBox notificationSwitchBtn = (CheckBox) view.findViewById(R.id.mSwitch);
			LinearLayout switchLayout = (LinearLayout) view.findViewById(R.id.ll_top);
			
			
			// Past games hide the notification switch row; any other status shows it.
			if(gameStatus!=null){
				if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
					switchLayout.setVisibility(View.GONE);
				} else{
					switchLayout.setVisibility(View.VISIBLE);
				}
			}
			
			if (scoreBoardTeanBLogo != null && homeTeam != null) {
				ImageManager.Instance.setNetworkViewImage(homeTeam.getLogo(),
						scoreBoardTeanBLogo, R.drawable.teamlogo_default_gray,
						R.drawable.teamlogo_default_gray);
			}
			
			if (scoreBoardTeamALogo != null && visTeam != null) {
				ImageManager.Instance.setNetworkViewImage(visTeam.getLogo(),
						scoreBoardTeamALogo, R.drawable.teamlogo_default_gray,
						R.drawable.teamlogo_default_gray);
			}
			
			
			if (teamAScoreText != null && teamBScoreText != null 
					&& homeTeam != null && visTeam != null ) {
				if (!TextUtils.isEmpty(homeTeam.getScore())) {
					teamBScoreText.setText(homeTeam.getScore());
				}
				
				if (!TextUtils.isEmpty(visTeam.getScore())) {
					teamAScoreText.setText(visTeam.getScore());
				}
				
				// Both scores are parsed as integers, so they must be plain digit strings. The
				// higher one is bolded: visiting 3 against home 5 bolds the home score, and a tie
				// leaves both typefaces unchanged.
				if (!TextUtils.isEmpty(visTeam.getScore())
						&& !TextUtils.isEmpty(homeTeam.getScore())) {
					if (Integer.parseInt(visTeam.getScore()) > Integer
							.parseInt(homeTeam.getScore())) {
						teamAScoreText.setTypeface(robotoBold);
						teamBScoreText.setTypeface(robotoRegular);
					} else if (Integer.parseInt(homeTeam.getScore()) > Integer
							.parseInt(visTeam.getScore())) {
						teamBScoreText.setTypeface(robotoBold);
						teamAScoreText.setTypeface(robotoRegular);
					}
				}
			}

			if (boxScoreData.getVenue() != null) {
				statiumText1.setText(boxScoreData.getVenue());
				
			}
			
			if (homeTeam != null) {
				if (teamBText1 != null && homeTeam.getName() != null) {
					teamBText1.setText(homeTeam.getName());
				}
				if (teamBText2 != null && homeTeam.getMascot() != null) {
					teamBText2.setText(homeTeam.getMascot());
				}
			}
			
			if (visTeam != null) {
				if (teamAText1 != null && visTeam.getName() != null) {
					teamAText1.setText(visTeam.getName());
				}
				if (teamAText2 != null && visTeam.getMascot() != null) {
					teamAText2.setText(visTeam.getMascot());
				}
			}
			
			// For a live game with a period, the second middle line shows the period plus the
			// clock when present, e.g. "3rd" and "5:21" give "3rd | 5:21"; a past game with a
			// start time shows a formatted date; anything else shows "Final".
			if (gameStatus == ScoreBoardManager.GameStatus.CURRENT
					&& statiumText2 != null
					&& !TextUtils.isEmpty(boxScoreData.getPeriod())) {
				String prd = boxScoreData.getPeriod();
				if (!TextUtils.isEmpty(boxScoreData.getPeriodTime())) {
					prd += " | " + boxScoreData.getPeriodTime();
				}
				statiumText2.setText(prd);
			} else if (boxScoreData != null && statiumText2 != null
					&& !TextUtils.isEmpty(boxScoreData.getStartTime())
						&& ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState()) == ScoreBoardManager.GameStatus.PAST) {
				// A start time holding TBD gets a fixed clock value in its place so
				// getPastGameString receives a full time string.
				if (boxScoreData.getStartTime().contains("TBD")) {
					statiumText2.setText(DateTimeHelper
							.getPastGameString(boxScoreData.getStartTime().replace(
									"TBD", "00:00:00 AM")));
				} else {
					// Prefers the UTC start time, then the plain start time, then an empty string.
					String date = TextUtils.isEmpty(boxScoreData.getUtcStartTime()) ? 
							(TextUtils.isEmpty(boxScoreData.getStartTime()) ? "" : boxScoreData.getStartTime()) 
							: boxScoreData.getUtcStartTime();
					
					statiumText2.setText(DateTimeHelper.getPastGameString(date));
				}
			} else {
				statiumText2.setText("Final");
			}

			// Starts checked when any switch item in the sport's remote-config tag group has state
			// 1, and unchecked when none do or the group has no items. It is left as inflated when
			// no group is found or the fragment is detached.
			if(notificationSwitchBtn != null) {
				String sportType = boxScoreData.getSportType();
				if (sportType != null) {
					// The tag group is looked up by the upper-cased sport type; a null sport type
					// is passed through as null.
					sportType = sportType.toUpperCase();
				}
				PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
				NotificationTagGroup group = pushNotificationHelper.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, sportType);
				if (group != null && isAdded()) {
					List<SwitchItem> swithList = pushNotificationHelper.getSwitchItemsForGroup(getActivity(), group);
					if (swithList != null && swithList.size() > 0 ) {
						for (int i = 0; i < swithList.size(); i++) {
							if (swithList.get(i).state == 1) {
								notificationSwitchBtn.setChecked(true);
								break;
							} else {
								notificationSwitchBtn.setChecked(false);
							}
						}
					} else {
						notificationSwitchBtn.setChecked(false);
					}
				}
				
				// The listener is attached after the starting state is set, so that initial
				// setChecked adds or removes no tags.
				notificationSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						String sportType = boxScoreData.getSportType();
						if (sportType != null) {
							sportType = sportType.toUpperCase();
						}
						PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
						NotificationTagGroup group = pushNotificationHelper.getComplexNotificationTagGroupById(PushNotificationHelper.NotificationType.RemoteConfig, sportType);
						
						if (group != null && isAdded()) {
							// Every switch item's strVal goes into one set, so toggling adds or
							// removes all of the sport's tags together; an empty item list changes
							// nothing.
							HashSet<String> pushSet = new HashSet<String>();
							List<SwitchItem> swithList = pushNotificationHelper.getSwitchItemsForGroup(getActivity(), group);
							if (swithList != null && swithList.size() > 0) {
								for (int i = 0; i < swithList.size(); i++) {
									SwitchItem sIetm = swithList.get(i);
									pushSet.add(sIetm.strVal);
								}
								if (isChecked) {
									pushNotificationHelper.addTags(getActivity(), pushSet);
									// Only turning the switch on shows the confirmation dialog.
									dialogNotificationSwitch(boxScoreData.getSportName());
								} else {
									pushNotificationHelper.removeTags(getActivity(), pushSet);
								}
							}
						}
					}
				});

			}
		} else {
			// Hide the score board header when there is no box score data
			Logger.e("Error getting box score data");
			RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.score_board_parent_layout);
			parentLayout.setVisibility(View.GONE);
		}
	}



	/**
	 * Builds the score strip: one column per period with each team's score, optional overtime
	 * columns, then R/H/E columns for baseball or softball or a Total/Final column otherwise, plus
	 * a mascot row. In the lists, -1 marks a missing score and -2 an overtime column.
	 */
	private void setScoreInformation(View view) {
		if (boxScoreData != null && boxScoreData.getVisTeam() != null
				&& boxScoreData.getVisTeam().getBoxScore() != null
				&& boxScoreData.getHomeTeam() != null
				&& boxScoreData.getHomeTeam().getBoxScore() != null) {

			HashMap<String,Object> visTeamData = boxScoreData.getVisTeam().getBoxScore();
			HashMap<String,Object> homeTeamData = boxScoreData.getHomeTeam().getBoxScore();

			ArrayList<Double> scoreB = null;
			ArrayList<Double> scoreA = null;

			if(visTeamData != null && homeTeamData != null){
				// A value that is not an ArrayList throws ClassCastException here; it is caught
				// and leaves at least one list null, so no columns are drawn.
				try {
					if(isV3API){
						scoreB = (ArrayList<Double>) boxScoreData.getHomeTeam().getLineScore();
						scoreA = (ArrayList<Double>) boxScoreData.getVisTeam().getLineScore();
					
					} else {
						scoreB = (ArrayList<Double>) homeTeamData.get("LineScore");
						scoreA = (ArrayList<Double>) visTeamData.get("LineScore");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			LinearLayout scoreLayout = (LinearLayout) view.findViewById(R.id.team_score_layout);
			String isOvertime = boxScoreData.getIsOvertime();
			int totalPeriods = boxScoreData.getTotalPeriods();
			
			// Nothing is drawn unless both teams have non-empty line scores.
			if(scoreB != null && scoreA != null && scoreA.isEmpty()==false && scoreB.isEmpty()==false)
			{
				// Pad the shorter line score with -1 (shown as blank or 'X') so both teams line up
				if(scoreA.size()!=scoreB.size()) {
					// Example: visiting 9 entries and home 8 give diff 1, so the home list gets
					// one -1 appended.
					int diff = scoreA.size()-scoreB.size();
					for(int i = 0; i < Math.abs(diff) ; i++) {
						if (diff < 0) {
							scoreA.add(-1d);
						} else {
							scoreB.add(-1d);
						}
					}
				}

				// V3 data keeps each null in place as -1 so columns stay aligned with periods,
				// e.g. [2, null, 1] becomes [2, -1, 1].
				if(isV3API) {
					int size = scoreA.size();
					for(int i=0; i < size; i++) {
						if(scoreA.get(i) == null) {
							scoreA.set(i, -1d);
						}
						if(scoreB.get(i) == null) {
							scoreB.set(i, -1d);
						}
					}
				} else {
					// Older data drops nulls and re-pads the shorter list at the end, e.g. [1,
					// null, 2] against [0, 0, 0] becomes [1, 2, -1] against [0, 0, 0].
					try {
						scoreA.removeAll(Collections.singleton(null));
						scoreB.removeAll(Collections.singleton(null));
						while (scoreA.size() < scoreB.size()) scoreA.add(-1d);
						while (scoreB.size() < scoreA.size()) scoreB.add(-1d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Overtime columns are added only for V3 data with both OT lists and an overtime
				// flag of "true". Their count is the shorter OT list's size, e.g. 2 and 3 entries
				// give two OT columns.
				if(isV3API && boxScoreData.getHomeTeam().getOT()!= null && boxScoreData.getVisTeam().getOT() != null
					&& !TextUtils.isEmpty(isOvertime) && isOvertime.equalsIgnoreCase("true")) {
					
					ArrayList<Double> homeTeamDataOTList = boxScoreData.getHomeTeam().getOT();
					ArrayList<Double> visTeamDataOTList = boxScoreData.getVisTeam().getOT();
					
					int loopCount = 0;
					if(homeTeamDataOTList.size() > visTeamDataOTList.size()) {
						loopCount = visTeamDataOTList.size();
					} else {
						loopCount = homeTeamDataOTList.size();
					}
					
					// -2 marks an overtime column
					for(int i=0; i < loopCount; i++) {
						scoreA.add(-2d);
						scoreB.add(-2d);
					}
				}

				// it counts overtime columns drawn so far and indexes into both teams' OT lists.
				int it = 0;
				int teamATotal = 0, teamBTotal = 0;
				int loopCount = 0;
				// After padding, the lists are equal in size, so the count is normally the period
				// count plus 3 (R, H, E) or 1 (Total); nine softball innings give 12 columns.
				if(scoreA.size() > scoreB.size()){
					loopCount = scoreA.size();
				} else {
					loopCount = scoreB.size() + (isBaseSoftBall ? 3 : 1);
				}
				
				for (int i = 0; i < loopCount; i++) {
					View row = getActivity().getLayoutInflater().inflate(
							R.layout.row_individual_layout, null);
					TextView headerText = (TextView) row
							.findViewById(R.id.header);
					TextView teamAText = (TextView) row
							.findViewById(R.id.teamAScore);
					TextView teamBText = (TextView) row
							.findViewById(R.id.teamBScore);
					if (i < scoreA.size()) {

						// Older data with the overtime flag labels every column past totalPeriods
						// "OT", e.g. totalPeriods 4 with 5 entries labels the fifth "OT". Columns
						// marked -2 become OT1, OT2 and so on, and all others get their 1-based
						// period number.
						if(isV3API == false && (!TextUtils.isEmpty(isOvertime) && isOvertime.equalsIgnoreCase("true")) 
								&& totalPeriods != 0 && scoreA.size() > totalPeriods && i >= totalPeriods) {
							headerText.setText("OT");
						} else if (scoreA.get(i) == -2
								&& scoreB.get(i) == -2) {
							headerText.setText("OT" + (it + 1));
						} else {
							headerText.setText(String.valueOf(i + 1));
						}

						headerText.setTextColor(getResources().getColor(
								R.color.view_box_score_header_color));
						headerText.setTypeface(robotoRegular);
						teamAText.setTypeface(robotoRegular);
						teamBText.setTypeface(robotoRegular);

						if (scoreA.get(i) == -2
								&& scoreB.get(i) == -2) {
							// An overtime cell shows the OT value as a whole number, or blank when
							// null, and a null counts as 0 toward the total.
							Double teamAOptTotal = boxScoreData.getVisTeam().getOT().get(it);
							if(teamAOptTotal == null) {
								teamAText.setText("");
								teamAOptTotal = 0d;
							} else {
								teamAText.setText(String.valueOf(teamAOptTotal.intValue()));
							}

							Double teamBOtpTotal = boxScoreData.getHomeTeam().getOT().get(it);
							if(teamBOtpTotal == null) {
								teamBText.setText("");
								teamBOtpTotal = 0d;
							} else {
								teamBText.setText(String.valueOf(teamBOtpTotal.intValue()));
							}
							
							teamATotal = (int) (teamATotal + teamAOptTotal);
							teamBTotal = (int) (teamBTotal + teamBOtpTotal);
							it++;
						} else {
							// A -1 cell is blank for V3 non-baseball data; otherwise it is blank
							// for a game in progress and "X" for any other state.
							if(isV3API && !isBaseSoftBall)
							{
								teamAText.setText(String.valueOf((scoreA.get(i) == -1)? "" : scoreA.get(i).intValue()));
								teamBText.setText(String.valueOf((scoreB.get(i) == -1)? "" : scoreB.get(i).intValue()));
							}
							else
							{
								teamAText.setText(String.valueOf((scoreA.get(i) == -1) ? 
									(ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) ? "" : "X" : scoreA.get(i).intValue()));
								teamBText.setText(String.valueOf((scoreB.get(i) == -1) ? 
										(ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState()) == ScoreBoardManager.GameStatus.CURRENT) ? "" : "X" : scoreB.get(i).intValue()));
							}
							
							// Compound assignment adds the double score and truncates the sum back
							// to int; -1 adds nothing, e.g. [3, -1, 2] totals 5.
							teamATotal += (scoreA.get(i) == -1) ? 0 : scoreA.get(i);
							teamBTotal += (scoreB.get(i) == -1) ? 0 : scoreB.get(i);
						}

						scoreLayout.addView(row);
					} else {
						// Columns past the period entries. Baseball and softball fill the first
						// three with R, H and E from the box-score map's Runs, Hits and Errors
						// strings, and other sports get a single bold Total column.
						if (isBaseSoftBall) {

							if (boxScoreData != null
									&& boxScoreData.getVisTeam() != null
									&& boxScoreData.getVisTeam().getBoxScore() != null
									&& boxScoreData.getHomeTeam() != null
									&& boxScoreData.getHomeTeam().getBoxScore() != null
									&& boxScoreData.getBoxScoreRows() != null) {
								HashMap<String,Object> visTeamBoxScore = boxScoreData.getVisTeam()
										.getBoxScore();
								HashMap<String,Object> homeTeamBoxScore = boxScoreData.getHomeTeam()
										.getBoxScore();
								// Reached through headerView, which addListHeader assigns before
								// this method runs.
								headerView.findViewById(R.id.seperartor).setVisibility(View.GONE);
								
								if (i == scoreA.size()) {
									headerText.setText("R");
									// The R column gets extra left padding (dimension_30) that the
									// H and E columns do not.
									headerText
											.setPadding(
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_30),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_10),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7));
									teamAText
											.setPadding(
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_30),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_10),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7));
									teamBText
											.setPadding(
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_30),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_10),
													getResources()
															.getDimensionPixelSize(
																	R.dimen.dimension_7));
									// Values are cast to String, so these map entries must be
									// strings or null.
									teamAText.setText((String) visTeamBoxScore
											.get("Runs"));
									teamBText.setText((String) homeTeamBoxScore
											.get("Runs"));
									scoreLayout.addView(row);

								} else if (i == (scoreA.size() + 1)) {
									headerText.setText("H");
									teamAText.setText((String) visTeamBoxScore
											.get("Hits"));
									teamBText.setText((String) homeTeamBoxScore
											.get("Hits"));
									scoreLayout.addView(row);

								} else if (i == (scoreA.size() + 2)) {
									headerText.setText("E");
									teamAText.setText((String) visTeamBoxScore
											.get("Errors"));
									teamBText.setText((String) homeTeamBoxScore
											.get("Errors"));
									scoreLayout.addView(row);
								}
							}
						} else {
							headerText.setTextColor(getResources().getColor(
									R.color.view_box_score_header_bold_color));
							headerText.setTypeface(robotoBold);
							teamAText.setTypeface(robotoBold);
							teamBText.setTypeface(robotoBold);
							// The column reads Final when the game is PAST and Total otherwise;
							// the state must name a GameStatus constant for valueOf.
							ScoreBoardManager.GameStatus gameStatus = ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());
							if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
								headerText.setText("Final");
							} else {
								headerText.setText("Total");
							}
							
							boolean isTotalBlank = false;
							// The total stays blank when no period and no overtime has a score
							if (isV3API) {
								// Each scan leaves isTotalBlank true only if every entry it
								// checked was negative, or null in the OT lists, so a later scan
								// runs only while all earlier ones found nothing. A null OT list
								// leaves the flag unchanged.
								for(int cnt = 0, len = scoreA.size(); cnt < len; cnt++)
								{
									isTotalBlank = (scoreA.get(cnt) < 0);
									if(!isTotalBlank)
									{
										isTotalBlank = false;
										break;
									}
								}
								if(isTotalBlank)
								{
									for(int cnt = 0, len = scoreB.size(); cnt < len; cnt++)
									{
										isTotalBlank = (scoreB.get(cnt) < 0);
										if(!isTotalBlank)
										{
											isTotalBlank = false;
											break;
										}
									}
								}
							
								if(isTotalBlank)
								{
									ArrayList<Double> visTeamOT=boxScoreData.getVisTeam().getOT();
									
									if(visTeamOT!=null)
									{
										for(int cnt = 0, len = visTeamOT.size(); cnt < len; cnt++)
										{
											isTotalBlank = (visTeamOT.get(cnt)==null);
											if(!isTotalBlank)
											{
												isTotalBlank = false;
												break;
											}
										}
									}
								}
								if(isTotalBlank)
								{
									ArrayList<Double> homeTeamOT=boxScoreData.getHomeTeam().getOT();
									
									if(homeTeamOT!=null)
									{
										for(int cnt = 0, len = homeTeamOT.size(); cnt < len; cnt++)
										{
											isTotalBlank = (homeTeamOT.get(cnt)==null);
											if(!isTotalBlank)
											{
												isTotalBlank = false;
												break;
											}
										}
									}
								}
							}
							
							
							// A blank total shows empty text instead of 0.
							teamAText.setText(isTotalBlank?"":String.valueOf(teamATotal));
							teamBText.setText(isTotalBlank?"":String.valueOf(teamBTotal));

							scoreLayout.addView(row);
						}
					}
				}

				// Mascot row beside the strip. INVISIBLE keeps the space its header cell occupies,
				// unlike GONE, while the placeholder text stays hidden.
				LinearLayout team_name_layout = (LinearLayout) view
						.findViewById(R.id.team_name_layout);

				View row = getActivity().getLayoutInflater().inflate(
						R.layout.row_individual_layout, null);
				TextView header = (TextView) row.findViewById(R.id.header);
				header.setText("dd");
				header.setVisibility(View.INVISIBLE);
				TextView teamAName = (TextView) row.findViewById(R.id.teamAScore);
				TextView teamBName = (TextView) row.findViewById(R.id.teamBScore);
				teamAName.setTypeface(robotoRegular);
				teamAName.setTypeface(robotoRegular);
				teamAName.setText(boxScoreData.getVisTeam().getMascot());
				teamBName.setText(boxScoreData.getHomeTeam().getMascot());
				((LinearLayout.LayoutParams) teamAName.getLayoutParams()).gravity = Gravity.LEFT;
				((LinearLayout.LayoutParams) teamBName.getLayoutParams()).gravity = Gravity.LEFT;
				team_name_layout.addView(row);

				// An all-invisible cell group with weight 1 is inserted at index 0, ahead of the
				// period columns.
				View header_row = getActivity().getLayoutInflater().inflate(
						R.layout.row_individual_layout, null);
				TextView hText = (TextView) header_row.findViewById(R.id.header);
				TextView aText = (TextView) header_row.findViewById(R.id.teamAScore);
				TextView bText = (TextView) header_row.findViewById(R.id.teamBScore);
				hText.setVisibility(View.INVISIBLE);
				aText.setVisibility(View.INVISIBLE);
				bText.setVisibility(View.INVISIBLE);

				((LinearLayout.LayoutParams) hText.getLayoutParams()).weight = 1;
				((LinearLayout.LayoutParams) aText.getLayoutParams()).weight = 1;
				((LinearLayout.LayoutParams) bText.getLayoutParams()).weight = 1;

				scoreLayout.addView(header_row, 0);
			}
		} else {
			Logger.e("Error getting box score data");
		}
	}

	/**
	 * One list row per sorted key: the label comes from boxScoreRows and each team's value from
	 * its box-score map, with missing entries shown as empty text.
	 */
	private class BoxScoreAdapter extends BaseAdapter {
		
		private HashMap<String, String> boxScoreRows;
		private ArrayList<String> keys;
		private HashMap<String, Object> homeTeamBoxScore;
		private HashMap<String, Object> visTeamBoxScore;

		public BoxScoreAdapter(final ArrayList<String> keys, final HashMap<String, String> boxScoreRows,
				final HashMap<String, Object> homeTeamBoxScore,
				final HashMap<String, Object> visTeamBoxScore) {
			this.keys = keys;
			this.boxScoreRows = boxScoreRows;
			this.homeTeamBoxScore = homeTeamBoxScore;
			this.visTeamBoxScore = visTeamBoxScore;
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public String getItem(final int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup arg2) {
			ViewHolder holder;
			// New rows inflate and cache their three TextViews in a ViewHolder; recycled rows read
			// it back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_team_score, null);
				holder.visTeamScore = (TextView) view.findViewById(R.id.awayVal);
				holder.homeTeamScore = (TextView) view.findViewById(R.id.homeVal);
				holder.boxScoreRows = (TextView) view.findViewById(R.id.statName);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			String key = keys.get(position);
			String boxScoreRow = boxScoreRows.get(key);
			if(boxScoreRow == null) {
				boxScoreRow = "";
			}
			holder.boxScoreRows.setText(boxScoreRow);
			
			// Team values are cast to String, so a non-string map entry throws ClassCastException.
			String visTeamBoxScoreTxt = (String) visTeamBoxScore.get(key);
			if(visTeamBoxScoreTxt == null) {
				visTeamBoxScoreTxt = "";
			}
			holder.visTeamScore.setText(visTeamBoxScoreTxt);
			
			String homeTeamBoxScoreTxt = (String) homeTeamBoxScore.get(key);
			if(homeTeamBoxScoreTxt == null) {
				homeTeamBoxScoreTxt = "";
			}
			holder.homeTeamScore.setText(homeTeamBoxScoreTxt);


			// Odd positions are white and even ones use the divider color; SoftBaseBallAdapter
			// uses the reverse.
			if (position % 2 == 1) {
				view.setBackgroundColor(getResources().getColor(R.color.colorWhite));
			} else {
				view.setBackgroundColor(getResources().getColor(
						R.color.colorDivider));
			}
			return view;
		}
	}

	/**
	 * Shared by both adapters: headerTitle serves SoftBaseBallAdapter's section-title rows, and
	 * the other three fields serve stat rows.
	 */
	public class ViewHolder {
		TextView headerTitle;
		TextView visTeamScore;
		TextView homeTeamScore;
		TextView boxScoreRows;
	}

	/**
	 * Scans the given games for entries whose id equals gameID and, for each match, replaces
	 * boxScoreData and reruns setData. Nothing happens when gameID is null or the list is null or
	 * empty.
	 */
	@Override
	public void manageScoreBoardData(ArrayList<Games> adapter) {
		if (gameID != null && adapter != null && adapter.size() > 0) {
			for(int i=0; i < adapter.size(); i++) {
				if (!TextUtils.isEmpty(adapter.get(i).getId()) && adapter.get(i).getId().equals(gameID)) {
					boxScoreData = adapter.get(i);
					setData();
				}
			}	
		}
	}

	@Override
	public boolean canStartUpdatingScores() {
		// A null game or state gives false; a state that does not name a GameStatus constant makes
		// valueOf throw.
		if (boxScoreData != null && boxScoreData.getGameState() != null) {
			ScoreBoardManager.GameStatus gameStatus = ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());
			if (gameStatus == ScoreBoardManager.GameStatus.CURRENT) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Confirms that notifications were turned on, with the sport name formatted into the message;
	 * choosing the Negative button opens SettingsActivity.
	 */
	private void dialogNotificationSwitch(final String sport) {
		ErrorDialog errorDlg = new ErrorDialog(getActivity(), new ErrorDialog.ErrorDialogListener() {
			
			@Override
		public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
				
				if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
					getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
				}
				
			}
		});
		errorDlg.setFont(null, "Roboto-Medium.ttf","Roboto-Medium.ttf");
		
		errorDlg.setValues(null, String.format(getActivity().getString(R.string.scoreboard_notification_description_text), sport), getActivity().getString(R.string.scoreboard_notification_ok),getActivity().getString(R.string.scoreboard_notification_setting));
		errorDlg.show();
	}


	/**
	 * Records gameStatus and titles the action bar: the box-score title for PAST games,
	 * LIVE_STATES otherwise. The host activity must be a ViewBoxScoreActivity for the cast.
	 */
	private void setTitle() {
		if (boxScoreData != null && boxScoreData.getGameState() != null) {
			gameStatus = ScoreBoardManager.GameStatus.valueOf(boxScoreData.getGameState());
			if (gameStatus != null && getActivity() != null) {
				if (gameStatus == ScoreBoardManager.GameStatus.PAST) {
					((ViewBoxScoreActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_view_box_score_activity));
				} else {
					((ViewBoxScoreActivity) getActivity()).getSupportActionBar().setTitle(LIVE_STATES);
				}	
			}
		}
	}

	/**
	 * Flat list mixing section titles (String) and stat rows (SoftBaseBallBean). A stat row is
	 * added when either team has a non-empty value for it.
	 */
	private class SoftBaseBallAdapter extends BaseAdapter {
		private ArrayList<Object> dataList = new ArrayList<Object>();

		public SoftBaseBallAdapter(HashMap<String, Object> homeTeamBoxScore,
				HashMap<String, Object> visTeamBoxScore) {

			dataList.add("Batting");
			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("HomeRuns"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("HomeRuns"))) {
				dataList.add(new SoftBaseBallBean("Home Runs",
						(String) visTeamBoxScore.get("HomeRuns"),
						(String) homeTeamBoxScore.get("HomeRuns")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore
					.get("StolenBases"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("StolenBases"))) {
				dataList.add(new SoftBaseBallBean("Stolen Bases",
						(String) visTeamBoxScore.get("StolenBases"),
						(String) homeTeamBoxScore.get("StolenBases")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore
					.get("BattingAverage"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("BattingAverage"))) {
				dataList.add(new SoftBaseBallBean("Batting Average",
						(String) visTeamBoxScore.get("BattingAverage"),
						(String) homeTeamBoxScore.get("BattingAverage")));
			}

			// A size of one here means only the Batting title is present, with no batting stat
			// under it, so it is removed.
			if (dataList.size() == 1) {
				dataList.remove(0);
			}
			
			dataList.add("Pitching");
			if (!TextUtils.isEmpty((String) visTeamBoxScore.get("Strikeouts"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("Strikeouts"))) {
				dataList.add(new SoftBaseBallBean("Strikeouts",
						(String) visTeamBoxScore.get("Strikeouts"),
						(String) homeTeamBoxScore.get("Strikeouts")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore
					.get("Walks"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("Walks"))) {
				dataList.add(new SoftBaseBallBean("Walks",
						(String) visTeamBoxScore.get("Walks"),
						(String) homeTeamBoxScore.get("Walks")));
			}

			if (!TextUtils.isEmpty((String) visTeamBoxScore
					.get("EarnedRuns"))
					|| !TextUtils.isEmpty((String) homeTeamBoxScore
							.get("EarnedRuns"))) {
				dataList.add(new SoftBaseBallBean("Earned Runs",
						(String) visTeamBoxScore.get("EarnedRuns"),
						(String) homeTeamBoxScore.get("EarnedRuns")));
			}

			// A size of one here means neither section produced a stat row, so the lone Pitching
			// title is removed and the list ends empty.
			if (dataList.size() == 1) {
				dataList.remove(0);
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Two view types are declared, one for title rows and one for stat rows, so a recycled
		 * view always matches the layout of its row.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Titles are view type 0 and stat rows type 1, matching the two layouts inflated in
			// getView.
			return (getItem(position) instanceof String) ? 0 : 1;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup arg2) {
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					// The layout is chosen by row type only when inflating; getItemViewType keeps
					// the types apart, so a recycled view already has the matching layout.
					if(getItem(position) instanceof String) {
						view = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_type_header, arg2, false);
					} else {
						view = getActivity().getLayoutInflater().inflate(R.layout.row_boxscore_team_score, arg2, false);
					}
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				
				// Holder fields are looked up again on every bind, so the holder's cached
				// references are not relied on.
				if(getItem(position) instanceof String) {
					holder.headerTitle = (TextView) view.findViewById(R.id.stat_type);
					holder.headerTitle.setText((String)getItem(position));
				} else {
					holder.visTeamScore = (TextView) view.findViewById(R.id.awayVal);
					holder.homeTeamScore = (TextView) view.findViewById(R.id.homeVal);
					holder.boxScoreRows = (TextView) view.findViewById(R.id.statName);
					
					SoftBaseBallBean dataBean = (SoftBaseBallBean) getItem(position);
					
					String boxScoreRow = dataBean.boxScoreRowName;
					// Empty names and values are shown as a single space.
					if(TextUtils.isEmpty(boxScoreRow)) {
						boxScoreRow = " ";
					}
					holder.boxScoreRows.setText(boxScoreRow);
					
					String visTeamBoxScoreTxt = dataBean.visTeamBoxScore;
					if(TextUtils.isEmpty(visTeamBoxScoreTxt)) {
						visTeamBoxScoreTxt = " ";
					}
					holder.visTeamScore.setText(visTeamBoxScoreTxt);
					
					String homeTeamBoxScoreTxt = dataBean.homeTeamBoxScore;
					if(TextUtils.isEmpty(homeTeamBoxScoreTxt)) {
						homeTeamBoxScoreTxt = " ";
					}
					holder.homeTeamScore.setText(homeTeamBoxScoreTxt);
				}

				// Odd positions use the divider color and even ones white, the reverse of
				// BoxScoreAdapter.
				if (position % 2 == 1) {
					view.setBackgroundColor(getResources().getColor(R.color.colorDivider));
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.colorWhite));
				}
			
			return view;
		}

		/**
		 * Stat label with the visiting and home values as read from the box-score maps; either
		 * value may be null or empty.
		 */
		private class SoftBaseBallBean {
			String boxScoreRowName;
			String visTeamBoxScore;
			String homeTeamBoxScore;

			SoftBaseBallBean(String boxScoreRowName, String visTeamBoxScore,
					String homeTeamBoxScore) {
				this.boxScoreRowName = boxScoreRowName;
				this.visTeamBoxScore = visTeamBoxScore;
				this.homeTeamBoxScore = homeTeamBoxScore;
			}
		}
	}
}
