/*
 * Shows a wallet screen whose content depends on whether the Appetize User stored on the device
 * has a credit card: with no card only the main button shows, and with a card the edit and
 * sign-out links show instead. onActivityCreated must call setupWidgets before setUpUI, because
 * setUpUI writes to the view fields that setupWidgets fills. Tapping the button or the edit link
 * signs into Appetize with the account email and first stored password when needed. It then checks
 * the app login state and opens the Appetize payment settings. Sign out logs the user out through
 * AuthManager, shows a result dialog, and does the Appetize logout, analytics and handleUserLogout
 * when that dialog is dismissed.
 */
package com.melvoto.android.core.fragment.appetize;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appetizeclientlibrary.android.AppUtil;
import com.appetizeclientlibrary.android.AppetizeSession;
import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.proxy.ActionBarSettings;
import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;
import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.fragment.FacebookBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;

import java.util.HashMap;
import java.util.Map;

public class MyWalletFragment extends FacebookBaseFragment {
	/**
	 * View references stay null until setupWidgets runs from onActivityCreated, so no other method
	 * may touch them earlier.
	 */
	private Button mButton;
	private TextView mTvInstructions;
	private TextView mTvTitleInstructions;
	private TextView mTvEditCard;
	private TextView mTvSignout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_wallet, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On small devices the second call replaces the first, so the request that takes effect is
		// sensor portrait, which allows either portrait direction.
		if (AppUtil.isSmallDevice(getActivity())) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setupWidgets(getView());
		// Analytics here and in the sign-out flow are recorded only when the boolean config value
		// with key 1010 is true.
		if (Config.Instance
				.getConfigBoolVal(1010)) {
			AnalyticsManager.Instance
					.recordEvent(AnalyticsEvent.VIEW_MY_WALLET);
		}

