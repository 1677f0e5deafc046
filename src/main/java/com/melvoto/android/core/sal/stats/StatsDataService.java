/*
 * Builds stats endpoint URLs and posts requests through ServiceHelper, turning each reply into an
 * OperationDataListener callback. One overload sends a StatDataRequest body to a fixed "/stat/get"
 * path. The other methods send no body: when the college stats helper's type check matches, they
 * use the category string as the whole URL; otherwise they format a v2 or v3 path from config key
 * 104 and the helper's endpoint key. A successful reply is reported with code 0 and the response,
 * and a failed one with code 12, an error message and null data. Request errors go through
 * ServiceHelper.getErrorListener, while a MalformedURLException is only printed.
 */
package com.melvoto.android.core.sal.stats;

import com.android.volley.Response;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.interfaces.CollegeStatsHelper;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;
import java.util.List;

/**
 * Single-constant enum used as a singleton; callers reach every method through Instance.
 */
public enum StatsDataService {
	Instance;

	final private static String TAG = StatsDataService.class.getName();
	
	/**
	 * Posts a body built from config keys 18 and 19, the request type's name and the optional id
	 * and values. For example, dataType Schedule sends req "Schedule".
	 */
	public <T extends ServiceResponse> void makeStatsServiceCall(final Class<T> respClass, StatsRequestType dataType, String dataId, List<String> values, final OperationDataListener<T>dataListener) {

		try {
			StatDataRequest reqInfo = new StatDataRequest();
			reqInfo.sport =  Config.Instance.getConfigStrVal(18);
			reqInfo.team =  Config.Instance.getConfigStrVal(19);
			reqInfo.req = dataType.toString();
			// When dataId is null, param is not assigned and keeps whatever value StatDataRequest
			// gives it.
			if (dataId != null)
				reqInfo.param = dataId;
			reqInfo.data = values;

			com.android.volley.Response.Listener<T> respListener = new com.android.volley.Response.Listener<T>() {
				@Override
				public void onResponse(T response) {

					// This listener reads isSuccess with no null check on the response, unlike the
					// listeners in the other methods.
					if (response.isSuccess) {
						dataListener.onOperationComplete(0, "Success", response);
					} else {
						dataListener.onOperationComplete(12, response.errorMsg, null);
					}
				}
			};


			// If key 114 yields a base value B, the URL is "B/stat/get".
			final String serviceEndPoint = String.format("%s/stat/get", Config.Instance.getConfigStrVal(114));
			ServiceHelper.logServerRequest(TAG, serviceEndPoint, true, false, null, null);
			// The request class and reqInfo are passed as the body. Errors from the request reach
			// the listener built by getErrorListener from the same dataListener.
			ServiceHelper.invokePostAPI(serviceEndPoint, true, StatDataRequest.class, reqInfo, respClass, respListener, ServiceHelper.getErrorListener(dataListener));

		}catch(MalformedURLException malEx ){
		// Only printed, so this code makes no dataListener callback for this failure.
		malEx.printStackTrace();
	} 
	return;
	}

	/**
	 * Schedule fetch with no request body; category is either the full URL (remote type) or a
	 * sport name used to build the path.
	 */
	public <T extends ServiceResponse> void makeStatsServiceCall(final Class<T> respClass, final OperationDataListener<T>dataListener, String category) {

			try {

				Response.Listener<T> respListener = new Response.Listener<T>() {
					@Override
					public void onResponse(T response) {

						// A null reply is reported as code 12 with "Server Error." instead of
						// being read.
						if (response != null) {
							if (response.IsSuccess)
								dataListener.onOperationComplete(0, "Success", response);
							else {
								dataListener.onOperationComplete(12, response.errorMsg, null);
							}
						} else {
							dataListener.onOperationComplete(12, "Server Error.", null);
						}
					}
				};
				
				String serviceEndPoint = "";
				// In remote mode the caller supplies the complete endpoint as category, and no
				// config values are read.
				if(BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.REMOTE.getValue()){
					serviceEndPoint = category;
				}
				else{
					// "football", in any letter case, selects the v3 cfb schedule with
					// allgames=true, and the sport name does not appear in that URL.
					if(category != null && category.equalsIgnoreCase("football")){
						serviceEndPoint = String.format("%s/api/v3/%s/stats/schedule/cfb?allgames=true", Config.Instance.getConfigStrVal(104), CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey());
					}
					else{
						// Other categories are appended to the v2 path; "basketball" gives "<key
						// 104>/api/v2/<endPointKey>/stats/schedule/basketball".
						serviceEndPoint = String.format("%s/api/v2/%s/stats/schedule/" + category, Config.Instance.getConfigStrVal(104), CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey());
					}
				}

				ServiceHelper.logServerRequest(TAG, serviceEndPoint, true, false, null, null);
				// The body class and body are null here, so only respClass and the listeners
				// describe the exchange.
				ServiceHelper.invokePostAPI(serviceEndPoint, true, null, null, respClass, respListener, ServiceHelper.getErrorListener(dataListener));

			}catch(MalformedURLException malEx ){
				malEx.printStackTrace();
			} 
			return;
	}

