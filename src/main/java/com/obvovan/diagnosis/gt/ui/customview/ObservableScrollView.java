/*
 * After every scroll change, and after any layout in which the content's end is visible, checks
 * whether the bottom of the single child is in view. The result of that check decides which
 * listener method is called.
 */
package com.obvovan.diagnosis.gt.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener, on every scroll, whether the end of its content is shown.
 * A content that fits without scrolling counts as ended once laid out.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollEndedListener {
        void onScrollEnded(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);

        void onScrollNotEnded(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * Null until set; while it is null, no reports are made.
     */
    private ScrollEndedListener scrollEndedListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollEndedListener(ScrollEndedListener scrollEndedListener) {
        this.scrollEndedListener = scrollEndedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyScroll(l, t, oldl, oldt);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isEnded()) {
            // Old and new positions are passed as equal because no scroll took place.
            notifyScroll(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
    }

    private boolean isEnded() {
        View content = getChildAt(0);
        // A missing child counts as ended. For example, with height 800, no bottom padding,
        // scrollY 1200 and child bottom 2000, the check is 2000 <= 2000, so the content is ended.
        return content == null
                || content.getBottom() <= getScrollY() + getHeight() - getPaddingBottom();
    }

    private void notifyScroll(int l, int t, int oldl, int oldt) {
        if (scrollEndedListener == null) {
            return;
        }
        if (isEnded()) {
            scrollEndedListener.onScrollEnded(this, l, t, oldl, oldt);
        } else {
            scrollEndedListener.onScrollNotEnded(this, l, t, oldl, oldt);
        }
    }
}
