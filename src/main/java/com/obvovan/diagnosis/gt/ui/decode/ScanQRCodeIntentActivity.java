package com.obvovan.diagnosis.gt.ui.decode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.PermissionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

/**
 * Scan QRCode Intent Activity.
 */
public class ScanQRCodeIntentActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {

    /**
     * Used as the prefix of the dialog tag, so the tag is distinct from other activities' dialogs.
     */
    private static final String TAG = ScanQRCodeIntentActivity.class.getSimpleName();

    //Request code to scan QR code activity
    private static final int REQUEST_CODE_TO_SCAN_QR_CODE = 1001;

    //Request code to OS setting
    private static final int REQUEST_CODE_TO_OS_SETTING = 1002;

    // NO camera permission Dialog
    private static final String TAG_NO_CAMERA_PERMISSION_DIALOG = TAG + "no.camera.permission.dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check camera permission for SDK23
        checkCameraPermission();
    }

    /**
     * Check Camera Permission
     */
    private void checkCameraPermission() {
        // check if it need to show request permission rationale
        if (!PermissionUtil.shouldShowRequestPermissionsRationale(this, PermissionUtil.getCameraPermissions())) {
            // 2002 must match the case in onRequestPermissionsResult, or a granted permission
            // never opens the scanner. When this returns true the permission is already held, so
            // the scanner opens at once without waiting for the callback.
            if (PermissionUtil.checkPermissionWithDialog(this, PermissionUtil.getCameraPermissions(), Build.VERSION_CODES.M, 2002)){
                toScanQRCodeActivity();
            }
        } else {
            // show NO camera permission dialog
            DialogFactory.createNOCameraPermissionDialog(getBaseContext())
                    .show(getSupportFragmentManager(), TAG_NO_CAMERA_PERMISSION_DIALOG);
        }
    }

    // callback for camera permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the 2002 request is handled here, and any other request code is ignored. An
            // empty result array means the request was cancelled, so it is treated as a denial.
            case 2002:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted ,continue with your logic
                    toScanQRCodeActivity();
                } else {
                    // show NO camera permission dialog
                    DialogFactory.createNOCameraPermissionDialog(getBaseContext())
                            .show(getSupportFragmentManager(), TAG_NO_CAMERA_PERMISSION_DIALOG);
                }
                break;
        }
    }

    /**
     * to Scan QR Code Activity
     */
    private void toScanQRCodeActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ScanQRCodeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TO_SCAN_QR_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from OS settings re-runs the permission check, because the user may or may
        // not have granted camera there. Any other result, including the scanner's, ends this
        // activity with no result of its own.
        if (requestCode == REQUEST_CODE_TO_OS_SETTING) {
            // check camera permission
            checkCameraPermission();
        } else {
            // finish current activity
            finish();
        }
    }

    /**
     * This activity opens no database connection and shows no progress dialog, so both factories
     * return null.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int buttonId) {
        String tag = dialog.getTag();
        // Only the no-camera dialog is handled here. The positive button opens OS settings, and
        // any other button closes this activity.
        if (TAG_NO_CAMERA_PERMISSION_DIALOG.equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                // to OS setting
                PermissionUtil.toOSSettingActivity(this, REQUEST_CODE_TO_OS_SETTING);
            } else {
                // finish current activity
                finish();
            }
        }
    }
}
