package com.symenix.android.base.config;

/**
 * Ids must be unique across groups, because Config stores every entry in one map keyed by id.
 */
@SuppressWarnings("unused")
public interface ConfigValue {
    //Core configuration
    int AppName = 1;
    int DestinationID = 2;
    int ChannelID = 3;
    int SegmentIOWriteKey = 4;
    /**
     * The scheme alone, without "://", is joined with the path and query to build deep links.
     */
    int AppScheme = 5; //Scheme prefix for deep linking, e.g. {appscheme}://{path}?{params}
    int LoginOnDemand = 1000;
    int FacebookLoginSupported = 1001; //Displays Facebook login option.
    int GoogleLoginSupported = 1002; //Displays Google login option.
    int CanBuyTicketsForHomeGames = 1003; //Allow purchase tickets for home games
    int CanBuyTicketsForAwayGames = 1004; //Allow purchase tickets for away games
    int PushNotificationsSupported = 1005; //Allow the application to use Push Notifications.
    int ConnectionsSupported = 1006;
    int SettingsLearnSectionEnabled = 1007; //Enables the "LEARN" section of the Settings page.
    int GeoLocationsSupported = 1008; //Allow the application get user's geolocation.
    int MicroLocationsSupported = 1009; //Allow the application to use micro-locations.
    int AnalyticsSupported = 1010; //Allow the application to track Analytics
    int SegmentIOSupported = 1011; //Allow the application to track Analytics with Segment IO.
    int LemonMobileSupported = 1012; //Allow the application to use Lemon Mobile
    /**
     * Ids are not in order here; 1013 follows 1014, so check the full list before adding a new id.
     */
    int UrbanAirshipPushSupported = 1014; //Allow the application to use Urban Airship push
    int AppetizeSupported = 1013; //Allow the application to use Appetize app
    int EditProfile = 1015;
    /**
     * When true the grid side navigation bar stays fixed as the container scrolls.
     */
    int GridNavbarNotScroll = 1016; // Determine if the Grid Side Navigation Bar should be scrolling with the container or not
    int UserFavoritesSupported = 1017; //Determine if the application can allow for User Favorites
    public int GaAnalyticsSupported = 1018; //Enable Google Analytics if it is supported
    public int BranchIOSupported = 1019; //branch io supported
    /**
     * A boolean id despite the "is" name; true makes all images square.
     */
    public int isSquareImages = 1020; //makes all images square
    public int UserFavoritePlayerSupported = 1021; //Determine if the application can allow for User Favorite Players
    public int MyGroupsSupported = 1022; //Determine if the application can allow for My Groups
    public int AdobeAnalyticsSupported = 1023; //Determine if Adobe Analytics can run
    public int ComScoreAnalyticsSupported = 1024; //Determine if ComScore can run
    int FavouriteSportSupported = 2000;
    int CrashlyticsSupported = 2010;
    int SideNavMenuIndicator = 2011;

    //Config and Service Endpoints
    int FeedSvcUrl = 101;
    int ConfigSvcUrl = 102;
    int AuthSvcUrl = 103;
    int StatSvcUrl = 104;
    int InstagramAuthUrl = 105;
    int InstagramApiUrl = 106;
    int RewardListSvcUrl = 107;
    int RewardsSvcUrl = 108;
    int AdSvcUrl = 109;
    int AdReportingUrl = 110;
    int UserSvcUrl = 111; //User Service Endpoint
    int ClientSvcUrl = 112; //App Version Check Services
    int AppInfoSvcUrl = 113; //App Info Services
    int TeamStatSvcUrl = 114; //TeamStat Service
    /**
     * Base URL for which SSL errors are accepted; every other URL keeps normal checks.
     */
    public static final int AppBaseUrlToAcceptWithSSLError = 120;

    //Environment
    int AppEnvironment = 200;
    int DeveloperMode = 201;
    /**
     * Version of the loaded application config.
     */
    int AppConfigVersion = 500;

    //Arena map
    int ArenaMapLatitude = 15;
    int ArenaMapLongitude = 16;
    int ArenaMapZoom = 17;
    /**
     * These two ids are out of order; 27 comes before 26.
     */
    public static final int PrivacyPolicyURL = 27;
    public static final int TermsOfServiceURL = 26;

    //Additional keys
    int SportType = 18;
    int StatsTeamName = 19;
    int DefaultTargetID = 20;
    int VenueSSID = 21;

    //Model definitions
    int ModelDef_ContentBlock = 6;
    int ModelDef_Gallery = 7;
    int ModelDef_Segment = 8;
    int ModelDef_Multimedia = 9;
    int ModelDef_LiveScoreboardBasketball = 10;
    int ModelDef_Ad = 11;
    int ModelDef_OutOfTownScoreboard = 12;
    int ModelDef_MapInfoPOI = 13;
    int ModelDef_SeatingChart = 14;
    /**
     * Model definition ids are not contiguous: 6 to 14, then 43 to 47, then 56 and 57.
     */
    int ModelDef_Restaurant = 43;
    int ModelDef_Chef = 44;
    int ModelDef_Recipe = 45;
    int ModelDef_Exhibitor = 46;
    int ModelDef_Event = 47;
    int ModelDef_DesignerEvent = 56;
    int ModelDef_Designer = 57;

