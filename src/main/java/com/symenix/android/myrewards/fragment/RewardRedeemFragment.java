/*
 * Shows one reward's details and lets the user redeem it, either by typing a vendor password or by
 * scanning a QR code. The reward arrives as a parcelable in the fragment arguments and is read in
 * onCreate, before onCreateView fills in the image, title, points, sponsor, description and
 * expiry. Both paths end in redeemReward, which sends the reward id and code to RewardsManager.
 * The reply is shown in a dialog, logged to analytics when enabled, and passed to the
 * RedeemRewardListener only once the dialog is dismissed. fromRedeemBtn records which path started
 * the last redemption, so the analytics event is labelled to match.
 */
package com.symenix.android.myrewards.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

import com.android.volley.toolbox.NetworkImageView;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.Logger;
import com.symenix.android.myrewards.R;
import com.symenix.android.qrscanner.activity.QRScannerActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.PermissionHelper;
import com.melvoto.android.core.bll.RewardsManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.rewards.Account;
import com.melvoto.android.core.sal.rewards.Reward;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;

/**
 * Redeem points for a reward
 */
public class RewardRedeemFragment extends Fragment {

    private EditText mEditText;
    private Button mRedeemButton;
    /**
     * Opacity of the redeem button while it is disabled; when enabled it uses full opacity.
     */
    private float mAlphaLevel = 0.3f;
    private RedeemRewardListener mListener;
    private Reward mReward;
    /**
     * enableSubmitIfReady needs the trimmed text to be longer than this, so with 1 at least 2
     * characters are required.
     */
    private int mMinimumCharCount = 1;
    /**
     * Read once when the fragment is constructed; it is used only to add the user's push
     * preference to analytics events.
     */
    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    /**
     * True after a typed redemption (button or keyboard action) and false after the scanner is
     * launched; redeemReward uses it to pick the analytics event name.
     */
    private boolean fromRedeemBtn = false;
    /**
     * Passed through to PermissionHelper when asking for camera permission.
     */
    boolean isNeverShowAgain;
    /**
     * Delegates with a null listener; onAttach then falls back to the host activity if it
     * implements the interface.
     */
    public RewardRedeemFragment() {
        this(null);
    }

