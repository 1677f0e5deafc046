/*
 * Base for fragments that sign in with Facebook and then fetch the user's profile. loginToFacebook
 * creates a CallbackManager, registers a callback on the shared LoginManager and starts a login
 * asking for email and public_profile. onActivityResult passes results to that manager so the
 * callback can fire. On success, getFacebookMeInfo makes an asynchronous Graph "me" request for
 * id, name and location and passes the result to onFacebookLoginSuccess. Cancel and error go to
 * their own hooks, whose defaults only log.
 */
package com.melvoto.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.SocialManager;

import java.util.Arrays;

import org.json.JSONObject;

public abstract class FacebookBaseFragment extends LoginHelperFragment{
    /**
     * Null until loginToFacebook first runs, and replaced by a new instance on each call.
     */
    protected CallbackManager mFBCallbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive before any login has started are not forwarded.
        if(mFBCallbackManager != null) {
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void loginToFacebook() {
        // A new manager and callback are registered for each login attempt.
        mFBCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFBCallbackManager,
                // Callback registration
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d("Faceboook login is successful. Getting user info...");

                        getFacebookMeInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        onFacebookLoginCancelled();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onFacebookLoginError(exception);
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Marks a login as running, with pendingOperation to be carried out once it has succeeded, and
     * starts it.
     */
    protected void loginToFacebook(SocialManager.FacebookOperation pendingOperation) {
        // The setters below do nothing in this class, so recording the operation and the pending
        // one only has an effect in subclasses that override them.
        setFacebookOperation(SocialManager.FacebookOperation.Login);
        setFacebookPendingOperation(pendingOperation);
        loginToFacebook();
    }

    protected void getFacebookMeInfo(final AccessToken accessToken) {
        // A missing token goes to the error hook instead of making a Graph request.
        if(accessToken == null) {
            Logger.e("Facebook accessToken is null");

            FacebookException exception = new FacebookException("accessToken is null");
            onFacebookLoginError(exception);
        } else {
            // Request the current user's profile fields.
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // The token is captured from the enclosing call, so the success hook
                            // gets it together with the profile JSON and the raw response.
                            onFacebookLoginSuccess(accessToken, object, response);
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,location");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    protected void onFacebookLoginCancelled() {
        Logger.d("Warning: onFacebookLoginCancelled has not been overridden by derived class!");
    }

    protected void onFacebookLoginError(FacebookException exception) {
        Logger.d("Warning: onFacebookLoginError has not been overridden by derived class!");
    }

    protected void onFacebookLoginSuccess(AccessToken accessToken, JSONObject object, GraphResponse response) {
        Logger.d("Warning: onFacebookLoginSuccess has not been overridden by derived class!");
    }

    /**
     * These always report None and the setters store nothing. A subclass that needs to track
     * operations overrides both the getter and the setter.
     */
    public SocialManager.FacebookOperation getFacebookOperation() {
        return SocialManager.FacebookOperation.None;
    }

    public void setFacebookOperation(SocialManager.FacebookOperation socialFacebookOperation) {
    }

    public SocialManager.FacebookOperation getFacebookPendingOperation() {
        return SocialManager.FacebookOperation.None;
    }

    public void setFacebookPendingOperation(SocialManager.FacebookOperation socialFacebookOperation) {
    }

}
