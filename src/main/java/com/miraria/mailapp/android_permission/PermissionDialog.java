/*
 * Shows a confirm dialog. Its title, message and request code travel in the fragment arguments,
 * while the extra data object is held in a field set by create. Both buttons share one listener.
 * It reports to the host activity only if that activity implements Callback, passing true for OK
 * and false for Cancel, along with the request code and data.
 */
package com.miraria.mailapp.android_permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A title and message with OK and Cancel; the answer goes to the host activity's Callback.
 */
public class PermissionDialog extends DialogFragment {

    public interface Callback {
        void onDialogResult(boolean result, int requestCode, Object data);
    }

    private Object data;

    public static PermissionDialog create(int titleId, int messageId, int requestCode, Object data) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putInt("request_code", requestCode);
        dialog.setArguments(args);
        dialog.data = data;
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "PermissionDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An activity that is not a Callback gets no answer. Closing the dialog without
                // pressing a button also calls nothing, as no cancel listener is set.
                if (getActivity() instanceof Callback) {
                    ((Callback) getActivity()).onDialogResult(which == DialogInterface.BUTTON_POSITIVE,
                            requireArguments().getInt("request_code"), data);
                }
            }
        };
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getInt("title"))
                .setMessage(requireArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }
}
