package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Base class for providing a standard implementation of {@link ResourceTransformation} for
 * {@link Bitmap} resources.
 */
public abstract class BitmapTransformation implements ResourceTransformation<Bitmap> {
    /**
     * Returns the desired implementation specific transformation of the input bitmap.
     *
     * @param pool      A {@link BitmapPool} that can be used to obtain the returned
     *                  {@link Bitmap}.
     * @param toCrop    The Bitmap to be transformed.
     * @param outWidth  The target width of the transformed bitmap.
     * @param outHeight The target height of the transformed bitmap.
     */
    protected abstract Bitmap transformBitmap(@NonNull BitmapPool pool, @NonNull Bitmap toCrop,
                                              int outWidth, int outHeight);

    @Override
    @NonNull
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        // Per the message, only positive sizes or Target.SIZE_ORIGINAL pass. Anything else fails
        // before the pool is touched.
        if (!CollectionUtils.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        // The pool is handed to the subclass so it can draw its output bitmap from it.
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();

        // Integer.MIN_VALUE stands for the bitmap's own size.
        final int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        final int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        // Subclasses always receive real sizes here, never Integer.MIN_VALUE.
        Bitmap transformed = transformBitmap(bitmapPool, toTransform, targetWidth, targetHeight);

        final Resource<Bitmap> result;
        // If the subclass returns the same bitmap, the caller gets its own resource back. Only a
        // new bitmap gets a new pool-backed resource.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, bitmapPool);
        }
        return result;
    }
}
