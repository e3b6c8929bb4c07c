/*
 * Opens the recorder with the destination folder in the "data" extra. On RESULT_OK, it turns the
 * recorded paths in the "files" list into local file entries.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableArray;

/**
 * Records audio into the destination folder.
 */
public class AudioAttachmentHandler extends AttachmentHandler {

    private static AudioAttachmentHandler instance;

    private AudioAttachmentHandler() {
        // Request code 7005 lets onActivityResult pick out this handler's result among those
        // forwarded to every handler.
        super(7005);
    }

    public static synchronized AudioAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new AudioAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(activity, RecorderLanguageActivity.class).putExtra("data", folder);
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? localFiles(data.getStringArrayListExtra("files")) : null;
    }
}
