/*
 * Draws an editable note and lets the user drag it, tap it, or tap its delete corner, keeping the
 * view and the shared NoteInfoObject in step. Measuring, touching and drawing all read and write
 * that object. The view's X and Y equal the object's X and Y plus the horizontal and vertical
 * margins. Drawing recomputes the note's size from its text, capped at half the parent width and a
 * quarter of the parent height. The top-right square of side deleteBtnSize holds the delete icon,
 * and the body is the area to its left and below it; setNoteInfo must come first, since every
 * method dereferences noteInfo.
 */
package com.obvovan.diagnosis.gt.ui.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.DensityUtil;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;

import lombok.NonNull;

public class SelectedNoteView extends View {

    public interface OnObjectClickListener {
        void onDeleteBtnClick(View view);
        void onObjectClick(View view, NoteInfoObject noteInfo);
    }

    private NoteInfoObject noteInfo = null;
    /**
     * Subtracted from the view's Y in both hit tests, which moves the touch areas up by this
     * amount.
     */
    private float scrollHeight = 0;
    private float offSetX = 0, offSetY = 0;
    private Paint backgroundPaint, deleteBtnPaint;
    /**
     * Time of the last ACTION_DOWN that landed on the body. A gesture ending less than 200 ms
     * later counts as a tap.
     */
    private long startTime = 0;
    private boolean canMove = false;
    private OnObjectClickListener clickListener = null;
    /**
     * Side of the square delete area in px. The 60 holds only until init replaces it with the
     * DensityUtil.dip2px value for 35.
     */
    private int deleteBtnSize = 60;

