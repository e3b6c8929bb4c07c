/*
 * Sends the stored user name, password and device id as a JSON POST body to cloudAccessKey.cgi and
 * turns the reply into an AccessKeyResponse.
 */
package core;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CloudRequest;
import app.core.SessionStore;

/**
 * Logs the stored account in to the cloud disk for an access key.
 */
public class AccessKeyRequest extends CloudRequest<AccessKeyResponse> {

    public AccessKeyRequest(Context context, Response.Listener<AccessKeyResponse> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url(context, "cloudAccessKey.cgi"), body(SessionStore.getInstance(context)),
                listener, errorListener);
    }

    /**
     * Built when the request is constructed, so the values in SessionStore at that moment are the
     * ones sent.
     */
    private static String body(SessionStore store) {
        try {
            return new JSONObject().put("id", store.getUserName()).put("password", store.getPassword())
                    .put("deviceId", store.getDeviceId()).toString();
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchecked, so a failure surfaces from the
            // constructor.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected AccessKeyResponse parse(JSONObject json) {
        return new AccessKeyResponse(json);
    }
}
