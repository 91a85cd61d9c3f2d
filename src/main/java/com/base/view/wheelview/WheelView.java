/*
 * Keeps the wheel's position as currentItem plus scrollingOffset, a pixel shift of under one row.
 * Every movement, by finger or animation, goes through doScroll, which folds whole rows of offset
 * into currentItem. On release a Scroller fling or snap is started, and the step runnable,
 * reposted on a main-looper Handler each frame, feeds its values to doScroll. justified tells step
 * whether a snap must still follow, and onDraw renders the rows from the two position values.
 */
package com.base.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。拖动时通知 onScrollingStarted，松手后滑动并对齐到某一项，对齐结束时通知一次
 * onScrollingFinished；setCurrentItem 不通知监听者，布局之前也可调用。
 */
public class WheelView extends View {

    private static final int SNAP_DURATION = 200;
    /**
     * Delay in milliseconds between animation frames, about 60 per second.
     */
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    /** Pixels the items are shifted down from their resting place around currentItem. */
    private int scrollingOffset;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;

    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private boolean dragging;
    /** From the first drag until the wheel has snapped; guards the single finished call. */
    private boolean scrollingPerformed;
    private boolean justified;
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Row height is 2.5 times the text size; 16sp at density 2 and normal font scale gives
        // 32px text and 80px rows.
        itemHeight = (int) (textSize * 2.5f);
        // Movement under this many pixels counts as a tap, not a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Sets the items and redraws; the current item is kept but clamped into the new range.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        // Reset because the old offset belonged to the rows of the previous data.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item without animation and without notifying listeners. Out-of-range indexes
     * are clamped (or wrapped when cyclic).
     */
    public void setCurrentItem(int index) {
        // Ends any running fling or snap where it is before jumping.
        scroller.forceFinished(true);
        currentItem = clamp(index);
        scrollingOffset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int n = count();
        if (n == 0) {
            return 0;
        }
        if (cyclic) {
            // Wraps negative indexes too: with 10 items, -1 becomes 9 and 12 becomes 2.
            return ((index % n) + n) % n;
        }
        // With 10 items, -3 becomes 0 and 15 becomes 9.
        return Math.max(0, Math.min(index, n - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Room for getMaximumLength characters as wide as "0", plus padding; resolveSize then
        // respects the parent's limit.
        int width = (int) (maxLength * textPaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        // Exactly visibleItems rows, for example 5 × 80 = 400px plus padding.
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        // These two lines bound the selected row, one row high, around the vertical centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int n = count();
        if (n == 0) {
            return;
        }
        // One extra row on each side, so rows sliding in during a scroll are already drawn; 5
        // visible items draw rows -3 to 3.
        int half = visibleItems / 2 + 1;
        // ascent is negative, so this moves the baseline down far enough to centre the text on y.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                // A non-cyclic wheel leaves blank rows past its first and last item.
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // A positive scrollingOffset pushes every row down.
            int y = centerY + i * itemHeight + scrollingOffset;
            // Distance is measured against half rows and capped at 1.
            float distance = Math.min(1f, Math.abs(y - centerY) / (float) (half * itemHeight));
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            // Alpha runs from 255 in the middle to 76 at the edge; it is set after setColor
            // because setColor also sets alpha.
            textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            canvas.drawText(text, centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines touches, so the gesture goes to other views.
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragging = false;
                // A touch stops any running fling or snap where it is. scrollingPerformed stays
                // set, so a further drag reports no second start and the final snap reports the
                // one finish.
                scroller.forceFinished(true);
                handler.removeCallbacks(step);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // Until the slop is passed, lastTouchY stays at the down point, so the distance
                // adds up across moves.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps scrolling parents from taking the gesture once the wheel is
                        // dragging.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (!scrollingPerformed) {
                        scrollingPerformed = true;
                        // Iterates a copy, so a listener that adds another listener in its
                        // callback does not break the loop.
                        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                            l.onScrollingStarted(this);
                        }
                    }
                }
                if (dragging) {
                    doScroll((int) dy);
                    // Advancing by the truncated amount keeps the fraction for the next move: a dy
                    // of 3.7 scrolls 3 and carries 0.7.
                    lastTouchY += (int) dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only after a drag or an interrupted animation; a tap that stopped a fling
                // without dragging snaps from where the wheel stopped.
                if (scrollingPerformed) {
                    if (dragging && Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        fling(vy);
                    } else {
                        justify();
                    }
                }
                dragging = false;
                break;
        }
        // Consumes the whole gesture, so this view keeps receiving its moves and its release.
        return true;
    }

    /**
     * Shifts the items by delta pixels, moving the current item along whole items; a non-cyclic
     * wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int n = count();
        // With 80px rows, currentItem 5 and offset 30, a delta of 150 gives offset 180, moved 2,
        // item 3 and offset 20.
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the remaining offset stays under one row in
        // either direction.
        int moved = scrollingOffset / itemHeight;
        int pos = currentItem - moved;
        if (cyclic && n > 0) {
            pos = ((pos % n) + n) % n;
        } else if (pos < 0) {
            moved = currentItem;
            pos = 0;
        } else if (pos >= n) {
            moved = currentItem - n + 1;
            pos = Math.max(n - 1, 0);
        }
        currentItem = pos;
        scrollingOffset -= moved * itemHeight;
        if (!cyclic) {
            // At the end items the offset cannot point beyond the list, so the wheel stops instead
            // of pulling past.
            if (currentItem <= 0 && scrollingOffset > 0) {
                scrollingOffset = 0;
            }
            if (currentItem >= n - 1 && scrollingOffset < 0) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    private void fling(int velocityY) {
        // Cleared so that step snaps to an item once the fling ends.
        justified = false;
        lastScrollY = 0;
        // Half the int range leaves room for the scroller's arithmetic without overflow.
        int min = Integer.MIN_VALUE / 2;
        int max = Integer.MAX_VALUE / 2;
        if (!cyclic) {
            // Keeps a non-cyclic fling inside the list: with 10 items, currentItem 3, offset 20
            // and 80px rows, max 220 brings item 0 to the centre and min -500 brings item 9.
            min = -(count() - 1 - currentItem) * itemHeight - scrollingOffset;
            max = currentItem * itemHeight - scrollingOffset;
        }
        scroller.fling(0, 0, 0, velocityY, 0, 0, min, max);
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** Scrolls to the nearest whole item, then reports the end of scrolling. */
    private void justify() {
        justified = true;
        lastScrollY = 0;
        int offset = scrollingOffset;
        // Already on an item, so it finishes at once without an animation.
        if (offset == 0) {
            finishScrolling();
            return;
        }
        // Past half a row it completes the move to the neighbouring item, otherwise it goes back.
        // With 80px rows an offset of 50 scrolls 30 more, which doScroll folds into the next item;
        // an offset of 30 scrolls back 30.
        int target = Math.abs(offset) > itemHeight / 2 ? (offset > 0 ? itemHeight : -itemHeight) : 0;
        scroller.startScroll(0, 0, 0, target - offset, SNAP_DURATION);
        handler.removeCallbacks(step);
        handler.post(step);
    }

    private void finishScrolling() {
        // Finished is reported only if a start was reported, and clearing the flag readies it for
        // the next gesture.
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // lastScrollY holds the scroller's value from the previous frame, so only the change
            // since then is applied.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // Keeps stepping while the scroller still moves.
            if (more && !scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (!justified) {
                justify();
            } else {
                // After the snap the wheel sits on an item, so any leftover offset is dropped
                // before finishing.
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };
}
