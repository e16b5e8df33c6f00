/*
 * Lets the user pick recommended or all contents to pre-download, starts the download through a
 * view model, and turns its results into dialogs. onCreate binds the layout to a
 * PreDownloadViewModel and wires the checkboxes and buttons to it. The view model reports back
 * through the result listener, which enables or disables the action bar's back view, stores the
 * keys of failed files for a retry, or maps a server code to a dialog. Each dialog is shown under
 * one of the tag constants, and onClick picks its branch by comparing the dialog's tag with them.
 * Every way out goes through finishActivity, which returns a result or restarts the app at the top
 * screen.
 */
package com.obvovan.diagnosis.gt.ui.preload;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.databinding.ActivityPreDownloadBinding;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.obvovan.diagnosis.gt.viewmodel.preload.PreDownloadViewModel;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog click callback so that presses on the dialogs shown here can be routed by
 * tag in onClick.
 */
public class PreDownloadActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {
    // TAG
    private static final String TAG = "Tag." + PreDownloadActivity.class.
            getSimpleName();
    /**
     * These tags are routing keys as well as fragment tags: onClick compares a dialog's tag with
     * them, so showing a dialog under another tag changes which branch handles its buttons.
     */
    private static final String
            TAG_ALERT_DIALOG_NORMAL = TAG + ".normal.alert.dialog";
    private static final String
            TAG_ALERT_STOP_DOWNLOAD_DIALOG = TAG + ".stop.preload.dialog";
    private static final String TAG_ALERT_SOME_FILE_DOWNLOAD_FAILED = TAG + ".some.file.download.failed";

    /**
     * Shared by the expired-credentials and unique-id dialogs, so a press on either one opens the
     * login screen.
     */
    private static final String TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog";

    /**
     * Null when the starting intent has no "language change" extra; finishActivity uses it to
     * choose between returning a result and restarting at the top screen.
     */
    private String languageChange;

    /**
     * Keys of the files that failed in the last partial-failure report, kept for the retry button
     * of the failure dialog; each shown report replaces the list rather than adding to it.
     */
    private List<DownloadKey> currentDownloadKey = new ArrayList<>();

    private PreDownloadViewModel preDownloadViewModel;

