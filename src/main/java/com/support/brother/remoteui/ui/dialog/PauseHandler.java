package com.support.brother.remoteui.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler that holds its messages while the activity is paused and runs them, in
 * order, once the activity has resumed. The activity calls pause() from onPause and
 * resume(this) from onResume.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> heldMessages = new ArrayList<>();
    private Activity activity;
    private boolean paused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Handles one message while the activity is resumed.
     */
    protected abstract void processMessage(Activity activity, Message msg);

    public final void pause() {
        paused = true;
        activity = null;
    }

    /**
     * Sends the held messages again; they are processed on the next turns of the main loop.
     */
    public final void resume(Activity activity) {
        this.activity = activity;
        paused = false;
        while (!heldMessages.isEmpty()) {
            sendMessage(heldMessages.remove(0));
        }
    }

    boolean isPaused() {
        return paused;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            // The message is recycled after this call returns, so a copy is kept.
            heldMessages.add(Message.obtain(msg));
        } else {
            processMessage(activity, msg);
        }
    }
}
