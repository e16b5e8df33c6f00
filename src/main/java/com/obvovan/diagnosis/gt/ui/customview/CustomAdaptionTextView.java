/*
 * Shrinks the text until it fits the width, starting each time from the size the view had when it
 * was constructed. The text is measured with a copy of the view's paint, so what is drawn changes
 * only once a fitting size is set. The fit runs again when the text changes or when the width
 * changes.
 */
package com.obvovan.diagnosis.gt.ui.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks, from the size given in the layout, until the text fits the
 * width on one line.
 */
public class CustomAdaptionTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * The upper bound for fitting, in pixels. setTextSize calls made by fitText leave it
     * unchanged, so shorter text can grow back to this size.
     */
    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public CustomAdaptionTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public CustomAdaptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public CustomAdaptionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth() is 0 before the first layout, so fitText returns early here and onSizeChanged
        // does the first fit.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is measured, so a change in height alone leaves the fitted size valid.
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // maxTextSize is 0 while the super constructor sets the first text.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // The size drops one pixel per pass and stops at the 8sp floor. Text that still overflows
        // at that floor stays at the floor size.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        // setTextSize triggers a new layout, so it is called only when the fitted size differs
        // from the current one.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
