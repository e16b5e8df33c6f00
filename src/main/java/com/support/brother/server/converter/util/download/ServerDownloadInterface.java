package com.support.brother.server.converter.util.download;

import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;

/**
 * A download run by ServerDownloadFileTask: started on the main thread, waited for in the
 * background, and its result handed back on the main thread.
 */
public interface ServerDownloadInterface {

    /** starts the transfers; runs on the main thread before the background wait */
    void startUpServer();

    /** blocks the background thread until the transfers end and returns their result */
    ResultData outputServerResult();

    /** hands the result to the listeners; runs on the main thread */
    void done(ResultData resultData);

    /** stops the running transfers */
    void cancelled(boolean isCanceled);

    /**
     * The task sets its listener in its constructor, before startUpServer; progress goes through
     * onUpdateProgressDialog on the main thread.
     */
    void setProgressListener(ServerDownloadFileTask.OnProgressDialogListener listener);
}
