/*
 * Fetches configuration over Retrofit and turns it into app objects: the channel and destination
 * key/value settings, the left navigation menu, and arbitrary JSON files under the configured base
 * URL. Each fetch follows the same pattern: one call, one more call when ServiceHelper.shouldRetry
 * accepts the RetrofitError, and an AppException when no response came back. The private
 * ServerConfigService interface declares the endpoints, ServiceHelper builds it for each call and
 * parses the body, and the single enum constant makes the service a process-wide singleton.
 */
package com.melvoto.android.core.sal.config;

import android.text.TextUtils;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.NavMenuConfig;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.sal.ServiceHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public enum ConfigService {
	Instance;

	/**
	 * Requests /configex/{channel}/{destination} with the IDs held by CoreApplication and copies
	 * each item onto the matching ConfigInfo field; returns null rather than throwing when the
	 * body or its data array is missing.
	 */
	public ConfigInfo getServerConfig() throws Exception {
		Response response = null;
		ErrorInfo error = null;
		ServerConfigService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(102), false, ServerConfigService.class);
		String channelID = CoreApplication.getInstance().getChannelID();
		String destID = CoreApplication.getInstance().getDestinationID();

		try {
			response = service.getServerConfigEx(channelID, destID);
		} catch (RetrofitError e) {
			if(ServiceHelper.shouldRetry(e)) {
				// The retry is not inside a try, so a second RetrofitError propagates to the
				// caller as is instead of becoming an ErrorInfo.
				response = service.getServerConfigEx(channelID, destID);
			} else {
				error = ServiceHelper.getErrorInfo(e);
			}
		}

		if (response == null) {
			// Falls back to a generic error when ServiceHelper supplied no ErrorInfo.
			if(error == null) {
				error = new ErrorInfo(12, "An error occurred while processing server data.");
			}
			throw new AppException(error);
		}

		ConfigDataResponse res = ServiceHelper.getResponse(response, ConfigDataResponse.class);
		ConfigInfo retData = null;

		if (res != null && res.data != null) {
			retData = new ConfigInfo();
			// Null items and blank keys are skipped and unknown keys are ignored; a key that
			// appears twice overwrites the earlier value, so two ImageBaseUrl items leave the
			// second one.
			for (ConfigItem config : res.data) {
				if (config == null || TextUtils.isEmpty(config.getKey())) {
					continue;
				}

				// Matching ignores case, so a key sent as "imagebaseurl" still sets imageBaseUrl.
				if (config.getKey().compareToIgnoreCase("ImageBaseUrl") == 0) {
					retData.imageBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("StaticImageBaseUrl") == 0) {
					retData.staticImageBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("AudioBaseUrl") == 0) {
					retData.audioBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("VideoBaseUrl") == 0) {
					retData.videoBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("ContentPagesBaseUrl") == 0) {
					retData.contentPagesBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("StatsBaseUrl") == 0) {
					retData.statsBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("ESBaseUrl") == 0) {
					retData.esBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("ConfigBaseUrl") == 0) {
					retData.configBaseUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("NativeAdsSupported") == 0) {
					retData.NativeAdsSupported = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("BannerFreshTime") == 0) {
					retData.BannerFreshTime = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("FeedAdRefreshTime") == 0) {
					retData.FeedAdRefreshTime = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("FeedAdStartPos") == 0) {
					retData.FeedAdStartPos = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("FeedAdIntervel") == 0) {
					retData.FeedAdIntervel = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("FullscreenCloseTime") == 0) {
					retData.FullscreenCloseTime = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("AdReloadTime") == 0) {
					retData.adReloadTime = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("LiveVideoFeedUrl") == 0) {
					retData.LiveVideoFeedUrl = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("TeamStandingsClientSort") == 0){
					retData.TeamstandingsClientSort = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("DisableLiveScorecard") == 0){
					retData.DisableLiveScorecard = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("LatestCriticalReleaseCode") == 0){
					retData.LatestCriticalReleaseCode = config.getValue();
				} else if (config.getKey().compareToIgnoreCase("LatestOptionalReleaseCode") == 0){
					retData.LatestOptionalReleaseCode = config.getValue();
				}
			}
		} else {
			// A missing body or data array is only logged, and the method returns null.
			Logger.e("Error - invalid config data response");
		}

		return retData;
	}

	/**
	 * Loads NavMenuConfig JSON from baseUrl at /{league}/{configfile}; both path segments come
	 * from lowercased Config string values.
	 */
	public NavMenuConfig getLeftNavMenuConfig(String baseUrl) throws AppException {
		ServerConfigService service = ServiceHelper.getRestServiceObject(baseUrl, false, ServerConfigService.class);
		Response response = null;
		ErrorInfo error = null;

		// If the Config value is "ABC", the requested file name is "abc_config.json".
		String configFile = String.format("%s_config.json", Config.Instance.getConfigStrVal(19).toLowerCase());
		try {
			response = service.getConfig(Config.Instance.getConfigStrVal(18).toLowerCase(), configFile);
		} catch (RetrofitError e) {
			if (ServiceHelper.shouldRetry(e)) {
				response = service.getConfig(Config.Instance.getConfigStrVal(18).toLowerCase(), configFile);
			} else {
				error = ServiceHelper.getErrorInfo(e);
			}
		}

		if (response == null) {
			if (error == null) {
				error = new ErrorInfo(12,
						"An error occurred while loading Left Navigation Menu configuration data from the server.");
			}
			throw new AppException(error);
		}

		return ServiceHelper.getResponse(response, NavMenuConfig.class);
	}

	/**
	 * Fetches a JSON file under the ConfigBaseUrl setting and parses it into responseClass. Every
	 * failure inside the try is swallowed, including an empty base URL, a network error, a parse
	 * error and the AppException thrown below. Each one ends in the single code-2 error, so
	 * callers cannot tell these failures apart.
	 */
	public <T> T getRemoteConfigFile(String fileName, Class<T> responseClass) throws AppException {
		try {
			String baseUrl = ServerManager.Instance.getConfigStr(ServerConfig.ConfigBaseUrl);

			if (!TextUtils.isEmpty(baseUrl)) {
				ServerConfigService service = ServiceHelper.getRestServiceObject(baseUrl,
					false, ServerConfigService.class);
				Response response = null;
				ErrorInfo error = null;

				// Joins two Config values and fileName with slashes; for example, the values "a"
				// and "b" with "menu.json" give "a/b/menu.json".
				String configFile = String.format("%s/%s/%s",
					Config.Instance.getConfigStrVal(5), Config.Instance.getConfigStrVal(
					64), fileName);
				try {
					response = service.getRemoteConfig(configFile);
				} catch (RetrofitError e) {
					if (ServiceHelper.shouldRetry(e)) {
						response = service.getRemoteConfig(configFile);
					} else {
						error = ServiceHelper.getErrorInfo(e);
					}
				}

				if (response == null) {
					if (error == null) {
						error = new ErrorInfo(12, String.format(
							"An error occurred while loading configuration data[%s] from the server.",
							fileName));
					}
					throw new AppException(error);
				}

				return ServiceHelper.getResponse(response, responseClass);
			}
		} catch (Exception e) {
			// ignore
		}

		throw new AppException(new ErrorInfo(2,
			"Cannot load configuration file."));
	}

	/**
	 * Retrofit endpoints that return the raw Response, so ServiceHelper can parse the body into
	 * whichever type each caller needs.
	 */
	private interface ServerConfigService {
		@GET("/{league}/{configfile}")
		Response getConfig(@Path("league") String league, @Path("configfile") String file);

		@GET("/configex/{channel}/{destination}")
		Response getServerConfigEx(@Path("channel") String channelID, @Path("destination") String destination);

		/**
		 * encode = false keeps the slashes from getRemoteConfigFile unescaped, so a multi-segment
		 * path maps to nested directories.
		 */
		@GET("/{configfile}")
		Response getRemoteConfig(@Path(value = "configfile", encode = false) String file);
	}
}
