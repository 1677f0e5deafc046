/*
 * Performs blocking REST calls to a model data service through Retrofit, as a single enum
 * instance. Each fetch reads config key 112 and has ServiceHelper build a ModelRestService proxy
 * from it. It then makes the call, retries once when ServiceHelper.shouldRetry allows, and maps
 * the raw Response to the wanted class with ServiceHelper.getResponse. Every failure comes out as
 * AppException: Retrofit errors go through getErrorInfo, a missing response with no error gets
 * code 12, and any other exception is logged and wrapped with code 1. The three working methods
 * repeat this flow and differ only in the endpoint and the result type.
 */
package com.melvoto.android.core.sal.model1;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.MapFeedBlockResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Implements REST based Model service retrieval calls
 *
 */

public enum ModelService {
    /**
     * The only constant; the enum keeps no fields, so calls share no state.
     */
    Instance;

    /**
     * Retrieves server related object, mapping values to specified object class
     *
     * @param objectId      Id of the server object
     * @param responseClass Class used to map returned server data to
     * @return The server object mapped to the response class
     * @throws AppException
     */
    public <T> T getServerObject(int objectId, Class<T> responseClass) throws AppException {
        try {
            // Read on every call, so a changed config value is picked up by the next request.
            final String agResStr = Config.Instance.getConfigStrVal(112);
            final ModelRestService rest = ServiceHelper.getRestServiceObject(agResStr, true, ModelRestService.class);
            Response response = null;

            ErrorInfo errInfo = null;
            try {
                // A retryable failure gets exactly one more attempt. A RetrofitError from that
                // second attempt is not caught here; it reaches the outer handler and is wrapped
                // with its error info.
                response = rest.getItem(objectId);
            } catch (final RetrofitError error) {
                if (ServiceHelper.shouldRetry(error))
                    response = rest.getItem(objectId);
                else
                    errInfo = ServiceHelper.getErrorInfo(error);
            }

            // A null response means either a non-retryable error whose info is already stored, or
            // a call that returned null without throwing, which falls back to code 12.
            if (response == null) {
                if (errInfo == null)
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                throw new AppException(errInfo);
            }

            // Any failure while mapping that is neither Retrofit's nor an AppException ends in the
            // generic handler and is reported as code 1.
            return ServiceHelper.getResponse(response, responseClass);

        } catch (final RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (final AppException ae) {
            throw ae;
        } catch (final Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Not implemented; always returns null.
     *
     * @param idList        Ids of the server objects
     * @param responseClass Class used to map returned server data to
     * @return null
     * @throws AppException
     */
    public <T> List<T> getServerObjects(List<Integer> idList, Class<T> responseClass) throws AppException {
        // Callers get null rather than an empty list and must check for it before iterating.
        return null;
    }

    /**
     * Uses the same getitem endpoint and the same flow as getServerObject, with the result type
     * fixed to MapFeedBlockResponse.
     */
    public MapFeedBlockResponse getMapPin(int mapPinId) throws AppException {
        try {
            final String agResStr = Config.Instance.getConfigStrVal(112);
            final ModelRestService rest = ServiceHelper.getRestServiceObject(agResStr, true, ModelRestService.class);
            Response response = null;

            ErrorInfo errInfo = null;
            try {
                response = rest.getItem(mapPinId);
            } catch (final RetrofitError error) {
                if (ServiceHelper.shouldRetry(error))
                    response = rest.getItem(mapPinId);
                else
                    errInfo = ServiceHelper.getErrorInfo(error);
            }

            if (response == null) {
                if (errInfo == null)
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(response, MapFeedBlockResponse.class);

        } catch (final RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (final AppException ae) {
            throw ae;
        } catch (final Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Sends a POST to the maps feed path for the given model definition and maps the result to
     * BusinessFeedBlockArrayResponse, with the same retry and error handling as the other fetches.
     */
    public BusinessFeedBlockArrayResponse getMapObject(int modelDefinitionID) throws AppException {
        try {
            final String agResStr = Config.Instance.getConfigStrVal(112);
            final ModelRestService rest = ServiceHelper.getRestServiceObject(agResStr, true, ModelRestService.class);
            Response response = null;

            ErrorInfo errInfo = null;
            try {
                response = rest.getModelArray(modelDefinitionID);
            } catch (final RetrofitError error) {
                if (ServiceHelper.shouldRetry(error))
                    response = rest.getModelArray(modelDefinitionID);
                else
                    errInfo = ServiceHelper.getErrorInfo(error);
            }

            if (response == null) {
                if (errInfo == null)
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(response, BusinessFeedBlockArrayResponse.class);

        } catch (final RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (final AppException ae) {
            throw ae;
        } catch (final Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Returns raw Retrofit Responses so that ServiceHelper.getResponse can map each one to the
     * class the caller needs.
     */
    private interface ModelRestService {
        @GET("/data/getitem/{itemid}")
        Response getItem(@Path("itemid") int itemid);

        /**
         * The request carries no body; the model definition id and the fixed segments 1 and 100
         * are all in the path, so callers cannot vary the last two.
         */
        @POST("/data/feed/maps/{modelDefinitionID}/1/100")
        Response getModelArray(@Path("modelDefinitionID") int modelDefinitionID);
    }
}
