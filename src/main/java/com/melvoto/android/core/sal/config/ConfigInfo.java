/*
 * Holds server settings as raw strings, which ConfigService.getServerConfig fills by matching item
 * keys to fields case-insensitively. Numeric and flag values such as refresh times, ad positions
 * and release codes stay unparsed, so callers convert them. Any field with no matching item in the
 * response stays null.
 */
package com.melvoto.android.core.sal.config;

public class ConfigInfo {
	public String imageBaseUrl;
	public String audioBaseUrl;
	public String videoBaseUrl;
	public String configBaseUrl;
	public String contentPagesBaseUrl;
	public String statsBaseUrl;
	public String esBaseUrl;
	public String staticImageBaseUrl;
	public String NativeAdsSupported;

	public String BannerFreshTime;
	public String FeedAdRefreshTime;
	public String FeedAdStartPos;
	public String FeedAdIntervel;
	public String FullscreenCloseTime;

	public String adReloadTime;
	public String LiveVideoFeedUrl;

	public String FeedBlockImageHeight;

	public String version;

	public String NewsFeedName;
	public String SocialFeedName;
	public String TeamstandingsClientSort;
	public String DisableLiveScorecard;

	public String LatestCriticalReleaseCode;
	public String LatestOptionalReleaseCode;
}
