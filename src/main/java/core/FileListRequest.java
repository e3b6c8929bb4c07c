/*
 * Fetches one folder listing with a GET whose URL buildUrl assembles separately. Callers build the
 * URL for a page first and then pass it to the constructor. The reply is parsed into a
 * FileListResponse.
 */
package core;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CloudRequest;
import app.core.SessionStore;

/**
 * Lists one page of a folder; an empty key lists the top level.
 */
public class FileListRequest extends CloudRequest<FileListResponse> {

    public FileListRequest(Context context, String url, Response.Listener<FileListResponse> listener,
                           Response.ErrorListener errorListener) {
        // No body, because every parameter travels in the URL.
        super(Method.GET, url, null, listener, errorListener);
    }

    public static String buildUrl(Context context, String language, String key, int offset, int limit, String sort) {
        // Each value is query-encoded, and offset and limit are written as decimal text, so offset
        // 40 with limit 20 becomes offset=40&limit=20.
        return Uri.parse(url(context, "cloudList.cgi")).buildUpon()
                .appendQueryParameter("accessKey", SessionStore.getInstance(context).getAccessKey())
                .appendQueryParameter("lang", language)
                .appendQueryParameter("key", key)
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("limit", String.valueOf(limit))
                .appendQueryParameter("sort", sort)
                .build().toString();
    }

    @Override
    protected FileListResponse parse(JSONObject json) throws JSONException {
        return new FileListResponse(json);
    }
}
