/*
 * Shows a date picker that only allows dates from January 1 seventy years back through January 1
 * twelve years back, and passes the chosen date to the hosting SignupActivity.
 */
package com.ixdania;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private int year, month, day;
    private long calMin;
    private long calMax;

    /**
     * With current year Y, calMax is Jan 1 of Y-12 at 23:59:59.999 and calMin is Jan 1 of Y-70 at
     * 00:00:00.000, so both end days can be chosen in full. Calendar month 0 is January. The year,
     * month and day set here are not used by the dialog.
     */
    public DatePickerFragment() {
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        final Calendar maxCal = Calendar.getInstance();
        maxCal.set(maxCal.get(Calendar.YEAR) - 12, 0, 1);

        maxCal.set(Calendar.HOUR_OF_DAY, maxCal.getMaximum(Calendar.HOUR_OF_DAY));
        maxCal.set(Calendar.MINUTE, maxCal.getMaximum(Calendar.MINUTE));
        maxCal.set(Calendar.SECOND, maxCal.getMaximum(Calendar.SECOND));
        maxCal.set(Calendar.MILLISECOND, maxCal.getMaximum(Calendar.MILLISECOND));
        calMax = maxCal.getTimeInMillis();

        final Calendar minCal = Calendar.getInstance();
        minCal.set(minCal.get(Calendar.YEAR) - 70, 0, 1);

        minCal.set(Calendar.HOUR_OF_DAY, minCal.getMinimum(Calendar.HOUR_OF_DAY));
        minCal.set(Calendar.MINUTE, minCal.getMinimum(Calendar.MINUTE));
        minCal.set(Calendar.SECOND, minCal.getMinimum(Calendar.SECOND));
        minCal.set(Calendar.MILLISECOND, minCal.getMinimum(Calendar.MILLISECOND));
        calMin = minCal.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog;
        // The initial selection comes from fixed literal values, not from the fields, and month 0
        // means January.
        dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, this, 2004, 0, 1);
        dialog.getDatePicker().setMinDate(calMin);
        dialog.getDatePicker().setMaxDate(calMax);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        // The cast requires the host to be SignupActivity; any other host throws
        // ClassCastException here. The zero-based month is passed on unchanged.
        SignupActivity signupActivity = (SignupActivity) getActivity();
        signupActivity.onDateSet(year, month, day);
    }
}
