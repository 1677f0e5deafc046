/*
 * Runs the account sign-up form: it binds the input widgets, keeps the sign-up button disabled
 * until every visible required text field has text, opens a date dialog for the date of birth, and
 * checks each visible field on submit. Optional fields come from an integer resource array whose
 * values are the REGISTRATION_FIELD constants. If validation passes, the form values go to
 * AuthManager in a NewUser. On success the flow can make a second registration call, records
 * analytics when enabled by config, and hands off to the inherited handleUserLogin. On failure it
 * shows the server error on the email field or in a dialog.
 */
package com.melvoto.android.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.customviews.ProgressWidget;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.helper.WidgetHelper;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.sal.auth.NewUser;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.Appetize.AppetizeManager;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.interfaces.OperationListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreateAccountFragment extends LoginHelperFragment {

    /**
     * Each constant equals its field's index in edtArray plus one, so setAlphaOnSignUpButton can
     * look fields up by position: email is index 0, so key 1. Reordering either side breaks that
     * match.
     */
    public static final int REGISTRATION_FIELD_EMAIL = 1;
    public static final int REGISTRATION_FIELD_PASSWORD = 2;
    public static final int REGISTRATION_FIELD_DATEOFBIRTH = 3;
    public static final int REGISTRATION_FIELD_ZIP = 4;
    public static final int REGISTRATION_FIELD_FNAME = 5;
    public static final int REGISTRATION_FIELD_LNAME = 6;
    public static final int REGISTRATION_FIELD_PHONE_NUMBER = 7;
    public static final int REGISTRATION_FIELD_GENDER = 8;
    public static final int REGISTRATION_FIELD_STREET_ADDRESS = 9;

    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mDobView;
    private EditText mZipView;
    private EditText mFNameView;
    private EditText mLNameView;
    private EditText mPhoneView;
    private Spinner mSpnGender;
    private EditText mStreetAddress;
    private Button mSignUpButton;

    /**
     * Date of birth in the sign-up string format, which is what gets validated and sent to the
     * server; the text shown in mDobView may use a different format.
     */
    private String mInternalDob;
    private ProgressWidget mProgress;
    /**
     * Keys of the fields that may be left empty, read from the optional sign-up fields resource
     * before bindWidgets runs.
     */
    private int[] mOptionArray;

    /**
     * Parallel arrays: the spinner shows the keys, and the entry at the same position in the
     * values array is what gets submitted.
     */
    private String[] genderCategory;
    private String[] genderCategoryValue;
    /**
     * Widgets in REGISTRATION_FIELD order, so index i holds field i + 1.
     */
    private View[] edtArray;
    /**
     * Optional field keys mapped to true; only key presence is ever checked.
     */
    private Map<Integer, Boolean> map;
    private int oneOptionalField;
    /**
     * Visible, non-optional text fields that must all be non-empty before the sign-up button is
     * enabled.
     */
    private ArrayList<EditText> visibleEdtList = new ArrayList<>();

    final PushNotificationHelper pushHelper = CoreApplication.getInstance().getPushNotificationHelper();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root element's layout params are ignored, and the view is not
        // attached here; the fragment attaches the returned view.
        return inflater.inflate(R.layout.fragment_create_account, null, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOptionArray = getResources().getIntArray(R.array.array_optional_signup_fields);

        mOptionArray = getResources().getIntArray(R.array.array_optional_signup_fields);
        // Binding has to wait until here because it reads getView(), which exists only after
        // onCreateView, and it needs mOptionArray loaded first.
        bindWidgets();
    }

    /**
     * Receives the values chosen in the date dialog; month is zero-based, as Calendar.MONTH
     * expects. Setting the field text also fires the text watcher, so a picked date can enable the
     * sign-up button.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        mDobView.setError(null);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        // This format is kept for validation, for submission and for reopening the picker at the
        // same date.
        mInternalDob = DateTimeHelper.getSignupDateStr(cal);

        // Config flag 48 decides whether the field shows the sign-up format or the European
        // format; the stored value stays in the sign-up format either way.
        mDobView.setText(Config.Instance.getConfigBoolVal(48) ?
                mInternalDob : DateTimeHelper.getSignupDateStrEurope(cal));

        // Move focus to the next view below the date of birth field
        View nextView = mDobView.focusSearch(View.FOCUS_DOWN);
        if (nextView != null)
            nextView.requestFocus();

    }

    /**
     * Hook from LoginHelperFragment: a new progress widget over the form replaces the one made in
     * bindWidgets, so onPostUserLogin hides this one.
     */
    @Override
    protected void onPreUserLogin() {
        mProgress = new ProgressWidget();
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.scrollview_form));
        mProgress.showProgress(true);
    }

    @Override
    protected void onPostUserLogin() {
        mProgress.showProgress(false);
    }

    /**
     * Looks up every widget, builds the field arrays, wires the listeners and fills the gender
     * spinner; called once per view from onActivityCreated.
     */
    private void bindWidgets() {
        mEmailView = (EditText) getView().findViewById(R.id.email);
        mPasswordView = (EditText) getView().findViewById(R.id.password);
        mDobView = (EditText) getView().findViewById(R.id.dob);
        mZipView = (EditText) getView().findViewById(R.id.zip);
        mFNameView = (EditText) getView().findViewById(R.id.fname);
        mLNameView = (EditText) getView().findViewById(R.id.lname);
        mPhoneView = (EditText) getView().findViewById(R.id.phone);
        mSpnGender = (Spinner) getView().findViewById(R.id.spinner_gender);
        mStreetAddress = (EditText) getView().findViewById(R.id.street_address);
        mSignUpButton = (Button) getView().findViewById(R.id.create_account_button);
        edtArray = new View[]{mEmailView, mPasswordView, mDobView, mZipView,
                mFNameView, mLNameView, mPhoneView, mSpnGender, mStreetAddress};

        // Built before setAlphaOnSignUpButton, which reads it to decide which fields are required.
        map = new HashMap<>();
        if (mOptionArray != null) {
            for (int key : mOptionArray) {
                map.put(key, true);
            }
        }

        setAlphaOnSignUpButton();
        mProgress = new ProgressWidget();
        mProgress.loadWidget(getActivity(), getView().findViewById(R.id.scrollview_form));

        // Both focus and click open the picker; click covers a tap on a field that already has
        // focus.
        mDobView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    launchDatePicker();
            }
        });

        mDobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDatePicker();
            }
        });

        // No input type means no soft keyboard, so the date can only be set through the picker.
        mDobView.setInputType(InputType.TYPE_NULL);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resignKeyboard();
                createAccount();
            }
        });


        genderCategory = getResources().getStringArray(R.array.gender_list_items_keys);
        genderCategoryValue = getResources().getStringArray(R.array.gender_list_items_values);

        // The adapter is set only when the key array has entries; otherwise the spinner keeps no
        // adapter.
        if (genderCategory != null && genderCategory.length > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row_gender, genderCategory);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpnGender.setAdapter(dataAdapter);
        }

        // Turn the sign-up instructions into a link
        WidgetHelper.makeTextViewLink(getActivity(), ((TextView) getView().findViewById(R.id.tos)),
                R.string.signup_instructions);
    }

    /**
     * The gender spinner has no error of its own, so its error sits on the TextView of the
     * selected row, which may be null when nothing is shown.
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

        if (mSpnGender.getVisibility() == View.VISIBLE) {
            TextView errorText = (TextView) mSpnGender.getSelectedView();
            if (errorText != null)
                errorText.setError(null);
        }
    }

    /**
     * Opens the date dialog at the date picked earlier, or at today when no date is stored or the
     * stored one does not parse; later dates are disabled.
     */
    private void launchDatePicker() {
        resignKeyboard();
        Date pickedDate = null;

        if (!TextUtils.isEmpty(mInternalDob))
            try {
                pickedDate = DateTimeHelper.getSignupDate(mInternalDob);
            } catch (ParseException e) {
                // An unparseable date just opens the picker at today
            }

        DatePickerFragment newFragment = new DatePickerFragment();

        Bundle bundle = new Bundle();

        Calendar c = Calendar.getInstance();

        if (pickedDate != null)
            bundle.putSerializable("picked_date", pickedDate);

        // The current time is the latest selectable date, so no date of birth in the future can be
        // picked.
        bundle.putSerializable("max_date", c.getTime());

        newFragment.setArguments(bundle);


        // The bundle keys here must match the ones DatePickerFragment reads.
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Validates every visible field, marks each failing field with an error, and submits only if
     * none failed. The rule for most fields is that an empty optional field is skipped, while a
     * filled optional field still gets its format checks.
     */
    private void createAccount() {
        resetErrors();

        final String emailVal = mEmailView.getText().toString();
        final String passwordVal = mPasswordView.getText().toString();
        final String zipVal = mZipView.getText().toString();
        final String fNameVal = mFNameView.getText().toString();
        final String lNameVal = mLNameView.getText().toString();
        final String phoneVal = mPhoneView.getText().toString();
        final String streetAdd = mStreetAddress.getText().toString();

        String genderVal = null;
        try {
            // Reads the submitted value at the spinner's position; the length check and the catch
            // leave genderVal null when the position has no matching value.
            if (genderCategoryValue != null && genderCategoryValue.length > 0 && genderCategoryValue.length >= (mSpnGender.getSelectedItemPosition() + 1)) {
                genderVal = genderCategoryValue[mSpnGender.getSelectedItemPosition()];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String genderStr = genderVal;


        boolean cancel = false;
        // Each failing check overwrites this, so focus goes to the last failing field in check
        // order: phone, last name, first name, password, date of birth, email, zip, gender, street
        // address.
        View focusView = null;

        Map<Integer, Boolean> map = new HashMap<>();
        if (mOptionArray != null) {
            for (int key : mOptionArray) {
                map.put(key, true);
            }
        }
        // Check for valid phone
        if (mPhoneView.getVisibility() == View.VISIBLE) {
            // False only when the field is empty and optional; a filled optional phone is still
            // checked for format.
            boolean isPhone = !(TextUtils.isEmpty(phoneVal) && map.containsKey(REGISTRATION_FIELD_PHONE_NUMBER));
            if (isPhone) {
                if (TextUtils.isEmpty(phoneVal)) {
                    mPhoneView.setError(getString(R.string.error_field_required));
                    focusView = mPhoneView;
                    cancel = true;
                } else if (phoneVal.length() < 10 || phoneVal.length() > 15 || !Patterns.PHONE.matcher(phoneVal).matches()) {
                    mPhoneView.setError(getString(R.string.error_invalid_phone_number));
                    cancel = true;
                    focusView = mPhoneView;
                }
            }
        }
        // Check for valid last name
        if (mLNameView.getVisibility() == View.VISIBLE) {
            boolean isLastName = !(TextUtils.isEmpty(lNameVal) && map.containsKey(REGISTRATION_FIELD_LNAME));
            if (isLastName) {
                if (TextUtils.isEmpty(lNameVal)) {
                    mLNameView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mLNameView;
                }
            }
        }
        // Check for valid first name
        if (mFNameView.getVisibility() == View.VISIBLE) {
            boolean isFirsName = !(TextUtils.isEmpty(fNameVal) && map.containsKey(REGISTRATION_FIELD_FNAME));
            if (isFirsName) {
                if (TextUtils.isEmpty(fNameVal)) {
                    mFNameView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mFNameView;
                }
            }
        }

        // Check for a valid password.
        if (mPasswordView.getVisibility() == View.VISIBLE) {
            boolean isPassword = !(TextUtils.isEmpty(passwordVal) && map.containsKey(REGISTRATION_FIELD_PASSWORD));
            if (isPassword) {
                if (TextUtils.isEmpty(passwordVal)) {
                    mPasswordView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mPasswordView;
                } else if (passwordVal.length() < 6 || passwordVal.contains(" ")) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    cancel = true;
                    focusView = mPasswordView;
                }
            }
        }

        // Stays -1 when the date of birth is hidden, skipped or unparseable; later, -1 means no
        // age is sent to analytics.
        int age = -1;

        if (mDobView.getVisibility() == View.VISIBLE) {
            boolean isDob = !(TextUtils.isEmpty(mInternalDob) && map.containsKey(REGISTRATION_FIELD_DATEOFBIRTH));
            if (isDob) {
                if (TextUtils.isEmpty(mInternalDob)) {
                    mDobView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mDobView;
                } else {
                    try {
                        Date dob = DateTimeHelper.getSignupDate(mInternalDob);

                        Calendar cal = Calendar.getInstance();

                        int currYear = cal.get(Calendar.YEAR);
                        int currDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

                        // Moves the calendar back 13 years from now. If today is 10 June 2024, a
                        // birth date after 10 June 2011 is rejected as underage.
                        cal.roll(Calendar.YEAR, -13);

                        // An underage date sets an error and cancels but leaves focus as it was.
                        if (cal.getTimeInMillis() < dob.getTime()) {
                            mDobView.setError(getString(R.string.error_underage_signup));
                            cancel = true;
                        }
                        // compute the age from the date of birth
                        cal.setTime(dob);
                        // Year difference, minus one if this year's birthday has not come yet. For
                        // a birth on day 150 of 2000, checked on day 100 of 2024, the age is 24 -
                        // 1 = 23.
                        age = currYear - cal.get(Calendar.YEAR);
                        if (currDayOfYear < cal.get(Calendar.DAY_OF_YEAR)) {
                            age--;
                        }

                    } catch (ParseException e) {
                        mDobView.setError(getString(R.string.error_invalid_date));
                        cancel = true;
                    }
                }
            }
        }

        // Check for a valid email address.
        if (mEmailView.getVisibility() == View.VISIBLE) {
            boolean isEmail = !(TextUtils.isEmpty(emailVal) && map.containsKey(REGISTRATION_FIELD_EMAIL));
            if (isEmail) {
                if (TextUtils.isEmpty(emailVal)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mEmailView;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailVal).matches()) {
                    mEmailView.setError(getString(R.string.error_invalid_email));
                    cancel = true;
                    focusView = mEmailView;
                }
            }
        }

        if ((mZipView.getVisibility() == View.VISIBLE)) {

            // Zip is checked only for presence, not for format.
            boolean isZip = !(TextUtils.isEmpty(zipVal) && map.containsKey(REGISTRATION_FIELD_ZIP));
            // Can't be blank
            if (isZip) {
                if (TextUtils.isEmpty(zipVal)) {
                    mZipView.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mZipView;
                }
            }
        }

        if (mSpnGender.getVisibility() == View.VISIBLE) {
            // Marks an error only when the first spinner entry is selected and gender is not in
            // the optional set.
            boolean isGender = mSpnGender.getSelectedItemPosition() == 0 && !map.containsKey(REGISTRATION_FIELD_GENDER);
            if (isGender) {
                TextView errorText = (TextView) mSpnGender.getSelectedView();
                errorText.setError(getString(R.string.error_field_required));
                focusView = mSpnGender;
                cancel = true;
            }
        }

        if ((mStreetAddress.getVisibility() == View.VISIBLE)) {
            boolean isstreetaddress = !(TextUtils.isEmpty(streetAdd) && map.containsKey(REGISTRATION_FIELD_STREET_ADDRESS));
            if (isstreetaddress) {
                if (TextUtils.isEmpty(streetAdd)) {
                    mStreetAddress.setError(getString(R.string.error_field_required));
                    cancel = true;
                    focusView = mStreetAddress;
                }
            }
        }

        // Nothing is sent while any check failed; the errors stay shown until the next submit
        // clears them.
        if (cancel) {
            // There was an error; don't attempt register and focus a
            // form field with an error.
            if (focusView != null)
                focusView.requestFocus();
        } else {
            // show a progress spinner
            mProgress.setStatus(R.string.login_progress_signing_in);
            mProgress.showProgress(true);

            // kick off the register attempt

            NewUser userInfo = new NewUser() {
                {
                    authSrc = 65536;
                    email = emailVal;
                    password = passwordVal;
                    firstName = fNameVal;
                    lastName = lNameVal;
                    dateOfBirth = mInternalDob;
                    zipCode = zipVal;
                    phone = phoneVal;
                    gender = genderStr;
                    StreetAddress = streetAdd;
                }
            };

            // Copied into a final local so the anonymous listeners below can read it.
            final int userAge = age;

            AuthManager.Instance.createUser(userInfo, new OperationListener() {
                @Override
                public void onOperationComplete(int subErrorCode, String subErrorMsg) {
                    // Code 0 means the account was created.
                    if (subErrorCode == 0) {
                        // Clears the focus listener so the date picker does not pop up again while
                        // the form is left.
                        mDobView.setOnFocusChangeListener(null);

                        // Register with Appetize when the app uses its SDK.
                        if (CoreApplication.getInstance().usingAppetizeSDK()) {

                            mDobView.setOnFocusChangeListener(null);
                            AppetizeManager.Instance.registerUserWithAppetize(CoreApplication.getInstance(),
                                    userInfo.email,
                                    userInfo.password,
                                    userInfo.getUserFullName(),
                                    userInfo.zipCode,
                                    new OperationListener() {
                                        @Override
                                        public void onOperationComplete(int errorCode, String errorMsg) {
                                            // The outcome of this second call only changes which
                                            // analytics are recorded; login continues either way.
                                            if (errorCode == 0) {
                                                // Config flag 1010 gates every analytics call in
                                                // this flow.
                                                if (Config.Instance.getConfigBoolVal(1010)) {

                                                    Map<AnalyticsEventProperty, String> parameters = new HashMap<>();
                                                    parameters.put(AnalyticsEventProperty.result, "success");

                                                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION.toString(), parameters);
                                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Email", "Registration Success", null, null, null, null, null,
                                                            1, pushHelper.getUserPushPreference(), null, null);

                                                    if (userAge > -1) {
                                                        AnalyticsManager.Instance.setUserAge(userAge);
                                                    }

                                                }
                                            } else {
                                                if (Config.Instance.getConfigBoolVal(1010)) {

                                                    Map<AnalyticsEventProperty, String> parameters = new HashMap<>();
                                                    parameters.put(AnalyticsEventProperty.result, "fail");
                                                    parameters.put(AnalyticsEventProperty.msg, errorMsg);

                                                    AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION_APPETIZE.toString(), parameters);
                                                    AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Email", errorMsg, null, null,
                                                            null, null, null, -1, pushHelper.getUserPushPreference(), null, null);

                                                }
                                            }
                                            // The progress widget stays up until the second
                                            // registration call returns, then login proceeds.
                                            mProgress.showProgress(false);
                                            handleUserLogin();
                                        }
                                    });
                        } else {
                            // we're successful. Skip Appetize and do last steps
                            mProgress.showProgress(false);

                            if (Config.Instance.getConfigBoolVal(1010)) {
                                Map<AnalyticsEventProperty, String> parameters = new HashMap<>();
                                parameters.put(AnalyticsEventProperty.result, "success");

                                AnalyticsManager.Instance.recordEvent(AnalyticsEvent.ACTION_EMAIL_REGISTRATION, parameters);
                                AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Email", "Registration Success", null, null, null
                                        , null, null, 1, pushHelper.getUserPushPreference(), null, null);
                                if (userAge > -1) {
                                    AnalyticsManager.Instance.setUserAge(userAge);
                                }
                            }
                            handleUserLogin();
                        }

                    } else {
                        // On failure the progress widget is hidden before any error is shown.
                        mProgress.showProgress(false);
                        if (Config.Instance.getConfigBoolVal(1010)) {
                            Map<AnalyticsEventProperty, String> parameters = new HashMap<>();
                            parameters.put(AnalyticsEventProperty.result, "fail");
                            parameters.put(AnalyticsEventProperty.msg, subErrorMsg);

                            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.ACTION_EMAIL_REGISTRATION.toString(), parameters);
                            AnalyticsManager.Instance.trackGoogleEvent("Onboarding", "Register with Email", subErrorMsg, null, null,
                                    null, null, null, -1, pushHelper.getUserPushPreference(), null, null);
                        }
                        // Code 5 puts the message on the email field, falling back to the
                        // already-registered text; any other code shows a dialog with the generic
                        // sign-up error as the fallback.
                        if (subErrorCode == 5) {
                            mEmailView.setError(getString(ServerManager.getErrorStringResource(subErrorCode, R.string.error_email_already_registered)));
                        } else {
                            ErrorDialog errDlg = new ErrorDialog(getActivity());
                            errDlg.setValues(
                                    R.string.title_activity_create_account,
                                    getString(ServerManager.getErrorStringResource(subErrorCode, R.string.error_generic_signup)));
                            errDlg.show();
                        }
                        // Put focus on the email for retry
                        mEmailView.requestFocus();
                    }
                }
            });
        }
    }


    /**
     * Starts with the button dimmed and disabled, then attaches a watcher to every text field,
     * optional and hidden ones included, so any edit re-checks the required list.
     */
    private void setAlphaOnSignUpButton() {
        // Only visible, non-optional text fields count; the spinner fails the instanceof check and
        // is never required here.
        for (int i = 0; i < edtArray.length; i++) {
            if (edtArray[i].getVisibility() == View.VISIBLE) {
                if (!map.containsKey(i + 1)) {
                    if (edtArray[i] instanceof EditText) {
                        visibleEdtList.add(((EditText) edtArray[i]));
                    }
                }
            }
        }
        mSignUpButton.setAlpha(.5f);
        mSignUpButton.setEnabled(false);
        for (int k = 0; k < edtArray.length; k++) {
            if (edtArray[k] instanceof EditText) {
                ((EditText) edtArray[k]).addTextChangedListener(new GenericTextWatcher());
            }
        }
    }

    /**
     * A single check shared by all fields: it ignores which field changed and re-reads every
     * required field.
     */
    private class GenericTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Stops at the first empty field, leaving the button disabled; the button is enabled
            // only if all are filled. If the list is empty, the loop never runs and the button
            // keeps its state.
            for (int j = 0; j < visibleEdtList.size(); j++) {
                if (visibleEdtList.get(j).getText().length() == 0) {
                    mSignUpButton.setAlpha(.5f);
                    mSignUpButton.setEnabled(false);
                    break;
                } else {
                    mSignUpButton.setAlpha(1f);
                    mSignUpButton.setEnabled(true);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void resignKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; the date field is used here, so it must
        // already be bound.
        mgr.hideSoftInputFromWindow(mDobView.getWindowToken(), 0);
    }
}
