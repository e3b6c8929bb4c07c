package com.miraria.mailapp.attachment;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.garteno.android.clouddiskexplorer.CloudDiskFileExplorer;
import com.miraria.mailapp.BiometricManager;
import com.miraria.mailapp.model.LoginInformation;

import java.io.File;
import java.util.List;

import app.core.CloudFile;
import app.core.MimeTypeUtils;

/**
 * Opens an attachment screen for a result and answers the JS callback with what was chosen there
 * (an empty list when nothing was). This one opens the cloud disk with the logged-in account; the
 * other handlers extend it with their own screen. MainActivity hands every result to all handlers,
 * and each answers only its own request.
 */
public class AttachmentHandler {

    private static AttachmentHandler instance;

    protected Activity activity;
    protected String folder;
    private final int requestCode;
    private Callback callback;

    protected AttachmentHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public static synchronized AttachmentHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new AttachmentHandler(7001);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * @param destinationFolder where a new file (photo, recording, note) is written; null for the
     *                          app's cache folder
     */
    public void start(Callback callback, String destinationFolder) {
        this.callback = callback;
        this.folder = destinationFolder != null ? destinationFolder : activity.getCacheDir().getPath();
        activity.startActivityForResult(createIntent(), requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        Callback answer = callback;
        callback = null;
        WritableArray files = readResult(resultCode, data != null ? data : new Intent());
        answer.invoke(null, files != null ? files : Arguments.createArray());
    }

    protected Intent createIntent() {
        LoginInformation login = LoginInformation.loginInformation();
        return CloudDiskFileExplorer.createIntent(activity, login.getAccessUrl(), login.getUserName(),
                BiometricManager.getInstance(activity).getCredentials().getPin(), null,
                CloudDiskFileExplorer.AppType.MAIL).setClass(activity, CloudDiskLangActivity.class);
    }

    /**
     * The chosen attachments, or null when the screen returned none.
     */
    protected WritableArray readResult(int resultCode, Intent data) {
        List<CloudFile> items = CloudDiskFileExplorer.getResultItems(data);
        if (resultCode != Activity.RESULT_OK || items == null) {
            return null;
        }
        WritableArray files = Arguments.createArray();
        for (CloudFile item : items) {
            WritableMap file = Arguments.createMap();
            file.putString("name", item.name);
            file.putString("filesize", item.size);
            file.putString("link", item.url);
            file.putString("count", CloudDiskFileExplorer.getCountDownload(data));
            file.putString("expiredDate", CloudDiskFileExplorer.getExpiredDate(data));
            files.pushMap(file);
        }
        return files;
    }

    /**
     * Local files under the keys the mail editor's attachment list reads.
     */
    protected WritableArray localFiles(List<String> paths) {
        if (paths == null) {
            return null;
        }
        WritableArray files = Arguments.createArray();
        for (String path : paths) {
            String type = MimeTypeUtils.getMimeType(activity, path);
            WritableMap file = Arguments.createMap();
            file.putString("uri", path);
            file.putString("fileName", new File(path).getName());
            file.putString("fileSize", String.valueOf(new File(path).length()));
            file.putString("type", type);
            file.putString("isPhoto", type.startsWith("image/") ? "1" : "0");
            files.pushMap(file);
        }
        return files;
    }
}
