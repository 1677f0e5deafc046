/*
 * Builds the date dialog used for the date of birth. It opens at the "picked_date" argument or at
 * today, and it caps the selectable range with "max_date". The chosen date goes to the host
 * Activity, which must implement OnDateSetListener.
 */
package com.melvoto.android.core.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

// Handles the Date of Birth popup
public class DatePickerFragment
        extends DialogFragment
{

    private DatePickerDialog.OnDateSetListener mDateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();

        Date maxDate = null;

        Bundle bundle = getArguments();

        // Without arguments the dialog opens at today with no upper limit.
        if(bundle != null) {
            Date pickedDate = (Date) bundle.getSerializable("picked_date");
            if(pickedDate != null)
                c.setTime(pickedDate);

            maxDate = (Date) bundle.getSerializable("max_date");
        }

        DatePickerDialog dlg = new DatePickerDialog(getActivity(), mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        // A date after this limit cannot be selected in the picker.
        if(maxDate != null)
            dlg.getDatePicker().setMaxDate(maxDate.getTime());

        return dlg;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            mDateSetListener = (DatePickerDialog.OnDateSetListener) activity;
        }
        catch(ClassCastException e) {
            // The failed cast is rethrown as IllegalArgumentException, so a host that does not
            // implement the listener fails at attach time, not when a date is set.
            throw new IllegalArgumentException("Host Activity must implement DatePickerDialog.OnDateSetListener to use DatePickerFragment");
        }

        super.onAttach(activity);

    }

}