    /**
     * A listener given here takes priority over the host activity in onAttach.
     */
    public RewardRedeemFragment(RedeemRewardListener inListener) {
        super();
        mListener = inListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system rebuilds has no listener of its own, so it takes its host's.
        if (mListener == null && context instanceof RedeemRewardListener) {
            mListener = (RedeemRewardListener) context;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onScanClicked uses to start the QR scanner; a cancelled scan
        // is ignored without any message.
        if (requestCode == 1  &&
                resultCode != Activity.RESULT_CANCELED) {  //qrcode
            // Stays 0 when no dialog is needed; any other value is the string resource for the
            // error message.
            int resId = 0;
            // Result code 2 closes silently, 3 is reported as a scan failure, and any other code
            // is treated as success carrying the scanned text.
            if (resultCode == 2) {
                // no message for this result
            } else if (resultCode == 3) {
                resId = R.string.qr_scan_failure;
            } else { //Activity.RESULT_OK
                // The scanned code is read from the "data" extra and used in place of a typed
                // vendor password.
                String scanData = data.getStringExtra("data");
                if (TextUtils.isEmpty(scanData)) {
                    resId = R.string.qr_scan_failure;
                } else {
                    // fromRedeemBtn is still false from onScanClicked, so analytics records this
                    // as a scan.
                    redeemReward(mReward.getRewardId(), scanData);
                }
            }

            // The dialog is skipped if the fragment is no longer attached, since it needs an
            // activity context.
            if (resId != 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    ErrorDialog errDlg = new ErrorDialog(activity);
                    errDlg.setValues(R.string.promo_redeem_title, resId);
                    errDlg.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the "parceldata" argument is absent or unreadable, mReward stays null and
        // onCreateView leaves the details as in the layout.
        final Bundle args = getArguments();
        if (args != null) {
            try {
                mReward = args.getParcelable("parceldata");
            } catch (Exception e) {
                Logger.e("Error obtaining reward parcelable.");
            }
        }
    }

    /**
     * Called after every text change; with mMinimumCharCount at 1, "ab" enables the button, while
     * "a" or " a " keeps it disabled and dimmed.
     */
    public void enableSubmitIfReady() {
        boolean isReady = false;
        if (mEditText.getText().toString().trim().length() > mMinimumCharCount) {
            isReady = true;
        }
        mRedeemButton.setAlpha(isReady ? 1.0f : mAlphaLevel);
        mRedeemButton.setEnabled(isReady);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reward_redeem, container, false);

        if (mReward != null) {
            NetworkImageView netImageView = (NetworkImageView) view.findViewById(R.id.imgImage);
            if (netImageView != null) {

                // The image URL is checked by parsing it; a malformed one is replaced by a fixed
                // fallback string so loading still goes ahead, with the redeem icon passed for
                // both drawable arguments.
                String containerString = mReward.getImageUrl();
                try {
                    new URL(containerString);
                } catch (MalformedURLException e) {
                    containerString = "http://www.asdfakldjfasdlfjsdalfjdsalfjdslfsdfjsdalfjdsal";
                }
                ImageManager.Instance.setNetworkViewImage(containerString,
                        netImageView,
                        R.drawable.reward_redeem_icon,
                        R.drawable.reward_redeem_icon);
            }

            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.title), mReward.getTitle());

            // Points arrive as text; "250" both picks the plural form for 250 and is the number
            // inserted, while non-numeric text leaves the field as in the layout.
            if (!TextUtils.isEmpty(mReward.getPoints())) {
                try {
                    WidgetHelper.setSafeText((TextView)view.findViewById(R.id.points),
                            getResources().getQuantityString(R.plurals.nPOINTS_TO_REDEEM,
                                    Integer.valueOf(mReward.getPoints()), Integer.valueOf(mReward.getPoints())));
                } catch (NumberFormatException e) {
                    //leave as blank
                }
            }

            WidgetHelper.setSafeText((TextView)view.findViewById(R.id.sponsor), mReward.getSponsor());

            if (!TextUtils.isEmpty(mReward.getSubtitle())) {
                WidgetHelper.setSafeText((TextView)view.findViewById(R.id.description), mReward.getSubtitle());
            }

            // The expiry line is set only when the end date formats to non-empty text; a parse
            // failure leaves it as in the layout.
            if (mReward.getEndDate() != null) {
                String expires = null;
                try {
                    expires = DateTimeHelper.formatCloudDate(mReward.getEndDate());
                } catch (ParseException e) {
                    //ignore, expires is null
                }
                if (!TextUtils.isEmpty(expires)) {
                    WidgetHelper.setSafeText((TextView)view.findViewById(R.id.expiry), String.format("%s %s", getString(R.string.Expires), expires));
                }
            }
        }

        final Button scanBtn = (Button) view.findViewById(R.id.btnScan);
        if (scanBtn != null) {
            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime camera permission exists from Android M; older versions grant it at
                    // install, so the scanner opens straight away.
                    final int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion >= Build.VERSION_CODES.M) {
                        if (isCameraPermissionEnabled()) {
                            onScanClicked();
                        } else {
                            // Without permission only the request is made; this click does not
                            // open the scanner.
                            PermissionHelper.Instance.onRequestCameraPermission(getActivity(), isNeverShowAgain);
                        }
                    } else {
                        onScanClicked();
                    }
                }
            });
        }

        mEditText = (EditText) view.findViewById(R.id.vendorPassword);
        if (mEditText != null) {
            // Re-evaluates the button on each edit, so its enabled state tracks the field.
            mEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    enableSubmitIfReady();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }

        mRedeemButton = (Button) view.findViewById(R.id.btnRedeem);
        // The button starts dimmed and disabled until the text watcher sees enough characters.
        mRedeemButton.setAlpha(mAlphaLevel);
        mRedeemButton.setEnabled(false);
        if (mRedeemButton != null && mEditText != null) {
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    //allow any action to redeem, not just 'done'
                    boolean isHandled = false;
                    // Any editor action from the password field qualifies. This path needs only
                    // non-empty text and a positive reward id, not the length that enables the
                    // button, and it sends the text untrimmed.
                    if (((textView.getId() == R.id.vendorPassword) || (actionId == EditorInfo.IME_NULL)) &&
                            !TextUtils.isEmpty(mEditText.getText()) && (mReward.getRewardId() > 0)) {
                        redeemReward(mReward.getRewardId(), mEditText.getText().toString());
                        isHandled = true;
                        fromRedeemBtn = true;
                    }
                    return isHandled;
                }
            });

            mRedeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the trimmed text; a reward id of 0 or less never reaches
                    // RewardsManager.
                    if (!TextUtils.isEmpty(mEditText.getText()) && (mReward.getRewardId() > 0)) {
                        redeemReward(mReward.getRewardId(), mEditText.getText().toString().trim());
                        fromRedeemBtn = true;
                    }
                }
            });
        }

        return view;
    }



    /**
     * Uses the current activity as the context for the check.
     */
    public boolean isCameraPermissionEnabled() {
        return ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the scanner only while attached and only for a positive reward id; the result comes
     * back to onActivityResult under request code 1.
     */
    private void onScanClicked() {
        if (getActivity() != null && (mReward.getRewardId() > 0)) {
            final Intent intent = new Intent(getActivity(), QRScannerActivity.class);
            startActivityForResult(intent, 1);

            fromRedeemBtn = false;
            // Plays the slide transition right after the scanner is launched.
            TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
        }
    }

    /**
     * The reply is handled only while the fragment is attached, so a reply that arrives after the
     * user has left shows no dialog and never reaches the listener.
     */
    private void redeemReward(final int rewardId, final String vendorPassword) {
        RewardsManager.Instance.redeemReward(
                rewardId,
                vendorPassword,
                new OperationDataListener<Account>() {
                    @Override
                    public void onOperationComplete(final int errorCode, final String errorMsg, final Account points) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            // The listener hears the outcome only when the dialog is dismissed,
                            // with the original error code, message and account.
                            final ErrorDialog errDlg = new ErrorDialog(activity, new ErrorDialog.ErrorDialogListener() {
                                @Override
                                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                    if (mListener != null) {
                                        mListener.onRewardRedeemed(errorCode, errorMsg, points);
                                    }
                                }
                            });
                            int titleResId = R.string.reward_redeem_title;
                            String message = null;
                            // Error code 0 is success: the redemption history is reloaded, and the
                            // message is the points label, a colon, then the account's available
                            // points, e.g. "<label>: 1200".
                            if (errorCode == 0) {
                                RewardsManager.Instance.loadRedemptionHistory();
                                titleResId = R.string.reward_redemption_success_title;
                                // An optional font name from resources is trimmed; an empty or
                                // all-space value keeps the dialog's default font.
                                String fontName = getResources().getString(R.string.rewards_redeem_reward_success_msg_font);
                                if (!TextUtils.isEmpty(fontName)) {
                                    fontName = fontName.trim();
                                    if (!TextUtils.isEmpty(fontName)) {
                                        errDlg.setFont(null, fontName, null);
                                    }
                                }
                                float fontSize = getResources().getDimension(R.dimen.rewards_redeem_reward_success_msg_font_size);
                                errDlg.setFontDimenId(0, fontSize, 0);
                                message = String.format("%s: %s", getString(R.string.Pts_Available), points.getTotalPointsAvailable());

                                // Analytics is sent only when config flag 1010 is on; the event
                                // name depends on fromRedeemBtn, and the reward id and model
                                // definition id go along as values.
                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    if (fromRedeemBtn) {
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards", "Redeem Reward Points Success",
                                                String.valueOf(rewardId), null, null, null, null, String.valueOf(mReward.getModelDefinitionID()), AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), null,null);
                                    } else {
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards", "Scanned Reward Code Success",
                                                String.valueOf(rewardId), null, null, null, null, String.valueOf(mReward.getModelDefinitionID()), AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), null,null);

                                    }
                                }
                            } else {
                                // Error code 26 changes only the title; the message comes from
                                // ServerManager's mapping of the code, with a generic redemption
                                // error as the fallback.
                                if (errorCode == 26) {
                                    titleResId = R.string.reward_not_found_error_title;
                                }
                                message = getString(ServerManager.getErrorStringResource(errorCode, R.string.reward_redemption_generic_error));

                                if (Config.Instance.getConfigBoolVal(1010)) {
                                    if (fromRedeemBtn) {
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards", "Redeem Reward Points Fail",
                                                String.valueOf(rewardId), null, null, null, null, String.valueOf(mReward.getModelDefinitionID()), AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), null,null);
                                    } else {
                                        AnalyticsManager.Instance.trackGoogleEvent("My Rewards", "Scanned Reward Code Fail",
                                                String.valueOf(rewardId), null, null, null, null, String.valueOf(mReward.getModelDefinitionID()), AuthManager.Instance.getLoginState(),
                                                pushHelper.getUserPushPreference(), null,null);
                                    }
                                }
                            }
                            errDlg.setValues(titleResId, message);
                            errDlg.show();
                        }
                    }
                }
        );
    }

    /**
     * Supplied to the constructor or implemented by the host activity; it receives the server
     * result after the dialog closes.
     */
    public interface RedeemRewardListener {
        void onRewardRedeemed(int errorCode, String errorMsg, Account acct);
    }
}
