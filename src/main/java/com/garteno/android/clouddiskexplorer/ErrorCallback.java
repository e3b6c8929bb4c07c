package com.garteno.android.clouddiskexplorer;

import android.content.Context;

import app.core.ib0;
import app.core.z20;

/**
 * Path for request errors. It logs the trace and forwards only when e() is not null.
 */
class ErrorCallback implements z20.a {
    final ExpiredCloudDiskDialog dialog;
    final Context context;

    ErrorCallback(ExpiredCloudDiskDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void b(ib0 error) {
        error.printStackTrace();
        if (dialog.e() != null) {
            dialog.e().runOnUiThread(new ErrorRunnable(this));
        }
    }
}
