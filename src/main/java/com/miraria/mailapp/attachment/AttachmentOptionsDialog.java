/*
 * Shows the attachment sources and routes a tap to the matching handler singleton, passing the JS
 * callback and destination folder on to its start. That handler opens its screen for a result and
 * answers the callback when the result comes back. Backing out of this dialog answers the callback
 * with an empty array instead.
 */
package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.miraria.mailapp.R;

/**
 * The attachment sources: each option opens its screen through its handler, which answers the JS
 * callback with the chosen files. Cancelling answers an empty list.
 */
public class AttachmentOptionsDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Each id here must exist in dialog_attachment_options, since the constructor looks up every
     * one and sets this dialog as its click listener.
     */
    private static final int[] OPTIONS = {R.id.attachment_option_camera, R.id.attachment_option_gallery,
            R.id.attachment_option_video, R.id.attachment_option_file, R.id.attachment_option_audio,
            R.id.attachment_option_note, R.id.attachment_option_cloud};

    private final Activity activity;
    private final Callback callback;
    private final String destinationFolder;

    /**
     * @param destinationFolder where new files (photo, recording, note) go; null for the app's cache folder
     */
    public AttachmentOptionsDialog(Activity activity, final Callback callback, String destinationFolder) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.destinationFolder = destinationFolder;
        setTitle(R.string.attachment_options_title);
        setContentView(R.layout.dialog_attachment_options);
        for (int option : OPTIONS) {
            findViewById(option).setOnClickListener(this);
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(null, Arguments.createArray());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // dismiss does not run the cancel listener, so the callback is answered once, by the
        // handler, and not also with the empty list.
        dismiss();
        int id = view.getId();
        AttachmentHandler handler;
        if (id == R.id.attachment_option_camera) {
            handler = ImageAttachmentHandler.getInstance(activity);
        } else if (id == R.id.attachment_option_gallery) {
            handler = GalleryAttachmentHandler.getInstance(activity);
        } else if (id == R.id.attachment_option_video) {
            handler = VideoAttachmentHandler.getInstance(activity);
        } else if (id == R.id.attachment_option_file) {
            handler = FileAttachmentHandler.getInstance(activity);
        } else if (id == R.id.attachment_option_audio) {
            handler = AudioAttachmentHandler.getInstance(activity);
        } else if (id == R.id.attachment_option_note) {
            handler = DocumentAttachmentHandler.getInstance(activity);
        } else {
            // Among OPTIONS, only the cloud option reaches this branch, so it opens the cloud disk
            // through the base handler.
            handler = AttachmentHandler.getInstance(activity);
        }
        handler.start(callback, destinationFolder);
    }
}
