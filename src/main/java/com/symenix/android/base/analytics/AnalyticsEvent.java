/*
 * Defines the analytics event identifiers used across the app. Most constants keep Java's default
 * toString, which is their declared name. The five APP_ constants override toString to look up a
 * string resource through the application singleton, so those labels follow the current locale.
 * mobile_apps returns a fixed label instead. Because of the resource lookup, calling toString on
 * those five needs BaseApplication.theInstance() to be set first, and their toString output no
 * longer matches name(), so valueOf cannot parse it back.
 */
package com.symenix.android.base.analytics;

import com.symenix.android.base.R;
import com.symenix.android.base.app.BaseApplication;

/**
 * Reporting code gets each event's label from toString. name() and valueOf still use the
 * identifiers exactly as declared here.
 */
public enum AnalyticsEvent {
    VIEW_LOADING,
    VIEW_LANDING,
    VIEW_LOGIN_SIGNIN,
    VIEW_REGISTER_USER_WITH_EMAIL,
    VIEW_LOGIN_TERMS,
    VIEW_LOGIN_PRIVACY_POLICY,
    VIEW_LOGIN_FORGOT_PASSWORD,
    VIEW_REGISTRATION_TERMS,
    VIEW_REGISTRATION_POLICY,
    VIEW_TAB,
    VIEW_TEAM_ROSTER,
    ACTION_PUSH_NOTIFICATIONS_RECEIVED,
    ACTION_PUSH_NOTIFICATIONS_OPENED,
    VIEW_TEAM_LEADERS,
    VIEW_TEAM_STATS,
    VIEW_TEAM_STANDINGS,
    VIEW_PLAYER_PROFILE,
    VIEW_NEWS_CONTENT,
    VIEW_NEWS_SHARE,
    SHARE_GALLERY_PHOTO,
    VIEW_SOCIAL,
    VIEW_SOCIAL_CONTENT,
    VIEW_SOCIAL_SHARE,
    VIEW_EXHIBITORS,
    VIEW_CHEF,
    VIEW_RECIPE,
    VIEW_CUISINE,
    VIEW_DESIGNER,
    VIEW_IMAGE,
    VIEW_DESIGNER_DETAIL_IMAGE,
    VIEW_ABOUT,
    VIEW_ATTRACTION,
    VIEW_FOOD_AND_DRINK,
    VIEW_GALLERY,
    VIEW_GALLERY_THUMB,
    VIEW_MAP,
    VIEW_VENUE,
    VIEW_VENUE_INFORMATION,
    VIEW_REWARDS_ALL  ,
    VIEW_REWARDS_REDEEMED,
    VIEW_REWARDS_CODE_PAGE,
    VIEW_REWARDS_WEB_VIEW,
    VIEW_REWARDS_VIEW,
    VIEW_MY_WALLET,
    VIEW_INBOX,
    VIEW_PROFILE_EDIT,
    VIEW_SETTINGS,
    VIEW_SETTINGS_PRIVACY_POLICY,
    VIEW_SETTINGS_FAQ,
    VIEW_SETTINGS_TERMS,
    VIEW_LIVE_VIDEO,
    VIEW_SCHEDULE_LIST,
    VIEW_GRID,
    VIEW_PAST_COLLECTIONS,
    ACTION_EVENT_SCHEDULE_FILTER,
    ACTION_SCHEDULE_BUY,
    ACTION_SETTINGS_CONNECT,
    ACTION_SETTINGS_DISCONNECT,
    ACTION_SETTINGS_PUSH_NOTIFICATION,
    ACTION_SETTINGS_GEO_LOCATION,
    ACTION_NAV_CLICK,
    ACTION_EMAIL_REGISTRATION,
    ACTION_EMAIL_REGISTRATION_APPETIZE,
    ACTION_FB_REGISTRATION,
    ACTION_FB_REGISTRATION_APPETIZE,
    ACTION_LOGIN_EMAIL,
    ACTION_LOGIN_EMAIL_APPETIZE,
    ACTION_LOGIN_FB,
    ACTION_LOGIN_FB_APPETIZE,
    ACTION_LOGIN_ANONYMOUS,
    ACTION_LOGIN_ERROR,
    ACTION_MY_REWARDS_REWARD_REDEEM_SUCCESS,
    ACTION_MY_REWARDS_REWARD_REDEEM_FAIL,
    ACTION_MY_REWARDS_PROMO_CODE_REDEEM_SUCCESS,
    ACTION_MY_REWARDS_PROMO_CODE_REDEEM_FAIL,
    ACTION_PROFILE_EDIT,
    ACTION_PROFILE_SAVE,
    ACTION_PROFILE_SIGNOUT,
    ACTION_PROFILE_SIGNOUT_APPETIZE,
    ACTION_MY_WALLET_ENTER_CARD,
    ACTION_MY_WALLET_EDIT_CARD,
    ACTION_MY_WALLET_SIGNOUT,
    ACTION_ADD_TO_MY_SHOWS,
    ACTION_ADD_SEGMENT,
    ACTION_IMAGE_INFO,
    ACTION_REMOVE_FROM_MY_SHOWS,
    ACTION_REMOVE_SEGMENT,
    ACTION_ADD_TO_CALENDAR,
    ACTION_SCHEDULE_DISPLAY_FILTER,
    ACTION_SCHEDULE_SEARCH,
    ACTION_SCHEDULE_DATE_SELECTED,
    ACTION_SCHEDULE_VENUE_SELECTED,
    ACTION_REQUEST_INVITE,
    ACTION_MAP_OF_ADDRESS,
    ACTION_MAP_MARKER,
    ACTION_PUSH_NOTIFICATIONS_ACCEPTED,
    ACTION_PUSH_NOTIFICATIONS_DECLINED,
    ACTION_GEO_LOCATIONS_ACCEPTED,
    ACTION_GEO_LOCATIONS_DECLINED,
    ACTION_CLICK_SESSION_TIME,
    ACTION_CLICK_HOURS_OF_OPERATION,
    ACTION_CLICK_BUY_TICKETS,
    ACTION_SUBSCRIBE_GROUP,
    ACTION_ADD_TO_MY_FAVORITES,
    ACTION_REMOVE_FROM_MY_FAVORITES,
    VIEW_BUTTON_EVENT_MAP,
    VIEW_BUTTON_FEATURE_MAP,
    VIEW_BUTTON_RESTAURANT_CALL,
    VIEW_BUTTON_RESTAURANT_MENU,
    VIEW_BUTTON_RESTAURANT_MAP,
    VIEW_FEATURE,
    VIEW_RESTAURANT,
    VIEW_EVENT,
    AD_BANNER_SHOW,
    AD_FS_SHOW,
    AD_FS_CLOSE,
    AD_FS_HIDE,
    AD_FEED_SHOW,
    AD_CLICK,
    PAGE_OPEN,
    /**
     * Venues and VENUES are separate constants. Their toString values differ only in letter case,
     * and valueOf treats case as significant.
     */
    Venues,
    VENUES,
    FILTER,
    /**
     * Schedule and Setting are mixed-case constants without overrides, so they report exactly
     * "Schedule" and "Setting".
     */
    Schedule,
    VIEW_FANZONE,
    Setting,
    VIEW_TEAM_COACHES,
    /**
     * The constants with bodies are anonymous subclasses of this enum, so getClass() on them is
     * not AnalyticsEvent.class. Use getDeclaringClass() when comparing their types.
     */
    APP_SCOREBOARD {
        @Override
        public String toString() {
            // The string is resolved on every call rather than cached, so a locale change shows up
            // in the next label. This throws NullPointerException if no BaseApplication has been
            // constructed yet.
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_scoreboard);
        }
    },
    APP_BOXSCORE {
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_box_score);
        }
    },
    APP_FAVORITES {
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_favorites);
        }
    },
    APP_ATHLETE_DETAIL_VIEW {
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_athelete_detail_view);
        }
    },
    APP_CHOOSE_FAVORITE_SPORT {
        @Override
        public String toString() {
            return BaseApplication.theInstance().getApplicationContext().getString(R.string.analyitics_app_choose_fav_sport);
        }
    },
    /**
     * The label is hard-coded, so it is not localized. It matches the text returned by
     * AnalyticsEventProperty.app.
     */
    mobile_apps {
        @Override
        public String toString() {
            return "Mobile Apps";
        }
    },

}
