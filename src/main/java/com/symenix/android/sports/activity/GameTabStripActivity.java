/*
 * Shows one game's details as swipeable tabs whose set depends on the game status: Pregame,
 * HasStarted, Final and Future each map, through a SparseArray keyed by the status ordinal, to a
 * string array of page names, while NoGame has no entry. onCreate fills that map, then
 * getPreppedIntent settles the game ID, status and starting tab, with deep-link URI segments
 * overriding the status and picking the page, and writes them back as intent extras. The pager
 * adapter turns each page name into a tab title and a fragment, handing every fragment the intent
 * extras. A new intent restarts the activity so this whole setup runs again.
 */
package com.symenix.android.sports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.GameBoxScoreFragment;
import com.symenix.android.sports.fragment.GameInfoFragment;
import com.symenix.android.sports.fragment.GamePlayByPlayFragment;
import com.symenix.android.sports.fragment.GamePlayersStatsFragment;
import com.symenix.android.sports.fragment.GamePreviewFragment;
import com.symenix.android.sports.fragment.GameRecapFragment;
import com.symenix.android.sports.fragment.GameTweetsFragment;
import com.symenix.android.sports.fragment.LiveScoreFragment;
import com.symenix.android.sports.fragment.PlayerComparisonFragment;
import com.symenix.android.sports.fragment.TeamMatchupFragment;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.ui.GameLayoutHelper;

public class GameTabStripActivity extends BaseActivity {
	PagerTabStrip mTabStrip;

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	private final String BOX_SCORE_PAGE = "BoxScore";
	private final String TEAM_MATCHUP_PAGE = "TeamMatchup";
	private final String GAME_PLAYER_STATS_PAGE = "PlayerStats";
	private final String PLAY_BY_PLAY_PAGE = "PlayByPlay";
	private final String PLAYER_COMPARISON_PAGE = "PlayerComparison";
	private final String GAME_TWEETS_PAGE = "GameTweets";
	private final String GAME_INFO_PAGE = "GameInfo";
	private final String GAME_PREVIEW = "Preview";
	private final String GAME_RECAP_PAGE = "Recap";
	
	private SparseArray<String[]> mSparseArrPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentViewWithNavigationMenu.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// The map must be filled before getPreppedIntent, whose call to getPagePosition reads it
		// to turn a page name into a tab index.
		mSparseArrPages = new SparseArray<String[]>();
		
		mSparseArrPages.put(GameStatusType.Pregame.ordinal(), getResources().getStringArray(R.array.game_info_pages_pre_game));
		mSparseArrPages.put(GameStatusType.HasStarted.ordinal(), getResources().getStringArray(R.array.game_info_pages_live_game));
		mSparseArrPages.put(GameStatusType.Final.ordinal(), getResources().getStringArray(R.array.game_info_pages_post_game));
		mSparseArrPages.put(GameStatusType.Future.ordinal(), getResources().getStringArray(R.array.game_info_pages_future_game));

		// Prep intent
		Intent intent = getPreppedIntent();
		// Replaces the activity's intent so later getIntent calls see the filled-in gameId,
		// gameStatusType and activeItem extras.
		setIntent(intent);

		// Set content view
		setContentViewWithNavigationMenu(R.layout.activity_game_tab_strip);

		// Get misc info for debugging
		GameStatusType gameStatus = GameLayoutHelper.getGameStatusFromIntent(intent);
		String gameID = intent.getStringExtra("gameId");
		int activeItem = intent.getIntExtra("activeItem", 0);
		Logger.d(String.format("Game Details Activity: Game State: %s, ID:%s, Active Item:%d", gameStatus.toString(), gameID == null ? "NULL" : gameID, activeItem));

		// Bind live score fragment
		bindLiveScoreFragment(gameStatus);

		// Bind error text
		bindErrorText(gameStatus);

