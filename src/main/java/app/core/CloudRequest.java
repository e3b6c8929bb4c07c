package app.core;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the cloud-disk server: an optional JSON body out, a JSON answer read into T. Answers
 * are live data, so none is cached.
 */
public abstract class CloudRequest<T> extends JsonRequest<T> {

    protected CloudRequest(int method, String url, String body, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        setShouldCache(false);
    }

    /** The address of one of the server's scripts on the stored domain. */
    public static String url(Context context, String script) {
        return "https://" + SessionStore.getInstance(context).getHost() + "/cgi-bin/" + script;
    }

    protected abstract T parse(JSONObject json) throws JSONException;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(parse(new JSONObject(text)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
