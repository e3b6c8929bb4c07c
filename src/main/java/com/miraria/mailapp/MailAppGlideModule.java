/*
 * Configures Glide's caches at startup: memory cache and bitmap pool sizes come from
 * MemorySizeCalculator, and images are cached on disk in the app's internal cache directory.
 */
package com.miraria.mailapp;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MailAppGlideModule extends AppGlideModule {

    /**
     * Glide configs
     * <p/>
     * 1. Memory Cache
     * 2. Bitmap Pool
     * 3. Disk Cache
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Sizes are counted in screens of pixels: the memory cache holds about one full-screen
        // bitmap's worth and the bitmap pool about two.
        MemorySizeCalculator memorySettings = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(1f)
                .setBitmapPoolScreens(2f)
                .build();

        // memory cache
        builder.setMemoryCache(new LruResourceCache(memorySettings.getMemoryCacheSize()));

        // bitmap pool
        builder.setBitmapPool(new LruBitmapPool(memorySettings.getBitmapPoolSize()));

        // disk cache
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
    }

}