    //Social keys
    int TwitterConsumerKey = 23;
    int TwitterConsumerSecret = 24;
    int InstagramClientID = 25;
    int FlurryAPIKey = 28;
    int GoogleAnalyticsPropertyID = 65;

    //Segment IO
    public static final int SegmentIODebug = 203;
    /**
     * Number of queued Segment IO events that triggers a flush.
     */
    public static final int SegmentIOFlushAt = 204;

    //Checkin Screen Variables
    public static final int CheckinMapZoom = 22;

    //Gimbal SDK
    public static final int GimbalAPIKey = 39;
    public static final int LemonMobileAPIKey = 40; //Lemon Mobile API Key
    public static final int LemonMobilePassword = 41;
    public static final int LemonMobileDeveloperMode = 42;
    public static final int LemonSDKGCMSenderID = 214;
    public static final int US_Date_Format = 48;

    //Time zones and locale
    public static final int EventScheduleTimeZone = 54;
    public static final int DisplayTimeZone = 55;
    public static final int LocaleRegion = 63;
    public static final int LocaleLanguage = 64;

    //Live video
    public static final int LiveVideoFeedUrl = 508;

    public static final int Venue_Grid_Mode = 58;
    public static final int Startup_Animation_Enabled = 59;
    public static final int LockedTabbar = 60;
    public static final int UrlToBeOpenedInExternalBrowser = 62;

    public static final int BuyTicketsUrl = 66; //The url for buying mobile tickets.
    public static final int DisableUpdates = 67;
    //Urban Airship Flags
    public static final int UrbanAirshipDevelopmentAppKey = 29;
    public static final int UrbanAirshipDevelopmentAppSecret = 30;
    public static final int UrbanAirshipDevelopmentLogLevel = 31;
    public static final int UrbanAirshipProductionAppKey = 32;
    public static final int UrbanAirshipProductionAppSecret = 33;
    public static final int UrbanAirshipProductionLogLevel = 34;
    public static final int UrbanAirshipMinSdkVersion = 35;
    public static final int UrbanAirshipGCMSender = 36;

    public static final int UrbanAirshipInProduction = 37;
    /**
     * Number of items per page in the event schedule.
     */
    public static final int EventSchedulePageSize = 211;

    //Supported API
    public static final int AssetsApiSupported = 2014;
    public static final int AppetizeAPIKey = 49;
    public static final int AppetizeVenueId = 50;
    public static final int AppetizeSourceServerParam = 51;
    public static final int AppetizeEnableLogs = 52;
    public static final int AppetizeUsingStagingAPI = 53;

    /**
     * Ids 5000 to 6001 are feature switches, alongside the 1000 range.
     */
    public static final int CBSLiveSupported = 6001;

    public static final int WebViewViewPortForApp = 215;

    //Ad Services
    public static final int AdMobAdsSupported = 5002;
    public static final int DfpAdsSupported = 5001;
    public static final int AerServAdsSupported = 5000;
    public static final int UberSupported = 5003;
    public static final int WazeSupported = 5004;

    //Native ads
    public static final int NativeAdFeedBlockModelDef = 38;
    public static final int NativeAdsSupported = 501;
    /**
     * Position of the first in-feed native ad; frequency sets the spacing of later ones.
     */
    public static final int NativeAdFirstInFeedPos = 502;
    public static final int NativeAdInFeedFrequency = 503;
    /**
     * The Sec suffix marks values read as a number of seconds.
     */
    public static final int NativeAdBannerDisplaySec = 504;
    public static final int NativeAdInFeedDisplaySec = 505;
    public static final int NativeAdFullScreenDisplaySec = 506;
    public static final int NativeAdsServerRefreshSec = 507;

    //Feeds
    public static final int FeedAutoRefreshInterval = 205;
    /**
     * The MS suffix marks milliseconds and Min marks minutes; units differ between these two
     * entries.
     */
    public static final int GeoUpdateDelayIntervalMS = 206;
    public static final int GeoLocationServicesCheckIntervalMin = 210;
    public static final int CuisineFeedAutoRefreshInterval = 212;
    public static final int FeedBlockImageHeight = 510;
    public static final int TeamStandingsClientSort = 509;
    public static final int NewsFeedName = 511;
    public static final int SocialFeedName = 512;
    public static final int DisableLiveScorecard = 513;

    //Page sizes
    public static final int NewsFeedDefaultPageSize = 202;
    public static final int SegmentsDefaultPageSize = 207;
    public static final int MyRewardsDefaultPageSize = 208;
    public static final int CuisineFeedPageSize = 213;

    public static final int HomeFeedImageAnimationSupported = 1100;
    public static final int NetworkImageAnimationSupported = 1101;
    public static final int CircularImageAnimationSupported = 1102;

    public static final int AdListDefaultPageSize = 209;
}
