/*
 * Wraps a ready-built Dialog in a DialogFragment so that the fragment manager shows it, and sends
 * cancellation to a listener kept by the fragment rather than by the dialog.
 */
package app.core;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.common.base.Preconditions;

public class CancelableDialogFragment extends DialogFragment {
    private Dialog dialog = null;

    private DialogInterface.OnCancelListener cancelListener = null;

    public static CancelableDialogFragment newInstance(Dialog dialog,
        DialogInterface.OnCancelListener cancelListener) {
        CancelableDialogFragment dialogFragment = new CancelableDialogFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners already on the dialog are cleared, so cancellation is reported only through
        // the fragment's onCancel and the stored listener.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        dialogFragment.dialog = checkedDialog;
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }

        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is not saved in any Bundle, so a fragment that the framework recreates
        // through the no-argument constructor has none; turning off showsDialog keeps it from
        // trying to show a null dialog.
        if (this.dialog == null) {
            this.setShowsDialog(false);
        }

        return this.dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
