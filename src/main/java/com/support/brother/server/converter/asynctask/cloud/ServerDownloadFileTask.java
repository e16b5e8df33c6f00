package com.support.brother.server.converter.asynctask.cloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.ProgressDialogTaskBase;
import com.support.brother.server.converter.util.download.ResultData;
import com.support.brother.server.converter.util.download.ServerDownloadInterface;

/**
 * Runs a download: the transfers start on the main thread, so their listener callbacks (also on
 * the main thread) always come after them; the background thread waits for the result, which goes
 * back to the download on the main thread. A download with a progress dialog swaps it for a
 * horizontal one when the first progress arrives.
 */
public class ServerDownloadFileTask extends ProgressDialogTaskBase<Void, ResultData> {

    private final ServerDownloadInterface serverDownload;
    /**
     * Last reported progress, kept so a republish shows the current value in the new dialog.
     */
    private int progressValue = 0;

    private final OnProgressDialogListener progressDialogListener = new OnProgressDialogListener() {
        @Override
        public void onShowHorizontalProgressDialog() {
            // Republishes the last value so onProgressUpdate makes the swap even before fresh
            // progress arrives.
            publishProgress(progressValue);
        }

        @Override
        public int onGetProgressValue() {
            return progressValue;
        }

        @Override
        public void onUpdateProgressDialog(int progress) {
            progressValue = progress;
            publishProgress(progress);
        }
    };

    public ServerDownloadFileTask(ServerDownloadInterface serverDownload) {
        this.serverDownload = serverDownload;
        // Set before the task runs, so startUpServer already reports to this task.
        serverDownload.setProgressListener(progressDialogListener);
    }

    public ServerDownloadFileTask(ProgressDialogFragment progressDialog, FragmentManager fragmentManager,
                                  ServerDownloadInterface serverDownload) {
        super(progressDialog, fragmentManager);
        this.serverDownload = serverDownload;
        serverDownload.setProgressListener(progressDialogListener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // After super, so the dialog is up before any transfer starts.
        serverDownload.startUpServer();
    }

    @Override
    protected ResultData doInBackground(Void... params) {
        return serverDownload.outputServerResult();
    }

    @Override
    protected void onPostExecute(ResultData resultData) {
        super.onPostExecute(resultData);
        // After super, so the dialog is gone before the listeners get the result.
        serverDownload.done(resultData);
    }

    /**
     * Cancels the download; the waiting background thread then ends with a cancelled result.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        // Also reached from the dialog's cancel listener, not only from the framework.
        serverDownload.cancelled(true);
    }

    /**
     * Replaces the spinner dialog by a horizontal one with the same settings and tag.
     */
    @Override
    protected ProgressDialogFragment showHorizontalProgressDialog(ProgressDialogFragment currentBackgroundProcessDialog,
                                                                  FragmentManager gtFragmentManager) {
        // Nothing to replace or nowhere to show it; null keeps the spinner.
        if (currentBackgroundProcessDialog == null || gtFragmentManager == null) {
            return null;
        }
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(currentBackgroundProcessDialog.getActivity());
        builder.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        ProgressDialogFragment horizontalDialog = builder.createDialog();
        Bundle arguments = new Bundle(currentBackgroundProcessDialog.getArguments());
        // Old arguments first, then the builder's, so the horizontal style wins where both set a
        // key and the rest carry over.
        arguments.putAll(horizontalDialog.getArguments());
        horizontalDialog.setArguments(arguments);
        horizontalDialog.setCancelable(currentBackgroundProcessDialog.isCancelable());
        // The spinner goes before the new dialog is shown under the same tag.
        currentBackgroundProcessDialog.dismissAllowingStateLoss();
        horizontalDialog.show(gtFragmentManager, getDialogTag());
        return horizontalDialog;
    }

    /**
     * Progress of a download with a progress dialog, called on the main thread.
     */
    public interface OnProgressDialogListener {
        void onShowHorizontalProgressDialog();

        int onGetProgressValue();

        void onUpdateProgressDialog(int progress);
    }
}