		// Bind view pager
		setupViewPager(gameStatus, intent.getExtras(), activeItem);
	}
	
	@Override
	public void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		
		// Update and launch
		finish();
		// Instead of updating in place, the activity closes and relaunches with the new intent, so
		// onCreate rebuilds the page map, intent and pager from its extras.
		startActivity(newIntent);
		TransitionHelper.Instance.activitySlideRightToLeft(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps the pager one tab left, e.g. from tab 2 to 1 to 0, and only leaves the
		// activity from the first tab or when no pager exists.
		if(mPager != null && mPager.getCurrentItem() != 0){
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
		} else {
			super.onBackPressed();
		}

	}
	private void bindPagerTab(){
		mTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		mTabStrip.setTabIndicatorColor(getResources().getColor(R.color.view_pager_active_tab_strip_font_color));
		
        int pagerStripSpacing = (int)getResources().getDimensionPixelSize(R.dimen.view_pager_tab_strip_spacing);
		mTabStrip.setTextSpacing(pagerStripSpacing);
        
	}
	
	private Intent getPreppedIntent() {
		// Get working intent
		Intent intent = getIntent();

		// Prep parameters
		GameStatusType gameStatus = null;
		// When the intent names a game, its status comes from the intent; otherwise the current
		// status comes from GameStateManager and the live game's ID is filled in below.
		if (intent.hasExtra("gameId")) {
			gameStatus = GameLayoutHelper.getGameStatusFromIntent(intent);
		} else {
			gameStatus = GameStateManager.Instance.getGameStatus();
		}
		String activePage = null;

		// Pick the active page from the launch uri
		IntentUri intentUri = getIntentUri();
		// Only URI launches pick a page; segments are checked in this order and the first hit
		// wins, forcing a status whose page list holds that tab. Example: a URI with "recap" sets
		// Final and activePage "Recap", which is then looked up among the post-game page names.
		if (intentUri != null && intentUri.launchedByUri()) {
			if (intentUri.containsSegment("playerstats")) {
				activePage = GAME_PLAYER_STATS_PAGE;
				gameStatus = GameStatusType.HasStarted;
			} else if (intentUri.containsSegment("playbyplay")) {
				activePage = PLAY_BY_PLAY_PAGE;
				gameStatus = GameStatusType.HasStarted;
			} else if (intentUri.containsSegment("playercomparison")) {
				activePage = PLAYER_COMPARISON_PAGE;
				gameStatus = GameStatusType.Pregame;
			} else if (intentUri.containsSegment("gametweets")) {
				activePage = GAME_TWEETS_PAGE;
				gameStatus = GameStatusType.Pregame;
			} else if (intentUri.containsSegment("preview")) {
				activePage = GAME_PREVIEW;
				gameStatus = GameStatusType.Pregame;
			} else if (intentUri.containsSegment("recap")) {
				activePage = GAME_RECAP_PAGE;
				gameStatus = GameStatusType.Final;
			}
		}

		if (!intent.hasExtra("gameId")) {
			intent.putExtra("gameId", GameStateManager.Instance.GetLiveGameId());
		}
		intent.putExtra("gameStatusType", gameStatus.ordinal());
		// With no page chosen the first tab is used; otherwise getPagePosition gives the index,
		// itself 0 when the name is absent from that status's list.
		intent.putExtra("activeItem", activePage == null ? 0 : getPagePosition(gameStatus, activePage));

		// Return fixed intent
		return intent;
	}

	private void bindLiveScoreFragment(GameStatusType gameStatus) {
		// Get live score fragment (if it is on screen)
		LiveScoreFragment gameStatefragment = (LiveScoreFragment) getSupportFragmentManager().findFragmentById(R.id.fragLiveScore);
		// findFragmentById returns null when the layout has no such fragment, so the click setting
		// is skipped then.
		if (gameStatefragment != null) {
			// Disable click for the game details activity
			gameStatefragment.disableClick();
		}
	}

	private void bindErrorText(GameStatusType gameState) {
		View errorText = findViewById(R.id.tvError);
		
		if(errorText != null)
		{
		// The error text shows only for NoGame, the one status without pages; the null check lets
		// layouts without tvError work.
		errorText.setVisibility(gameState == GameStatusType.NoGame ? View.VISIBLE : View.GONE);
		}
	}

	private void setupViewPager(GameStatusType gameState, Bundle arguments, int activeItem) {
		// Get and bind view pager
		mPager = (ViewPager) findViewById(R.id.pager);
		// For NoGame the pager is hidden and gets no adapter, tab strip or listener.
		mPager.setVisibility(gameState == GameStatusType.NoGame ? View.GONE : View.VISIBLE);

		// Do not initialize tabs if there is no game
		if (gameState != GameStatusType.NoGame) {
			// Bind pager
			bindPagerTab();
			// Setup pager
			mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), arguments, gameState);
			mPager.setAdapter(mPagerAdapter);
			mPager.setOnPageChangeListener(getPageChangeListener());
			// The starting tab is set after the adapter is attached, so the pager has pages to
			// select from.
			mPager.setCurrentItem(activeItem);
		}
	}
	
	/**
	 * Case-insensitive search of the status's page names, returning the first matching index; a
	 * name not in the list returns 0, as does a status with no list, such as NoGame, which also
	 * logs an error.
	 */
	private int getPagePosition(GameStatusType state, String pageTitle)
	{
		String[] titles = mSparseArrPages.get(state.ordinal());
		if(titles != null)
		{
			for (int i = 0; i < titles.length; i++)
			{
				if(titles[i].compareToIgnoreCase(pageTitle) == 0)
				{
					return i;
				}
			}
		}
		else
		{
			Logger.e(String.format("Error - Invalid parameter for getpageposition [game state:%s]", state.toString()));
		}
		
		return 0;
	}

	private ViewPager.OnPageChangeListener getPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		};
	}

	/**
	 * Builds tabs from the page-name array for the status fixed at construction; getCount,
	 * getPageTitle and getItem all read that same array, so position i always means the i-th name.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		private Bundle mArguments;
		private GameStatusType mStatus;

		public ScreenSlidePagerAdapter(FragmentManager fm, Bundle arguments, GameStatusType status) {
			super(fm);

			mArguments = arguments;
			mStatus = status;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String[] titles = mSparseArrPages.get(mStatus.ordinal());
			if(titles == null || titles.length <= position)
			{
				Logger.e(String.format("Error - Invalid parameter for page title [game state:%s, position:%d]", mStatus.toString(), position));
		    }

			int resId = getTitleForPage(titles[position]);
			// A page name with no known title gives an empty tab label instead of a resource
			// lookup with ID 0.
			return resId == 0? "" : getString(resId);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			String[] titles = mSparseArrPages.get(mStatus.ordinal());
						
			// Out-of-range positions and unknown page names both leave fragment null; only a
			// created fragment gets arguments.
			if(titles != null && titles.length > pos)
			{				
				fragment = getFragmentForPage(titles[pos]);
				
				// Set arguments
				if (fragment != null) {
					// Every fragment receives the same Bundle, the activity intent's extras, so
					// all tabs read the same gameId, gameStatusType and activeItem.
					fragment.setArguments(mArguments);
				}
			}
			else
			{
				Logger.e(String.format("Error - Invalid parameter for get item [game state:%s, position:%d]", mStatus.toString(), pos));
		    }
			    
			return fragment;
		}

		@Override
		public int getCount() {
			String[] titles = mSparseArrPages.get(mStatus.ordinal());
			if(titles == null)
			{
				Logger.e(String.format("Error - Invalid parameter for get count [game state:%s]", mStatus.toString()));
				// A status with no page list, such as NoGame, yields zero pages.
				return 0;
			}
			return titles.length;
		}
		
		/**
		 * Matching is case-insensitive, so an array entry like "boxscore" maps to the BoxScore
		 * title; unknown names return 0, which getPageTitle turns into an empty label.
		 */
		private int getTitleForPage(String pageName)
		{
			if(pageName.compareToIgnoreCase(BOX_SCORE_PAGE) == 0) return  R.string.title_fragment_box_score;
			else if(pageName.compareToIgnoreCase(TEAM_MATCHUP_PAGE) == 0) return R.string.title_fragment_team_matchup;
			else if(pageName.compareToIgnoreCase(GAME_PLAYER_STATS_PAGE) == 0) return R.string.title_fragment_player_stats;
			else if(pageName.compareToIgnoreCase(PLAY_BY_PLAY_PAGE) == 0) return R.string.title_fragment_play_by_play; 
			else if(pageName.compareToIgnoreCase(PLAYER_COMPARISON_PAGE) == 0) return R.string.title_fragment_player_comparison;
			else if(pageName.compareToIgnoreCase(GAME_TWEETS_PAGE) == 0) return R.string.title_fragment_game_tweets;
			else if(pageName.compareToIgnoreCase(GAME_INFO_PAGE) == 0) return R.string.title_fragment_game_info;
			else if(pageName.compareToIgnoreCase(GAME_PREVIEW) == 0) return R.string.title_fragment_preview;
			else if(pageName.compareToIgnoreCase(GAME_RECAP_PAGE) == 0) return R.string.title_fragment_recap;
			
			return 0;
		}
		
		/**
		 * Mirrors getTitleForPage name for name and builds a new fragment on each call, returning
		 * null for an unknown name. Adding a page type needs a branch in both methods and the name
		 * in the status arrays.
		 */
		private Fragment getFragmentForPage(String pageName)
		{
			if(pageName.compareToIgnoreCase(BOX_SCORE_PAGE) == 0) return  new GameBoxScoreFragment();
			else if(pageName.compareToIgnoreCase(TEAM_MATCHUP_PAGE) == 0) return new TeamMatchupFragment();
			else if(pageName.compareToIgnoreCase(GAME_PLAYER_STATS_PAGE) == 0) return new GamePlayersStatsFragment();
			else if(pageName.compareToIgnoreCase(PLAY_BY_PLAY_PAGE) == 0) return new GamePlayByPlayFragment(); 
			else if(pageName.compareToIgnoreCase(PLAYER_COMPARISON_PAGE) == 0) return new PlayerComparisonFragment();
			else if(pageName.compareToIgnoreCase(GAME_TWEETS_PAGE) == 0) return new GameTweetsFragment();
			else if(pageName.compareToIgnoreCase(GAME_INFO_PAGE) == 0) return new GameInfoFragment();
			else if(pageName.compareToIgnoreCase(GAME_PREVIEW) == 0) return new GamePreviewFragment();
			else if(pageName.compareToIgnoreCase(GAME_RECAP_PAGE) == 0) return new GameRecapFragment();
			
			return null;
		}
	}
}
