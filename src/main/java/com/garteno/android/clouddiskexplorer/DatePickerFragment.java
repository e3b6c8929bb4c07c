/*
 * Wraps the platform DatePickerDialog in a DialogFragment that opens on the year, month and day
 * passed to newInstance. The caller's identifier is sent back with the picked date, so one
 * listener can tell pickers apart. The month is zero-based, as in Calendar.
 */
package com.garteno.android.clouddiskexplorer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSelectedListener listener;
    private int identifier;

    public interface OnDateSelectedListener {
        void onDateSelected(int identifier, int year, int month, int day);
    }

    /**
     * Stores the identifier and date in the arguments, which onCreateDialog reads back.
     */
    public static DatePickerFragment newInstance(int identify, int year, int month, int dayOfMonth) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_key_identify", identify);
        args.putInt("bundle_key_day", dayOfMonth);
        args.putInt("bundle_key_month", month);
        args.putInt("bundle_key_year", year);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) return null;
        // Kept in a field because onDateSet runs later and has no access to the arguments.
        this.identifier = args.getInt("bundle_key_identify");
        int day = args.getInt("bundle_key_day");
        int month = args.getInt("bundle_key_month");
        int year = args.getInt("bundle_key_year");
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The listener is set only through setListener. Without one, the picked date is discarded.
        if(listener != null) {
            listener.onDateSelected(identifier, year, month, dayOfMonth);
        }
    }

}
