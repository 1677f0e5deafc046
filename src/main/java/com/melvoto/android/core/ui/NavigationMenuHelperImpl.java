/*
 * Builds and drives the side navigation drawer: menu items come from a config loaded once into
 * static fields, and each item is filtered by game state, geo targets, login state and auth
 * source. A tap is first offered to executeCommand, which launches another app or handles
 * close_nav; anything it does not handle is launched by launchActivity as a URI Intent, and
 * analytics follow. The constructor loads the config before building the list, since
 * buildMenuItems reads mMenuConfig. setDrawerLayout must be called before any click, because
 * handleItemClick closes the drawer. Login-gated targets pass through ensureLogin, which shows a
 * sign-in prompt or redirects to the rewards login instead of launching, while the concessions
 * target runs a chained Appetize login, validation and store start.
 */
package com.melvoto.android.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.proxy.ActionBarSettings;
import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.helper.NavMenuItem;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.NavigationMenuHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.GameStateManager;
import com.melvoto.android.core.bll.GeoManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.NavMenuConfigLoader;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.stats.GameStatusType;
import com.melvoto.android.core.utils.TargetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationMenuHelperImpl implements NavigationMenuHelper {

    private final String mLogTag = "NAV_MENU_HELPER";

    /**
     * Shared by every instance and loaded once per process; later instances reuse it whatever
     * context they pass.
     */
    private static NavMenuConfig mMenuConfig = null;
    /**
     * Cached visible items, built from the game, auth and geo state at the time of the first
     * build; it is rebuilt only while null, so later state changes do not show up in it.
     */
    private static List<NavMenuItem> mMenuItems = null;

    /**
     * Set through setDrawerLayout; handleItemClick and the sign-in dialog both close it, so it
     * must be set before the first click.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Result of the last executeCommand call; false means the click is then handled by
     * launchActivity.
     */
    boolean exCommandSuccess = false;

    /**
     * Uses the application singleton rather than a caller context, so a helper can be built before
     * any activity exists; construction fails if loadMenuConfig throws.
     */
    public NavigationMenuHelperImpl() {
        loadMenuConfig(CoreApplication.getInstance());
        if (mMenuItems == null) {
            mMenuItems = buildMenuItems(CoreApplication.getInstance());
        }
    }

    /**
     * Loads the menu config once; throws if it has no menu items.
     * @param context
     */
    @Override
    public void loadMenuConfig(Context context) {
        // Checking the static field makes this a one-time load shared across all instances.
        if (mMenuConfig == null) {
            mMenuConfig = NavMenuConfigLoader.loadNavMenuConfig(context.getApplicationContext());

            // A config that is missing, has no item array or has an empty one counts as a load
            // failure, so later code may assume at least one item.
            if (mMenuConfig == null || mMenuConfig.getMenuItems() == null || mMenuConfig.getMenuItems().length == 0) {
                throw new IllegalArgumentException("Failed to load Navigation Menu config");
            }
        }
    }

    @Override
    public void handleItemClick(Context context, NavMenuItem menuItem) {

        // Items without a target do nothing at all: no command, no drawer close and no analytics.
        if (menuItem == null || TextUtils.isEmpty(menuItem.target)) {
            return;
        }

        // The drawer closes whether or not the command handled the click, and before any new
        // screen is started.
        exCommandSuccess = executeCommand(context, menuItem);
        mDrawerLayout.closeDrawers();

        if (!exCommandSuccess) {
            launchActivity(context, menuItem);
        }

        // Analytics are recorded whatever the outcome of the command or launch.
        reportAnalytics(menuItem);
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void drawerClosed(Context context, NavMenuItem menuItem) {
    }

    /**
     * Synchronized so two callers cannot build the list at the same time; the context is only used
     * when nothing is cached yet.
     */
    @Override
    public synchronized List<NavMenuItem> getMenuItems(Context context) {
        if (mMenuItems == null) {
            mMenuItems = buildMenuItems(context);
        }
        return mMenuItems;
    }

    /**
     * Dynamic categories always report collapsed, and the setter below ignores its value.
     */
    @Override
    public boolean isDynamicCategoryExpanded() {
        return false;
    }

    @Override
    public void setDynamicCategoryExpanded(boolean isExpanded) {
    }

    @Override
    public List<String> getDynamicDisplayTitles() {

        // Returns null when the manager has no sport list, otherwise a possibly empty list; null
        // categories and ones without a display title are dropped, so the result can be shorter
        // than the source.
        ArrayList<Categories> categories = SportSelectionManager.Instance.getSportsHavingSchedules();

        if (categories == null) {
            return null;
        }
        ArrayList<String> retList = new ArrayList<>();
        for (Categories category : categories) {
            if (category != null && !TextUtils.isEmpty(category.getDisplayTitle())) {
                retList.add(category.getDisplayTitle());
            }
        }

        return retList;
    }

    /**
     * Build Nav Menu.
     *
     * @return List of NavMenuItem.
     */
    private List<NavMenuItem> buildMenuItems(Context context) {

        // Game, login and auth states are read once up front, so every item is judged against the
        // same snapshot.
        GameState gs = GameState.fromGameStatus(GameStateManager.Instance.getGameStatus());
        int loginState = AuthManager.Instance.getLoginState();
        int authSrc = AuthManager.Instance.getAuthSource();

        // With the segment empty, any usersegment condition hides the item: split drops a trailing
        // empty value, failing the two-part check, and any non-empty value fails to match.
        String userSegment = "";

        List<NavMenuItem> list = new ArrayList<NavMenuItem>();

        // Skip over divider items if previous visible condition did not match.
        boolean skipDivider = false;

        // Geo targets for the device; show tests target conditions against this stack.
        GeoManager.GeoStack targetStack = TargetHelper.getTargets();

        for(NavMenuItem item : mMenuConfig.getMenuItems()) {
            // The flag lasts for one item only and is cleared on the next item either way, so only
            // a divider directly after a hidden item is dropped; e.g. [A hidden, divider, B]
            // yields [B], while [A hidden, B, divider] keeps the divider when it has no
            // conditions.
            if (skipDivider) {
                skipDivider = false;
                // Drop a divider that directly follows a hidden item
                if(item.isDivider()) {
                    continue;
                }
            }

            // The footer is always added; its title becomes the app name plus the formatted
            // version, and any exception while building it is swallowed, leaving the title as it
            // was at that point.
            if (item.isFooter()) {
                try {
                    String versionName = CoreApplication.getInstance().getAppVersionName();
                    if (!TextUtils.isEmpty(versionName)) {
                        String fmt = context.getResources().getString(R.string.app_name) + context.getResources().getString(R.string.nav_menu_app_name);
                        // A pattern without %s is used as the title unchanged.
                        if (fmt.contains("%s")) {
                            fmt = String.format(fmt, versionName);
                        }
                        item.title = fmt;

                        //if not in Production add the env to the title
                        if(Config.Instance.getConfigIntVal(200) != 4) {
                            item.title += "(" + getEnvString(Config.Instance.getConfigIntVal(200))+ ")";
                        }
                    }
                } catch (Exception e) {
                }

                list.add(item);
            } else {
                // If no condition has been specified then add.
                if(item.visible_states == null || item.visible_states.length == 0) {
                    list.add(item);
                }
                else {
                    // Iterate states and add first matched
                    // as against having items for each state
                    for(int i = 0; i < item.visible_states.length; ++i) {
                        int ret = show(item.visible_states[i], gs, userSegment, targetStack, loginState, authSrc);
                        if(ret > 0) {
                            // show returns 2 when the passing condition tested loginstate or
                            // authsource; launchActivity then routes the click through
                            // ensureLogin.
                            item.loginGate = ret == 2;

                            list.add(item);
                            break;
                        }

                        // If its the last item & nothing matches skip over dividers
                        if(i + 1 == item.visible_states.length) {
                            skipDivider = true;
                        }
                    }
                }
            }

        }

        return list;
    }

    /**
     * Returns true when the click is handled here: always for LaunchApp items, whatever the launch
     * outcome, and for close_nav, which only needs the drawer closed; any other item returns false
     * so the caller launches it as a URI.
     */
    private boolean executeCommand(Context context, NavMenuItem menuItem) {
        boolean executed = true;
        if (!TextUtils.isEmpty(menuItem.type) && menuItem.type.equalsIgnoreCase("LaunchApp")) {
            Intent launchIntent;
            boolean directToGooglePlay = false;
            try {
                // For LaunchApp items the target is a package name; a null intent means the
                // package has no launch entry for the package manager.
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(menuItem.target);
                if (launchIntent == null) {
                    directToGooglePlay = true;
                    Logger.e(mLogTag, String.format("Error obtaining a application launch intent for target:%s.", menuItem.target));
                } else {
                    context.startActivity(launchIntent);
                    // The cast requires the context to be an Activity; the same holds for every
                    // transition call in this class.
                    TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);
                }
            } catch (ActivityNotFoundException anf) {
                directToGooglePlay = true;
                Logger.e(mLogTag, String.format("Unable to launch application target:%s.", menuItem.target));
                Logger.logException(mLogTag, anf);
            } catch (Exception e) {
                Logger.logException(mLogTag, e);
            }

            if (directToGooglePlay) {
                //try to direct the user to play store
                if (TextUtils.isEmpty(menuItem.weblink)) {
                    Logger.d(mLogTag, "Cannot direct to app's Google play store page as web link is empty");
                } else {
                    launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuItem.weblink));
                    try {
                        context.startActivity(launchIntent);
                        TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);

                    } catch (ActivityNotFoundException anf) {
                        Logger.e(mLogTag, String.format("Unable to direct to play store:%s.", menuItem.weblink));
                    }
                }
            }
        } else if (menuItem.target.compareToIgnoreCase("close_nav") == 0){
            executed = true;
        } else {
            executed = false;
        }
        return executed;
    }

    /**
     * Always returns true, and handleItemClick does not read the result.
     */
    private boolean launchActivity(Context context , NavMenuItem menuItem) {
        // The concessions target skips the Intent path and starts the Appetize login chain.
        if (menuItem.target.equals("appetize_screen")) {
            checkAppetizeLogin(context);
        } else {
            // The target is parsed as a URI, so whichever activity declares a matching intent
            // filter opens it; CLEAR_TOP finishes activities above an existing instance of it.
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            clickIntent.setData(Uri.parse(menuItem.target));
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!TextUtils.isEmpty(menuItem.title)) {
                clickIntent.putExtra("TITLE", menuItem.title);
            }

            // The item type travels under the data extra for the receiving screen.
            if (!TextUtils.isEmpty(menuItem.type))
                clickIntent.putExtra("data", menuItem.type);

            // WEBFORK carries noFork whenever a weblink is present, and for any tab_webview target
            // even without one.
            if (!TextUtils.isEmpty(menuItem.weblink)) {
                clickIntent.putExtra("WEBLINK", menuItem.weblink);
                clickIntent.putExtra("WEBFORK", menuItem.noFork);
            }

            if (!TextUtils.isEmpty(menuItem.target) && menuItem.target.contains("tab_webview")) {
                clickIntent.putExtra("WEBFORK", menuItem.noFork);
            }
            try {
                boolean ignoreIntent = false;
                // ensureLogin returns the login state; anything but 1 means it already showed a
                // prompt or redirected, so the launch is skipped and the original intent travels
                // with the sign-in request.
                if (menuItem.loginGate) {
                    if(1 != ensureLogin(context, clickIntent)){
                        ignoreIntent = true;
                    }
                }

                if(!ignoreIntent) {
                    context.startActivity(clickIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);
                }
            } catch (ActivityNotFoundException anf) {
                Logger.w(mLogTag, "Target (" + menuItem.target + ") could not be handled by any activity");
            }
        }

        return true;
    }

    /**
     * Needs both a first stored password and an email; if either is null nothing happens on click.
     */
    private void checkAppetizeLogin(final Context context) {

        final String[] accPasswords = AuthManager.Instance.getPasswords();
        String accEmail = AuthManager.Instance.getUserInfo().email;

        if( accPasswords[0] != null && accEmail != null) {

            //If user is logged in to User account and did not login with appetize, will login the same account with Appetize
            if(1 == AuthManager.Instance.getLoginState() && !AppetizeManager.Instance.isLoggedIn(context)) {

                AppetizeManager.Instance.loginUserWithAppetize(context, accEmail, accPasswords[0], new OperationListener() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg) {
                        if (errorCode == 0) {
                            validateAndStartAppetize(context);
                        } else {
                            //if authentication is failed
                            Logger.e(mLogTag, String.format("Appetize login failed (%d): %s", errorCode, errorMsg));
                        }
                    }
                });

            } else {
                validateAndStartAppetize(context);
            }
        }
    }

    private void validateAndStartAppetize(Context context) {

        Intent clickIntent = new Intent(Intent.ACTION_VIEW);
        // The wallet URI from the first action_my_wallet entry is never launched here; it only
        // lets ensureLogin choose its prompt or the rewards redirect.
        String[] actions = context.getResources().getStringArray(R.array.action_my_wallet);
        clickIntent.setData(Uri.parse(actions[0]));
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // A user not at login state 1 is prompted instead, and the store is not opened.
            if (1 != ensureLogin(context, clickIntent)) {
                return;
            }
        } catch (ActivityNotFoundException anf) {
            // A missing handler is only logged and the store is still opened.
            Logger.w(String.format("%s not handled by any activity", actions[0]));
        }
        startAppetize(context);
    }

    private void startAppetize(Context context) {

        // The session is configured only when init succeeds; the back-press proxy replaces the
        // menu proxy so the store's navigation button finishes its activity.
        if (AppetizeManager.Instance.init(context)) {
            AppetizeSession.getInstance(context).setMenuProxy(null);
            AppetizeSession.getInstance(context).setCustomNavigationProxy(new AppetizeOnBackPressProxy());
            AppetizeSession.getInstance(context).openAppetizeVenuesModule(context);
            TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);
        }
    }

    // Game States
    private enum GameState {
        NoGame,
        UpcomingGame,
        LiveGame,
        PostGame;

        /**
         * Future and Pregame both map to UpcomingGame and any unlisted status maps to NoGame;
         * these constant names are what gamestate conditions compare against, ignoring case.
         */
        public static GameState fromGameStatus(GameStatusType status) {

            GameState state;
            switch(status) {
                case Future:
                case Pregame:
                    state = UpcomingGame;
                    break;
                case HasStarted:
                    state = LiveGame;
                    break;
                case Final:
                    state = PostGame;
                    break;
                default:
                    state = NoGame;
                    break;
            }

            return state;
        }
    }

    /**
     * Check is NavItem should be displayed.
     *
     * @param filter
     * @return 0 if should not be displayed, other value if displayed
     */
    private int show(String filter, GameState gs, String userSegment, GeoManager.GeoStack targetStack, int loginState, int authSrc) {
        // A filter is a list of name:value conditions joined by &&, all of which must pass; e.g.
        // "gamestate:LiveGame&&loginstate:1" returns 2 only during a live game at login state 1,
        // because a loginstate or authsource condition marks the item as gated. Empty filters,
        // conditions without exactly two parts and non-numeric target or state values return 0,
        // while an unknown name passes.
        boolean needsLoginGate = false;

        if(!TextUtils.isEmpty(filter)) {
            String[] tokens = filter.split("&&");
            for(String token : tokens) {
                String[] constraints = token.split(":");
                try {
                    if (constraints.length != 2) {
                        return 0;
                    } else if ("gamestate".equalsIgnoreCase(constraints[0])) {
                        if (!gs.toString().equalsIgnoreCase(constraints[1])) {
                            return 0;
                        }
                    } else if ("target".equalsIgnoreCase(constraints[0])) {
                        // Target values are numeric ids looked up in the device's geo stack.
                        if (!targetStack.contains(Long.valueOf(constraints[1]))) {
                            return 0;
                        }
                    } else if ("usersegment".equalsIgnoreCase(constraints[0])) {
                        if (!userSegment.equalsIgnoreCase(constraints[1])) {
                            return 0;
                        }
                    } else if ("loginstate".equalsIgnoreCase(constraints[0])) {
                        needsLoginGate = true;
                        if (Integer.valueOf(constraints[1]) != loginState) {
                            return 0;
                        }
                    } else if ("authsource".equalsIgnoreCase(constraints[0])) {
                        needsLoginGate = true;
                        if (Integer.valueOf(constraints[1]) != authSrc) {
                            return 0;
                        }
                    }
                }
                catch(NumberFormatException nfe) {
                    return 0;
                }
            }
        } else {
            return 0;
        }

        return needsLoginGate ? 2 : 1;
    }

    private int ensureLogin(final Context context, final Intent nextIntent) {
        // Returns the state read at entry, so callers see 1 only when already signed in; for any
        // other state the user is sent to the reward login or shown a sign-in dialog, and the
        // caller must not launch the intent itself.
        int loginState = AuthManager.Instance.getLoginState();
        if (1 != AuthManager.Instance.getLoginState()) {

            // Reward destinations go to a full-screen login that replaces the current task instead
            // of a dialog.
            if (nextIntent.getData().toString().contains(context.getString(R.string.reward_fragment_host))) {
                navigateToRewardLanding(context, nextIntent);
            } else {

                ErrorDialog errDialog = new ErrorDialog(context, new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                        // The drawer closes for any button; only the positive button broadcasts
                        // the force-auth request, with the original intent under nextintent.
                        mDrawerLayout.closeDrawers();

                        if (buttonClicked == ErrorDialog.ErrorDialogButton.Positive) {
                            Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
                            intent.putExtra("nextintent", nextIntent);
                            intent.putExtra("data", 1);
                            CoreApplication.getInstance().localBroadcast(intent);
                        }
                    }
                });

                // The prompt text depends on the destination URI: rewards, the special tab, or the
                // generic prompt.
                if (nextIntent.getData().toString().contains("myrewards")) {
                    errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_for_rewards, R.string.Sign_In, R.string.cancel);
                } else if (nextIntent.getData().toString().contains("tab_webview")) {
                    errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_for_special_tab, R.string.Sign_In, R.string.cancel);
                } else {
                    errDialog.setValues(R.string.Sign_In, R.string.sign_in_prompt_text, R.string.Sign_In, R.string.cancel);
                }
                errDialog.show();
            }
        }
        return loginState;
    }

    @Override
    public void navigateToRewardLanding(Context context, Intent nextIntent) {
        Intent clickIntent = new Intent(Intent.ACTION_VIEW);
        clickIntent.setData(Uri.parse(Config.Instance.getConfigStrVal(5) + "://" + context.getString(R.string.host_reward_login)));
        // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task, and the calling
        // activity is finished, so the context must be an Activity.
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Without a nextIntent the login screen opens with no destination attached.
        if (nextIntent != null) {
            clickIntent.putExtra("nextintent", nextIntent);
            clickIntent.putExtra("data", 1);
        }
        context.startActivity(clickIntent);
        TransitionHelper.Instance.activitySlideRightToLeft((Activity) context);
        ((Activity) context).finish();
    }

    private void reportAnalytics(NavMenuItem menuItem) {
        // Config flag 1010 turns all menu analytics on or off.
        if (Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();

            String targetValues[] = null;

            // Split the part after "//" into path segments; the second one names the section
            if(!TextUtils.isEmpty(menuItem.target) || menuItem.target.contains("://")){
                targetValues = menuItem.target.substring(menuItem.target.lastIndexOf("//")+2).split("/");
            }


            // Schedule clicks record a Schedule event named SIDEMENU_<TITLE>_SCHEDULE; all other
            // clicks record ACTION_NAV_CLICK and a Google event with the raw title.
            if (targetValues != null && targetValues.length > 1 && !TextUtils.isEmpty(targetValues[1]) && targetValues[1].equalsIgnoreCase("Schedule")) {

                if (!TextUtils.isEmpty(menuItem.title) && !TextUtils.isEmpty(menuItem.target)) {

                    map.put(AnalyticsEventProperty.itemName, "SIDEMENU_" + menuItem.title.toUpperCase() + "_SCHEDULE");
                }
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.Schedule, map);
            } else {
                if (!TextUtils.isEmpty(menuItem.title)) {

                    // Enrich the event with details
                    map.put(AnalyticsEventProperty.itemName, menuItem.title);
                }
                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_NAV_CLICK, map);

                AnalyticsManager.Instance.trackGoogleEvent("Navigation", "Side Menu Click", menuItem.title, false);
            }
        }
    }

    @Override
    public String getTitleFromTarget(String target) {

        // Searches the cached visible list for the first exact, case-sensitive target match; items
        // hidden at build time are not in it, so their targets give null.
        if (!TextUtils.isEmpty(target)) {
            for (NavMenuItem navMenuItem : mMenuItems) {
                if (!TextUtils.isEmpty(navMenuItem.target) && navMenuItem.target.equals(target)) {
                    return navMenuItem.title;
                }
            }
        }
            return null;
    }

    public static String getEnvString(int val) {
        switch(val) {
            // Unknown codes fall into default, which shares the Undefined result with 0.
            default:
            case 0:
                return "Undefined";
            case 1:
                return "Dev";
            case 2:
                return "Demo";
            case 3:
                return "Staging";
            case 4:
                return "Production";
            case 5:
                return "QA";
        }
    }


    /**
     * Installed by startAppetize so the store's navigation button finishes the store activity and
     * its action bar shows a fixed Concessions title at size 20.
     */
    private class AppetizeOnBackPressProxy implements CustomNavigationProxy {
        @Override
        public void onNavigationPress(AppCompatActivity appCompatActivity) {

            try {
                //on Back Press on the Concession Store Home Screen
                appCompatActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setupActionBar(ActionBarSettings actionBarSettings) {

            // Set the title and its font size in the ActionBar.
            actionBarSettings.setActionBarTitle("Concessions");
            actionBarSettings.setActionBarTitleFontSize(20f);

        }
    }
}
