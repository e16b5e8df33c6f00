package com.support.brother.remoteui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * An alert dialog kept in a fragment, so it survives the activity's pause and resume. A button
 * press reaches the hosting activity and every fragment of that activity that implements
 * {@link OnClickListener}; each tells its dialogs apart by {@link #getTag()}.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "alert.dialog.title";
    private static final String ARG_MESSAGE = "alert.dialog.message";
    private static final String ARG_POSITIVE_BUTTON = "alert.dialog.positive.button";
    private static final String ARG_NEGATIVE_BUTTON = "alert.dialog.negative.button";

    /**
     * Set by the builder; it is not kept in the arguments, so a re-created fragment reports the
     * positive button to its host instead.
     */
    private DialogInterface.OnClickListener positiveListener;

    /**
     * Button callback of the hosting screen.
     */
    public interface OnClickListener {
        /**
         * @param which DialogInterface.BUTTON_POSITIVE or DialogInterface.BUTTON_NEGATIVE
         */
        void onClick(AlertDialogFragment dialog, int which);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE && positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                } else {
                    notifyClick(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.containsKey(ARG_POSITIVE_BUTTON)) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE_BUTTON), buttonListener);
        }
        if (args.containsKey(ARG_NEGATIVE_BUTTON)) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), buttonListener);
        }
        return builder.create();
    }

    private void notifyClick(final int which) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof OnClickListener) {
            ((OnClickListener) activity).onClick(this, which);
        }
        FragmentUtil.foreach(activity, new FragmentUtil.FragmentRunnable() {
            @Override
            public void run(Fragment fragment) {
                if (fragment instanceof OnClickListener) {
                    ((OnClickListener) fragment).onClick(AlertDialogFragment.this, which);
                }
            }
        });
    }

    /**
     * Collects the texts and buttons; string ids are read with the given context.
     */
    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private boolean cancelable = true;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            args.putCharSequence(ARG_TITLE, context.getText(titleId));
            return this;
        }

        public Builder setTitle(String title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageId) {
            args.putCharSequence(ARG_MESSAGE, context.getText(messageId));
            return this;
        }

        public Builder setMessage(String message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textId) {
            args.putCharSequence(ARG_POSITIVE_BUTTON, context.getText(textId));
            return this;
        }

        /**
         * The listener takes this button's press instead of the host's OnClickListener.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return setPositiveButton(textId);
        }

        public Builder setNegativeButton(int textId) {
            args.putCharSequence(ARG_NEGATIVE_BUTTON, context.getText(textId));
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogFragment createDialog() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.setCancelable(cancelable);
            fragment.positiveListener = positiveListener;
            return fragment;
        }
    }
}
