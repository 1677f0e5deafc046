package com.melvoto.android.core.sal.ads;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * This class interfaces with the ads API.
 */
public enum  AdService{
    /**
     * A single-element enum, so only one AdService instance ever exists.
     */
    Instance;
    
    private interface AdRestService{
        @GET("/feed/ads/{targets}/{page}/{count}")
        Response getAds(
            @Path("targets") String targets,
            @Path("page") int page,
            @Path("count") int count);


        @GET("/changecount/ads/{lastmodifiedtimestamp}/{targets}")
        Response getChangeCount(
                @Path("lastmodifiedtimestamp") String timestamp,
                @Path("targets") String targets);
        
        @POST("/report")
        Response reportAds(
            @Body AdReport[] adReports);
    }
    
    public AdListingResponse getAdListing(String targets, int pageNumber, int pageSize) throws AppException {
        try{

            // The ads calls read their base URL from config key 109, while reportAds reads it from
            // key 110.
            AdRestService sService = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(109), true, AdRestService.class);
            ErrorInfo eInfo;
            Response response = null;
            eInfo = null;

            // Get the count based on the count in the config or sent in.
            int recordCount = (pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(209));

            try{
                //Make the service call
                response = sService.getAds(targets, pageNumber, recordCount);
            }
            catch (RetrofitError e){
                // One retry at most; a second RetrofitError is not caught here and reaches the
                // outer handler, which wraps it in an AppException.
                if(ServiceHelper.shouldRetry(e)){
                    response = sService.getAds(targets, pageNumber, recordCount);
                }
                else eInfo = ServiceHelper.getErrorInfo(e);
            }

            //We should have response here...
            //If we don't... we throw the error we caught or default if there is none
            if(response == null){
                //Use eInfo if !null else throw the default
                eInfo = eInfo != null ? eInfo : new ErrorInfo(12, "An error occurred while processing server data.");
                // Error code 12 is only used when no response came back and no ErrorInfo was
                // captured.
                throw new AppException(eInfo);
            }
            else{
                // Translate the JSON data to a response object
                return ServiceHelper.getResponse(response, AdListingResponse.class);
            }
        }
        catch(RetrofitError e){
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch(AppException e){
            // AppExceptions are rethrown unchanged, so the catch-all below does not re-wrap them
            // as unknown errors.
            throw e;
        }
        catch(Exception e){
            // Any other exception is logged and then reported with error code 1.
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * The timestamp is passed through as a path segment exactly as given.
     */
    public PaginatedServiceResponse getAdChangeCount(String lastModifiedDate, String targets) throws AppException{
        try{
            AdRestService sService = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(109), true, AdRestService.class);
            ErrorInfo eInfo;
            Response response = null;
            eInfo = null;
            
            try{
                //Make the service call
                response = sService.getChangeCount(lastModifiedDate, targets);
            }
            catch (RetrofitError e){
                if(ServiceHelper.shouldRetry(e)){
                    response = sService.getChangeCount(lastModifiedDate, targets);
                }
                else eInfo = ServiceHelper.getErrorInfo(e);
            }

            //We should have response here...
            //If we don't... we throw the error we caught or default if there is none
            if(response == null){
                //Use eInfo if !null else throw the default
                eInfo = eInfo != null ? eInfo : new ErrorInfo(12, "An error occurred while processing server data.");
                throw new AppException(eInfo);
            }
            else{
                // Translate the JSON data to a response object
                return ServiceHelper.getResponse(response, PaginatedServiceResponse.class);
            }
        }
        catch(RetrofitError e){
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch(AppException e){
            throw e;
        }
        catch(Exception e){
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }
    
    /**
     * This method has no outer try, so a RetrofitError during the retry and any exception from
     * getResponse reach the caller without being wrapped.
     */
    public ServiceResponse reportAds(AdReport[] reports) throws AppException{
        AdRestService sService = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(110), true, AdRestService.class);
        ErrorInfo eInfo;
        Response response = null;
        eInfo = null;
        
        try{
            //Make the service call
            response = sService.reportAds(reports);
        }
        catch (RetrofitError e){
            if(ServiceHelper.shouldRetry(e)){
                // Retried once, so the same reports can be posted twice if the first attempt
                // reached the server.
                response = sService.reportAds(reports);
            }
            else eInfo = ServiceHelper.getErrorInfo(e);
        }

        //We should have response here...
        //If we don't... we throw the error we caught or default if there is none
        if(response == null){
            //Use eInfo if !null else throw the default
            eInfo = eInfo != null ? eInfo : new ErrorInfo(12, "An error occurred while processing server data.");
            throw new AppException(eInfo);
        }
        else{
            // Translate the JSON data to a response object
            return ServiceHelper.getResponse(response, ServiceResponse.class);
        }
    }
}
