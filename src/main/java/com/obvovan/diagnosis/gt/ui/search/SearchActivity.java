/*
 * Runs a search screen whose UI is a bundled HTML page in the base class's WebView, and that page
 * calls back into the activity through the WebAppInterface bridge. Hot keyword and search requests
 * each pair a server connection with a local database query. Their listeners render the returned
 * JSON into the page, rebuild the result lists and cache server data in the database. Picking a
 * result looks it up in those lists, then either opens a saved copy or confirms and runs an S3
 * download before routing the file by extension to a viewer. Open and search statistics are saved
 * locally and resent while any remain, and credential errors log the user out.
 */
package com.obvovan.diagnosis.gt.ui.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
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
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog listener interfaces so that progress-dialog cancels and alert-dialog
 * button clicks come back here. onCancel and onClick tell them apart only by the fragment tag each
 * dialog was shown with, which is why the tag constants below must match the tags used when
 * showing.
 */
public class SearchActivity extends BaseWebActivity implements ProgressDialogFragment.OnCancelListener, AlertDialogFragment.OnClickListener {

    private static final String TAG = "Tag." + SearchActivity.class.getSimpleName();
    /**
     * Name under which the bridge object is exposed to the page's JavaScript, so page scripts
     * reach it as Android, for example Android.loadData().
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    private static final String ALERT_NORMAL_DIALOG_TAG = TAG + ".normal.dialog.show";
    /**
     * Passed as the tag of the search task in loadSearchResourcePage; onCancel matches it to
     * cancel connectionAsyncTask.
     */
    private static final String TAG_PROGRESS_SEARCH_FILE_NAME = TAG + ".search.file.name.progress.dialog";
    private static final String TAG_ALERT_FILE_DOWNLOAD_DIALOG = TAG + ".file.download.dialog";
    private static final String TAG_ALERT_NO_SUBTITLES_DIALOG = TAG + ".no.subtitles.dialog";
    private static final String TAG_ALERT_FILE_NOT_FOUND_DIALOG = TAG + ".file.not.found.dialog";
    /**
     * Set on the download progress dialog in startDownload so that onCancel can find downloadTask.
     */
    private static final String TAG_DOWNLOAD_PROGRESS_DIALOG = TAG + ".download.progress.dialog";
    /**
     * Shared by the expired-password and unique-id error dialogs; onClick opens the login screen
     * for any button pressed on a dialog with this tag.
     */
    private static final String TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog";
    private static final String TAG_SEND_SEARCH_RECORD = ".send.search.record";
    private static final String STR_EMPTY = "";
    private static final String STR_BAR = "-";
    /**
     * Matched with contains rather than equals, so a response carrying this object anywhere in its
     * text is treated as having no results.
     */
    private static final String SEARCH_NO_RESULT_FlAG = "{\"result\":\"0\"}";
    private static final String URL_LOCAL_ASSETS_HTML = "file:///android_asset/search_activity.html";
    /**
     * Selection state for the download dialog: previewFile sets the URL and display name, and
     * previewFileIfExist sets the resource id just before showing the dialog. onClick reads all
     * three when the user confirms, so the download is for the item that opened the dialog.
     */
    private String currentFileUrl;
    private String currentFileResId;
    private String filePreViewName;
    /**
     * Page to open, copied from the chosen result and passed to ImageDisplayActivity together with
     * images and PDFs.
     */
    private String pdfPage = STR_EMPTY;
    /**
     * Device identifier read in onCreate and sent with both the hot keyword and the search
     * requests.
     */
    private String uniqueID = STR_EMPTY;

