/*
 * Runs on the UI thread after a non-null expire response. It hides the progress and passes the
 * response's files, the day text and the date formatted by formatDate to an attached host.
 */
package com.garteno.android.clouddiskexplorer;

import core.ExpireResponse;

class SuccessRunnable implements Runnable {

    final SuccessCallback callback;
    final ExpireResponse response;

    SuccessRunnable(SuccessCallback callback, ExpireResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.dialog.hideProgress();
        if (callback.dialog.listener != null) {
            callback.dialog.listener.onSuccess(response.getFiles(), callback.dialog.days, callback.dialog.formatDate());
        }
    }
}
