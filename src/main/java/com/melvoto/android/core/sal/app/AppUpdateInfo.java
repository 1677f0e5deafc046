/*
 * Holds one app update record and turns its free-text platform and status fields into enums. Both
 * conversions trim the text and compare it ignoring case; empty or unrecognised text maps to
 * UNKNOWN.
 */
package com.melvoto.android.core.sal.app;

import android.text.TextUtils;

public class AppUpdateInfo {
    public enum UpdatePlatform {
        ANDROID,
        IOS,
        UNKNOWN
    }

    public enum UpdateType {
        OPTIONAL,
        MANDATORY,
        UNKNOWN
    }

    /**
     * The fields have no setters and start at 0 or null until filled in.
     */
    private int id = 0;
    private String platform = null;
    private int versionNumber = 0;
    private int minSDKVersion = 0;
    private String exclusions = null;
    private String upgradeUrl = null;
    private String upgradeMessage = null;
    private String status = null;

    public int getId(){
        return id;
    }

    public UpdatePlatform getUpdatePlatform() {
        // isEmpty is true for both null and "", so the trim calls below never see null.
        // Whitespace-only text passes this test and then falls through to UNKNOWN.
        if( TextUtils.isEmpty(platform) == true )
        {
            return UpdatePlatform.UNKNOWN;
        }
        else if( platform.trim().equalsIgnoreCase("android") == true )
        {
            return UpdatePlatform.ANDROID;
        }
        else if( platform.trim().equalsIgnoreCase("ios") == true )
        {
            return UpdatePlatform.IOS;
        }
        else
        {
            // For anything else return Unknown
            return UpdatePlatform.UNKNOWN;
        }
    }

    /**
     * Returns the versionNumber field; no comparison with the installed version happens here.
     */
    public int getVersionCode(){
        return this.versionNumber;
    }

    /**
     * For example, " Mandatory " is trimmed, matches ignoring case and gives MANDATORY, while
     * "required" gives UNKNOWN.
     */
    public UpdateType getUpdateType() {
        if( TextUtils.isEmpty(status) == true )
        {
            return UpdateType.UNKNOWN;
        }
        else if( status.trim().equalsIgnoreCase("mandatory") == true )
        {
            return UpdateType.MANDATORY;
        }
        else if( status.trim().equalsIgnoreCase("optional") == true )
        {
            return UpdateType.OPTIONAL;
        }
        else
        {
            // For anything else return Unknown
            return UpdateType.UNKNOWN;
        }
    }

        public int getMinSDKVersion(){
            return minSDKVersion;
        }

    @SuppressWarnings("unused")
    public String getExclusions(){
        return exclusions;
    }

    public String getUpgradeUrl(){
        return upgradeUrl;
    }

    public String getUpgradeMessage(){
        return upgradeMessage;
    }
}
