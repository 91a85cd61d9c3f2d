/*
 * Adds nothing to LazyViewPager beyond the two constructors needed to create it in code or from
 * XML.
 */
package com.zalratec;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 大图浏览页面的 ViewPager。
 */
public class MyViewPager2 extends LazyViewPager {

    public MyViewPager2(Context context) {
        super(context);
    }

    public MyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