    private static final String ENCODE_UTF_8 = "UTF-8";
    private static final String HOT_KEYWORD = "hotKeyword";
    /**
     * Sent as the keyword count of the hot keyword request, and compared with the response text
     * before the keyword cache is rewritten.
     */
    private static final String KEY_WORD_COUNT = "";
    /**
     * Kept so that cancelling the download progress dialog can reach the running download.
     */
    private ServerDownloadFileTask downloadTask;
    /**
     * Last search task started by the page, kept so that cancelling the search progress dialog can
     * stop it.
     */
    private AwsConnectionAsyncTask connectionAsyncTask;
    /**
     * Results of the last search, filled by data origin: server results go to the first list and
     * database results to the second. previewFile looks the page's item ids up in both lists.
     */
    ArrayList<SearchResultInfo> searchResultInfoList = new ArrayList<SearchResultInfo>();
    ArrayList<SearchDBResultInfo> searchDBResultInfoList = new ArrayList<SearchDBResultInfo>();
    /** 如果页面有这个值不为空就证明是手册页面打开的查找逻辑 */
    private String manualTypeId = STR_EMPTY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();
        manualTypeId = getIntent().getStringExtra("manualTypeId");
        // Normalised to STR_EMPTY when the extra is absent, so the many manualTypeId.equals calls
        // below never run on null.
        if (manualTypeId == null) {
            manualTypeId = STR_EMPTY;
        }
        // The WebView comes from the base class; the bridge is added only when it exists, and
        // without it the page has no way to call back.
        if (null != mWebView) {
            mWebView.addJavascriptInterface(new WebAppInterface(), JAVASCRIPT_INTERFACE_NAME);
        }
    }

    /**
     * Builds the listener for hot keyword results, which can arrive from the server or from the
     * local cache. It draws the keyword labels into the page, refreshes the cache from server data
     * and handles failures.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForGetKeywordList() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter parameterDataBean, String hostFlag) {
                if (parameterDataBean.isSuccessful()) {
                    String hotKeyword = Preconditions.checkNotNull(parameterDataBean.getContentValue());
                    // A body containing both <head> and <body> is treated as an HTML page rather
                    // than JSON, and the page just gets the empty label node.
                    if (hotKeyword.contains("<head>") && hotKeyword.contains("<body>")) {
                        loadWebNullLabelNode();
                    } else {
                        // The page is cleared before parsing so labels from an earlier load are
                        // not kept; if parsing then fails, the catch fills the page with the empty
                        // label node instead.
                        clearWebViewPage();
                        try {
                            JSONObject hotKeyJSONLab = new JSONObject(hotKeyword);
                            // getJSONArray throws JSONException when the hotKeyword key is missing
                            // or is not an array, which lands in the catch. For
                            // {"hotKeyword":["toner","jam"]} the loop adds label "0" with toner
                            // and label "1" with jam.
                            JSONArray hotKeyWordJson = hotKeyJSONLab.getJSONArray(HOT_KEYWORD);
                            if (hotKeyWordJson != null && hotKeyWordJson.length() > 0) {
                                // The whole response text is passed once before the per-keyword
                                // labels are added; an empty array adds nothing and leaves the
                                // page cleared.
                                loadWebAddSearchLabel(Preconditions.checkNotNull(hotKeyword));
                                for (int i = 0; i < hotKeyWordJson.length(); i++) {
                                    String keyword = hotKeyWordJson.getString(i);
                                    addWebAddSearchLabel(Integer.toString(i), keyword);
                                }
                            }
                            // Only server data is cached. The stored keywords for this user, model
                            // and country are deleted before the new response is written, so the
                            // cache holds a single copy, and data that was read from the database
                            // is never written back.
                            if (parameterDataBean.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)
                                    && !hotKeyword.equals(KEY_WORD_COUNT)) {
                                Preconditions.checkNotNull(dbManager).hotKeywordDeleteAll(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                                        AppInfo.getCountry());
                                Preconditions.checkNotNull(dbManager).writeHotKeyword(hotKeyword, Preconditions.checkNotNull(deviceInfo).getModelName(), Preconditions.checkNotNull(userInfo).getUserName(),
                                        AppInfo.getCountry());
                            }
                        } catch (JSONException e) {
                            loadWebNullLabelNode();
                        }
                    }
                } else if (parameterDataBean.isFailure()) {
                    // Credential failures wipe this user's cached search results and log out
                    // before showing a dialog tagged TAG_USER_LOGIN_DIALOG. Every other failure
                    // just shows the empty label node. Unlike showErrorDialogByErrorCode, this
                    // switch has no ERROR_NO_DATA case and no base-class fallback.
                    ServerCodeEnum errorCode = parameterDataBean.getErrorCode();
                    switch (errorCode) {
                    case ERROR_NO_DOWNLOAD_PERMISSION:
                    case ERROR_VALIDATION_FAILED:
                    case ERROR_PASSWORD_WRONG_EXCEPTION:
                    	Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                                AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        DialogFactory.createUserPassWordOverdueDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                        break;
                    case ERROR_UNIQUE_ID_EXCEPTION:
                    	Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                                AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        DialogFactory.createUniqueIdErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                        break;
                    default:
                        loadWebNullLabelNode();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Builds the listener for search results. It rebuilds the lists used by previewFile, caches
     * server results in the database and hands the raw JSON to the page.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForSearch() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter parameterDataBean, String hostFlag) {
                if (parameterDataBean.isSuccessful()) {
                    String jsonData = Preconditions.checkNotNull(parameterDataBean.getContentValue());
                    // The no-result dialog is shown and the page switches to its empty state; the
                    // result lists keep their previous contents in this branch.
                    if (jsonData.contains(SEARCH_NO_RESULT_FlAG)) {
                        DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                        loadNoSearchResult();
                    } else {
                        // Both lists are emptied first because only the one matching the data
                        // origin is reassigned. For example, a database result arriving after a
                        // server result leaves searchResultInfoList empty, so previewFile cannot
                        // match items from the earlier search.
                        searchResultInfoList.clear();
                        searchDBResultInfoList.clear();
                        if (parameterDataBean.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            com.support.brother.sqlite.analysis.infomation.InfoBase[] jsonParse = parameterDataBean.getInfoList();
                            searchResultInfoList = JsonUtil.asSearchResultInfoList(jsonParse);
                        } else {
                            searchDBResultInfoList = JsonUtil.asSearchDBResultInfoList(parameterDataBean.getInfoList());
                            for (SearchDBResultInfo info : searchDBResultInfoList) {
                                // Database rows whose size is stored as an empty string or as the
                                // text null get their size looked up by country, model, user,
                                // res_id and manualTypeId. The download dialog then shows that
                                // size.
                                if (info.getFileSize().equals(STR_EMPTY) || info.getFileSize().equals("null")) {
                                    info.setFileSize(Preconditions.checkNotNull(dbManager).getFileSizeById(AppInfo.getCountry(), Preconditions.checkNotNull(deviceInfo).getModelName(), Preconditions.checkNotNull(userInfo).getUserName(), info.getRes_id(), manualTypeId));
                                }
                            }
                        }
                        // 直接从服务器获取的资料
                        if (parameterDataBean.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            // The last argument is manualTypeId when the search came from a manual
                            // page; otherwise it is the country, so server results are stored
                            // under one or the other key.
                            if(!manualTypeId.equals(STR_EMPTY))
                            {
                                Preconditions.checkNotNull(dbManager).writeSearchResult(searchResultInfoList, Preconditions.checkNotNull(userInfo).getUserName(),
                                        Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(),manualTypeId);
                            }
                            else
                            {
                                Preconditions.checkNotNull(dbManager).writeSearchResult(searchResultInfoList, Preconditions.checkNotNull(userInfo).getUserName(),
                                        Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(),AppInfo.getCountry());
                            }
                        }
                        // The page receives the raw response text, not the parsed lists, and
                        // previewFile expects the page to send back ids of the form id-res_id.
                        loadWebSetDivData(jsonData);
                    }
                } else if(parameterDataBean.isFailure()){
                    // The page is switched to the no-result state before the error dialog for the
                    // code is chosen.
                    loadNoSearchResult();
                    showErrorDialogByErrorCode(parameterDataBean.getErrorCode(), ALERT_NORMAL_DIALOG_TAG);
                }
            }
        };
    }

    /**
     * This method is used to show different dialog by different error code.
     *
     * @param errorCode
     *            Error code from service.
     */
    @Override
    protected void showErrorDialogByErrorCode(ServerCodeEnum errorCode, String tag) {
        // The passed tag is used only in the default case. The credential cases always use
        // TAG_USER_LOGIN_DIALOG so that onClick routes them to login, and ERROR_NO_DATA always
        // uses TAG.
        switch (errorCode) {
        case ERROR_NO_DOWNLOAD_PERMISSION:
        case ERROR_VALIDATION_FAILED:
        case ERROR_PASSWORD_WRONG_EXCEPTION:
            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                    AppInfo.getCountry());
            Preconditions.checkNotNull(dbManager).userCurrentLogout();
            DialogFactory.createUserPassWordOverdueDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
            break;
        case ERROR_UNIQUE_ID_EXCEPTION:
            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(),
                    AppInfo.getCountry());
            Preconditions.checkNotNull(dbManager).userCurrentLogout();
            DialogFactory.createUniqueIdErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
            break;
        case ERROR_NO_DATA:
            DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), TAG);
            break;
        default:
            super.showErrorDialogByErrorCode(errorCode, tag);
            break;
        }
    }

    /**
     * This method is used to show preview file.
     *
     * @param fileUrl
     *            The file needed to preview.
     * @param previewName
     *            The display name of the file.
     */
    private void previewFileIfExist(String fileUrl, String previewName, String file_id, String fileSize) {
        // The local path is the save folder for this device and user plus the name getFileName
        // takes from the URL. A file downloaded earlier under that name is therefore found here
        // and opened without another download.
        String fileName = getFileName(fileUrl);
        String localPath = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo), Preconditions.checkNotNull(userInfo));
        // With no save folder, only the internal error dialog is shown and nothing is opened or
        // downloaded.
        if (localPath == null) {
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
            return;
        }
        String localFilePath = localPath + fileName;

        File fileLocal = new File(localFilePath);
        if (fileLocal.exists()) {
            // The existing local file is opened directly with no network use; this key takes
            // file_id, as the download path in onClick does.
            DownloadKey downloadKey = DownloadKey.createDownloadKey(fileUrl, file_id, true, previewName);
            downloadKey.setFilePath(localFilePath);
            intentToPreviewFile(downloadKey);

        } else {
            // show confirm dialog.
            int sdCardState = FileUtil.checkSdCard(getBaseContext());
            // Checks run in a fixed order: network first, then storage state, so with no network
            // the storage state is never reported. A state of 4 shows the storage permission
            // dialog, 2 or 1 shows the low storage dialog, and any other value goes on to the
            // download confirmation.
            if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            } else if (4 == sdCardState) {
                DialogFactory.createNOStoragePermissionDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            } else if (2 == FileUtil.checkSdCard(getBaseContext()) || 1 == FileUtil.checkSdCard(getBaseContext())) {
                DialogFactory.createLocalStorageLessDialog(getBaseContext()).show(getSupportFragmentManager(), ALERT_NORMAL_DIALOG_TAG);
                return;
            } else {
                // Stored for onClick, which builds the download key once the user confirms;
                // fileSize is used only for the dialog text.
                currentFileResId = file_id;
                AlertDialogFragment fragment = DialogFactory.createFileDownloadDialog(getBaseContext(), fileSize);
                fragment.show(getSupportFragmentManager(), TAG_ALERT_FILE_DOWNLOAD_DIALOG);
            }
        }
    }

    private void intentToPreviewLocalFile(DownloadKey key) {
        // Text files are shown in FileDisplayActivity, which gets the whole key under
        // intent_download_key.
        Intent intent = new Intent(this, FileDisplayActivity.class);
        intent.putExtra("intent_download_key", key);
        startActivity(intent);
    }

    /**
     * This method is used for preview image in local storage.
     *
     */
    private void intentToPreviewLocalImage(DownloadKey key) {
        // Before KITKAT, images and PDFs are handed to an outside viewer through a file URI. From
        // KITKAT on, ImageDisplayActivity receives the key, the page held in pdfPage and
        // manualTypeId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intentToPreviewFileWithOS(new File(Preconditions.checkNotNull(key.getFilePath())));
        } else {
            Intent intent = new Intent(getBaseContext(), ImageDisplayActivity.class);
            intent.putExtra("intent_download_key", key);
            intent.putExtra("pdf_index_page", pdfPage);
            intent.putExtra("manualTypeId", manualTypeId);
            startActivity(intent);
        }
    }

    /**
     * This method is used for preview file with OS.
     *
     * @param file
     *            which user want to watch.
     */
    private void intentToPreviewFileWithOS(File file) {
        Intent intent = new Intent();
        // With ACTION_VIEW and the MIME type from FileUtil, the system picks an installed app
        // registered for that type to show the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set intent action.
        intent.setAction(Intent.ACTION_VIEW);
        // Set MIME type and file path.
        String fileMIMEType = FileUtil.getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), fileMIMEType);

        // Start the activity.
        startActivity(intent);
    }

    private void intentToPreviewVideo(DownloadKey key) {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("intent_download_key", key);
        startActivity(intent);
    }

    private void startDownload(DownloadKey key) {
        // Uses the same save folder that previewFileIfExist checks, so a finished download is
        // found there on the next preview.
        String folder = FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo), Preconditions.checkNotNull(userInfo));

        S3DownloadAdapter downloadAdapter = new S3DownloadAdapter(getBaseContext(), S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(), S3Constants.getDownloadRegions(), key, folder);
        // The listener is attached before the task starts, so completion and failure both come
        // back to this activity.
        downloadAdapter.setResultListener(getDownloadResultListener());

        ProgressDialogFragment fragment = DialogFactory.createDownloadProgressDialog(getBaseContext());

        downloadTask = new ServerDownloadFileTask(fragment, getSupportFragmentManager(), downloadAdapter);
        // This tag lets onCancel find the task when the user cancels the progress dialog.
        downloadTask.setDialogTag(TAG_DOWNLOAD_PROGRESS_DIALOG);
        // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ServerAdapterBase.OnDownloadResultListener getDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onDownloadCompleted(DownloadKey key) {
                // The path is rebuilt from the save folder and the name taken from the content
                // download key, as previewFileIfExist builds it. intentToPreviewFile then checks
                // that the file exists before opening it.
                key.setFilePath(FileUtil.getLocalSaveFolder(Preconditions.checkNotNull(deviceInfo), Preconditions.checkNotNull(userInfo)) + getFileName(Preconditions.checkNotNull(key.getContentDownloadKey())));
                intentToPreviewFile(key);
            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errorCode) {
                // Download failures use the same error mapping as searches, so an expired login
                // during a download also logs the user out.
                showErrorDialogByErrorCode(errorCode, ALERT_NORMAL_DIALOG_TAG);
            }

            @Override
            public void onAllDownloadFinish(List<DownloadKey> downloadKey) {
            }
        };
    }

    /**
     * This method is used for preview local file on mobile.
     *
     * @param downloadKey
     *            key of file to be preview.
     */
    private void intentToPreviewFile(DownloadKey downloadKey) {
        String localFilePath = downloadKey.getFilePath();
        File fileLocal = new File(Preconditions.checkNotNull(localFilePath));
        // Checked again because this is reached both for saved files and after downloads; a
        // missing file shows the not-found dialog and records nothing.
        if (fileLocal.exists()) {
            String localPath = localFilePath.toLowerCase();
            // The open is recorded and the statistics are sent before any viewer starts, whatever
            // the file type.
            saveFileInformation(downloadKey);
            // Matching uses the lowercased path, so Guide.PDF becomes guide.pdf and goes to the
            // image viewer like other PDFs. Extensions not listed fall through to the system
            // viewer.
            if (localPath.endsWith(".mp4")) {
                intentToPreviewVideo(downloadKey);
            } else if (localPath.endsWith(".png") || localPath.endsWith(".jpg") || localPath.endsWith(".bmp") || localPath.endsWith(".gif")) {
                intentToPreviewLocalImage(downloadKey);
            } else if (localPath.endsWith(".txt")) {
                intentToPreviewLocalFile(downloadKey);
            } else if (localPath.endsWith(".pdf")) {
                intentToPreviewLocalImage(downloadKey);
            } else {
                intentToPreviewFileWithOS(fileLocal);
            }
        } else {
            DialogFactory.createFileNotExistDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_FILE_NOT_FOUND_DIALOG);
        }
    }

    /**
     * save the file information.
     *
     * @param downloadKey
     *            the preview file information.
     */
    private void saveFileInformation(DownloadKey downloadKey) {
        UseInfoCollectUtil collect = new UseInfoCollectUtil(getBaseContext(), Preconditions.checkNotNull(dbManager));
        // The text returned here is handed to sendOpenFileTimes, which sends it unless it is one
        // of the empty forms it checks.
        String openFileBefore = collect.saveAndReadAllOpenFileInfo(Preconditions.checkNotNull(downloadKey.getId()),manualTypeId, Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getId());
        sendOpenFileTimes(openFileBefore);
    }

    private void sendOpenFileTimes(String infoCollect) {
        // Nothing is sent when the text is an empty string, an empty JSON array or a data object
        // holding an empty array.
        if (!infoCollect.equals("") && !infoCollect.equals("[]") && !infoCollect.equals("{\"data\":[]}")) {
            executeTaskForGetDataFromAWSWithOutProgressDialog(HttpConnectionFactory.createSetFileOpenTimes(version, infoCollect), getSetOpenFileTimesResult());
        }
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getSetOpenFileTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameterDataBean, String isSuccess) {
                // Acts only on SERVER_RECEIVED_SUCCESSFULLY. The sent records are deleted and the
                // table is read again, and anything left is sent in another round. Rounds repeat
                // until a read gives one of the empty forms or the server answers with another
                // code.
                ServerCodeEnum errorCode = parameterDataBean.getErrorCode();
                switch (errorCode) {
                case SERVER_RECEIVED_SUCCESSFULLY:
                    Preconditions.checkNotNull(dbManager).deleteOpenFileTimes();
                    String resultFileTestBack = Preconditions.checkNotNull(dbManager).readOpenFileTimes();
                    // If had no data to save it.
                    sendOpenFileTimes(resultFileTestBack);
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // Every tag gets the same file-list progress dialog; the tags matter only to onCancel.
        return DialogFactory.createFileListProgressDialog(getBaseContext());
    }

    /**
     * This method will be processed when back key been pressed.
     *
     * @return boolean if true,the key has not been process any more; if false,continue processing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity, setting RESULT_OK when it was opened from a manual page, the
        // same as goBack from the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!manualTypeId.equals(STR_EMPTY))
            {
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onCancel(ProgressDialogFragment fragment) {
        // The tag tells the two cancellable progress dialogs apart; a null task means nothing of
        // that kind was started.
        String tag = fragment.getTag();
        if (TAG_DOWNLOAD_PROGRESS_DIALOG.equals(tag)) {
            if (downloadTask != null) {
                downloadTask.onCancelled();
            }
        }
        if (TAG_PROGRESS_SEARCH_FILE_NAME.equals(tag)) {
            if (connectionAsyncTask != null) {
                connectionAsyncTask.canceled(true);
            }
        }
    }

    @Override
    public void onClick(AlertDialogFragment fragment, int which) {
        String tag = fragment.getTag();
        if (TAG_ALERT_FILE_DOWNLOAD_DIALOG.equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Needs currentFileUrl and filePreViewName from previewFile and currentFileResId
                // from previewFileIfExist; checkNotNull throws if the dialog was reached without
                // the first two.
                DownloadKey downloadKey = DownloadKey.createDownloadKey(Preconditions.checkNotNull(currentFileUrl), currentFileResId, false, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                fragment.dismiss();
            }
        }
        if (TAG_ALERT_NO_SUBTITLES_DIALOG.equals(tag)) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // Unlike the download dialog, the key is created with the device id and with true
                // for the third argument.
                DownloadKey downloadKey = DownloadKey.createDownloadKey(Preconditions.checkNotNull(currentFileUrl), Preconditions.checkNotNull(deviceInfo).getId(), true, Preconditions.checkNotNull(filePreViewName));
                startDownload(downloadKey);
            } else {
                fragment.dismiss();
            }
        }
        // Both credential error dialogs use this tag, and any button on them leads to the login
        // screen.
        if (TAG_USER_LOGIN_DIALOG.equals(tag)) {
            toUserLoginActivity();
        }
    }

    private void toUserLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        intent.putExtra("FromActivity", "NoPermission");
        startActivity(intent);
    }

    private void saveSearchRecordAndSend(String searchKeyWord) {
        UseInfoCollectUtil collect = new UseInfoCollectUtil(getBaseContext(), Preconditions.checkNotNull(dbManager));
        // The keyword arrives URL-encoded from loadSearchResourcePage, and the returned text is
        // sent only when it is not one of the empty forms.
        String openFileBefore = collect.saveAndReadSearchRecord(searchKeyWord, "1", manualTypeId, Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getId());
        sendSearchRecord(openFileBefore);
    }

    private void sendSearchRecord(String infoCollect) {
        if (!infoCollect.equals("") && !infoCollect.equals("[]") && !infoCollect.equals("{\"data\":[]}")) {
        	// Goes through the tagged task helper with TAG_SEND_SEARCH_RECORD, unlike open counts,
        	// which use the helper without a progress dialog.
        	executeSearchTaskForGetData(TAG_SEND_SEARCH_RECORD, HttpConnectionFactory.createSearchTimes(version, infoCollect), getSendSearchRecordResult());
        }
    }
    
    private AwsConnectionAsyncTask.OnParameterResultListener getSendSearchRecordResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameterDataBean, String isSuccess) {
                // Same repeat-until-empty loop as getSetOpenFileTimesResult, run over the search
                // record table.
                ServerCodeEnum errorCode = parameterDataBean.getErrorCode();
                switch (errorCode) {
                case SERVER_RECEIVED_SUCCESSFULLY:
                    Preconditions.checkNotNull(dbManager).deleteSearchRecord();
                    String resultFileTestBack = Preconditions.checkNotNull(dbManager).readSearchRecord();
                    // If had no data to save it.
                    sendSearchRecord(resultFileTestBack);
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // No query is chosen by tag here; loadData and loadSearchResourcePage pass their
        // DBConnectionUtil directly.
        return null;
    }

    /**
     * to display Page.
     */
    @Override
    protected String getLocalAssetsUrl() {
        // The base class loads this bundled page, and its scripts call the bridge methods below.
        return URL_LOCAL_ASSETS_HTML;
    }

    /**
     * the class for page.
     */
    public class WebAppInterface {
        /**
         * get the Hot KeyWord.
         */
        @JavascriptInterface
        public void loadData() {
            // Pairs the server hot keyword request with a read of the keywords cached for this
            // user and model. The listener handles whichever result comes back by checking its
            // data origin.
            String deviceID = Preconditions.checkNotNull(deviceInfo).getId();
            HttpConnection hotWordConnection = HttpConnectionFactory.createGetHotKeyWordConnection(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(userInfo).getUserPassword(),
                    Preconditions.checkNotNull(deviceID), KEY_WORD_COUNT, uniqueID);
        	DBConnectionUtil dbConnectionUtil = DBConnectionFactory.createReadCurrentUserHotKeyword(Preconditions.checkNotNull(dbManager), Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName());
            searchIfHaveNetAsyncTaskWithOutProgressDialog(hotWordConnection, dbConnectionUtil, getResultListenerForGetKeywordList());
        }
        
        @JavascriptInterface
        public void goBack() {
            // Mirrors the back key: RESULT_OK is set only when the activity was opened from a
            // manual page.
            if(!manualTypeId.equals(STR_EMPTY)){
                setResult(RESULT_OK);
            }
            finish();
        }
        
        @JavascriptInterface
        public void loadSearchResourcePage(String searchKey) {
            String tempSearchKeyWord;
            try {
                // The encoded keyword goes to the server request and the search record, while the
                // raw keyword goes to the page and the database query. For example, paper jam is
                // encoded as paper+jam. If UTF-8 is unsupported, the raw keyword is used for both.
                tempSearchKeyWord = URLEncoder.encode(searchKey, ENCODE_UTF_8);
            } catch (UnsupportedEncodingException e1) {
                tempSearchKeyWord = searchKey;
            }
            loadWebPageSearchKey(searchKey);
            saveSearchRecordAndSend(tempSearchKeyWord);
            DBConnectionUtil dbConnectionUtil;
            // From a manual page the database search is limited to manualTypeId; otherwise it
            // covers all cached results for this user and model.
            if(!manualTypeId.equals(STR_EMPTY)){
            	dbConnectionUtil = DBConnectionFactory.createSearchByKeyWord(Preconditions.checkNotNull(dbManager), Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), manualTypeId, searchKey);
            } else {
                dbConnectionUtil = DBConnectionFactory.createSearchAllByKeyWord(Preconditions.checkNotNull(dbManager), Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), searchKey);
            }
            String deviceID = Preconditions.checkNotNull(deviceInfo).getId();
            HttpConnection connection = HttpConnectionFactory.createGetContentsBySearchConnection(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(userInfo).getUserPassword(),
                    Preconditions.checkNotNull(deviceID), tempSearchKeyWord, uniqueID, manualTypeId);
            // The returned task is kept so that cancelling the TAG_PROGRESS_SEARCH_FILE_NAME
            // dialog can stop it.
            connectionAsyncTask = executeSearchTaskForGetDataIfHaveNet(TAG_PROGRESS_SEARCH_FILE_NAME, dbConnectionUtil, connection, getResultListenerForSearch());
        }
        
        @JavascriptInterface
        public void previewFile(String file_id) {
            // The page sends ids of the form id-res_id, so an item with id 12 and res_id 34 is
            // matched by 12-34. Each list is scanned up to its first match. After a search with
            // results, one list is empty, because the listener clears both before filling one.
            for (int i = 0; i < searchResultInfoList.size(); i++) {
                String url = searchResultInfoList.get(i).getId() + STR_BAR + searchResultInfoList.get(i).getRes_id();
                if (url.equals(file_id)) {
                    currentFileUrl = searchResultInfoList.get(i).getRes_url();
                    filePreViewName = JsonUtil.reBackToOriganData(searchResultInfoList.get(i).getName());
                    // Server rows keep the page value as received, while database rows pass it
                    // through reBackToOriganData like the name.
                    pdfPage = searchResultInfoList.get(i).getPage();
                    previewFileIfExist(searchResultInfoList.get(i).getRes_url(), filePreViewName, searchResultInfoList.get(i).getRes_id(), searchResultInfoList.get(i).getFile_size());
                    break;
                }
            }
            for (int i = 0; i < searchDBResultInfoList.size(); i++) {
                String url = searchDBResultInfoList.get(i).getId() + STR_BAR + searchDBResultInfoList.get(i).getRes_id();
                if (url.equals(file_id)) {
                    currentFileUrl = searchDBResultInfoList.get(i).getRes_url();
                    filePreViewName = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getName());
                    pdfPage = JsonUtil.reBackToOriganData(searchDBResultInfoList.get(i).getPage());
                    previewFileIfExist(searchDBResultInfoList.get(i).getRes_url(), filePreViewName, searchDBResultInfoList.get(i).getRes_id(), searchDBResultInfoList.get(i).getFileSize());
                    break;
                }
            }
        }
        
        @JavascriptInterface
        public String getButtonValueString(String searchSortKey) {
            // Maps a sort key sent by the page to a display string, using this activity's base
            // context.
            return BrStringMapUtil.getSearchValueString(SearchActivity.this.getBaseContext(), searchSortKey);
        }

    }
}
