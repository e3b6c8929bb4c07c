package app.core;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The mail detail pager: one PagerWebViewHolder per page id, filled by WebViewPagerAdapter.
 */
public class PagerView extends ViewPager {

    public PagerView(Context context) {
        super(context);
    }
}
