/*
 * Shows a list of error-code search results in a web view loaded from a local asset page, and lets
 * that page open the file behind each result. The intent supplies the page content string plus a
 * server result list and a database result list. The page calls back through the JavaScript bridge
 * with an "<id>-<res_id>" key, which is matched against those lists to set the current URL,
 * display name and page fields. A file already saved in the device and user folder opens at once;
 * otherwise storage and network checks run, a confirmation dialog appears, and its positive button
 * starts an S3 download that opens the file when it completes. Each open is recorded, and the
 * pending open counts are sent to the server in a chain that repeats until the stored list is
 * empty.
 */
package com.obvovan.diagnosis.gt.ui.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.download.S3DownloadAdapter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.BrStringMapUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.UseInfoCollectUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.display.FileDisplayActivity;
import com.obvovan.diagnosis.gt.ui.display.ImageDisplayActivity;
import com.obvovan.diagnosis.gt.ui.display.VideoPlayActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * load the html page, show the error code result
 */
public class ErrorCodeResultListActivity extends BaseWebActivity implements ProgressDialogFragment.OnCancelListener,
        AlertDialogFragment.OnClickListener {

    /**
     * Page scripts reach the WebAppInterface methods through this object name.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * Intent extra keys for the two serialized result lists, read in onCreate; either extra may be
     * absent, leaving the matching field null.
     */
    private static final String KEY_SEARCH_RESULT_SERVER = "FromServer";
    private static final String KEY_SEARCH_RESULT_DB = "FromDB";

    /**
     * Joins a result's id and res_id into the key that the page passes to previewFile; for
     * example, id "12" and res_id "7" give "12-7".
     */
    private static final String STR_BAR = "-";
    private static final String KEY_CONTENT_DATA_STR = "contentData";

    private static final String TAG = ErrorCodeResultListActivity.class.getSimpleName();
    private static final String STR_EMPTY = "";
    /**
     * Tag for general alerts; onClick matches none of its branches against it, so these dialogs
     * only close.
     */
    private static final String ALERT_NORMAL_DIALOG_TAG = TAG + ".normal.dialog.show";

    private static final String TAG_PROGRESS_SEARCH_FILE_NAME = TAG + ".search.file.name.progress.dialog";

    private static final String TAG_ALERT_FILE_NOT_FOUND_DIALOG = TAG + ".file.not.found.dialog";
    /**
     * onCancel compares a cancelled progress dialog's tag with this value to decide whether to
     * stop the running download.
     */
    private static final String TAG_DOWNLOAD_PROGRESS_DIALOG = TAG + ".download.progress.dialog";
    /**
     * Tag of the download confirmation dialog; onClick starts the download only when its positive
     * button is pressed.
     */
    private static final String TAG_ALERT_FILE_DOWNLOAD_DIALOG = TAG + ".file.download.dialog";
    private static final String TAG_ALERT_NO_SUBTITLES_DIALOG = TAG + ".no.subtitles.dialog";
    /**
     * Tag of the no-result dialog; onClick finishes the activity whichever button is pressed.
     */
    private static final String TAG_ALERT_NO_RESULT_DIALOG = TAG + ".no.result.dialog";

    private static final String URL_LOCAL_ASSETS_HTML =
            "file:///android_asset/scan_qr_code_result_activity.html";

    /**
     * previewFile sets the URL and display name from the matched result, and onClick reads them to
     * build the download key, so they stay null until a result has matched.
     */
    private String currentFileUrl;
    /**
     * previewFileIfExist sets this only on the download path, just before it shows the
     * confirmation dialog.
     */
    private String currentFileResId;
    /**
     * Holds the latest download so onCancel can stop it; each new download replaces it.
     */
    private ServerDownloadFileTask downloadTask;
    private String filePreViewName;
    /**
     * These empty lists are replaced in onCreate by the intent extras, which may be null, which is
     * why previewFile checks each list for null.
     */
    private ArrayList<SearchResultInfo> searchInfoArrayList = new ArrayList<>();
    private ArrayList<SearchDBResultInfo> searchDBResultInfoList = new ArrayList<>();
    /**
     * Page value of the last matched result, passed to ImageDisplayActivity as "pdf_index_page";
     * it stays empty until a result matches.
     */
    private String pdfPage = STR_EMPTY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A DBManager is created only if none exists yet, because the stored language must be read
        // on the next line.
        if (null == dbManager) {
            dbManager = new DBManager(getBaseContext());
        }
        // The stored language is applied before the action bar title is set and before the page
        // asks for button strings.
        AppInfo.setLanguage(getBaseContext(), dbManager.readCurrentLanguage());
        // The bridge is registered before any page load, so calls from the page can find it.
        Preconditions.checkNotNull(mWebView).addJavascriptInterface(new WebAppInterface(), JAVASCRIPT_INTERFACE_NAME);

        initActionBar();
        Intent webIntent = getIntent();
        String contentDataStr = webIntent.getStringExtra(KEY_CONTENT_DATA_STR);
        // These are unchecked casts of serialized extras; a missing extra yields null.
        searchInfoArrayList = (ArrayList<SearchResultInfo>) webIntent.getSerializableExtra(KEY_SEARCH_RESULT_SERVER);
        searchDBResultInfoList = (ArrayList<SearchDBResultInfo>) webIntent
                .getSerializableExtra(KEY_SEARCH_RESULT_DB);
        // With no content string, no page is loaded, and the no-result dialog is shown instead.
        if (contentDataStr == null) {
            showNoResultsErrorDialog();
        } else {
            loadWebSetDivData(contentDataStr);
        }
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // No connection helper is supplied; this returns null for every tag.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // No progress dialog is supplied by tag; this returns null for every tag.
        return null;
    }

    @Override
    protected String getLocalAssetsUrl() {
        return URL_LOCAL_ASSETS_HTML;
    }

    /**
     * initialize actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            setActionBarListener(actionBar);
        } else {
            // Without an action bar an internal-error dialog is shown. Its tag is
            // ALERT_NORMAL_DIALOG_TAG, so onClick takes no action for it.
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(),
                    ALERT_NORMAL_DIALOG_TAG);
        }
    }

    /**
     * set listener to actionbar
     *
     * @param actionBar - actionbar
     */
    private void setActionBarListener(ActionBar actionBar) {
        View customView = actionBar.getCustomView();

        TextView titleText = (TextView) customView
                .findViewById(R.id.action_bar_title);
        // The title is fixed, search and refresh are hidden, and the back button returns RESULT_OK
        // and finishes, as goBack and the hardware back key also do.
        titleText.setText(R.string.search_result_label);

        customView.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        customView.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);

        customView.findViewById(R.id.action_back_item_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    public class WebAppInterface {
        /**
         * load result list html page
         */
        @JavascriptInterface
        public void loadScanResourcePage() {
            // The content string is read again from the intent on each call, so a reload shows the
            // same data; a missing extra is passed on as null.
            Intent webIntent = getIntent();
            String contentDataStr = webIntent.getStringExtra(KEY_CONTENT_DATA_STR);
            loadWebSetDivData(contentDataStr);
        }

        /**
         * close this page
         */
        @JavascriptInterface
        public void goBack() {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // from search result clicked, result list, clicked cell
        @JavascriptInterface
        // id is expected as "<id>-<res_id>"
        public void previewFile(String id) {
            // Both lists are scanned, and each loop stops at its first match. If a key appears in
            // both lists, the database entry is handled after the server entry, so its values
            // overwrite the fields and a second preview is started.
            if (searchInfoArrayList != null) {
                for (int i = 0; i < searchInfoArrayList.size(); i++) {
                    if ((searchInfoArrayList.get(i).getId() + STR_BAR + searchInfoArrayList.get(i).getRes_id()).equals(id)) {
                        currentFileUrl = searchInfoArrayList.get(i).getRes_url();
                        // The display name is decoded with reBackToOriganData; the server page
                        // value is used as is, while the database page value is decoded as well.
                        filePreViewName = JsonUtil.reBackToOriganData(searchInfoArrayList.get(i).getName());
                        pdfPage = searchInfoArrayList.get(i).getPage();
                        previewFileIfExist(searchInfoArrayList.get(i).getRes_url(), filePreViewName,
                                searchInfoArrayList.get(i).getRes_id(), searchInfoArrayList.get(i).getFile_size());
                        break;
                    }
                }
            }
            if (searchDBResultInfoList != null) {
                for (int i = 0; i < searchDBResultInfoList.size(); i++) {
                    if ((searchDBResultInfoList.get(i).getId() + STR_BAR + searchDBResultInfoList.get(i).getRes_id()).equals(id)) {
                        currentFileUrl = searchDBResultInfoList.get(i).getRes_url();
                        filePreViewName = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getName());
                        pdfPage = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getPage());
                        previewFileIfExist(searchDBResultInfoList.get(i).getRes_url(), filePreViewName,
                                searchDBResultInfoList.get(i).getRes_id(), searchDBResultInfoList.get(i).getFileSize());
                        break;
                    }
                }
            }
        }

        /**
         * from webview html file get files string
         *
         * @param keyString webview html buttons's key
         * @return values the keyString taken real values
         */
        @JavascriptInterface
        public String getButtonValueString(String keyString) {
            // Returns the text for a page button key, looked up by BrStringMapUtil with the base
            // context.
            return BrStringMapUtil.getScanValueString(getBaseContext(), keyString);
        }
    }

    /**
     * @param fileUrl  download file url
     * @param filename display name of the file
     */

    private void previewFileIfExist(String fileUrl, String filename,
                                    String resId, String fileSize) {
        // The local file name comes from the URL, and the save folder depends on the current
        // device and user; both must be non-null here.
        String localFileName = getFileName(fileUrl);
        String localSavePath = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo),
                Preconditions.checkNotNull(userInfo));
        // A null save folder stops the preview with an internal-error dialog.
        if (null == localSavePath) {
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(),
                    ALERT_NORMAL_DIALOG_TAG);
            return;
        }

        String filePath = localSavePath + localFileName;
        File contentFile = new File(filePath);
        if (contentFile.exists()) {
            // A file already on disk is opened directly, so no network or storage checks run here.
            // The resource id is used as the key id, as in the download path in onClick.
            DownloadKey downloadKey = DownloadKey.createDownloadKey(fileUrl, resId, true, filename);
            downloadKey.setFilePath(filePath);
            intentToPreviewFile(downloadKey);
        } else {
            // Status 4 leads to the storage-permission dialog, and status 1 or 2 leads to the
            // low-storage dialog. Any other status goes on to the network check.
            int status = FileUtil.checkSdCard(getBaseContext());
            if (4 == status) {
                DialogFactory.createNOStoragePermissionDialog(getBaseContext()).show(
                        getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            } else if (2 == status || 1 == status) {
                DialogFactory.createLocalStorageLessDialog(getBaseContext()).show(
                        getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            }

            // The network is checked only when a download is needed, so saved files still open
            // while offline.
            if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(
                        getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            }
            // The resource id is kept for onClick, which builds the download key only after the
            // user confirms. The file size is passed to the dialog factory for the prompt.
            currentFileResId = resId;
            DialogFactory.createFileDownloadDialog(getBaseContext(), fileSize).show(getSupportFragmentManager(),
                    TAG_ALERT_FILE_DOWNLOAD_DIALOG);
        }
    }

    /**
     * if preview local file
     *
     * @param downloadKey downloadKey
     */
    private void intentToPreviewLocalFile(DownloadKey downloadKey) {
        // Text files open in FileDisplayActivity with the download key and the "isFromScanResult"
        // marker.
        Intent intent = new Intent(getBaseContext(), FileDisplayActivity.class);
        intent.putExtra("intent_download_key", downloadKey);
        intent.putExtra("isFromScanResult",
                "scan");
        startActivity(intent);
    }

    private void intentToPreviewLocalImage(DownloadKey downloadKey) {
        // Below KITKAT, images and PDFs are handed to a system viewer. From KITKAT up,
        // ImageDisplayActivity receives the key and the page of the last matched result.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intentToPreviewFileWithOS(new File(
                    Preconditions.checkNotNull(downloadKey.getFilePath())));
        } else {
            Intent intent = new Intent(getBaseContext(), ImageDisplayActivity.class);
            intent.putExtra("intent_download_key", downloadKey);
            intent.putExtra("pdf_index_page", pdfPage);
            intent.putExtra("isFromScanResult",
                    "scan");
            startActivity(intent);
        }
    }

    private void intentToPreviewFileWithOS(File f) {
        Intent intent = new Intent();
        // The file is offered to any app that handles ACTION_VIEW for its MIME type, using a file
        // URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String mimeType = FileUtil.getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), mimeType);
        startActivity(intent);
    }

    /**
     * preview Video file
     *
     * @param downloadKey downloadKey
     */
    private void intentToPreviewVideo(DownloadKey downloadKey) {
        // Videos open in VideoPlayActivity with the same extras as the other viewers.
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("intent_download_key", downloadKey);
        intent.putExtra("isFromScanResult",
                "scan");
        startActivity(intent);
    }

    /**
     * show download progress bar for search file
     */
    private void startDownload(DownloadKey downloadKey) {

        // Downloads are saved to the same device and user folder that previewFileIfExist searches.
        String dirPath = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo),
                Preconditions.checkNotNull(userInfo));

        S3DownloadAdapter adapter = new S3DownloadAdapter(getBaseContext(),
                S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),
                S3Constants.getDownloadRegions(),
                downloadKey, dirPath);

        // The listener is attached before the task runs, so completion and failure reach this
        // activity.
        adapter.setResultListener(getDownloadResultListener());
        ProgressDialogFragment progressDialog = DialogFactory.
                createDownloadProgressDialog(getBaseContext());

        // The task shows the progress dialog under TAG_DOWNLOAD_PROGRESS_DIALOG, which lets
        // onCancel recognise it. The thread pool executor runs the task beside other AsyncTasks
        // instead of on the default serial executor.
        downloadTask = new ServerDownloadFileTask(progressDialog, getSupportFragmentManager(), adapter);
        downloadTask.setDialogTag(TAG_DOWNLOAD_PROGRESS_DIALOG);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * get download result listener for search file
     *
     * @return ServerAdapterBase.OnDownloadResultListener
     */
    private ServerAdapterBase.OnDownloadResultListener getDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onDownloadCompleted(DownloadKey completedDownloadKey) {
                // The saved path is rebuilt from the save folder and the name taken from the key's
                // content download key, and it is stored in the key before the file is opened.
                String filePath = FileUtil.getLocalSaveFolder(
                        Preconditions.checkNotNull(deviceInfo),
                        Preconditions.checkNotNull(userInfo));
                String filePathNew = filePath + FileUtil.getFileName(Preconditions.checkNotNull(completedDownloadKey.getContentDownloadKey()));
                completedDownloadKey.setFilePath(filePathNew);
                intentToPreviewFile(completedDownloadKey);
            }

            @Override
            public void onAllDownloadFinish(List<DownloadKey> keyList) {
            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errorCode) {
                showErrorDialogByErrorCode(errorCode);
            }
        };
    }

    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        // ERROR_NO_DATA shows the no-result dialog under TAG, which onClick does not match, so the
        // activity stays open. Every other code is handled by the base class.
        if (errorCode.equals(ServerCodeEnum.ERROR_NO_DATA)) {
            DialogFactory.createNoResultDialog(getBaseContext()).show(
                    getSupportFragmentManager(),
                    TAG);
        } else {
            super.showErrorDialogByErrorCode(errorCode, TAG);
        }
    }

    /**
     * open the file with a viewer chosen by its extension
     */
    private void intentToPreviewFile(DownloadKey downloadKey) {
        String fullPath = downloadKey.getFilePath();
        // The key must already carry a path; both callers set one before calling.
        File f = new File(Preconditions.checkNotNull(fullPath));
        if (f.exists()) {
            // Only a file that exists is recorded as opened.
            saveFileInformation(downloadKey);
            // The extension is matched in lower case, so "Manual.PDF" matches ".pdf" and opens in
            // the image viewer. Order: .mp4 goes to video; png, jpg, bmp, gif and pdf go to the
            // image viewer; txt goes to the file viewer; anything else goes to the system.
            String filePath = fullPath.toLowerCase();
            if (filePath.endsWith(".mp4")) {
                intentToPreviewVideo(downloadKey);
            } else if (filePath.endsWith(".png") || filePath
                    .endsWith(".jpg") || filePath.endsWith(".bmp")
                    || filePath.endsWith(".gif")) {
                intentToPreviewLocalImage(downloadKey);
            } else if (filePath.endsWith(".txt")) {
                intentToPreviewLocalFile(downloadKey);
            } else if (filePath.endsWith(".pdf")) {
                intentToPreviewLocalImage(downloadKey);
            } else {
                intentToPreviewFileWithOS(f);
            }
        } else {
            DialogFactory.createFileNotExistDialog(getBaseContext())
                    .show(getSupportFragmentManager(), TAG_ALERT_FILE_NOT_FOUND_DIALOG);
        }
    }

    /**
     * @param downloadKey downloadKey
     */
    private void saveFileInformation(DownloadKey downloadKey) {
        // Records this open under the key id, an empty string, the user name and the device id,
        // then sends the JSON of all pending opens that the call returns.
        UseInfoCollectUtil collectUtil = new UseInfoCollectUtil(getBaseContext(), Preconditions.checkNotNull(dbManager));
        String openFileJsonData = collectUtil.saveAndReadAllOpenFileInfo(Preconditions.checkNotNull(downloadKey.getId()),
                STR_EMPTY, Preconditions.checkNotNull(userInfo).getUserName(),
                Preconditions.checkNotNull(deviceInfo).getId());
        sendOpenFileTimes(openFileJsonData);
    }

    private void sendOpenFileTimes(String openFileJsonData) {
        // An empty string, an empty array or an empty data list means nothing is pending, which
        // also ends the resend chain started by a successful upload.
        if (!openFileJsonData.equals(STR_EMPTY) && !openFileJsonData.equals("[]") &&
                !openFileJsonData.equals("{\"data\":[]}")) {
            executeTaskForGetDataFromAWSWithOutProgressDialog(HttpConnectionFactory.createSetFileOpenTimes(version, openFileJsonData),
                    getSetOpenFileTimesResult());
        }
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getSetOpenFileTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter resultParameter,
                                       String outPutResult) {
                switch (resultParameter.getErrorCode()) {
                    // On success the stored counts are deleted, then read again and sent, so the
                    // chain repeats while rows remain. Any other code leaves the counts stored for
                    // a later open.
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        Preconditions.checkNotNull(dbManager).deleteOpenFileTimes();
                        String orderJson = Preconditions.checkNotNull(dbManager).readOpenFileTimes();
                        sendOpenFileTimes(orderJson);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK and then still passes the event to super; other
        // keys go only to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCancel(ProgressDialogFragment progressDialog) {
        String progressTag = progressDialog.getTag();
        // Only the download progress dialog cancels the task; other progress dialogs are ignored.
        if (TAG_DOWNLOAD_PROGRESS_DIALOG.equals(progressTag)) {
            if (downloadTask != null) {
                downloadTask.onCancelled();
            }
        }
    }

    @Override
    public void onClick(AlertDialogFragment alertDialog, int which) {
        String tag = alertDialog.getTag();
        if (TAG_ALERT_FILE_DOWNLOAD_DIALOG.equals(tag)) {
            // The download starts only on the positive button. Any other button just dismisses the
            // dialog.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                DownloadKey downloadKey = DownloadKey.createDownloadKey(Preconditions.checkNotNull(currentFileUrl),
                        currentFileResId, false, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                alertDialog.dismiss();
            }
        }

        // This branch also downloads on the positive button, but it uses the device id instead of
        // the resource id as the key id, with the flag set to true.
        if (TAG_ALERT_NO_SUBTITLES_DIALOG.equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                DownloadKey downloadKey = DownloadKey.createDownloadKey(
                        Preconditions.checkNotNull(currentFileUrl),
                        Preconditions.checkNotNull(deviceInfo).getId(), true, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                alertDialog.dismiss();
            }
        }

        if (TAG_ALERT_NO_RESULT_DIALOG.equals(tag)) {
            // The no-result dialog finishes the activity and then dismisses itself, whichever
            // button was pressed.
            finish();
            alertDialog.dismiss();
        }
    }

    private void showNoResultsErrorDialog() {
        DialogFactory.createNoResultDialog(getBaseContext())
                .show(getSupportFragmentManager(), TAG_ALERT_NO_RESULT_DIALOG);
    }
}
