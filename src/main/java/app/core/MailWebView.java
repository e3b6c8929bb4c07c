/*
 * Renders one pager page's mail: a WebView for the body and an overlay of native views (header,
 * attachment row, password and retry panels) added above it in the PagerWebViewHolder. The
 * constructor turns on JavaScript, exposes PageScript as window.MailWebView and sends every link
 * navigation to the listener instead of loading it. inflateOverlays must run once the web view is
 * in the holder, and before showMail, showPassword or showRetry, which all use the overlay's
 * views. The body begins with a div as tall as the overlay, and onScrollChanged moves the overlay
 * by the scroll offset, so the header scrolls away with the content.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.miraria.plugin.view_pager_html.customview.MyButton;
import com.miraria.plugin.view_pager_html.customview.MyContainer;
import com.miraria.plugin.view_pager_html.customview.MyImageButton;
import com.miraria.plugin.view_pager_html.customview.MyImageView;
import com.miraria.plugin.view_pager_html.customview.MyRecycleView;
import com.miraria.plugin.view_pager_html.customview.MyTextView;
import com.miraria.plugin.view_pager_html.model.AttachmentModel;
import com.miraria.plugin.view_pager_html.model.MailDetailModel;

import java.util.List;
import java.util.Map;

/**
 * One page's mail: the body in the web view, and over it the overlay (header, attachments,
 * password prompt, retry), which moves up as the body scrolls. The body starts with a space as tall
 * as the overlay.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MailWebView extends WebView {

    /** What the reader does on the page; every call carries the page id. */
    public interface MailActionListener {
        /**
         * title and fileSize are null for links caught by the WebViewClient, and are set when the
         * call comes from PageScript.openLink.
         */
        void onOpenLink(String pageId, String linkUrl, String title, String fileSize);

        void onAction(String pageId, String action);

        void onSubmitPassword(String pageId, String password);

        void onRetry(String pageId);

        /**
         * direction is "up" or "down".
         */
        void onScrollDirection(String pageId, String direction);

        void onAttachmentClick(String pageId, AttachmentModel attachment);
    }

    /** The page script reaches this as window.MailWebView. */
    public static final String JS_INTERFACE = "MailWebView";
    /**
     * The id is used both in the div that showMail writes and in the resize script, so the two
     * must match.
     */
    private static final String HEADER_SPACE = "mailHeaderSpace";

    private final PagerWebViewHolder holder;
    private final PagerView viewPager;
    private final String baseUrl;
    private final WebViewConfig webViewConfig;
    private final String pageId;
    private MailActionListener listener;
    private final LayoutInflater inflater;
    private View overlay;
    private View header;
    private View passwordPanel;
    private View retryPanel;
    /**
     * The last direction reported; it is null until the first scroll, so the first movement is
     * always reported.
     */
    private String scrollDirection;

    public MailWebView(Context context, PagerWebViewHolder holder, LayoutInflater inflater, PagerView viewPager, String baseUrl, WebViewConfig webViewConfig, String pageId, boolean debugEnabled) {
        super(context);
        this.holder = holder;
        this.inflater = inflater;
        this.viewPager = viewPager;
        this.baseUrl = baseUrl;
        this.webViewConfig = webViewConfig;
        this.pageId = pageId;

        // This setting is static, so it applies to every WebView in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(debugEnabled);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageScript(), JS_INTERFACE);
        // Links open nowhere here: each is passed on as onOpenLink.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    listener.onOpenLink(MailWebView.this.pageId, request.getUrl().toString(), null, null);
                }
                // Returning true stops the WebView from navigating, even when no listener is set.
                return true;
            }
        });
    }

    /**
     * Puts the overlay over the web view in the holder (the web view must be in it already) and
     * hands its gestures to the web view.
     */
    public void inflateOverlays(LayoutInflater inflater) {
        // Inflating against holder without attaching gives the right layout params, and addView
        // puts the overlay after the web view, so it draws on top.
        overlay = inflater.inflate(LayoutIds.mail_detail_overlay, holder, false);
        holder.addView(overlay);
        // This walks only the views present now; attachment rows created later get their own call
        // in AttachmentAdapter.onCreateViewHolder.
        attachGestures(overlay);

        header = overlay.findViewById(ViewIds.mail_detail_header);
        passwordPanel = overlay.findViewById(ViewIds.mail_detail_password_panel);
        retryPanel = overlay.findViewById(ViewIds.mail_detail_retry_panel);

        tapAction(ViewIds.mail_detail_reply, "reply");
        tapAction(ViewIds.mail_detail_reply_all, "replyAll");
        tapAction(ViewIds.mail_detail_forward, "forward");
        tapAction(ViewIds.mail_detail_resend, "resend");
        ((MyImageButton) overlay.findViewById(ViewIds.mail_detail_more)).setTapListener(() -> {
            if (listener != null) listener.onAction(pageId, "more");
        });

        // The field is read when submit is tapped, so the typed text at that moment is sent.
        final EditText password = overlay.findViewById(ViewIds.mail_detail_password);
        ((MyButton) overlay.findViewById(ViewIds.mail_detail_password_submit)).setTapListener(() -> {
            if (listener != null) listener.onSubmitPassword(pageId, password.getText().toString());
        });
        ((MyButton) overlay.findViewById(ViewIds.mail_detail_retry)).setTapListener(() -> {
            // The panel hides at once; a failed retry must call showRetry again to bring it back.
            retryPanel.setVisibility(GONE);
            if (listener != null) listener.onRetry(pageId);
        });

        // The body's top space follows the overlay's height.
        overlay.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The script runs only when the height changes, not on every layout pass.
            if (bottom - top != oldBottom - oldTop) {
                // The if(s) guard skips pages that have no space div yet.
                evaluateJavascript("var s=document.getElementById('" + HEADER_SPACE + "');if(s)s.style.height='" + headerSpace() + "px';", null);
            }
        });
    }

    private void tapAction(int id, final String action) {
        ((MyButton) overlay.findViewById(id)).setTapListener(() -> {
            if (listener != null) listener.onAction(pageId, action);
        });
    }

    /** Every customview in the overlay passes its drags and flings to this web view. */
    private void attachGestures(View view) {
        if (view instanceof MyContainer) {
            ((MyContainer) view).setWebView(this);
        } else if (view instanceof MyTextView) {
            ((MyTextView) view).setWebView(this);
        } else if (view instanceof MyImageView) {
            ((MyImageView) view).setWebView(this);
        } else if (view instanceof MyImageButton) {
            ((MyImageButton) view).setWebView(this);
        } else if (view instanceof MyButton) {
            ((MyButton) view).setWebView(this);
        } else if (view instanceof MyRecycleView) {
            // The list scrolls sideways itself, so the pager must not take its drags.
            ((MyRecycleView) view).setViewPager(viewPager);
        }
        // Children of a RecyclerView are not walked here; its rows are handled as they are
        // created.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachGestures(group.getChildAt(i));
            }
        }
    }

    public void setListener(MailActionListener listener) {
        this.listener = listener;
    }

    /** Lets the pager take the drag again, e.g. when the content is at its sideways edge. */
    public void allowParentIntercept() {
        // Passing false lets the pager intercept touch events again.
        viewPager.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Shows Dart's mail detail map: the header, the attachments and the body (with the injected
     * code after it). "date" is read from the map, as the model holds none.
     */
    public void showMail(Map<String, Object> data) {
        MailDetailModel detail = new MailDetailModel(data);
        // Resets any password or retry state left from an earlier call on this page.
        passwordPanel.setVisibility(GONE);
        retryPanel.setVisibility(GONE);
        header.setVisibility(VISIBLE);

        TextView letter = overlay.findViewById(ViewIds.mail_detail_letter);
        letter.setText(detail.getStripNonLatin());
        if (detail.getStripColor() != null) {
            ((GradientDrawable) letter.getBackground().mutate()).setColor(Color.parseColor(detail.getStripColor()));
        }
        setText(ViewIds.mail_detail_sender, detail.getMailFromShort());
        setText(ViewIds.mail_detail_subject, detail.getSubject());
        setText(ViewIds.mail_detail_to, getContext().getString(StringIds.mail_detail_to, detail.getTo()));
        // Cc is hidden when the key is missing or its text is empty; otherwise the model's cc
        // fills the format string.
        setText(ViewIds.mail_detail_cc, data.get("cc") == null || data.get("cc").toString().isEmpty() ? null : getContext().getString(StringIds.mail_detail_cc, detail.getCc()));
        setText(ViewIds.mail_detail_date, data.get("date") == null ? null : data.get("date").toString());
        setText(ViewIds.mail_detail_warning, detail.isWarning() ? detail.getWarningReason() : null);
        overlay.findViewById(ViewIds.mail_detail_important).setVisibility(detail.isImportant() ? VISIBLE : GONE);
        // Resend shows only when there is a mailbox and the model's flag is set.
        overlay.findViewById(ViewIds.mail_detail_resend).setVisibility(detail.getMailbox() != null && detail.isShowButtonResend() ? VISIBLE : GONE);

        MyRecycleView attachments = overlay.findViewById(ViewIds.mail_detail_attachments);
        List<AttachmentModel> files = detail.getFiles();
        if (files == null || files.isEmpty()) {
            attachments.setVisibility(GONE);
        } else {
            attachments.setVisibility(VISIBLE);
            // Each showMail gives the list a new layout manager and adapter rather than updating
            // the old ones.
            attachments.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            attachments.setAdapter(new AttachmentAdapter(files));
        }

        // For example, a 300-pixel overlay at density 2 gives height:150px. Null contents leave
        // only the space div and the inject code.
        String html = "<div id=\"" + HEADER_SPACE + "\" style=\"height:" + headerSpace() + "px\"></div>"
                + (detail.getContents() == null ? "" : detail.getContents()) + webViewConfig.getInjectCode();
        // baseUrl is what relative links and images in the body resolve against.
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
    }

    /** A protected mail: asks for its password; message is Dart's, e.g. for a wrong one. */
    public void showPassword(String message) {
        // The body already loaded is left as it is; only the panels change.
        header.setVisibility(GONE);
        retryPanel.setVisibility(GONE);
        passwordPanel.setVisibility(VISIBLE);
        // A null message keeps whatever text the panel showed before.
        if (message != null) setText(ViewIds.mail_detail_password_message, message);
    }

    /** A failed load: shows why, with a retry button. */
    public void showRetry(String message) {
        passwordPanel.setVisibility(GONE);
        retryPanel.setVisibility(VISIBLE);
        setText(ViewIds.mail_detail_retry_message, message != null ? message : getContext().getString(StringIds.mail_detail_load_failed));
    }

    /** A null text hides the view. */
    private void setText(int id, String text) {
        TextView view = overlay.findViewById(id);
        view.setText(text);
        // Only null hides the view; an empty string still shows it.
        view.setVisibility(text == null ? GONE : VISIBLE);
    }

    /** The overlay's height in CSS pixels. */
    private int headerSpace() {
        // The height is divided by the density: 300 pixels at density 2 is 150. It is 0 before the
        // overlay's first layout.
        return Math.round(overlay.getHeight() / getResources().getDisplayMetrics().density);
    }

    /** Removes the page's views and destroys the web view. */
    public void release() {
        // The listener is cleared first, so runnables posted by PageScript during teardown find it
        // null and do nothing.
        listener = null;
        // This removes every child of the holder, the overlay and this web view alike.
        holder.removeAllViews();
        destroy();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (overlay != null) {
            // The overlay moves up by the scroll offset: at t = 120 its translationY is -120, so
            // it stays pinned to the body's top.
            overlay.setTranslationY(-t);
        }
        // Reported once per change of direction.
        if (t != oldt) {
            // A larger t means the content moved toward its end, which is reported as "down".
            String direction = t > oldt ? "down" : "up";
            if (!direction.equals(scrollDirection)) {
                scrollDirection = direction;
                if (listener != null) listener.onScrollDirection(pageId, direction);
            }
        }
    }

    /** Called by the page's script (the injected code); runs on the UI thread. */
    public class PageScript {
        @JavascriptInterface
        public void openLink(final String linkUrl, final String title, final String fileSize) {
            // JavaScript interface calls arrive on a background thread, so the callback is posted
            // to the UI thread.
            post(() -> {
                if (listener != null) listener.onOpenLink(pageId, linkUrl, title, fileSize);
            });
        }
    }

    private class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {
        private final List<AttachmentModel> files;

        AttachmentAdapter(List<AttachmentModel> files) {
            this.files = files;
        }

        class Holder extends RecyclerView.ViewHolder {
            final MyImageView thumb;
            final TextView name;
            final TextView size;

            Holder(View item) {
                super(item);
                thumb = item.findViewById(ViewIds.mail_detail_attachment_thumb);
                name = item.findViewById(ViewIds.mail_detail_attachment_name);
                size = item.findViewById(ViewIds.mail_detail_attachment_size);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = inflater.inflate(LayoutIds.mail_detail_attachment, parent, false);
            // Each row passes its gestures to this web view like the rest of the overlay.
            attachGestures(item);
            return new Holder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final AttachmentModel file = files.get(position);
            holder.name.setText(file.getName());
            holder.size.setText(file.getFilesize());
            // The thumbnail needs the session cookie; a file without one keeps the file icon.
            Object thumbnail = file.getHashMap().get("thumbnail");
            // An empty thumbnail string counts the same as a missing one.
            if (thumbnail == null || thumbnail.toString().isEmpty()) {
                holder.thumb.setImageResource(DrawableIds.mail_detail_file);
            } else {
                Glide.with(holder.thumb)
                        .load(new GlideUrl(file.getThumbnail(), new LazyHeaders.Builder().addHeader("Cookie", ServerUrl.cookie()).build()))
                        .placeholder(DrawableIds.mail_detail_file)
                        .into(holder.thumb);
            }
            ((MyContainer) holder.itemView).setTapListener(() -> {
                // The row's root must be a MyContainer; a tap anywhere on the row reports the
                // file.
                if (listener != null) listener.onAttachmentClick(pageId, file);
            });
        }

        @Override
        public int getItemCount() {
            // The list is the one given at construction; new mail data builds a new adapter.
            return files.size();
        }
    }
}