    /**
     * Hides the partial-failure dialog once after a preload error. onPreloadFailed sets it false,
     * and the next onSomeFileDownloadFailed call skips its dialog and sets it back to true.
     * Example: an error and then a report of 3 failed keys show only the error dialog, and a later
     * report shows normally.
     */
    private boolean showDialogFlag = true;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null here is the normal launch; finishActivity then just returns RESULT_OK.
        languageChange = getIntent().getStringExtra("language change");
        initActionBar();
        ActivityPreDownloadBinding binding = DataBindingUtil.setContentView
                (this, R.layout.activity_pre_download);
        preDownloadViewModel = new PreDownloadViewModel();
        // Results come back through this listener, so it has to be in place before the download
        // button can call startPreLoadOperating.
        preDownloadViewModel.setResultListener(createActivityResultListener());
        binding.setPreDownload(preDownloadViewModel);
        // Each toggle is forwarded to the view model right away rather than read when the download
        // starts.
        binding.checkRecommendContentsDownload.setOnCheckedChangeListener
                (createRecommendContentsCheckBoxChangeListener());
        binding.checkAllContentsDownload.setOnCheckedChangeListener
                (createAllContentsCheckBoxChangeListener());
        binding.downloadButton.setOnClickListener(createDownloadButtonListener());
        binding.cancelButton.setOnClickListener(createCancelButtonListener());
        binding.stopButton.setOnClickListener(createStopButtonListener());
        binding.completedButton.setOnClickListener(createCompletedListener());
    }
    /**
     * Init Action Bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.info_pre_load_button_item);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // setDisplayOptions replaces the flags set just above and leaves only the custom view
            // shown, so the title is also written into the custom layout by setActionBarListener.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            setActionBarListener(actionBar);
        }
    }

    /**
     * Set Action Bar Parameter.
     */
    private void setActionBarListener(ActionBar actionBar) {
        // Leaves only the title of the shared custom layout visible by hiding its search, refresh
        // and back views.
        View mCustomView = actionBar.getCustomView();
        TextView mTitleTextView = mCustomView.findViewById(R
                .id.action_bar_title);
        mTitleTextView.setText(getString(R.string
                .info_pre_load_button_item));
        View searchImageBtn = mCustomView.findViewById(R
                .id.action_search_item_button);
        searchImageBtn.setVisibility(View.GONE);
        View refreshImageBtn = mCustomView.findViewById(R.id
                .action_refresh_item_button);
        refreshImageBtn.setVisibility(View.GONE);
        View backImageBtn = mCustomView.
                findViewById(R.id.action_back_item_button);
        backImageBtn.setVisibility(View.GONE);
    }

    private PreDownloadViewModel.OnActivityResultListener createActivityResultListener() {
        return new PreDownloadViewModel.OnActivityResultListener() {

            @Override
            public void onSomeFileDownloadFailed(List<DownloadKey> downloadKeys) {
                // An empty list or a pending suppression shows nothing, and either way the flag is
                // reset so that the next report can show its dialog.
                if (!downloadKeys.isEmpty() && showDialogFlag) {
                    currentDownloadKey.clear();
                    currentDownloadKey.addAll(downloadKeys);
                    AlertDialogFragment alertDialogFragment =
                            DialogFactory.createSomeFileDownloadFailedDialog(getBaseContext());
                    alertDialogFragment.show(getSupportFragmentManager(),
                            TAG_ALERT_SOME_FILE_DOWNLOAD_FAILED);
                } else {
                    showDialogFlag = true;
                }
            }

            @Override
            public void onPreloadFailed(ServerCodeEnum errorCode) {
                // Cleared before the error dialog appears, so a failure report that follows this
                // error adds no second dialog.
                showDialogFlag = false;
                showErrorDialogByErrorCode(errorCode);
            }

            @Override
            public void onFileIsDownloading(boolean isDownloading) {
                // Both download-state callbacks write the enabled state of the same back view: it
                // is disabled while files download and enabled once completion is reported, and
                // whichever call comes last decides.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.getCustomView().findViewById(R.id.action_back_item_button).setEnabled(!isDownloading);
                }
            }

            @Override
            public void onFileIsDownloadCompleted(boolean isDownloadCompleted) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.getCustomView().findViewById(R.id.action_back_item_button).setEnabled(isDownloadCompleted);
                }
            }
        };
    }

    /**
     * Most codes show a network-error dialog whose message is a shared server-error prefix
     * followed by a code-specific string. Those dialogs use TAG, so onClick just dismisses them
     * and resets the downloading state. Codes not listed here go to the base class handler with
     * the same tag.
     */
    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        switch (errorCode) {
            case ERROR_NO_DATA:
                DialogFactory.createNoAvailableContentErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_TIMEOUT:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_time_out_error_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_SERVER:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_server_error_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case DOWNLOAD_TIME_OUT_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_download_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_IO_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_io_exception_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_TRANSFER_STATE_FAILED:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_transfer_state_failed_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_SERVER_STATE_ABNORMAL:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_server_error_msg_for_dialog) + getString(R.string.error_server_state_abnormal_msg))
                        .show(getSupportFragmentManager(), TAG);
                break;
            case ERROR_VALIDATION_FAILED:
            case ERROR_NO_DOWNLOAD_PERMISSION:
            case ERROR_PASSWORD_WRONG_EXCEPTION:
            {
                // On a credential failure the cached search results for this user, device model
                // and country are deleted and the user is logged out before the login dialog
                // appears; dbManager, userInfo and deviceInfo come from the base activity.
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                        Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                        AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUserPassWordOverdueDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
            }
            break;
            // Does the same cleanup as the credential failures but shows the unique-id dialog;
            // because it shares the login tag, its button also leads to the login screen.
            case ERROR_UNIQUE_ID_EXCEPTION:
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                        Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                        AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUniqueIdErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                break;
            default:
                super.showErrorDialogByErrorCode(errorCode, TAG);
        }
    }


    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    /**
     * Create Recommend Contents Check box Change Listener .
     *
     * @return CompoundButton.OnCheckedChangeListener
     */
    private CompoundButton.OnCheckedChangeListener
    createRecommendContentsCheckBoxChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Preconditions.checkNotNull(preDownloadViewModel)
                        .setRecommendContentsCanDownload(isChecked);
            }
        };
    }

    /**
     * Create All Contents Check box Change Listener.
     *
     * @return CompoundButton.OnCheckedChangeListener
     */
    private CompoundButton.OnCheckedChangeListener
    createAllContentsCheckBoxChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
               Preconditions.checkNotNull(preDownloadViewModel)
                       .setAllContentDownload(isChecked);
            }
        };
    }

    private View.OnClickListener createCancelButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling into the view model, unlike the completed button.
                finishActivity();
            }
        };
    }

    private View.OnClickListener createStopButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping only asks for confirmation here; the download is cancelled in onClick,
                // and only when the positive button is pressed.
                AlertDialogFragment alertDialogFragment
                        = DialogFactory.createStopPreDownloadDialog
                        (getBaseContext());
                alertDialogFragment.show(getSupportFragmentManager(),
                        TAG_ALERT_STOP_DOWNLOAD_DIALOG);
            }
        };
    }

    private View.OnClickListener createCompletedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view model is told to cancel before the screen closes, the same call a
                // confirmed stop makes.
                Preconditions.checkNotNull(preDownloadViewModel).cancelled();
                finishActivity();
            }
        };
    }
    
    /**
     * Create Download Button Listener.
     *
     * @return View.OnClickListener
     */
    private View.OnClickListener createDownloadButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is checked before the network, and either failure shows a dialog and
                // starts nothing.
                if (!checkStorageCardEnableAndShowDialogIfFalse()) {
                    return;
                }
                if (NetUtil.isNetworkAvailable(getBaseContext())) {
                    // The view model gets the device info, database manager and user info from the
                    // base activity and reports progress and errors through the listener set in
                    // onCreate.
                    Preconditions.checkNotNull(preDownloadViewModel)
                            .startPreLoadOperating(getBaseContext(),
                                   Preconditions.checkNotNull(deviceInfo), Preconditions.checkNotNull(dbManager),
                            Preconditions.checkNotNull(userInfo));

                } else {
                    AlertDialogFragment alertDialogFragment =
                            DialogFactory.createNetWorkErrorDialog(getBaseContext());
                    alertDialogFragment.show(getSupportFragmentManager(),
                            TAG_ALERT_DIALOG_NORMAL);
                    // Resets the downloading state so that onBackPressed closes the screen without
                    // asking to stop.
                    Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);
                }
            }
        };
    }

    private boolean checkStorageCardEnableAndShowDialogIfFalse() {
        // Any other code, such as 0 or 3, lets the download go ahead.
        int checkCode = FileUtil.checkSdCard(getBaseContext());
        // 1 and 2: storage missing or full; 4: no storage permission
        if ((1 == checkCode)
                || (2 == checkCode)) {
            AlertDialogFragment alertDialogFragment =
                    DialogFactory.createLocalStorageLessDialog(getBaseContext());
            alertDialogFragment.show(getSupportFragmentManager(), TAG_ALERT_DIALOG_NORMAL);
            return false;
        } else if (4 == checkCode) {
            AlertDialogFragment alertDialogFragment =
                    DialogFactory.createNOStoragePermissionDialog(getBaseContext());
            alertDialogFragment.show(getSupportFragmentManager(), TAG_ALERT_DIALOG_NORMAL);
            return false;
        }
        return true;
    }

    /**
     * Finish the Activity.
     */
    private void finishActivity() {
        // Without the language extra, the caller gets RESULT_OK with an empty intent and this
        // screen finishes. With it, the app restarts at TopActivity in a new task that clears the
        // old stack, this screen included, so no result is returned.
        Intent mIntent = new Intent();
        if (languageChange == null) {
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            mIntent.setClass(this, TopActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
        }
    }

    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        // Stop dialog: negative only dismisses, and positive marks the screen idle and cancels.
        // Partial failure: negative gives up and leaves, and positive retries the stored keys when
        // the network is up. Dialogs under the normal tag or TAG reset the downloading state, and
        // the login tag opens the login screen.
        String tag = alertDialogFragment.getTag();
        if (TAG_ALERT_STOP_DOWNLOAD_DIALOG.equals(tag)) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                alertDialogFragment.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);
                Preconditions.checkNotNull(preDownloadViewModel).cancelled();

            }
        } else if (TAG_ALERT_SOME_FILE_DOWNLOAD_FAILED.endsWith(tag)) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);
                finishActivity();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // With no network, a retry only shows the network dialog, and the stored keys stay
                // in place for a later attempt.
                if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                    AlertDialogFragment networkErrorDialog =
                            DialogFactory.createNetWorkErrorDialog(getBaseContext());
                    networkErrorDialog.show(getSupportFragmentManager(),
                            TAG_ALERT_DIALOG_NORMAL);
                } else {
                    // The state is set back to downloading and not complete before the retry, so
                    // onBackPressed asks before leaving while it runs.
                    Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(true);
                    preDownloadViewModel.setIsDownloadCompleted(false);
                    // Requests only the keys stored from the last failure report, not the whole
                    // selection.
                    Preconditions.checkNotNull(preDownloadViewModel).downloadFileWhenReady(currentDownloadKey);
                }
            }
        } else if (TAG_ALERT_DIALOG_NORMAL.equals(tag)) {
            // Any press on a dialog under the normal tag, such as the storage or network ones,
            // leaves the screen idle.
            Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);

        } else if (TAG.equals(tag)) {
            alertDialogFragment.dismiss();
            Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);
        } else if (TAG_USER_LOGIN_DIALOG.equals(tag)) {
            // The login screen opens in a new task that clears this one, and the downloading state
            // is then reset.
            toUserLoginActivity();
            Preconditions.checkNotNull(preDownloadViewModel).updateIsDownloading(false);
        }
    }

    /**
     * Opens the user login screen in a new task.
     */
    private void toUserLoginActivity() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, UserLoginActivity.class);
        mIntent.putExtra("FromActivity", "NoPermission");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    /**
     * Opens the top screen in a new task.
     */
    private void toTopActivity() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, TopActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
    }

    @Override
    public void onBackPressed() {
        // Asks to stop only while a download runs and is not yet complete. Example: downloading
        // true and completed true leaves at once through finishActivity, and downloading false
        // also leaves whatever the completed state.
        if (Preconditions.checkNotNull(preDownloadViewModel).isDownloading() && !preDownloadViewModel.isDownloadCompleted()) {
            AlertDialogFragment alertDialogFragment =
                    DialogFactory.createStopPreDownloadDialog(getBaseContext());
            alertDialogFragment.show(getSupportFragmentManager(),
                    TAG_ALERT_STOP_DOWNLOAD_DIALOG);
        } else {
            finishActivity();
        }
    }
}
