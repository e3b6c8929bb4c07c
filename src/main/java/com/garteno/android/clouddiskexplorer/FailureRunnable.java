/*
 * Runs on the UI thread when the expire response is null. It hides the dialog's progress, tells an
 * attached host through onFailure, and toasts the expire-failed text.
 */
package com.garteno.android.clouddiskexplorer;

import android.widget.Toast;

import app.core.StringIds;

class FailureRunnable implements Runnable {

    final SuccessCallback callback;

    FailureRunnable(SuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.hideProgress();
        if (callback.dialog.listener != null) {
            callback.dialog.listener.onFailure();
        }
        Toast.makeText(callback.context, callback.dialog.getString(StringIds.expire_failed),
                Toast.LENGTH_SHORT).show();
    }
}
