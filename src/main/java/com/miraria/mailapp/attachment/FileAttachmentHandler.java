package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableArray;

/**
 * Picks files in the file chooser, which ends with RESULT_OK from its Save menu and with 9999 from its selection mode.
 */
public class FileAttachmentHandler extends AttachmentHandler {

    private static FileAttachmentHandler instance;

    private FileAttachmentHandler() {
        super(7004);
    }

    public static synchronized FileAttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new FileAttachmentHandler();
        }
        instance.activity = activity;
        return instance;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(activity, MultiFilesChooserLangActivity.class);
    }

    @Override
    protected WritableArray readResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK || resultCode == 9999 ? localFiles(data.getStringArrayListExtra("files")) : null;
    }
}
