package common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the user to confirm the device's screen lock (PIN, pattern or password); the answer comes
 * back to the activity's onActivityResult with the request code.
 */
public class ResultLauncher {

    @SuppressWarnings("deprecation")
    public static void startForResult(Activity activity, int requestCode, String title, String description) {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguard == null ? null : keyguard.createConfirmDeviceCredentialIntent(title, description);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
