package common;

/**
 * Receives the answer of a {@link ConfirmDialog}: whether the positive button was chosen, and the
 * request code the dialog was created with.
 */
public interface OnDialogResultListener {
	void onDialogResult(boolean isPositive, int requestcode);
}
