/*
 * Builds MainActivity and calls the native bridge channel with null arguments. It checks that the
 * two settings methods answer true and start the expected system screens, and that an unknown
 * method is reported as not implemented rather than answered with a value.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.miraria.mail_app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dart's native bridge opening the system settings, and a method it does not know. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class NativeBridgeSettingsTest {

    @Test
    public void settingsScreensOpenAndUnknownMethodsAreNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        String channel = "com.miraria.plugin.mailapp/native_bridge";

        assertEquals(true, messenger.callFromDart(channel, "openAppSetting", null).value);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data URI carries the installed package name, which is not the same as the Java
        // package of MainActivity.
        assertEquals("package:com.miraria.mailapp", details.getDataString());

        assertEquals(true, messenger.callFromDart(channel, "openSystemSetting", null).value);
        // getNextStartedActivity takes intents off the queue one at a time, so this reads the
        // second screen, not the first again.
        assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // shareFile stands for any name the bridge does not handle; it is sent with null arguments
        // like the other calls.
        assertTrue(messenger.callFromDart(channel, "shareFile", null).notImplemented);
    }
}
