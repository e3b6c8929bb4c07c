/*
 * Exercises the view manager registered as "RCTMailEditorView" the way React Native would. Setup
 * finds the manager in the live React instance's list, creates a view with id 42 and attaches it
 * to MainActivity's content. Tests then set props, tap child views and send commands. The main
 * looper is idled after each change so posted UI work runs before the assertions. Results are read
 * from the view tree and from the events sent to JS, which event() picks by name and checks are
 * addressed to view 42.
 */
package com.miraria.mailapp.module.maileditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.miraria.mailapp.MainActivity;
import com.miraria.mailapp.R;
import com.miraria.mailapp.android_permission.PermissionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RCTMailEditorView as React Native uses it: the app's package's manager makes the view, sets props, runs commands. */
@RunWith(RobolectricTestRunner.class)
public class MailEditorViewManagerTest {
    private ReactContext reactContext;
    private MailEditorViewManager manager;
    private MailEditorView view;

    @Before
    public void createView() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before MainActivity starts, and the React context read below
        // exists only once that activity is set up.
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager instance = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        reactContext = instance.getCurrentReactContext();
        // Scans every manager for the registered name; if none matches, manager stays null and
        // createView fails.
        for (ViewManager next : instance.getOrCreateViewManagers((ReactApplicationContext) reactContext)) {
            if ("RCTMailEditorView".equals(next.getName())) {
                manager = (MailEditorViewManager) next;
            }
        }
        view = manager.createView(new ThemedReactContext((ReactApplicationContext) reactContext, activity));
        // Events carry this id as their target, which event() asserts.
        view.setId(42);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // Attaching the view to the content lets it be laid out, and idling runs whatever was
        // posted during creation.
        idle();
    }

    @Test
    public void recipientPropsShowTokensAndEmptyListHidesRow() {
        props("toSrc", JavaOnlyArray.of(alice(), bob()), "ccSrc", JavaOnlyArray.of(bob()));
        TokenTextField to = view.findViewById(R.id.mailEditorToTokens);
        // Each toSrc entry becomes one token, and the token's text shows the name rather than the
        // mail.
        assertEquals(2, to.getObjects().size());
        assertEquals("Alice", ((TextView) to.getChildAt(0).findViewById(R.id.tokenText)).getText().toString());
        assertEquals(View.VISIBLE, to.getVisibility());
        assertEquals(1, ((TokenTextField) view.findViewById(R.id.mailEditorCcTokens)).getObjects().size());
        // An empty array clears the tokens and hides the whole row rather than leaving it empty.
        props("toSrc", JavaOnlyArray.of());
        assertTrue(to.getObjects().isEmpty());
        assertEquals(View.GONE, to.getVisibility());
    }

    @Test
    public void recipientsSetBeforeTheFirstLayoutAllShowAfterIt() {
        // This second view gets its props while still detached, so its tokens must be held until
        // its first layout and drawn then.
        MailEditorView fresh = manager.createView((ThemedReactContext) view.getContext());
        manager.updateProperties(fresh, new ReactStylesDiffMap(JavaOnlyMap.of("toSrc", JavaOnlyArray.of(alice(), bob()))));
        ((ViewGroup) view.getParent()).addView(fresh);
        idle();
        TokenTextField to = fresh.findViewById(R.id.mailEditorToTokens);
        assertEquals("Bob", ((TextView) to.getChildAt(1).findViewById(R.id.tokenText)).getText().toString());
        // With both tokens shown, the counter for hidden tokens is expected to stay gone.
        assertEquals(View.GONE, to.findViewById(R.id.tokenCounter).getVisibility());
    }

    @Test
    public void autoCompleteShowsSuggestionsAndTapAddsToken() {
        ((TextView) view.findViewById(R.id.mailEditorCcInput)).setText("al");
        // The cc input holds the typed text, and cc is the row that receives the chosen
        // suggestion.
        props("autoCompleteSrc", JavaOnlyArray.of(alice()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mailEditorAutoCompleteScroll).getVisibility());
        assertEquals("alice@example.test", text(R.id.mailEditorSuggestionMail));
        ((View) view.findViewById(R.id.mailEditorSuggestionMail).getParent().getParent()).performClick();
        // The click target is two levels above the mail text, which is the suggestion row itself.
        assertEquals("alice@example.test", ((TokenTextField) view.findViewById(R.id.mailEditorCcTokens)).getObjects().get(0).getMail());
        // The selection is reported with row type "cc", after which the list hides and the typed
        // text clears.
        ReadableMap selected = event("topSelectEmail");
        assertEquals("cc", selected.getString("type"));
        assertEquals("alice@example.test", selected.getString("mail"));
        assertEquals(View.GONE, view.findViewById(R.id.mailEditorAutoCompleteScroll).getVisibility());
        assertEquals("", text(R.id.mailEditorCcInput));
    }

    @Test
    public void typingInRecipientSendsAutoTextChange() {
        ((TextView) view.findViewById(R.id.mailEditorBccInput)).setText("bo");
        // Each text change in a recipient input is reported with that row's type and current text.
        ReadableMap change = event("topAutoTextChange");
        assertEquals("bcc", change.getString("type"));
        assertEquals("bo", change.getString("text"));
    }

    @Test
    public void tappingTokenRemovesItAndSendsContactDelete() {
        props("toSrc", JavaOnlyArray.of(alice(), bob()));
        TokenTextField to = view.findViewById(R.id.mailEditorToTokens);
        // Tapping a token removes it, and the event reports its row, its former index 0 and its
        // mail.
        to.getChildAt(0).findViewById(R.id.tokenContainer).performClick();
        assertEquals(1, to.getObjects().size());
        assertEquals("bob@example.test", to.getObjects().get(0).getMail());
        ReadableMap deleted = event("topContactDelete");
        assertEquals("to", deleted.getString("type"));
        assertEquals(0, deleted.getInt("index"));
        assertEquals("alice@example.test", deleted.getString("mail"));
    }

    @Test
    public void attachmentPropsListFilesAndDeleteAndPreviewSendEvents() {
        // The new list accepts both fileName/fileSize and name/filesize keys, as the b.txt row
        // shows.
        props("attachmentNewSrc", JavaOnlyArray.of(JavaOnlyMap.of("fileName", "a.pdf", "fileSize", "1 KB"),
                JavaOnlyMap.of("name", "b.txt", "filesize", "2 KB")),
                "attachmentPreviousSrc", JavaOnlyArray.of(JavaOnlyMap.of("name", "old.doc")));
        LinearLayout list = view.findViewById(R.id.mailEditorNewAttachments);
        // Two files give three children because the first child is a header carrying the count,
        // and one previous file likewise gives two.
        assertEquals(3, list.getChildCount());
        assertEquals("Attachments (2)", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("b.txt", ((TextView) list.getChildAt(2).findViewById(R.id.mailEditorAttachmentName)).getText().toString());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.mailEditorPreviousAttachments)).getChildCount());
        // Child 2 is the second file, so preview index 1 is the child position minus the header,
        // and deleting child 1 reports index 0.
        list.getChildAt(2).performClick();
        assertEquals(1, event("topAttachmentPreview").getInt("index"));
        list.getChildAt(1).findViewById(R.id.mailEditorAttachmentDelete).performClick();
        ReadableMap deleted = event("topAttachmentDelete");
        assertEquals("new", deleted.getString("type"));
        assertEquals(0, deleted.getInt("index"));
    }

    @Test
    public void getAllValuesSendsEverythingTheEditorHolds() {
        props("fromSrc", JavaOnlyArray.of(bob()), "toSrc", JavaOnlyArray.of(alice()), "bccSrc", JavaOnlyArray.of(bob()),
                "mailTitle", "Hello", "editorSrc", "<p>Hi</p>",
                "attachmentNewSrc", JavaOnlyArray.of(JavaOnlyMap.of("fileName", "a.pdf")),
                "attachmentPreviousSrc", JavaOnlyArray.of(JavaOnlyMap.of("name", "old.doc")));
        MyRichEditor editor = view.findViewById(R.id.mailEditorBody);
        // The body is a web view loading the bundled editor page.
        assertEquals("file:///android_asset/editor.html", shadowOf(editor).getLastLoadedUrl());
        // The page reports what the user typed, as richeditor's editor.html does.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://%3Cp%3EHi%20there%3C/p%3E");
        // The percent-encoded callback URL replaced the body, so htmlContent is "<p>Hi there</p>"
        // rather than the editorSrc prop.
        manager.receiveCommand(view, MailEditorViewManager.COMMAND_GET_ALL_VALUES, JavaOnlyArray.of());
        ReadableMap values = event("topGetAllValues");
        assertEquals("bob@example.test", values.getArray("from").getMap(0).getString("mail"));
        assertEquals("alice@example.test", values.getArray("to").getMap(0).getString("mail"));
        // cc was never set, so it comes back as an empty array rather than missing.
        assertEquals(0, values.getArray("cc").size());
        assertEquals(1, values.getArray("bcc").size());
        assertEquals("Hello", values.getString("title"));
        assertEquals("<p>Hi there</p>", values.getString("htmlContent"));
        assertEquals("a.pdf", values.getArray("newAttachments").getMap(0).getString("name"));
        assertEquals("old.doc", values.getArray("prevAttachments").getMap(0).getString("name"));
    }

    @Test
    public void closeAutoCompleteHidesSuggestions() {
        props("autoCompleteSrc", JavaOnlyArray.of(alice()));
        manager.receiveCommand(view, MailEditorViewManager.COMMAND_CLOSE_AUTO_COMPLETE, JavaOnlyArray.of());
        assertEquals(View.GONE, view.findViewById(R.id.mailEditorAutoCompleteScroll).getVisibility());
    }

    @Test
    public void unknownCommandThrowsUnlessArgsAreMissing() {
        // An unknown command id throws when args are present, but with null args the same id
        // returns without error.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> manager.receiveCommand(view, 99, JavaOnlyArray.of()));
        assertEquals("Unsupported command 99 received by MailEditorViewManager.", e.getMessage());
        manager.receiveCommand(view, 99, null);
    }

    private void props(Object... keysAndValues) {
        // Keys and values alternate, as JavaOnlyMap.of expects, and idling lets prop-driven layout
        // finish.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
        idle();
    }

    /** The last event of that name the view sent to JS. */
    private ReadableMap event(String name) {
        // Keeps the last matching receiveEvent, so earlier events of the same name are ignored,
        // and returns null when none matched; args hold the target id, the event name and the
        // payload.
        ReadableMap found = null;
        for (ReactContext.JSCall call : reactContext.sentToJS()) {
            if ("receiveEvent".equals(call.method) && name.equals(call.args[1])) {
                assertEquals(42, call.args[0]);
                found = (ReadableMap) call.args[2];
            }
        }
        return found;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ReadableMap alice() {
        // Recipient maps use the key "aphabet" as spelled here, next to name, mail and color.
        return JavaOnlyMap.of("name", "Alice", "mail", "alice@example.test", "aphabet", "A", "color", "#E74C3C");
    }

    private static ReadableMap bob() {
        return JavaOnlyMap.of("name", "Bob", "mail", "bob@example.test", "aphabet", "B", "color", "#3498DB");
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
