package com.melvoto.android.core.sal.auth;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.StringHelper;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.android.base.sal.auth.ExternalAccount;
import com.symenix.android.base.sal.auth.LoginInfo;
import com.symenix.android.base.sal.auth.NewExternalUser;
import com.symenix.android.base.sal.auth.NewUser;
import com.symenix.android.base.sal.auth.ResetPassword;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.IDResponse;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.mime.TypedString;

/**
 * Single enum instance; every call reads the service base URL from config key 103 at call time.
 */
public enum AuthService {
    Instance;

    /**
     * Authentication web service.
     */
    private interface CloudAuthService
    {
        @POST("/adduser")
        retrofit.client.Response createUser(@Body NewUser userInfo);

        /**
         * Shares the /adduser endpoint with createUser; only the body type differs.
         */
        @POST("/adduser")
        retrofit.client.Response createExternalUser(@Body
                NewExternalUser externalUser);

        @POST("/login")
        retrofit.client.Response login(@Body LoginInfo loginInfo);

        @POST("/edituser")
        retrofit.client.Response editUser(@Body EditUser editInfo);

        @POST("/linkwithfacebook")
        retrofit.client.Response linkExternalAccount(@Body ExternalAccount externalAccount);

        @POST("/unlinkwithfacebook")
        retrofit.client.Response unlinkExternalAccount(@Body ExternalAccount externalAccount);

        @POST("/resetpassword")
        retrofit.client.Response resetPassword(@Body ResetPassword userEmail);

        @GET("/getsegments")
        retrofit.client.Response getUserSegments();

        /**
         * The body is sent as a plain string.
         */
        @POST("/addsegments")
        retrofit.client.Response addUserSegments(@Body TypedString segmentCSV);

        @POST("/replacesegments")
        retrofit.client.Response updateUserSegments(@Body TypedString segmentCSV);
    }

