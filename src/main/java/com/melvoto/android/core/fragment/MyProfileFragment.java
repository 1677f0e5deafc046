/*
 * Shows the signed-in user's profile in a form that starts read-only, lets the user edit and save
 * it, and handles sign-out. onCreateView loads the profile from AuthManager, fills the widgets and
 * locks them; toggleReadOnly switches between locked and editable, and text watchers are attached
 * only while editable so any edit moves mState to Dirty. updateAccount checks the visible fields
 * in a fixed order, copies them into mUpdatedProfile, and sends that to AuthManager.editUser,
 * optionally mirroring the change to Appetize. menuCancel restores the stored values, and signout
 * ends the Facebook session when needed before the app logout.
 */
package com.melvoto.android.core.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.sal.auth.EditUser;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.MyProfileActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.activity.MyProfileActivityConfig;
import com.melvoto.android.core.interfaces.OperationListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates of birth are kept in two forms: mInternalDob always holds the signup format used for
 * parsing and saving, while the dob field may show a converted form depending on config flag 48.
 */
public class MyProfileFragment extends FacebookBaseFragment {

	/**
	 * Field ids, as used in the optional signup fields array
	 */
	public static final int REGISTRATION_FIELD_EMAIL = 1;
	/**
	 * Each id below is matched against the integers in R.array.array_optional_signup_fields; an id
	 * found there lets that field be saved empty.
	 */
	public static final int REGISTRATION_FIELD_PASSWORD = 2;
	public static final int REGISTRATION_FIELD_DATEOFBIRTH = 3;
	public static final int REGISTRATION_FIELD_ZIP = 4;
	public static final int REGISTRATION_FIELD_FNAME = 5;
	public static final int REGISTRATION_FIELD_LNAME = 6;
	public static final int REGISTRATION_FIELD_PHONE_NUMBER = 7;
	public static final int REGISTRATION_FIELD_GENDER = 8;
	public static final int REGISTRATION_FIELD_STREET_ADDRESS = 9;
	
    /**
     * Read in updateUI to decide whether the sign-out button may be shown at all.
     */
    private MyProfileActivityConfig mConfig;

    // for spinner
    private String[] genderCategory;
    /**
     * Parallel to genderCategory by index: the spinner shows genderCategory labels, and the entry
     * at the same index in this array is what is stored as the gender.
     */
    private String[] genderCategoryValue;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mDobView;
    private EditText mZipView;
    private EditText mFNameView;
    private EditText mLNameView;
    private EditText mPhoneView;
    private EditText mStreetAddress;
    private Spinner mSpnGenderView;
    private Button mSignoutBtn;

    private View mFormView;
    private View mStatusView;
    private View mView;

    /**
     * One watcher instance is shared by every text field, so the same object can be added and
     * later removed from each of them.
     */
    TextWatcher mTextWatcher = null;  // so we can add/remove at will
    /**
     * Put into the original profile's password so the password field has placeholder text; the
     * real password is never shown.
     */
    final String mDummyPassword = "*1wlwdodwfgsksfa*$$$$$)))))))#####";
    /**
     * Set only by the password watcher, so the password rules in updateAccount run only after the
     * user has typed in that field.
     */
    boolean mPasswordDirty = false;
    TextWatcher mPasswordTextWatcher = null;

    /**
     * Fetched in the constructor, so CoreApplication must already be set up when this fragment is
     * created; used for the cancel analytics event.
     */
    final PushNotificationHelper pushHelper;

    /**
     * Ids of fields that may be left empty, loaded in onCreateView and turned into a lookup map by
     * updateAccount.
     */
    private int[] mOptionArray;

    /**
     * ReadOnly locks the widgets; Ready is editable but untouched; Dirty is set by any watcher or
     * spinner selection once editing begins.
     */
    public enum State {
        ReadOnly,
        Ready,
        Dirty,
    }
    /**
     * Public, and options-menu rebuilds are requested whenever it changes, so the host activity
     * can read it.
     */
    public State mState;


    /**
     * The values shown on reset and cancel; its password is replaced by mDummyPassword and a
     * sentinel birth date is replaced by null.
     */
    EditUser mOriginalProfile;
    /**
     * Starts with only id and authSrc; the other fields are filled by updateAccount (only for
     * visible fields) or by the password watcher, so untouched hidden fields stay unset.
     */
    EditUser mUpdatedProfile;

