// Stand-in for Appetize client library: the food-ordering and payment session; sign-in succeeds locally, no ordering session opens and nothing is paid; not the vendor's code.
package com.appetizeclientlibrary.android;

import android.content.Context;

import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the settings and the host's proxies. Sign-in and registration succeed on this machine
 * without a remote call; the ordering and payment screens do not open.
 */
public class AppetizeSession {

    private static AppetizeSession sInstance;

    private final Map<String, String> mSettings = new HashMap<>();
    private Object mMenuProxy;
    private CustomNavigationProxy mCustomNavigationProxy;

    public static synchronized void initAppetize(Context context, String appKey, boolean useStagingServer) {
        if (sInstance == null) {
            sInstance = new AppetizeSession();
        }
        sInstance.mSettings.put("appKey", appKey);
        sInstance.mSettings.put("useStagingServer", String.valueOf(useStagingServer));
    }

    /**
     * Throws until initAppetize has run.
     */
    public static synchronized AppetizeSession getInstance(Context context) {
        if (sInstance == null) {
            throw new IllegalStateException("initAppetize must be called first");
        }
        return sInstance;
    }

    /**
     * The session's own map, so changes to it are its settings.
     */
    public Map<String, String> getMapFromAppetizeSettings() {
        return mSettings;
    }

    public void setMenuProxy(Object menuProxy) {
        mMenuProxy = menuProxy;
    }

    public void setCustomNavigationProxy(CustomNavigationProxy proxy) {
        mCustomNavigationProxy = proxy;
    }

    public void openAppetizeVenuesModule(Context context) {
    }

    public void openPaymentSettingsModule(Context context) {
    }

    /**
     * Signs the email in and answers the handler before returning.
     */
    public static void loginOrRegisterUserWithEmail(String venueId, String email, String password, String phone,
                                                    String name, boolean register, Context context,
                                                    User.UserLoginResponseHandler handler) {
        User.saveUserLoginAndPassword(context, email, password);
        handler.onSuccess(new User(context));
    }
}
