package com.support.brother.server.converter.asynctask;

import android.support.v4.app.FragmentManager;

import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

/**
 * A background task behind a progress dialog: the dialog is shown through the given
 * FragmentManager, under the tag set with setDialogTag, when the task starts, and dismissed when
 * it ends or is cancelled. Cancelling the dialog cancels the task through onCancelled. Progress
 * published by a subclass swaps the dialog for the one showHorizontalProgressDialog returns.
 */
public abstract class ProgressDialogTaskBase<Params, Result> extends AsyncTaskWithTPE<Params, Integer, Result> {

    /**
     * The dialog the task owns now; after the first successful swap it is the horizontal one.
     */
    private ProgressDialogFragment progressDialog;
    private FragmentManager fragmentManager;
    private String dialogTag;
    /**
     * Set only once a horizontal dialog came back, so until then every progress update asks
     * showHorizontalProgressDialog again.
     */
    private boolean horizontalShown;

    public ProgressDialogTaskBase() {
    }

    /**
     * The dialog is not shown by the task, only dismissed with it and cancelling it.
     */
    public ProgressDialogTaskBase(ProgressDialogFragment progressDialog) {
        // With no fragment manager the task never shows this dialog and passes a null manager to
        // showHorizontalProgressDialog.
        this(progressDialog, null);
    }

    public ProgressDialogTaskBase(ProgressDialogFragment progressDialog, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        ownDialog(progressDialog);
    }

    public String getDialogTag() {
        return dialogTag;
    }

    public void setDialogTag(String dialogTag) {
        this.dialogTag = dialogTag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With a missing dialog or manager nothing is shown, and the task still runs.
        if (progressDialog != null && fragmentManager != null) {
            progressDialog.show(fragmentManager, dialogTag);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (!horizontalShown) {
            ProgressDialogFragment horizontalDialog = showHorizontalProgressDialog(progressDialog, fragmentManager);
            // Null keeps the current dialog and drops this value; horizontalShown stays false, so
            // the next update tries again.
            if (horizontalDialog == null) {
                return;
            }
            horizontalShown = true;
            ownDialog(horizontalDialog);
        }
        // progressDialog is non-null here, since a swap only counts when a dialog was returned. An
        // empty update sets nothing.
        if (values.length > 0) {
            progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    /**
     * Shows a horizontal progress dialog in place of currentBackgroundProcessDialog, called on
     * the first published progress. Returns the dialog now shown, which the task then owns, or
     * null to keep the current dialog without progress.
     */
    protected abstract ProgressDialogFragment showHorizontalProgressDialog(
            ProgressDialogFragment currentBackgroundProcessDialog, FragmentManager gtFragmentManager);

    /**
     * A null dialog leaves the task without one. Every owned dialog, the horizontal one included,
     * cancels the task when it is cancelled, and onCancelled then dismisses it.
     */
    private void ownDialog(ProgressDialogFragment dialog) {
        progressDialog = dialog;
        if (dialog != null) {
            dialog.setOnCancelListener(new ProgressDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(ProgressDialogFragment cancelledDialog) {
                    onCancelled();
                }
            });
        }
    }

    /**
     * Dismisses the dialog if it was handed to a fragment manager; state loss is allowed because
     * the task may end while the activity is stopped.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
