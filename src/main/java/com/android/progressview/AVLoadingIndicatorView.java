package com.android.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A plain loading spinner: three dots in one colour that pulse one after another while the view
 * is shown. It animates by asking for the next frame from onDraw, so it stops on its own when
 * hidden or detached.
 */
public class AVLoadingIndicatorView extends View {

    private static final long PERIOD_MS = 750;
    private static final int DEFAULT_SIZE_DP = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF9E9E9E);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp in pixels, for example 110 px at density 2.75. resolveSize still honours an exact
        // or smaller size from the parent.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Each dot gets a third of the width, so its radius can reach w/6. The 0.8 leaves a gap
        // between dots.
        float maxRadius = Math.min(w / 6f, h / 2f) * 0.8f;
        float cy = getPaddingTop() + h / 2f;
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Dot i is offset by i × 250 ms within the 750 ms period.
        for (int i = 0; i < 3; i++) {
            // Each dot is a third of a period behind the previous one; its size follows a sine
            // between 40% and 100% of the largest radius.
            double phase = ((now + i * PERIOD_MS / 3) % PERIOD_MS) / (double) PERIOD_MS;
            // At phase 0 the sine is 0, so the radius is 70% of the largest.
            float scale = 0.4f + 0.6f * (float) ((Math.sin(phase * 2 * Math.PI) + 1) / 2);
            float cx = getPaddingLeft() + w * (2 * i + 1) / 6f;
            canvas.drawCircle(cx, cy, maxRadius * scale, paint);
        }
        // The next frame is requested only while the view is shown. onVisibilityChanged restarts
        // the loop.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
