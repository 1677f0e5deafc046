/*
 * Fetches app version info for this app's channel from the version endpoint and converts the reply
 * into an AppVersionResponse. The call passes the channel ID and a fixed "android" platform, and
 * is retried once when ServiceHelper.shouldRetry accepts the failure. Failures are reported to the
 * caller as AppException.
 */
package com.melvoto.android.core.sal.app;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ServiceHelper;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * This class interfaces with the app version API.
 */
public enum AppInfoService{
    /**
     * The single enum constant is the shared instance, and the enum keeps no state of its own.
     */
    Instance;
    
    /**
     * Retrofit maps this interface to HTTP calls: the channel ID fills the path and the platform
     * goes into the query string.
     */
    private interface AppService{
        @GET("/appVersion/{channelid}")
        Response getAppVersion(@Path("channelid") int channelID, @Query("platform") String os);
    }
    
    public AppVersionResponse getUpgradeInfo() throws AppException {
        try{

            // A client is requested on every call, using the base URL string stored under config
            // key 113.
            AppService sService = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(113), false, AppService.class);
            ErrorInfo eInfo;
            Response response = null;
            eInfo = null;

            try{
                //Make the service call
                Logger.d(String.format("GET Request URL:%s/appVersion/%s?platform=android", Config.Instance.getConfigStrVal(113), CoreApplication.getInstance().getChannelID()));
                response = sService.getAppVersion(Integer.valueOf(CoreApplication.getInstance().getChannelID()), "android");
            }
            catch (RetrofitError e){
                // Only one retry is made; if the retry also throws RetrofitError, it escapes this
                // inner catch and the outer handler wraps it.
                if(ServiceHelper.shouldRetry(e)){
                    Logger.d(String.format("Retrying GET Request URL:%s/appVersion/%s?platform=android", Config.Instance.getConfigStrVal(113), CoreApplication.getInstance().getChannelID()));
                    response = sService.getAppVersion(Integer.valueOf(CoreApplication.getInstance().getChannelID()), "android");
                }
                else eInfo = ServiceHelper.getErrorInfo(e);
            }

            //We should have response here...
            //If we don't... we throw the error we caught or default if there is none
            if(response == null){
                //Use eInfo if !null else throw the default
                eInfo = eInfo != null ? eInfo : new ErrorInfo(12, "An error occurred while processing server data.");
                // Reached when the first call failed without a retry, leaving its error info in
                // eInfo, or when a call returned null, which uses the default error.
                throw new AppException(eInfo);
            }
            else{
                // Translate the JSON data to a response object
                return ServiceHelper.getResponse(response, AppVersionResponse.class);
            }
        }
        catch(RetrofitError e){
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch(AppException e){
            // Rethrown unchanged so the AppException from the null-response branch is not
            // rewrapped as an unknown error.
            throw e;
        }
        catch(Exception e){
            // Anything else is logged, then wrapped with error code 1 so that callers only see
            // AppException.
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }
}
