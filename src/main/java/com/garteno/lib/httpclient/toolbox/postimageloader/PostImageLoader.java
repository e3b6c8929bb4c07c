/*
 * Loads images through Volley by POST with an optional Cookie header. get stores the cookie and
 * body in fields, calls the base get, and clears them again. makeImageRequest, which Volley's
 * ImageLoader calls from within that get on a cache miss, copies them into the request. The key
 * appended after '#' gives each body its own cache and in-flight entry.
 */
package com.garteno.lib.httpclient.toolbox.postimageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Volley's ImageLoader for images that are asked for by POST: one address, the body tells which
 * image. The cache key goes after '#' in the address, so each image has its own cache entry
 * (the part after '#' is not sent).
 */
public class PostImageLoader extends ImageLoader {
    /**
     * Set only while get runs; null at all other times.
     */
    private String cookie;
    private String postData;

    public PostImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    public ImageContainer get(String url, String cookie, String postData, String cacheKey, ImageListener listener) {
        this.cookie = cookie;
        this.postData = postData;
        try {
            // For example, url plus "#42" caches under a key containing "#42", separate from
            // "#43".
            return get(url + "#" + cacheKey, listener);
        } finally {
            // Cleared even when the base get throws.
            this.cookie = null;
            this.postData = null;
        }
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, final String cacheKey) {
        // The body and cookie are copied now, because the fields are cleared once get returns.
        final byte[] body = postData == null ? null : postData.getBytes(StandardCharsets.UTF_8);
        final String cookie = this.cookie;
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public int getMethod() {
                return Method.POST;
            }

            @Override
            public String getBodyContentType() {
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public Map<String, String> getHeaders() {
                // An empty or null cookie sends no Cookie header.
                return TextUtils.isEmpty(cookie) ? Collections.<String, String>emptyMap()
                        : Collections.singletonMap("Cookie", cookie);
            }
        };
    }
}
