/*
 * Builds feed URLs from the configured server base and sends Volley requests through
 * ServiceHelper, with one method per endpoint shape, each reporting back through an
 * OperationDataListener. Each method wraps its response type in a listener that turns the server
 * envelope into a callback. Success yields code 0, the text "Success" and the payload; failure
 * yields an error code and the server message with null data. Transport errors go to the listener
 * that ServiceHelper.getErrorListener builds from the same dataListener. The enum has one constant
 * and declares no instance fields, so no state is kept between calls.
 */
package com.melvoto.android.core.sal.feed;

import android.text.TextUtils;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;

/**
 * Handles all the networking to the Feeds server layer
 */
public enum FeedService {
    /**
     * Sole constant, so callers reach every request as FeedService.Instance.
     */
    Instance;

    /**
     * Fully qualified class name, used as the log tag only by the category overload of
     * getFeedByName that logs its request.
     */
    private static final String TAG = FeedService.class.getName();

    /**
     * Performs a Volley API invocation to Feeds server
     */
    public void getFeedByName(final String feedName, String targets, int pageNumber, int pageSize, final OperationDataListener<FeedServiceBlockResponse> dataListener) {
        // The listener is created first so it can capture dataListener, then handed to
        // invokeGetAPI together with the expected response class.
        try {
            Response.Listener<FeedServiceBlockResponse> respListener = new Response.Listener<FeedServiceBlockResponse>() {
                @Override
                public void onResponse(FeedServiceBlockResponse response) {
                    // isSuccess from the response envelope picks the branch, and on success the
                    // whole response is passed on, not only its data.
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        // Error mapping repeated in every method here: a server errorCode of 5 is
                        // passed through and any other code becomes 12, so this path only reports
                        // 0, 5 or 12; for example errorCode 7 reaches the listener as 12.
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }

                        // On failure the data argument is null, so listeners must check the code
                        // before using it.
                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            // fall back to the configured page size (config key 202); 101 is the server URL
            pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(202);
            // Example: with base URL B, feedName News, targets All, pageNumber 2 and pageSize 0
            // with a configured size of 20, the request goes to B/feed/News/All/2/20; the values
            // are inserted as given.
            String url = String.format("%s/feed/%s/%s/%d/%d", Config.Instance.getConfigStrVal(101), feedName, targets, pageNumber, pageSize);

            ServiceHelper.invokeGetAPI(url, true, FeedServiceBlockResponse.class, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            // When ServiceHelper throws MalformedURLException the trace is only printed, and
            // dataListener gets no callback for that call.
            malEx.printStackTrace();
        }
    }

    /**
     * Invokes AIP to fetch the news feed by categories
     *
     * @param feedName     News
     * @param targets      All
     * @param pageNumber   Positive integer value which specifies Page Start value
     * @param pageSize     Positive integer value which specifies Page Size value
     * @param category     Category name, appended as a query parameter when not empty
     * @param className    Returning model class object Extends from ServiceResponse
     * @param dataListener Callback object to pass data back w/ responsiveness to UI threading model
     */
    public <T extends ServiceResponse> void getFeedByCategory(final String feedName, String targets, int pageNumber, int pageSize, String category, final Class<T> className, final OperationDataListener<T> dataListener) {
        // Generic over the response class so the caller chooses the parsed type; T must extend
        // ServiceResponse because the listener reads isSuccess, errorCode and errorMsg from it.
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }

                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(202);
            String url = String.format("%s/feed/%s/%s/%d/%d", Config.Instance.getConfigStrVal(101), feedName, targets, pageNumber, pageSize);
            // TextUtils.isEmpty is true for both null and "", so the query is added only for a
            // real category; with category Golf the URL above ends /2/20?category=Golf.
            if (!TextUtils.isEmpty(category)) {
                url += "?category=" + category;
            }

            ServiceHelper.invokeGetAPI(url, true, className, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * Invokes AIP to fetch the feed by name
     *
     * @param feedName     News
     * @param targets      All
     * @param pageNumber   Positive integer value which specifies Page Start value
     * @param pageSize     Positive integer value which specifies Page Size value
     * @param className    Returning model class object Extends from ServiceResponse
     * @param dataListener Callback object to pass data back w/ responsiveness to UI threading model
     */
    public <T extends ServiceResponse> void getFeedByName(final String feedName, String targets, int pageNumber, int pageSize, final Class<T> className, final OperationDataListener<T> dataListener) {
        // Builds the same path as the FeedServiceBlockResponse overload but parses the reply into
        // the caller's class.
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }

                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(202);
            String url = String.format("%s/feed/%s/%s/%d/%d", Config.Instance.getConfigStrVal(101), feedName, targets, pageNumber, pageSize);

            ServiceHelper.invokeGetAPI(url, true, className, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * Fetches the named feed with category=&lt;selected category&gt; as query parameter
     */
    public <T extends ServiceResponse> void getFeedByName(final String feedName, String targets, int pageNumber, int pageSize, final Class<T> className, String categorySelected,
                                                          final OperationDataListener<T> dataListener) {
        // Unlike getFeedByCategory, this overload always appends the category query, and it is the
        // only method here that logs the request before sending it.
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }

                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            pageSize = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(202);
            // String.format renders a null categorySelected as the text null, giving category=null
            // in that case.
            String url = String.format("%s/feed/%s/%s/%d/%d?category=%s",
                                       Config.Instance.getConfigStrVal(101),
                                       feedName, targets, pageNumber, pageSize, categorySelected);


            // Logs the outgoing URL under TAG before invokeGetAPI is called.
            ServiceHelper.logServerRequest(TAG, url, true, false, null, null);
            ServiceHelper.invokeGetAPI(url, true, className, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * Change count for the targets
     */
    public void getFeedChangeCount(String feedName, String lastModifiedDate, String targets, final OperationDataListener<PaginatedServiceResponse> dataListener) {
        // Requests a change count since lastModifiedDate, with no paging and no page-size
        // fallback; the reply is parsed as a plain PaginatedServiceResponse.
        try {
            Response.Listener<PaginatedServiceResponse> respListener = new Response.Listener<PaginatedServiceResponse>() {
                @Override
                public void onResponse(PaginatedServiceResponse response) {
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }

                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            // lastModifiedDate goes verbatim into a path segment, so its format is whatever the
            // caller supplies, e.g. B/changecount/News/<date>/All.
            String url = String.format("%s/changecount/%s/%s/%s", Config.Instance.getConfigStrVal(101), feedName, lastModifiedDate, targets);
            ServiceHelper.invokeGetAPI(url, true, PaginatedServiceResponse.class, respListener, ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * Get the Where To Watch Feed information
     * @param destinationID destinationID
     * @param contentType   contentType
     * @param targetType    target
     * @param dataListener  OperationDataListener
     */
    public void getWhereToWatchFeedInfo(int destinationID, int contentType, int targetType,
                                        final OperationDataListener<WhereToWatchInfo[]> dataListener) {
        // The only method here that POSTs: it sends a FeedRequestInfo body to the getfeed endpoint
        // instead of putting the parameters in the path.
        try {
            FeedRequestInfo reqInfo = new FeedRequestInfo();
            reqInfo.destination = destinationID;
            reqInfo.contentType = contentType;
            reqInfo.target = targetType;
            // lastCmsItemID is fixed at 0, while destination, contentType and target come straight
            // from the arguments.
            reqInfo.lastCmsItemID = 0;

            Response.Listener<FeedServiceWhereToWatchResponse> respListener
                    = new Response.Listener<FeedServiceWhereToWatchResponse>() {
                @Override
                public void onResponse(FeedServiceWhereToWatchResponse response) {
                    if (response.isSuccess) {
                        // Success delivers only response.data, the WhereToWatchInfo array, which
                        // is why the listener is typed on WhereToWatchInfo[] rather than on the
                        // envelope.
                        dataListener.onOperationComplete(0,
                                "Success", response.data);
                    } else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            String url = String.format("%s/getfeed", Config.Instance.getConfigStrVal(101));
            // The body class and reqInfo are passed as the request type and value, and
            // FeedServiceWhereToWatchResponse.class as the type the reply is parsed into.
            ServiceHelper.invokePostAPI(url, true, FeedRequestInfo.class, reqInfo,
                    FeedServiceWhereToWatchResponse.class, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }
}
