/*
 * Binds sports game data to the row views of a schedule list. buildViewHolder looks up a row's
 * widgets once and attaches the shared click handler. getLayoutForGame picks the row layout from a
 * status and the screen orientation, and updateGameStatus normalizes a game's parsed status.
 * updateDisplayFields then fills the holder, branching on the holder's own gameStatusType to
 * choose logos, scores, colors, dates, footer and click behavior. Private helpers decide whether
 * the configured team is the home side, format the live clock, period and penalty info, and show
 * or hide the row's direct children; the helper keeps no state of its own, only what lives in the
 * passed ViewHolder and GameBase.
 */
package com.melvoto.android.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.GameBase;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.sal.stats.GameTeam;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GameLayoutHelper
{
    /**
     * Selects which three actions the row footer shows: None hides the footer, GameTime shows
     * check-in, watch cam and order-in-seat, and Schedule shows buy tickets, add to calendar and
     * tune in.
     */
    public static enum FooterType
    {
        None,
        GameTime,
        Schedule
    }
    /**
     * Caches a row's child views so they are looked up once per inflated row. Any field may be
     * null when the inflated layout lacks that id, which is why most uses below test for null
     * first.
     */
    public class ViewHolder
    {
        /**
         * Drives nearly every branch in updateDisplayFields; buildViewHolder does not assign it,
         * so a holder left at null falls to the non-header path with no status-specific case
         * matching.
         */
        public GameStatusType gameStatusType;
        /**
         * Copied from the game on each non-header bind.
         */
        public String ticketMasterId;
        public View gameRow;
        public TextView awayTeamScore;
        public TextView awayTeamAbbr;
        public TextView homeTeamScore;
        public TextView homeTeamAbbr;
        public TextView gameState;
        public TextView gameStatusStr;
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public TextView gameLoc;
        public TextView gameTime;
        public LinearLayout llScheduleListItemFooter;
        public String gameId;
        public NetworkImageView leftTeamLogo;
        public NetworkImageView rightTeamLogo;
        public TextView nextGame;
        public TextView futureGameStartsIn;
        public View buyBtn;
        public TextView leftTeamName;
        public TextView rightTeamName;
        public TextView gameStadiumName;
        public View footerItem1;
        public View footerItem2;
        public View footerItem3;
        public ImageView footerIcon1;
        public ImageView footerIcon2;
        public ImageView footerIcon3;
        public TextView footerText1;
        public TextView footerText2;
        public TextView footerText3;
        public ImageView iconFoulHome;
        public ImageView iconFoulAway;

        /**
         * Kept so updateDisplayFields can reattach the same handler to the row and buy button
         * after it has cleared them.
         */
        View.OnClickListener clickListener;  //  click handler
    }

    /**
     * Returns a holder whose view fields are null wherever the layout has no matching id; the
     * click handler goes on the row and buy button only when both the handler and that view exist.
     */
    public static ViewHolder buildViewHolder(View view, View.OnClickListener clickHandler, boolean overrideShowBgTeamThumb)
    {
        // ViewHolder is a non-static inner class, so an outer instance is needed just to construct
        // it.
        GameLayoutHelper helper = new GameLayoutHelper();

        ViewHolder holder       = helper.new ViewHolder();
        holder.gameRow          = view.findViewById(R.id.llGameRow);
        holder.awayTeamScore    = (TextView)view.findViewById(R.id.awayTeamScore);
        holder.awayTeamAbbr     = (TextView)view.findViewById(R.id.awayTeamAbbr);
        holder.homeTeamScore    = (TextView)view.findViewById(R.id.homeTeamScore);
        holder.homeTeamAbbr     = (TextView)view.findViewById(R.id.homeTeamAbbr);
        holder.gameState        = (TextView)view.findViewById(R.id.gameState);
        holder.gameStatusStr    = (TextView)view.findViewById(R.id.gameStatusStr);
        holder.line1            = (TextView)view.findViewById(R.id.line1);
        holder.line2            = (TextView)view.findViewById(R.id.line2);
        holder.line3            = (TextView)view.findViewById(R.id.line3);
        holder.iconFoulAway     = (ImageView)view.findViewById(R.id.iconFoulAway);
        holder.iconFoulHome     = (ImageView)view.findViewById(R.id.iconFoulHome);
        holder.gameLoc          = (TextView)view.findViewById(R.id.gameLoc);
        holder.gameTime         = (TextView)view.findViewById(R.id.gameTime);
        holder.llScheduleListItemFooter = (LinearLayout)view.findViewById(R.id.llFooter);
        holder.leftTeamLogo     = (NetworkImageView)view.findViewById(R.id.imgLeftTeam);
        holder.rightTeamLogo    = (NetworkImageView)view.findViewById(R.id.imgRightTeam);
        holder.futureGameStartsIn = (TextView)view.findViewById(R.id.futureGameStartsIn);
        holder.buyBtn           = view.findViewById(R.id.btnBuy);
        holder.nextGame         = (TextView)view.findViewById(R.id.tvNextGame);
        holder.footerItem1      = view.findViewById(R.id.llItem1);
        holder.footerItem2      = view.findViewById(R.id.llItem2);
        holder.footerItem3      = view.findViewById(R.id.llItem3);
        holder.footerIcon1      = (ImageView)view.findViewById(R.id.icon1);
        holder.footerIcon2      = (ImageView)view.findViewById(R.id.icon2);
        holder.footerIcon3      = (ImageView)view.findViewById(R.id.icon3);
        holder.footerText1      = (TextView)view.findViewById(R.id.text1);
        holder.footerText2      = (TextView)view.findViewById(R.id.text2);
        holder.footerText3      = (TextView)view.findViewById(R.id.text3);
        holder.leftTeamName     = (TextView)view.findViewById(R.id.leftTeamName);
        holder.rightTeamName    = (TextView)view.findViewById(R.id.rightTeamName);
        holder.gameStadiumName  = (TextView)view.findViewById(R.id.gameStadium);

        if ((clickHandler != null) && (holder.gameRow != null))
        {
            holder.gameRow.setClickable(true);
            holder.gameRow.setOnClickListener(clickHandler);
        }

        if ((clickHandler != null) && (holder.buyBtn != null))
        {
            holder.buyBtn.setClickable(true);
            holder.buyBtn.setOnClickListener(clickHandler);
        }

        // Stored even when null, so a later bind with a null listener leaves the row and button
        // without a handler.
        holder.clickListener = clickHandler;

        return holder;
    }

    /**
     * Turns off row clicks only; the buy button keeps any listener it has. A null holder or a
     * missing row is ignored.
     */
    public static void disableViewClick(ViewHolder viewHolder)
    {
        //  row
        if ((viewHolder != null) && (viewHolder.gameRow != null))
        {
            viewHolder.gameRow.setClickable(false);
            viewHolder.gameRow.setOnClickListener(null);
        }
    }

    /**
     * Parses game.gameStatus into game.gameStatusType and maps NoGame to Final, so a game without
     * a status is treated as finished. For a final game gameStatusStr becomes the localized FINAL
     * text in either orientation.
     */
    public static void updateGameStatus(Context context, GameBase game, int screenOrientation)
    {
        game.gameStatusType = GameStatusType.fromStr(game.gameStatus);

        if (game.gameStatusType == GameStatusType.NoGame)
        {
            game.gameStatusType = GameStatusType.Final;
        }

        if (game.gameStatusType == GameStatusType.Final)
        {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
                game.gameStatusStr = String.format("%s", context.getResources().getString(R.string.FINAL));
            }
            else
            {
                game.gameStatusStr = String.format("%s", context.getResources().getString(R.string.FINAL));
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden children keep their layout space until
     * updateDisplayFields shows them again.
     */
    public static void clearDisplayFields(ViewHolder viewHolder)
    {
        //  NOTE:  This hides all fields that could possible show, by hiding all child views
        showHideChildViews(viewHolder, View.INVISIBLE);
    }

    /**
     * Fills one row. The header path sets only the date header; every other path sets logos,
     * scores, names, colors, dates, location and then the buy and click state. Later steps
     * overwrite earlier ones, so the order of the blocks below matters.
     */
    public static void updateDisplayFields(Context context, ViewHolder viewHolder, StatsBaseFragment.StatsSource statsSource, GameBase game,
                                           boolean showImages, FooterType footerType, int screenOrientation, boolean showBgTeamThumb, String futureGameTimeFormat)
    {
        // A locale is built only when both the country and the language strings are set; if either
        // is empty the device default is used.
        String localeCountry = Config.Instance.getConfigStrVal(63);
        String localeLang   = Config.Instance.getConfigStrVal(64);

        Locale locale;
        if ((TextUtils.isEmpty(localeCountry) == false) && (TextUtils.isEmpty(localeLang) == false))
        {
            locale = new Locale(localeLang, localeCountry);
        }
        else
        {
            locale = Locale.getDefault();
        }

        //  Show display fields that clearDisplayFields() may have hidden
        showDisplayFields(viewHolder);
        // Runs before the status branches, so the footer is set the same way for header and game
        // rows.
        displayFooter(viewHolder, footerType);

        // A header row needs the gameTime view, which is dereferenced without a null check.
        if (viewHolder.gameStatusType == GameStatusType.Header)
        {
            //  Header row shows the schedule header for the game time
            String timeInfo = DateTimeHelper.getScheduleHeader(game.gameTimeUtc, TimeZone.getDefault(), locale, "y");

            viewHolder.gameTime.setText(timeInfo);
        }
        else
        {
            viewHolder.ticketMasterId = game.ticketMasterId;

            // True when the app's configured team is the home side, which decides which logo goes
            // left and whether "vs" or "@" prefixes the opponent.
            boolean isHomeTeam = isHomeGame(statsSource, game.homeTeam);

            if (showImages == true)
            {
                if (viewHolder.leftTeamLogo != null)
                {
                	// The away team's left-side logo is the fallback, and it stays in use only for
                	// statuses not matched below, such as NoGame or a null type.
                	String url = game.awayTeam.teamLeftLogo;

                    // For upcoming games the configured team goes on the left: if it is at home
                    // the home logo is shown here, otherwise the away logo.
                    if (viewHolder.gameStatusType == GameStatusType.Future)
                    {
                        if (isHomeTeam)
                        {
                            url = game.homeTeam.teamLogo;
                        }
                        else
                        {
                            url = game.awayTeam.teamLogo;
                        }
                    }
                    else if (viewHolder.gameStatusType == GameStatusType.Pregame)
                    {
                    	// Both orientations currently choose the same logo; the split keeps a
                    	// place for orientation-specific layouts.
                    	if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            if (isHomeTeam)
                            {
                                url = game.homeTeam.teamLogo;
                            }
                            else
                            {
                                url = game.awayTeam.teamLogo;
                            }
                        }
                        else
                        {
                            if (isHomeTeam)
                            {
                                url = game.homeTeam.teamLogo;
                            }
                            else
                            {
                                url = game.awayTeam.teamLogo;
                            }
                        }
                    }
                    else if ((viewHolder.gameStatusType == GameStatusType.Final) || (viewHolder.gameStatusType == GameStatusType.HasStarted))
                    {
                        //  Always show away team for final game
                        url = game.awayTeam.teamLogo;
                    }

                    // An empty URL only logs; the view keeps whatever image it had from an earlier
                    // bind.
                    if (TextUtils.isEmpty(url) == true)
                    {
                        Logger.e("Error - team logo URL is invalid for schedule!!!!");
                    }
                    else
                    {
                    	// The left logo loads only when background thumbnails are on, with the
                    	// default team logo as placeholder and error image.
                    	if ( showBgTeamThumb )
                    		ImageManager.Instance.setNetworkViewImage(url, viewHolder.leftTeamLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
                    }
                }

                if (viewHolder.rightTeamLogo != null)
                {
                	// Mirror of the left logo: for Future and Pregame the right side shows the
                	// opponent of the configured team, and for Final and HasStarted it shows the
                	// home team.
                	String url = game.homeTeam.teamRightLogo;

                    if (viewHolder.gameStatusType == GameStatusType.Future)
                    {
                        if (isHomeTeam)
                        {
                            url = game.awayTeam.teamLogo;
                        }
                        else
                        {
                            url = game.homeTeam.teamLogo;
                        }
                    }
                    else if (viewHolder.gameStatusType == GameStatusType.Pregame)
                    {
                    	if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            if (isHomeTeam)
                            {
                                url = game.awayTeam.teamLogo;
                            }
                            else
                            {
                                url = game.homeTeam.teamLogo;
                            }
                        }
                        else
                        {
                            if (isHomeTeam)
                            {
                                url = game.awayTeam.teamLogo;
                            }
                            else
                            {
                                url = game.homeTeam.teamLogo;
                            }
                        }
                    }
                    else if ((viewHolder.gameStatusType == GameStatusType.Final) || (viewHolder.gameStatusType == GameStatusType.HasStarted))
                    {
                        //  Always show home team for final game
                        url = game.homeTeam.teamLogo;
                    }

                    boolean showImage = false;

                    // This guard tests the home team's right-logo field, not the url chosen above,
                    // so an empty chosen url can still reach setNetworkViewImage.
                    if (TextUtils.isEmpty(game.homeTeam.teamRightLogo) == true)
                    {
                        Logger.e("Error Error Error - scorecard logo URL is invalid for home team!!!!");
                    }
                    else
                    {

                        // The right logo is always shown for future games and otherwise follows
                        // showBgTeamThumb. Example: a Pregame game in landscape with
                        // showBgTeamThumb false gets false here, then true from the check below.
                        if (viewHolder.gameStatusType == GameStatusType.Future)
                        {
                            showImage = true;
                        }
                        else
                        {
                            showImage = showBgTeamThumb;
                        }

                        if ( !showImage )
                        {
                            if (viewHolder.gameStatusType == GameStatusType.Pregame)
                            {
                            	if (screenOrientation != Configuration.ORIENTATION_PORTRAIT)
                                {
                                    showImage = true;
                                }
                            }
                        }

                        if (showImage)
                        {
                        	ImageManager.Instance.setNetworkViewImage(url, viewHolder.rightTeamLogo, R.drawable.teamlogo_default, R.drawable.teamlogo_default);
                        }
                    }
                }
            }

            if (viewHolder.awayTeamScore != null)
            {
                // Scores are written for every non-header status, so a future game shows whatever
                // score the data carries.
                viewHolder.awayTeamScore.setText(String.format("%d", game.awayTeam.score));
            }

            if (viewHolder.awayTeamAbbr != null)
            {
                // Only ECHL final games use the abbreviation; every other case, including ECHL
                // live games, shows the full team name in this view.
                if ((statsSource == StatsBaseFragment.StatsSource.ECHL) && (viewHolder.gameStatusType == GameStatusType.Final))
                {
                    //  ECHL shows the team abbreviation for final games
                    WidgetHelper.setSafeText(viewHolder.awayTeamAbbr, game.awayTeam.teamAbbr);
                }
                else
                {
                    WidgetHelper.setSafeText(viewHolder.awayTeamAbbr, game.awayTeam.teamName);
                }
            }

            // Team names are set only for Final and HasStarted; for other statuses the view keeps
            // its previous text.
            if (viewHolder.leftTeamName != null)
            {
                if (viewHolder.gameStatusType == GameStatusType.Final)
                {
                    WidgetHelper.setSafeText(viewHolder.leftTeamName, game.awayTeam.teamName);
                }

                if (viewHolder.gameStatusType == GameStatusType.HasStarted)
                {
                    WidgetHelper.setSafeText(viewHolder.leftTeamName, game.awayTeam.teamName);
                }
            }

            if (viewHolder.homeTeamScore != null)
            {
                viewHolder.homeTeamScore.setText(String.format("%d", game.homeTeam.score));
            }

            if (viewHolder.homeTeamAbbr != null)
            {
                if ((statsSource == StatsBaseFragment.StatsSource.ECHL) && (viewHolder.gameStatusType == GameStatusType.Final))
                {
                    //  ECHL shows the team abbreviation for final games
                    WidgetHelper.setSafeText(viewHolder.homeTeamAbbr, game.homeTeam.teamAbbr);
                }
                else
                {
                    WidgetHelper.setSafeText(viewHolder.homeTeamAbbr, game.homeTeam.teamName);
                }
            }

            if (viewHolder.rightTeamName != null)
            {
                if (viewHolder.gameStatusType == GameStatusType.Final)
                {
                    WidgetHelper.setSafeText(viewHolder.rightTeamName, game.homeTeam.teamName);
                }

                if (viewHolder.gameStatusType == GameStatusType.HasStarted)
                {
                    WidgetHelper.setSafeText(viewHolder.rightTeamName, game.homeTeam.teamName);
                }
            }

            // The score and abbreviation views are used here without null checks, so a layout
            // chosen for final games must contain all four.
            if (viewHolder.gameStatusType == GameStatusType.Final)
            {
                // Fonts are loaded from the assets fonts folder by the names in the string
                // resources, and both faces are created on every bind of a final row.
                int        highScoreColor = context.getResources().getColor(R.color.schedule_past_game_winner_color);
                int        lowScoreColor = context.getResources().getColor(R.color.schedule_past_game_loser_color);
                Typeface    lowScoreTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getResources().getString(R.string.schedule_list_low_score_font));
                Typeface    highScoreTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getResources().getString(R.string.schedule_list_high_score_font));

                //  Show greyed-out color for losing team (a tie shows the winner color for both)
                int awayScoreColor;
                int homeScoreColor;

                int awayScore = game.awayTeam.score;
                int homeScore = game.homeTeam.score;

                // A tie gives both sides the winner color and leaves the typefaces untouched.
                // Example: away 3, home 2 gives away the winner color and font and home the loser
                // ones.
                if (awayScore == homeScore)
                {
                    awayScoreColor = highScoreColor;
                    homeScoreColor = highScoreColor;
                }
                else if (awayScore > homeScore)
                {
                    awayScoreColor = highScoreColor;
                    homeScoreColor = lowScoreColor;

                    viewHolder.awayTeamScore.setTypeface(highScoreTypeface);
                    viewHolder.homeTeamScore.setTypeface(lowScoreTypeface);
                }
                else
                {
                    awayScoreColor = lowScoreColor;
                    homeScoreColor = highScoreColor;

                    viewHolder.awayTeamScore.setTypeface(lowScoreTypeface);
                    viewHolder.homeTeamScore.setTypeface(highScoreTypeface);
                }

                viewHolder.awayTeamScore.setTextColor(awayScoreColor);
                viewHolder.awayTeamAbbr.setTextColor(awayScoreColor);

                viewHolder.homeTeamScore.setTextColor(homeScoreColor);
                viewHolder.homeTeamAbbr.setTextColor(homeScoreColor);

                if (viewHolder.line1 != null)
                {
                    // In a final row line1 and line2 hold the month and day of the game.
                    viewHolder.line1.setText(DateTimeHelper.getMonthOfYear(game.gameTimeUtc, locale));
                }

                if (viewHolder.line2 != null)
                {
                    viewHolder.line2.setText(DateTimeHelper.getDayOfMonth(game.gameTimeUtc, locale));
                }
            }

            if (viewHolder.gameState != null)
            {
                //  For a final game show FINAL, or the game date as "MMM dd" (i.e. "Feb 11"); otherwise the raw game status

                GameStatusType gameStatusType = GameStatusType.fromStr(game.gameStatus);

                if (gameStatusType == GameStatusType.Final)
                {
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        viewHolder.gameState.setText(context.getResources().getString(R.string.FINAL));
                    }
                    else
                    {
                        // A missing game time gives empty text rather than a formatting error.
                        if (game.gameTimeUtc == null)
                        {
                            viewHolder.gameState.setText("");
                        }
                        else
                        {
                            // The pattern is read in the configured locale, so a February 11 game
                            // shows the short month name followed by 11.
                            viewHolder.gameState.setText(new SimpleDateFormat("MMM dd", locale).format(game.gameTimeUtc));
                        }
                    }
                }
                else
                {
                    viewHolder.gameState.setText(game.gameStatus);
                }
            }

            if (viewHolder.gameStatusStr != null)
            {
                viewHolder.gameStatusStr.setText(game.gameStatusStr);
            }

            //  stadium name
            if (viewHolder.gameStadiumName != null)
            {
                // The stadium line is touched only for future games: it is hidden when the arena
                // name is empty and otherwise shows it.
                if (viewHolder.gameStatusType == GameStatusType.Future)
                {
                    viewHolder.gameStadiumName.setVisibility(TextUtils.isEmpty(game.arenaName) ? View.GONE : View.VISIBLE);
                    viewHolder.gameStadiumName.setText(TextUtils.isEmpty(game.arenaName) ? "" : game.arenaName);
                }
            }

            if (viewHolder.gameLoc != null)
            {
                // Future and Pregame rows show the opponent. Example: the configured team at home
                // against a team ranked 5 gives the vs string, the away team name and "(5)"; away
                // games use "@". An empty rank leaves a trailing space.
                if ((viewHolder.gameStatusType == GameStatusType.Future) || (viewHolder.gameStatusType == GameStatusType.Pregame))
                {
                    String       gameStr;
                    String       teamName;

                    String format1 = isHomeTeam ? context.getResources().getString(R.string.vs) : "@";  /* @ for away, vs. for home */
                    String       rank = isHomeTeam ? game.awayTeam.teamRank : game.homeTeam.teamRank;

                    if (TextUtils.isEmpty(rank) == false)
                    {
                        rank = String.format("(%s)", rank);
                    }
                    else
                    {
                        rank = "";
                    }

                    // The opponent is the away team when the configured team is home, and the home
                    // team otherwise.
                    teamName = isHomeTeam ? game.awayTeam.teamName : game.homeTeam.teamName;

                    if (TextUtils.isEmpty(teamName) == true)
                    {
                        teamName = "";
                    }

                    gameStr = String.format("%s %s %s", format1, teamName, rank);

                    viewHolder.gameLoc.setText(gameStr);

                    if (viewHolder.llScheduleListItemFooter != null)
                    {
                    }

                    if (viewHolder.line1 != null)
                    {
                        // In portrait the date lines are hidden; in landscape they show and are
                        // filled with month, day and weekday below.
                        viewHolder.line1.setVisibility((screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? View.GONE : View.VISIBLE);
                    }

                    if (viewHolder.line2 != null)
                    {
                        viewHolder.line2.setVisibility((screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? View.GONE : View.VISIBLE);
                    }

                    if (viewHolder.buyBtn != null)
                    {
                        // This visibility is provisional; the config check further down sets it
                        // again for every non-header row.
                        viewHolder.buyBtn.setVisibility(TextUtils.isEmpty(game.ticketMasterId) ? View.GONE : View.VISIBLE);
                    }

                    // Portrait shows a compact countdown and a date-time string; landscape splits
                    // the date over three lines and adds the device time zone to the full time.
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        if (viewHolder.futureGameStartsIn != null)
                        {
                            viewHolder.futureGameStartsIn.setText(DateTimeHelper.getFutureGameTimeInScoreBoard(game.gameTimeUtc, locale, futureGameTimeFormat));
                        }

                        if (viewHolder.gameTime != null)
                        {
                            viewHolder.gameTime.setText(DateTimeHelper.getDateTimeString(game.gameTimeUtc, locale));
                        }
                    }
                    else
                    {
                        if (viewHolder.line1 != null)
                        {
                            viewHolder.line1.setText(DateTimeHelper.getMonthOfYear(game.gameTimeUtc, locale));
                        }

                        if (viewHolder.line2 != null)
                        {
                            viewHolder.line2.setText(DateTimeHelper.getDayOfMonth(game.gameTimeUtc, locale));
                        }

                        if (viewHolder.line3 != null)
                        {
                            viewHolder.line3.setText(DateTimeHelper.getDayOfWeek(game.gameTimeUtc, locale));
                        }

                        if (viewHolder.futureGameStartsIn != null)
                        {
                            viewHolder.futureGameStartsIn.setText(DateTimeHelper.getStartsInDateTimeString(context, game.gameTimeUtc));
                        }

                        if (viewHolder.gameTime != null)
                        {
                            viewHolder.gameTime.setText(DateTimeHelper.getFullDateTimeString(context, game.gameTimeUtc, locale, futureGameTimeFormat) + " " + DateTimeHelper.getDeviceTimezoneString());
                        }
                    }
                }
                else
                {
                    // For other statuses the location line shows the arena name.
                    viewHolder.gameLoc.setText(game.arenaName);
                }
            }

            // Runs after the generic fields, so for live games the clock and period replace
            // whatever line1 and line2 held.
            if (viewHolder.gameStatusType == GameStatusType.HasStarted)
            {
                //  Update line1 and line2 with game clock & period now
                updateLiveGameInfo(context, statsSource, game, viewHolder);
            }

            //  Home game or away game decides which config enables the buy link
            if (viewHolder.buyBtn != null)
            {
                // Separate config flags enable the buy button for home and away games; it also
                // needs a non-empty ticket id. This replaces the visibility set in the Future and
                // Pregame block above.
                if (isHomeTeam)
                {
                    boolean buyEnabled = Config.Instance.getConfigBoolVal(1003);
                    viewHolder.buyBtn.setVisibility(( buyEnabled && TextUtils.isEmpty(game.ticketMasterId) == false) ? View.VISIBLE : View.GONE);
                }
                else
                {
                    boolean buyEnabled = Config.Instance.getConfigBoolVal(1004);
                    viewHolder.buyBtn.setVisibility(( buyEnabled && TextUtils.isEmpty(game.ticketMasterId) == false) ? View.VISIBLE : View.GONE);
                }
            }

            //  Visible and clickable on future games
            boolean clickable = ((viewHolder.gameStatusType == GameStatusType.Future) && (viewHolder.buyBtn != null) && (viewHolder.buyBtn.getVisibility() == View.VISIBLE));

            if (viewHolder.buyBtn != null)
            {
                viewHolder.buyBtn.setClickable(clickable);
                viewHolder.buyBtn.setOnClickListener(clickable ? viewHolder.clickListener : null);
            }

            if (viewHolder.gameRow != null)
            {
                viewHolder.gameRow.setClickable(clickable);
                viewHolder.gameRow.setOnClickListener(clickable ? viewHolder.clickListener : null);
            }
        }
    }

    /**
     * Maps a status to a row layout; a null or unmatched status falls back to the future layout.
     * Pregame uses the upcoming layout in portrait and the future layout in landscape.
     */
    public static int getLayoutForGame(GameStatusType gameStatusType, int screenOrientation)
    {
        int resource = R.layout.row_schedule_future;

        if (gameStatusType == GameStatusType.NoGame)
        {
            resource = R.layout.row_schedule_future;
        }
        else if (gameStatusType == GameStatusType.Final)
        {
            resource = R.layout.row_schedule_past;
        }
        else if (gameStatusType == GameStatusType.HasStarted)
        {
            resource = R.layout.row_schedule_current;
        }
        else if (gameStatusType == GameStatusType.Future)
        {
            resource = R.layout.row_schedule_future;
        }
        else if (gameStatusType == GameStatusType.Pregame)
        {
            //  Two possible xml files based on device being in portrait or landscape
            if (screenOrientation != Configuration.ORIENTATION_PORTRAIT)
            {
                resource = R.layout.row_schedule_future;
            }
            else
            {
                resource = R.layout.row_schedule_upcoming;
            }
        }
        else if (gameStatusType == GameStatusType.Header)
        {
            resource = R.layout.row_schedule_header;
        }

        return resource;
    }

    /**
     * Requires a non-null holder. With no footer view nothing happens; otherwise None hides the
     * footer, and the other two types set icons and labels and attach click listeners.
     */
    public static void displayFooter(final ViewHolder vh, final FooterType footerType)
    {
        View footer = vh.llScheduleListItemFooter;

        if (footer != null)
        {
            if (footerType == FooterType.None)
            {
                vh.llScheduleListItemFooter.setVisibility(View.GONE);
            }
            else
            {
                // Each icon and label is chosen by the same test, GameTime or not, so Schedule
                // gets the second choice in each pair.
                vh.llScheduleListItemFooter.setVisibility(View.VISIBLE);

                if (vh.footerIcon1 != null)
                {
                    vh.footerIcon1.setImageResource(footerType == FooterType.GameTime ?
                            R.drawable.ic_gametime_checkin : R.drawable.ic_gametime_buy);
                }

                if (vh.footerText1 != null)
                {
                    vh.footerText1.setText(footerType == FooterType.GameTime ?
                            R.string.Check_Dash_In : R.string.Buy_Tickets);
                }

                if (vh.footerIcon2 != null)
                {
                    vh.footerIcon2.setImageResource(footerType == FooterType.GameTime ?
                            R.drawable.ic_gametime_watchcam : R.drawable.ic_gametime_addtocalendar);
                }

                if (vh.footerText2 != null)
                {
                    vh.footerText2.setText(footerType == FooterType.GameTime ?
                            R.string.WATCH_CAM : R.string.Add_to_Calendar);
                }

                if (vh.footerIcon3 != null)
                {
                    vh.footerIcon3.setImageResource(footerType == FooterType.GameTime ?
                            R.drawable.ic_gametime_order : R.drawable.ic_gametime_tunein);
                }

                if (vh.footerText3 != null)
                {
                    vh.footerText3.setText(footerType == FooterType.GameTime ?
                            R.string.ORDER_INDashSEAT : R.string.Tune_In);
                }

                if (vh.footerItem1 != null)
                {
                    // The listener captures footerType from this call, so rebinding with a
                    // different type attaches a fresh listener that replaces the old one.
                    vh.footerItem1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (footerType == FooterType.GameTime)
                            {
                                onCheckInClicked(vh);
                            }
                            else
                            {
                                onBuyTicketsClicked(vh);
                            }
                        }
                    });
                }
            }

            // Unlike the first item, the second and third items get listeners whenever the footer
            // view exists, including for FooterType.None.
            if (vh.footerItem2 != null)
            {
                vh.footerItem2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (footerType == FooterType.GameTime)
                        {
                            onWatchCamClicked(vh);
                        }
                        else
                        {
                            onAddToCalendarClicked(vh);
                        }
                    }
                });
            }

            if (vh.footerItem3 != null)
            {
                vh.footerItem3.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (footerType == FooterType.GameTime)
                        {
                            onOrderInSeatClicked(vh);
                        }
                        else
                        {
                            onTuneInClicked(vh);
                        }
                    }
                });
            }
        }
    }

    private static void onCheckInClicked(ViewHolder vh)
    {
    }

    private static void onBuyTicketsClicked(ViewHolder vh)
    {
    }

    private static void onWatchCamClicked(ViewHolder vh)
    {
    }

    private static void onAddToCalendarClicked(ViewHolder vh)
    {
    }

    private static void onOrderInSeatClicked(ViewHolder vh)
    {
    }

    private static void onTuneInClicked(ViewHolder vh)
    {
    }

    /**
     * Sets visibility only on the row's direct children, and only when the row is a ViewGroup;
     * nested views keep their own state, and a missing row is ignored.
     */
    static private void showHideChildViews(ViewHolder h, int showHide)
    {
        if (h.gameRow != null)
        {
            View view = h.gameRow;

            if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup)view;

                for (int idx = 0; idx < vg.getChildCount(); idx ++)
                {
                    View childView = vg.getChildAt(idx);
                    childView.setVisibility(showHide);
                }
            }
        }
    }

    static private void showDisplayFields(ViewHolder h)
    {
        showHideChildViews(h, View.VISIBLE);
    }

    /**
     * Returns the FINAL string id for a final status and 0 for any other status.
     */
    static private int getGameStatusResourceId(String gameStatus)
    {
        int resId = 0;

        GameStatusType statusType = GameStatusType.fromStr(gameStatus);

        switch (statusType)
        {
            case Final:
            {
                resId = R.string.FINAL;
                break;
            }

            default:
            {
                break;
            }
        }
        return resId;
    }

    /**
     * Compares the configured team string, ignoring case, with the team's id or abbreviation for
     * non-NBA leagues; for NBA or a null source it uses the team name. A null team or null team
     * fields count as not a match.
     */
    static private boolean isHomeGame(StatsBaseFragment.StatsSource statsSource, GameTeam team)
    {
        boolean bIsHome = false;

        String teamStr = Config.Instance.getConfigStrVal(19);

        if (team != null)
        {
            // isValidLeague is false only for a null source, so a null source takes the team-name
            // branch.
            if ((statsSource != StatsBaseFragment.StatsSource.NBA) && (isValidLeague(statsSource) == true))
            {
                //  use the teamID or team abbreviation
                bIsHome = ((team.teamId != null) && (teamStr.compareToIgnoreCase(team.teamId) == 0)) || ((team.teamAbbr != null) && (teamStr.compareToIgnoreCase(team.teamAbbr) == 0));
            }
            else
            {
                //  Use the team name
                bIsHome = (team.teamName != null) && (teamStr.compareToIgnoreCase(team.teamName) == 0);
            }
        }

        return bIsHome;
    }

    static private void updateLiveGameInfo(Context context, StatsBaseFragment.StatsSource statsSource, GameBase game, ViewHolder holder)
    {
        // If any argument is null nothing is written and the row keeps its earlier text.
        boolean bHasData = (context != null) && (statsSource != null) && (holder != null) && (game != null);

        if (bHasData == true)
        {
            WidgetHelper.setSafeText(holder.line1, game.clock);

            String period = getGamePeriod(context, statsSource, game);

            WidgetHelper.setSafeText(holder.line2, period);

            //  Set foul/penalty info - may or may not show depending on the sport
            setFoulInfo(context, statsSource, game, holder);
        }
    }

    /**
     * Uses gameStatusStr as is, except for NBA with a non-empty value, where the period number is
     * rebuilt. Example: period 3 gives the Q text plus "3", period 5 gives the OT text alone, and
     * period 6 gives the OT text plus "2".
     */
    static private String getGamePeriod(Context context, StatsBaseFragment.StatsSource statsSource, GameBase game)
    {
        String period = game.gameStatusStr;

        if ((TextUtils.isEmpty(period) == false) && (statsSource == StatsBaseFragment.StatsSource.NBA))
        {
            String quarter =  (game.period < 5) ? context.getResources().getString(R.string.Q) : context.getResources().getString(R.string.OT);

            String number = (game.period < 5) ? String.valueOf(game.period) :  ((game.period == 5) ? "" : String.valueOf(game.period - 4));

            period = String.format("%s%s", quarter, number);
        }

        return period;
    }

    static private void setFoulInfo(Context context, StatsBaseFragment.StatsSource statsSource, GameBase game, ViewHolder holder)
    {
        // isValidLeague is true for any non-null StatsSource, so this branch covers every league
        // except NBA. NBA falls to the next branch, and only a null source reaches the
        // final else.
        if ((statsSource != StatsBaseFragment.StatsSource.NBA) && (isValidLeague(statsSource) == true))
        {
            //  Power play shows when either team has a penalty
            boolean hasPowerPlay = false;

            // A power play shows when either team has a positive penalty count; a missing team
            // counts as no penalty for this flag.
            if (((game.homeTeam != null) && (game.homeTeam.penalty > 0)) || ((game.awayTeam != null) && (game.awayTeam.penalty > 0)))
            {
                hasPowerPlay = true;
            }

            //  set power play
            if (holder.line3 != null)
            {
                // INVISIBLE rather than GONE keeps the live row's layout from shifting when a
                // power play starts or ends.
                holder.line3.setVisibility(hasPowerPlay ? View.VISIBLE : View.INVISIBLE);
                WidgetHelper.setSafeText(holder.line3, hasPowerPlay ? context.getString(R.string.POWERPLAY) : "");
            }

            if (holder.iconFoulHome != null)
            {
                // Each team's foul icon follows its own penalty count, independent of the other
                // team.
                holder.iconFoulHome.setVisibility((game.homeTeam.penalty > 0) ? View.VISIBLE : View.INVISIBLE);
            }

            if (holder.iconFoulAway != null)
            {
                holder.iconFoulAway.setVisibility((game.awayTeam.penalty > 0) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        else if (statsSource == StatsBaseFragment.StatsSource.NBA)
        {
            // NBA shows only the FOULS label; the foul icons keep whatever visibility they had
            // before.
            WidgetHelper.setSafeText(holder.line3, context.getString(R.string.FOULS));
        }
        else
        {
            //  All other leagues - no foul info
            WidgetHelper.setSafeText(holder.line3, "");
            holder.iconFoulHome.setVisibility(View.INVISIBLE);
            holder.iconFoulAway.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Scans every enum constant for a match, so the result is true for any non-null source and
     * false only for null.
     */
    public static boolean isValidLeague(StatsBaseFragment.StatsSource statsSource)
    {
        boolean isValid = false;

        StatsBaseFragment.StatsSource[] values = StatsBaseFragment.StatsSource.values();

        for (StatsBaseFragment.StatsSource source : values)
        {
            if (source == statsSource)
            {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * The extra holds the status's ordinal, defaulting to NoGame when absent; a stored value
     * outside the enum's range makes the array lookup throw.
     */
    public static GameStatusType getGameStatusFromIntent(Intent intent)
    {
        GameStatusType gameStateType = GameStatusType.values()[intent.getIntExtra("gameStatusType", GameStatusType.NoGame.ordinal())];
        return gameStateType;
    }
}
