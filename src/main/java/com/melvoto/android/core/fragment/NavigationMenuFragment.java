/*
 * Hosts the side navigation drawer: it inflates the menu layout, fills the footer with the app
 * name, version and environment, and then waits for onActivityCreated. At that point it takes the
 * helper from the host activity, has it load the menu config, wires the activity's DrawerLayout to
 * an ActionBarDrawerToggle and fills the RecyclerView with the helper's items. A tap stores the
 * item in nextLaunch and hands it to the helper. When the drawer next closes, the same item is
 * passed to drawerClosed and then cleared. A local broadcast of ACTION_TARGET_CHANGED, received
 * only while resumed, refreshes which item is marked selected.
 */
package com.melvoto.android.core.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.interfaces.NavigationMenuHost;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.adapter.NavMenuListAdapter;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.ui.NavigationMenuHelperImpl;

import java.util.HashMap;
import java.util.Map;

public class NavigationMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Built from the app's package name when the class is loaded, so the CoreApplication instance
	 * must already exist before this class is first touched.
	 */
	public static final String ACTION_TARGET_CHANGED = CoreApplication.getInstance().getAppPackageName() + ".intent.action.TARGET_CHANGED";

	private ActionBarDrawerToggle mDrawerListener;
	private NavMenuListAdapter mListAdapter;

	private NavigationMenuHelper mHelper = null;

	private final String mLogTag = "NAVIGATION_MENU_FRAGMENT";

	private TextView poweredByTv;

	/**
	 * Item tapped most recently; set in onClick and consumed in onDrawerClosed, with null meaning
	 * no launch is pending.
	 */
	public NavMenuItem nextLaunch;

	final PushNotificationHelper pushHelper;

	/**
	 * Gates the home-button setup, creation of the drawer toggle and its routing of options-menu
	 * selections.
	 */
	private boolean isSideMenuRequired = true;

	/**
	 * Captures the push helper whose user preference is attached to the drawer analytics events,
	 * and logs a screen view named "More Tab".
	 */
	public NavigationMenuFragment() {
		pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
		AnalyticsManager.Instance.trackAnalyticsScreenView("More Tab", getActivity());
		AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("More Tab", getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_side_nav, container, false);

		// setupStickyFooter writes into this view, so the lookup must come first.
		poweredByTv = (TextView) view.findViewById(R.id.title);

		setupStickyFooter();

		// Set the Array Elements ( if any are in resource file )

		loadRemoteMenuIfNeeded();

		return view;
	}

	private void loadRemoteMenuIfNeeded() { // Collect the screen ids listed in the remote images array

		int[] mServerImagesArray = getContext().getResources().getIntArray(R.array.array_remote_images_screens);

		Map<Integer, Boolean> mapOfScreenImageIds = new HashMap<Integer, Boolean>();

		if (mServerImagesArray != null) {
			for (int key : mServerImagesArray) {
				mapOfScreenImageIds.put(key, true);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getResources().getIntArray(R.array.main_activity_tabs);
		try {
			// The cast throws ClassCastException when the host does not implement
			// NavigationMenuHost; the catch below then leaves the drawer and list unset. The
			// helper loads its config before setupMenu asks it for items.
			mHelper = ((NavigationMenuHost) getActivity()).getHelper();
			if (mHelper != null) {
				mHelper.loadMenuConfig(getActivity());
			}

			setupNavigationDrawer();
			setupMenu();
		} catch (ClassCastException ex) {
			mHelper = null;
			Logger.w(mLogTag, "Host Activity must implement NavigationMenuHelper to use the Navigation Menu Fragment");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		// Whenever the toggle exists, every options item is reported as handled, whatever the
		// toggle itself returned.
		if (isSideMenuRequired && mDrawerListener != null) {
			mDrawerListener.onOptionsItemSelected(item);
			retVal = true;
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onClick(View v) {
		if (mHelper != null) {
			// The tapped view's tag is cast to the NavMenuItem it stands for; nothing launches
			// here until the drawer closes.
			nextLaunch = (NavMenuItem) v.getTag();
			mHelper.handleItemClick(getActivity(), nextLaunch);
		}
	}

	private DrawerLayout mDrawerLayout = null;

	private void setupStickyFooter() {
		String appVersion = CoreApplication.getInstance().getAppVersionName();

		String navTitle = "";

		// An empty version leaves the footer blank. If the combined string holds a %s, the version
		// fills it, e.g. "Melvoto v%s" with "2.1" gives "Melvoto v2.1". Any config 200 value other
		// than 4 then appends the environment name in parentheses.
		if (TextUtils.isEmpty(appVersion) == false) {

			String navString = getResources().getString(R.string.app_name) + getResources().getString(R.string.nav_menu_app_name);

			// First Let's Check if there is a fmt specification
			if (navString.contains("%s")) {
				navTitle = String.format(navString, appVersion);
			} else {
				navTitle = navString;
			}

			if (Config.Instance.getConfigIntVal(200) != 4) {
				navTitle = navTitle + "(" + NavigationMenuHelperImpl.getEnvString(Config.Instance.getConfigIntVal(200)) + ")";
			}
		}

		poweredByTv.setText(navTitle);

	}

	private void setupNavigationDrawer() {
		ActionBar aBar = null;

		if (isAdded()) {

			aBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		}

		if (aBar != null && isSideMenuRequired) {
			aBar.setDisplayHomeAsUpEnabled(true);
			aBar.setHomeButtonEnabled(true);
		}

		// The DrawerLayout is looked up in the activity's view tree, not this fragment's, and is
		// shared with the helper and the list adapter.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		if (mHelper != null) {
			mHelper.setDrawerLayout(mDrawerLayout);
		}

		if (isSideMenuRequired) {
			mDrawerListener = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.open_menu, R.string.close_menu) {

				@Override public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					// Config flag 1010 switches the drawer open and close analytics events on or
					// off.
					if (Config.Instance.getConfigBoolVal(1010)) {
						AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Open Side Menu", "Swipe to close", null, null, null, null, null, 1,
								pushHelper.getUserPushPreference(), null, null);
					}
					// The tapped item is launched only once the drawer has finished closing;
					// clearing it stops a later close from launching it again.
					if (isAdded() && nextLaunch != null) {
						mHelper.drawerClosed(getActivity(), nextLaunch);
						nextLaunch = null;
					}
				}

				@Override public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					resignKeyboard();
					if (Config.Instance.getConfigBoolVal(1010)) {
						AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Open Side Menu", "Tap menu icon", null, null, null, null, null, 1,
								pushHelper.getUserPushPreference(), null, null);
					}
				}

				@Override public void onDrawerStateChanged(int newState) {
					// do nothing
				}
			};
		}

		if (isSideMenuRequired) {
			mDrawerLayout.setDrawerListener(mDrawerListener);
			// Aligns the hamburger indicator with the drawer's current open or closed state.
			mDrawerListener.syncState();
		}
	}

	private void setIndicator() {
		if (mListAdapter != null) {
			mListAdapter.setSelectedTarget(getCurrentTarget());
		}
	}

	private String getCurrentTarget() {
		String target = "";

		if (getActivity() instanceof BaseActivity) {
			BaseActivity act = (BaseActivity) getActivity();

			IntentUri intentURI = act.getIntentUri();
			if (intentURI != null && !TextUtils.isEmpty(intentURI.toString())) {
				target = intentURI.toString();
				if (target.endsWith("rewardlogin")) {
					target = target.replace("rewardlogin", "myrewards");
				}
			} else {
				target = act.getTargetFromFragmentId();
			}
		}
		return target;
	}

	private void setupMenu() {
		// getView() is set here because onActivityCreated runs after onCreateView has returned the
		// layout.
		RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

		if (recyclerView != null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(layoutManager);

			recyclerView.setHasFixedSize(false);
			recyclerView.setVerticalScrollBarEnabled(false);

			mListAdapter = new NavMenuListAdapter(getActivity(), mHelper);
			recyclerView.setAdapter(mListAdapter);
			mListAdapter.setDrawerLayout(mDrawerLayout);
			populateMenu();
		}
	}

	private void populateMenu() {
		if (mHelper != null) {
			// With no helper, the adapter's items are left as they were, but the selection and
			// refresh still run.
			mListAdapter.setItems(mHelper.getMenuItems(getActivity()));
		}
		setIndicator();

		mListAdapter.notifyDataSetChanged();
	}

	private void resignKeyboard() {
		// Hides the soft keyboard when the drawer opens so it does not cover the menu.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mDrawerLayout.getWindowToken(), 0);
	}

	BroadcastReceiver mTargetChangedReceiver = new BroadcastReceiver() {

		@Override public void onReceive(Context context, Intent intent) {
			if (ACTION_TARGET_CHANGED.equalsIgnoreCase(intent.getAction())) {
				setIndicator();
			}
		}
	};

	void registerReceiver(boolean isRegister) {
		if (isRegister) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_TARGET_CHANGED);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTargetChangedReceiver, filter);
		} else {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTargetChangedReceiver);
		}
	}

	/**
	 * The receiver is registered only between onResume and onPause, so the indicator follows
	 * target changes only while this fragment is resumed.
	 */
	@Override public void onResume() {
		super.onResume();
		registerReceiver(true);
	}

	@Override public void onPause() {
		super.onPause();
		registerReceiver(false);
	}
}