		setUpUI();
	}

	private void setupWidgets(View view) {

		mButton = (Button) view.findViewById(R.id.button);
		mTvInstructions = (TextView) view.findViewById(R.id.instructions);
		mTvTitleInstructions = (TextView) view
				.findViewById(R.id.title_instructions);
		mTvEditCard = (TextView) view.findViewById(R.id.edit_cc);
		mTvSignout = (TextView) view.findViewById(R.id.sign_out);

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAppetizeLogin();

			}
		});

		mTvEditCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAppetizeLogin();

			}
		});

		mTvSignout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSignOutClicked();
			}
		});
	}

	/**
	 * Applies the no-card layout first, then reads the card from a fresh Appetize User. A null or
	 * empty card keeps that layout, and any other value switches to the card-saved layout.
	 */
	private void setUpUI() {
		hideAllWidgetsInCaseOfCreditCardNotSaved();
		User appetizeUser = new User(getActivity());
		String creditCard = appetizeUser.getCreditCard();
		if (TextUtils.isEmpty(creditCard)) {
			hideAllWidgetsInCaseOfCreditCardNotSaved();
		} else {
			hideAllWidgetsInCaseOfCreditCardSaved();
		}
	}

	/**
	 * No-card state: before-save title and description text, edit and sign-out links gone, main
	 * button visible.
	 */
	private void hideAllWidgetsInCaseOfCreditCardNotSaved() {
		mTvTitleInstructions.setText(getResources().getString(
				R.string.mywallet_instruction_title_before_card_saved));
		mTvInstructions.setText(getResources().getString(
				R.string.mywallet_desc_text));
		mTvEditCard.setVisibility(View.GONE);
		mTvSignout.setVisibility(View.GONE);
		mButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Card-saved state is the reverse of the no-card state: after-save texts, edit and sign-out
	 * links visible, main button gone.
	 */
	private void hideAllWidgetsInCaseOfCreditCardSaved() {
		mTvTitleInstructions.setText(getResources().getString(
				R.string.mywallet_instruction_title_after_card_saved));
		mTvInstructions.setText(getResources().getString(
				R.string.mywallet_instruction_after_card_saved));
		mTvEditCard.setVisibility(View.VISIBLE);
		mTvSignout.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.GONE);
	}

	/**
	 * Returns without doing anything if the first stored password or the email is null. Appetize
	 * login is attempted only when the app login state is 1 (the value ensureLogin also accepts)
	 * and Appetize reports not logged in. In every other case it goes straight to
	 * validateAndStartAppetize.
	 */
	private void checkAppetizeLogin() {
		String accPasswords[] = AuthManager.Instance.getPasswords();
		String accEmail = AuthManager.Instance.getUserInfo().email;

		if (accPasswords[0] == null || accEmail == null)
			return;
		
		if (1 == AuthManager.Instance.getLoginState() && AppetizeManager.Instance.isLoggedIn(getActivity()) == false) {
			
			AppetizeManager.Instance.loginUserWithAppetize(getActivity(), accEmail, accPasswords[0], new OperationListener() {

				@Override
				public void onOperationComplete(int errorCode, String errorMsg) {
					// Login is asynchronous, so the screen is opened from this callback and only
					// for error code 0; any other code is just logged.
					if (errorCode == 0)
						validateAndStartAppetize();
					else
						Logger.e(String.format("Appetize login failed (%d): %s", errorCode, errorMsg));
				}
			});
		}
		else
			validateAndStartAppetize();
		
	}

	private void onSignOutClicked() {

		// Read before logoutUser starts and kept for handleUserLogout, which runs only after the
		// dialog closes.
		final String userId = AuthManager.Instance.getUserId();
		AuthManager.Instance.logoutUser(new OperationListener() {

			@Override
			public void onOperationComplete(final int errorCode, final String errorMsg) {

				// The dialog shows the local success string for code 0 and the server's errorMsg
				// for anything else.
				String msg = (errorCode == 0) ? getResources().getString(
						R.string.sign_out_success_msg) : errorMsg;
				ErrorDialog dlg = new ErrorDialog(getActivity(),
						new ErrorDialog.ErrorDialogListener() {

							@Override
							public void onDismissed(ErrorDialog.ErrorDialogButton button) {
								// Runs on dismissal whatever button closed the dialog, so the
								// follow-up work waits for the user.
								if (errorCode == 0) {
									if (Config.Instance
											.getConfigBoolVal(1010)) {
										Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
										map.put(AnalyticsEventProperty.result,
												"success");
										AnalyticsManager.Instance
												.recordEvent(
														AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT,
														map);
									}
									// A failed Appetize logout is logged and recorded as a profile
									// sign-out failure, but handleUserLogout below still runs.
									if (AppetizeManager.Instance
											.logoutuserFromAppetize(CoreApplication.getInstance()) == false) {
										Logger.d("Error logging out from Appetize");
										if (Config.Instance
												.getConfigBoolVal(1010)) {
											Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
											map.put(AnalyticsEventProperty.result,
													"fail");
											map.put(AnalyticsEventProperty.msg,
													"Appetize logout failure");
											AnalyticsManager.Instance
													.recordEvent(
															AnalyticsEvent.ACTION_PROFILE_SIGNOUT,
															map);
										}
									}
									handleUserLogout(userId);
								} else {
									if (Config.Instance
											.getConfigBoolVal(1010)) {
										Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
										map.put(AnalyticsEventProperty.result,
												"fail");
										map.put(AnalyticsEventProperty.msg,
												errorMsg);
										AnalyticsManager.Instance
												.recordEvent(
														AnalyticsEvent.ACTION_MY_WALLET_SIGNOUT,
														map);
									}
								}
							}
						});

				dlg.setValues(R.string.Sign_Out, msg);
				dlg.show();
			}
		});
	}

	/**
	 * Builds a VIEW intent from the first entry of the action_my_wallet array, with CLEAR_TOP and
	 * SINGLE_TOP. It hands that intent to ensureLogin as the screen to resume after sign-in. Any
	 * state other than 1 returns here, leaving the sign-in dialog on screen.
	 */
	private void validateAndStartAppetize() {

		Intent clickIntent = new Intent(Intent.ACTION_VIEW);
		String[] requiredPeriphreals = getResources().getStringArray(
				R.array.action_my_wallet);
		clickIntent.setData(Uri.parse(requiredPeriphreals[0]));
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int authState = -1;

		try {
			authState = ensureLogin(clickIntent);
			if (1 != authState) {
				return;
			}
		} catch (ActivityNotFoundException e) {
			Logger.w(String.format("%s not handled by any activity",
					requiredPeriphreals[0]));
		}

		startAppetize();
	}

	/**
	 * Nothing happens when init returns false. Otherwise the menu proxy is cleared and the
	 * back-press proxy installed before the payment settings module opens, followed by a
	 * right-to-left slide transition.
	 */
	private void startAppetize() {

		if (AppetizeManager.Instance.init(getActivity())) {
			AppetizeSession.getInstance(getActivity()).setMenuProxy(null);

			AppetizeSession
					.getInstance(getActivity())
					.setCustomNavigationProxy(
							new AppetizeOnBackPressProxy());
			AppetizeSession.getInstance(getActivity())
					.openPaymentSettingsModule(getActivity());
			TransitionHelper.Instance.activitySlideRightToLeft(getActivity());
		}
	}

	/**
	 * Returns the login state read on entry; the dialog's outcome does not change the returned
	 * value. For state 0, say, it shows the sign-in prompt and returns 0. A positive answer
	 * broadcasts ACTION_FORCE_AUTH locally, with the pending intent under "nextintent" and 1 under
	 * "data".
	 */
	private int ensureLogin(final Intent nextIntent) {

		int authResult = AuthManager.Instance.getLoginState();
		if (1 != AuthManager.Instance.getLoginState()) {
			ErrorDialog errDialog = new ErrorDialog(getActivity(),
					new ErrorDialog.ErrorDialogListener() {

						@Override
						public void onDismissed(ErrorDialog.ErrorDialogButton button) {
							if (button == ErrorDialog.ErrorDialogButton.Positive) {
								// show login screen
								Intent intent = new Intent(BaseActivity.ACTION_FORCE_AUTH);
								intent.putExtra("nextintent", nextIntent);
								intent.putExtra("data", 1);
								CoreApplication.getInstance().localBroadcast(intent);
							}
						}
					});

			errDialog.setValues(R.string.Sign_In,
					R.string.sign_in_prompt_text, R.string.Sign_In,
					R.string.cancel);
			errDialog.show();
		}
		return authResult;
	}

	/**
	 * Navigation press finishes whichever activity Appetize passes in, printing any exception
	 * instead of throwing it. setupActionBar leaves the settings untouched.
	 */
	private class AppetizeOnBackPressProxy implements CustomNavigationProxy {

		private static final long serialVersionUID = 1L;

		@Override
		public void onNavigationPress(AppCompatActivity activity) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void setupActionBar(ActionBarSettings settings) {

		}

	}

}
