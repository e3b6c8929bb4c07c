package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The body editor of the compose view: a web view showing the editor page (assets/compose_editor.html)
 * between the header and the attachment panel. The page calls back through the "EmailWrite" interface:
 * onReady once loaded, onContent with its HTML when asked for it.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class WebEditor extends WebView {
    private final ViewGroup container;
    private final MailComposeView recipients;
    private final AttachmentPanel attachments;
    private boolean pageReady;
    private String initialContent;
    private Map<String, Object> pendingResponse;
    private MethodChannelHost.MethodResult pendingResult;

    public WebEditor(Context context, String baseDomain, ViewGroup container, MailComposeView recipients, AttachmentPanel attachments) {
        super(context);
        this.container = container;
        this.recipients = recipients;
        this.attachments = attachments;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageBridge(), "EmailWrite");
        // Relative links in quoted mail (inline images) resolve against the mail server.
        loadDataWithBaseURL(baseDomain, readPage(context), "text/html", "utf-8", null);
    }

    private static String readPage(Context context) {
        try (InputStream in = context.getAssets().open("compose_editor.html")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A reply quotes the original content, a forward puts it under a forward line; any other type
     * starts from the content as it is. "content" may be absent.
     */
    public void setInitContent(String type, Map<?, ?> detail) {
        Object content = detail.get("content");
        String html = content == null ? "" : content.toString();
        if ("reply".equals(type)) {
            html = "<p><br></p><blockquote>" + html + "</blockquote>";
        } else if ("forward".equals(type)) {
            html = "<p><br></p><p>---------- Forwarded message ----------</p>" + html;
        }
        initialContent = html;
        if (pageReady) {
            showInitialContent();
        }
    }

    private void showInitialContent() {
        evaluateJavascript("setContent(" + JSONObject.quote(initialContent) + ")", null);
    }

    /**
     * Asks the page for its HTML; result is answered with the form values plus "content" once the page
     * reports it.
     */
    public void submitFormValue(Map<String, Object> response, MethodChannelHost.MethodResult result) {
        pendingResponse = response;
        pendingResult = result;
        evaluateJavascript("reportContent()", null);
    }

    /** Full container width, from the bottom of the header to the top of the attachment panel. */
    public void updateLayout() {
        int width = container.getWidth();
        recipients.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        attachments.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int top = recipients.getMeasuredHeight();
        int bottom = container.getHeight() - (attachments.getVisibility() == View.GONE ? 0 : attachments.getMeasuredHeight());
        place(recipients, width, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        place(attachments, width, ViewGroup.LayoutParams.WRAP_CONTENT, bottom);
        place(this, width, Math.max(bottom - top, 0), top);
    }

    // Only changed params are set, since setting them lays the container out again.
    private static void place(View view, int width, int height, int y) {
        ViewGroup.LayoutParams old = view.getLayoutParams();
        if (old instanceof AbsoluteLayout.LayoutParams && old.width == width && old.height == height
                && ((AbsoluteLayout.LayoutParams) old).y == y) {
            return;
        }
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, y));
    }

    public void release() {
        removeJavascriptInterface("EmailWrite");
        destroy();
    }

    /** Called by the page on its own thread; the work goes to the main thread. */
    public class PageBridge {
        @JavascriptInterface
        public void onReady() {
            post(new Runnable() {
                @Override
                public void run() {
                    pageReady = true;
                    if (initialContent != null) {
                        showInitialContent();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onContent(final String html) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (pendingResult != null) {
                        pendingResponse.put("content", html);
                        pendingResult.success(pendingResponse);
                        pendingResult = null;
                        pendingResponse = null;
                    }
                }
            });
        }
    }
}
