/*
 * Asks cloudLink.cgi for the selected items and reads the reply into a CloudListResponse. buildUrl
 * makes the address from the stored host and access key, with one key parameter per item. The
 * caller passes that string as url to the constructor, and CloudRequest turns the JSON reply into
 * parse's result.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server for download links to the selected files.
 */
public class CloudListRequest extends CloudRequest<CloudListResponse> {

    public CloudListRequest(Context context, String url, Response.Listener<CloudListResponse> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    public static String buildUrl(Context context, List<CloudItem> items) {
        Uri.Builder builder = Uri.parse(url(context, "cloudLink.cgi")).buildUpon()
                .appendQueryParameter("accessKey", SessionStore.getInstance(context).getAccessKey());
        for (CloudItem item : items) {
            // The parameter is repeated, not joined: items with keys a and b give
            // "?accessKey=K&key=a&key=b".
            builder.appendQueryParameter("key", item.key);
        }
        return builder.build().toString();
    }

    @Override
    protected CloudListResponse parse(JSONObject json) throws JSONException {
        return new CloudListResponse(json);
    }
}
