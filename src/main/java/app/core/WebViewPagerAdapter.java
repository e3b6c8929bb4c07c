/*
 * Supplies one WebView page per page id to a ViewPager and routes each page's user actions to a
 * controller. The controller is held only weakly, so every callback first checks that it still
 * exists and otherwise drops the event. Pages are counted only while a page is selected; showPage
 * sets that selection and moves the pager. instantiateItem and destroyItem build and release the
 * page views, tagging each with its page id so getItemPosition can relocate it after the id list
 * changes.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.miraria.plugin.view_pager_html.model.AttachmentModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewPagerAdapter extends PagerAdapter implements MailWebView.MailActionListener {

    private final PagerView viewPager;
    private final LayoutInflater inflater;
    /**
     * A weak reference, so the adapter does not keep the controller alive; it reads null once the
     * controller has been collected.
     */
    private final WeakReference<PagerController> controllerRef;
    private List<String> pageIds;
    private String baseUrl;
    /**
     * Built once from the injected code and shared by every page view this adapter creates.
     */
    private WebViewConfig webViewConfig;
    /**
     * An empty or null value makes getCount report zero pages.
     */
    private String selectedId;
    private boolean debugEnabled;


    @Override
    public void onOpenLink(String pageId, String linkUrl, String title, String fileSize) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("linkUrl", linkUrl);
            // Null title and fileSize become empty strings, so those entries are never null;
            // linkUrl is passed as given.
            data.put("title", title == null ? "" : title);
            data.put("fileSize", fileSize == null ? "" : fileSize);
            controller.sendEvent("onTouchLink", pageId, data);
        }
    }

    @Override
    public void onAction(String pageId, String action) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            Map<String, Object> data = new HashMap<>();
            // The action string goes under the "event" key of an "onTouchHeader" event.
            data.put("event", action);
            controller.sendEvent("onTouchHeader", pageId, data);
        }
    }

    @Override
    public void onSubmitPassword(String pageId, String password) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            controller.submitPassword(pageId, password);
        }
    }

    @Override
    public void onRetry(String pageId) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            // A retry reloads the page through the same loadPage call that showPage uses.
            controller.loadPage(pageId);
        }
    }

    @Override
    public void onScrollDirection(String pageId, String direction) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            controller.sendScrollDirection(pageId, direction);
        }
    }

    @Override
    public void onAttachmentClick(String pageId, AttachmentModel attachment) {
        PagerController controller = controllerRef.get();
        if (controller != null) {
            // The attachment's own map becomes the event payload unchanged.
            controller.sendEvent("onTouchFile", pageId, attachment.getHashMap());
        }
    }

    public WebViewPagerAdapter(Context context, PagerController controller, PagerView viewPager, List<String> pages, String selectedPage, String baseUrl, String injectCode, boolean debugEnabled) {
        this.controllerRef = new WeakReference<>(controller);
        this.viewPager = viewPager;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.debugEnabled = debugEnabled;
        this.pageIds = pages;
        this.baseUrl = baseUrl;
        this.webViewConfig = new WebViewConfig(injectCode);
        this.selectedId = selectedPage;
    }

    public void setPages(List<String> pages) {
        this.pageIds = pages;
        // The pager then re-asks getItemPosition for each live page, so pages whose ids left the
        // list are destroyed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until a page is selected no views are built. For example, with three ids and selectedId
        // "", the count is 0; after showPage("b") it is 3.
        if (pageIds == null || selectedId == null || selectedId.equals("")) {
            return 0;
        }
        return pageIds.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the holder view itself as the page key, so identity comparison
        // is enough.
        return view == o;
    }

	@Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof PagerWebViewHolder) {
            // The tag is the page id set in instantiateItem. For example, after setPages([c, a]),
            // a holder tagged b gets POSITION_NONE and is destroyed, while one tagged c moves to
            // 0.
            String pageId = ((PagerWebViewHolder) object).getTag().toString();
            int index = pageIds.indexOf(pageId);
            return index >= 0 ? index : POSITION_NONE;
        }
        return POSITION_NONE;
    }

    public void showPage(String pageId) {
        PagerController controller = controllerRef.get();
        // With no controller the selection is not changed at all.
        if (controller == null) return;

        // The flag stays true while the data change and the page jump run, and is cleared on every
        // path that follows.
        controller.switchingPage = true;
        this.selectedId = pageId;
        // Notified before the jump, so getCount already reflects the new selection when
        // setCurrentItem runs.
        notifyDataSetChanged();
        // A null or empty id clears the selection, and the pager then shows no pages.
        if (pageId == null || pageId.isEmpty()) {
            controller.switchingPage = false;
            return;
        }
        
        int index = pageIds.indexOf(pageId);
        // An id missing from the list leaves the pager where it is and loads nothing.
        if (index >= 0) {
            // false jumps straight to the page without a smooth scroll.
            viewPager.setCurrentItem(index, false);
            controller.loadPage(this.selectedId);
        }
        controller.switchingPage = false;

    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String currentPage = pageIds.get(position);
        PagerWebViewHolder holder = new PagerWebViewHolder(container.getContext());

        MailWebView mailWebView = new MailWebView(container.getContext(), holder, inflater, viewPager, baseUrl, webViewConfig, currentPage, debugEnabled);
        // The holder must reference its web view before it is added, since destroyItem reaches the
        // view through getMyWebView.
        holder.setMyWebView(mailWebView);
        mailWebView.inflateOverlays(inflater);

        container.addView(holder);
        // Routes the page's link, header, password, retry, scroll and attachment actions back to
        // this adapter's callbacks.
        mailWebView.setListener(this);
        // getItemPosition reads this tag later to find the page's new index.
        holder.setTag(currentPage);

        PagerController controller = controllerRef.get();
        if (controller != null) controller.notifyPageCreated(currentPage);

        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof PagerWebViewHolder) {
            PagerWebViewHolder holder = (PagerWebViewHolder) object;
            // The web view is released before its holder leaves the container.
            holder.getMyWebView().release();
        }
        container.removeView((View) object);
    }


}
