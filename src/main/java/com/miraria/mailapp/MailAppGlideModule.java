package com.miraria.mailapp;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import o.lk;
import o.lt;
import o.lu;
import o.lw;
import o.pt;

public class MailAppGlideModule extends pt {

    /**
     * Glide configs
     * <p/>
     * 1. Memory Cache
     * 2. Bitmap Pool
     * 3. Disk Cache
     */
    @Override
    public void a(Context context, GlideBuilder builder) {
        // The memory cache and bitmap pool below both take their sizes from this one settings
        // object, so changing its arguments affects both.
        lw memorySettings = new lw.a(context)
                .a(1f)
                .b(2f)
                .a();

        // memory cache
        builder.a(new lu(memorySettings.a()));

        // bitmap pool
        builder.a(new lk(memorySettings.b()));

        // disk cache
        builder.a(new lt(context));
    }

}
