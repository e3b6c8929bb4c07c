package com.garteno.android.clouddiskexplorer;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;


/**
 * Path for request errors. It logs the trace and forwards only when getActivity() is not null.
 */
class ErrorCallback implements Response.ErrorListener {
    final ExpiredCloudDiskDialog dialog;
    final Context context;

    ErrorCallback(ExpiredCloudDiskDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if (dialog.getActivity() != null) {
            dialog.getActivity().runOnUiThread(new ErrorRunnable(this));
        }
    }
}