    public void setNoteInfo(NoteInfoObject noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfoObject getNoteInfo() {
        return noteInfo;
    }

    public SelectedNoteView(Context context) {
        super(context);
        init();
    }

    public void setScrollHeight(float scrollHeight) {
        this.scrollHeight = scrollHeight;
    }

    public void setClickListener(OnObjectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void init() {
        if (getContext()!=null) {
            deleteBtnSize = DensityUtil.dip2px(getContext(), 35);
        }
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        deleteBtnPaint = new Paint();
        deleteBtnPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The position is rebuilt from the model on every measure pass, so coordinates a drag
        // wrote into noteInfo survive relayout.
        setX(noteInfo.getX() + noteInfo.getMarginHorizontal());
        setY(noteInfo.getY() + noteInfo.getMarginVertical());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX(), y = event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (checkFingerAtView(x, y)) {
                    canMove = true;
                    // Keeps the distance from the finger to the view's corner, so the note moves
                    // with the finger instead of snapping its corner under it.
                    offSetX = x - getX();
                    offSetY = y - getY();
                    startTime = System.currentTimeMillis();
                } else if (deleteBtnClick(x, y)){
                    if (clickListener!=null) {
                        clickListener.onDeleteBtnClick(this);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canMove) {
                    // Example: parent width 1080, note width 400, margin 20. View X is clamped to
                    // 20..660 and stored X to 0..640, so stored X always equals view X minus the
                    // margin.
                    float moveX = x - offSetX;
                    float moveY = y - offSetY;
                    if (moveX < noteInfo.getMarginHorizontal()) {
                        setX(noteInfo.getMarginHorizontal());
                        noteInfo.setX(0);
                    } else if (moveX + noteInfo.getWidth()  >= noteInfo.getParentWidth()  - noteInfo.getMarginHorizontal()) {
                        setX(noteInfo.getParentWidth()  - noteInfo.getWidth()  - noteInfo.getMarginHorizontal());
                        noteInfo.setX(noteInfo.getParentWidth()  - noteInfo.getWidth() - 2*noteInfo.getMarginHorizontal());
                    } else {
                        setX(moveX);
                        noteInfo.setX(moveX - noteInfo.getMarginHorizontal());
                    }

                    // The upper limit is the action bar height plus the margin, so the note stops
                    // below the bar. The lower limit mirrors the horizontal case.
                    if (moveY < noteInfo.getActionBarHeight() + noteInfo.getMarginVertical() ) {
                        setY(noteInfo.getActionBarHeight() + noteInfo.getMarginVertical());
                        noteInfo.setY(noteInfo.getActionBarHeight());
                    } else if (moveY + noteInfo.getHeight() >= noteInfo.getParentHeight()  - noteInfo.getMarginVertical()) {
                        setY(noteInfo.getParentHeight()  - noteInfo.getHeight() - noteInfo.getMarginVertical());
                        noteInfo.setY(noteInfo.getParentHeight()  - noteInfo.getHeight() - 2*noteInfo.getMarginVertical());
                    } else {
                        setY(moveY);
                        noteInfo.setY(moveY - noteInfo.getMarginVertical());
                    }
                }
                break;
            default:
                // any other action ends the gesture; a short press counts as a click
                if (System.currentTimeMillis() - startTime < 200) {
                    if (clickListener!=null) {
                        clickListener.onObjectClick(this,noteInfo);
                    }
                }
                canMove = false;
                break;
        }

        // While a drag is active every event is consumed. Otherwise View.onTouchEvent's result
        // decides whether later events of the gesture reach this view.
        return canMove || super.onTouchEvent(event);
    }

    // the delete button sits in the top-right corner of the note
    private boolean deleteBtnClick(float clickX, float clickY) {

        // Accepts x from getX()+width-deleteBtnSize to getX()+width and y from getY()-scrollHeight
        // to getY()+deleteBtnSize-scrollHeight, with the bounds included.
        if (clickX < getX() + noteInfo.getWidth() - deleteBtnSize) {
            return false;
        } else if (clickX > getX() + noteInfo.getWidth()) {
            return false;
        } else if (clickY < getY() - scrollHeight) {
            return false;
        } else if (clickY > getY() + deleteBtnSize - scrollHeight) {
            return false;
        }

        return true;
    }

    private boolean checkFingerAtView(float clickX, float clickY) {

        // The body spans x from getX() to the left edge of the delete column and y from the bottom
        // of the delete row to the note's bottom. ACTION_DOWN tests the body first, so a point on
        // the shared edge counts as body.
        if (clickX < getX()) {
            return false;
        } else if (clickX > getX() + noteInfo.getWidth() - deleteBtnSize) {
            return false;
        } else if (clickY < getY() + deleteBtnSize - scrollHeight) {
            return false;
        } else if (clickY > getY() + noteInfo.getHeight() - scrollHeight) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSelectedView(canvas);
        super.onDraw(canvas);
    }

    private void drawSelectedView(Canvas canvas) {
        // Drawing also corrects the model: width is capped at half the parent width, and the note
        // is pushed left to stay inside the right margin.
        if (noteInfo.getWidth() > noteInfo.getParentWidth()/2) {
            noteInfo.setWidth(noteInfo.getParentWidth()/2);
        }

        if (getX() + noteInfo.getWidth() > noteInfo.getParentWidth() - noteInfo.getMarginHorizontal()) {
            setX(noteInfo.getParentWidth()  - noteInfo.getWidth()  - noteInfo.getMarginHorizontal());
            noteInfo.setX(noteInfo.getParentWidth()  - noteInfo.getWidth() - 2*noteInfo.getMarginHorizontal());
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), noteInfo.getNoteTextSize()));
        // Text wraps at width minus 60 minus the 35 dp column. This leaves 30 px on each side of
        // the body, whose width is width minus deleteBtnSize.
        StaticLayout layout = new StaticLayout(noteInfo.getNoteContent(), textPaint, (int) (noteInfo.getWidth() - 60 - DensityUtil.dip2px(getContext(), 35)), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Height is text height plus 40 (20 px above and below) plus the delete row, capped at a
        // quarter of the parent height. With a parent height of 1920 and a 105 px row, text 300
        // high gives 445 and is kept, while text 400 high gives 545 and is cut to 480.
        if (layout.getHeight() + 40 + DensityUtil.dip2px(getContext(), 35) > noteInfo.getParentHeight() / 4) {
            noteInfo.setHeight(noteInfo.getParentHeight() / 4);
        } else {
            noteInfo.setHeight(layout.getHeight()+40+ DensityUtil.dip2px(getContext(), 35));
        }

        // If the new height pushes the bottom past the bottom margin, the note is pinned to that
        // margin. The first branch handles a note taller than the parent.
        if (getY() + noteInfo.getHeight()  > noteInfo.getParentHeight()  - noteInfo.getMarginVertical()) {
            if (noteInfo.getParentHeight() - noteInfo.getHeight() < 0) {
                setY(0);
                noteInfo.setHeight(noteInfo.getParentHeight());
                noteInfo.setY(0);
            } else {
                setY(noteInfo.getParentHeight() - noteInfo.getHeight()  - noteInfo.getMarginVertical());
                noteInfo.setHeight(noteInfo.getHeight());
                noteInfo.setY(noteInfo.getParentHeight()  - noteInfo.getHeight() - 2*noteInfo.getMarginVertical());
            }
        }

        int fillColor = R.color.color_select_yellow;

        // Uses the same code-to-color mapping as the adapter swatches. An unknown code keeps the
        // initial yellow.
        switch (noteInfo.getBackgroundColor()) {
            case 1:
                fillColor = R.color.color_select_yellow;
                break;
            case 2:
                fillColor = R.color.color_select_green;
                break;
            case 3:
                fillColor = R.color.color_select_blue;
                break;
            case 4:
                fillColor = R.color.color_select_purple;
                break;
            default:
                break;
        }

        Preconditions.checkNotNull(backgroundPaint).setColor(getContext().getResources().getColor(fillColor));
        // The fill covers only the body, leaving the top delete row and the right column
        // unpainted.
        canvas.drawRect(0, deleteBtnSize, noteInfo.getWidth()-deleteBtnSize, noteInfo.getHeight(), backgroundPaint);

        Paint boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        boundaryPaint.setColor(Color.BLUE);
        boundaryPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2));
        // Dashed outline, 3 px drawn and 3 px skipped, inset 2 px from the body edges.
        PathEffect pathEffect = new DashPathEffect(new float[]{3,3},0);
        boundaryPaint.setPathEffect(pathEffect);

