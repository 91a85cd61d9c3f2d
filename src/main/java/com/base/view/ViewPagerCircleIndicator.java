/*
 * Builds one equal-width TextView per title and keeps two things in step with the pager. Text
 * colours follow onPageSelected through select, and the underline follows onPageScrolled through
 * linePosition, which dispatchDraw reads. Clicks go the other way through setCurrentItem, which
 * then fires the pager's own listener. Subclasses change the colours by overriding the two colour
 * methods.
 */
package com.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 页签条：点击页签切换 ViewPager，滑动时下划线跟随，选中页签变色。
 * Call setViewPager before setDatas.
 */
public class ViewPagerCircleIndicator extends LinearLayout {

    private ViewPager viewPager;
    private int selected;
    /** Current page plus the scroll fraction, where the underline is drawn. */
    private float linePosition;
    private final Paint linePaint = new Paint();
    private final float density;

    public ViewPagerCircleIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        // The underline colour is taken once here from getSelectedColor, so overriding that method
        // also recolours the line.
        linePaint.setColor(getSelectedColor());
    }

    protected int getSelectedColor() {
        return 0xFF21A88A;
    }

    protected int getNormalColor() {
        return 0xFF333333;
    }

    public void setViewPager(ViewPager vp) {
        this.viewPager = vp;
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // position is the page on the left and offset, from 0 to 1, how far it has moved
                // toward the next page; position 1 with offset 0.5 puts the line halfway between
                // tabs 1 and 2.
                linePosition = position + offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setDatas(ArrayList<String> datas) {
        removeAllViews();
        int pad = (int) (10 * density);
        for (int i = 0; i < datas.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(datas.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setPadding(0, pad, 0, pad);
            // Copied into a final local so each click listener keeps its own tab number.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    private void select(int position) {
        selected = position;
        // Moves the underline to the selected tab at once, because a selection can come without
        // any scroll callbacks, as it does from setDatas.
        linePosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? getSelectedColor() : getNormalColor());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line sits on top of the tabs.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // The line is half a tab wide, starts a quarter of a tab in, and is 2dp tall at the
        // bottom; with width 600, three tabs and linePosition 1.5 it spans x 350 to 450.
        float tabWidth = (float) getWidth() / count;
        float left = linePosition * tabWidth + tabWidth / 4;
        canvas.drawRect(left, getHeight() - 2 * density, left + tabWidth / 2, getHeight(), linePaint);
    }
}
