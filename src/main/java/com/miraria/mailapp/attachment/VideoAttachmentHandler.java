/*
 * Opens the media chooser limited to videos by the intent's MIME type. On RESULT_OK, it lists the
 * chosen paths from its "files" extra as local files.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableArray;

/**
 * Picks videos in the media chooser.
 */
public class VideoAttachmentHandler extends AttachmentHandler {

    private static VideoAttachmentHandler instance;

    private VideoAttachmentHandler() {
        // Request code 7003 keeps this handler's result apart from the other handlers' codes in
        // onActivityResult.
        super(7003);
    }

    public static synchronized VideoAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new VideoAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(activity, MediaChooserAttachActivity.class).setType("video/*");
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? localFiles(data.getStringArrayListExtra("files")) : null;
    }
}