    // dob in the US signup date format; the displayed format may differ
    private String mInternalDob;

    
    /**
     * The config is loaded before anything else so that mConfig is ready when updateUI runs during
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initConfig();
        super.onCreate(savedInstanceState);
    }

    public MyProfileFragment() {
        //Required empty public constructor
        pushHelper = CoreApplication.getInstance().getPushNotificationHelper();
    }

    /**
     * Order matters: widgets are bound and mState is ReadOnly before updateUI runs, and updateUI
     * removes the watchers before resetValues writes into the fields, so filling the form does not
     * mark it Dirty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mView must be set before bindWidgets, which finds every widget through it.
        mView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        bindWidgets();

        mState = State.ReadOnly;


        // Loaded here, before any save can happen, because updateAccount builds its optional-field
        // map from it.
        mOptionArray = getResources().getIntArray(R.array.array_optional_signup_fields);

        // The same object is changed below, so the sentinel cleanup and the dummy password are
        // applied to what AuthManager returns.
        mOriginalProfile = AuthManager.Instance.getUserInfo();

        // A date of birth of '1/1/1753' is treated as no DOB
        if (null != mOriginalProfile.dateOfBirth &&
                ("1/1/1753".compareTo(mOriginalProfile.dateOfBirth) == 0
                        || "1753-01-01T00:00:00".compareTo(mOriginalProfile.dateOfBirth) == 0)) {
            mOriginalProfile.dateOfBirth = null;
        }

        // Cancel and the picker fall back to this value; after the cleanup above it is null when
        // no real birth date exists.
        mInternalDob = mOriginalProfile.dateOfBirth;  // internal representation is a ustodate

        mOriginalProfile.password = mDummyPassword;   // since we can't show the actual password in edit
                                                      // text fields, and want to check to see if it
                                                      // was touched, we set a dummy password for these diffs.

        mUpdatedProfile = new EditUser();
        // Carries the identity fields over so the edit request refers to the same account even
        // when no other field changes.
        mUpdatedProfile.id = mOriginalProfile.id;
        mUpdatedProfile.authSrc = mOriginalProfile.authSrc;


        // watchers that mark the form dirty on edits
        mTextWatcher = getTextWatcher();
        // Both watchers must exist before updateUI, which adds or removes them depending on
        // mState.
        mPasswordTextWatcher = getPasswordTextWatcher();

        // mState is ReadOnly here, so this locks all widgets and leaves no watcher attached.
        updateUI();

        // Runs after updateUI so the watchers are already off and writing the stored values does
        // not trigger Dirty or overwrite mUpdatedProfile.password.
        resetValues();

        // Auth source 1 is the same value that signout sends down the Facebook path; here it only
        // changes the screen title.
        if (1 == AuthManager.Instance.getAuthSource()) {
            getActivity().setTitle(getString(R.string.fb_view_profile_heading));
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen-view analytics are sent only when config flag 1010 is on, and they are sent on
        // every resume, not just the first.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_PROFILE_EDIT.toString(), null);
            AnalyticsManager.Instance.trackAnalyticsScreenView("Profile Page", getActivity());
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Profile Page", getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Abandons an edit: toggleReadOnly runs first so the watchers are removed before resetValues
     * rewrites the fields; otherwise the rewrite would set Dirty again and copy the dummy password
     * into mUpdatedProfile.password.
     */
    public void menuCancel() {
        toggleReadOnly();
        resetValues();
        // Clearing these means a later save neither validates nor sends a password the user typed
        // before cancelling.
        mPasswordDirty = false;
        mUpdatedProfile.password = null;
        // Drops any date picked during the abandoned edit, so the next save starts from the stored
        // birth date.
        mInternalDob = mOriginalProfile.dateOfBirth;

        // log canceling profile edit
        if (Config.Instance.getConfigBoolVal(1010)) {
            // A cancel is reported as a failed save with message "cancel", under the same event a
            // save would use.
            Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
            map.put(AnalyticsEventProperty.result, "fail");
            map.put(AnalyticsEventProperty.msg, "cancel");
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SAVE, map);

            AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Edit My Profile", "Edit Cancel",
                null, null, null, null, null,
                1, pushHelper.getUserPushPreference(), null, null);
        }
    }

    /**
     * Turns a picked date into both forms: the signup string kept in mInternalDob for validation
     * and saving, and the string written into the dob field for display.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {

        mDobView.setError(null);

        // Starts from the current instant and replaces only year, month and day; month uses
        // Calendar's zero-based numbering, so month 4 with day 12 becomes May 12 of the given
        // year.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        //
        // The user may not have edited this date control, so we first
        // set internal values, then set the dob control for display.
        //

        // first, the internal version
        mInternalDob = DateTimeHelper.getSignupDateStr(cal);

        // now the version for display
        String displayedDateStr;
        // With flag 48 on, the field shows the signup string itself; otherwise it shows the
        // European form of the same calendar date.
        if (Config.Instance.getConfigBoolVal(48)) {
            displayedDateStr = mInternalDob;
        } else {
            displayedDateStr = DateTimeHelper.getSignupDateStrEurope(cal);
        }
        mDobView.setText(displayedDateStr);

        // We use next two lines to automatically navigate to the next control,
        // once this date control was left
        View nextView = mDobView.focusSearch(View.FOCUS_DOWN);
        // Moves focus to the next field below the dob field, if any, once the date is set.
        if (null != nextView) {
            nextView.requestFocus();
        }
    }


    /**
     * Reads the static config from MyProfileActivity; nothing here copies or rebuilds it.
     */
    private void initConfig() {
        mConfig = MyProfileActivity.getConfig();
    }

    /**
     * Finds every widget inside mView and sets the listeners that do not depend on edit state;
     * called once per view creation, before updateUI.
     */
    private void bindWidgets() {
        mFormView = mView.findViewById(R.id.formView);
        mStatusView = mView.findViewById(R.id.llStatus);


        mEmailView = (EditText) mView.findViewById(R.id.email);
        mPasswordView = (EditText) mView.findViewById(R.id.password);
        // With select-all on focus, the first key typed replaces the whole placeholder instead of
        // being appended to it.
        mPasswordView.setSelectAllOnFocus(true);

        mDobView = (EditText) mView.findViewById(R.id.dob);
        // The picker opens from two paths: a focus change covers the first tap, which only gives
        // the field focus, and the click listener covers taps while it already has focus.
        mDobView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {

                    // when entering dob edit, we need to distinguish whether we are read only, or ready.
                    if (mState == State.ReadOnly) {
                    } else {

                        // Reached only in Ready or Dirty; in ReadOnly the field is made
                        // non-focusable by updateUI, so focus rarely arrives at all.
                        launchDatePicker();
                    }

                }
            }
        });

        // Setting a click listener makes the view clickable again, but updateUI runs afterwards
        // and resets that; the state check still guards the picker either way.
        mDobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // launch pick only if we are in editable mode
                if (mState != State.ReadOnly) {
                    launchDatePicker();
                }
            }
        });

        // No keyboard input type, so the birth date can only be changed through the picker and
        // onDateSet.
        mDobView.setInputType(InputType.TYPE_NULL);


        mZipView = (EditText) mView.findViewById(R.id.zip);
        mFNameView = (EditText) mView.findViewById(R.id.fname);
        mLNameView = (EditText) mView.findViewById(R.id.lname);
        mPhoneView = (EditText) mView.findViewById(R.id.phone);
        mStreetAddress = (EditText) mView.findViewById(R.id.street_address);
        mSpnGenderView = (Spinner) mView.findViewById((R.id.spinner_gender));

        // Both arrays are read from resources and must have the same length and order, since
        // resetValues and updateAccount convert between them by index.
        genderCategory = getResources().getStringArray(R.array.gender_list_items_keys);
        genderCategoryValue = getResources().getStringArray(R.array.gender_list_items_values);

        // The adapter is attached only when labels exist and the fragment is attached to an
        // activity; otherwise the spinner is left without items.
        if (genderCategory != null && genderCategory.length > 0 && this.getActivity() != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_my_profile_row_gender, genderCategory);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnGenderView.setAdapter(dataAdapter);
        }

        mSignoutBtn = (Button) mView.findViewById(R.id.sign_out_button);


        // The button is found again here; it is the same view stored in mSignoutBtn.
        mView.findViewById(R.id.sign_out_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signout();
                }
            });

    }

    /**
     * true attaches the dirty-tracking listeners to every editable widget; false detaches them so
     * code can write into the fields without changing mState.
     */
    private void bindTextListeners(boolean bind)
    {
        if (bind) {
            mPasswordView.addTextChangedListener(mPasswordTextWatcher);
            mEmailView.addTextChangedListener(mTextWatcher);
            mDobView.addTextChangedListener(mTextWatcher);
            mZipView.addTextChangedListener(mTextWatcher);
            mFNameView.addTextChangedListener(mTextWatcher);
            mLNameView.addTextChangedListener(mTextWatcher);
            mPhoneView.addTextChangedListener(mTextWatcher);
            mStreetAddress.addTextChangedListener(mTextWatcher);
            // A new listener object is made each time editing begins; passing null on unbind
            // removes it.
            mSpnGenderView.setOnItemSelectedListener(getGenderSelectionListener());
        } else {
            mPasswordView.removeTextChangedListener(mPasswordTextWatcher);
            mEmailView.removeTextChangedListener(mTextWatcher);
            mDobView.removeTextChangedListener(mTextWatcher);
            mZipView.removeTextChangedListener(mTextWatcher);
            mFNameView.removeTextChangedListener(mTextWatcher);
            mLNameView.removeTextChangedListener(mTextWatcher);
            mPhoneView.removeTextChangedListener(mTextWatcher);
            mStreetAddress.removeTextChangedListener(mTextWatcher);
            mSpnGenderView.setOnItemSelectedListener(null);
        }
    }

    /**
     * Any selection while the listener is attached sets Dirty and asks the activity to rebuild its
     * options menu.
     */
    private AdapterView.OnItemSelectedListener getGenderSelectionListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                adapterView.getItemAtPosition(position).toString();
                // Dirty is set even when the user reselects the row already chosen.
                mState = State.Dirty;
                if (null != getActivity()) {
                    getActivity().invalidateOptionsMenu();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * Every text change in a non-password field marks the form Dirty; the text itself is read
     * later by updateAccount, not here.
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The activity may be gone when a change arrives, so the menu rebuild is skipped
                // when getActivity returns null.
                mState = State.Dirty;
                if (null != getActivity()) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };
    }

    /**
     * Unlike the shared watcher, this one copies each change straight into
     * mUpdatedProfile.password, because the password field is not read again in updateAccount.
     */
    private TextWatcher getPasswordTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The whole current text is stored each time, so after clearing the field this
                // holds an empty string, which updateAccount rejects as required.
                mUpdatedProfile.password = s.toString();
                mState = State.Dirty;
                if (null != getActivity()) {
                    getActivity().invalidateOptionsMenu();
                }
                // Set last, after the copy, so validation and the copied value always go together.
                mPasswordDirty = true;
            }
        };
    }


    /**
     * Opens a DatePickerFragment preset to a known birth date and limited to today; nothing
     * happens when the fragment has no activity.
     */
    private void launchDatePicker() {

        if (null != getActivity()) {

            // the date picker causes the edit control to
            // be focused, so we need to dismiss the keyboard as well
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // Hides the keyboard from the dob field's window, since focusing the field can bring
            // it up.
            mgr.hideSoftInputFromWindow(mDobView.getWindowToken(), 0);


            String strDate;
            Date pickedDate = null;

            // Prefers the date copied into mUpdatedProfile by an earlier updateAccount, otherwise
            // the stored original date.
            if (TextUtils.isEmpty(mUpdatedProfile.dateOfBirth)) {
                strDate = mOriginalProfile.dateOfBirth;
            } else {
                strDate = mUpdatedProfile.dateOfBirth;
            }

            // An empty or null string skips parsing and leaves pickedDate null.
            if (! TextUtils.isEmpty(strDate)) {

                try {
                    // A string that does not parse is ignored, so the picker opens with no preset
                    // date.
                    pickedDate = DateTimeHelper.getSignupDate(strDate);
                } catch (ParseException e) {
                }
            }

            DatePickerFragment picker = new DatePickerFragment();

            Bundle bundle = new Bundle();
            Calendar c = Calendar.getInstance();
            // picked_date is only added when a date was parsed, so the picker receives just
            // max_date otherwise.
            if (null != pickedDate) {
                bundle.putSerializable("picked_date", pickedDate);
            }
            // Uses the current instant as the upper bound for the picker.
            bundle.putSerializable("max_date", c.getTime());  // no dates after today
            picker.setArguments(bundle);

            picker.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    /**
     * Auth source 1 logs out of Facebook first; every other source goes straight to the app
     * logout.
     */
    private void signout() {

        int authSrc = AuthManager.Instance.getAuthSource();

        if (1 == authSrc) {
            facebookLogout();
        } else {
            appLogout();
        }
    }


    /**
     * Logs out through AuthManager, shows the result in a dialog, and only after that dialog is
     * dismissed records analytics and, on success, calls handleUserLogout.
     */
    private void appLogout() {

        String tmpUserId = null;
        // The user id is read before logging out so it can still be passed on afterwards; if
        // reading it throws, null is passed instead.
        try {
            tmpUserId = AuthManager.Instance.getUserId();
        } catch (Exception e) {
            tmpUserId = null;
        }

        // Copied to a final local so the nested callback classes can capture it.
        final String userId = tmpUserId;

        // The reply may arrive after the fragment has left its activity, which is why the callback
        // checks getActivity before using resources or building a dialog.
        AuthManager.Instance.logoutUser(new OperationListener() {
            @Override
            public void onOperationComplete(final int errorCode, final String errorMsg) {

                // When detached, no dialog is shown, and handleUserLogout is never reached because
                // it runs only from the dialog's dismiss handler.
                if(MyProfileFragment.this.getActivity() != null) {
                    // Error code 0 means success and shows the success text; any other code is
                    // mapped by ServerManager, with the generic sign-out error as fallback.
                    String errText = getResources().getString(errorCode == 0 ? R.string.sign_out_success_msg
                            : ServerManager.getErrorStringResource(errorCode, R.string.sign_out_generic_error));
                    ErrorDialog errorDlg = new ErrorDialog(MyProfileFragment.this.getActivity(),
                        new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                                // Success and failure are decided by the logout reply, not by the
                                // button the user pressed to close the dialog.
                                if (errorCode == 0) {

                                    // in case of a success,
                                    // log sign out action
                                    if (Config.Instance.getConfigBoolVal(1010)) {
                                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                        map.put(AnalyticsEventProperty.result, "success");
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, map);

                                        AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile", "Sign Out",
                                            0, "", false);
                                    }


                                    //Logout from Appetize as well
                                    if (CoreApplication.getInstance().usingAppetizeSDK()) {
                                        // An Appetize logout failure is only logged and reported;
                                        // it does not stop the local logout below.
                                        if ( ! AppetizeManager.Instance.logoutuserFromAppetize(CoreApplication.getInstance())) {
                                            Logger.d("Error logging out from Appetize");

                                            // log failure
                                            if (Config.Instance.getConfigBoolVal(1010)) {
                                                Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                                map.put(AnalyticsEventProperty.result, "fail");
                                                map.put(AnalyticsEventProperty.msg, "Appetize logout failure");
                                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, map);
                                                AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile", "Sign Out fail",
                                                    0, "", false);
                                            }
                                        }
                                    }

                                    // Runs on every successful logout, whether or not the Appetize
                                    // logout worked.
                                    handleUserLogout(userId);
                                } else {

                                    // in case of failure, log what the error was
                                    if (Config.Instance.getConfigBoolVal(1010)) {
                                        // The server's error message is sent as the message
                                        // property and also as the event label.
                                        Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
                                        map.put(AnalyticsEventProperty.result, "fail");
                                        map.put(AnalyticsEventProperty.msg, errorMsg);
                                        AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_PROFILE_SIGNOUT, map);
                                        AnalyticsManager.Instance.trackGoogleEvent("My Profile", "Sign Out of Profile fail", errorMsg,
                                            0, "", false);
                                    }
                                }
                            }
                        });

                    // Title is the sign-out string; the body is the text chosen above.
                    errorDlg.setValues(Integer.valueOf(R.string.Sign_Out), errText);
                    // Checked again at show time because the activity can start finishing while
                    // the dialog is being built.
                    if (null != MyProfileFragment.this.getActivity() && !MyProfileFragment.this.getActivity().isFinishing()) {
                        errorDlg.show();
                    }
                }
            }
        });
    }


    /**
     * Ends the Facebook SDK session only when one exists, then always runs the same app logout as
     * other users.
     */
    private void facebookLogout() {

        // logout of facebook
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token there is nothing to end on the Facebook side, so only the app
        // logout follows.
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
        }

        appLogout();
    }

    private boolean validate(String emailStr) {

        // The pattern is compiled again on every call.
        Pattern VALID_EMAIL_ADDRESS_REGEX =
                Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        // Both anchors are in the pattern, so find succeeds only when the whole string matches.
        return matcher.find();

    }

    /**
     * Writes the stored profile back into every widget; callers must detach the watchers first or
     * the writes mark the form Dirty.
     */
    private void resetValues() {

        String email = mOriginalProfile.email;
        // For auth source 1 a stored email that fails validate is shown as empty rather than shown
        // as is.
        if (1 == AuthManager.Instance.getAuthSource()) {
            if (! validate(email)) {
                email = "";
            }
        }
        WidgetHelper.setSafeText(mEmailView, email);
        // This writes the dummy placeholder, never a real password.
        WidgetHelper.setSafeText(mPasswordView, mOriginalProfile.password);
        WidgetHelper.setSafeText(mZipView, mOriginalProfile.zipCode);
        WidgetHelper.setSafeText(mFNameView, mOriginalProfile.firstName);
        WidgetHelper.setSafeText(mLNameView, mOriginalProfile.lastName);
        WidgetHelper.setSafeText(mPhoneView, mOriginalProfile.phone);
        WidgetHelper.setSafeText(mStreetAddress, mOriginalProfile.StreetAddress);

        try {
            // An empty stored gender leaves the spinner where it was; a value not found in
            // genderCategoryValue selects row 0.
            if(! TextUtils.isEmpty(mOriginalProfile.gender) &&  genderCategoryValue != null) {
                int index = 0;
                // The comparison ignores case, so a stored "Female" matches an array entry
                // "female".
                for (int i = 0; i < genderCategoryValue.length; i++) {
                    if (mOriginalProfile.gender.equalsIgnoreCase(genderCategoryValue[i])) {
                        index = i;
                        break;
                    }
                }

                // Called while the selection listener is off, so it does not mark the form Dirty.
                mSpnGenderView.setSelection(index);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        try {
            // A null birth date leaves the dob field unchanged, and a conversion error leaves it
            // unchanged too.
            if (null != mOriginalProfile.dateOfBirth) {

                String s;

                // Same choice as in onDateSet: flag 48 shows the stored signup string, otherwise
                // it is converted to the European form.
                if (Config.Instance.getConfigBoolVal(48)) {
                    s = mOriginalProfile.dateOfBirth;
                } else {
                    s = DateTimeHelper.getUStoEuropeSignupDateStr(mOriginalProfile.dateOfBirth);
                }

                WidgetHelper.setSafeText(mDobView, s);
            }
        } catch (ParseException e) {}
    }

    /**
     * Clears the error markers of every text field; the gender spinner's error is set on its row
     * view and is not cleared here.
     */
    private void resetErrors() {
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mDobView.setError(null);
        mZipView.setError(null);
        mFNameView.setError(null);
        mLNameView.setError(null);
        mPhoneView.setError(null);
        mStreetAddress.setError(null);
    }



    /**
     * Public entry for switching modes: ReadOnly becomes Ready, while both Ready and Dirty become
     * ReadOnly, so there is no path straight into Dirty.
     */
    public void toggleReadOnly() {
        // Ready is the only state this can produce besides ReadOnly; Dirty arises only from the
        // watchers.
        mState = (State.ReadOnly == mState) ? State.Ready : State.ReadOnly;

        updateUI();
    }

    /**
     * Applies mState to every widget, the sign-out button, focus, the watchers, error markers and
     * the options menu in one pass.
     */
    private void updateUI()
    {
        makeReadOnly(mEmailView, mState == State.ReadOnly);
        makeReadOnly(mPasswordView, mState == State.ReadOnly);
        makeReadOnly(mDobView, mState == State.ReadOnly);
        makeReadOnly(mZipView, mState == State.ReadOnly);
        makeReadOnly(mFNameView, mState == State.ReadOnly);
        makeReadOnly(mLNameView, mState == State.ReadOnly);
        makeReadOnly(mPhoneView, mState == State.ReadOnly);
        makeReadOnly(mStreetAddress, mState == State.ReadOnly);

        makeReadOnly(mSpnGenderView, mState == State.ReadOnly);

        // The sign-out button appears only when the config allows it and the form is locked; it is
        // gone during editing.
        if (mConfig.isHandleSignout()) {
            mSignoutBtn.setVisibility(mState == State.ReadOnly ? View.VISIBLE : View.GONE);
        } else {
            mSignoutBtn.setVisibility(View.GONE);
        }

        // Entering edit mode puts focus on the email field.
        if (State.ReadOnly != mState) {
            mEmailView.requestFocus();
        }

        // Watchers are on exactly when editing, so code that fills fields while locked never
        // changes mState.
        bindTextListeners(mState == State.ReadOnly ? false : true);

        resetErrors();

        if (null != getActivity()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Locks or unlocks a text field by toggling click, cursor and focus together; its text is not
     * changed.
     */
    private void makeReadOnly(TextView tv, boolean val) {
        tv.setClickable(!val);
        tv.setCursorVisible(!val);
        tv.setFocusable(!val);
        tv.setFocusableInTouchMode(!val);
    }

    /**
     * Spinners are simply disabled while locked.
     */
    private void makeReadOnly(Spinner spinner, boolean val) {
        spinner.setEnabled(!val);
    }

    /**
     * Validates the visible fields in a fixed order and returns at the first failure with an error
     * on that field; only when all pass does it send mUpdatedProfile to the server.
     */
    public void updateAccount() {
        // Reset errors.
        resetErrors();

        // keys of the optional fields
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        // Each optional id becomes a map key; the stored Boolean value is never read, only whether
        // the key is present.
        if(mOptionArray!= null){
            for(int i: mOptionArray){
                map.put(i, true);
            }
        }

        // Check for a valid email address.

        if (mEmailView.getVisibility() == View.VISIBLE ) {

            // The field's text is copied before validating, so even a rejected value stays in
            // mUpdatedProfile.
            mUpdatedProfile.email = mEmailView.getText().toString();

            // Checks are skipped only when the field is empty and its id is optional; otherwise an
            // empty value is required and a non-empty one must match Patterns.EMAIL_ADDRESS.
            boolean validateEmail = (TextUtils.isEmpty(mUpdatedProfile.email) && map.containsKey(REGISTRATION_FIELD_EMAIL))?false:true;
            if (validateEmail) {
                if (TextUtils.isEmpty(mUpdatedProfile.email)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    mEmailView.requestFocus();
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mUpdatedProfile.email).matches()) {
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    mEmailView.requestFocus();
                    return;
                }
            }
        }

        // Check for a valid password
        if (mPasswordView.getVisibility() == View.VISIBLE) {

            // Untouched passwords are not checked; a typed one needs at least 6 characters and no
            // spaces, so "abc 1234" is rejected for its space.
            if (mPasswordDirty) { // only if touched
                if (TextUtils.isEmpty(mUpdatedProfile.password)) {
                    mPasswordView.setError(getString(R.string.error_field_required));
                    mPasswordView.requestFocus();
                    return;
                } else if (mUpdatedProfile.password.length() < 6 || mUpdatedProfile.password.contains(" ")) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    mPasswordView.requestFocus();
                    return;
                }
            }
        }

        // valid date?
        if(mDobView.getVisibility() == View.VISIBLE){

            // Uses mInternalDob rather than the dob field's text, because the field may show the
            // European form.
            boolean validateDob = (TextUtils.isEmpty(mInternalDob) && map.containsKey(REGISTRATION_FIELD_DATEOFBIRTH)) ? false:true;
            if (validateDob) {

                // The value is copied into mUpdatedProfile only when validation applies, so an
                // empty optional birth date leaves the previous value there.
                mUpdatedProfile.dateOfBirth = mInternalDob;

                if (TextUtils.isEmpty(mUpdatedProfile.dateOfBirth)) {
                    mDobView.setError(getString(R.string.error_field_required));
                    return;
                } else {
                    try {
                        // Parsing failure produces the invalid-date error.
                        Date dob = DateTimeHelper.getSignupDate(mUpdatedProfile.dateOfBirth);

                        Calendar cal = Calendar.getInstance();
                        // The cutoff is the current moment with its year moved back by 13.
                        cal.roll(Calendar.YEAR, -13);

                        // A birth date later than the cutoff means the user is under 13 and is
                        // rejected; a date twelve years ago fails, one fourteen years ago passes.
                        if (cal.getTimeInMillis() < dob.getTime()) {
                            //Cannot sign up someone who is a minor
                            mDobView.setError(getString(R.string.error_underage_signup));
                            return;
                        }
                    } catch (ParseException e) {
                        mDobView.setError(getString(R.string.error_invalid_date));
                        return;
                    }
                }
            }
        }


        // First and last name follow the same rule as zip and street address: empty is allowed
        // only when the field id is in the optional list.
        if(mFNameView.getVisibility() == View.VISIBLE){
            mUpdatedProfile.firstName = mFNameView.getText().toString();

            boolean validateFN = (TextUtils.isEmpty(mUpdatedProfile.firstName) && map.containsKey(REGISTRATION_FIELD_FNAME)) ? false:true;
            if (validateFN){
                if(TextUtils.isEmpty(mUpdatedProfile.firstName)){
                    mFNameView.setError(getString(R.string.error_field_required));
                    mFNameView.requestFocus();
                    return;
                }
            }
        }
        if(mLNameView.getVisibility() == View.VISIBLE){
            mUpdatedProfile.lastName = mLNameView.getText().toString();

            boolean validateLN = (TextUtils.isEmpty(mUpdatedProfile.lastName) && map.containsKey(REGISTRATION_FIELD_LNAME)) ? false:true;
            if (validateLN){
                if(TextUtils.isEmpty(mUpdatedProfile.lastName)){
                    mLNameView.setError(getString(R.string.error_field_required));
                    mLNameView.requestFocus();
                    return;
                }
            }
        }

        // A non-empty phone must have 10 to 15 characters and match Patterns.PHONE, so a
        // 9-character or a 16-character value is rejected.
        if(mPhoneView.getVisibility() == View.VISIBLE){
            mUpdatedProfile.phone = mPhoneView.getText().toString();

            boolean validatePN = (TextUtils.isEmpty(mUpdatedProfile.phone) && map.containsKey(REGISTRATION_FIELD_PHONE_NUMBER)) ? false:true;
            if (validatePN) {
                if (TextUtils.isEmpty(mUpdatedProfile.phone)) {
                    mPhoneView.setError(getString(R.string.error_field_required));
                    mPhoneView.requestFocus();
                    return;
                } else if (mUpdatedProfile.phone.length() < 10 || mUpdatedProfile.phone.length() > 15 || !android.util.Patterns.PHONE.matcher(mUpdatedProfile.phone).matches()) {
                    mPhoneView.setError(getString(R.string.error_invalid_phone_number));
                    mPhoneView.requestFocus();
                    return;
                }
            }
        }


        // Zip is copied as typed; only emptiness is checked.
        if(mZipView.getVisibility() == View.VISIBLE){
            mUpdatedProfile.zipCode = mZipView.getText().toString();

            boolean validateZC = (TextUtils.isEmpty(mUpdatedProfile.zipCode) && map.containsKey(REGISTRATION_FIELD_ZIP)) ? false:true;
            if (validateZC) {
                if(TextUtils.isEmpty(mUpdatedProfile.zipCode)) {
                    mZipView.setError(getString(R.string.error_field_required));
                    mZipView.requestFocus();
                    return;
                }
            }
        }

        // Gender is read from the spinner's selected index through genderCategoryValue, never from
        // the label shown.
        if(mSpnGenderView.getVisibility() == View.VISIBLE){
            try {
                // The bound check skips an index past the array; a position of -1 from an empty
                // selection throws, and the catch leaves gender unchanged.
                if(genderCategoryValue != null && genderCategoryValue.length >= (mSpnGenderView.getSelectedItemPosition()+1)){
                    mUpdatedProfile.gender = genderCategoryValue[mSpnGenderView.getSelectedItemPosition()];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Row 0 is treated as no choice: it is an error unless gender is in the optional list.
            boolean validateGN = (mSpnGenderView.getSelectedItemPosition() == 0 && ! map.containsKey(REGISTRATION_FIELD_GENDER)) ? true : false;
            if(validateGN) {

                // The error is set on the text view of the selected row, since a Spinner has no
                // setError of its own.
                TextView errorText = (TextView)mSpnGenderView.getSelectedView();
                errorText.setError(getString(R.string.error_field_required));
                mSpnGenderView.requestFocus();
                return;
            }
        }


        // Street address is checked last; after it the form is considered valid.
        if(mStreetAddress.getVisibility() == View.VISIBLE){
            mUpdatedProfile.StreetAddress = mStreetAddress.getText().toString();

            boolean validateStAd = (TextUtils.isEmpty(mUpdatedProfile.StreetAddress) && map.containsKey(REGISTRATION_FIELD_STREET_ADDRESS)) ? false:true;
            if(validateStAd) {
                if (TextUtils.isEmpty(mUpdatedProfile.StreetAddress)) {
                    mStreetAddress.setError(getString(R.string.error_field_required));
                    mStreetAddress.requestFocus();
                    return;
                }
            }
        }


        // server update

        showProgress(true);

        // Captured as final so the Appetize callback can pass the old password alongside the new
        // one.
        final String currentPassword = AuthManager.Instance.getPasswords()[0];

        // If the password equals the current one, nothing really changed,
        // so we clear the value and the server does not try to change it.

        if (mUpdatedProfile.password != null && mUpdatedProfile.password.compareTo(currentPassword) == 0) {
            mUpdatedProfile.password = null;
        }


        // The reply drives the UI: success relocks the form and shows a message, error code 5
        // marks the email field, and any other error shows a dialog.
        AuthManager.Instance.editUser(mUpdatedProfile, new OperationListener() {

            @Override
            public void onOperationComplete(int errorCode, String errorMsg) {

                // showProgress(false) runs in both branches, so the form always comes back after
                // the reply.
                if (errorCode == 0) {

                    showProgress(false);

                    // The date picker is launched via focus handling (see bindWidgets()),
                    // it is disabled now.

                    mDobView.setOnFocusChangeListener(null);


                    // When Appetize is in use, the relock and the success message wait for
                    // Appetize's reply; otherwise they happen at once.
                    if (CoreApplication.getInstance().usingAppetizeSDK()) {

                        //Appetize is enabled, so we log the new info

                        AppetizeManager.Instance.updateUserWithAppetize(CoreApplication.getInstance(),
                            mUpdatedProfile.email, currentPassword, mUpdatedProfile.password,
                            mUpdatedProfile.getUserFullName(), mUpdatedProfile.zipCode,
                            new OperationListener() {
                                // Runs whatever Appetize returns, so a failed Appetize update
                                // still ends in the success dialog.
                                @Override
                                public void onOperationComplete(int errorCode, String errorMsg) {
                                    // the result from Appetize is not shown to the user
                                    toggleReadOnly();
                                    showProgress(false);

                                    // You have successfully updated your account
                                    if (null != getActivity() && !getActivity().isFinishing()) {
                                        ErrorDialog errorDlg = new ErrorDialog(getActivity());
                                        errorDlg.setValues(R.string.My_Profile, R.string.my_profile_update_success_msg);
                                        errorDlg.show();
                                    }
                                }
                            });

                    } else {

                        // The progress view is hidden before toggleReadOnly relocks the fields and
                        // detaches the watchers.
                        showProgress(false);

                        toggleReadOnly();

                        // You have successfully updated your account
                        if (null != getActivity() && !getActivity().isFinishing()) {
                            ErrorDialog errorDlg = new ErrorDialog(getActivity());
                            errorDlg.setValues(R.string.My_Profile, R.string.my_profile_update_success_msg);
                            errorDlg.show();
                        }
                    }

                } else {

                    // On failure the form stays editable and keeps its state, so the user can
                    // correct the values and save again.
                    showProgress(false);

                    // Code 5 puts the message on the email field; a non-empty server message makes
                    // ServerManager choose the text, otherwise the email-already-registered string
                    // is used.
                    if (errorCode == 5) {
                        //email in use
                        mEmailView.setError(CoreApplication.getInstance().getString(TextUtils.isEmpty(errorMsg) ? R.string.error_email_already_registered
                            : ServerManager.getErrorStringResource(errorCode, R.string.error_email_already_registered)));
                    } else {
                        // Dialogs are shown only while the activity exists and is not finishing.
                        if (null != getActivity() && !getActivity().isFinishing()) {
                            ErrorDialog errorDlg = new ErrorDialog(getActivity());
                            errorDlg.setValues(Integer.valueOf(R.string.My_Profile),
                                getString(ServerManager.getErrorStringResource(errorCode, R.string.my_profile_update_generic_error)));
                            errorDlg.show();
                        }
                    }
                    // Focus returns to the email field after every failed save, including the
                    // email-in-use case.
                    mEmailView.requestFocus();
                }
            }
        });
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading, and visibility is settled when each
            // animation ends. A show followed by a hide before the end is decided by whichever
            // listener fires last.
            // Read through the application, as a reply can arrive after the fragment has detached.
            int shortAnimTime = CoreApplication.getInstance().getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Made visible before fading so the status view can fade in from hidden; its listener
            // settles the final visibility.
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mFormView.setVisibility(View.VISIBLE);
            // The form fades opposite to the status view: showing progress takes the form to alpha
            // 0, hiding it returns the form to 1.
            mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without the animator, visibility switches at once with the same result as the
            // animated path.
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
