package com.garteno.lib.httpclient.toolbox.postimageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An image view that shows an image loaded by POST: the default image while it loads, the error
 * image if it fails.
 */
public class PostNetworkImageView extends ImageView {
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader.ImageContainer imageContainer;

    public PostNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /** A recycled view drops the request of the image it showed before. */
    public void setImageUrl(String url, String cookie, String postData, String cacheKey, PostImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        setImageResource(defaultImageId);
        imageContainer = imageLoader.get(url, cookie, postData, cacheKey, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setImageResource(errorImageId);
            }
        });
    }
}
