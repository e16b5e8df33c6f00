package com.obvovan.diagnosis.gt.dev.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

/**
 * Converts dp and sp to pixels and measures the note text.
 */
public class DensityUtil {

    private static final String LINE_BREAK = "\n";

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative results to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5. Negative results are truncated toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, int spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity.getResources(), "navigation_bar_height");
    }

    /**
     * Width in pixels of the widest line of the text at the given size in sp.
     */
    public static int getTextWidth(Context context, String text, int textSize) {
        Paint paint = createPaint(context, textSize);
        float width = 0;
        // The limit −1 keeps trailing empty lines, so "a\n" counts as two lines. The text must not
        // be null.
        for (String line : text.split(LINE_BREAK, -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        // Rounding up keeps text from being clipped by a fractional pixel.
        return (int) Math.ceil(width);
    }

    /**
     * Height in pixels of one line of text at the given size in sp.
     */
    public static int getTextHeight(Context context, int textSize) {
        Paint.FontMetrics fontMetrics = createPaint(context, textSize).getFontMetrics();
        // Ascent is negative, so descent − ascent is the full line height without extra leading.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * Number of lines in the text.
     */
    public static int getTextRow(String text) {
        // Uses the same split as getTextWidth: "a\nb\n" gives 3.
        return text.split(LINE_BREAK, -1).length;
    }

    private static Paint createPaint(Context context, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(sp2px(context, textSize));
        return paint;
    }

    private static int getSystemDimension(Resources resources, String name) {
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and 0 pixels is
        // returned then.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
