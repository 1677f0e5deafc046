// Stand-in for Appetize client library: the ordering service's REST client; makes no remote call; not the vendor's code.
package com.appetizeclientlibrary.android.rest;

import android.content.Context;

public class RestClient {

    public static class UserApi {

        /**
         * Nothing is sent: there is no account on this machine to change.
         */
        public void changePassword(String email, String currentPassword, String newPassword, String appKey) {
        }
    }

    private static final UserApi sUserApi = new UserApi();

    public static UserApi getUserApi(Context context) {
        return sUserApi;
    }
}
