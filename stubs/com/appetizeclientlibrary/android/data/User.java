// Stand-in for Appetize client library: the ordering account, signed in on this machine only; no card is stored and nothing is paid; not the vendor's code.
package com.appetizeclientlibrary.android.data;

import android.content.Context;

/**
 * The signed-in login lives in memory for the life of the process; the password is not kept.
 */
public class User {

    public interface UserLoginResponseHandler {
        void onSuccess(User user);

        void onFailure(Throwable error, String content);
    }

    private static String sLogin;

    public User(Context context) {
    }

    /**
     * Null: no card is saved.
     */
    public String getCreditCard() {
        return null;
    }

    public static synchronized boolean isUserLoggedIn(Context context) {
        return sLogin != null;
    }

    public static synchronized boolean signoutCurrentUser(Context context) {
        sLogin = null;
        return true;
    }

    public static synchronized void saveUserLoginAndPassword(Context context, String login, String password) {
        sLogin = login;
    }
}
