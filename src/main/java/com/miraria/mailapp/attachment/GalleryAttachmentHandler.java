/*
 * Opens the media chooser limited to images by the intent's MIME type. On RESULT_OK, it lists the
 * chosen paths from its "files" extra as local files.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableArray;

/**
 * Picks images in the media chooser.
 */
public class GalleryAttachmentHandler extends AttachmentHandler {

    private static GalleryAttachmentHandler instance;

    private GalleryAttachmentHandler() {
        super(7002);
    }

    public static synchronized GalleryAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new GalleryAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(activity, MediaChooserAttachActivity.class).setType("image/*");
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        // Without a "files" extra, localFiles returns null, and the base class then answers the
        // callback with an empty array.
        return resultCode == Activity.RESULT_OK ? localFiles(data.getStringArrayListExtra("files")) : null;
    }
}
