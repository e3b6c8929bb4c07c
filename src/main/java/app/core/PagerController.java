package app.core;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The mail detail pager's platform view and its method channel. Dart gives the page ids and the
 * selected id; each page's detail is asked from Dart and shown in that page's MailWebView, and what
 * the reader does there is sent back to Dart.
 */
public class PagerController implements PlatformView, MethodChannelHost.MethodCallHandler, ViewPager.OnPageChangeListener {

    /**
     * True while the pager is moved by code (showPage, setPages), so only the reader's own swipes
     * load the page they land on.
     */
    public boolean switchingPage;
    private final MethodChannelHost channel;
    private final PagerView pagerView;
    private final WebViewPagerAdapter adapter;
    private List<String> pages;
    /** What arrived for a page that is not created yet; done when the page is created. */
    private final Map<String, Consumer<MailWebView>> pending = new HashMap<>();

    /**
     * params: "pages" (list of page ids), "selectedPage", "baseUrl", "injectCode" and
     * "debugEnabled"; all may be absent.
     */
    public PagerController(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        // The view id goes into the channel name, so each pager gets its own channel.
        String name = String.format(Locale.ENGLISH, "com.miraria.plugin.viewpagerhtml/viewpager_%d", id);
        channel = new MethodChannelHost(messenger, name);
        channel.setMethodCallHandler(this);

        pages = (List<String>) params.get("pages");
        if (pages == null) {
            pages = new ArrayList<>();
        }
        String selectedPage = (String) params.get("selectedPage");
        pagerView = new PagerView(context);
        adapter = new WebViewPagerAdapter(context, this, pagerView, pages, selectedPage,
                (String) params.get("baseUrl"), (String) params.get("injectCode"),
                Boolean.TRUE.equals(params.get("debugEnabled")));
        pagerView.setAdapter(adapter);
        pagerView.addOnPageChangeListener(this);
        adapter.showPage(selectedPage);
    }

    @Override
    @Nullable
    public View getView() {
        return pagerView;
    }

    /**
     * Removing the adapter destroys every page, which releases its web view.
     */
    @Override
    public void dispose() {
        channel.setMethodCallHandler(null);
        pagerView.removeOnPageChangeListener(this);
        pagerView.setAdapter(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannelHost.MethodResult result) {
        switch (methodCall.method) {
            case "setPages":
                switchingPage = true;
                pages = methodCall.argument("pages");
                adapter.setPages(pages);
                switchingPage = false;
                result.success(true);
                break;
            case "showPage":
                adapter.showPage((String) methodCall.argument("pageId"));
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Asks Dart for the page's mail detail; the answer is shown in the page's web view.
     */
    void loadPage(String pageId) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "loadPage");
        arguments.put("pageId", pageId);
        channel.invokeMethod("loadPage", arguments, new DetailResult(pageId));
    }

    /**
     * Dart answers with the detail, as for loadPage, or with the "password" error again.
     */
    void submitPassword(String pageId, String password) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "submitPassword");
        arguments.put("pageId", pageId);
        arguments.put("password", password);
        channel.invokeMethod("submitPassword", arguments, new DetailResult(pageId));
    }

    void sendEvent(String event, String pageId, Map<String, Object> data) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", event);
        arguments.put("pageId", pageId);
        arguments.put("data", data);
        channel.invokeMethod(event, arguments);
    }

    void sendScrollDirection(String pageId, String direction) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "sendScrollDirection");
        arguments.put("pageId", pageId);
        arguments.put("direction", direction);
        channel.invokeMethod("sendScrollDirection", arguments);
    }

    void notifyPageCreated(String pageId) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("channelID", "notifyPageCreated");
        arguments.put("pageId", pageId);
        channel.invokeMethod("notifyPageCreated", arguments);

        Consumer<MailWebView> action = pending.remove(pageId);
        if (action != null) {
            withPage(pageId, action);
        }
    }

    /**
     * The adapter tags each page's holder with its page id.
     */
    private void withPage(String pageId, Consumer<MailWebView> action) {
        View holder = pagerView.findViewWithTag(pageId);
        if (holder instanceof PagerWebViewHolder) {
            action.accept(((PagerWebViewHolder) holder).getMyWebView());
        } else {
            pending.put(pageId, action);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (!switchingPage) {
            loadPage(pages.get(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Dart's answer to loadPage / submitPassword: the detail map, the error "password" for a
     * protected mail, or any other error for a failed load.
     */
    private class DetailResult implements MethodChannelHost.MethodResult {
        private final String pageId;

        DetailResult(String pageId) {
            this.pageId = pageId;
        }

        @Override
        public void success(Object result) {
            withPage(pageId, webView -> webView.showMail((Map<String, Object>) result));
        }

        @Override
        public void error(String code, String message, Object details) {
            if ("password".equals(code)) {
                withPage(pageId, webView -> webView.showPassword(message));
            } else {
                withPage(pageId, webView -> webView.showRetry(message));
            }
        }

        @Override
        public void notImplemented() {
            error(null, null, null);
        }
    }
}
