/*
 * Builds the app's standard dialogs from fixed string resources and button labels. Most methods
 * configure a ProgressDialogFragment.Builder or an AlertDialogFragment.Builder and return the
 * created fragment without showing it, leaving display to the caller. createNoTitle and
 * createOkAlert instead build and show a support AlertDialog straight away, give the caller's
 * listener to its buttons, and do nothing when the Activity is finishing. Every dialog except
 * createCancelProgressDialog's is explicitly made non-cancelable.
 */
package com.obvovan.diagnosis.gt.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.obvovan.diagnosis.gt.R;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

/**
 * 此处放置常用的dialog 创建工厂方法
 */
public class DialogFactory {

    /**
     * Spinner with the upload-loading message. It sets no buttons, and both the cancelable flag
     * and the touch-outside flag are turned off.
     */
    public static ProgressDialogFragment createFileListProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.upload_loading_item);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return builder.createDialog();
    }

    /**
     * Same spinner and message as createFileListProgressDialog, plus setNegativeButton(-1), which
     * passes -1 where other builders pass a string resource id.
     */
    public static ProgressDialogFragment createNoCancelProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.upload_loading_item);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        builder.setNegativeButton(-1);
        return builder.createDialog();
    }

    /**
     * Same as createNoCancelProgressDialog but with no message, so only the spinner, the flags and
     * the -1 button are configured.
     */
    public static ProgressDialogFragment createDeleteFileProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        builder.setNegativeButton(-1);
        return builder.createDialog();
    }

    /**
     * Like createFileListProgressDialog, but setCancelable is never called. Only the touch-outside
     * flag is turned off, and cancelability stays at the builder's default.
     */
    public static ProgressDialogFragment createCancelProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.upload_loading_item);
        builder.setCanceledOnTouchOutside(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return builder.createDialog();
    }
    /**
     * Download progress dialog.
     */
    public static ProgressDialogFragment createDownloadProgressDialog(Context context) {
        // Differs from createFileListProgressDialog only in its message, the download-progress
        // text.
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.progress_download_dialog_msg);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return builder.createDialog();
    }

    /**
     * create no subtitles dialog.
     * 返回一个没有标签字幕的对话框
     */
    public static AlertDialogFragment createNoSubtitlesDialog(Context context) {
        // The download action goes on the positive button and the platform cancel label on the
        // negative.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_subtitles);
        builder.setPositiveButton(R.string.alert_dialog_download_button_item);
        builder.setNegativeButton(android.R.string.cancel);
        builder.setCancelable(false);
        return builder.createDialog();
    }


    /**
     * Dialog asking to download a missing file, showing its size.
     */
    public static AlertDialogFragment createFileDownloadDialog(Context context, String fileSize) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);

        builder.setTitle(R.string.error_file_not_exist_dialog_title);
        // The message is the file-not-exist text followed directly by the size label, with no
        // separator added between them.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.error_file_not_exist_dialog_msg_item));
        sb.append(context.getResources()
                .getString(R.string.dialog_download_file_size));
        // A size of "UnKnown" or an empty string is shown as the literal UnKnown. Any other value
        // must be a decimal byte count, because Long.parseLong throws NumberFormatException on
        // other text and on null. A value such as "2048" is turned into a unit-scaled string by
        // Formatter.formatFileSize, using the context.
        if ("UnKnown".equals(fileSize) || "".equals(fileSize)) {
            sb.append("UnKnown");
        } else {
            sb.append(Formatter.formatFileSize(context, Long.parseLong(fileSize)));
        }

        builder.setMessage(sb.toString());

        builder.setPositiveButton(R.string.alert_dialog_download_button_item);
        builder.setNegativeButton(R.string.alert_dialog_cancel_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }


    /**
     * Shows the dialog at once instead of returning it. The context is cast, so it must be an
     * Activity, and nothing is shown if that Activity is finishing. One listener receives both
     * buttons, so it tells them apart by its which argument, DialogInterface.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    public static void createNoTitle(Context context, int message, int positiveBtnStringID, int negativeBtnStringID,
        DialogInterface.OnClickListener listener){
        if (((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(positiveBtnStringID, listener).setNegativeButton(negativeBtnStringID, listener)
            .setCancelable(false).show();
    }
    /**
     * Camera-permission prompt with cancel on the negative button and OK on the positive.
     * createCameraErrorDialog uses the same message but offers only OK.
     */
    public static AlertDialogFragment createNOCameraPermissionDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_camera_permission_error_msg);
        builder.setNegativeButton(R.string.alert_dialog_cancel_button_item);
        builder.setPositiveButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * A single OK button, placed in the negative slot as in most one-button dialogs here.
     */
    public static AlertDialogFragment createNOStoragePermissionDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_storage_permission_error_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Shows a single-button alert at once, with OK in the negative slot, so the listener sees
     * DialogInterface.BUTTON_NEGATIVE. Like createNoTitle, it needs an Activity context and skips
     * a finishing Activity.
     */
    public static void createOkAlert(Context context, int messageID, DialogInterface.OnClickListener listener) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(messageID).setNegativeButton(android.R.string.ok, listener)
                .setCancelable(false).show();
    }

    /**
     * Storage-full message with one OK button.
     */
    public static AlertDialogFragment createLocalStorageLessDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_memory_full_error_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Uses the same message resource as the first part of createFileDownloadDialog's text, but has
     * no title, no size and only an OK button.
     */
    public static AlertDialogFragment createFileNotExistDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_file_not_exist_dialog_msg_item);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * One of three dialogs here with a title; both the title and the message come from fixed
     * resources.
     */
    public static AlertDialogFragment createInternalErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setTitle(R.string.error_internal_title);
        builder.setMessage(R.string.error_internal_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Shows the given errorCode string as the message exactly as passed, with no resource lookup.
     */
    public static AlertDialogFragment createInternalErrorDialogForTest(Context context, String errorCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(errorCode);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * No-available-content message with a single OK button.
     */
    public static AlertDialogFragment createNoAvailableContentErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_alert_no_available_content_data);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Message for language data that is not available, with a single OK button.
     */
    public static AlertDialogFragment createNoDataOfLanguage(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_data_of_language_dialog_message);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Its only button carries the OK label, in the negative slot.
     */
    public static AlertDialogFragment createNoDeviceSelectedDialogOnlyWithCancel(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_device_error_msg_item);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Fixed network-error text; createNetWorkErrorDialogByErrorCode takes the text from the caller
     * instead.
     */
    public static AlertDialogFragment createNetWorkErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_network_error_msg_item);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * The message is the caller's string as given, with one OK button.
     */
    public static AlertDialogFragment createNetWorkErrorDialogByErrorCode(Context context, String msg) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Asks whether to stop a pre-download: cancel is on the negative button and the stop action on
     * the positive.
     */
    public static AlertDialogFragment createStopPreDownloadDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_alert_stop_download_msg);
        builder.setNegativeButton(R.string.alert_dialog_cancel_button_item);
        builder.setPositiveButton(R.string.pre_load_stop_button_text);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * The negative button carries the download-failed cancel label and the positive button the
     * continue label.
     */
    public static AlertDialogFragment createSomeFileDownloadFailedDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_some_files_download_failed);
        builder.setNegativeButton(R.string.alert_dialog_download_failed_cancel_button);
        builder.setPositiveButton(R.string.alert_dialog_continue_button);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * No-search-results message with a single OK button.
     */
    public static AlertDialogFragment createNoResultDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_search_no_results_error_msg_item);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Unidentified-QR-code message with a single OK button in the negative slot.
     */
    public static AlertDialogFragment createQRCodeErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_identified_QRCode_error_msg_item);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Reuses the camera-permission message of createNOCameraPermissionDialog but offers only OK.
     */
    public static AlertDialogFragment createCameraErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_camera_permission_error_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Video-playback error with a single OK button.
     */
    public static AlertDialogFragment createVideoErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_not_play_video);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * File-deletion failure with a single OK button.
     */
    public static AlertDialogFragment createFileDeleteFailErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_file_delete_fail_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Shows the caller's message, with the yes label on the negative button and no on the
     * positive. That is the opposite of createUserLogoutDialog, so a caller must treat a negative
     * press here as yes.
     */
    public static AlertDialogFragment createJumpToPreloadDialog(Context context, String msg){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.alert_dialog_yes_button_item);
        builder.setPositiveButton(R.string.alert_dialog_no_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Forced-logout notice with one OK button; createPINForcedLogoutDialog has the same shape with
     * a PIN-specific message.
     */
    public static AlertDialogFragment createForcedLogoutDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_user_forced_logout_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Only a positive button, with the login label, is set, so that is the dialog's single action.
     */
    public static AlertDialogFragment createUserPassWordOverdueDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_user_password_overdue);
        builder.setPositiveButton(R.string.login_button);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Missing-download-permission message with a single OK button.
     */
    public static AlertDialogFragment createDownloadPermissionErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_no_download_permission_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Create user logout dialog alert dialog fragment.
     *
     * @param context the context
     * @return the alert dialog fragment
     */
    public static AlertDialogFragment createUserLogoutDialog(Context context) {
        // No is on the negative button and yes on the positive, so a positive press is the yes
        // answer.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.user_logout_msg);
        builder.setNegativeButton(R.string.alert_dialog_no_button_item);
        builder.setPositiveButton(R.string.alert_dialog_yes_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Shares its message resource and button setup with createPasswordErrorDialog, so the two
     * build identical dialogs.
     */
    public static AlertDialogFragment createUserNameOrPasswordErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_user_name_or_password_error);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Offers to download an updated file: download is on the positive button and cancel on the
     * negative.
     */
    public static AlertDialogFragment createHadUpdateDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.file_had_been_update_msg);
        builder.setPositiveButton(R.string.alert_dialog_download_button_item);
        builder.setNegativeButton(R.string.alert_dialog_cancel_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Shows the caller's message as given, with one OK button.
     */
    public static AlertDialogFragment createPINPasswordErrorDialog(Context context, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Fixed PIN-mismatch message with one OK button.
     */
    public static AlertDialogFragment createTwicePINPasswordDifferent(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.pin_code_wrong_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Unique-id error message with a single OK button.
     */
    public static AlertDialogFragment createUniqueIdErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_unique_id_wrong);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Account-not-exist message with a single OK button.
     */
    public static AlertDialogFragment createAccountNotExistDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_account_not_exist);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Identical configuration to createUserNameOrPasswordErrorDialog.
     */
    public static AlertDialogFragment createPasswordErrorDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.error_user_name_or_password_error);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }
    /**
     * Same shape as createForcedLogoutDialog, with the PIN forced-logout message.
     */
    public static AlertDialogFragment createPINForcedLogoutDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.pin_code_user_forced_logout_msg);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Spinner with the wait message and the same setNegativeButton(-1) call as
     * createNoCancelProgressDialog; createSaveNoteInfoProgressDialog builds an identical one.
     */
    public static ProgressDialogFragment createWaitProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.error_wait_massage);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        builder.setNegativeButton(-1);
        return builder.createDialog();
    }
    /**
     * Memo length-exceeded message with a single OK button.
     */
    public static AlertDialogFragment createNoteContentMax(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.memo_alert_exceeded_length);
        builder.setNegativeButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Same configuration as createWaitProgressDialog.
     */
    public static ProgressDialogFragment createSaveNoteInfoProgressDialog(Context context) {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(context);
        builder.setMessage(R.string.error_wait_massage);
        builder.setCanceledOnTouchOutside(false); //避免加载的时候点击进度圈外背景，引起对话框消失
        builder.setCancelable(false);
        builder.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        builder.setNegativeButton(-1);
        return builder.createDialog();
    }

    /**
     * Delete confirmation: cancel is on the negative button and delete on the positive.
     */
    public static AlertDialogFragment createDeleteNoteDialog(Context context) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.memo_alert_delete_warning);
        builder.setNegativeButton(R.string.memo_alert_cancel_button_item);
        builder.setPositiveButton(R.string.memo_alert_delete_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * The give-up label is on the negative button and save on the positive, so a positive press
     * keeps the memo.
     */
    public static AlertDialogFragment createSaveNoteDialog(Context context){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.memo_alert_give_up_save_warning);
        builder.setNegativeButton(R.string.memo_alert_give_up_button_item);
        builder.setPositiveButton(R.string.memo_alert_save_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Asks about the missing notification permission, with cancel on the negative button and OK on
     * the positive.
     */
    public static AlertDialogFragment createNoNotificationPermissionDialog(Context context){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setMessage(R.string.alert_no_notification_permission);
        builder.setNegativeButton(R.string.memo_alert_cancel_button_item);
        builder.setPositiveButton(R.string.alert_dialog_ok_button_item);
        builder.setCancelable(false);
        return builder.createDialog();
    }

    /**
     * Takes the title and message as strings and attaches the listener to the positive OK button
     * only. It is the only AlertDialogFragment here that gets a listener.
     */
    public static AlertDialogFragment createNotificationDialog(Context context, String title, String message, DialogInterface.OnClickListener listener){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_dialog_ok_button_item, listener);
        builder.setCancelable(false);
        return builder.createDialog();
    }
}
