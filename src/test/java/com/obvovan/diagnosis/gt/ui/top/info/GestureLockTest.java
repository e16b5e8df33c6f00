/*
 * Drives the gesture unlock screen with synthetic touches over its pattern pad. It stores a user
 * and marks them locked. It draws a wrong pattern five times and checks the error message, the
 * attempts toast and that no user is unlocked. Then it draws the matching pattern and checks that
 * the top screen starts with that user unlocked.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import static com.obvovan.diagnosis.gt.StandIns.storeUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.ui.customview.GestureLockViewGroup;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Test
    public void acceptsTheSetPatternAndCountsFailures() {
        Application app = RuntimeEnvironment.getApplication();
        DBManager db = new DBManager(app);
        storeUser("alice", "secret", "1235");
        // Until a pattern matches, userReadCurrentUnlockedUserInfo gives an empty user name, as
        // asserted further down.
        db.userUpdateCurrentUserLockedState("1");

        GestureLockActivity activity = Robolectric.buildActivity(GestureLockActivity.class,
                new Intent(app, GestureLockActivity.class).putExtra(GestureLockActivity.STR_LOCK_TYPE, 1)).setup().get();
        GestureLockViewGroup pad = activity.findViewById(R.id.gesture_lock_view_group_view);

        // Each call to draw is a full down-move-up trace, so this loop counts as five separate
        // failed attempts.
        for (int i = 0; i < 5; i++) {
            draw(pad, 1, 2, 3, 6);
        }
        assertEquals(activity.getString(R.string.error_gesture_password_input),
                ((TextView) activity.findViewById(R.id.gesture_lock_msg_text)).getText().toString());
        // The toast text is the remaining-attempts string followed by the number 5, read after the
        // fifth wrong trace.
        assertEquals(activity.getString(R.string.error_remaining_attempts) + 5, ShadowToast.getTextOfLatestToast());
        assertEquals("", db.userReadCurrentUnlockedUserInfo().getUserName());

        // Blocks 1, 2, 3, 5 form the trace that the following assertions show unlocks the stored
        // user.
        draw(pad, 1, 2, 3, 5);
        // getNextStartedActivity removes the intent it returns, so this reads the first screen
        // started since the activity was set up.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", db.userReadCurrentUnlockedUserInfo().getUserName());
    }

    /** Moves a finger over the blocks, numbered 1 to 9 row by row over the pad. */
    private static void draw(GestureLockViewGroup pad, int... blocks) {
        // Every event in one trace shares this time as both down time and event time, so the pad
        // sees one continuous gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < blocks.length; i++) {
            // Each block's centre sits at an odd sixth of the pad. Block 5 gives column (5-1)%3=1,
            // so x=3*width/6, and row (5-1)/3=1, so y=3*height/6. Block 6 gives column 2, so
            // x=5*width/6.
            float x = (2 * ((blocks[i] - 1) % 3) + 1) * pad.getWidth() / 6f;
            float y = (2 * ((blocks[i] - 1) / 3) + 1) * pad.getHeight() / 6f;
            // Only the first point presses the finger down; the later points move it across the
            // pad.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
            // The finger lifts at the last point, which ends the gesture and lets the pad judge
            // the pattern.
            if (i == blocks.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the work the pad posted to the main looper, such as the toast or the screen start,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
