/*
 * Carries the app through a user login or logout on a background AsyncTask, then navigates to the
 * screen that should follow. On login the user object is initialised and anonymous data is
 * migrated to the named user. When favourite sports are enabled, favourites are also reconciled
 * between local preferences and the server, and the task result says whether the sport selection
 * screen must open. onPostExecute then starts that screen, the intent passed as the nextintent
 * extra, or the main activity; on logout it returns to the landing page. Subclasses hook in
 * through onPreUserLogin and onPostUserLogin, which run before and after the background work.
 */
package com.melvoto.android.core.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.fragment.BaseFragment;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AssetsManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.UserManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.sal.user.PropertyBagResponse;

public class LoginHelperFragment extends BaseFragment {
    /**
     * Logout runs the task with login false: only the given user id is cleared in the background,
     * and afterwards the user is returned to the landing page.
     */
    public void handleUserLogout(String userId) {
        new LoginTask(false, userId).execute();
    }

    protected void handleUserLogin() {

        // When config flag 2014 is off, the login task starts at once. Otherwise assets are
        // fetched first, and the task starts from the completion callback whatever responseCode or
        // errorMessage that callback reports.
        if (Config.Instance.getConfigBoolVal(2014) == false) {
            new LoginTask(true, null).execute();
        } else {
            AssetsManager.getInstance().getAssetsFromApi(new OperationListener() {

                @Override
                public void onOperationComplete(int responseCode, String errorMessage) {
                    new LoginTask(true, null).execute();
                }
            });
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fixed at construction: true runs the login path and false the logout path; mUserId is
         * read only on logout.
         */
        boolean mLogin;
        String mUserId;

        public LoginTask(boolean login, String userId) {
            mLogin = login;
            mUserId = userId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the subclass hook sees the state
            // before any user change.
            onPreUserLogin();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean launchSportSelection = false;
            Thread.currentThread().setName("BaseActivityLoginAsyncTask");

            if (mLogin) {
                // Initialize the user object
                UserManager.Instance.initUser();

                // Migrate user data from anonymous user to named user
                String anonymousId = AuthManager.Instance.getAnonymousUserId();
                // Data moves only when an anonymous id exists; a null or empty id means there is
                // nothing to transfer.
                if (TextUtils.isEmpty(anonymousId) == false) {
                    UserManager.Instance.transferUsersData(anonymousId);
                }

                // Favourite reconciliation needs both the application-level support flag and the
                // show_category_selection_screen resource; otherwise launchSportSelection stays
                // false and the user goes straight on.
                if (BaseApplication.theInstance().isFavouriteSportSupported() && CoreApplication.getInstance().getResources().getBoolean(R.bool.show_category_selection_screen)) {
                    SportSelectionManager.Instance.clearCategoriesPrefrences();
                    //check if user has any favs set earlier
                    PropertyBagResponse favs = null;
                    // A failure fetching server favourites is swallowed and leaves favs null,
                    // which then counts the same as having none.
                    try {
                        favs = SportSelectionManager.Instance.getUserFavoriteSports();
                    } catch (Exception e) {
                    }

                    String favIds = null;
                    //get selected sports from local prefrences
                    String sports = SportSelectionManager.Instance.getCommaSeparatedSelectedSports();
                    //delete favs locally
                    SportSelectionManager.Instance.deleteAllFavorites();
                    // The local selection wins over the server value. Example: local "3,7" gives
                    // favIds "3,7"; an empty local selection with server favs gives
                    // favs.getValue(); an empty local selection with null favs leaves favIds null
                    // and asks for the selection screen.
                    if (!TextUtils.isEmpty(sports)) {
                        //if selected sports in local preferences then use it
                        favIds = sports;
                    } else if (favs != null) {
                        //if favs exists then use it
                        favIds = favs.getValue();
                    } else {
                        launchSportSelection = true;
                    }
                    // Called even when favIds is null, which is the path that opens the selection
                    // screen.
                    SportSelectionManager.Instance.updateUserFavouriteSports(favIds);
                    // Push tags are set only when server favourites were fetched and the chosen
                    // ids are non-empty, so a local selection made without any server response
                    // sets none.
                    if (favs != null && !TextUtils.isEmpty(favIds)) {
                        SportSelectionManager.Instance.setPushNotificationTags();
                    }
                }
            } else {
                // Clear the user object.
                UserManager.Instance.clearUser(mUserId);
            }

            // Always false on logout, and also on login when reconciliation is skipped.
            return launchSportSelection;
        }

        @Override
        protected void onPostExecute(Boolean launchSportsSelection) {
            // The task can finish after the fragment is detached; with no host activity nothing is
            // started, and onPostUserLogin is not called either.
            if (isAdded() == false) {
                // Fragment is not added to the activity.  Dont do anything.
                return;
            }

            if (mLogin) {
                // Check if we are opening another activity as part of this login
                Intent launchIntent = null;
                try {
                    Intent nextIntent = null;
                    // The caller may pass the screen to open after login as a Parcelable extra
                    // named nextintent.
                    if (getActivity() != null && getActivity().getIntent() != null)
                        nextIntent = (Intent) getActivity().getIntent().getParcelableExtra("nextintent");

                    if (launchSportsSelection) {
                        launchIntent = new Intent(getActivity(), SportsSelectionActivity.class);
                        // When sport selection must come first, the pending nextintent and the
                        // data int extra (default 2) are handed on to that screen.
                        if (nextIntent != null) {
                            launchIntent.putExtra("nextintent", nextIntent);
                            launchIntent.putExtra("data",getActivity().getIntent().getIntExtra("data", 2));
                        }
                    } else if (nextIntent == null) {
                        launchIntent = new Intent(getActivity(), CoreApplication.getInstance().getMainActivity());
                    } else {
                        launchIntent = nextIntent;
                    }

                    // NEW_TASK together with CLEAR_TASK replaces the whole current task, so the
                    // login screens are not left on the back stack.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(launchIntent);
                } catch (ActivityNotFoundException ae) {
                    Logger.w("The intent (" + launchIntent.toString() + ") could not be handled by any activity.");
                    // Since no activity was found to handle it, we fallback to the main activity.
                    Intent intent = new Intent(getActivity(), CoreApplication.getInstance().getMainActivity());
                    startActivity(intent);
                }
                // On login this hook runs after startActivity; on logout it runs before
                // navigateToLandingPage.
                onPostUserLogin();
            } else {
                // User is logged out.
                onPostUserLogin();
                // Now bring the user back to the landing pages!
                navigateToLandingPage();
            }
        }

        /**
         * Returns false only for an intent whose host is myprofile (compared ignoring case) while
         * the login state is not 1; any other intent qualifies.
         */
        private boolean qualifyNextIntent(Intent nextIntent) {
            boolean ret = true;
            IntentUri uri = new IntentUri(nextIntent);
            String host = uri.getHost();

            // verify login state
            if (host != null && "myprofile".compareToIgnoreCase(host) == 0) {
                ret = (AuthManager.Instance.getLoginState() == 1);
            }
            return ret;
        }

    }

    /**
     * Used for hooking to the login points; called before the user is logged in or out.
     */
    protected void onPreUserLogin() {

    }

    /**
     * Used for hooking to the login points; called after the user has logged in or out.
     */
    protected void onPostUserLogin() {

    }
}
