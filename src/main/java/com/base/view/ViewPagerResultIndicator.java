/*
 * Only the colour of unselected tabs differs from the parent; the selected colour, the underline
 * and the tab building are inherited.
 */
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测评结果页的页签条，行为同 ViewPagerCircleIndicator（setViewPager、setDatas）。
 */
public class ViewPagerResultIndicator extends ViewPagerCircleIndicator {

    public ViewPagerResultIndicator(Context context) {
        super(context);
    }

    public ViewPagerResultIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getNormalColor() {
        return 0xFF969595;
    }
}
