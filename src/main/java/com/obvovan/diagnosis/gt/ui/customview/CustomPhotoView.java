/*
 * Pinch and double-tap gestures update one shared matrix and scale value. The first zoom copies
 * the matrix that the current scale type draws with and switches to MATRIX. Returning to scale 1
 * restores the saved scale type rather than undoing the matrix. Drags move the matrix only while
 * zoomed. Each touch goes to both detectors, and then the parent is told whether it may intercept.
 */
package com.obvovan.diagnosis.gt.ui.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms by pinch or double tap and pans while zoomed. Unzoomed it shows the image
 * with the scale type set on it; while zoomed it draws through its own matrix and keeps the
 * touches from the parent pager.
 */
public class CustomPhotoView extends ImageView {

    private static final float MAX_SCALE = 4.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private final Matrix zoomMatrix = new Matrix();
    /**
     * The scale type in effect before the first zoom, put back by resetZoom.
     */
    private ScaleType baseScaleType;
    /**
     * The zoom relative to the unzoomed image, kept between 1 and MAX_SCALE. At 1 the scale type
     * does the drawing and zoomMatrix is not used.
     */
    private float scale = 1.0f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public CustomPhotoView(Context context) {
        super(context);
        init(context);
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture,
                // including the second tap and any scrolls.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return scale > 1.0f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // This clamps the total scale. For example, at 3.0 a pinch factor of 2 gives 4.0, so the
        // matrix is scaled by only 4/3.
        float newScale = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1.0f) {
            resetZoom();
            return;
        }
        if (!isZoomed()) {
            // Start from the matrix the scale type draws with, so the zoom begins from what is shown.
            baseScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        // Scaling by the ratio of the new scale to the current one keeps scale equal to the total
        // applied. For example, going from 2 to 3 scales the matrix by 1.5 around the focus.
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        if (isZoomed()) {
            scale = 1.0f;
            // super is used here so the scale type alone controls drawing again. zoomMatrix is
            // overwritten at the next zoom.
            super.setScaleType(baseScaleType);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // A scale type set from outside drops the zoom. baseScaleType is then replaced at the next
        // zoom.
        scale = 1.0f;
        super.setScaleType(scaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may intercept only while the image is unzoomed and a single finger is
            // down, so one-finger swipes still reach the pager.
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        // The event is always consumed so that later events of the same gesture keep arriving.
        return true;
    }
}
