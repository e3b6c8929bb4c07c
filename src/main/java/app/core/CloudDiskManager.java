package app.core;

import android.app.Activity;
import android.content.Intent;

import com.garteno.android.clouddiskexplorer.CloudDiskFileExplorer;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the cloud-disk explorer for the Flutter side's showCloudDisk and answers its pending
 * result with what the explorer returns.
 */
public class CloudDiskManager {

    private static final int REQUEST_CODE_CLOUD_DISK = 3001;
    private static CloudDiskManager instance;

    private Activity activity;
    private MethodChannelHost.MethodResult pendingResult;

    public static synchronized CloudDiskManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new CloudDiskManager();
        }
        instance.activity = activity;
        return instance;
    }

    public void showCloudDisk(MethodChannelHost.MethodResult result, String domain, String gwId, String password, String cookies) {
        pendingResult = result;
        Intent intent = CloudDiskFileExplorer.createIntent(activity, domain, gwId, password, cookies, CloudDiskFileExplorer.AppType.MAIL);
        activity.startActivityForResult(intent, REQUEST_CODE_CLOUD_DISK);
    }

    /**
     * Answers the pending result with the chosen files (as maps), the download count and the
     * expiry date, or with null when the explorer was cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CLOUD_DISK || pendingResult == null) {
            return;
        }
        MethodChannelHost.MethodResult result = pendingResult;
        pendingResult = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            result.success(null);
            return;
        }
        Gson gson = new Gson();
        Map<String, Object> answer = new HashMap<>();
        answer.put("files", gson.fromJson(gson.toJson(CloudDiskFileExplorer.getResultItems(data)), List.class));
        answer.put("countDownload", CloudDiskFileExplorer.getCountDownload(data));
        answer.put("expiredDate", CloudDiskFileExplorer.getExpiredDate(data));
        result.success(answer);
    }
}
