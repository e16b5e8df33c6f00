package com.support.brother.remoteui.dev.asynctask;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks, started with executeOnExecutor on
 * AsyncTask.THREAD_POOL_EXECUTOR (a ThreadPoolExecutor) so that they run side by side. The
 * platform AsyncTask supplies the work thread, the main-thread callbacks, cancel/isCancelled and
 * getStatus with its Status (PENDING, RUNNING, FINISHED).
 */
public abstract class AsyncTaskWithTPE<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
