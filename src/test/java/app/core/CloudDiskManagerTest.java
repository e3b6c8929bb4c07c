/*
 * Checks, under Robolectric, the showCloudDisk call on the notification method channel. The
 * activity must open the cloud disk explorer for a result without answering yet. It then answers
 * with the chosen files, download count and expiry date when the explorer returns RESULT_OK, or
 * with null when it is cancelled. showCloudDisk builds a fresh MainActivity for each test and
 * stores it in the activity field, which the tests read afterwards.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garteno.android.clouddiskexplorer.CloudDiskFileExplorer;
import com.miraria.mail_app.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dart's showCloudDisk: the explorer is opened for a result, and its result answers Dart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class CloudDiskManagerTest {

    private MainActivity activity;

    private MethodChannelHost.Reply showCloudDisk() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("domain", "https://disk.example.test");
        args.put("gwId", "me");
        args.put("password", "pw");
        args.put("cookies", "sid=1");
        // callFromDart returns a Reply that records whether the handler answered, and with what
        // value.
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .callFromDart("com.miraria.plugin.mailapp/notification", "showCloudDisk", args);
    }

    @Test
    public void chosenFilesAnswerDart() throws Exception {
        MethodChannelHost.Reply reply = showCloudDisk();
        // The reply stays open while the explorer runs; it is answered only from the activity
        // result.
        assertFalse(reply.answered);
        // The started intent carries the gwId argument under BUNDLE_USER_NAME.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CloudDiskFileExplorer.class.getName(), opened.getComponent().getClassName());
        assertEquals("me", opened.getStringExtra("BUNDLE_USER_NAME"));

        // The explorer ends as it does when files are chosen.
        CloudDiskFileExplorer explorer = Robolectric.buildActivity(CloudDiskFileExplorer.class, opened).get();
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(new CloudFile(new JSONObject().put("name", "a.pdf").put("size", "12 KB").put("url", "https://disk.example.test/s/a")));
        // onSuccess sets the explorer's result intent, which is then fed back to MainActivity as
        // though the explorer had finished.
        explorer.onSuccess(files, "3", "2030-01-31");
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());

        Map<?, ?> answer = (Map<?, ?>) reply.value;
        assertEquals("3", answer.get("countDownload"));
        assertEquals("2030-01-31", answer.get("expiredDate"));
        Map<?, ?> file = (Map<?, ?>) ((List<?>) answer.get("files")).get(0);
        assertEquals("a.pdf", file.get("name"));
        assertEquals("https://disk.example.test/s/a", file.get("url"));
    }

    @Test
    public void cancelAnswersNull() {
        MethodChannelHost.Reply reply = showCloudDisk();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, new Intent());
        // A cancel still answers the call, with a null value.
        assertTrue(reply.answered);
        assertNull(reply.value);
    }
}
