/*
 * Lets the user redeem a promo code, either typed into a text field or read by a QR scanner
 * activity, and shows the outcome in a dialog. Typed text turns the submit button on or off. The
 * code is redeemed from the button, from the keyboard action or through onSubmitClicked. A scan
 * goes through onScanClicked, which starts the scanner with request code 1, and onActivityResult
 * passes the scanned text to the same redeemPromo. redeemPromo calls the rewards manager
 * asynchronously and, when config flag 1010 is on, logs success or failure to analytics. It then
 * shows the result and passes it to the RedeemPromoListener only once the dialog is dismissed.
 */
package com.symenix.android.myrewards.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.myrewards.R;
import com.symenix.android.qrscanner.activity.QRScannerActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RewardsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;

import java.util.HashMap;
import java.util.Map;

public class RewardsRedeemPromoFragment extends Fragment
{
    /**
     * Receives each redemption result. It is set by the listener constructor or in onAttach, and
     * may stay null, in which case results are shown but not forwarded.
     */
    private RedeemPromoListener mListener;

    private EditText mEditText;

    private Button submitButton;
    /**
     * Alpha for the submit button while it is disabled; 1 is used once it is enabled.
     */
    private float mAlphaLevel=0.3f;
    /**
     * The trimmed input must be longer than this, so with 1 at least two characters are needed
     * before submit is enabled.
     */
    private int mMinimumCharCount=1;

    /**
     * Passed as promoType to redeemPromo so that analytics can tell a scanned code (0) from a
     * typed one (1).
     */
    private int scanCodeAnalytics=0;
    private int promoCodeAnalytics=1;
    /**
     * Passed through to PermissionHelper when camera permission is requested.
     */
    private boolean isNeverShowAgain;

    /**
     * Fetched when the fragment instance is created; only its user push preference is read, for
     * the analytics calls.
     */
    final PushNotificationHelper pushHelper=CoreApplication.getInstance().getPushNotificationHelper();

    /**
     * Implemented by the host to learn how a redemption ended: errorCode 0 is the success branch
     * in redeemPromo, and accountInfo is the account the server returned.
     */
    public interface RedeemPromoListener
    {
        void onPromoRedeemed(int appErrorCode, String errorMsg, Account accountInfo);
    }

    public RewardsRedeemPromoFragment()
    {
    }

