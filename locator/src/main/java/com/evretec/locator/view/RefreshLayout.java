/*
 * Adds a load-more callback to pull-to-refresh. Once inflated, each direct list child gets a
 * scroll listener. That listener calls the load listener when scrolling stops with the last row
 * visible and no refresh running.
 */
package com.evretec.locator.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新，列表滑到底部时回调加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be set before or after inflation, because the scroll listener reads the field each time.
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs in onFinishInflate so the children from the layout exist. Setting the listener
        // replaces any scroll listener those lists already had.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                ((AbsListView) getChildAt(i)).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE && mOnLoadListener != null && !isRefreshing()
                                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                            mOnLoadListener.onLoad();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }
}
