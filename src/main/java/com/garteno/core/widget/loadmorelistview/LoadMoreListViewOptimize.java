/*
 * A ListView that registers itself as its own scroll listener and passes each event on to any
 * external listener. When the last item becomes visible during a scroll, it calls `onLoadPending`
 * and then `onLoadMore`, and `isLoading` blocks further triggers until the client calls
 * `finishLoading`. `onLoadCompleted` fires from `finishLoading` and also whenever there is nothing
 * to load.
 */
package com.garteno.core.widget.loadmorelistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LoadMoreListViewOptimize extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Set true when a load starts and reset only by `finishLoading`.
	 */
	private boolean isLoading = false;
	private boolean canLoadMore = true;
	/**
	 * Starts at 0, which equals `SCROLL_STATE_IDLE`, so no load fires before the user has actually
	 * scrolled.
	 */
	private int scrollState;
	private AbsListView.OnScrollListener externalScrollListener;
	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListViewOptimize(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupScrollListener(context);
	}

	/**
	 * The interface for listening to LoadMoreListViewOptimize events.
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
		void onLoadPending();
		void onLoadCompleted();
	}

	private void notifyLoadCompleted() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadCompleted();
		}
	}

	private void setupScrollListener(Context context) {
		// Calls `super` because this class's own `setOnScrollListener` only stores an external
		// listener.
		super.setOnScrollListener(this);
	}

	private void notifyLoadPending() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadPending();
		}
	}

	/**
	 * Public, so it can trigger the callback directly, but it does not set `isLoading`.
	 */
	public void startLoadMore() {
		Log.d("LoadMoreListView", "onLoadMore");
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	public void finishLoading() {
		isLoading = false;
		notifyLoadCompleted();
	}

	@SuppressLint("ShowToast")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (loadMoreListener != null){
			// Nothing to load when loading more is disabled
			if (!canLoadMore) {
				notifyLoadCompleted();
				return;
			}

			// Do not need more load when all item is showed
			else if (visibleItemCount == totalItemCount) {
				notifyLoadCompleted();
				return;
			}

			// For example, with first=10, visible=8 and total=18, 10+8 >= 18, so the last row is
			// on screen.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

			if(!isLoading && loadMore && scrollState != SCROLL_STATE_IDLE) {
				notifyLoadPending();
				isLoading =true;
				startLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if(externalScrollListener != null){
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setCanLoadMore(boolean canLoadMore){
		this.canLoadMore = canLoadMore;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		loadMoreListener = onLoadMoreListener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Does not call `super`, so this view stays registered as the real scroll listener and
		// forwards events instead.
		externalScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
