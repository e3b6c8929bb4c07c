/*
 * Asks for a number of days and an expiry date for cloud items passed in the arguments, then sends
 * an ExpireRequest. SuccessCallback and ErrorCallback post runnables to the UI thread, which read
 * listener, days and formatDate from this dialog. The host activity gets results through
 * DialogCallback, and requests are tagged so that onDestroy can cancel them.
 */
package com.garteno.android.clouddiskexplorer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.core.CloudFile;
import app.core.CloudItem;
import core.ExpireRequest;
import core.ExpireResponse;
import app.core.LayoutIds;
import app.core.RequestManager;
import app.core.SessionStore;
import app.core.StringIds;
import app.core.ViewIds;

public class ExpiredCloudDiskDialog extends DialogFragment implements View.OnClickListener,
        DatePickerFragment.OnDateSelectedListener {

    /**
     * Mirrors the day field's text through the TextWatcher and stays "100" until the field is
     * edited. It is package-private because SuccessRunnable reads it.
     */
    String days = String.valueOf(100);
    private ArrayList<CloudItem> cloudItems;
    private ViewGroup datePickerRow;
    private TextView dateText;
    private EditText dateInput;
    /**
     * Midnight of the chosen date in epoch milliseconds. It starts one month ahead and is replaced
     * when a date is picked.
     */
    private long dateMillis;
    /**
     * Package-private so the result runnables can call it. It is set only when the host implements
     * DialogCallback.
     */
    DialogCallback listener;
    private TextView confirmButton, cancelButton;
    private ProgressBar progressBar;

    public static ExpiredCloudDiskDialog newInstance(Bundle b) {
        ExpiredCloudDiskDialog dialog = new ExpiredCloudDiskDialog();
        if (b != null) {
            dialog.setArguments(b);
        }
        return dialog;
    }

    public ExpiredCloudDiskDialog() {
        cloudItems = new ArrayList<>();
    }

    /**
     * Formats dateMillis as year/month/day. Calendar months are zero-based, so March, which is 2,
     * is printed as "03".
     */
    final String formatDate() {
        Date date = new Date(dateMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void bindViews(Dialog root) {
        datePickerRow = root.findViewById(ViewIds.date_picker_row);
        dateText = root.findViewById(ViewIds.date_text);
        dateInput = root.findViewById(ViewIds.et_day);
        confirmButton = root.findViewById(ViewIds.confirm);
        cancelButton = root.findViewById(ViewIds.cancel);
        progressBar = root.findViewById(ViewIds.progress);

        // The default date is one month from now with its time moved to the start of the hour.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        dateMillis = cal.getTimeInMillis();

        String defaultDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                .format(cal.getTime());
        dateText.setText(defaultDate);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        datePickerRow.setOnClickListener(this);
        // Only onTextChanged matters, because it copies the current text into days on every edit.
        dateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                days = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void requestExpire(final Context context) {
        // Rejects an empty day count or one not above zero.
        if (TextUtils.isEmpty(days) || Integer.parseInt(days) <= 0) {
            Toast.makeText(context, getString(StringIds.input_days_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares against the start of today, so picking today passes and yesterday fails.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayMillis = today.getTimeInMillis();
        if (dateMillis < todayMillis) {
            Toast.makeText(context, getString(StringIds.date_picker_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();
        String accountId = SessionStore.getInstance(context).getAccountId();
        Request<ExpireResponse> request = new ExpireRequest(context,
                accountId, cloudItems, days, dateMillis,
                new SuccessCallback(this, context),
                new ErrorCallback(this, context)
        );
        request.setTag("ChooseExpiredCloudDiskDialog");
        // The tag lets onDestroy cancel this request.
        RequestManager.getInstance(context).getRequestQueue().add(request);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the shown text as dd/MM/yyyy and falls back to the current date when parsing fails.
     * If a picker with the same tag is already showing, a second one is not opened.
     */
    private void showDatePicker(String date, int identify) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date dateValue;
        try {
            dateValue = format.parse(date);
        } catch (Exception ex) {
            dateValue = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateValue);
        DatePickerFragment f = (DatePickerFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("TimePickerDialogFragment");
        if (f == null) {
            DatePickerFragment fragment = DatePickerFragment.newInstance(
                    identify,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            fragment.setListener(this);
            fragment.show(getActivity().getSupportFragmentManager(), "TimePickerDialogFragment");
        }
    }

    @Override
    public void onDateSelected(int identify, int year, int month, int day) {
        // Only identifier 1 is handled. The date is stored at midnight and shown in the same
        // dd/MM/yyyy form that showDatePicker parses.
        if (identify == 1) { // picker opened from the date row
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            dateMillis = calendar.getTimeInMillis();
            String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    .format(calendar.getTime());
            dateText.setText(date);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the empty list made in the constructor with the items from the arguments.
            cloudItems = getArguments().getParcelableArrayList("BUNDLE_KEY_CLOUD_ITEM_LIST");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without DialogCallback leaves listener null, so results only update the progress
        // bar and show toasts.
        if (context instanceof DialogCallback) {
            listener = (DialogCallback) context;
        }
    }

    /**
     * Handles the in-layout buttons and the date row. The MaterialDialog buttons are handled
     * separately in onCreateDialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.cancel) {
            dismiss();
        } else if (id == ViewIds.confirm) {
            requestExpire(getActivity());
        } else if (id == ViewIds.date_picker_row) {
            String date = dateText.getText().toString().trim();
            showDatePicker(date, 1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Setting autoDismiss to false keeps the dialog open after OK so the progress bar can
        // show. Cancel notifies the host first and then dismisses the dialog itself.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(StringIds.expiray_duration))
                .customView(LayoutIds.dialog_expired_cloud_disk, true)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                  @NonNull DialogAction which) {
                        requestExpire(getContext());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                  @NonNull DialogAction which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dialog.dismiss();
                    }
                })
                .build();
        // Views are looked up on the built dialog because the layout is its custom view.
        bindViews(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending expire request, so its callbacks do not reach a destroyed dialog.
        RequestManager.getInstance(getContext()).getRequestQueue().cancelAll("ChooseExpiredCloudDiskDialog");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DialogCallback {
        void onSuccess(final ArrayList<CloudFile> files, String days, String exDate);

        void onFailure();

        void onCancel();
    }
}
