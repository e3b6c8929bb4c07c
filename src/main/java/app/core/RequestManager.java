/*
 * Keeps one Volley request queue per application context, backed by a disk cache and the platform
 * HTTP stack, plus a lazily built thumbnail loader that shares that queue. Callers reach it
 * through getInstance, which rebuilds the instance when handed a different application context.
 * Requests go in through addToRequestQueue or the raw queue. release stops the queue and clears
 * the instance, so the next getInstance builds and starts a new queue.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.garteno.lib.httpclient.toolbox.postimageloader.PostImageLoader;

import java.io.File;

/**
 * The app's one Volley queue, and the thumbnail loader on it.
 */
public class RequestManager {
    private static RequestManager instance;
    private final Context context;
    private final RequestQueue requestQueue;
    private PostImageLoader imageLoader;

    /**
     * Starting the queue here means every instance handed out by getInstance is already running
     * its dispatchers.
     */
    private RequestManager(Context context) {
        this.context = context;
        // Volley.newRequestQueue would also reach for the Apache HTTP client, which API 28+ no longer has.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestManager getInstance(Context context) {
        // Compares against the application context, so activities of the same app all share one
        // instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public PostImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Built on first call and then reused, so every caller shares one in-memory bitmap
            // cache.
            imageLoader = new PostImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // No sizeOf override, so the limit counts entries: at most 50 bitmaps, least
                // recently used dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** Stops the queue; the next getInstance starts a new one. */
    public void release() {
        requestQueue.stop();
        synchronized (RequestManager.class) {
            // Only clears the instance if it is still this one, so a newer instance made in
            // between stays in place.
            if (instance == this) instance = null;
        }
    }
}
