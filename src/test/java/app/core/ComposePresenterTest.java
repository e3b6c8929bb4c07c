/*
 * Drives the compose platform view end to end under Robolectric. Each test creates view id 7
 * through the platform views controller, with a MockWebServer as the base domain. It then calls
 * methods on the emailwrite_7 channel as Dart would, and checks the native widgets, the JavaScript
 * the WebEditor last evaluated, and the messages sent back to Dart. The page side of the editor is
 * played through the EmailWrite JavaScript interface and its onReady and onContent callbacks.
 * Every call and every typed text is followed by idling the main looper, so posted work has run
 * before the assertions.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miraria.mail_app.MainActivity;
import com.miraria.plugin.email_write_html.editor.TokenTextField;
import com.miraria.plugin.email_write_html.editor.model.Email;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The compose platform view, created and driven as Dart does through the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.miraria.mail_app.MainApplication.class)
public class ComposePresenterTest {
    /**
     * The name ends in the view id 7 given to createView, so it is this view's own channel.
     */
    private static final String CHANNEL = "com.miraria.plugin.emailwritehtml/emailwrite_7";
    /**
     * Serves thumbnail requests; it is started before each test and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private BinaryMessenger messenger;
    private ViewGroup container;
    private WebEditor editor;

    @Before
    public void createView() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        HashMap<String, Object> args = new HashMap<>();
        args.put("baseDomain", server.url("/").toString());
        args.put("cookies", list(map("name", "sid", "value", "42")));
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController()
                .createView("com.miraria.plugin.emailwritehtml/emailwrite", 7, args);
        container = (ViewGroup) view.getView();
        // The container's first child is the WebEditor; later tests treat children 1 and 2 as the
        // header and the bottom panel.
        editor = (WebEditor) container.getChildAt(0);
        // Lets work posted during view creation finish before any test begins.
        idle();
    }

    @After
    public void shutDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void replyFillsHeaderAndQuotesContent() {
        // The reply type fills From, Subject and the To tokens from the detail map at once.
        assertTrue(call("setInitContentEmailWrite", map("type", "reply", "detail", detail())).answered);
        assertEquals("me@example.test", text(ViewIds.fromInput));
        assertEquals("Re: Hello", text(ViewIds.subjectInput));
        assertEquals("Alice", tokens(ViewIds.toTokens).getObjects().get(0).getDisplay());
        // Content is written only once the page reports ready: setContent receives the original
        // HTML inside a blockquote under an empty paragraph, with slashes escaped.
        page().onReady();
        idle();
        assertEquals("setContent(\"<p><br><\\/p><blockquote><p>Hi<\\/p><\\/blockquote>\")",
                shadowOf(editor).getLastEvaluatedJavascript());
    }

    @Test
    public void forwardAlsoAddsTheFiles() {
        // Here the page is ready before the forward arrives, so the forwarded header is written
        // straight away.
        page().onReady();
        Map<String, Object> detail = detail();
        detail.put("files", list(map("name", "a.pdf", "filesize", "12 KB", "primaryKey", "k1")));
        call("setInitContentEmailWrite", map("type", "forward", "detail", detail));
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().contains("Forwarded message"));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.attachmentTitle).getVisibility());
        assertEquals("a.pdf", text(ViewIds.attachmentName));
    }

    @Test
    public void typingInToOpensSuggestionsAndSearches() {
        // Typing in To shows the suggestion list, hides the From row and first tells Dart to turn
        // autocompletion on.
        type(ViewIds.toInput, "ali");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.recipientScroll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.fromRow).getVisibility());
        assertEquals("requestToggleAutoCompletedOn", sent(0).method);
        // The keyword search reaches Dart only after 500 ms of simulated time; with no answer yet,
        // the list shows No search result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("requestContactSuggestionWithKeyword", sent(1).method);
        assertEquals("ali", ((Map<?, ?>) sent(1).arguments).get("keyword"));
        assertEquals("No search result.", text(ViewIds.emptyLabel));
    }

    @Test
    public void contactSuggestionsFillTheListAndTapAddsToken() {
        type(ViewIds.toInput, "ali");
        // Dart answers with suggestions for the same keyword; one entry fills the name and email
        // rows.
        call("setContactSuggestion", map("keyword", "ali", "suggestions", list(alice())));
        assertEquals("Alice", text(ViewIds.nameText));
        assertEquals("alice@example.test", text(ViewIds.emailText));
        ((View) activity.findViewById(ViewIds.nameText).getParent().getParent()).performClick();
        idle();
        assertEquals("alice@example.test", tokens(ViewIds.recipientTokens).getObjects().get(0).getEmail());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.checkIcon).getVisibility());
    }

    @Test
    public void commaMakesTokenAndInvalidAddressToasts() {
        // A trailing comma turns a valid address into a token and clears the input.
        type(ViewIds.toInput, "a@b.com,");
        assertEquals("a@b.com", tokens(ViewIds.recipientTokens).getObjects().get(0).getEmail());
        assertEquals("", text(ViewIds.toInput));
        // Text that is not an address shows a toast and leaves the token count at one.
        type(ViewIds.toInput, "nobody,");
        assertEquals("Email invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tokens(ViewIds.recipientTokens).getObjects().size());
    }

    @Test
    public void toggleAutoCompletedOffCommitsTyping() {
        type(ViewIds.toInput, "a@b.com,");
        type(ViewIds.toInput, "c@d.com");
        // Turning autocompletion off commits the pending text as a second To token and hides the
        // suggestions. The From row shows again and the container keeps its three children.
        assertTrue(call("toggleAutoCompletedOff", new HashMap<>()).answered);
        List<Email> to = tokens(ViewIds.toTokens).getObjects();
        assertEquals(2, to.size());
        assertEquals("c@d.com", to.get(1).getEmail());
        assertEquals(View.GONE, activity.findViewById(ViewIds.recipientScroll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fromRow).getVisibility());
        assertEquals(3, container.getChildCount());
    }

    @Test
    public void expandShowsToRow() {
        // The To row starts hidden until the expand button is clicked.
        View row = activity.findViewById(ViewIds.toRow);
        assertEquals(View.GONE, row.getVisibility());
        activity.findViewById(ViewIds.expandButton).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void setNewFromAddress() {
        call("setNewFromAddress", map("from", "other@example.test"));
        assertEquals("other@example.test", text(ViewIds.fromInput));
    }

    @Test
    public void setNewEmailSelectedFillsRecipients() {
        // Recipients sent for a field fill its tokens, and a filled Bcc field becomes visible.
        call("setNewEmailSelected", map("to", list(alice()), "bcc", list(map("email", "b@example.test"))));
        assertEquals("alice@example.test", tokens(ViewIds.toTokens).getObjects().get(0).getEmail());
        assertEquals("b@example.test", tokens(ViewIds.bccTokens).getObjects().get(0).getEmail());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.bccTokens).getVisibility());
    }

    @Test
    public void newAttachmentSourceListsFilesWithServerThumbnail() throws Exception {
        // The thumbnail request only has to be made; a 404 answer is enough for this check.
        server.enqueue(new MockResponse().setResponseCode(404));
        Map<String, Object> first = map("name", "a.png", "filesize", "1 KB", "primaryKey", "k1", "thumbnail", "thumb/1");
        call("sendAttachmentFileNewSrc", map("files", list(first), "isReloadAllView", true));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // The thumbnail path is fetched relative to the base domain, with the view's cookies in
        // the Cookie header.
        assertEquals("/thumb/1", request.getPath());
        assertEquals(";sid=42;cook=kie", request.getHeader("Cookie"));
        // isReloadAllView false appends, giving two items; true replaces the list, leaving only
        // c.txt.
        call("sendAttachmentFileNewSrc", map("files", list(map("name", "b.txt", "primaryKey", "k2")), "isReloadAllView", false));
        assertEquals(2, ((RecyclerView) activity.findViewById(ViewIds.attachmentList)).getAdapter().getItemCount());
        call("sendAttachmentFileNewSrc", map("files", list(map("name", "c.txt", "primaryKey", "k3")), "isReloadAllView", true));
        assertEquals("c.txt", text(ViewIds.attachmentName));
        // The editor fills the space between the header and the panel at the bottom (Robolectric's WebView
        // keeps its layout params without laying out, so the params are read).
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editor.getLayoutParams();
        View panel = container.getChildAt(2);
        // The editor's top equals the header height, and its bottom meets the panel's top.
        assertEquals(container.getChildAt(1).getHeight(), params.y);
        assertEquals(panel.getTop(), params.y + params.height);
        assertEquals(container.getHeight(), panel.getBottom());
    }

    @Test
    public void removingAnAttachmentAsksDart() {
        call("sendAttachmentFileNewSrc", map("files", list(map("name", "a.pdf", "primaryKey", "k1")), "isReloadAllView", true));
        // Tapping remove sends removeAttachmentFile with the file's primaryKey to Dart.
        activity.findViewById(ViewIds.attachmentRemove).performClick();
        assertEquals("removeAttachmentFile", sent(0).method);
        assertEquals("k1", ((Map<?, ?>) sent(0).arguments).get("primaryKey"));
    }

    @Test
    public void setUpdateLanguageRelabels() {
        assertEquals("From", text(ViewIds.fromLabel));
        // Only labels in the map change: From and the subject hint are translated, while To keeps
        // its default.
        call("setUpdateLanguage", map("languageMap", map("From", "Von", "Subject", "Betreff")));
        assertEquals("Von", text(ViewIds.fromLabel));
        assertEquals("To", text(ViewIds.toLabel));
        assertEquals("Betreff", ((TextView) activity.findViewById(ViewIds.subjectInput)).getHint().toString());
    }

    @Test
    public void getAllFormValuesAnswersWithEditorContent() {
        call("setInitContentEmailWrite", map("type", "new", "detail", detail()));
        // The form values wait for the editor's content, so the call stays unanswered after the
        // page is asked with reportContent().
        MethodChannelHost.Reply reply = call("getAllEmailWriteFormValue", new HashMap<>());
        assertFalse(reply.answered);
        assertEquals("reportContent()", shadowOf(editor).getLastEvaluatedJavascript());
        // Once the page returns its HTML, the reply carries the header fields, To as JSON text,
        // empty Cc and Bcc, and the content.
        page().onContent("<p>Body</p>");
        idle();
        Map<?, ?> values = (Map<?, ?>) reply.value;
        assertEquals("me@example.test", values.get("from"));
        assertTrue(((String) values.get("to")).contains("\"email\":\"alice@example.test\""));
        assertEquals("", values.get("cc"));
        assertEquals("", values.get("bcc"));
        assertEquals("Re: Hello", values.get("subject"));
        assertEquals("<p>Body</p>", values.get("content"));
    }

    @Test
    public void doneActionIgnoresShortTextAndRejectsInvalid() {
        TextView to = activity.findViewById(ViewIds.toInput);
        // Two characters are too short for the Done action to react, so no toast appears; three
        // invalid characters toast and add no token.
        type(ViewIds.toInput, "ab");
        to.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertNull(ShadowToast.getTextOfLatestToast());
        type(ViewIds.toInput, "abc");
        to.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("Email invalid.", ShadowToast.getTextOfLatestToast());
        assertTrue(tokens(ViewIds.recipientTokens).getObjects().isEmpty());
    }

    @Test
    public void callsWithoutArgumentsAreAnswered() {
        // Calls with null arguments still get true back, whether or not typed text is pending.
        assertEquals(true, call("setOnTouchOrgMenu", null).value);
        assertEquals(true, call("toggleAutoCompletedOff", null).value);
        type(ViewIds.toInput, "a@b.com");
        assertEquals(true, call("toggleAutoCompletedOff", null).value);
    }

    @Test
    public void dragOverTheHeaderScrollsTheEditorWithTheFinger() {
        // After the editor is given a tall page, dragging over the subject field moves the
        // editor's scroll to 60.
        PagerControllerTest.tallPage(editor);
        PagerControllerTest.drag(activity.findViewById(ViewIds.subjectInput));
        assertEquals(60, editor.getScrollY());
    }

    private MethodChannelHost.Reply call(String method, Object arguments) {
        // Idles the main looper after each call, so the handler's posted work and its answer are
        // done before the reply is checked.
        MethodChannelHost.Reply reply = messenger.callFromDart(CHANNEL, method, arguments);
        idle();
        return reply;
    }

    private MethodChannelHost.Sent sent(int index) {
        // Messages this view sent to Dart on the channel, in order, so index 0 is the first.
        return messenger.sentToDart(CHANNEL).get(index);
    }

    private WebEditor.PageBridge page() {
        // The object the editor registered under the name EmailWrite, used to play the page's
        // callbacks.
        return (WebEditor.PageBridge) shadowOf(editor).getJavascriptInterface("EmailWrite");
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private TokenTextField tokens(int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        // Runs the tasks due on the main looper now, without advancing time, so delayed tasks such
        // as the 500 ms search keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> detail() {
        // Shared detail with a sender, a subject, one To contact and body HTML, used by the reply
        // and new tests.
        return map("from", "me@example.test", "subject", "Re: Hello", "to", list(alice()), "content", "<p>Hi</p>");
    }

    private static Map<String, Object> alice() {
        return map("email", "alice@example.test", "displayName", "Alice", "alphabet", "A", "color", "");
    }

    /**
     * Takes alternating keys and values; keys must be strings, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
