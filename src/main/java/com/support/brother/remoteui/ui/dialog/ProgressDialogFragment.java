package com.support.brother.remoteui.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A progress dialog kept in a fragment. Unless the builder is given setNegativeButton(-1) it has
 * a cancel button, which works even when the dialog is not cancelable by back or touch. Cancelling
 * tells the task that owns the dialog, then the hosting activity and every fragment of that
 * activity that implements {@link OnCancelListener} (each tells its dialogs apart by
 * {@link #getTag()}).
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "progress.dialog.message";
    private static final String ARG_STYLE = "progress.dialog.style";
    private static final String ARG_NEGATIVE_BUTTON = "progress.dialog.negative.button";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "progress.dialog.canceled.on.touch.outside";
    private static final int NO_BUTTON = -1;

    private OnCancelListener taskCancelListener;
    private int progress;

    /**
     * Cancel callback of the hosting screen.
     */
    public interface OnCancelListener {
        void onCancel(ProgressDialogFragment dialog);
    }

    /**
     * Called by the task that shows this dialog, so that cancelling the dialog cancels the task.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        taskCancelListener = listener;
    }

    /**
     * Progress of a horizontal dialog, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setProgress(progress);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
        dialog.setProgressStyle(args.getInt(ARG_STYLE, ProgressDialog.STYLE_SPINNER));
        dialog.setProgress(progress);
        if (args.containsKey(ARG_CANCELED_ON_TOUCH_OUTSIDE)) {
            dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE));
        }
        int negativeTextId = args.getInt(ARG_NEGATIVE_BUTTON, android.R.string.cancel);
        if (negativeTextId != NO_BUTTON) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(negativeTextId),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (taskCancelListener != null) {
            taskCancelListener.onCancel(this);
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof OnCancelListener) {
            ((OnCancelListener) activity).onCancel(this);
        }
        FragmentUtil.foreach(activity, new FragmentUtil.FragmentRunnable() {
            @Override
            public void run(Fragment fragment) {
                if (fragment instanceof OnCancelListener) {
                    ((OnCancelListener) fragment).onCancel(ProgressDialogFragment.this);
                }
            }
        });
    }

    /**
     * Collects the dialog's settings; the message id is read with the given context.
     */
    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageId) {
            args.putCharSequence(ARG_MESSAGE, context.getText(messageId));
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * ProgressDialog.STYLE_SPINNER (the default) or ProgressDialog.STYLE_HORIZONTAL.
         */
        public Builder setProgressStyle(int style) {
            args.putInt(ARG_STYLE, style);
            return this;
        }

        /**
         * Text of the cancel button; -1 leaves the dialog without one.
         */
        public Builder setNegativeButton(int textId) {
            args.putInt(ARG_NEGATIVE_BUTTON, textId);
            return this;
        }

        public ProgressDialogFragment createDialog() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
