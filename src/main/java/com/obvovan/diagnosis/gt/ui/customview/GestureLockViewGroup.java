package com.obvovan.diagnosis.gt.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern pad. Blocks are numbered 1 to 9, row by row, over the view's area; a pattern is
 * the blocks passed over from finger down to finger up, written as the digits of their numbers.
 * Types: 1 checks the pattern against the answer, 2 sets a new pattern (drawn twice), 3 checks
 * the answer and then sets a new pattern.
 */
public class GestureLockViewGroup extends RelativeLayout {

    public interface OnGestureLockViewListener {
        /** A block was added to the pattern being drawn. */
        void onBlockSelected(int cId);

        /** The second drawing of a new pattern differs from the first; setting starts over. */
        void onTwoTimesDifference();

        /** A new pattern has fewer blocks than needed. */
        void onLongEnough(boolean longEnough);

        /** The drawn pattern was checked against the answer; remainCount is the tries left. */
        void onGestureEvent(boolean matched, int remainCount);

        /** Setting: null after the first drawing, the pattern once drawn the same twice. */
        void onResultSelected(List<Integer> choose);

        /** No tries left. */
        void onUnmatchedExceedBoundary();
    }

    private static final int COUNT = 3;
    private static final int MIN_LENGTH = 4;
    private static final int TRY_TIMES = 10;

    private int type = 1;
    private String answer = "";
    /**
     * Only setAnswer resets the tries, so misses add up across drawings until then.
     */
    private int tryTimes = TRY_TIMES;
    /**
     * For type 3, this is set once the answer has matched. After that, drawings set the new
     * pattern. setType clears it.
     */
    private boolean answerChecked = false;
    /**
     * Holds the first drawing of a new pattern while it waits for the confirming second drawing.
     */
    private List<Integer> firstPattern = null;
    private final List<Integer> choose = new ArrayList<>();
    private OnGestureLockViewListener listener;
    private float fingerX;
    private float fingerY;
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        blockPaint.setStyle(Paint.Style.STROKE);
        blockPaint.setStrokeWidth(4);
        linePaint.setStrokeWidth(8);
        linePaint.setColor(Color.argb(0xaa, 0x33, 0x99, 0xff));
    }

    public void setType(int type) {
        this.type = type;
        answerChecked = false;
        firstPattern = null;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
        tryTimes = TRY_TIMES;
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    private float centerX(int id) {
        // The column is (id - 1) % 3, so centres fall at 1/6, 3/6 and 5/6 of the width. Block 5
        // sits in the middle.
        return (2 * ((id - 1) % COUNT) + 1) * getWidth() / (2f * COUNT);
    }

    private float centerY(int id) {
        // The row is (id - 1) / 3, using the same sixths of the height.
        return (2 * ((id - 1) / COUNT) + 1) * getHeight() / (2f * COUNT);
    }

    private float radius() {
        // The radius is 60% of half a cell, so circles never touch. A 300-wide square has 100px
        // cells and a radius of 30.
        return Math.min(getWidth(), getHeight()) / (2f * COUNT) * 0.6f;
    }

    /**
     * Returns 0 when the point is outside every circle. The circles cannot overlap, so the first
     * hit is the only one.
     */
    private int blockAt(float x, float y) {
        float r = radius();
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float dx = x - centerX(id);
            float dy = y - centerY(id);
            if (dx * dx + dy * dy <= r * r) {
                return id;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                choose.clear();
                // fall through: the block under the finger is the first of the pattern
            case MotionEvent.ACTION_MOVE:
                int id = blockAt(fingerX, fingerY);
                // A block counts once, and passing over it again adds nothing. A block between two
                // selected ones is added only if the finger enters it.
                if (id != 0 && !choose.contains(id)) {
                    choose.add(id);
                    if (listener != null) {
                        listener.onBlockSelected(id);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!choose.isEmpty()) {
                    // Passes a copy, because choose is cleared next and firstPattern may keep the
                    // list handed over.
                    onPatternDrawn(new ArrayList<>(choose));
                }
                choose.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                choose.clear();
                break;
            default:
                break;
        }
        // Redraws on every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    private void onPatternDrawn(List<Integer> pattern) {
        // Without a listener a drawing is dropped: no try is used and no pattern is kept.
        if (listener == null) {
            return;
        }
        // Any other type, including 2, sets a pattern.
        if (type == 1 || (type == 3 && !answerChecked)) {
            checkAnswer(pattern);
        } else {
            setPattern(pattern);
        }
    }

    private void checkAnswer(List<Integer> pattern) {
        // The digits are joined without separators, so blocks 1, 5, 9 give "159".
        boolean matched = toText(pattern).equals(answer);
        if (matched) {
            answerChecked = true;
        } else {
            // Only a miss uses a try. The count can go below 0, and every miss at 0 or below
            // reports onUnmatchedExceedBoundary again.
            tryTimes--;
        }
        listener.onGestureEvent(matched, tryTimes);
        if (!matched && tryTimes <= 0) {
            listener.onUnmatchedExceedBoundary();
        }
    }

    private void setPattern(List<Integer> pattern) {
        // A short drawing leaves firstPattern in place, so setting still waits for a matching
        // second drawing.
        if (pattern.size() < MIN_LENGTH) {
            listener.onLongEnough(false);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            listener.onResultSelected(null);
        } else if (firstPattern.equals(pattern)) {
            firstPattern = null;
            listener.onResultSelected(pattern);
        } else {
            firstPattern = null;
            listener.onTwoTimesDifference();
        }
    }

    private static String toText(List<Integer> pattern) {
        StringBuilder text = new StringBuilder();
        for (Integer id : pattern) {
            text.append(id);
        }
        return text.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        for (int id = 1; id <= COUNT * COUNT; id++) {
            blockPaint.setColor(choose.contains(id) ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
            canvas.drawCircle(centerX(id), centerY(id), r, blockPaint);
        }
        for (int i = 0; i < choose.size(); i++) {
            // The last segment runs from the last selected block to the finger.
            float endX = i + 1 < choose.size() ? centerX(choose.get(i + 1)) : fingerX;
            float endY = i + 1 < choose.size() ? centerY(choose.get(i + 1)) : fingerY;
            canvas.drawLine(centerX(choose.get(i)), centerY(choose.get(i)), endX, endY, linePaint);
        }
    }
}