    /**
     * The listener is kept only if the fragment is built through this constructor; after the
     * no-argument constructor mListener is taken in onAttach from the parent fragment or activity
     * when either implements RedeemPromoListener.
     */
    public RewardsRedeemPromoFragment(RedeemPromoListener listener)
    {
        mListener=listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one onScanClicked uses when starting the QR scanner. A cancelled
        // scan shows nothing.
        if (requestCode == 1)
        {
            if (resultCode != Activity.RESULT_CANCELED)
            {
                // Stays 0 unless the scan failed, and 0 means no dialog is shown.
                int msgId=0;

                // Result code 2 is ignored without a message
                if (resultCode == 3)
                {
                    msgId=R.string.qr_scan_failure;
                }
                else if (resultCode != 2)
                {
                    // A successful scan returns the code in the "data" extra; an empty or missing
                    // value is reported as a scan failure.
                    String promoCode=data.getStringExtra("data");

                    if (TextUtils.isEmpty(promoCode)) { msgId=R.string.qr_scan_failure; }
                    else
                    {
                        // The scanned code is redeemed untrimmed and tagged as a scan for
                        // analytics.
                        redeemPromo(promoCode,scanCodeAnalytics);
                    }
                }

                if (msgId != 0)
                {
                    // The fragment may be detached by the time the result arrives, so without an
                    // activity the dialog is skipped.
                    Activity act=getActivity();

                    if (act != null)
                    {
                        ErrorDialog errDlg=new ErrorDialog(act);

                        errDlg.setValues(R.string.promo_redeem_title,msgId);
                        errDlg.show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A listener given to the constructor wins. Otherwise the parent fragment is preferred
        // over the activity, and if neither implements the interface mListener stays null.
        if (mListener == null)
        {
            if (getParentFragment() instanceof RedeemPromoListener) { mListener=(RedeemPromoListener)getParentFragment(); }
            else if (activity instanceof RedeemPromoListener) { mListener=(RedeemPromoListener)activity; }
        }
    }

    /**
     * Called after every text change. For example "  a " trims to length 1, which is not above 1,
     * so the button stays disabled at alpha 0.3, while "ab" enables it at full alpha.
     */
    public void enableSubmitIfReady()
    {
        boolean isReady=(mEditText.getText().toString().trim().length()>mMinimumCharCount);
        submitButton.setAlpha(isReady ? 1 : mAlphaLevel);
        submitButton.setEnabled(isReady);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_rewards_redeem_promo, container, false);

        mEditText=(EditText)view.findViewById(R.id.etInput);

        if (mEditText != null)
        {
            mEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable input)
                {
                    enableSubmitIfReady();
                }
            });

            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
                {
                    boolean handled=false;

                    // The listener is only attached to etInput, so any editor action from this
                    // field qualifies. The code is sent only if the field is non-empty, untrimmed,
                    // and without the minimum-length check the button uses. Returning true marks
                    // the action as consumed.
                    if (textView.getId() == R.id.etInput || actionId == EditorInfo.IME_NULL)
                    {
                        if (!TextUtils.isEmpty(mEditText.getText()))
                        {
                            redeemPromo(mEditText.getText().toString(),promoCodeAnalytics);
                            handled=true;
                        }
                    }

                    return handled;
                }
            });
        }

        submitButton=(Button)view.findViewById(R.id.btnSubmit);
        // The button starts dimmed and disabled until enableSubmitIfReady sees enough text.
        submitButton.setAlpha(mAlphaLevel);
        submitButton.setEnabled(false);

        if (submitButton != null)
        {
            submitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onSubmitClicked();
                }
            });
        }

        Button scanButton=(Button)view.findViewById(R.id.btnScan);

        if (scanButton != null)
        {
            scanButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // From Android 6.0 (API 23) the camera permission is checked at run time. If
                    // it is missing, PermissionHelper asks for it and this tap does not start the
                    // scanner.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (isCameraPermissionEnabled()) {
                            onScanClicked();
                        } else {
                            PermissionHelper permissionHelper = PermissionHelper.Instance;
                            permissionHelper.onRequestCameraPermission(getActivity(), isNeverShowAgain);
                        }
                    }else{
                        onScanClicked();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Checks whether the host activity currently holds the CAMERA permission.
     */
    public boolean isCameraPermissionEnabled(){
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Redeems the trimmed text as a typed code; empty text does nothing.
     */
    public void onSubmitClicked()
    {
        if (mEditText != null && !TextUtils.isEmpty(mEditText.getText()))
        {
            redeemPromo(mEditText.getText().toString().trim(),promoCodeAnalytics);
        }
    }

    public void onScanClicked()
    {
        if (getActivity() != null)
        {

                Intent intent=new Intent(getActivity(), QRScannerActivity.class);
                // Request code 1 routes the scanner's answer back to onActivityResult.
                startActivityForResult(intent,1);

                // TRANSITION
                TransitionHelper.Instance.activitySlideRightToLeft(getActivity());

        }
    }

    /**
     * Empty codes are ignored. The request is asynchronous: the submit button is made unclickable
     * right after it is sent. The callback clears the field, builds and shows the dialog, and
     * makes the button clickable again.
     */
    private void redeemPromo(String promoCode, final int promoType)
    {
        if (!TextUtils.isEmpty(promoCode))
        {
            RewardsManager.Instance.redeemPromo(promoCode,new OperationDataListener<Account>()
            {
                @Override
                public void onOperationComplete(int errorCode, String errorMsg, Account account)
                {
                    // Without an activity the answer is dropped: no dialog, no listener call, and
                    // the button's clickable state is left unchanged.
                    Activity act=getActivity();

                    if (act != null)
                    {
                        if (mEditText != null) { mEditText.setText(""); }

                        // The listener hears the result only when the user dismisses the dialog,
                        // whichever button closed it, so the host reacts after the message has
                        // been shown.
                        ErrorDialog errDlg=new ErrorDialog(act,new ErrorDialog.ErrorDialogListener()
                        {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked)
                            {
                                if (mListener != null) { mListener.onPromoRedeemed(errorCode,errorMsg,account); }
                            }
                        });

                        String msg;
                        int titleId=R.string.promo_redeem_title;

                        if (errorCode == 0)
                        {
                            // Analytics is sent only when config flag 1010 is on. The event name
                            // depends on promoType, and the promo code itself goes in as the third
                            // argument.
                            if (Config.Instance.getConfigBoolVal(1010)) {
                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_REWARDS_PROMO_CODE_REDEEM_SUCCESS);

                                    if (promoType == promoCodeAnalytics){
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards","Submit Promo Code Success", promoCode,null,null,null,null,null,
                                               AuthManager.Instance.getLoginState(),pushHelper.getUserPushPreference(),null,null);
                                    }else if(promoType== scanCodeAnalytics){
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards","Scanned Promo Code Success", promoCode,null,null,null,null,null,
                                                AuthManager.Instance.getLoginState(),pushHelper.getUserPushPreference(),null,null);
                                }
                            }

                            titleId=R.string.promo_redemption_success_title;

                            // An optional font name from resources styles the dialog's message. A
                            // blank or whitespace-only value leaves the dialog's default font.
                            String msgFont=getResources().getString(R.string.rewards_redeem_promo_success_msg_font);

                            if (!TextUtils.isEmpty(msgFont))
                            {
                                msgFont=msgFont.trim();
                                if (!TextUtils.isEmpty(msgFont))
                                {
                                    errDlg.setFont(null,msgFont,null);
                                }
                            }

                            // getDimension returns pixels. The size is passed in the middle slot,
                            // matching the slot where the font name is passed above.
                            float msgFontSize=getResources().getDimension(R.dimen.rewards_redeem_promo_success_msg_font_size);
                            errDlg.setFontDimenId(0,msgFontSize,0);

                            // The message is the account's points run through the nPts plural, so
                            // 1 picks the singular form and 250 the plural one. The outer "%s"
                            // format leaves the text unchanged.
                            msg=String.format("%s",getResources().getQuantityString(
                                    R.plurals.nPts,account.getPoints(),account.getPoints()));
                        }
                        else
                        {
                            if (Config.Instance.getConfigBoolVal(1010))
                            {
                                // On failure the server's message is attached to the failure event
                                // under the msg property.
                                Map<AnalyticsEventProperty,String> map=new HashMap<AnalyticsEventProperty,String>();

                                map.put(AnalyticsEventProperty.msg,errorMsg);

                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_MY_REWARDS_PROMO_CODE_REDEEM_FAIL,map);

                                if (promoType == promoCodeAnalytics){
                                    AnalyticsManager.Instance.trackGoogleEvent("My Rewards","Submit Promo Code Fail", promoCode,null,null,null,null,null,
                                            AuthManager.Instance.getLoginState(),pushHelper.getUserPushPreference(),null,null);
                                }else if(promoType== scanCodeAnalytics){
                                    AnalyticsManager.Instance.trackGoogleEvent("My Rewards","Scanned Promo Code Fail", promoCode,null,null,null,null,null,
                                            AuthManager.Instance.getLoginState(),pushHelper.getUserPushPreference(),null,null);
                                }
                            }

                            // 24: promo code not found
                            if (errorCode == 24)
                            {
                                titleId=R.string.promo_not_found_error_title;
                            }

                            // Maps the error code to a string resource, using the generic promo
                            // error as the fallback that is passed in.
                            msg=getString(ServerManager.getErrorStringResource(errorCode,R.string.promo_redemption_generic_error));
                        }

                        errDlg.setValues(titleId,msg);
                        errDlg.show();
                        submitButton.setClickable(true);
                    }
                }
            });
            submitButton.setClickable(false);
        }
    }
}
