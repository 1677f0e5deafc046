/*
 * Requests a live stream URL from a JSON-RPC style POST service once the activity is created, and
 * loads the returned URL into the inherited web view. getStreamReqBean builds the request from
 * string resources and the user info held by AuthManager. The success and error listeners both
 * stop the progress animation, and they show an error toast whenever no URL comes back.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symenix.android.base.sal.auth.EditUser;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.liveStream.CustomerData;
import com.melvoto.android.core.sal.liveStream.FlowDescription;
import com.melvoto.android.core.sal.liveStream.LiveStreamRequest;
import com.melvoto.android.core.sal.liveStream.LiveStreamResponse;
import com.melvoto.android.core.sal.liveStream.Params;
import com.melvoto.android.core.sal.liveStream.Result;

/**
 * Fragment that displays the live stream URL in a webview.
 */
public class LiveStreamFragment extends WebViewFragment
{
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after super, once the fragment has an activity; building the request reads string
        // resources through getString, which needs the fragment to be attached.
        initStreamAPI();
    }

    private void initStreamAPI()
    {
        try
        {
            // The animation is turned off again in each listener and in the catch block below, so
            // every way the request can end hides it.
            showProgressAnimation(true);

            final Response.Listener<LiveStreamResponse> responseListener = new Response.Listener<LiveStreamResponse>()
            {
                @Override
                public void onResponse(LiveStreamResponse authServiceResponse)
                {
                    Log.d("", "onResponse(): authServiceResponse = " + authServiceResponse);

                    // Volley delivers the response later, possibly after the fragment has left its
                    // activity, so UI work that needs a context is guarded by getActivity().
                    if (getActivity() != null)
                    {
                        showProgressAnimation(false);
                    }

                    // A missing response, result or URL is handled the same way as a network
                    // error: an error toast is shown and no page is loaded.
                    if (authServiceResponse == null || authServiceResponse.getResult() == null || authServiceResponse.getResult().getUrl() == null)
                    {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.live_stream_error), Toast.LENGTH_LONG).show();
                    } else
                    {
                        final Result result = authServiceResponse.getResult();
                        // The URL is kept in the inherited mUrl field before the web view loads
                        // it.
                        mUrl = result.getUrl();
                        mWebView.loadUrl(mUrl);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    Log.d("", "onErrorResponse(): volleyError = " + volleyError);

                    if (getActivity() != null)
                    {
                        showProgressAnimation(false);

                        Toast.makeText(getActivity(), getString(R.string.live_stream_error), Toast.LENGTH_LONG).show();
                    }
                }
            };

            // ServiceHelper is given the request and response classes along with both listeners;
            // the result reaches this fragment only through those two callbacks.
            ServiceHelper.invokePostAPI(getString(R.string.live_stream_url), true, LiveStreamRequest.class,
                    getStreamReqBean(), LiveStreamResponse.class, responseListener, errorListener);
        } catch (Exception e)
        {
            // Any exception while building or sending the request also stops the animation, so the
            // spinner does not stay on.
            e.printStackTrace();

            showProgressAnimation(false);
        }
    }

    /**
     * Builds a JSON-RPC 2.0 request for method prepareRemoteAuth whose params hold a publisher
     * token, customer data (email, country, currency, locale) and an offer id. Every value comes
     * from string resources except the email, which comes from AuthManager. Returns null when
     * AuthManager has no user info or that info has no email, and in that case no params are
     * attached.
     */
    private LiveStreamRequest getStreamReqBean()
    {
        LiveStreamRequest req = new LiveStreamRequest();
        req.setMethod("prepareRemoteAuth");

        Params params = new Params();
        params.setPublisherToken(getString(R.string.live_stream_publisher_token));

        CustomerData customerData = new CustomerData();
        EditUser editUser = AuthManager.Instance.getUserInfo();
        if (editUser == null || editUser.email == null)
        {
            req = null;
        } else
        {
            customerData.setEmail(editUser.email);
            customerData.setCountry(getString(R.string.live_stream_country));
            customerData.setCurrency(getString(R.string.live_stream_country_currency));
            customerData.setLocale(getString(R.string.live_stream_locale));

            FlowDescription flowDescription = new FlowDescription();
            flowDescription.setOfferId(getString(R.string.live_stream_offer_id));

            params.setFlowDescription(flowDescription);
            params.setCustomerData(customerData);
            req.setParams(params);
            req.setJsonrpc("2.0");
            req.setId("1");
        }

        return req;
    }
}
