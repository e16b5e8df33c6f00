/*
 * Draws a note in its resting state and reports presses on its body. It uses the same
 * NoteInfoObject model and sizing rules as the selected note view, but has no dragging, outline or
 * delete icon. Positions are shifted up by the model's action bar height, both when onMeasure
 * places the view and when touch Y is read, so the hit test and the view share one frame. Drawing
 * writes the capped width, the derived height and any corrected position back into the model.
 * setNoteInfo must come before measuring, touching or drawing.
 */
package com.obvovan.diagnosis.gt.ui.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.DensityUtil;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;

public class UnSelectedNoteView extends View {

    public interface OnNoteViewClickListener {
        void onNoteViewClick(View view, NoteInfoObject noteInfo);
    }

    private NoteInfoObject noteInfo = null;
    private Paint mPaint;
    private OnNoteViewClickListener noteViewClickListener = null;
    /**
     * Same corner size as the selected view, so the body and text sit at the same offsets in both
     * states. The 60 holds only until init sets it from 35.
     */
    private int deleteBtnSize = 60;

    public void setNoteInfo(NoteInfoObject noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfoObject getNoteInfo() {
        return noteInfo;
    }

    public UnSelectedNoteView(Context context) {
        super(context);
        init();
    }

    public void setNoteViewClickListener(OnNoteViewClickListener noteViewClickListener) {
        this.noteViewClickListener = noteViewClickListener;
    }

    private void init() {
        if (getContext()!=null) {
            deleteBtnSize = DensityUtil.dip2px(getContext(), 35);
        }
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setX(noteInfo.getX() + noteInfo.getMarginHorizontal());
        // The model's Y includes the action bar height, which is removed here. Example: model Y
        // 300, bar 150 and margin 20 give a view Y of 170.
        setY(noteInfo.getY() - noteInfo.getActionBarHeight() + noteInfo.getMarginVertical());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        // Touch Y is shifted by the same bar height so it can be compared directly with getY().
        float y = event.getRawY() - noteInfo.getActionBarHeight();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is checked, so the listener fires on press without waiting for
                // the finger to lift. The return value comes from View.onTouchEvent alone.
                if (checkFingerAtView(x, y)) {
                    if (noteViewClickListener!=null) {
                        noteViewClickListener.onNoteViewClick(this,noteInfo);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private boolean checkFingerAtView(float clickX, float clickY) {

        if (clickX < getX()) {
            return false;
        } else if (clickX > getX() + noteInfo.getWidth() - deleteBtnSize) {
            return false;
        } else if (clickY < getY() + deleteBtnSize) {
            return false;
        } else if (clickY > getY() + noteInfo.getHeight()) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawNotSelectedView(canvas);
        super.onDraw(canvas);
    }

    private void drawNotSelectedView(Canvas canvas) {
        if (noteInfo.getWidth() > noteInfo.getParentWidth()/2) {
            noteInfo.setWidth(noteInfo.getParentWidth()/2);
        }

        // The right limit here is the parent edge itself. The stored X still subtracts the margin,
        // so stored X remains view X minus the margin.
        if (getX() + noteInfo.getWidth() > noteInfo.getParentWidth()) {
            setX(noteInfo.getParentWidth() - noteInfo.getWidth());
            noteInfo.setX(noteInfo.getParentWidth() - noteInfo.getWidth() - noteInfo.getMarginHorizontal());
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), noteInfo.getNoteTextSize()));
        StaticLayout layout = new StaticLayout(noteInfo.getNoteContent(), textPaint, (int) (noteInfo.getWidth() - 60 - DensityUtil.dip2px(getContext(), 35)), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Same height rule as the selected view: text height plus 40 plus the 35 dp row, at most a
        // quarter of the parent height.
        if (layout.getHeight() + 40 + DensityUtil.dip2px(getContext(), 35) > noteInfo.getParentHeight() / 4) {
            noteInfo.setHeight(noteInfo.getParentHeight() / 4);
        } else {
            noteInfo.setHeight(layout.getHeight() + 40 + DensityUtil.dip2px(getContext(), 35));
        }

        if (getY() + noteInfo.getHeight()  > noteInfo.getParentHeight()  - noteInfo.getMarginVertical()) {
            if (noteInfo.getParentHeight() - noteInfo.getHeight() < 0) {
                setY(0);
                noteInfo.setHeight(noteInfo.getParentHeight());
                noteInfo.setY(0);
            } else {
                setY(noteInfo.getParentHeight() - noteInfo.getHeight() - noteInfo.getMarginVertical());
                noteInfo.setHeight(noteInfo.getHeight());
                noteInfo.setY(noteInfo.getParentHeight() - noteInfo.getHeight() - 2 * noteInfo.getMarginVertical());
            }
        }

        int fillColor = R.color.color_select_yellow;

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

        Preconditions.checkNotNull(mPaint).setColor(getContext().getResources().getColor(fillColor));
        // Only the body fill and the text are drawn, and the text sits at the same offset inside
        // the body as in the selected view.
        canvas.drawRect(0, deleteBtnSize, noteInfo.getWidth() - deleteBtnSize, noteInfo.getHeight(), mPaint);
        canvas.translate(30, deleteBtnSize + 20);
        layout.draw(canvas);
    }
}
