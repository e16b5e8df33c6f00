package com.obvovan.diagnosis.gt.dev.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen when it has stayed in the foreground for a while without a decode, so
 * the camera is not left running.
 */
public final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;

    /**
     * The main looper makes finish() run on the UI thread, whichever thread calls onResume.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts counting again from zero.
     */
    public void onResume() {
        // The pending task is removed first, so repeated onResume calls leave exactly one pending
        // finish.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * Stops counting.
     */
    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    /**
     * This only cancels the pending finish; a later onResume starts counting again.
     */
    public void shutdown() {
        onPause();
    }
}
