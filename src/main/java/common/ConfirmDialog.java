/*
 * Shows a yes/no alert built from string resource ids kept in the fragment's arguments, and
 * reports the tapped button to the host activity.
 */
package common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Yes/no dialog whose answer goes to the hosting activity's {@link OnDialogResultListener} with
 * the request code given to {@link #newInstance}.
 */
public class ConfirmDialog extends DialogFragment {

	/**
	 * Title, message and code go into the arguments rather than fields, so a dialog rebuilt by the
	 * fragment manager still has them.
	 */
	public static ConfirmDialog newInstance(int title, int message, int code) {
		ConfirmDialog dialog = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("code", code);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// One listener serves both buttons: the positive one yields true and the negative one
		// false. The host activity must implement OnDialogResultListener or the cast fails.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((OnDialogResultListener) getActivity()).onDialogResult(which == DialogInterface.BUTTON_POSITIVE, getArguments().getInt("code"));
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton(android.R.string.yes, listener)
				.setNegativeButton(android.R.string.no, listener)
				.create();
	}
}