        Path boundaryPath = new Path();
        boundaryPath.moveTo(2, deleteBtnSize+2);
        boundaryPath.lineTo(noteInfo.getWidth()-deleteBtnSize-2, deleteBtnSize+2);
        boundaryPath.lineTo(noteInfo.getWidth()-deleteBtnSize-2, noteInfo.getHeight()-2);
        boundaryPath.lineTo(2, noteInfo.getHeight()-2);
        boundaryPath.lineTo(2, deleteBtnSize+2);
        canvas.drawPath(boundaryPath, boundaryPaint);


        // The icon bitmap is decoded on every draw and scaled into the top-right square.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_delete_btn);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawBitmap(bitmap, src, new Rect((int)(noteInfo.getWidth()-deleteBtnSize), 0, (int)noteInfo.getWidth(), deleteBtnSize), deleteBtnPaint);
        // Moves the origin to the text's top-left corner, 30 px into the body and 20 px below its
        // top edge.
        canvas.translate(30, deleteBtnSize + 20);
        layout.draw(canvas);
    }

    public boolean onContentChange(@NonNull String content, float measuredWidth) {
        // Width the note needs for text measured at measuredWidth, using the same padding as
        // drawing. For example, 200 plus a 105 px column gives 365, then the cap at half the
        // parent width applies.
        float width = measuredWidth + (60 + DensityUtil.dip2px(getContext(), 35));
        if  (width > noteInfo.getParentWidth()/2) {
            width = noteInfo.getParentWidth()/2;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), noteInfo.getNoteTextSize()));
        StaticLayout layout = new StaticLayout(content, textPaint, (int) (width - 60 - DensityUtil.dip2px(getContext(), 35)), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // The edit is applied only if the wrapped text fits in a quarter of the parent height.
        // When this returns false, nothing in noteInfo changes.
        if (layout.getHeight() + 40 + DensityUtil.dip2px(getContext(), 35) <= noteInfo.getParentHeight() / 4) {
            noteInfo.setNoteContent(content);
            noteInfo.setWidth(width);
            noteInfo.setHeight(layout.getHeight()+40+ DensityUtil.dip2px(getContext(), 35));
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void onColorChange(int color) {
        // The next draw maps codes 1 to 4 to yellow, green, blue or purple, and any other code to
        // yellow.
        noteInfo.setBackgroundColor(color);
        invalidate();
    }
}
