/*
 * Shows a list of scan results in a WebView and lets the page open the files behind them. onCreate
 * reads four extras from the launching intent: the result content string, the scanned device as
 * JSON, and two serialized result lists. It then fills the page, which is loaded from a local
 * asset. The page calls back through WebAppInterface: previewFile finds the clicked entry, and
 * previewFileIfExist either opens a copy already in the local save folder or, after storage and
 * network checks, offers a download that onClick starts through startDownload. Each file that
 * opens is recorded, and the stored open records are posted to the server.
 */
package com.obvovan.diagnosis.gt.ui.decode;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own listener for progress-dialog cancels and alert-dialog clicks. Which dialog fired
 * is told apart only by its fragment tag, so each dialog must be shown under the exact tag that
 * onClick or onCancel compares against.
 */
public class ScanQRCodeResultListActivity extends BaseWebActivity implements ProgressDialogFragment.OnCancelListener, AlertDialogFragment.OnClickListener {
    private static final String TAG = ScanQRCodeResultListActivity.class.getSimpleName();
    private static final String ALERT_NORMAL_DIALOG_TAG = TAG + ".normal.dialog.show";
    private static final String TAG_ALERT_FILE_NOT_FOUND_DIALOG = TAG + ".file.not.found.dialog";
    private static final String TAG_DOWNLOAD_PROGRESS_DIALOG = TAG + ".download.progress.dialog";
    private static final String TAG_ALERT_FILE_DOWNLOAD_DIALOG = TAG + ".file.download.dialog";
    private static final String TAG_ALERT_NO_SUBTITLES_DIALOG = TAG + ".no.subtitles.dialog";
    private static final String TAG_ALERT_NO_RESULT_DIALOG = TAG + ".no.result.dialog";

    private static final String STR_EMPTY = "";
    /**
     * Joins an entry's id and res_id into the key the page sends to previewFile; for example, id 7
     * and res_id a1 give "7-a1".
     */
    private static final String STR_BAR = "-";

    /**
     * Intent extra holding the content that loadWebSetDivData puts into the page;
     * loadScanResourcePage reads the same extra again.
     */
    private static final String KEY_CONTENT_DATA_STR = "contentData";

    private static final String URL_LOCAL_ASSETS_HTML = "file:///android_asset/scan_qr_code_result_activity.html";
    /**
     * Name under which WebAppInterface is exposed to the page's scripts, which call it as
     * Android.previewFile(...) and so on.
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";

    /**
     * filePreViewName, currentFileUrl and currentFileResId carry the chosen entry from previewFile
     * and previewFileIfExist to onClick, which builds the DownloadKey only after the user
     * confirms. They hold the latest selection and are null until an entry is picked.
     */
    private String filePreViewName;
    private String currentFileUrl;
    private String currentFileResId;
    /**
     * Falls back to an empty DeviceInfo when the device JSON cannot be parsed; its id and the save
     * folder derived from it are used by downloads and open records.
     */
    private DeviceInfo scanDeviceInfo;
    private static final String KEY_SEARCH_RESULT_SERVER = "FromServer";
    private static final String KEY_SEARCH_RESULT_DB = "FromDB";
    /**
     * Both lists are replaced in onCreate by the intent extras, so either becomes null when its
     * extra is absent; previewFile checks both for null.
     */
    private ArrayList<SearchResultInfo> searchInfoArrayList = new ArrayList<>();
    private ArrayList<SearchDBResultInfo> searchDBResultInfoList = new ArrayList<>();
    /**
     * Latest started download, kept so that cancelling its progress dialog can reach it; each
     * startDownload overwrites it.
     */
    private ServerDownloadFileTask downloadTask;
    /**
     * Page index of the chosen entry, passed on to ImageDisplayActivity; it stays empty until
     * previewFile sets it.
     */
    private String pdfPage = STR_EMPTY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dbManager is inherited and may already exist. It is created here only when missing,
        // because the language setting on the next line reads from it.
        if (dbManager == null) {
            dbManager = new DBManager(getBaseContext());
        }

