/*
 * Stand-in for SmartRefreshLayout 1.x: a FrameLayout around one content view (a ListView).
 * Dragging down while the content is at its top starts a refresh; dragging up while it is at its
 * end starts a load-more. There is no header/footer animation. Each runs once until finished.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private float downY;
    /** 1 while dragging down to refresh, -1 while dragging up to load more, else 0. */
    private int drag;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void autoRefresh() {
        // Calls onRefresh synchronously, before autoRefresh returns, and does nothing if no
        // refresh listener is set or a refresh is already running; the library instead animates
        // its header open first and calls onRefresh only after that.
        startRefresh();
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loadingMore = false;
    }

    private void startRefresh() {
        if (refreshing || refreshListener == null) {
            return;
        }
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        if (loadingMore || refreshing || loadmoreListener == null) {
            return;
        }
        loadingMore = true;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a gesture; returns true once it is a refresh or load-more drag. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == 0) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && refreshListener != null && !contentCanScroll(-1)) {
                        drag = 1;
                    } else if (dy < -touchSlop && loadmoreListener != null && !contentCanScroll(1)) {
                        drag = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drag == 1) {
                    startRefresh();
                } else if (drag == -1) {
                    startLoadmore();
                }
                drag = 0;
                return false;
            case MotionEvent.ACTION_CANCEL:
                drag = 0;
                return false;
            default:
                break;
        }
        return drag != 0;
    }

    private boolean contentCanScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(direction);
    }
}
