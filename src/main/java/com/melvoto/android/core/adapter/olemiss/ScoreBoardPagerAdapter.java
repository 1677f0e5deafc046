/*
 * Builds the swipeable scoreboard pages, one per game, from a game list that ScoreBoardManager
 * sorts first. instantiateItem picks a layout from the game's state: past and live games get a
 * score panel, and future games get a separate layout that shows either a date block or a
 * countdown. The countdown is driven by a one-second Handler loop shared by the whole adapter, so
 * at most one page ticks at a time. Each page also wires a push-notification switch for its sport,
 * box-score links that open ViewBoxScoreActivity, and, for live games, a Listen Live button that
 * works with the app's audio service. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged, whether from updateScoreboard or from a click handler, rebuilds all pages;
 * owners call stopTimer to end the countdown loop.
 */
package com.melvoto.android.core.adapter.olemiss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.interfaces.SwitchItem;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.SettingsActivity;
import com.melvoto.android.core.activity.olemiss.ViewBoxScoreActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.ListenLiveManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.bll.olemiss.ScoreBoardManager.GameStatus;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;
import com.melvoto.android.core.receivers.NetworkChangeReceiver;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;
import com.melvoto.android.core.sal.olemiss.Games;
import com.melvoto.android.core.sal.olemiss.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ScoreBoardPagerAdapter extends PagerAdapter {
    public static final int progressBarColor = -1;
    private static final String TAG = ScoreBoardPagerAdapter.class.getName();
    /**
     * Kept as an Activity because it is used to inflate layouts, load font assets, start
     * activities and show dialogs.
     */
    private Activity mContext;
    /**
     * Receives the network error dialog call and the live-audio registration from the Listen Live
     * button.
     */
    private ScoreCardFragment mFragment;

    //used for the countdown on future games view
    private Runnable timerRunnable;


    /**
     * Fetched again from BaseApplication each time a page with a notification switch is bound, and
     * again on each toggle; the box-score click handlers read whatever was last stored here.
     */
    PushNotificationHelper pushNotificationHelper;
    /**
     * Always holds the result of ScoreBoardManager.sortScorecard, so a pager position indexes the
     * sorted order, not the caller's list; updateScoreboard replaces it as a whole.
     */
    private ArrayList<Games> games;

    /**
     * Applied to the trailing score when one team leads; robotoBold is applied to the leading
     * score.
     */
    private Typeface fontHeadlineOne;
    private Typeface robotoBold;
    private LayoutInflater mLayoutInflater;
    /**
     * Created in scheduleSecondsTimer on the thread that binds pages and set back to null by
     * cancelTimerIfExist; while it is null, no countdown is running.
     */
    private Handler refreshTimer;

    /**
     * <br><br>
     * Constructor.<br>
     * <br><br>
     *
     * @param context holding context.
     */
    public ScoreBoardPagerAdapter(Activity context, ArrayList<Games> games, ScoreCardFragment scoreCardFragment) {
        mContext = context;
        // Sorting here, and again in updateScoreboard, keeps getCount, instantiateItem and
        // getItemAtIndex reading the same ordered list.
        this.games = ScoreBoardManager.Instance.sortScorecard(games);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment = scoreCardFragment;
        // Both font file names come from string resources and are resolved inside the assets
        // "fonts/" folder.
        fontHeadlineOne = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getString(R.string.team_score_text_font));
        robotoBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getString(R.string.scoreboard_roboto_bold));
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity with the root view that instantiateItem returns; the cast,
        // like the one in destroyItem, requires both page layouts to have a RelativeLayout root.
        return view == ((RelativeLayout) object);
    }

    /**
     * Binds one page: it inflates a layout, gathers its views into a fresh ViewHolder, fills team,
     * score, date and logo fields by game state, attaches listeners that capture this game and
     * holder, then adds the root to the container and returns it as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // A new holder is made for every bind and is never stored on the view; it exists so that
        // the listener closures below can reach this page's views.
        final ViewHolder holder = new ViewHolder();


        // Inflated with attachToRoot false; the view is added to the container only at the end,
        // after binding, and this first layout is replaced for future games.
        View itemView = mLayoutInflater.inflate(R.layout.layout_scoreboard_item, container, false);

        // bottom layout 1
        holder.llwithThreeBtn = (LinearLayout) itemView.findViewById(R.id.ll_bottom_with_threeButtons);
        holder.llwithTwoBtn = (LinearLayout) itemView.findViewById(R.id.ll_bottom_with_twoButtons);

        holder.sportsNameTextView = (TextView) itemView.findViewById(R.id.txt_game);
        holder.notificationSwitchBtn = (CheckBox) itemView.findViewById(R.id.mSwitch);
        holder.notificationTxt = (TextView) itemView.findViewById(R.id.txt_notification);
        holder.listenLiveTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtListenLiveWithTwoButtons);
        holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
        holder.watchTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtWatch);
        holder.listenTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtListen);
        holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScore);

        //bottom layout 2

        holder.scoreBoardTeamALogo = (NetworkImageView) itemView.findViewById(R.id.logo_teamA);
        holder.teamAScoreText = (TextView) itemView.findViewById(R.id.txt_score_teamA);
        holder.teamScoreTextDivider = (TextView) itemView.findViewById(R.id.textView_score_divider);
        holder.teamBScoreText = (TextView) itemView.findViewById(R.id.txt_score_teamB);
        holder.scoreBoardTeanBLogo = (NetworkImageView) itemView.findViewById(R.id.logo_teamB);


        // info layout
        holder.teamAText1 = (TextView) itemView.findViewById(R.id.teamA_text1);
        holder.statiumText1 = (TextView) itemView.findViewById(R.id.match_type_text1);
        holder.teamBText1 = (TextView) itemView.findViewById(R.id.teamB_text1);

        holder.teamAText2 = (TextView) itemView.findViewById(R.id.teamA_text2);
        holder.statiumText2 = (TextView) itemView.findViewById(R.id.match_type_text2);
        holder.teamBText2 = (TextView) itemView.findViewById(R.id.teamB_text2);

        holder.teamAText3 = (TextView) itemView.findViewById(R.id.teamA_text3);

        holder.teamBText3 = (TextView) itemView.findViewById(R.id.teamB_text3);

        // position must be inside games, or get throws; the game is final so that the click
        // listeners can capture it.
        final Games aGame = games.get(position);


        Team homeTeam = aGame.getHomeTeam();
        Team visTeam = aGame.getVisTeam();
        // valueOf needs the state string to match a GameStatus constant name exactly; any other
        // non-null string throws IllegalArgumentException, and null throws NullPointerException.
        GameStatus gameStatus = GameStatus.valueOf(aGame.getGameState());

        holder.sportsLogoImageView = (ImageView) itemView.findViewById(R.id.team_imageView);

        // Past games show the two-button bar and live games the three-button bar; a future game
        // replaces the whole layout in the next branch.
        if (gameStatus == GameStatus.PAST) {
            //Scoring details panel
            holder.llwithThreeBtn.setVisibility(View.GONE);
            holder.llwithTwoBtn.setVisibility(View.VISIBLE);
        } else if (gameStatus == GameStatus.CURRENT) {
            //Scoring details panel
            holder.llwithThreeBtn.setVisibility(View.VISIBLE);
            holder.llwithTwoBtn.setVisibility(View.GONE);
        } else if (gameStatus == GameStatus.FUTURE) {
            //Future Game Layout.
            itemView = mLayoutInflater.inflate(R.layout.layout_scoreboard_future_game_item, container, false);
            holder.futureVsText = (TextView) itemView.findViewById(R.id.opposite_teamText);
            holder.futureGameLogo = (NetworkImageView) itemView.findViewById(R.id.team_imageView_future);
            holder.futureGameState = (TextView) itemView.findViewById(R.id.team_state);
            holder.futureGameName = (TextView) itemView.findViewById(R.id.team_state1);
            holder.futureGameStatiumName = (TextView) itemView.findViewById(R.id.text_statium);
            holder.futureGameTimeInHrs = (TextView) itemView.findViewById(R.id.time_hrs);
            holder.futureGameTimeInMinuts = (TextView) itemView.findViewById(R.id.time_minuts);

            holder.txtTimePrefix = (TextView) itemView.findViewById(R.id.hours_text);
            holder.txtTimeSuffix = (TextView) itemView.findViewById(R.id.min_text);
            holder.sportsNameTextView = (TextView) itemView.findViewById(R.id.txt_game);
            holder.notificationSwitchBtn = (CheckBox) itemView.findViewById(R.id.mSwitch);
            holder.notificationTxt = (TextView) itemView.findViewById(R.id.txt_notification);
            holder.listenLiveTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtListenLiveWithTwoButtons);
            holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
            holder.watchTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtWatch);
            holder.listenTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtListen);
            holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScore);


            holder.teamInfoLayoutRow2 = itemView.findViewById(R.id.team_info_layout_row2);
            //Row 1 gets positioned relative to the date or countdown layout
            holder.teamInfoLayoutRow1 = itemView.findViewById(R.id.team_info_layout_row1);
            // This is the row-1 LayoutParams object itself, so the addRule calls further down
            // change row 1's placement in place, putting it left of the date block or of the
            // countdown row.
            holder.layoutParam = (RelativeLayout.LayoutParams) holder.teamInfoLayoutRow1.getLayoutParams();

            holder.dateLayout = itemView.findViewById(R.id.date_layout);
            holder.dayOfWeek = (TextView) itemView.findViewById(R.id.day_of_week);
            holder.monthAndDay = (TextView) itemView.findViewById(R.id.month_and_day);
            holder.time = (TextView) itemView.findViewById(R.id.time);

            holder.llwithThreeBtn.setVisibility(View.GONE);
            holder.llwithTwoBtn.setVisibility(View.VISIBLE);

            if (aGame != null && aGame.getVenue() != null) {
                holder.futureGameStatiumName.setText(aGame.getVenue());
            }

            // The home flag is compared as text, ignoring case. With "true" the opponent shown is
            // the visiting team with "VS"; with "false" it is the home team with "@"; an empty or
            // other value leaves the opponent name, mascot and logo unset.
            if (aGame != null && !TextUtils.isEmpty(aGame.getIsHomeField())) {
                if (aGame.getIsHomeField().equalsIgnoreCase("true")) {

                    holder.futureVsText.setText("VS");
                    if (visTeam != null) {
                        holder.futureGameState.setText(TextUtils.isEmpty(visTeam.getName()) ? "" : visTeam.getName());
                        holder.futureGameName.setText(TextUtils.isEmpty(visTeam.getMascot()) ? "" : visTeam.getMascot());

                        if (holder.futureGameLogo != null) {
                            ImageManager.Instance.setNetworkViewImage(visTeam.getLogo(), (NetworkImageView) holder.futureGameLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
                        }
                    }
                } else if (aGame.getIsHomeField().equalsIgnoreCase("false")) {

                    holder.futureVsText.setText("@");
                    if (homeTeam != null) {
                        holder.futureGameState.setText(TextUtils.isEmpty(homeTeam.getName()) ? "" : homeTeam.getName());
                        holder.futureGameName.setText(TextUtils.isEmpty(homeTeam.getMascot()) ? "" : homeTeam.getMascot());
                        if (holder.futureGameLogo != null) {
                            ImageManager.Instance.setNetworkViewImage(homeTeam.getLogo(), (NetworkImageView) holder.futureGameLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
                        }
                    }
                }
            }
        }

        //Sport Name.
        if (holder.sportsNameTextView != null && aGame.getSportName() != null) {
            // The sport name and venue are set for every state, each only when both the view and
            // the value are present.
            holder.sportsNameTextView.setText(aGame.getSportName());
        }

        //Stadium Name 1.
        if (holder.statiumText1 != null && aGame.getVenue() != null) {
            holder.statiumText1.setText(aGame.getVenue());
        }

        // set team names and team mascot and team w/l.

        if (homeTeam != null) {
            // The home team fills the B-side views and the visiting team the A-side ones; a record
            // such as "10-2" is shown as "(10-2)", and an empty record is skipped.
            if (holder.teamBText1 != null && homeTeam.getName() != null) {
                holder.teamBText1.setText(homeTeam.getName());
            }
            if (holder.teamBText2 != null && homeTeam.getMascot() != null) {
                holder.teamBText2.setText(homeTeam.getMascot());
            }
            if (holder.teamBText3 != null && !TextUtils.isEmpty(homeTeam.getWLRecord())) {
                holder.teamBText3.setText("(" + homeTeam.getWLRecord() + ")");
            }
        }

        if (visTeam != null) {
            if (holder.teamAText1 != null && visTeam.getName() != null) {
                holder.teamAText1.setText(visTeam.getName());
            }
            if (holder.teamAText2 != null && visTeam.getMascot() != null) {
                holder.teamAText2.setText(visTeam.getMascot());
            }
            if (holder.teamAText3 != null && !TextUtils.isEmpty(visTeam.getWLRecord())) {
                holder.teamAText3.setText("(" + visTeam.getWLRecord() + ")");
            }
        }

        //Scoring panel start
        if (gameStatus != ScoreBoardManager.GameStatus.FUTURE && holder.teamScoreTextDivider != null &&
                holder.teamAScoreText != null && holder.teamBScoreText != null && homeTeam != null && visTeam != null) {

            // Scores arrive as strings; an empty score leaves that view's text unchanged.
            if (!TextUtils.isEmpty(homeTeam.getScore())) {
                holder.teamBScoreText.setText(homeTeam.getScore());
            }
            if (!TextUtils.isEmpty(visTeam.getScore())) {
                holder.teamAScoreText.setText(visTeam.getScore());
            }

            //leading team's score in bold.
            if (!TextUtils.isEmpty(homeTeam.getScore()) &&
                    !TextUtils.isEmpty(visTeam.getScore())) {
                // Both scores go through Integer.parseInt, and nothing here catches a
                // NumberFormatException from non-numeric text. For example, visitor "21" and home
                // "14" make the A-side score bold; on a tie, neither typeface is changed.
                if (Integer.parseInt(visTeam.getScore()) >
                        Integer.parseInt(homeTeam.getScore())) {
                    holder.teamAScoreText.setTypeface(robotoBold);
                    holder.teamBScoreText.setTypeface(fontHeadlineOne);
                } else if (Integer.parseInt(homeTeam.getScore()) > Integer.parseInt(visTeam.getScore())) {
                    holder.teamBScoreText.setTypeface(robotoBold);
                    holder.teamAScoreText.setTypeface(fontHeadlineOne);
                }
            }
        }
        //Scoring panel end
        if (gameStatus == ScoreBoardManager.GameStatus.FUTURE) {

            // For future games these views are looked up again in the future layout, so the code
            // below targets the page that is actually shown.
            holder.sportsLogoImageView = (ImageView) itemView.findViewById(R.id.team_imageView);
            holder.sportsNameTextView = (TextView) itemView.findViewById(R.id.txt_game);
            holder.notificationSwitchBtn = (CheckBox) itemView.findViewById(R.id.mSwitch);
            holder.notificationTxt = (TextView) itemView.findViewById(R.id.txt_notification);
            holder.listenLiveTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtListenLiveWithTwoButtons);
            holder.viewBoxScoreTextViewWithTwoBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScoreWithTwoButtons);
            holder.watchTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtWatch);
            holder.listenTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtListen);
            holder.viewBoxScoreTextViewWithThreeBtn = (TextView) itemView.findViewById(R.id.txtViewBoxScore);
            // rightNow is compared against the start time after it has been converted to the
            // device time zone; date can be null, which the second branch checks.
            long rightNow = System.currentTimeMillis();
            Date date = DateTimeHelper.convertUtcToDeviceTimeZone(aGame.getUtcStartTime());
            /** Show the date when the start time is TBD or more than 6 hours away, otherwise a countdown */
            if (aGame.getStartTime().contains("TBD") && DateTimeHelper.isFutureDate(aGame.getStartTime().replace("TBD", ""))) {

                // The TBD branch runs when the start-time string carries the "TBD" marker and the
                // rest of it still parses as a future date; it shows the date block with "TBD" as
                // the time.
                holder.dateLayout.setVisibility(View.VISIBLE);

                //Need to hide the time.
                holder.teamInfoLayoutRow2.setVisibility(View.GONE);
                holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.dateLayout.getId());
                // TBD is replaced by midnight so that the string can be parsed. If parsing fails,
                // startDate stays null, the format calls throw, and the empty catches leave the
                // day and month text as they were in the layout.
                Date startDate = null;
                try {
                    startDate = DateTimeHelper.getDate(aGame.getStartTime().replace("TBD", "00:00:00 AM"));
                    holder.dayOfWeek.setText(new SimpleDateFormat("EEEE").format(startDate));
                } catch (Exception e) {
                }
                try {
                    holder.monthAndDay.setText(new SimpleDateFormat("MMM d").format(startDate));
                } catch (Exception e) {
                }

                //show the date value in time textview.
                try {
                    holder.time.setText("TBD");
                } catch (Exception e) {
                }

            } else if (date != null && (date.getTime() - rightNow) > (6 * 3600 * 1000)) {
                // 6 * 3600 * 1000 is 21,600,000 ms, six hours, and fits in an int. A start eight
                // hours away takes this date branch; a start five hours away, or a null date,
                // falls through to the countdown.
                holder.dateLayout.setVisibility(View.VISIBLE);
                //Need to hide the time.
                holder.teamInfoLayoutRow2.setVisibility(View.GONE);


                holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.dateLayout.getId());

                try {
                    holder.dayOfWeek.setText(new SimpleDateFormat("EEEE").format(date));
                } catch (Exception e) {
                }
                try {
                    holder.monthAndDay.setText(new SimpleDateFormat("MMM d").format(date));
                } catch (Exception e) {
                }

                //show the date value in time textview.
                try {
                    // getMinutes reads the minute in the local time zone; 19:00 is shown as "7 PM"
                    // and 19:30 as "7:30 PM", each followed by the device time-zone string.
                    int m = date.getMinutes();
                    String country = DateTimeHelper.getDeviceTimezoneString();
                    if (m == 0) {
                        holder.time.setText(new SimpleDateFormat("h a").format(date) + " " + country);
                    } else {
                        holder.time.setText(new SimpleDateFormat("h:mm a").format(date) + " " + country);
                    }
                } catch (Exception e) {
                }

            } else {
                // Countdown branch: the date block is hidden and row 1 is placed left of the
                // visible countdown row instead.
                holder.dateLayout.setVisibility(View.GONE);

                //Countdown start
                String[] arr = DateTimeHelper.getFutureGameInDateTimeString(aGame.getUtcStartTime());
                // The helper's four strings go, in order, to the hours number, the label after it,
                // the minutes number and the label after that; the timer uses the same order.
                holder.teamInfoLayoutRow2.setVisibility(View.VISIBLE);

                holder.futureGameTimeInHrs.setText(String.valueOf(arr[0]));
                holder.futureGameTimeInMinuts.setText(String.valueOf(arr[2]));
                holder.txtTimePrefix.setText(arr[1]);
                holder.txtTimeSuffix.setText(arr[3]);
                holder.layoutParam.addRule(RelativeLayout.LEFT_OF, holder.teamInfoLayoutRow2.getId());

                // When both numbers read "00", no countdown is started and any running one is
                // cancelled. Otherwise the shared timer moves to this page, so the page bound most
                // recently, including one bound off-screen, is the one that ticks.
                if ((arr[0]).equalsIgnoreCase("00") && (arr[2]).equalsIgnoreCase("00")) {
                    cancelTimerIfExist();
                } else {
                    scheduleSecondsTimer(holder.futureGameTimeInHrs, holder.futureGameTimeInMinuts, holder.txtTimePrefix, holder.txtTimeSuffix, aGame.getUtcStartTime());
                }
                //Countdown end

            }
        }

        //Text in Stadium in Text2
        if (gameStatus == ScoreBoardManager.GameStatus.CURRENT && holder.statiumText2 != null && !TextUtils.isEmpty(aGame.getPeriod())) {
            String prd = aGame.getPeriod();
            // For example, "Quarter 4" with period time "04:30" becomes "Quarter 4 | 04:30";
            // without a period time, only the period is shown.
            if (!TextUtils.isEmpty(aGame.getPeriodTime()))
                prd = prd + " | " + aGame.getPeriodTime();
            holder.statiumText2.setText(prd); //Quarter 4 | 04:30
        }

        //Past game time string
        if (gameStatus == GameStatus.PAST && holder.statiumText2 != null) {
            // Past games show a string that DateTimeHelper builds from the UTC start time, in the
            // same slot that live games use for the period.
            holder.statiumText2.setText(DateTimeHelper.getPastGameString(aGame.getUtcStartTime()));
        }

        //Assigning the icon to the sports logo in the scoreboard panel.
        if (holder.sportsLogoImageView != null) {
            // Sport types the ViewHolder doesn't recognise fall back to the generic basketball
            // icon.
            holder.sportsLogoImageView.setImageResource(holder.getIconFromSportType(aGame.getSportType()));
        }

        // Team logos.
        try {
            // Score-panel logos are skipped for future games, whose layout shows only the opponent
            // logo set earlier; the default drawable is given for both the loading image and the
            // error image.
            if (holder.scoreBoardTeanBLogo != null && gameStatus != GameStatus.FUTURE) {
                ImageManager.Instance.setNetworkViewImage(homeTeam == null ? "urlfromsevernull" : homeTeam.getLogo(),
                        holder.scoreBoardTeanBLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            }
            if (holder.scoreBoardTeamALogo != null && gameStatus != GameStatus.FUTURE) {
                ImageManager.Instance.setNetworkViewImage(visTeam == null ? "urlfromsevernull" : visTeam.getLogo(),
                        holder.scoreBoardTeamALogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
            }
        } catch (Exception e) {
            // A failure while loading either logo is printed and leaves the rest of the page
            // binding untouched.
            e.printStackTrace();
        }


        // The switch is checked exactly when at least one switch item in the sport's notification
        // tag group has state 1; an empty or null item list unchecks it, and a null group leaves
        // it as the layout set it.
        if (holder.notificationSwitchBtn != null) {
            pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
            NotificationTagGroup lastGroup = pushNotificationHelper.getComplexNotificationTagGroupById(
                    PushNotificationHelper.NotificationType.RemoteConfig, aGame.getSportType());
            if (lastGroup != null) {
                List<SwitchItem> switchItems = pushNotificationHelper.getSwitchItemsForGroup(mContext, lastGroup);
                if ((switchItems != null) && (switchItems.size() > 0)) {
                    for (int i = 0; i < switchItems.size(); i++) {
                        if (switchItems.get(i).state == 1) {
                            holder.notificationSwitchBtn.setChecked(true);
                            break;
                        }
                        holder.notificationSwitchBtn.setChecked(false);
                    }
                } else {
                    holder.notificationSwitchBtn.setChecked(false);
                }
            }

            // The listener is attached after the initial setChecked calls, so building the page
            // doesn't fire it; only a user toggle reaches the tag update.
            holder.notificationSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The group is looked up again at toggle time instead of reusing the one from
                    // binding, so the tags changed are those configured now.
                    pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
                    NotificationTagGroup lastGroup = pushNotificationHelper.getComplexNotificationTagGroupById(
                            PushNotificationHelper.NotificationType.RemoteConfig, aGame.getSportType());
                    if (lastGroup != null) {
                        // The switch is disabled while the tags change and enabled again
                        // afterwards; with a null group it stays enabled and nothing changes.
                        holder.notificationSwitchBtn.setEnabled(false);
                        HashSet<String> set = new HashSet();
                        List<SwitchItem> switchItems = pushNotificationHelper.getSwitchItemsForGroup(mContext, lastGroup);
                        if ((switchItems != null) && (switchItems.size() > 0)) {
                            for (int i = 0; i < switchItems.size(); i++) {

                                SwitchItem item = switchItems.get(i);
                                // Each item's strVal tag goes into one set, so the whole group is
                                // added or removed in a single call below.
                                set.add(item.strVal);
                                // The analytics events are sent only when the config flag read
                                // here is on; a failing event is logged so that it doesn't stop
                                // the loop collecting tags.
                                boolean showNotificationAnaytics = Config.Instance.getConfigBoolVal(1010);
                                try {
                                    if (showNotificationAnaytics) {
                                        AnalyticsManager.Instance.trackGoogleEvent("Push Notifications",
                                                isChecked ? "Notifications On" : "Notifications Off",
                                                item.text, 1, lastGroup.getGroupTitle());
                                        AnalyticsManager.Instance.trackGoogleEvent("Scoreboard",
                                                isChecked ? "Notifications On" : "Notifications Off",
                                                "All " + aGame.getSportName(), aGame.getSportName(), null,
                                                null, null, null, AuthManager.Instance.getLoginState(),
                                                pushNotificationHelper.getUserPushPreference(), aGame.getId(), item.strVal);
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                            // Turning the switch on also shows the settings dialog; in both cases
                            // notifyDataSetChanged rebuilds every page, so other pages of the same
                            // sport redraw their switch state.
                            if (isChecked) {
                                pushNotificationHelper.addTags(mContext, set);
                                dialogNotificationSwitch(aGame.getSportName());
                                notifyDataSetChanged();
                            } else {
                                pushNotificationHelper.removeTags(mContext, set);
                                notifyDataSetChanged();
                            }
                        }
                        holder.notificationSwitchBtn.setEnabled(true);
                    }
                }
            });
        }

        if (holder.viewBoxScoreTextViewWithTwoBtn != null) {
            // The two-button box-score link is shown only when the game has at least one box score
            // row.
            holder.viewBoxScoreTextViewWithTwoBtn.setVisibility(aGame.getBoxScoreRows() != null
                    && aGame.getBoxScoreRows().size() > 0 ? View.VISIBLE : View.GONE);
        }


        if (holder.viewBoxScoreTextViewWithTwoBtn != null) {
            holder.viewBoxScoreTextViewWithTwoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls this adapter's private startActivity helper, which builds the
                    // box-score intent, not Activity.startActivity directly.
                    startActivity(aGame.getId(), aGame.getSportType());
                    // Uses each team's name for the label when the team is present, and
                    // pushNotificationHelper is assigned only while binding a page with a
                    // notification switch.
                    AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "View Box Score",
                            ((aGame.getHomeTeam() == null ? "" : aGame.getHomeTeam().getName()) + " vs "
                                    + (aGame.getVisTeam() == null ? "" : aGame.getVisTeam().getName())), aGame.getSportName(),
                            null, null, null, null, AuthManager.Instance.getLoginState(),
                            pushNotificationHelper.getUserPushPreference(), aGame.getId(), null);
                }
            });
        }

        if (holder.viewBoxScoreTextViewWithThreeBtn != null) {
            // The three-button box-score link has no visibility check here, so it keeps whatever
            // visibility the layout gives it.
            holder.viewBoxScoreTextViewWithThreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(aGame.getId(), aGame.getSportType());
                    AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "View Box Score",
                            ((aGame.getHomeTeam() == null ? "" : aGame.getHomeTeam().getName()) + " vs "
                                    + (aGame.getVisTeam() == null ? "" : aGame.getVisTeam().getName())), aGame.getSportName(),
                            null, null, null, null, AuthManager.Instance.getLoginState(),
                            pushNotificationHelper.getUserPushPreference(), aGame.getId(), null);

                }
            });
        }
        /**
         * Listen button with listener.
         */
        if (holder.listenTextViewWithThreeBtn != null && gameStatus == GameStatus.CURRENT && mContext != null) {
            // The stream URL is chosen by sport type, not by game; an empty URL hides the Listen
            // button.
            String listenLiveURL = SportSelectionManager.Instance.getListenLiveURL(aGame.getSportType());
            if (TextUtils.isEmpty(listenLiveURL)) {
                holder.listenTextViewWithThreeBtn.setVisibility(View.GONE);
            } else {
                holder.listenTextViewWithThreeBtn.setVisibility(View.VISIBLE);
                //Set the text as playing if a game is playing.
                if (CoreApplication.getInstance().getListenLiveData().isCurrentGameStatus() && listenLiveURL != null &&
                        CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL)) {
                    // The selected state marks this stream as playing, which the click handler
                    // uses to ignore repeat taps; the drawable is removed and the left padding set
                    // to zero so that "Playing" sits flush.
                    holder.listenTextViewWithThreeBtn.setSelected(true);
                    holder.listenTextViewWithThreeBtn.setText("Playing");
                    holder.listenTextViewWithThreeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.listenTextViewWithThreeBtn.setPadding(0, holder.listenTextViewWithThreeBtn.getPaddingTop(), holder.listenTextViewWithThreeBtn.getPaddingRight(), holder.listenTextViewWithThreeBtn.getPaddingBottom());
                } else {
                    holder.listenTextViewWithThreeBtn.setSelected(false);
                    holder.listenTextViewWithThreeBtn.setText(mContext.getResources().getString(R.string.listen_live_text));
                }
                holder.listenTextViewWithThreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a button already marked as playing does nothing.
                        if (!holder.listenTextViewWithThreeBtn.isSelected()) {
                            if (!NetworkChangeReceiver.isNetworkAvailable(mContext)) {
                                // Without a network connection, the fragment shows its error
                                // dialog and the button stays unselected.
                                mFragment.networkErrorDialog();
                            } else {
                                holder.listenTextViewWithThreeBtn.setSelected(true);
                                boolean isSameURLPlay = false;
                                // When the tapped stream is already the running one, the audio
                                // service only toggles play and pause; otherwise the current
                                // stream is stopped, the earlier service is stopped and unbound,
                                // and a broadcast removes its floating icon.
                                if (listenLiveURL != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL() != null && CoreApplication.getInstance().getListenLiveData().getRunningStreamingURL().equals(listenLiveURL))
                                    isSameURLPlay = true;
                                // To stop the audio service if any game is playing
                                if (CoreApplication.getInstance().getAudioService() != null) {
                                    if (isSameURLPlay) {
                                        CoreApplication.getInstance().getAudioService().playOrPauseAudio();
                                    } else {
                                        CoreApplication.getInstance().getAudioService().stopAudioStream();
                                        // Stop the service of the previous stream
                                        if (ListenLiveManager.getInstance().audioServiceIntent != null && ListenLiveManager.getInstance().audioServiceConnection != null) {
                                            CoreApplication.getInstance().stopService(ListenLiveManager.getInstance().audioServiceIntent);
                                            CoreApplication.getInstance().unbindService(ListenLiveManager.getInstance().audioServiceConnection);
                                            //Removing the floating icon.
                                            Intent intent = new Intent("com.symenix.audioservice.action.removefloatingicon");
                                            CoreApplication.getInstance().sendBroadcast(intent);

                                            boolean showAnalytics = Config.Instance.getConfigBoolVal(1010);
                                            if (showAnalytics)
                                                AnalyticsManager.Instance.trackGoogleEvent("Scoreboard", "Listen Live", aGame.getId(), 1, aGame.getSportType());
                                        }
                                    }
                                }

                                // The new stream record is stored and registered with the fragment
                                // only when the URL differs, so tapping the same stream just
                                // toggles playback without starting a new registration.
                                ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
                                listenLiveData.setCurrentGameStatus(true);
                                listenLiveData.setRuuningGameId(aGame.getId());
                                listenLiveData.setRunningStreamingURL(listenLiveURL);

                                ListenLiveManager.getInstance().setListenLiveUrl(listenLiveURL);
                                ListenLiveManager.getInstance().setStreamTitle(mContext.getResources().getString(R.string.stream_name), "");


                                if (!isSameURLPlay) {
                                    CoreApplication.getInstance().setListenLiveData(listenLiveData);
                                    ListenLiveManager.getInstance().registerToLiveAudio(mFragment);
                                }

                                holder.listenTextViewWithThreeBtn.setText("Playing");
                                // Rebuilding all pages refreshes every Listen button's label
                                // against the newly stored stream data.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        /**
         * Listen Live End
         */
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and rebuild every page on each
        // notifyDataSetChanged, which is how new scores, switch states and Listen labels appear.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root that instantiateItem added; the cast relies on that root being a
        // RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Returns null instead of throwing when the index is out of range, because the get exception
     * is caught.
     */
    public Games getItemAtIndex(int index) {
        Games game = null;
        try {
            game = games.get(index);
            return game;
        } catch (Exception e) {
            return game;
        }
    }

    /**
     * Replaces the list with a newly sorted one and rebuilds all pages; a running countdown keeps
     * its old views until a rebind schedules or cancels it.
     */
    public void updateScoreboard(ArrayList<Games> gamesList) {
        this.games = ScoreBoardManager.Instance.sortScorecard(gamesList);
        notifyDataSetChanged();
    }

    public ArrayList<Games> getGames() {
        return games;
    }

    private void getImage() {

    }

    /**
     * A per-page set of view references, filled by instantiateItem and captured by that page's
     * listeners; fields not found in the inflated layout stay null, which the binding code checks
     * before use.
     */
    private class ViewHolder {
        private ImageView sportsLogoImageView;
        private TextView sportsNameTextView;
        private CheckBox notificationSwitchBtn;
        private TextView notificationTxt;


        private TextView listenLiveTextViewWithTwoBtn;
        private TextView viewBoxScoreTextViewWithTwoBtn;
        private TextView watchTextViewWithThreeBtn;
        private TextView listenTextViewWithThreeBtn;
        private TextView viewBoxScoreTextViewWithThreeBtn;

        private NetworkImageView scoreBoardTeamALogo;
        private TextView teamAScoreText;
        private TextView teamScoreTextDivider;
        private TextView teamBScoreText;
        private NetworkImageView scoreBoardTeanBLogo;

        private TextView teamAText1;
        private TextView statiumText1;
        private TextView teamBText1;

        private TextView teamAText2;
        private TextView statiumText2;
        private TextView teamBText2;

        private TextView teamAText3;
        private TextView teamBText3;
        private TextView futureGameName;
        private TextView futureGameState;
        private TextView futureGameTimeInHrs;
        private NetworkImageView futureGameLogo;
        private TextView futureVsText;
        private TextView futureGameTimeInMinuts;
        private TextView txtTimePrefix;
        private TextView txtTimeSuffix;
        private TextView futureGameStatiumName;
        private RelativeLayout.LayoutParams layoutParam;
        private View dateLayout;
        private View teamInfoLayoutRow2;
        private View teamInfoLayoutRow1;

        private TextView dayOfWeek;
        private TextView monthAndDay;
        private TextView time;
        private LinearLayout llwithThreeBtn;
        private LinearLayout llwithTwoBtn;


        /**
         * Compares case-insensitively; an empty or unknown sport type keeps the generic basketball
         * icon, and baseball and softball share one icon.
         */
        public int getIconFromSportType(String sportType) {
            int drawableSportId = R.drawable.icon_basket_ball;
            if (!TextUtils.isEmpty(sportType)) {
                if (sportType.equalsIgnoreCase("MENS_BASKETBALL")) {
                    drawableSportId = R.drawable.icon_basket_ball_m;
                } else if (sportType.equalsIgnoreCase("WOMENS_BASKETBALL")) {
                    drawableSportId = R.drawable.icon_basketball_w;
                } else if (sportType.equalsIgnoreCase("FOOTBALL")) {
                    drawableSportId = R.drawable.icon_football;
                } else if (sportType.equalsIgnoreCase("BASEBALL") || sportType.equalsIgnoreCase("SOFTBALL")) {
                    drawableSportId = R.drawable.icon_base_ball;
                }
            }

            return drawableSportId;
        }

    }

    /**
     * Shows the confirmation after notifications are turned on, with the sport name inserted into
     * the description string; closing it with the negative button opens SettingsActivity.
     */
    private void dialogNotificationSwitch(String sportName) {
        ErrorDialog errorDlg = new ErrorDialog(mContext, new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {


                if (buttonClicked == ErrorDialog.ErrorDialogButton.Negative) {
                    mContext.startActivity(new Intent(mContext, SettingsActivity.class));
                }

            }
        });
        errorDlg.setFont(null, "Roboto-Medium.ttf", "Roboto-Medium.ttf");
        String text = String.format(mContext.getString(R.string.scoreboard_notification_description_text),
                sportName);
        errorDlg.setValues(null, text,
                mContext.getString(R.string.scoreboard_notification_ok),
                mContext.getString(R.string.scoreboard_notification_setting));
        errorDlg.show();
    }

    /**
     * Opens the box-score screen for the game id and adds a flag for baseball or softball,
     * compared case-insensitively, so that the screen can use that variant.
     */
    private void startActivity(String mGameId, String sportType) {
        Intent mGameInfoView = new Intent(mContext, ViewBoxScoreActivity.class);
        mGameInfoView.putExtra(ViewBoxScoreFragment.INTENT_GAME_ID, mGameId);
        if (sportType != null && (sportType.equalsIgnoreCase(ViewBoxScoreFragment.BASEBALL) || sportType.equalsIgnoreCase(ViewBoxScoreFragment.SOFTBALL))) {
            mGameInfoView.putExtra(ViewBoxScoreFragment.INTENT_IS_BASE_SOFT_BALL, true);
        }
        mContext.startActivity(mGameInfoView);
    }


    /**
     * Public hook for the owner to end the countdown loop, for example when the scoreboard is no
     * longer shown; without it, the runnable keeps posting every second.
     */
    public void stopTimer() {
        cancelTimerIfExist();
    }

    /**
     * Starts a one-second countdown refresh for one future page, first cancelling any loop already
     * running, so at most one countdown ticks in the adapter.
     */
    private void scheduleSecondsTimer(final TextView futureGameTimeInHrs,
                                      final TextView futureGameTimeInMinuts, final TextView txtTimePrefix,
                                      final TextView txtTimeSuffix, final String startTime) {
        if (refreshTimer != null) {
            cancelTimerIfExist();
        }
        refreshTimer = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable posts itself again before updating, so that the cancel below can
                // remove that pending post; once both numbers read "00", the loop ends.
                refreshTimer.postDelayed(this, 1000);
                String[] arr = DateTimeHelper.getFutureGameInDateTimeString(startTime);
                futureGameTimeInHrs.setText(String.valueOf(arr[0]));
                futureGameTimeInMinuts.setText(String.valueOf(arr[2]));
                txtTimePrefix.setText(arr[1]);
                txtTimeSuffix.setText(arr[3]);
                // Forces a redraw of the hours view after its text is updated.
                futureGameTimeInHrs.invalidate();
                if ((arr[0]).equalsIgnoreCase("00") && (arr[2]).equalsIgnoreCase("00")) {
                    cancelTimerIfExist();
                }
            }
        };
        refreshTimer.postDelayed(timerRunnable, 1000);
    }

    /**
     * Removes the pending runnable and clears both fields so that a later schedule starts fresh;
     * it does nothing when no timer exists.
     */
    private void cancelTimerIfExist() {
        if (refreshTimer != null) {
            if (timerRunnable != null) {
                refreshTimer.removeCallbacks(timerRunnable);
            }
            timerRunnable = null;
            refreshTimer = null;
        }
    }
}
