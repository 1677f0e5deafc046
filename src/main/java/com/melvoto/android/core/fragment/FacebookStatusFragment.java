/*
 * Posts a status, tied to the Facebook place passed in through newInstance, to the user's feed.
 * The Post button calls postStatus, which logs in first when there is no access token;
 * onFacebookLoginSuccess then calls postStatus again. The request is a Graph POST to me/feed with
 * a message and a place id. Success shows a toast and finishes the host activity; failure shows a
 * toast and keeps the screen so the user can try again. mOperation blocks a second post while one
 * is in flight.
 */
package com.melvoto.android.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a status checked in at a Facebook place to the user's feed, logging in to Facebook first
 * when needed; the screen closes once the status is posted.
 */
public class FacebookStatusFragment extends FacebookBaseFragment {

    /**
     * Argument keys written by newInstance and read back through getArguments.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_PLACE_ID = "placeid";
    private static final String ARG_LATITUDE = "latitude";
    private static final String ARG_LONGITUDE = "longitude";

    /**
     * Holds the status text; postStatus reads it each time it runs, so the typed text survives a
     * login round trip.
     */
    private EditText mStatusText;

    /**
     * UpdateStatus while a post is in flight, None otherwise; postStatus returns early while it is
     * set, so repeated taps post only once.
     */
    private SocialManager.FacebookOperation mOperation = SocialManager.FacebookOperation.None;
    /**
     * Holds the operation to run after a login; onFacebookLoginSuccess runs postStatus only when
     * this is UpdateStatus.
     */
    private SocialManager.FacebookOperation mPendingOperation = SocialManager.FacebookOperation.None;

    /**
     * The fragment must be created through this factory: onCreateView and postStatus read the
     * arguments, and without setArguments getArguments() returns null.
     */
    public static FacebookStatusFragment newInstance(String name, String placeId, double latitude, double longitude) {
        FacebookStatusFragment fragment = new FacebookStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_PLACE_ID, placeId);
        args.putDouble(ARG_LATITUDE, latitude);
        args.putDouble(ARG_LONGITUDE, longitude);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_status, container, false);
        ((TextView) view.findViewById(R.id.txtPlaceName)).setText(getArguments().getString(ARG_NAME));
        mStatusText = (EditText) view.findViewById(R.id.editStatus);
        view.findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postStatus();
            }
        });
        return view;
    }

    private void postStatus() {
        // A post or login is already running, so this call is dropped instead of queued.
        if (mOperation != SocialManager.FacebookOperation.None) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // The text stays in the field; after a successful login, onFacebookLoginSuccess calls
            // postStatus again and sends it.
            loginToFacebook(SocialManager.FacebookOperation.UpdateStatus);
            return;
        }

        JSONObject status = new JSONObject();
        try {
            // The Graph feed request takes the typed text as the message and the place id as the
            // place.
            status.put("message", mStatusText.getText().toString());
            status.put("place", getArguments().getString(ARG_PLACE_ID));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // Marked before the request is built, so a tap during the request hits the guard above.
        setFacebookOperation(SocialManager.FacebookOperation.UpdateStatus);
        showProgressAnimation(true);
        GraphRequest.newPostRequest(accessToken, "me/feed", status, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The state is reset and the progress hidden before the isAdded check, so they are
                // cleared even when the fragment has left the screen.
                setFacebookOperation(SocialManager.FacebookOperation.None);
                showProgressAnimation(false);
                if (!isAdded()) {
                    return;
                }
                if (response.getError() == null) {
                    Toast.makeText(getActivity(), R.string.facebook_status_posted, Toast.LENGTH_LONG).show();
                    // A successful post closes the whole host activity, not just this fragment.
                    getActivity().finish();
                } else {
                    Logger.e("Facebook status post failed: " + response.getError());
                    // On failure the screen stays with the text intact, and mOperation is already
                    // None, so Post can be tapped again.
                    Toast.makeText(getActivity(), R.string.facebook_status_error, Toast.LENGTH_LONG).show();
                }
            }
        }).executeAsync();
    }

    @Override
    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject object, GraphResponse response) {
        // The login is over, so the operation is cleared before any pending work runs.
        setFacebookOperation(SocialManager.FacebookOperation.None);
        // Only a login started by postStatus resumes posting; the pending mark is cleared first so
        // it runs once.
        if (getFacebookPendingOperation() == SocialManager.FacebookOperation.UpdateStatus) {
            setFacebookPendingOperation(SocialManager.FacebookOperation.None);
            postStatus();
        }
    }

    @Override
    protected void onFacebookLoginCancelled() {
        // A cancelled login clears both states silently; the user can tap Post again.
        setFacebookOperation(SocialManager.FacebookOperation.None);
        setFacebookPendingOperation(SocialManager.FacebookOperation.None);
    }

    @Override
    protected void onFacebookLoginError(FacebookException exception) {
        Logger.logException(exception);
        setFacebookOperation(SocialManager.FacebookOperation.None);
        setFacebookPendingOperation(SocialManager.FacebookOperation.None);
        // A login error clears both states as well, and also tells the user.
        Toast.makeText(getActivity(), R.string.error_generic_fb_login, Toast.LENGTH_LONG).show();
    }

    @Override
    public SocialManager.FacebookOperation getFacebookOperation() {
        return mOperation;
    }

    @Override
    public void setFacebookOperation(SocialManager.FacebookOperation socialFacebookOperation) {
        mOperation = socialFacebookOperation;
    }

    @Override
    public SocialManager.FacebookOperation getFacebookPendingOperation() {
        return mPendingOperation;
    }

    @Override
    public void setFacebookPendingOperation(SocialManager.FacebookOperation socialFacebookOperation) {
        mPendingOperation = socialFacebookOperation;
    }
}
