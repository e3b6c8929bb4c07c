/*
 * Starts the system camera with a FileProvider URI for a new JPEG in the destination folder. It
 * keeps that file in a field and lists it once the camera returns with the file written.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.WritableArray;

import java.io.File;
import java.util.Collections;

/**
 * Takes a photo with the system camera into the destination folder.
 */
public class ImageAttachmentHandler extends AttachmentHandler {

    private static ImageAttachmentHandler instance;

    /**
     * Set by createIntent and read by readResult, so one capture must finish before the next start
     * replaces it.
     */
    private File photo;

    private ImageAttachmentHandler() {
        super(7007);
    }

    public static synchronized ImageAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new ImageAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        // The millisecond timestamp keeps captures apart, and mkdirs creates the destination
        // folder if it does not exist yet.
        photo = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        photo.getParentFile().mkdirs();
        // The write grant lets the camera app write through the provider URI.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.miraria.mailapp.provider", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && photo.exists() ? localFiles(Collections.singletonList(photo.getPath())) : null;
    }
}
