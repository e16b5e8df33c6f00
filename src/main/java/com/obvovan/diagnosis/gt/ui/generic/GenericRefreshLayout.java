/*
 * A SwipeRefreshLayout whose pull gesture can be switched off by a listener: when intercepting
 * touches it first cancels any refresh in progress, then intercepts only if no listener is set or
 * the listener allows refreshing.
 */
package com.obvovan.diagnosis.gt.ui.generic;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GenericRefreshLayout extends SwipeRefreshLayout {
    private static final String LOG_TAG = "log.tag." + GenericRefreshLayout.class.getSimpleName();
    public  OnSafeActivityTouchEventListener onSafeActivityListener;
    public void setOnSafeActivityListener(OnSafeActivityTouchEventListener onSafeActivityListener){
        this.onSafeActivityListener=onSafeActivityListener;
    }

    public OnSafeActivityTouchEventListener getOnSafeActivityListener(){
        return onSafeActivityListener;
    }

    /**
     * Nested scrolling is turned on only in this code-created form; the XML constructor below
     * keeps the superclass setting.
     */
    public GenericRefreshLayout(Context context) {
        super(context);
        this.setNestedScrollingEnabled(true);
    }

    public GenericRefreshLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Each intercept call while refreshing stops the spinner, and returning false when refresh is
     * disabled passes the whole gesture to the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(this.isRefreshing()){
            setRefreshing(false);
        }
        if (onSafeActivityListener == null || onSafeActivityListener.isRefreshEnabled()) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    /**
     * The answer is read on every intercept call, so it can change at any time.
     */
    public interface OnSafeActivityTouchEventListener {
        boolean isRefreshEnabled();
    }
}
