/*
 * Opens manual files for preview and downloads them when they are not yet saved on the device. A
 * preview request first stores the file's id, size, page and manual type in shared fields, then
 * either opens the saved local file in a viewer chosen by its extension, or checks storage and
 * network and asks the server for download permission. A granted permission shows a download
 * confirmation dialog, and startDownload runs the S3 download with a progress dialog. The
 * asynchronous listeners read those shared fields later, so they must be set before any request
 * starts. Server errors about credentials or the device id clear cached search results, log the
 * current user out and show a dialog.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;

import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask.OnParameterResultListener;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.download.S3DownloadAdapter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.ui.contentlist.FileListFragment;
import com.obvovan.diagnosis.gt.ui.contentlist.PdfDataActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.display.FileDisplayActivity;
import com.obvovan.diagnosis.gt.ui.display.ImageDisplayActivity;
import com.obvovan.diagnosis.gt.ui.display.VideoPlayActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.DownloadPermissionInfo;
import com.support.brother.sqlite.analysis.infomation.FileUpdateTimeInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.File;
import java.util.ArrayList;

import lombok.NonNull;

public class DownloadModule {

    /**
     * Compared with mTag to choose behaviour: a caller whose tag equals this string gets open-file
     * statistics and the PDF data-list lookup, and any other tag sends PDFs straight to the image
     * viewer.
     */
    private static final String TAG = "Tag." + FileListFragment.class.getSimpleName();

    /**
     * Dialog tag suffixes, appended to mTag when shown so that dialogs from different callers do
     * not share a tag.
     */
    private static final String TAG_ALERT_FILE_DOWNLOAD_DIALOG = ".file.download.alert.dialog";
    private static final String TAG_FILE_UPDATE_TIME_DIALOG = ".file.updateTime.dialog";
    private static final String TAG_GET_PERMISSION_ERROR_DIALOG = ".get.permission.error.dialog";
    private static final String TAG_GET_PDF_DATA_LIST = ".get.pdfDataList";
    private static final String TAG_DOWNLOAD_FRAGMENT_DIALOG = ".download.fragment.dialog";
    private static final String TAG_DOWNLOAD_PERMISSION_DIALOG = ".download.permission.dialog";
    private static final String TAG_INTERNAL_DIALOG = ".internal.error.dialog";
    private static final String TAG_NETWORK_ERROR_DIALOG = ".network.error.dialog";
    /**
     * Unlike the other suffixes, this tag is built from TAG and is used unchanged, without mTag.
     */
    private static final String TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog";
    private static final String TAG_FILE_UPDATE_NEED_DOWNLOAD_DIALOG = ".file.updateNeedDownload.dialog";

    private static final String STR_EMP = "";
    /**
     * Matched exactly against the first permission entry the server returns; any other value
     * counts as refused.
     */
    private static final String HAVE_DOWNLOAD_PERMISSION = "have";

    /**
     * Key of the file being previewed; the async listeners read it later to fall back to a local
     * viewer or to name the PDF screen.
     */
    private DownloadKey mDownloadKey;
    private String mTag = STR_EMP;

    /**
     * Request state written by previewFileIfExist and read later by dialogs, intents and server
     * listeners.
     */
    private String pdfPage = STR_EMP;
    private String manualTypeId = STR_EMP;
    private String currentFileId = STR_EMP;
    private String fileSize = STR_EMP;
    private String uniqueID = STR_EMP;

    private Context context;
    private DBManager dbManager;
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;

    private FragmentManager fragmentManager;
    /**
     * Runs the server requests with their progress dialogs and shows the generic error dialogs.
     */
    private AwsUtil permissionUtil;

    private String version = STR_EMP;

    /**
     * Held only so that cancelDownloadTask can reach the running download.
     */
    private ServerDownloadFileTask downloadTask;


    /**
     * The tag sets every dialog tag prefix and, when it equals TAG, turns on file-list behaviour.
     */
    public DownloadModule(Context context, FragmentManager fragmentManager, String tag) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mTag = tag;

        ConstantUtil util = new ConstantUtil();
        version = util.getVersion(context);

        permissionUtil = new AwsUtil(context, fragmentManager);
        uniqueID = UniqueIDInfo.getUniqueIDInfo(context).getUniqueId();

        // A missing selected device or unlocked user is replaced with an empty object, so later
        // checkNotNull calls on deviceInfo and userInfo pass, and requests carry that object's
        // empty values instead.
        dbManager = new DBManager(Preconditions.checkNotNull(context));
        deviceInfo = dbManager.readCurrentSelectedDevice(AppInfo.getCountry());
        deviceInfo = deviceInfo == null ? new DeviceInfo() : deviceInfo;
        userInfo = dbManager.userReadCurrentUnlockedUserInfo();
        userInfo = userInfo == null ? new UserInfo() : userInfo;
    }

    public void setManualTypeId(@NonNull String manualTypeId) {
        this.manualTypeId = manualTypeId;
    }

    /**
     * Saves into the same device and user folder that previewFileIfExist looks in, so a finished
     * download is found by the next preview.
     */
    public void startDownload(DownloadKey key, ServerAdapterBase.OnDownloadResultListener listener) {

        String localFolderPath = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo),
                Preconditions.checkNotNull(userInfo));

        // Uses the default Cognito pool id and the download regions from S3Constants; the key
        // names the remote file.
        S3DownloadAdapter s3DownloadAdapter = new S3DownloadAdapter(
                context,
                S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),
                S3Constants.getDownloadRegions(),
                key,
                localFolderPath);

        s3DownloadAdapter.setResultListener(listener);


        // The progress dialog is handed to the task, which shows it while the adapter downloads.
        ProgressDialogFragment progressDialogFragment = DialogFactory.createDownloadProgressDialog(context);

        downloadTask =
                new ServerDownloadFileTask(progressDialogFragment, fragmentManager, s3DownloadAdapter);
        // Uses the same suffix as the download confirmation dialog shown after permission is
        // granted.
        downloadTask.setDialogTag(mTag + TAG_ALERT_FILE_DOWNLOAD_DIALOG);
        // THREAD_POOL_EXECUTOR runs the download in parallel, not queued behind other AsyncTasks
        // on the serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Opens the saved local copy if one exists; otherwise checks storage and network and then asks
     * the server for download permission.
     */
    public void previewFileIfExist(String localPath, String fileId, String fileName,
                                   String manualTypeId, String pdfPage, String fileSize) {

        // Stored before any check because the permission and PDF listeners read these fields after
        // this method has returned.
        this.pdfPage = pdfPage;
        this.currentFileId = fileId;
        this.fileSize = fileSize;
        this.manualTypeId = manualTypeId;

        // An empty name taken from the local path ends the request with an internal error dialog.
        String fileNameStrTmp = FileUtil.getFileName(localPath);
        if (fileNameStrTmp.equals("")) {

            DialogFactory.createInternalErrorDialog(Preconditions.checkNotNull(context))
                    .show(fragmentManager, mTag + TAG_INTERNAL_DIALOG);
            return;
        }
        // The key is built before the folder check, so mDownloadKey is replaced even when the
        // request stops at a later error.
        DownloadKey tmpKey = DownloadKey.createDownloadKey(localPath, fileId, true, fileName);
        mDownloadKey = tmpKey;

        if (deviceInfo == null) deviceInfo = new DeviceInfo();
        if (userInfo == null) userInfo = new UserInfo();
        // The local copy is looked for in the folder for the current device and user, under the
        // name taken from localPath.
        String downloadFolderStr = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo), userInfo);
        if (downloadFolderStr == null) {

            DialogFactory.createInternalErrorDialog(Preconditions.checkNotNull(context))
                    .show(fragmentManager, mTag + TAG_INTERNAL_DIALOG);
            return;
        }
        // Joined without adding a separator.
        String filePath = downloadFolderStr + fileNameStrTmp;

        File file = new File(filePath);
        // A directory with that name counts as missing, so the download path is taken.
        if (!file.exists() || !file.isFile()) {
            // Storage is checked before the network, so a missing permission or full storage is
            // reported even while offline.
            int checkSdCardState = FileUtil.checkSdCard(Preconditions.checkNotNull(context));
            // 4: no storage permission; 2 or 1: not enough local storage
            if (4 == checkSdCardState) {
                DialogFactory.createNOStoragePermissionDialog(Preconditions.checkNotNull(context))
                        .show(fragmentManager, mTag);
                return;
            } else if (2 == checkSdCardState ||
                    1 == checkSdCardState) {
                DialogFactory.createLocalStorageLessDialog(Preconditions.checkNotNull(context))
                        .show(fragmentManager, mTag);
                return;
            }
            if (!NetUtil.isNetworkAvailable(Preconditions.checkNotNull(context))) {
                DialogFactory.createNetWorkErrorDialog(Preconditions.checkNotNull(context))
                        .show(fragmentManager, mTag + TAG_NETWORK_ERROR_DIALOG);
                return;
            }

            // The reply arrives in getFileDownloadPermissionResult, which uses fileSize and mTag
            // stored above.
            getPermission(fileId);
        } else {
            // The key's path is replaced with the resolved local path so that the viewers open the
            // saved copy.
            tmpKey.setFilePath(filePath);
            intentToPreviewFile(tmpKey);
        }
    }

    /**
     * Chooses a viewer from the lower-cased extension; for example "Guide.PDF" becomes "guide.pdf"
     * and takes the PDF branch.
     */
    public void intentToPreviewFile(DownloadKey key) {
        mDownloadKey = key;
        String filePath = key.getFilePath();
        File file = new File(Preconditions.checkNotNull(filePath));
        if (file.exists()) {

            // Open-file statistics are recorded only for the caller whose tag equals TAG.
            if (mTag.equals(TAG)) {
                saveFileInformation();
            }

            filePath = filePath.toLowerCase();

            if (filePath.endsWith(".mp4")) {
                intentToPreviewVideo(key);
            } else if (filePath.endsWith(".png")
                    || filePath.endsWith(".jpg")
                    || filePath.endsWith(".bmp")
                    || filePath.endsWith(".gif")) {
                intentToPreviewLocalImage(key);
            } else if (filePath.endsWith(".txt")) {
                intentToPreviewLocalFile(key);
            } else if (filePath.endsWith(".pdf")) {
                // For other callers a PDF goes to the image viewer; for the TAG caller the PDF
                // data list is fetched first and its listener picks the screen.
                if (!mTag.equals(TAG)) {
                    intentToPreviewLocalImage(key);
                } else {
                    currentFileId = Preconditions.checkNotNull(key.getId());
                    getPdfDataList(Preconditions.checkNotNull(userInfo).getUserName(),
                            Preconditions.checkNotNull(userInfo).getUserPassword(),
                            Preconditions.checkNotNull(deviceInfo).getId(),
                            manualTypeId, currentFileId);
                }
            } else {
                // Any unmatched extension is handed to whatever installed app takes ACTION_VIEW
                // for its MIME type.
                intentToPreviewFileWithOS(file);
            }
        } else {
            // Reached when the key's path no longer exists, including a key passed in directly by
            // another caller.
            DialogFactory.createFileNotExistDialog(Preconditions.checkNotNull(context)).show(fragmentManager
                    , mTag + TAG_DOWNLOAD_FRAGMENT_DIALOG);
        }
    }

    /**
     * Does nothing until a key has been set; stores this open of the file and sends the result to
     * the server.
     */
    private void saveFileInformation() {
        if (mDownloadKey != null) {
            UseInfoCollectUtil collectUtil = new UseInfoCollectUtil(context, Preconditions.checkNotNull(dbManager));
            // The returned string is the stored open records to send, keyed by file id, manual
            // type, user name and device id.
            String openFileTimes = collectUtil.saveAndReadAllOpenFileInfo(Preconditions.checkNotNull(mDownloadKey.getId()),
                    manualTypeId,
                    Preconditions.checkNotNull(userInfo).getUserName(),
                    Preconditions.checkNotNull(deviceInfo).getId());

            sendOpenFileTimes(openFileTimes);
        }
    }

    /**
     * Sends nothing when the data is "", "[]" or {"data":[]}; these are the forms treated as
     * empty.
     */
    private void sendOpenFileTimes(String openFileTimes) {
        if (!openFileTimes.equals("") &&
                !openFileTimes.equals("[]") &&
                !openFileTimes.equals("{\"data\":[]}")) {

            HttpConnection urlConnection =
                    HttpConnectionFactory.createSetFileOpenTimes(version, openFileTimes);

            OnParameterResultListener listener = getSetOpenFileTimesResult();

            // Runs without a progress dialog, so sending statistics does not interrupt the user.
            executeTaskForGetDataFromAWSWithOutProgressDialog(urlConnection, listener);
        }
    }

    /**
     * Only SERVER_RECEIVED_SUCCESSFULLY is handled; on any other code the stored records stay in
     * the database.
     */
    private OnParameterResultListener getSetOpenFileTimesResult() {
        OnParameterResultListener listener = new OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameter, String result) {

                switch (parameter.getErrorCode()) {

                    case SERVER_RECEIVED_SUCCESSFULLY:
                        // After a successful send the stored records are deleted and the table is
                        // read again; the chain of sends stops once that read returns one of the
                        // empty forms checked in sendOpenFileTimes.
                        Preconditions.checkNotNull(dbManager).deleteOpenFileTimes();
                        String openFileTimes = Preconditions.checkNotNull(dbManager).readOpenFileTimes();
                        sendOpenFileTimes(openFileTimes);
                        break;
                }
            }

        };
        return listener;
    }

    /**
     * Runs an AWS request on the parallel thread pool with no dialog; the listener gets the
     * result.
     */
    private void executeTaskForGetDataFromAWSWithOutProgressDialog(
            HttpConnection urlConnection, OnParameterResultListener listener) {
        AwsConnectionUtil task_util =
                new AwsConnectionUtil();
        AwsConnectionAsyncTask getAllInfoTask = new AwsConnectionAsyncTask(task_util);
        getAllInfoTask.setUrlConnection(urlConnection);
        getAllInfoTask.setResultListener(listener);

        getAllInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Video direct preview
     */
    private void intentToPreviewVideo(DownloadKey key) {

        // The key travels under "intent_download_key", the same extra name every viewer in this
        // class uses.
        Intent startVideo = new Intent(context, VideoPlayActivity.class);
        startVideo.putExtra("intent_download_key", key);
        Preconditions.checkNotNull(context).startActivity(startVideo);
    }


    /**
     * Image preview; below API 19 the android system default application is used
     */
    private void intentToPreviewLocalImage(DownloadKey key) {

        // Below KitKat the system viewer opens the file; from KitKat on, ImageDisplayActivity
        // receives the key, the PDF page and the manual type id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            File file = new File(
                    Preconditions.checkNotNull(key.getFilePath()));
            intentToPreviewFileWithOS(file);
        } else {
            Intent localImageIntent = new Intent(context, ImageDisplayActivity.class);
            localImageIntent.putExtra("intent_download_key", key);
            localImageIntent.putExtra("pdf_index_page", pdfPage);
            localImageIntent.putExtra("manualTypeId", manualTypeId);

            // For callers whose tag is not TAG the context must be a PdfDataActivity, because it
            // is cast to one to get a result back as IMAGE_ACTIVITY; any other context throws
            // ClassCastException.
            if (!mTag.equals(TAG)) {
                ((PdfDataActivity) context).startActivityForResult(localImageIntent, PdfDataActivity.IMAGE_ACTIVITY);
            } else {
                context.startActivity(localImageIntent);
            }
        }
    }

    /**
     * Text file preview
     */
    private void intentToPreviewLocalFile(DownloadKey key) {

        // Text files open in FileDisplayActivity with the key passed under "intent_download_key".
        Intent localImageIntent = new Intent(context, FileDisplayActivity.class);
        localImageIntent.putExtra("intent_download_key", key);
        Preconditions.checkNotNull(context).startActivity(localImageIntent);
    }

    /**
     * Preview with android system open
     */
    private void intentToPreviewFileWithOS(File file) {

        Intent intent = new Intent();
        // NEW_TASK lets the activity start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type from FileUtil decides which installed apps are offered for the file URI.
        String type = FileUtil.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);

        Preconditions.checkNotNull(context).startActivity(intent);
    }

    /**
     * The request carries the user's credentials, device id, manual type id, file id and the app's
     * unique id; the returned task is not used by the caller.
     */
    private AwsConnectionAsyncTask getPermission(String file_id) {

        HttpConnection urlConnection =
                HttpConnectionFactory.createGetFileDownloadPermissionConnection(
                        Preconditions.checkNotNull(userInfo).getUserName(),
                        Preconditions.checkNotNull(userInfo).getUserPassword(),
                        Preconditions.checkNotNull(deviceInfo).getId(),
                        manualTypeId,
                        file_id, uniqueID);

        OnParameterResultListener listener = getFileDownloadPermissionResult();
        return Preconditions.checkNotNull(permissionUtil)
                .executeTaskForGetDataFromAWS(TAG_DOWNLOAD_PERMISSION_DIALOG,
                        urlConnection, null, listener);
    }

    private OnParameterResultListener getFileDownloadPermissionResult() {
        OnParameterResultListener listener = new OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameter, String result) {
                // A successful reply with no info list does nothing: no dialog is shown and no
                // download starts.
                if (parameter.isSuccessful()) {
                    if (parameter.getInfoList() != null) {

                        ArrayList<DownloadPermissionInfo> infoArray =
                                JsonUtil.asDownloadPermissionInfoList(parameter.getInfoList());
                        // Only the first entry of the permission list is read.
                        String permission = infoArray.get(0).getResult();
                        if (permission.equals(HAVE_DOWNLOAD_PERMISSION)) {

                            // The confirmation dialog shows the stored fileSize.
                            DialogFactory.createFileDownloadDialog(Preconditions.checkNotNull(context),
                                    fileSize)
                                    .show(fragmentManager, mTag + TAG_ALERT_FILE_DOWNLOAD_DIALOG);

                        } else {
                            DialogFactory.createDownloadPermissionErrorDialog(Preconditions.checkNotNull(context))
                                    .show(fragmentManager, mTag + TAG_GET_PERMISSION_ERROR_DIALOG);
                        }
                    }
                } else {
                    // A cancelled request shows no error.
                    if (!parameter.isCanceled()) {
                        showErrorByErrorCode(parameter.getErrorCode(), TAG);
                    }
                }

            }
        };
        return listener;
    }

    /**
     * Passes both a database reader and a server connection to executeSearchTaskForGetData; the
     * listener uses the result's DataOrigin to tell which one answered.
     */
    private AwsConnectionAsyncTask getPdfDataList(String userName, String password,
                                                  String deviceID, String fileType, String fileID) {

        HttpConnection urlConnection =
                HttpConnectionFactory.createGetContentsConnection(
                        userName, password, deviceID, fileType, fileID, uniqueID);

        DBConnectionUtil dbConnectionUtil = DBConnectionFactory.createReadManualDataList(Preconditions.checkNotNull(dbManager),
                Preconditions.checkNotNull(deviceInfo), Preconditions.checkNotNull(userInfo), fileID);
        OnParameterResultListener listener = getResultListenerWithPdfDataList();
        return Preconditions.checkNotNull(permissionUtil)
                .executeSearchTaskForGetData(TAG_GET_PDF_DATA_LIST, dbConnectionUtil,
                        urlConnection, listener);
    }

    private OnParameterResultListener getResultListenerWithPdfDataList() {

        OnParameterResultListener listener = new OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameterResult, String result) {
                // Non-empty content opens the PDF data screen; empty content, or a failure that is
                // not a credential or device-id error, falls back to the image viewer for the
                // current key.
                if (parameterResult.isSuccessful()) {

                    if (parameterResult.getContentValue() != null && !parameterResult.getContentValue().equals("")) {

                        // Only server data is cached; data read from the database is shown without
                        // being written again.
                        if (parameterResult.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {

                            // This local DBManager shadows the field; it is used only for the
                            // cache update below.
                            DBManager dbManager = new DBManager(context);
                            ArrayList<ManualDataInfo> manualDataInfos =
                                    JsonUtil.asManualDataInfoList(parameterResult.getInfoList());
                            // Old cached rows for this file are deleted only when the server sent
                            // at least one entry, so an empty reply leaves the existing cache in
                            // place.
                            if (manualDataInfos.size() > 0) {
                                dbManager.manualDataDeleteAll(AppInfo.getCountry(),
                                        Preconditions.checkNotNull(deviceInfo).getModelName(),
                                        Preconditions.checkNotNull(userInfo).getUserName(),
                                        currentFileId);
                            }
                            dbManager.manualDataWrite(
                                    manualDataInfos,
                                    userInfo.getUserName(),
                                    deviceInfo.getModelName(), AppInfo.getCountry(),
                                    currentFileId);
                        }
                        // The content JSON is passed to PdfDataActivity whether it came from the
                        // server or the database.
                        toPdfDataActivity(parameterResult.getContentValue());

                    } else {
                        if (mDownloadKey != null) {
                            intentToPreviewLocalImage(mDownloadKey);
                        }
                    }

                } else {
                    // Credential errors and the no-download-permission error log the user out with
                    // the password-overdue dialog; a device-id error does the same with its own
                    // dialog.
                    switch (parameterResult.getErrorCode()) {
                        case ERROR_PASSWORD_WRONG_EXCEPTION:
                        case ERROR_VALIDATION_FAILED:
                        case ERROR_NO_DOWNLOAD_PERMISSION:
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUserPassWordOverdueDialog(context)
                                    .show(fragmentManager, TAG_USER_LOGIN_DIALOG);
                            break;
                        case ERROR_UNIQUE_ID_EXCEPTION:
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUniqueIdErrorDialog(context)
                                    .show(fragmentManager, TAG_USER_LOGIN_DIALOG);
                            break;
                        default:
                            if (mDownloadKey != null) {
                                intentToPreviewLocalImage(mDownloadKey);
                            }
                            break;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Asks the server for the file's update time; a key with no id skips the check and opens the
     * local file directly.
     */
    private void getFileUpdateTime(DownloadKey key) {
        String fileIdTmp = key.getId();
        if (fileIdTmp != null) {

            HttpConnection urlConnection =
                    HttpConnectionFactory.createGetFileUpdateTimeConnection(fileIdTmp);
            OnParameterResultListener listener = getFileUpdateTimeResult();
            Preconditions.checkNotNull(permissionUtil)
                    .executeTaskForGetDataFromAWS(TAG_FILE_UPDATE_TIME_DIALOG,
                            urlConnection, null, listener);
        } else {
            intentToPreviewFile(key);
        }
    }

    private OnParameterResultListener getFileUpdateTimeResult() {

        OnParameterResultListener listener = new OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameter, String result) {
                if (parameter.isSuccessful()) {

                    // A successful reply with no entries is treated as up to date and opens the
                    // file.
                    if ((parameter.getInfoList() ==
                            null || parameter.getInfoList().length <= 0)) {
                        intentToPreviewFile(Preconditions.checkNotNull(mDownloadKey));
                        return;
                    }
                    // Reads the locally stored update time for the current country, device model,
                    // user, manual type and file.
                    String locUpdateTime = Preconditions.checkNotNull(dbManager)
                            .manualFileReadFileUpdateTime(
                                    AppInfo.getCountry(),
                                    Preconditions.checkNotNull(deviceInfo).getModelName(),
                                    Preconditions.checkNotNull(userInfo).getUserName(),
                                    manualTypeId, currentFileId);
                    ArrayList<FileUpdateTimeInfo> infoArray =
                            JsonUtil.asFileUpdateTimeInfoList(parameter.getInfoList());
                    // Compares only the first server entry; any difference in the string, such as
                    // a different timestamp format, shows the "had update" dialog and does not
                    // open the file.
                    String sevUpdateTime = infoArray.get(0).getFileUpdateTime();

                    if (!locUpdateTime.equals(sevUpdateTime)) {
                        DialogFactory.createHadUpdateDialog(context)
                                .show(fragmentManager, TAG + TAG_FILE_UPDATE_NEED_DOWNLOAD_DIALOG);
                    } else {
                        intentToPreviewFile(Preconditions.checkNotNull(mDownloadKey));
                    }

                } else {
                    // As in the PDF listener, credential and device-id errors log out, while other
                    // errors still open the local file if a key is set.
                    switch (parameter.getErrorCode()) {
                        case ERROR_NO_DOWNLOAD_PERMISSION:
                        case ERROR_VALIDATION_FAILED:
                        case ERROR_PASSWORD_WRONG_EXCEPTION:
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUserPassWordOverdueDialog(context)
                                    .show(fragmentManager, TAG_USER_LOGIN_DIALOG);
                            break;
                        case ERROR_UNIQUE_ID_EXCEPTION:
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUniqueIdErrorDialog(context)
                                    .show(fragmentManager, TAG_USER_LOGIN_DIALOG);
                            break;
                        default:
                            if (mDownloadKey != null) {
                                intentToPreviewFile(mDownloadKey);
                            }
                            break;
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Requires mDownloadKey to be set, since its preview name becomes the screen's manual name.
     */
    private void toPdfDataActivity(String jsonData) {

        Intent intent = new Intent(context, PdfDataActivity.class);
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("manualTypeId", manualTypeId);
        intent.putExtra("manualName", Preconditions.checkNotNull(mDownloadKey).getFilePreViewName());
        intent.putExtra("file_id", currentFileId);
        Preconditions.checkNotNull(context).startActivity(intent);
    }

    /**
     * The three account errors clear cached search results and log out before showing their
     * dialog; eleTag is used only in the default branch, where the permission helper shows its own
     * error dialog.
     */
    private void showErrorByErrorCode(ServerCodeEnum errorCode, String eleTag) {

        switch (errorCode) {
            // Unlike the listeners above, a missing download permission here shows the permission
            // error dialog, not the password-overdue one.
            case ERROR_NO_DOWNLOAD_PERMISSION:

                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createDownloadPermissionErrorDialog(context)
                        .show(fragmentManager, mTag + TAG_GET_PERMISSION_ERROR_DIALOG);

                break;
            case ERROR_VALIDATION_FAILED:
            case ERROR_PASSWORD_WRONG_EXCEPTION:
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUserPassWordOverdueDialog(context)
                        .show(fragmentManager, mTag + TAG_GET_PERMISSION_ERROR_DIALOG);
                break;
            case ERROR_UNIQUE_ID_EXCEPTION:
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUniqueIdErrorDialog(context)
                        .show(fragmentManager, mTag + TAG_GET_PERMISSION_ERROR_DIALOG);
                break;
            default:
                Preconditions.checkNotNull(permissionUtil).showErrorDialogByErrorCode(errorCode, eleTag);
                break;
        }
    }

    /**
     * Does nothing if startDownload has not been called; otherwise calls onCancelled on the last
     * download task directly.
     */
    public void cancelDownloadTask() {
        if (downloadTask != null) {
            downloadTask.onCancelled();
        }
    }

}
