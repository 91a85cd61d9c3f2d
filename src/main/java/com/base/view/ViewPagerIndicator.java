/*
 * A row of equal-width single-line labels, one per skill, that next recolours in place; no pager
 * drives it.
 */
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.app.bean.Skill;

import java.util.ArrayList;

/**
 * 测评能力指示条：每个能力一格，next(i) 点亮第 i 个能力。
 */
public class ViewPagerIndicator extends LinearLayout {

    /**
     * Lit colour for the current skill; COLOR_OFF greys the rest.
     */
    private static final int COLOR_ON = 0xFF21A88A;
    private static final int COLOR_OFF = 0xFF969595;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One label per skill; the first one starts lit.
     */
    public void setDatas(ArrayList<Skill> skills) {
        removeAllViews();
        // 6dp of top and bottom padding, converted to pixels.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (Skill skill : skills) {
            TextView tv = new TextView(getContext());
            tv.setText(skill.getName());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setPadding(0, pad, 0, pad);
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // With an empty list there are no children, so this changes nothing.
        next(0);
    }

    /**
     * 点亮第 index 个能力，其余置灰。
     */
    public void next(int index) {
        // An index outside 0 to count-1 matches no child and leaves every label grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? COLOR_ON : COLOR_OFF);
        }
    }
}
