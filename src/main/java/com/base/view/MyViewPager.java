/*
 * Gates the pager's two touch callbacks behind one flag, which both of them check on every event.
 */
package com.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can forbid swiping; setCurrentItem still switches pages.
 */
public class MyViewPager extends ViewPager {

    private boolean scanScroll = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false 禁止手势滑动，默认 true。
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is false the pager never intercepts, so its child views get the touches;
        // the && skips the super call entirely.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so it goes back up to the parent instead of moving
        // pages.
        return scanScroll && super.onTouchEvent(ev);
    }
}
