/*
 * Shows one player's profile: a header with name, number, position, height, weight, birth date,
 * hcc and photo, above a tabbed pager built from the loaded PlayerStats. onCreate loads a static
 * config shared by all instances. onCreateView binds the header views, resolves the player id from
 * the arguments or the activity intent, shows the loading indicator and records a profile-view
 * event. onActivityCreated sizes the header and starts a per-player loader, and updateUI fills the
 * header, resolves the photo URL, builds the tabs and hides the indicator. The mShowingLoading
 * flag keeps show and hide calls paired across updateUI and onPause.
 */
package com.symenix.android.sports.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.helper.FileHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.sports.R;
import com.symenix.android.sports.config.PlayerStatsFragmentConfig;
import com.google.gson.Gson;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.PlayerProfileHelper;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.sal.stats.PlayerInfo;
import com.melvoto.android.core.sal.stats.PlayerStats;
import com.melvoto.android.core.sal.stats.StatsRequestType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerStatsFragment extends StatsBaseFragment<PlayerStats> {

	private PlayerProfileAdapter mPagerAdapter;

	private TextView mPlayerName;
	private TextView mHcc;
	private TextView mPlayerDetail;
    private TextView mDOB;
	private NetworkImageView mPlayerImage;
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private TextView txtTitleText;

	private String[] mPagesArr;
	private String mPlayerId;
	/**
	 * Static, so it is loaded at most once per process and then reused by every instance.
	 */
	private static PlayerStatsFragmentConfig mConfig;

	// whether the loading indicator is currently shown
	private boolean mShowingLoading = false;

	public PlayerStatsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate so it is in place before any base class setup runs.
		if (mConfig == null) {
			mConfig = ConfigLoader.getConfigObject(getActivity(), R.raw.fragment_player_stats_config, PlayerStatsFragmentConfig.class);
		}
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();

        // Gated by a boolean config value, so the screen view is tracked on every resume only when
        // that value is set.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.trackAnalyticsScreenView("Player Profile", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Player Profile", getActivity());
        }
    }

	@Override
	public void onPause() {
		// Hides the indicator so it is not left spinning if the data never arrives before the user
		// leaves.
		showLoadingAnimation(false);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle;
        View rootView = inflater.inflate(R.layout.fragment_player_stats, container, false);

		txtTitleText = (TextView) rootView.findViewById(R.id.txt_title_text);
		mPlayerName = (TextView) rootView
				.findViewById(R.id.player_name);
		mPlayerDetail = (TextView) rootView
				.findViewById(R.id.player_detail);
		mPlayerImage = (NetworkImageView) rootView
				.findViewById(R.id.img_profile);

		mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        mDOB = (TextView)rootView.findViewById(R.id.tvDOB);
        mHcc = (TextView)rootView.findViewById(R.id.tvLoc);

        bundle = getArguments();
		if(bundle != null)
		{
			mPlayerId = getArguments().getString("playerId");
		}
		
		// The intent extras are read only when the arguments gave no non-empty id.
		if (TextUtils.isEmpty(mPlayerId)) {
			Intent intent = getActivity().getIntent();
			bundle = intent.getExtras();
			if(bundle != null)
			{
				mPlayerId = bundle.getString("playerId");
			}
			
		}

		// Stays visible until updateUI runs, which hides it whether or not data arrived.
		showLoadingAnimation(true);
		
		if (Config.Instance.getConfigBoolVal(1010)) {
			Map<AnalyticsEventProperty, String> eventProperties = new HashMap<AnalyticsEventProperty, String>();
			// The event is recorded even without an id, just with no itemName property.
			if(!TextUtils.isEmpty(mPlayerId) )
			{
				eventProperties.put(AnalyticsEventProperty.itemName, mPlayerId);
			}
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_PLAYER_PROFILE,eventProperties);
		}
		return rootView;
	}

	/**
	 * Returns the names of the tabs shown in the profile pager.
	 */
	private String[] getActiveTabs() {
		ArrayList<String> tabArrayList = new ArrayList<String>();
		tabArrayList.add("Stats");
		return tabArrayList.toArray(new String[tabArrayList.size()]);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PlayerProfileHelper.INSTANCE.setHeaderDimensions(getView().findViewById(R.id.header));
		PlayerProfileHelper.INSTANCE.setProfilePicDimensions(mPlayerImage);
		PlayerProfileHelper.INSTANCE.setOffsetOverlayListenrer((AppBarLayout)getView().findViewById(com.melvoto.android.core.R.id.appbar),txtTitleText,mPlayerName, mPlayerImage,mPlayerDetail);
		// The loader id is the base value plus the numeric player id, so each player gets its own
		// loader; for example, id "42" gives base + 42. The id must parse as an int or parseInt
		// throws.
		initLoader(LoaderID.PlayerStatsBase.getValue()
				+ Integer.parseInt(mPlayerId), StatsRequestType.Player,
				mPlayerId);
	}

	private void setUpTabs(PlayerStats ps) {

		// Obtain the tab names to show in the pager
		mPagesArr = getActiveTabs();

		// Instantiate a PlayerProfileAdapter and then set it as the view pager's
		// adapter
		mPagerAdapter = new PlayerProfileAdapter(getChildFragmentManager(), ps);

		mViewPager.setAdapter(mPagerAdapter);


		PlayerProfileHelper.INSTANCE.validateTabBarVisiblity(mPagesArr, mViewPager, mTabLayout);
	}


	@Override
	protected void updateUI(PlayerStats ps) {
		// Skipped once the fragment is detached, since getResources and getString below need an
		// attached context. The loading indicator is hidden either way.
		if (ps != null && isAdded()) {
			if (ps.player != null) {
				// Each part is prefixed and dropped when empty: num 7, fname X, lname Y gives "#7
				// X Y", and without a number it gives " X Y".
				if (mPlayerName != null)
					mPlayerName.setText(String.format("%s%s%s", (TextUtils.isEmpty(ps.player.num) ? "" : "#"+ps.player.num), (TextUtils.isEmpty(ps.player.fname) ? "" : " "+ps.player.fname), (TextUtils.isEmpty(ps.player.lname) ? "" : " "+ps.player.lname)));
                // The title repeats the name without the number, keeping the leading space that
                // the format adds.
                txtTitleText.setText(String.format("%s%s", (TextUtils.isEmpty(ps.player.fname) ? "" : " "+ps.player.fname), (TextUtils.isEmpty(ps.player.lname) ? "" : " "+ps.player.lname)));

                if (Config.Instance.getConfigBoolVal(1010)) {
                    // Sent with a fixed value of 1 and the player id, under the same config gate
                    // as the other analytics calls.
                    AnalyticsManager.Instance.trackGoogleEventWithValue("Team", "View Player Profile", new StringBuilder().append(TextUtils.isEmpty(ps.player.fname) ? "" : " "+ps.player.fname).append(TextUtils.isEmpty(ps.player.lname) ? "" : " "+ps.player.lname).toString(), 1L, 1, mPlayerId, false);
                }

                PlayerInfo pi = new PlayerInfo();
                if (TextUtils.isEmpty(pi.pos) && TextUtils.isEmpty(pi.dobmmddyyy) && TextUtils.isEmpty(pi.height) && TextUtils.isEmpty(pi.hcc) && pi.weight < 1) {
                    // Empty parts leave blanks between the spaces. For example, pos G, height 6-2
                    // and weight 190 give "G 6-2 190 " plus the LBS string, and a weight below 1
                    // drops the weight and unit.
                    mPlayerDetail.setText(String.format("%s %s %s", (ps.player.pos==null?"":ps.player.pos),(ps.player.height==null?"":ps.player.height),(ps.player.weight<1?"":ps.player.weight+" "+(isAdded()?getResources().getString(R.string.LBS):""))));

                    WidgetHelper.setSafeText(mDOB,ps.player.dobmmddyyy==null?"":ps.player.dobmmddyyy);
                    WidgetHelper.setSafeText(mHcc,ps.player.hcc==null?"":ps.player.hcc);
                }
            }
			if (mPlayerImage != null) {
                String imageURL = "http://wwww.asdfsdfdsfdsfdsfsdafsdfsdff.com";
                try {
                    // A null config falls back to the older file-name format.
                    imageURL = getImageUrl(mConfig==null?false:mConfig.shouldUseNewFormatPlayerImageURLs(), ps.player);
                } catch (IOException e) {
                    // keep the placeholder url since image url is malformed
                }
                // The same default drawable serves as both the loading and the error image.
                ImageManager.Instance.setNetworkViewImage(imageURL, mPlayerImage,R.drawable.player_stat_default,R.drawable.player_stat_default);
			}
            // A new adapter is built on every update, so the tabs always reflect the latest
            // PlayerStats.
            setUpTabs(ps);
		}
		showLoadingAnimation(false);
	}
    // Checks whether all bio fields of the player are empty
    boolean isPlayerBioEmpty(PlayerInfo pi){

        return TextUtils.isEmpty(pi.pos) && TextUtils.isEmpty(pi.dobmmddyyy) && TextUtils.isEmpty(pi.height) && TextUtils.isEmpty(pi.hcc) && pi.weight < 1;
    }

    /**
     * Three cases are handled. With no player, no player_ps, or a player_ps that is just ".png",
     * the fallback string is kept. The new format asks ImageManager for a density-specific
     * thumbnail of player_ps. Otherwise the URL is rebuilt from player_ps with a density
     * subdirectory.
     */
    private String getImageUrl(boolean isNewFileNameFormat, PlayerInfo player) throws IOException {
        String imageUrl = "http://wwww.asdfsdfdsfdsfdsfsdafsdfsdff.com";
        if (player == null || TextUtils.isEmpty(player.player_ps) || ".png".compareToIgnoreCase(player.player_ps) == 0) {
            //No image associated with this player
            imageUrl = "http://wwww.asdfsdfdsfdsfdsfsdafsdfsdff.com";
        }
        else if(isNewFileNameFormat) {
            imageUrl = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
            try {
                // If player_hs is not a well-formed URL, this throws and the thumbnail lookup is
                // skipped, leaving the fallback string set just above.
                new URL(player.player_hs);
                imageUrl = ImageManager.Instance.getDensitySpecThumbUrl(player.player_ps);
            } catch (MalformedURLException e) {
                //todo: bad url, use placeholder for now
            } catch (IOException e) {
                //todo: bad url, use placeholder for now
            }
        }
        else{
            // adjust original file name (which has @2x) to the density specific format
            String imageSubDir = "drawable-mdpi"; // default is mdpi
            int displayDensity = CoreApplication.getInstance().getDisplayDensity();

            // for any density not listed, use default (mdpi)
            switch (CoreApplication.getInstance().getDisplayDensity()) {
                // The display density values 3 and 4 map to hdpi and 5 and 6 to xhdpi, and every
                // other value keeps mdpi.
                case 3:
                case 4:
                    imageSubDir = "drawable-hdpi";
                    break;
                case 5:
                case 6:
                    imageSubDir = "drawable-xhdpi";
                    break;
                case 2:
                default:
                    break;
            }
            //re-build url extensions
            imageUrl = FileHelper.appendFileNamePath(player.player_ps, imageSubDir);

            // The subdirectory is applied first, then the "@2x" suffix is stripped from the
            // resulting path.
            imageUrl = FileHelper.replaceFileNameSuffix(imageUrl, "@2x", "");
        }
        return imageUrl;
    }

	/**
	 * Acts only on a change of state, so repeated calls with the same value do not redraw the
	 * progress or invalidate the options menu.
	 */
	private void showLoadingAnimation(boolean show) {

		if (show) {
			if (!mShowingLoading) {
				mShowingLoading = true;
				showProgress(true);
			}
		} else {
			if (mShowingLoading) {
				mShowingLoading = false;
				showProgress(false);
			}
		}
	}

	private void showProgress(boolean show) {
		try {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// Reads the flag, which the caller has already set to the requested state. Any
				// failure is logged and swallowed so a progress-display problem cannot break a
				// data update.
				activity.setProgressBarIndeterminateVisibility(mShowingLoading);
				activity.supportInvalidateOptionsMenu();
			}
		} catch (Exception e) {
			Logger.e("Exception while showing inderminate progress...");
		}
	}

	/**
	 * Holds the PlayerStats it was built with and passes them to every page it creates.
	 */
	public class PlayerProfileAdapter extends FragmentStatePagerAdapter {

		private PlayerStats ps;

		public PlayerProfileAdapter(FragmentManager fragmentManager,
									PlayerStats playerProfileData) {
			super(fragmentManager);

			this.ps = playerProfileData;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getPageName(position);
		}

		@Override
		public int getCount() {
			// getActiveTabs returns only "Stats", so the pager has exactly one page.
			return mPagesArr.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Instantiate a new fragment.
                Fragment fragment = PlayerStatsFragment.this.getPageFragment(position, this.ps);
            return (fragment);
		}

		private String getPageName(int position) {
			// A title id of 0 means the page has no title, shown as an empty string.
			int id = PlayerProfileHelper.INSTANCE.getTitleForPage(mPagesArr[position]);
			return(id==0 ? "" : getString(id));
		}
	}
    private Fragment getPageFragment(int position,PlayerStats ps){
        return getFragmentForPage(mPagesArr[position], ps);
    }

	/**
	 * Creates the fragment for the named page, or null if the page has none.
	 * 
	 * @param pageName
	 * @param ps
	 */
	private Fragment getFragmentForPage(String pageName,
										PlayerStats ps) {
		Fragment fragment = null;
		// Matched ignoring case. Any page name other than "Stats" produces no fragment.
		if (pageName.compareToIgnoreCase("Stats") == 0) {
			// the stats page gets the player stats serialized as JSON
			fragment = new  PlayerStatsRowFragment();

			Bundle bundle = new Bundle();
            // The page receives the whole PlayerStats as a Gson JSON string under the "data" key.
            bundle.putString("data", new Gson().toJson(ps));
            fragment.setArguments(bundle);

	}
        if (pageName.compareToIgnoreCase("Bio") == 0) {
            // no fragment for the bio page
        }

        return(fragment);
	}
}