        AppInfo.setLanguage(getBaseContext(), dbManager.readCurrentLanguage());
        // The bridge is registered before the content is loaded further down, so the page can call
        // it once shown.
        Preconditions.checkNotNull(mWebView).addJavascriptInterface(new WebAppInterface(), JAVASCRIPT_INTERFACE_NAME);

        initActionBar();

        Intent intent = getIntent();
        String contentDataStr = intent.getStringExtra(KEY_CONTENT_DATA_STR);
        String deviceJsonStr = intent.getStringExtra("deviceJson");
        // Only the first object of the deviceJson array is used. A malformed string or an empty
        // array throws JSONException here and leaves an empty DeviceInfo instead.
        try {
            JSONArray jsonArray = new JSONArray(deviceJsonStr);
            scanDeviceInfo = JsonUtil.getDeviceInfo(jsonArray.getJSONObject(0));
        } catch (JSONException e) {
            scanDeviceInfo = new DeviceInfo();
        }
        // The unchecked casts replace the initial empty lists; a missing extra leaves the field
        // null.
        searchInfoArrayList = (ArrayList<SearchResultInfo>) intent.getSerializableExtra(KEY_SEARCH_RESULT_SERVER);
        searchDBResultInfoList = (ArrayList<SearchDBResultInfo>) intent.getSerializableExtra(KEY_SEARCH_RESULT_DB);
// show result list
        if (contentDataStr == null) {
            // Shown under TAG_ALERT_NO_RESULT_DIALOG, which onClick answers by finishing the
            // activity.
            this.showNoResultsErrorDialog();
        } else {
            this.loadWebSetDivData(contentDataStr);
        }
    }

    /**
     * Replaces the default title with a custom view. setActionBarListener then hides its search
     * and refresh buttons and wires the back button.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            setActionBarListener(actionBar);
        } else {
            // A missing action bar is reported with an internal-error dialog. Its tag is
            // ALERT_NORMAL_DIALOG_TAG, so onClick takes no action for it.
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
        }
    }

    /**
     * The back button ends the screen with RESULT_OK, the same result the hardware back key and
     * the page's goBack give.
     */
    private void setActionBarListener(ActionBar actionBar) {
        View view = actionBar.getCustomView();
        TextView actionBarTextView = (TextView) view.findViewById(R.id.action_bar_title);
        actionBarTextView.setText(R.string.scan_title_item);
        view.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        view.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);
        view.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void showNoResultsErrorDialog() {
        DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_NO_RESULT_DIALOG);
    }

    /**
     * Decides between opening a local copy and offering a download. The local path is the device
     * and user save folder plus the file name taken from res_url. When that file exists, it opens
     * at once with a key built with true; otherwise storage and then network are checked before
     * the download dialog. A null folder stops with an internal-error dialog.
     */
    private void previewFileIfExist(String res_url, String previewFilePath, String key, String resFileSize) {
        String filePath = getFileName(res_url);
        String nFilePath = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(scanDeviceInfo), Preconditions.checkNotNull(userInfo));
        if (nFilePath == null) {
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
            return;
        }
        nFilePath += filePath;
        File file = new File(nFilePath);
        if (file.exists()) {
            DownloadKey downloadKey = DownloadKey.createDownloadKey(res_url, key, true, previewFilePath);
            downloadKey.setFilePath(nFilePath);
            intentToPreviewFile(downloadKey);
        } else {
            int canDoFileDownloadCode = FileUtil.checkSdCard(getBaseContext());

            // Code 4 leads to the storage-permission dialog, and codes 1 and 2 to the low-storage
            // dialog. Any other code goes on to the network check.
            if (4 == canDoFileDownloadCode) {

                DialogFactory.createNOStoragePermissionDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);

            } else if (2 == canDoFileDownloadCode || 1 == canDoFileDownloadCode) {

                DialogFactory.createLocalStorageLessDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);

            } else if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
            } else {
                // Set only on this path, right before the dialog whose positive button in onClick
                // reads it.
                currentFileResId = key;
                DialogFactory.createFileDownloadDialog(getBaseContext(), resFileSize).show(getSupportFragmentManager(), TAG_ALERT_FILE_DOWNLOAD_DIALOG);
            }
        }
    }

    /**
     * Back ends the screen with RESULT_OK, but the event is still passed to super.onKeyUp
     * afterwards; other keys go only to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the download progress dialog cancels work, and only after a download has been started.
     */
    @Override
    public void onCancel(ProgressDialogFragment progressDialogFragment) {
        String tag = progressDialogFragment.getTag();
        if (TAG_DOWNLOAD_PROGRESS_DIALOG.equals(tag) && downloadTask != null) {
            downloadTask.onCancelled();
        }
    }

    /**
     * The tag checks are separate ifs rather than one chain, and each tag matches at most one of
     * them. A negative answer just dismisses the dialog.
     */
    @Override
    public void onClick(AlertDialogFragment alertDialogFragment, int which) {
        String tag = alertDialogFragment.getTag();
        if (TAG_ALERT_FILE_DOWNLOAD_DIALOG.equals(tag)) {
            if (AlertDialog.BUTTON_POSITIVE == which) {
                // This dialog builds its key with false and the file's res_id. The no-subtitles
                // dialog below passes true and the device id.
                DownloadKey downloadKey = DownloadKey.createDownloadKey(Preconditions.checkNotNull(currentFileUrl), currentFileResId, false, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                alertDialogFragment.dismiss();
            }
        }
        if (TAG_ALERT_NO_SUBTITLES_DIALOG.equals(tag)) {
            if (AlertDialog.BUTTON_POSITIVE == which) {
                DownloadKey downloadKey = DownloadKey.createDownloadKey(Preconditions.checkNotNull(currentFileUrl), Preconditions.checkNotNull(scanDeviceInfo).getId(), true, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                alertDialogFragment.dismiss();
            }
        }
        // Finishing here is what closes the screen after the no-result dialog from onCreate.
        if (TAG_ALERT_NO_RESULT_DIALOG.equals(tag)) {
            finish();
            alertDialogFragment.dismiss();
        }
    }


    /**
     * Opens text files in FileDisplayActivity. Each display activity started from this screen gets
     * the key plus an isFromScanResult extra of "scan".
     */
    private void intentToPreviewLocalFile(DownloadKey downloadKey) {
        Intent intent = new Intent(getBaseContext(), FileDisplayActivity.class);
        intent.putExtra("intent_download_key", downloadKey);
        intent.putExtra("isFromScanResult", "scan");
        startActivity(intent);
    }

    /**
     * Images and PDFs both come here. Below KitKat, the file goes to an outside viewer instead,
     * and pdfPage is not passed on.
     */
    private void intentToPreviewLocalImage(DownloadKey downloadKey) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intentToPreviewFileWithOS(new File(Preconditions.checkNotNull(downloadKey.getFilePath())));
        } else {
            Intent intent = new Intent(getBaseContext(), ImageDisplayActivity.class);
            intent.putExtra("intent_download_key", downloadKey);
            intent.putExtra("pdf_index_page",pdfPage);
            intent.putExtra("isFromScanResult", "scan");
            startActivity(intent);
        }
    }

    /**
     * Lets the system choose an app by the MIME type from FileUtil, using a file URI for the local
     * path.
     */
    private void intentToPreviewFileWithOS(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtil.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    private void intentToPreviewVideo(DownloadKey downloadKey) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("intent_download_key", downloadKey);
        intent.putExtra("isFromScanResult", "scan");
        startActivity(intent);
    }

    /**
     * Downloads the key's file from S3 into the device and user save folder. The task shows its
     * progress dialog under TAG_DOWNLOAD_PROGRESS_DIALOG, which onCancel looks for. It runs on the
     * AsyncTask thread pool, so it does not wait behind tasks on the serial executor.
     */
    private void startDownload(DownloadKey downloadKey) {
        String localFolder = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(scanDeviceInfo), Preconditions.checkNotNull(userInfo));
        S3DownloadAdapter downloadAdapter = new S3DownloadAdapter(
                getBaseContext(),
                S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),
                S3Constants.getDownloadRegions(),
                downloadKey,
                localFolder
        );

        downloadAdapter.setResultListener(getDownloadResultListener());
        ProgressDialogFragment progressDialogFragment = DialogFactory.createDownloadProgressDialog(getBaseContext());
        ServerDownloadFileTask serverDownloadFileTask = new ServerDownloadFileTask(progressDialogFragment, getSupportFragmentManager(), downloadAdapter);
        serverDownloadFileTask.setDialogTag(TAG_DOWNLOAD_PROGRESS_DIALOG);
        downloadTask = serverDownloadFileTask;
        serverDownloadFileTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ServerAdapterBase.OnDownloadResultListener getDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onDownloadCompleted(DownloadKey downloadKey) {
                // The path is rebuilt from the save folder and the file name of the content
                // download key, then stored on the key so intentToPreviewFile can check and route
                // it.
                String newFolder = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(scanDeviceInfo), Preconditions.checkNotNull(userInfo));
                newFolder += FileUtil.getFileName(Preconditions.checkNotNull(downloadKey.getContentDownloadKey()));
                downloadKey.setFilePath(newFolder);
                intentToPreviewFile(downloadKey);
            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errorCode) {
                showErrorDialogByErrorCode(errorCode);
            }

            @Override
            public void onAllDownloadFinish(List<DownloadKey> downloadKeyList) {

            }
        };
    }

    /**
     * ERROR_NO_DATA gets the no-result dialog, but under TAG, which onClick does not match, so the
     * screen stays open. Other codes go to the base class handler with TAG.
     */
    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        if (errorCode.equals(ServerCodeEnum.ERROR_NO_DATA)) {
            DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), TAG);
        } else {
            super.showErrorDialogByErrorCode(errorCode, TAG);
        }
    }

    /**
     * Routes by extension, matched case-insensitively on a lower-cased copy of the path; the key
     * keeps the original. Files ending in .mp4 play in VideoPlayActivity; .png, .jpg, .bmp, .gif
     * and .pdf go to the image viewer; .txt goes to FileDisplayActivity; anything else goes to an
     * outside app. For example, "Manual.PDF" becomes "manual.pdf" and goes to
     * intentToPreviewLocalImage. The open is recorded first, and only when the file exists.
     */
    private void intentToPreviewFile(DownloadKey downloadKey) {
        String filePath = downloadKey.getFilePath();

        File file = new File(Preconditions.checkNotNull(filePath));
        if (file.exists()) {
            saveFileInformation(downloadKey);
            filePath = filePath.toLowerCase();
            if (filePath.endsWith(".mp4")) {
                intentToPreviewVideo(downloadKey);
            } else if (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".bmp") || filePath.endsWith(".gif")) {
                intentToPreviewLocalImage(downloadKey);
            } else if (filePath.endsWith(".txt")) {
                intentToPreviewLocalFile(downloadKey);
            } else if (filePath.endsWith(".pdf")) {
                intentToPreviewLocalImage(downloadKey);
            } else {
                intentToPreviewFileWithOS(file);
            }
        } else {
            DialogFactory.createFileNotExistDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_FILE_NOT_FOUND_DIALOG);
        }
    }

    /**
     * Stores this open in the local database and gets back all stored open records as one string,
     * with extra_info always empty here, then sends them.
     */
    private void saveFileInformation(DownloadKey downloadKey) {
        UseInfoCollectUtil useInfoCollectUtil = new UseInfoCollectUtil(getBaseContext(), Preconditions.checkNotNull(dbManager));
        String file_id = Preconditions.checkNotNull(downloadKey.getId());
        String extra_info = "";
        String user_name = Preconditions.checkNotNull(userInfo).getUserName();
        String device_id = Preconditions.checkNotNull(scanDeviceInfo).getId();
        String fileInformation = useInfoCollectUtil.saveAndReadAllOpenFileInfo(file_id, extra_info, user_name, device_id);
        sendOpenFileTimes(fileInformation);
    }


    /**
     * Nothing is sent when the records read back as an empty string, "[]" or {"data":[]}.
     * Otherwise they go to the server without a progress dialog, and getSetOpenFileTimesResult
     * handles the reply.
     */
    private void sendOpenFileTimes(String openFileTimes) {
        if (openFileTimes.equals(STR_EMPTY) || openFileTimes.equals("[]") || openFileTimes.equals("{\"data\":[]}")) {
        } else {
            com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection httpConnectionAsyncTask = HttpConnectionFactory.createSetFileOpenTimes(version, openFileTimes);
            executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnectionAsyncTask, getSetOpenFileTimesResult());
        }
    }

    /**
     * On a successful reply, the stored records are deleted and read again, and anything left is
     * sent in turn. This repeats until the read comes back empty. Any other code leaves the
     * records in place.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSetOpenFileTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter resultParameter, String outPutText) {
                switch (resultParameter.getErrorCode()) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        Preconditions.checkNotNull(dbManager).deleteOpenFileTimes();
                        String openFileTimes = Preconditions.checkNotNull(dbManager).readOpenFileTimes();
                        sendOpenFileTimes(openFileTimes);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String fragmentTag) {
        return null;
    }

    @Override
    protected String getLocalAssetsUrl() {
        return URL_LOCAL_ASSETS_HTML;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String fragmentTag) {
        return null;
    }

    public class WebAppInterface {

        @JavascriptInterface
        public void loadScanResourcePage() {
            String contentDataStr = getIntent().getStringExtra(KEY_CONTENT_DATA_STR);
            loadWebSetDivData(contentDataStr);
        }

        @JavascriptInterface
        public void goBack() {
            setResult(Activity.RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void previewFile(String fileKey) {

            if (searchInfoArrayList != null) {
                for (int i = 0; i < searchInfoArrayList.size(); i++) {
                    if ((searchInfoArrayList.get(i).getId() + STR_BAR + searchInfoArrayList.get(i).getRes_id()).equals(fileKey)) {
                        currentFileUrl = searchInfoArrayList.get(i).getRes_url();
                        filePreViewName = JsonUtil.reBackToOriganData(searchInfoArrayList.get(i).getName());
                        pdfPage = searchInfoArrayList.get(i).getPage();
                        previewFileIfExist(searchInfoArrayList.get(i).getRes_url(), filePreViewName, searchInfoArrayList.get(i).getRes_id(), searchInfoArrayList.get(i).getFile_size());
                        break;
                    }
                }
            }
            if (searchDBResultInfoList != null) {
                for (int i = 0; i < searchDBResultInfoList.size(); i++) {
                    if ((searchDBResultInfoList.get(i).getId() + STR_BAR + searchDBResultInfoList.get(i).getRes_id()).equals(fileKey)) {
                        currentFileUrl = searchDBResultInfoList.get(i).getRes_url();
                        filePreViewName = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getName());
                        pdfPage = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getPage());
                        previewFileIfExist(searchDBResultInfoList.get(i).getRes_url(), filePreViewName, searchDBResultInfoList.get(i).getRes_id(), searchDBResultInfoList.get(i).getFileSize());
                        break;
                    }
                }
            }
        }


        @JavascriptInterface
        public String getButtonValueString(String brKey) {
            return BrStringMapUtil.getScanValueString(getBaseContext(), brKey);
        }
    }
}