    /**
     * Create a new user by registering with a new local account.
     * @param userInfo
     *      The request data which specifies the information about the new user.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void createUser(final NewUser userInfo, final Response.Listener<AuthServiceResponse> respListener,
                           final Response.ErrorListener errListener) {

        // The URL is built before the try, so a config lookup failure is not caught here.
        String url = String.format("%s/adduser", Config.Instance.getConfigStrVal(103));
        try {
            // Works on a copy so the caller's NewUser keeps its own authSrc.
            NewUser newUser = new NewUser(userInfo);
            // Both of these auth source values are sent as 0, the local source; any other value is
            // sent unchanged.
            if (newUser.authSrc == 1073741824 || newUser.authSrc == 65536)
            {
                // User can optionally set the auth source but we treat that to be
                // same as the pre-configured auth source type, that is local !
                newUser.authSrc = 0;
            }

            // The false flag is passed for adduser and login, while calls on an existing account
            // pass true.
            ServiceHelper.invokePostAPI(url, false, NewUser.class, newUser, AuthServiceResponse.class,
                    respListener, errListener);
        }
        catch (MalformedURLException malEx)
        {
            // A malformed URL is only printed, so neither listener is ever called and the caller
            // gets no result.
            malEx.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Create a new user by registering with a new local account.
     * @param userInfo
     *      The request data which specifies the information about the new user.
     */
    public AuthServiceResponse createUser(final NewUser userInfo) throws AppException {

        // Same auth source mapping as the asynchronous createUser, so both paths send the same
        // body.
        NewUser newUser = new NewUser(userInfo);
        if (newUser.authSrc == 1073741824 || newUser.authSrc == 65536)
        {
            // User can optionally set the auth source but we treat that to be
            // same as the pre-configured auth source type, that is local !
            newUser.authSrc = 0;
        }

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), false,
                CloudAuthService.class);

        try
        {
            retrofit.client.Response r = service.createUser(newUser);
            // Decoding failures inside getResponse are reported through the AppException branch.
            return ServiceHelper.getResponse(r, AuthServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Creates a new user which authenticates with an external account like Facebook.
     * @param externalUser
     *      The account information.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void createExternalUser(final NewExternalUser externalUser, final Response.Listener<AuthServiceResponse> respListener,
                           final Response.ErrorListener errListener) {

        String url = String.format("%s/adduser", Config.Instance.getConfigStrVal(103));
        try {
            ServiceHelper.invokePostAPI(url, false, NewExternalUser.class, externalUser, AuthServiceResponse.class,
                    respListener, errListener);
        }
        catch (MalformedURLException malEx)
        {
            malEx.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Creates a new user which authenticates with an external account like Facebook.
     * @param externalUser
     *      The account information.
     */
    public AuthServiceResponse createExternalUser(final NewExternalUser externalUser) throws AppException {

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), false,
                CloudAuthService.class);

        try
        {
            retrofit.client.Response r = service.createExternalUser(externalUser);
            return ServiceHelper.getResponse(r, AuthServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Login with the specified user credentials.
     * @param authSource
     *      The authentication source. Supported values are:
     *          0: for "local"
     *          1: for "Facebook"
     * @param loginId
     *      The ID of the user who is logging in.
     * @param password
     *      The password required to login.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void loginUser(int authSource, String loginId, String password, final Response.Listener<AuthServiceResponse> respListener,
                           final Response.ErrorListener errListener) {

        // Same mapping to 0 as in createUser; the parameter is reassigned locally only.
        if (authSource == 1073741824 || authSource == 65536)
        {
            // User can optionally set the auth source but we treat that to be
            // same as the pre-configured auth source type, that is local !
            authSource = 0;
        }

        // The second argument is always null for this login path.
        LoginInfo loginInfo = new LoginInfo(authSource, null, loginId, password);

        String url = String.format("%s/login", Config.Instance.getConfigStrVal(103));

        try {
            ServiceHelper.invokePostAPI(url, false, LoginInfo.class, loginInfo,
                    AuthServiceResponse.class, respListener, errListener);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Login with the specified user credentials.
     * @param authSource
     *      The authentication source. Supported values are:
     *          0: for "local"
     *          1: for "Facebook"
     * @param loginId
     *      The ID of the user who is logging in.
     * @param password
     *      The password required to login.
     */
    public AuthServiceResponse loginUser(int authSource, String loginId, String password) throws AppException {

        // The service object is created before the auth source mapping; the order has no effect on
        // the request body.
        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), false,
                CloudAuthService.class);

        if (authSource == 1073741824 || authSource == 65536)
        {
            // User can optionally set the auth source but we treat that to be
            // same as the pre-configured auth source type, that is local !
            authSource = 0;
        }

        LoginInfo loginInfo = new LoginInfo(authSource, null, loginId, password);

        try
        {
            retrofit.client.Response r = service.login(loginInfo);
            return ServiceHelper.getResponse(r, AuthServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Edit user information.
     * @param userInfo
     *      The updated user info.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void editUser(EditUser userInfo, final Response.Listener<ServiceResponse> respListener,
                         final Response.ErrorListener errListener) {

        String url = String.format("%s/edituser", Config.Instance.getConfigStrVal(103));
        try {
            // The copy keeps the caller's object unchanged while authSrc is mapped to 0.
            EditUser editInfo = new EditUser(userInfo);
            if (editInfo.authSrc == 1073741824 || editInfo.authSrc == 65536)
            {
                editInfo.authSrc = 0;
            }
            // Sent with the true flag, unlike adduser and login.
            ServiceHelper.invokePostAPI(url, true, EditUser.class, editInfo,
                    ServiceResponse.class, respListener, errListener);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Edit user information.
     * @param userInfo
     *      The updated user info.
     */
    public ServiceResponse editUser(EditUser userInfo) throws AppException {

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        EditUser editInfo = new EditUser(userInfo);
        if (editInfo.authSrc == 1073741824 || editInfo.authSrc == 65536)
        {
            editInfo.authSrc = 0;
        }

        try
        {
            retrofit.client.Response r = service.editUser(editInfo);
            return ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Link with an external account.
     * @param externalUser
     *      The external account info.
     * @param unLink
     *      True to unlink the account, false to link the account.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void linkExternalAccount(ExternalAccount externalUser, boolean unLink,
                                    final Response.Listener<ServiceResponse> respListener,
                                    final Response.ErrorListener errListener) {

        // NOTE:
        // As of now, Facebook is the only supported external account.
        // As and when new auth sources are added add the correct link and unlink methods.

        String method;
        // The method name is chosen here; its letter case differs from the lowercase paths in
        // CloudAuthService.
        if (unLink) {
            method = "UnLinkWithFacebook";
        }
        else {
            method = "LinkWithFacebook";
        }

        // An unsupported source is only logged, and the request is still sent.
        if (externalUser.getAuthSource() != 1)
            Logger.e(String.format("Error: Unsupported auth source for %s!", method));

        String url = String.format("%s/%s", Config.Instance.getConfigStrVal(103), method);
        try {
            ServiceHelper.invokePostAPI(url, true, ExternalAccount.class, externalUser,
                    ServiceResponse.class, respListener, errListener);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Link with an external account.
     * @param externalUser
     *      The external account info.
     * @param unLink
     *      True to unlink the account, false to link the account.
     */
    public ServiceResponse linkExternalAccount(ExternalAccount externalUser, boolean unLink) throws AppException {

        // Unlike the asynchronous version, no auth source check or log is done here.
        retrofit.client.Response r;
        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        try
        {
            if (unLink) {
                r = service.unlinkExternalAccount(externalUser);
            }
            else {
                r = service.linkExternalAccount(externalUser);
            }

            return ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Reset password for a local account based on the email address.
     * @param email
     *      The email address of the local user account.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void resetPassword(final String email, final Response.Listener<ServiceResponse> respListener,
                                       final Response.ErrorListener errListener)
    {
        String url = String.format("%s/resetpassword", Config.Instance.getConfigStrVal(103));
        try
        {
            // Only the email field is set on the request.
            ResetPassword reset = new ResetPassword();
            reset.email = email;
            ServiceHelper.invokePostAPI(url, true, ResetPassword.class, reset, ServiceResponse.class,
                    respListener, errListener);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Reset password for a local account based on the email address.
     * @param email
     *      The email address of the local user account.
     */
    public ServiceResponse resetPassword(final String email) throws AppException
    {
        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        try
        {
            ResetPassword reset = new ResetPassword();
            reset.email = email;
            retrofit.client.Response r = service.resetPassword(reset);
            return ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get the list of segments assigned to the user.
     * @param dataListener
     *      Listener for receiving the results from the service.
     */
    public void getUserSegments(final OperationDataListener<int[]> dataListener) {

        String url = String.format("%s/getsegments", Config.Instance.getConfigStrVal(103));
        try {
            // Adapts the IDResponse into the OperationDataListener form: code 0 with the ids on
            // success, or code 12 with the server message and null data on failure.
            Response.Listener<IDResponse> respListener = new Response.Listener<IDResponse>() {
                @Override
                public void onResponse(IDResponse response) {
                    // The response is used without a null check.
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0, "Success", response.data);
                    else
                        dataListener.onOperationComplete(12, response.errorMsg, null);
                }
            };

            // Transport errors go through the shared error listener for the same dataListener.
            ServiceHelper.invokeGetAPI(url, true, IDResponse.class, respListener,
                    ServiceHelper.<int[]>getErrorListener(dataListener));
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Get the list of segments assigned to the user.
     */
    public IDResponse getUserSegments()
            throws AppException {

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        try
        {
            retrofit.client.Response r = service.getUserSegments();
            return ServiceHelper.getResponse(r, IDResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Adds the specified segment IDs to the user.
     * @param segmentIDs
     *      IDs of the segments to add.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void addUserSegments(Integer[] segmentIDs, final Response.Listener<ServiceResponse> respListener,
                            final Response.ErrorListener errListener) {

        String url = String.format("%s/addsegments", Config.Instance.getConfigStrVal(103));
        try {

            // The CSV is wrapped in brackets, for example ids 3 and 5 become "[3,5]" if getCSV
            // joins with commas. The synchronous addUserSegments sends the same body.
            String segmentCSV = String.format("[%s]", StringHelper.getCSV(segmentIDs));

            ServiceHelper.invokeSimplePost(url, true, segmentCSV,
                    ServiceResponse.class, respListener, errListener);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Adds the specified segment IDs to the user.
     * @param segmentIDs
     *      IDs of the segments to add.
     */
    public ServiceResponse addUserSegments(Integer[] segmentIDs)
        throws AppException {

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        try
        {
            // Bracketed as in the asynchronous version, so both paths send the same body.
            String segmentCSV = String.format("[%s]", StringHelper.getCSV(segmentIDs));
            retrofit.client.Response r = service.addUserSegments(new TypedString(segmentCSV));
            return ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Replaces the user's segments with the specified segment IDs.
     * @param segmentIDs
     *      IDs of the segments to update.
     * @param respListener
     *      Listener for receiving the results from the service.
     * @param errListener
     *      Listener for receiving the error.
     */
    public void updateUserSegments(Integer[] segmentIDs, final Response.Listener<ServiceResponse> respListener,
                            final Response.ErrorListener errListener) {

        String url = String.format("%s/replacesegments", Config.Instance.getConfigStrVal(103));
        try {

            // Same bracket wrapping as addUserSegments; the whole list replaces the user's current
            // segments.
            String segmentCSV = String.format("[%s]", StringHelper.getCSV(segmentIDs));

            ServiceHelper.invokeSimplePost(url, true, segmentCSV,
                    ServiceResponse.class, respListener, errListener);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * (SYNC)
     * Replaces the user's segments with the specified segment IDs.
     * @param segmentIDs
     *      IDs of the segments to update.
     */
    public ServiceResponse updateUserSegments(Integer[] segmentIDs)
            throws AppException {

        CloudAuthService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true,
                CloudAuthService.class);

        try
        {
            // Bracketed, as in the asynchronous form.
            String segmentCSV = String.format("[%s]", StringHelper.getCSV(segmentIDs));
            retrofit.client.Response r = service.updateUserSegments(new TypedString(segmentCSV));
            return ServiceHelper.getResponse(r, ServiceResponse.class);
        }
        catch (RetrofitError e)
        {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        }
        catch (AppException ae)
        {
            throw ae;
        }
        catch (Exception e)
        {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

}
