package com.obvovan.diagnosis.gt.ui.dialog;

import android.os.Bundle;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;

/**
 * Tells that no device is selected yet. The buttons reach the hosting screen's
 * AlertDialogFragment.OnClickListener under the tag the dialog was shown with; there the
 * positive button leads to device selection.
 */
public class NoSelectDeviceDialogFragment extends AlertDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The texts need a context, so they are set once the fragment is attached.
        if (getArguments() == null) {
            // Texts are built only when no arguments exist, so a recreated fragment keeps the
            // arguments it restored.
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(R.string.error_no_device_error_msg_item);
            builder.setPositiveButton(R.string.alert_dialog_ok_button_item);
            builder.setNegativeButton(R.string.alert_dialog_cancel_button_item);
            setArguments(builder.createDialog().getArguments());
        }
        // Called after the arguments are in place.
        super.onCreate(savedInstanceState);
    }
}
