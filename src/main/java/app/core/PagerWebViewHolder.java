package app.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One page of the pager: holds the page's MailWebView, with the web view's overlays on top of it.
 */
public class PagerWebViewHolder extends FrameLayout {

    private MailWebView myWebView;

    public PagerWebViewHolder(Context context) {
        super(context);
    }

    public void setMyWebView(MailWebView myWebView) {
        this.myWebView = myWebView;
        addView(myWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MailWebView getMyWebView() {
        return myWebView;
    }
}
