package com.evretra;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片式 ViewPager：每个数据一张卡片，两侧露出缩小的相邻卡片。
 * Cards are plain views built once by the handler and kept by the adapter, so the handler stays
 * in memory and nothing has to be restored from fragment arguments.
 */
public class CardViewPager extends ViewPager {

    private float maxTranslateOffsetX;
    private float scaleRatio;

    public CardViewPager(Context context) {
        this(context, null);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    /**
     * One card per item, built by handler.onBind when first shown. The FragmentManager is accepted
     * for the callers' signature; the cards are not fragments. A new bind replaces all cards.
     */
    public <T> void bind(FragmentManager fm, CardHandler<T> handler, List<T> items) {
        setAdapter(new CardAdapter<>(handler, new ArrayList<>(items)));
    }

    /**
     * Neighbouring cards shrink by scaleRatio and are pulled maxTranslateOffsetX pixels towards
     * the middle, behind the current card.
     */
    public void setCardTransformer(float maxTranslateOffsetX, float scaleRatio) {
        this.maxTranslateOffsetX = maxTranslateOffsetX;
        this.scaleRatio = scaleRatio;
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page);
            }
        });
    }

    /** Side padding in dp, through which the neighbouring cards show. */
    public void setCardPadding(float padding) {
        int px = dp(padding);
        setPadding(px, 0, px, 0);
    }

    /** Gap between cards in dp. */
    public void setCardMargin(float margin) {
        setPageMargin(dp(margin));
    }

    /**
     * Shows the given card and re-applies the card look to the cards on screen.
     */
    public void notifyUI(int position) {
        setCurrentItem(position, false);
        for (int i = 0; i < getChildCount(); i++) {
            transform(getChildAt(i));
        }
        requestLayout();
    }

    private void transform(View page) {
        int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (clientWidth <= 0) {
            return;
        }
        // 0 for the card in the middle, -1 / 1 for its neighbours.
        float offset = (float) (page.getLeft() - getScrollX() - getPaddingLeft()) / clientWidth;
        float p = Math.max(-1f, Math.min(1f, offset));
        float scale = 1 - scaleRatio * Math.abs(p);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationX(-p * maxTranslateOffsetX);
        page.setTranslationZ(1 - Math.abs(p));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class CardAdapter<T> extends PagerAdapter {
        private final CardHandler<T> handler;
        private final List<T> items;
        private final SparseArray<View> cards = new SparseArray<>();

        CardAdapter(CardHandler<T> handler, List<T> items) {
            this.handler = handler;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View card = cards.get(position);
            if (card == null) {
                card = handler.onBind(container.getContext(), items.get(position), position, 0);
                cards.put(position, card);
            }
            container.addView(card);
            return card;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
