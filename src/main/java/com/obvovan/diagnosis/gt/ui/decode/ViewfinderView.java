/*
 * Draws a scanning overlay over a camera preview: it dims everything outside a frame rectangle set
 * by the caller, draws a frame bitmap at the frame's top-left corner, sweeps a thin green line
 * down inside the frame, and centres a prompt string above it. Nothing is drawn until
 * setViewFinderFrame supplies the rectangle. Each onDraw moves the line forward and, while the
 * invalidate flag is on, asks for the next redraw of the frame area after a short delay. The pause
 * and resume setters use that flag to stop and restart the animation.
 */
package com.obvovan.diagnosis.gt.ui.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obvovan.diagnosis.gt.R;

public final class ViewfinderView extends View {

    
    private static final int TEXT_SIZE = 18;

   
    private static final float SPEED_DISTANCE = 4.0f;

    private static final float MIDDLE_LINE_WIDTH = 2.0f;

    private static final float MIDDLE_LINE_PADDING = 3.0f;

    /**
     * Delay in milliseconds between animation frames, so the sweep runs at about 100 frames per
     * second at most.
     */
    private static final long ANIMATION_DELAY = 10L;


    /**
     * Stays false until the first draw that has a frame, which then starts the scan line at the
     * frame top.
     */
    private boolean isFirst;

    private boolean isInvalidate = true;

    private int screenWidth = 0;

    private int screenHeight = 0;


    private Paint mPaint;

    private Bitmap frameBitmap;


    /**
     * Current y of the scan line's centre, in view pixels; it wraps from frame.bottom back to
     * frame.top.
     */
    private int slideTop;


    private int viewFinderBackground;

    private Rect viewFinderRect;


    private int textMarginTop;


    private int textSize;

    private float density;


    private String scanAlertText;

    private static final int TEXT_MARGIN_TOP = 56;


    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density; //屏幕密度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Text size scales against a 480x800 baseline and uses the smaller ratio. For 1080x1920
        // the ratios are 2.25 and 2.4, so 18 * 2.25 = 40.5, which rounds to 41.
        float scaleWidth = (float)screenWidth / 480;
        float scaleHeight = (float)screenHeight / 800;
        float scale = Math.min(scaleWidth, scaleHeight);
        textSize = Math.round(scale * TEXT_SIZE);
        textMarginTop = (int)(TEXT_MARGIN_TOP * density);
        viewFinderBackground = this.getResources().getColor(R.color.viewfinderBackground);
        scanAlertText = this.getResources().getString(R.string.error_scan_align_msg_item);
        mPaint = new Paint();
    }

    public void setInvalidate(boolean flag) {
        this.isInvalidate = flag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = viewFinderRect;
        // Without a rectangle this returns before scheduling any redraw, so the animation does not
        // start.
        if (frame == null) {
            return;
        }
        if (!isFirst) {
            isFirst = true;
            slideTop = frame.top;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        mPaint.setAntiAlias(true);
        mPaint.setColor(viewFinderBackground);
        // Four bands cover the areas above, left of, right of and below the frame. The +1 on right
        // and bottom leaves the frame's own edge pixels undimmed.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, mPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, mPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, mPaint);
        mPaint.setColor(Color.GREEN);
        // The bitmap is decoded once and kept until the view is detached from its window.
        if (frameBitmap == null) {
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_background);
        }
        scaleDraw(frame.left, frame.top, frameBitmap, canvas);
        // The line moves first and then wraps. With top 100 and bottom 400 it is drawn at 104, 108
        // … 396; at 400 it resets, and that frame draws it at 100.
        slideTop += SPEED_DISTANCE;
        if (slideTop >= frame.bottom) {
            slideTop = frame.top;
        }
        // The line is 2 pixels tall, centred on slideTop, and inset 3 pixels from each side of the
        // frame.
        float left = frame.left + MIDDLE_LINE_PADDING;
        float top = slideTop - MIDDLE_LINE_WIDTH / 2;
        float right = frame.right - MIDDLE_LINE_PADDING;
        float bottom =  slideTop + MIDDLE_LINE_WIDTH / 2;
        canvas.drawRect(left, top, right, bottom , mPaint);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int scanTextWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.default_text_view_margin) * 2;
        StaticLayout scanAlertTextlayout = new StaticLayout(scanAlertText,
            textPaint, scanTextWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // With CENTER paint alignment the text is centred on the translated origin, which puts it
        // over the frame's centre and textMarginTop pixels above its top.
        canvas.translate(frame.centerX(), frame.top - textMarginTop);
        scanAlertTextlayout.draw(canvas);
        if (isInvalidate) {
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Scales each axis by frame size over bitmap size, but uses 0.5 whenever that ratio would
     * exceed 1. A 600-wide frame over an 800-wide bitmap gives 0.75, while a 1000-wide frame gives
     * 0.5. It reads viewFinderRect directly, so it relies on onDraw's null check.
     */
    private void scaleDraw(int x, int y, Bitmap bitmap, Canvas canvas) {
        Rect frame = viewFinderRect;
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        int width = frame.right - frame.left;
        int height = frame.bottom - frame.top;
        float scaleX = (float)width / bitmap.getWidth();
        if (scaleX > 1.0f) {
            scaleX = 0.5f;
        }
        float scaleY = (float)height / bitmap.getHeight();
        if (scaleY > 1.0f) {
            scaleY = 0.5f;
        }
        matrix.preScale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, matrix, mPaint);
    }

    public void setViewFinderFrame(Rect frame) {
        this.viewFinderRect = frame;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the field after recycling means a later onDraw, after the view is reattached,
        // decodes the bitmap again.
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    public void setOnPauseInvalidate() {
        isInvalidate = false;
    }

    /**
     * Restarts the sweep from the frame top and redraws at once; viewFinderRect must already be
     * set because its top is read here.
     */
    public void setOnResumeInvalidate() {
        slideTop = viewFinderRect.top;
        isInvalidate = true;
        this.invalidate();
    }
}
