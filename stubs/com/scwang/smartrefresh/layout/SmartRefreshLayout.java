// Stand-in for the SmartRefreshLayout v1 library (not served): pull to refresh and load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view. Pulling it down by more than 60dp while it cannot scroll up starts a
 * refresh; pulling it up while it cannot scroll down starts a load-more (when a load-more
 * listener is set and there is more data). No header or footer is drawn; the content follows
 * the finger and springs back.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /**
     * This stub's RefreshState has only None, Refreshing and Loading; the library's enum also has
     * pulling, releasing and finishing states, so code that checks for those states never sees
     * them here.
     */
    public enum RefreshState {None, Refreshing, Loading}

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean noMoreData;
    private float downY;
    private int pull; // 1 pulling down, -1 pulling up, 0 none
    private final int touchSlop;
    private final float trigger;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * context.getResources().getDisplayMetrics().density;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private int pullFor(float dy) {
        View c = content();
        if (c == null || state != RefreshState.None || Math.abs(dy) <= touchSlop) return 0;
        if (dy > 0 && refreshListener != null && !c.canScrollVertically(-1)) return 1;
        if (dy < 0 && loadMoreListener != null && !noMoreData && !c.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullFor(ev.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) pull = pullFor(dy);
                if (pull != 0 && content() != null) {
                    content().setTranslationY(pull > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content() != null) content().animate().translationY(0).setDuration(200).start();
                boolean go = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > trigger;
                if (go && pull > 0) autoRefresh();
                else if (go && pull < 0) autoLoadMore();
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean autoRefresh() {
        if (state != RefreshState.None || refreshListener == null) return false;
        state = RefreshState.Refreshing;
        // The listener runs at once, inside autoRefresh; in the library, autoRefresh first
        // animates the header open and calls onRefresh only after that animation.
        refreshListener.onRefresh(this);
        return true;
    }

    public boolean autoLoadMore() {
        if (state != RefreshState.None || loadMoreListener == null || noMoreData) return false;
        state = RefreshState.Loading;
        loadMoreListener.onLoadMore(this);
        return true;
    }

    public RefreshState getState() {
        return state;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The state goes back to None at once; in the library, finishRefresh animates the header
        // closed, by default after a short delay.
        if (state == RefreshState.Refreshing) {
            state = RefreshState.None;
            noMoreData = false;
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) state = RefreshState.None;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
