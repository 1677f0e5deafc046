/*
 * Singleton that reads and writes two named per-user property bags, one for favorites and one for
 * my shows, on a REST service through a Retrofit proxy. Each public method builds the proxy with
 * config entry 111 as the base URL, makes one call with at most one retry, and decodes the raw
 * Response with ServiceHelper.getResponse. The write methods put a JSON string inside a
 * PropertyBag: setUserFavorites serializes a UserFavorites with Gson, and setUserMyShows builds an
 * id map by hand. All four methods report failure only as AppException.
 */
package com.melvoto.android.core.sal.user;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public enum UserService {
    Instance;

    private UserService() {
    }

    /**
     * Bag name used as the GET path segment and as the PropertyBag name on POST, so what
     * setUserFavorites saves is what getUserFavorites reads.
     */
    private final String FAVORITES_PROPERTY = "UserFavorites";
    public PropertyBagResponse getUserFavorites() throws AppException {
        try {
            // The proxy is requested anew on each call, passing the current value of config entry
            // 111.
            UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);
            Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/propertybag/%s", Config.Instance.getConfigStrVal(111), FAVORITES_PROPERTY));
                r = service.getPropertyBag(FAVORITES_PROPERTY);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getPropertyBag(FAVORITES_PROPERTY);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            // r is still null in two cases: the error was not retried, which leaves errInfo set,
            // or the call returned null, which gets the generic code 12 error.
            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, PropertyBagResponse.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            // Anything else is logged, then reported as the code 1 error with the original
            // exception as its cause.
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Follows the same request and error path as getUserFavorites, but POSTs the bag and decodes a
     * plain ServiceResponse.
     */
    public ServiceResponse setUserFavorites(UserFavorites favorites) throws AppException {
        try {
            UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);
            // The whole UserFavorites object becomes one JSON string, so the request body carries
            // JSON nested as a string value.
            PropertyBag propertyBag = new PropertyBag(FAVORITES_PROPERTY, (new Gson()).toJson(favorites));
            Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("POST Request URL:%s/propertybag", Config.Instance.getConfigStrVal(111)));
                // The bag is serialized a second time only for this debug log.
                Logger.d(String.format("Request:%s", (new Gson().toJson(propertyBag, PropertyBag.class))));
                r = service.savePropertyBag(propertyBag);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.savePropertyBag(propertyBag);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, ServiceResponse.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    private final String MYSHOWS_PROPERTY = "favoriteEvents";
    /**
     * Identical to getUserFavorites except for the bag name it reads.
     */
    public PropertyBagResponse getUserMyShows() throws AppException {
        try {
            UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);
            Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/propertybag/%s", Config.Instance.getConfigStrVal(111), MYSHOWS_PROPERTY));
                r = service.getPropertyBag(MYSHOWS_PROPERTY);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getPropertyBag(MYSHOWS_PROPERTY);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, PropertyBagResponse.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Follows the same POST and error path as setUserFavorites. The value comes from
     * createMyShowsJson, so a null or empty list stores an empty object.
     */
    public ServiceResponse setUserMyShows(List<Integer> myShows) throws AppException {
        try {
            UserServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(111), true, UserServiceProxy.class);

            // The value is built by hand rather than with Gson.
            String json = createMyShowsJson(myShows);
            PropertyBag propertyBag = new PropertyBag(MYSHOWS_PROPERTY, json);


            Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("POST Request URL:%s/propertybag", Config.Instance.getConfigStrVal(111)));
                Logger.d(String.format("Request:%s", (new Gson().toJson(propertyBag, PropertyBag.class))));
                r = service.savePropertyBag(propertyBag);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.savePropertyBag(propertyBag);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, ServiceResponse.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Builds a JSON object that maps each id, written as a string key, to itself. For ids [5, 9]
     * the result is an opening brace, then the lines "5" : 5, and "9" : 9 on their own lines, then
     * a closing brace, with no comma after the last entry. Duplicate ids produce duplicate keys.
     */
    private String createMyShowsJson(List<Integer> ids) {
        StringBuilder json = new StringBuilder();
        json.append("{\n");
        if( ( ids != null) && (ids.size() > 0) ) {
            for( Integer id : ids) {
                json.append(String.format("\"%d\" : %d,\n", id, id));
            }

            // Remove last ,\n
            json.deleteCharAt(json.length() - 1);
            json.deleteCharAt(json.length() - 1);
        }
        json.append("\n}");

        return json.toString();
    }

    /**
     * Retrofit interface whose paths resolve against the base URL. GET reads a bag by name, and
     * POST sends the PropertyBag as the body. Both methods return the raw Response so the service
     * decodes it itself.
     */
    private interface UserServiceProxy {
        @GET("/propertybag/{propertyName}")
        Response getPropertyBag(@Path("propertyName") String propName);

        @POST("/propertybag")
        Response savePropertyBag(@Body PropertyBag propertyBag);
    }
}
