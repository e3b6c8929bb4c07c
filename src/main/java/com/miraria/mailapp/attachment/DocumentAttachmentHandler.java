/*
 * Opens the note painter, giving it the destination folder ("p") and the "another_app" flag, then
 * reads the saved note back as one local file.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableArray;

import java.util.Collections;

import common.PaintingResult;

/**
 * Draws a note in the painter, which saves it in the destination folder and returns its image.
 */
public class DocumentAttachmentHandler extends AttachmentHandler {

    private static DocumentAttachmentHandler instance;

    private DocumentAttachmentHandler() {
        super(7006);
    }

    public static synchronized DocumentAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new DocumentAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(activity, AcivityNotePaint.class).putExtra("p", folder).putExtra("another_app", true);
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        // Any code but RESULT_OK, or a missing "r" result, gives null, which the base class
        // answers as an empty list. Otherwise the single saved path is listed.
        PaintingResult result = data.getParcelableExtra("r");
        return resultCode == Activity.RESULT_OK && result != null ? localFiles(Collections.singletonList(result.getPath())) : null;
    }
}
