/*
 * The constructor registers the helper as the view's touch and global-layout listener and builds
 * the base matrix. Touch events feed a scale detector and a drag detector, which change only the
 * user matrix and then call apply; apply clamps that matrix and pushes the combined one to the
 * view. A layout that changes the view's size rebuilds the base through update while the user's
 * zoom is kept. A shared map keeps one helper per view.
 */
package com.android.pinchzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets the user pinch to zoom and drag the image of an ImageView. The drawable is laid out by the
 * chosen scale type into a base matrix; the user's zoom and drag form a second matrix, and the
 * view's image matrix is the base followed by the user's.
 */
public class PinchZoomAttacher implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Upper bound for the user's zoom; the lower bound is 1, so the image never shrinks below its
     * laid-out size.
     */
    private static final float MAX_SCALE = 3.0f;
    // The screens attach a new helper per image without detaching the old one, so the previous
    // helper of the same view is detached here.
    private static final Map<ImageView, PinchZoomAttacher> ATTACHED = new WeakHashMap<ImageView, PinchZoomAttacher>();

    private final ImageView imageView;
    /**
     * drawMatrix is scratch space reused by currentMatrix, so the matrix it returns is overwritten
     * by the next call.
     */
    private final Matrix baseMatrix = new Matrix(), userMatrix = new Matrix(), drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int lastWidth, lastHeight;

    public PinchZoomAttacher(ImageView view) {
        imageView = view;
        PinchZoomAttacher previous = ATTACHED.put(view, this);
        if (previous != null) {
            // The map already points at this instance, so the old helper's destroy only drops its
            // layout listener; its touch listener is replaced just below.
            previous.destroy();
        }
        view.setScaleType(ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        userMatrix.getValues(values);
                        float current = values[Matrix.MSCALE_X];
                        // Clamps the resulting scale to 1..MAX_SCALE and turns it back into a
                        // step. At scale 2.5, a gesture factor of 1.5 would give 3.75, which is
                        // capped to 3, so the step is 3 / 2.5 = 1.2.
                        float factor = Math.max(1.0f, Math.min(MAX_SCALE, current * detector.getScaleFactor())) / current;
                        userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // The detector reports the distance scrolled (old minus new position), so
                        // the value is negated to move the image with the finger.
                        userMatrix.postTranslate(-dx, -dy);
                        apply();
                        return true;
                    }
                });
        // Returns early while the view has no size yet; onGlobalLayout repeats the call once it
        // has one.
        update();
    }

    public void setScaleType(ScaleType type) {
        if (type != null && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    public void reset() {
        userMatrix.reset();
        apply();
    }

    public void update() {
        Drawable d = imageView.getDrawable();
        float vw = viewWidth(), vh = viewHeight();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // The screens ask for CENTER_CROP; any other type fits the image inside the view.
        float scale = scaleType == ScaleType.CENTER_CROP
                ? Math.max(vw / dw, vh / dh) : Math.min(vw / dw, vh / dh);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        // Centres the scaled image. For a 1080×1920 view and a 1000×1000 drawable, CENTER_CROP
        // takes max(1.08, 1.92) = 1.92, which gives 1920 wide and an x shift of (1080 − 1920) / 2
        // = −420. The fit scale of 1.08 gives 1080 high and a y shift of (1920 − 1080) / 2 = 420.
        baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        apply();
    }

    /** The drawable's bounds mapped through the current matrix, or null with no drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        currentMatrix().mapRect(rect);
        return rect;
    }

    public void destroy() {
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Clears the touch listener only while this helper is still the view's registered one, so
        // destroying a replaced helper leaves its successor working.
        if (ATTACHED.get(imageView) == this) {
            ATTACHED.remove(imageView);
            imageView.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires for any layout in the tree, so the base is rebuilt only when this
        // view's size changes.
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    private Matrix currentMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        return drawMatrix;
    }

    /** Keeps the image covering the view on each axis where it is larger, else at its fitted place. */
    private void apply() {
        Drawable d = imageView.getDrawable();
        float vw = viewWidth(), vh = viewHeight();
        if (d != null && vw > 0 && vh > 0) {
            RectF rect = getDisplayRect();
            RectF base = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            baseMatrix.mapRect(base);
            userMatrix.getValues(values);
            // A user scale within 0.001 of 1 counts as unzoomed; then a short axis snaps back to
            // its base place, and otherwise it is centred.
            boolean unzoomed = Math.abs(values[Matrix.MSCALE_X] - 1.0f) < 0.001f;
            userMatrix.postTranslate(
                    correction(rect.left, rect.right, vw, unzoomed ? base.left : (vw - rect.width()) / 2f),
                    correction(rect.top, rect.bottom, vh, unzoomed ? base.top : (vh - rect.height()) / 2f));
        }
        imageView.setImageMatrix(currentMatrix());
    }

    private float viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private static float correction(float start, float end, float size, float fitStart) {
        // An image no longer than the view moves its start to fitStart; a larger one closes a gap
        // at either edge. With size 1080, an image at 50..1650 gives −50, at −700..900 it gives
        // 1080 − 900 = 180, and at −100..1500 it gives 0.
        if (end - start <= size) {
            return fitStart - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
