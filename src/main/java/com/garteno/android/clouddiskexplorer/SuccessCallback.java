package com.garteno.android.clouddiskexplorer;

import android.content.Context;

import core.ExpireResponse;
import app.core.z20;

/**
 * A null response is handled as a failure. When e() gives null, the response is dropped without
 * notice.
 */
class SuccessCallback implements z20.b<ExpireResponse> {

    final ExpiredCloudDiskDialog dialog;
    final Context context;

    SuccessCallback(ExpiredCloudDiskDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void a(final ExpireResponse response) {
        if (response != null) {
            if (dialog.e() != null) {
                dialog.e().runOnUiThread(new SuccessRunnable(this, response));
            }
        } else {
            if (dialog.e() != null) {
                dialog.e().runOnUiThread(new FailureRunnable(this));
            }
        }
    }
}
