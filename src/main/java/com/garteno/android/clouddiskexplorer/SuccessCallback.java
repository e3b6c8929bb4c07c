package com.garteno.android.clouddiskexplorer;

import android.content.Context;

import com.android.volley.Response;

import core.ExpireResponse;

/**
 * A null response is handled as a failure. When getActivity() gives null, the response is dropped without
 * notice.
 */
class SuccessCallback implements Response.Listener<ExpireResponse> {

    final ExpiredCloudDiskDialog dialog;
    final Context context;

    SuccessCallback(ExpiredCloudDiskDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onResponse(final ExpireResponse response) {
        if (response != null) {
            if (dialog.getActivity() != null) {
                dialog.getActivity().runOnUiThread(new SuccessRunnable(this, response));
            }
        } else {
            if (dialog.getActivity() != null) {
                dialog.getActivity().runOnUiThread(new FailureRunnable(this));
            }
        }
    }
}
