/*
 * A plain ViewPager subclass with both standard constructors, so it can be made in code or from
 * XML; its nested listener type extends ViewPager's own and adds no methods.
 */
package com.zalratec;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览用的 ViewPager，带自己的页面监听接口类型。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