	/**
	 * Team fetch; outside remote mode, category fills the teams segment of the v3 cfb path.
	 */
	public <T extends ServiceResponse> void makeV3StatsServiceCall(final Class<T> respClass, final OperationDataListener<T>dataListener, String category) {

		try {

			Response.Listener<T> respListener = new Response.Listener<T>() {
				@Override
				public void onResponse(T response) {

					if (response != null) {
						if (response.IsSuccess)
							dataListener.onOperationComplete(0, "Success", response);
						else {
							dataListener.onOperationComplete(12, response.errorMsg, null);
						}
					} else {
						dataListener.onOperationComplete(12, "Server Error.", null);
					}
				}
			};

			String serviceEndPoint = "";
			if(BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.REMOTE.getValue()){
				serviceEndPoint = category;
			}
			else{
				// With category "abc", the URL is "<key
				// 104>/api/v3/<endPointKey>/teams/abc/get/cfb".
				serviceEndPoint = String.format("%s/api/v3/%s/teams/%s/get/cfb", Config.Instance.getConfigStrVal(104), CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey(), category);
			}

			ServiceHelper.logServerRequest(TAG, serviceEndPoint, true, false, null, null);
			ServiceHelper.invokePostAPI(serviceEndPoint, true, null, null, respClass, respListener, ServiceHelper.getErrorListener(dataListener));

		}catch(MalformedURLException malEx ){
			malEx.printStackTrace();
		}
		return;
	}

	/**
	 * Standings fetch, built like the team fetch but with category placed directly after the
	 * endpoint key.
	 */
	public <T extends ServiceResponse> void makeV3StandingsServiceCall(final Class<T> respClass, final OperationDataListener<T>dataListener, String category) {

		try {

			Response.Listener<T> respListener = new Response.Listener<T>() {
				@Override
				public void onResponse(T response) {

					if (response != null) {
						if (response.IsSuccess)
							dataListener.onOperationComplete(0, "Success", response);
						else {
							dataListener.onOperationComplete(12, response.errorMsg, null);
						}
					} else {
						dataListener.onOperationComplete(12, "Server Error.", null);
					}
				}
			};

			String serviceEndPoint = "";
			// Unlike the sibling methods, this one compares the type with the literal 1 rather
			// than with STATS_TYPE.REMOTE.getValue().
			if(BaseApplication.theInstance().getCollegeStatsHelper().getType() == 1){
				serviceEndPoint = category;
			}
			else{
				// With category "abc", the URL is "<key 104>/api/v3/<endPointKey>/abc/get/cfb".
				serviceEndPoint = String.format("%s/api/v3/%s/%s/get/cfb", Config.Instance.getConfigStrVal(104), CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey(), category);
			}

			ServiceHelper.logServerRequest(TAG, serviceEndPoint, true, false, null, null);
			ServiceHelper.invokePostAPI(serviceEndPoint, true, null, null, respClass, respListener, ServiceHelper.getErrorListener(dataListener));

		}catch(MalformedURLException malEx ){
			malEx.printStackTrace();
		}
		return;
	}

	/**
	 * Player stats fetch; category precedes the "/stats/get/cfb" suffix.
	 */
	public <T extends ServiceResponse> void makePlayerServiceCall(final Class<T> respClass, final OperationDataListener<T>dataListener, String category) {

		try {

			Response.Listener<T> respListener = new Response.Listener<T>() {
				@Override
				public void onResponse(T response) {

					if (response != null) {
						if (response.IsSuccess)
							dataListener.onOperationComplete(0, "Success", response);
						else {
							dataListener.onOperationComplete(12, response.errorMsg, null);
						}
					} else {
						dataListener.onOperationComplete(12, "Server Error.", null);
					}
				}
			};

			String serviceEndPoint = "";
			if(BaseApplication.theInstance().getCollegeStatsHelper().getType() == CollegeStatsHelper.STATS_TYPE.REMOTE.getValue()){
				serviceEndPoint = category;
			}
			else{
				// With category "abc", the URL is "<key
				// 104>/api/v3/<endPointKey>/abc/stats/get/cfb".
				serviceEndPoint = String.format("%s/api/v3/%s/%s/stats/get/cfb", Config.Instance.getConfigStrVal(104), CoreApplication.getInstance().getCollegeStatsHelper().getEndPointKey(), category);
			}

			ServiceHelper.logServerRequest(TAG, serviceEndPoint, true, false, null, null);
			ServiceHelper.invokePostAPI(serviceEndPoint, true, null, null, respClass, respListener, ServiceHelper.getErrorListener(dataListener));

		}catch(MalformedURLException malEx ){
			malEx.printStackTrace();
		}
		return;
	}

}
