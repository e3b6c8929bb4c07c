/*
 * Drives the native bridge channel of a fully set-up MainActivity the way Dart would, and checks
 * the answers for encryption and for the WebView cookie store. start builds a fresh activity
 * before each test and keeps its messenger. call sends one map per call and returns the reply's
 * value.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.miraria.mail_app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Dart's native bridge: encryption and the WebView session cookies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class NativeBridgeHandlerTest {
    /**
     * Every call in this class goes to this channel name, so the handler has to be registered
     * under exactly this string for any test to get an answer.
     */
    private static final String CHANNEL = "com.miraria.plugin.mailapp/native_bridge";
    private BinaryMessenger messenger;

    @Before
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * A null key still sends an empty map rather than null, so methods without arguments get a map
     * too. The assert makes an unanswered call fail here, instead of showing up later as a
     * confusing null value.
     */
    private Object call(String method, String key, Object value) {
        Map<String, Object> args = new HashMap<>();
        if (key != null) args.put(key, value);
        MethodChannelHost.Reply reply = messenger.callFromDart(CHANNEL, method, args);
        assertTrue(reply.answered);
        return reply.value;
    }

    @Test
    public void secureEncryptThenDecryptGivesTheInputBack() {
        String secret = (String) call("secureEncrypt", "input", "pa55 wörd");
        assertNotEquals("pa55 wörd", secret);
        // Encrypting the same input twice must give the same cipher text, so the second call is
        // compared with the first.
        assertEquals(secret, call("secureEncrypt", "input", "pa55 wörd"));
        assertEquals("pa55 wörd", call("secureDecrypt", "input", secret));
        // Text that is not a cipher text decrypts to nothing.
        assertNull(call("secureDecrypt", "input", "not a cipher"));
    }

    @Test
    public void setCookiesThenClearCookiesChangesTheCookieStore() {
        // One cookie string carries Domain and Path attributes and one is a bare name=value pair;
        // both must end up stored for the same URL.
        assertEquals(true, call("setCookies", "cookies",
                Arrays.asList("SID=abc123; Domain=mail.example.test; Path=/", "LANG=en")));
        CookieManager cookies = CookieManager.getInstance();
        String stored = cookies.getCookie("https://mail.example.test/");
        assertTrue(stored, stored.contains("SID=abc123") && stored.contains("LANG=en"));
        // ServerUrl's base URL is expected to be https plus the Domain of the first cookie, and
        // its cookie header holds only the name=value pairs joined by "; ".
        assertEquals("https://mail.example.test", ServerUrl.getBaseUrl());
        assertEquals("SID=abc123; LANG=en", ServerUrl.cookie());

        // With a null key the map is empty. Clearing must empty both the WebView store and
        // ServerUrl's copy of the header.
        assertEquals(true, call("clearCookies", null, null));
        assertNull(cookies.getCookie("https://mail.example.test/"));
        assertEquals("", ServerUrl.cookie());
        // An empty list is still accepted and answered true.
        assertEquals(true, call("setCookies", "cookies", Collections.emptyList()));
    }
}
