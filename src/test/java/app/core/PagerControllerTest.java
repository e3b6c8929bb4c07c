/*
 * Tests the mail detail pager platform view from Dart's side. open creates the view through the
 * engine's platform-views controller over three page ids. Tests then drive it with showPage and
 * setPages on the pager channel, and answer the view's own outgoing calls, such as loadPage and
 * submitPassword, through the callbacks recorded in sentToDart. Checks read each page's holder,
 * found by its page id tag, and the messages sent to Dart. idle runs the main looper after most
 * steps, because page creation, paging and answers only show their effect once queued work has
 * run.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miraria.mail_app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The mail detail pager platform view, created and driven as Dart does through the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class PagerControllerTest {
    /**
     * The suffix 3 is the view id given to createView in open, so a view created with another id
     * would talk on another channel name.
     */
    private static final String CHANNEL = "com.miraria.plugin.viewpagerhtml/viewpager_3";
    private BinaryMessenger messenger;
    private PagerView pager;

    /** Creates the pager over m1, m2, m3 with the given selection, as Dart does; not laid out yet. */
    private void open(String selectedPage) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> params = new HashMap<>();
        params.put("pages", new ArrayList<>(Arrays.asList("m1", "m2", "m3")));
        params.put("selectedPage", selectedPage);
        params.put("baseUrl", "https://mail.example.test/");
        params.put("injectCode", "<script>fit()</script>");
        // The view type is the channel name without the id suffix. The view is not laid out yet,
        // so tests call idle before reading pages.
        pager = (PagerView) activity.getFlutterEngine().getPlatformViewsController()
                .createView("com.miraria.plugin.viewpagerhtml/viewpager", 3, params).getView();
    }

    @Test
    public void selectingSecondPageLoadsAndShowsItsDetail() {
        // An empty selectedPage preselects nothing; the page is chosen afterwards with showPage.
        open("");
        idle();
        assertTrue(messenger.callFromDart(CHANNEL, "showPage", map("pageId", "m2")).answered);
        idle();
        assertEquals(1, pager.getCurrentItem());
        // All three pages report creation in list order, even though only m2 was asked for.
        assertEquals(Arrays.asList("m1", "m2", "m3"), created());
        // answer first asserts that the latest loadPage was for m2, then replies with the full
        // detail map.
        answer("loadPage", "m2").success(detail());
        idle();

        assertEquals("Hello there", text("m2", ViewIds.mail_detail_subject));
        // The sender name shown is the part of from before the escaped address, "Alice " with its
        // trailing space, and the letter is its first character.
        assertEquals("Alice ", text("m2", ViewIds.mail_detail_sender));
        assertEquals("A", text("m2", ViewIds.mail_detail_letter));
        assertEquals("To: me@example.test", text("m2", ViewIds.mail_detail_to));
        // detail has no cc entry, so the cc row is hidden, while isImportant true shows the
        // important mark.
        assertEquals(View.GONE, view("m2", ViewIds.mail_detail_cc).getVisibility());
        assertEquals(View.VISIBLE, view("m2", ViewIds.mail_detail_important).getVisibility());
        assertEquals("Unknown sender", text("m2", ViewIds.mail_detail_warning));
        RecyclerView files = (RecyclerView) view("m2", ViewIds.mail_detail_attachments);
        assertEquals(2, files.getChildCount());
        assertEquals("report.pdf", ((TextView) files.getChildAt(0).findViewById(ViewIds.mail_detail_attachment_name)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL body = shadowOf(web("m2")).getLastLoadDataWithBaseURL();
        assertEquals("https://mail.example.test/", body.baseUrl);
        // The body is the contents followed directly by injectCode, loaded with the baseUrl given
        // at creation.
        assertTrue(body.data.contains("<p>Body text</p><script>fit()</script>"));
        // m1 was created but never selected, so nothing was loaded into its web view.
        assertNull(shadowOf(web("m1")).getLastLoadDataWithBaseURL());
    }

    @Test
    @Config(qualifiers = "w360dp-xxhdpi")
    public void theHeaderButtonsWithResendFitANarrowScreen() {
        open("m2");
        idle();
        Map<String, Object> sent = detail();
        // A mailbox of "Sent Mail" instead of INBOX makes the resend button appear in the header.
        sent.put("mailbox", "Sent Mail");
        answer("loadPage", "m2").success(sent);
        idle();
        assertEquals(View.VISIBLE, view("m2", ViewIds.mail_detail_resend).getVisibility());
        View more = view("m2", ViewIds.mail_detail_more);
        int[] at = new int[2];
        more.getLocationOnScreen(at);
        // On a 360dp screen the more button, the last header button, must end at or before the
        // right edge of the root view.
        assertTrue(at[0] + more.getWidth() <= pager.getRootView().getWidth());
    }

    @Test
    public void linkHeaderAndAttachmentTapsReachDart() {
        open("m2");
        idle();
        answer("loadPage", "m2").success(detail());
        idle();

        ((MailWebView.PageScript) shadowOf(web("m2")).getJavascriptInterface(MailWebView.JS_INTERFACE))
                .openLink("https://files.example.test/big.zip", "big.zip", null);
        idle();
        // A null file size from the page reaches Dart as an empty string; link, title and size
        // arrive under the data key of onTouchLink.
        Map<String, Object> link = data(last("onTouchLink"));
        assertEquals("https://files.example.test/big.zip", link.get("linkUrl"));
        assertEquals("big.zip", link.get("title"));
        assertEquals("", link.get("fileSize"));

        tap(view("m2", ViewIds.mail_detail_reply_all));
        // A tap on the reply-all button is reported as the header event "replyAll".
        assertEquals("replyAll", data(last("onTouchHeader")).get("event"));

        RecyclerView files = (RecyclerView) view("m2", ViewIds.mail_detail_attachments);
        tap(files.getChildAt(1));
        Map<String, Object> file = data(last("onTouchFile"));
        assertEquals("photo.jpg", file.get("name"));
        assertEquals("f2", file.get("primaryKey"));
        // pageId sits at the top level of the arguments, next to data, not inside it.
        assertEquals("m2", last("onTouchFile").get("pageId"));
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsAgain() {
        open("m2");
        idle();
        // An error with code "load" shows the retry panel with the error's message.
        answer("loadPage", "m2").error("load", "Network is down", null);
        idle();
        assertEquals(View.VISIBLE, view("m2", ViewIds.mail_detail_retry_panel).getVisibility());
        assertEquals("Network is down", text("m2", ViewIds.mail_detail_retry_message));

        tap(view("m2", ViewIds.mail_detail_retry));
        // The panel hides at once on tap, and a new loadPage for m2 is sent; answering it fills
        // the page.
        assertEquals(View.GONE, view("m2", ViewIds.mail_detail_retry_panel).getVisibility());
        answer("loadPage", "m2").success(detail());
        idle();
        assertEquals("Hello there", text("m2", ViewIds.mail_detail_subject));
    }

    @Test
    public void protectedMailSendsPasswordOn() {
        open("m2");
        idle();
        // An error with code "password" replaces the header with the password panel.
        answer("loadPage", "m2").error("password", null, null);
        idle();
        assertEquals(View.VISIBLE, view("m2", ViewIds.mail_detail_password_panel).getVisibility());
        assertEquals(View.GONE, view("m2", ViewIds.mail_detail_header).getVisibility());

        ((EditText) view("m2", ViewIds.mail_detail_password)).setText("s3cret");
        tap(view("m2", ViewIds.mail_detail_password_submit));
        // submitPassword carries both the typed password and the page id.
        MethodChannelHost.Sent sent = sent("submitPassword");
        assertEquals("s3cret", ((Map<?, ?>) sent.arguments).get("password"));
        assertEquals("m2", ((Map<?, ?>) sent.arguments).get("pageId"));

        // A wrong password asks again with Dart's message; the right one shows the mail.
        sent.callback.error("password", "Wrong password", null);
        // Dart's error message is shown without an idle, so the failure is handled within the
        // callback itself.
        assertEquals("Wrong password", text("m2", ViewIds.mail_detail_password_message));
        tap(view("m2", ViewIds.mail_detail_password_submit));
        // The second tap sends a new submitPassword; its success answer is handled like a loaded
        // detail.
        sent("submitPassword").callback.success(detail());
        idle();
        assertEquals(View.GONE, view("m2", ViewIds.mail_detail_password_panel).getVisibility());
        assertEquals("Hello there", text("m2", ViewIds.mail_detail_subject));
    }

    @Test
    public void scrollingReportsItsDirectionOncePerChange() {
        open("m2");
        idle();
        answer("loadPage", "m2").success(detail());
        idle();
        MailWebView web = web("m2");
        web.scrollTo(0, 200);
        web.scrollTo(0, 400);
        // 0 to 200 and 200 to 400 are both downward, so only one "down" is sent; 400 to 100 then
        // sends "up".
        web.scrollTo(0, 100);
        List<Object> directions = new ArrayList<>();
        for (MethodChannelHost.Sent s : messenger.sentToDart(CHANNEL)) {
            if (s.method.equals("sendScrollDirection")) directions.add(((Map<?, ?>) s.arguments).get("direction"));
        }
        assertEquals(Arrays.asList("down", "up"), directions);
        // The overlay ends 100 px up, the same distance as the final scroll position of 100.
        assertEquals(-100f, view("m2", ViewIds.mail_detail_overlay).getTranslationY(), 0f);
    }

    @Test
    public void idNotInListSelectsNothingButSwipeLoads() {
        open("");
        idle();
        // m9 is not in the page list, so the selection stays at index 0 and no loadPage is sent.
        messenger.callFromDart(CHANNEL, "showPage", map("pageId", "m9"));
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, count("loadPage"));

        // A swipe by the reader (not by code) loads the page it lands on.
        messenger.callFromDart(CHANNEL, "showPage", map("pageId", "m1"));
        // Setting the item directly, without showPage, plays a swipe: m3 is loaded after the m1
        // that showPage asked for, and m2, which was passed over, is never loaded.
        pager.setCurrentItem(2);
        idle();
        assertEquals(Arrays.asList("m1", "m3"), loaded());
    }

    @Test
    public void detailAnsweredBeforeItsPageExistsIsShownOnceCreated() {
        open("m3");
        // The answer for m3 comes before idle has let the pager create m3's holder, so the detail
        // has to be kept until the page exists.
        answer("loadPage", "m3").success(detail());
        assertNull(pager.findViewWithTag("m3"));
        idle();
        assertEquals("Hello there", text("m3", ViewIds.mail_detail_subject));
    }

    @Test
    public void newPageListReleasesRemovedPagesWithoutReloadingTheShownOne() {
        open("m3");
        idle();
        MailWebView m2 = web("m2");
        // The new list drops m1 and m2 and adds m4. m2's web view must be destroyed and its holder
        // removed, while m3 moves to index 0.
        messenger.callFromDart(CHANNEL, "setPages", map("pages", new ArrayList<>(Arrays.asList("m3", "m4"))));
        idle();
        assertTrue(shadowOf(m2).wasDestroyCalled());
        assertNull(pager.findViewWithTag("m2"));
        assertEquals(0, pager.getCurrentItem());
        // Only the first loadPage for m3 exists, so moving it to a new index did not load it
        // again.
        assertEquals(Arrays.asList("m3"), loaded());
    }

    @Test
    public void dragOverTheHeaderScrollsTheMailWithTheFinger() {
        open("m2");
        idle();
        // Without a tall page the web view has nothing to scroll, and the drag would leave scrollY
        // at 0.
        tallPage(web("m2"));
        drag(view("m2", ViewIds.mail_detail_subject));
        // Three moves of 20 px each scroll the mail by 60 px.
        assertEquals(60, web("m2").getScrollY());
    }

    // --- helpers ---

    /** Plays a page taller than its web view, so the web view can scroll down. */
    static void tallPage(WebView web) {
        // Swaps the WebView's private provider for a proxy that forwards every call to the
        // original provider, except getScrollDelegate.
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        ClassLoader loader = WebViewProvider.class.getClassLoader();
        Object scroll = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewProvider.ScrollDelegate.class},
                (p, m, a) -> m.getName().equals("computeVerticalScrollRange") ? 5000 : 0);
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(loader, new Class<?>[] {WebViewProvider.class},
                (p, m, a) -> m.getName().equals("getScrollDelegate") ? scroll : m.invoke(provider, a)));
    }

    /** A finger moving up over v in three steps of 20 px. */
    static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at y 200, then moves to 180, 160 and 140. No up event is sent, so the gesture is
        // still going when the test reads the scroll.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        for (int i = 1; i <= 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 5, 200 - 20 * i, 0));
        }
    }

    private static void idle() {
        // Runs queued main-looper work, including tasks delayed by up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * The sender arrives HTML-escaped. Important and warning are set, there is no cc, and the two
     * attachments have keys f1 and f2.
     */
    private static Map<String, Object> detail() {
        List<Object> files = new ArrayList<>();
        files.add(map("name", "report.pdf", "filesize", "12 KB", "primaryKey", "f1", "link", "/a/1"));
        files.add(map("name", "photo.jpg", "filesize", "80 KB", "primaryKey", "f2", "link", "/a/2"));
        return map("from", "Alice &lt;alice@example.test&gt;", "stripNonLatinSender", "alice", "stripColor", "#336699",
                "subject", "Hello there", "to", "me@example.test", "myemail", "me@example.test", "date", "2024-05-01 10:00",
                "isImportant", true, "isWarning", true, "warningReason", "Unknown sender", "mailbox", "INBOX",
                "contents", "<p>Body text</p>", "files", files);
    }

    private PagerWebViewHolder holder(String pageId) {
        // Holders are tagged with their page id. The result is null before the page is created,
        // which makes web, view and text throw.
        return (PagerWebViewHolder) pager.findViewWithTag(pageId);
    }

    private MailWebView web(String pageId) {
        return holder(pageId).getMyWebView();
    }

    private View view(String pageId, int id) {
        return holder(pageId).findViewById(id);
    }

    private String text(String pageId, int id) {
        return ((TextView) view(pageId, id)).getText().toString();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (2,2) 20 ms apart make a click. idle then runs whatever the click queued.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 2, 2, 0));
        idle();
    }

    private MethodChannelHost.Sent sent(String method) {
        // Keeps the last match, so repeated calls resolve to the newest one. The result is null if
        // there is none, and then last and answer throw.
        MethodChannelHost.Sent found = null;
        for (MethodChannelHost.Sent s : messenger.sentToDart(CHANNEL)) {
            if (s.method.equals(method)) found = s;
        }
        return found;
    }

    private Map<?, ?> last(String event) {
        return (Map<?, ?>) sent(event).arguments;
    }

    private static Map<String, Object> data(Map<?, ?> arguments) {
        return (Map<String, Object>) arguments.get("data");
    }

    /** The callback of the last call of method for pageId. */
    private MethodChannelHost.MethodResult answer(String method, String pageId) {
        // Fails if the newest call of this method was for a different page, so a test cannot
        // answer the wrong page's request by mistake.
        MethodChannelHost.Sent s = sent(method);
        assertEquals(pageId, ((Map<?, ?>) s.arguments).get("pageId"));
        return s.callback;
    }

    private List<Object> pageIds(String method) {
        List<Object> ids = new ArrayList<>();
        // Collects the pageId of every matching call in the order sent, keeping duplicates, so
        // count reports repeated loads too.
        for (MethodChannelHost.Sent s : messenger.sentToDart(CHANNEL)) {
            if (s.method.equals(method)) ids.add(((Map<?, ?>) s.arguments).get("pageId"));
        }
        return ids;
    }

    private List<Object> created() {
        return pageIds("notifyPageCreated");
    }

    private List<Object> loaded() {
        return pageIds("loadPage");
    }

    private int count(String method) {
        return pageIds(method).size();
    }
}
