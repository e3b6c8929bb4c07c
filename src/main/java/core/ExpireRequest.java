/*
 * Posts a JSON body to cloudExpire.cgi with the session's access key added as a query parameter.
 * The body holds the account id, the items' URLs as links, the download count and the expiry time
 * in milliseconds. The reply is parsed into an ExpireResponse.
 */
package core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.core.CloudItem;
import app.core.CloudRequest;
import app.core.SessionStore;

/**
 * Sets how often and until which day the items' links may be downloaded.
 */
public class ExpireRequest extends CloudRequest<ExpireResponse> {

    /**
     * The days argument is sent unchanged, as a string, in the downloadCount field.
     */
    public ExpireRequest(Context context, String accountId, List<CloudItem> items, String days, long dateMillis,
                         Response.Listener<ExpireResponse> listener, Response.ErrorListener errorListener) {
        // Uri.Builder encodes the access key, so characters such as & or = in it cannot split the
        // query string.
        super(Method.POST, Uri.parse(url(context, "cloudExpire.cgi")).buildUpon()
                        .appendQueryParameter("accessKey", SessionStore.getInstance(context).getAccessKey())
                        .build().toString(),
                body(accountId, items, days, dateMillis), listener, errorListener);
    }

    private static String body(String accountId, List<CloudItem> items, String days, long dateMillis) {
        try {
            // Links keep the list's order; an empty list sends an empty array.
            JSONArray links = new JSONArray();
            for (CloudItem item : items) {
                links.put(item.url);
            }
            return new JSONObject().put("accountId", accountId).put("links", links)
                    .put("downloadCount", days).put("expireDate", dateMillis).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected ExpireResponse parse(JSONObject json) throws JSONException {
        return new ExpireResponse(json);
    }
}
