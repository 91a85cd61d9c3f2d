/*
 * Shows a picture through its own matrix and keeps it covering a square frame, inset
 * borderDistance from the left and right edges and centred vertically. Setting a picture or a
 * border sets needFit and asks for layout, and onLayout then calls fit to scale the picture so it
 * just covers the frame. Drags and pinches edit imageMatrix in place and go through applyMatrix,
 * which enlarges and shifts the picture back over the frame. clip maps the frame back through the
 * inverse matrix to crop that square from the bitmap.
 */
package com.zalratec.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 截图控件：图片可拖动和双指缩放，始终盖住中间的正方形截取框；clip() 返回框内的原图部分。
 * The frame is borderdistance pixels in from the left and right edges and centred vertically.
 */
public class ClipSquareImageView extends ImageView {

    /**
     * Starts at 0, which gives a full-width frame; the frame's side is the width minus twice this
     * value.
     */
    private int borderDistance;
    /** Set when a new picture arrives, so the next layout fits it to the frame. */
    private boolean needFit;
    /**
     * Every step edits this matrix in place and passes it to setImageMatrix; clip inverts it, so
     * it must match what is shown.
     */
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public ClipSquareImageView(Context context) {
        this(context, null);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX the ImageView would apply its own scaling and ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus keeps the point between the fingers still; applyMatrix
                // can then undo a shrink below the frame.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                // Returning true makes the detector measure the next factor from this event, so
                // the factors compound step by step on the matrix.
                return true;
            }
        });
    }

    /** Distance in pixels from the left and right edges to the square frame. */
    public void setBorderdistance(int distance) {
        this.borderDistance = distance;
        needFit = true;
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        needFit = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change also refits, dropping the user's pan and zoom; the width and drawable
        // checks keep fit off an empty view or a null drawable.
        if ((changed || needFit) && getWidth() > 0 && getDrawable() != null) {
            fit();
        }
    }

    private RectF frame() {
        // Example: width 1080, height 1920 and borderDistance 40 give side 1000, top 460 and the
        // frame (40, 460, 1040, 1460).
        float side = getWidth() - 2 * borderDistance;
        float top = (getHeight() - side) / 2;
        return new RectF(borderDistance, top, borderDistance + side, top + side);
    }

    /** Scales the picture so it just covers the frame, centred on it. */
    private void fit() {
        needFit = false;
        Drawable d = getDrawable();
        RectF frame = frame();
        // The larger ratio makes both sides reach the frame: a 2000×1000 picture in a 1000 frame
        // gets max(0.5, 1.0) = 1.0 and overflows sideways.
        float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2,
                frame.centerY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(imageMatrix);
    }

    /** Keeps the picture covering the frame, then shows the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF frame = frame();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        // A picture smaller than the frame in either direction is enlarged about the frame's
        // centre and remapped; 800×600 in a 1000 frame grows by max(1.25, 1.67) ≈ 1.67.
        if (rect.width() < frame.width() || rect.height() < frame.height()) {
            float s = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
            imageMatrix.postScale(s, s, frame.centerX(), frame.centerY());
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(rect);
        }
        float dx = 0, dy = 0;
        // The picture is now at least frame-sized, so a gap can open on only one side of each
        // axis, and these moves pull that edge back onto the frame.
        if (rect.left > frame.left) dx = frame.left - rect.left;
        if (rect.right < frame.right) dx = frame.right - rect.right;
        if (rect.top > frame.top) dy = frame.top - rect.top;
        if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false turns down the gesture, so applyMatrix, which needs a drawable, is never
        // reached.
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Restart the drag from the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                // Example: with fingers 0 and 1 down, lifting 0 gives keep = 1, so the next move
                // is measured from finger 1 and the picture does not jump.
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch, or with several fingers down, only the position is tracked
                // below, so a later drag starts from where the finger is.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /**
     * 返回截取框内的图片（原图像素，正方形）。Before layout it returns the centred square of the
     * picture; without a bitmap picture it returns null.
     */
    public Bitmap clip() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        int bw = src.getWidth();
        int bh = src.getHeight();
        RectF area;
        // Before layout, or while a fit is pending, the matrix does not describe the frame, so the
        // centred square is used: a 3000×2000 bitmap gives side 2000 and the area (500, 0, 2500,
        // 2000).
        if (getWidth() == 0 || needFit) {
            int side = Math.min(bw, bh);
            area = new RectF((bw - side) / 2f, (bh - side) / 2f, (bw + side) / 2f, (bh + side) / 2f);
        } else {
            area = frame();
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapRect(area);
        }
        int x = Math.max(0, Math.round(area.left));
        int y = Math.max(0, Math.round(area.top));
        // Clamping keeps the crop inside the bitmap: a left of −0.4 becomes 0, and the side is cut
        // to what remains right of x and below y.
        int side = Math.min(Math.round(area.width()), Math.min(bw - x, bh - y));
        // createBitmap would fail on a side of zero or less, so null is returned instead.
        if (side <= 0) {
            return null;
        }
        return Bitmap.createBitmap(src, x, y, side, side);
    }
}
