package com.obvovan.diagnosis.gt.ui.display;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of pages. A pinch on a zoomable page can leave the pager a pointer index that no
 * longer exists; such an event is dropped instead of ending the app.
 */
public class GlideViewPager extends ViewPager {

    public GlideViewPager(Context context) {
        super(context);
    }

    public GlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The exception comes from an out-of-range pointer index.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept, and the page keeps the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The pager leaves the dropped event unhandled.
            return false;
        }
    }
}
