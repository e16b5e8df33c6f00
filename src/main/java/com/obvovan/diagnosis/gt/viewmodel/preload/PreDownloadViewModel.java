package com.obvovan.diagnosis.gt.viewmodel.preload;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.AsyncTask;
import android.text.format.Formatter;

import com.obvovan.diagnosis.gt.BR;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DataCollectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.download.S3BatchDownloadAdapter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.CountSizeInfo;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding view model for the pre-download screen. It downloads the recommended contents (files
 * marked preload) or all contents of the selected device into the device's save folder: it asks
 * the server for the total size, reads the manual types, collects the file list of each type and
 * hands the files to one batch download. Each notifyPropertyChanged id is the BR property id of
 * the getter above it.
 */
public class PreDownloadViewModel extends BaseObservable {

    private static final int PROGRESS_MAX = 100;

    /**
     * The two choices. allContentDownload also picks which size is read and which files are
     * collected.
     */
    private boolean recommendContentsCanDownload = false;
    private boolean allContentDownload = false;
    private boolean isDownloading = false;
    private boolean isDownloadCompleted = false;
    private int progress = 0;
    private String progressLeftValue = "";

    private OnActivityResultListener resultListener;

    private Context context;
    private DeviceInfo deviceInfo;
    private DBManager dbManager;
    private UserInfo userInfo;
    private String uniqueID;

    /**
     * Bytes of the chosen contents as the server counts them; the batch reports progress as
     * percent of it.
     */
    private long totalFileSize = 0;

    /**
     * Manual types in server order. manualTypeIndex is the next type to request.
     */
    private List<ManualListInfo> manualTypes = new ArrayList<>();
    private int manualTypeIndex = 0;
    /**
     * Files collected across all types for this run. They are cleared at each start.
     */
    private final List<DownloadKey> downloadKeys = new ArrayList<>();

    /**
     * Keys of the running batch, and those of them finished so far.
     */
    private final List<DownloadKey> batchKeys = new ArrayList<>();
    private final List<DownloadKey> completedKeys = new ArrayList<>();

    /**
     * The request or download currently running, or null. cancelled() stops whichever is set.
     */
    private AwsConnectionAsyncTask connectionTask;
    private ServerDownloadFileTask downloadTask;

    public PreDownloadViewModel() {
    }

    public void setResultListener(OnActivityResultListener listener) {
        this.resultListener = listener;
    }

    @Bindable
    public boolean isRecommendContentsCanDownload() {
        return recommendContentsCanDownload;
    }

    public void setRecommendContentsCanDownload(boolean canDownload) {
        this.recommendContentsCanDownload = canDownload;
        notifyPropertyChanged(BR.recommendContentsCanDownload);
        // downloadEnabled depends on both choices, so each setter notifies it too.
        notifyPropertyChanged(BR.downloadEnabled);
    }

    @Bindable
    public boolean isAllContentDownload() {
        return allContentDownload;
    }

    public void setAllContentDownload(boolean allContent) {
        this.allContentDownload = allContent;
        notifyPropertyChanged(BR.allContentDownload);
        notifyPropertyChanged(BR.downloadEnabled);
    }

    /**
     * Downloading needs one of the two choices.
     */
    @Bindable
    public boolean isDownloadEnabled() {
        return recommendContentsCanDownload || allContentDownload;
    }

    @Bindable
    public boolean isDownloading() {
        return isDownloading;
    }

    public void updateIsDownloading(boolean downloading) {
        this.isDownloading = downloading;
        notifyPropertyChanged(BR.downloading);
        if (resultListener != null) {
            resultListener.onFileIsDownloading(downloading);
        }
    }

    @Bindable
    public boolean isDownloadCompleted() {
        return isDownloadCompleted;
    }

    public void setIsDownloadCompleted(boolean completed) {
        this.isDownloadCompleted = completed;
        notifyPropertyChanged(BR.downloadCompleted);
        if (resultListener != null) {
            resultListener.onFileIsDownloadCompleted(completed);
        }
    }

    /**
     * Percent of the chosen contents downloaded, 0 to 100.
     */
    @Bindable
    public int getProgress() {
        return progress;
    }

    /**
     * Size still to download, e.g. "12 MB".
     */
    @Bindable
    public String getProgressLeftValue() {
        return progressLeftValue;
    }

    private void setProgress(int value) {
        // For example, with totalFileSize 50,000,000 and progress 40, the remaining size is
        // 50,000,000 * 60 / 100 = 30,000,000 bytes.
        progress = Math.min(value, PROGRESS_MAX);
        long leftSize = totalFileSize * (PROGRESS_MAX - progress) / PROGRESS_MAX;
        // Before the first run there is no context to format with, so the text stays empty.
        progressLeftValue = context == null ? "" : Formatter.formatFileSize(context, leftSize);
        notifyPropertyChanged(BR.progress);
        notifyPropertyChanged(BR.progressLeftValue);
    }

    /**
     * Starts the pre-download of the chosen contents for this device and user. The steps run one
     * after another on the pool, each started from the result of the one before.
     */
    public void startPreLoadOperating(Context context, DeviceInfo deviceInfo, DBManager dbManager, UserInfo userInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.dbManager = dbManager;
        this.userInfo = userInfo;
        // The same installation id is sent with every request of the run.
        uniqueID = UniqueIDInfo.getUniqueIDInfo(context).getUniqueId();
        // State is reset before the first request, so the screen starts at 0 in the downloading
        // state.
        downloadKeys.clear();
        totalFileSize = 0;
        setProgress(0);
        setIsDownloadCompleted(false);
        updateIsDownloading(true);

        execute(new AwsConnectionAsyncTask(new AwsConnectionUtil()),
                HttpConnectionFactory.createGetTotalFileSizeConnection(userInfo.getUserName(),
                        userInfo.getUserPassword(), deviceInfo.getId(), uniqueID),
                getTotalFileSizeResult());
    }

    private void execute(AwsConnectionAsyncTask task, HttpConnection httpConnection,
                         AwsConnectionAsyncTask.OnParameterResultListener listener) {
        // Only one request runs at a time, and this field is what cancelled() stops.
        connectionTask = task;
        task.setUrlConnection(httpConnection);
        task.setResultListener(listener);
        // Runs on the thread pool rather than the serial executor, so it does not queue behind
        // other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getTotalFileSizeResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String tag) {
                if (!result.isSuccessful()) {
                    preloadFailed(result);
                    return;
                }
                // A successful size answer carries CountSizeInfo first. The size arrives as text
                // and is parsed as a long.
                CountSizeInfo countSizeInfo = (CountSizeInfo) result.getInfoList()[0];
                totalFileSize = Long.parseLong(allContentDownload
                        ? countSizeInfo.getAllFileSize() : countSizeInfo.getPreloadFileSIze());
                // Set again so the remaining size shows the total just read.
                setProgress(0);
                // The manual types come from the list the top screen keeps, or from the server
                // when it keeps none.
                execute(new DataCollectionAsyncTask(new AwsConnectionUtil(),
                                DBConnectionFactory.createReadManualList(dbManager, deviceInfo, userInfo)),
                        HttpConnectionFactory.createGetUserManualTypeConnection(userInfo.getUserName(),
                                userInfo.getUserPassword(), deviceInfo.getId(), uniqueID),
                        getManualTypeResult());
            }
        };
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getManualTypeResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String tag) {
                if (!result.isSuccessful()) {
                    preloadFailed(result);
                    return;
                }
                manualTypes = JsonUtil.asManualListInfoList(result.getInfoList());
                // Starts the file lists from the first type.
                manualTypeIndex = 0;
                requestNextFileList();
            }
        };
    }

    /**
     * Asks for the file list of the next manual type; after the last one the collected files are
     * downloaded.
     */
    private void requestNextFileList() {
        // One request per type, in order; each result starts the next request.
        if (manualTypeIndex < manualTypes.size()) {
            execute(new AwsConnectionAsyncTask(new AwsConnectionUtil()),
                    HttpConnectionFactory.createGetContentListConnection(userInfo.getUserName(),
                            userInfo.getUserPassword(), deviceInfo.getId(),
                            manualTypes.get(manualTypeIndex).getManualTypeId(), uniqueID,
                            new ConstantUtil().getVersion(context)),
                    getFileListResult());
        } else if (downloadKeys.isEmpty()) {
            // Reaching the end with no file collected is reported as ERROR_NO_DATA.
            connectionTask = null;
            reportPreloadFailed(ServerCodeEnum.ERROR_NO_DATA);
        } else {
            // The request is cleared before the batch starts, so cancelled() then stops only the
            // download.
            connectionTask = null;
            downloadFileWhenReady(downloadKeys);
        }
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getFileListResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String tag) {
                if (result.isSuccessful()) {
                    for (ManualFileInfo fileInfo : JsonUtil.asManualFileInfoList(result.getInfoList())) {
                        // When only recommended contents are chosen, files not marked preload are
                        // left out.
                        if (allContentDownload || fileInfo.isNeedPreload()) {
                            downloadKeys.add(DownloadKey.createPreloadDownloadKey(fileInfo.getUrl(),
                                    fileInfo.getFile_id(), fileInfo.getName()));
                        }
                    }
                } else if (result.getErrorCode() != ServerCodeEnum.ERROR_NO_DATA
                        && result.getErrorCode() != ServerCodeEnum.ERROR_NO_RESULT_DATA) {
                    // A type without files is skipped; any other failure ends the pre-download.
                    preloadFailed(result);
                    return;
                }
                // Reached after a success or after a type with no files.
                manualTypeIndex++;
                requestNextFileList();
            }
        };
    }

    private void preloadFailed(ResultParameter result) {
        // Cleared so that a later cancelled() finds no request to stop.
        connectionTask = null;
        // A cancelled request was stopped by the user, who needs no dialog.
        if (!result.isCanceled()) {
            reportPreloadFailed(result.getErrorCode());
        }
    }

    /**
     * The error comes first; the empty report that follows closes the run for the screen.
     */
    private void reportPreloadFailed(ServerCodeEnum errorCode) {
        if (resultListener != null) {
            resultListener.onPreloadFailed(errorCode);
            resultListener.onSomeFileDownloadFailed(new ArrayList<DownloadKey>());
        }
    }

    /**
     * Downloads these files, one after another, into the save folder of the device and user.
     * Files already there are passed over. Also used to retry the files of a failed run.
     */
    public void downloadFileWhenReady(List<DownloadKey> keys) {
        // Kept as a copy, so later changes to the caller's list do not change what counts as
        // failed.
        batchKeys.clear();
        batchKeys.addAll(keys);
        completedKeys.clear();
        S3BatchDownloadAdapter adapter = new S3BatchDownloadAdapter(context,
                S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(), S3Constants.getDownloadRegions(),
                batchKeys, getOneFileDownloadListener(), FileUtil.getLocalSaveFolder(deviceInfo, userInfo));
        // Progress is not reset here, so a retry adds to where the failed run stopped, against the
        // same total.
        adapter.setTotalFileSize(totalFileSize);
        adapter.setResultListener(getDownloadResultListener());
        downloadTask = new ServerDownloadFileTask(adapter);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private S3BatchDownloadAdapter.OnOneFileDownloadListener getOneFileDownloadListener() {
        return new S3BatchDownloadAdapter.OnOneFileDownloadListener() {
            @Override
            public void onFileDownloadCompleted(DownloadKey downloadKey) {
                // Used to work out which files are still to fetch if the batch fails.
                completedKeys.add(downloadKey);
            }

            @Override
            public void onFileDownloadFailed(DownloadKey downloadKey, Exception e) {
                // A failure ends the batch and is reported through onDownloadFailed.
            }

            @Override
            public void onUpdateProgress(int progressSize) {
                // Adds percent points. For example, at 30 an update of 5 gives 35.
                setProgress(progress + progressSize);
            }
        };
    }

    private ServerAdapterBase.OnDownloadResultListener getDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onDownloadCompleted(DownloadKey downloadKey) {
                // The batch reports each file through onFileDownloadCompleted.
            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errorCode) {
                // The batch stops at the failing file; it and every file after it are offered
                // again.
                List<DownloadKey> failedKeys = new ArrayList<>(batchKeys);
                failedKeys.removeAll(completedKeys);
                finishDownload(failedKeys);
            }

            @Override
            public void onAllDownloadFinish(List<DownloadKey> failedKeys) {
                finishDownload(failedKeys);
            }
        };
    }

    /**
     * With no failed file the pre-download is complete; the screen stays in its downloading
     * state so that it shows the completed button.
     */
    private void finishDownload(List<DownloadKey> failedKeys) {
        downloadTask = null;
        if (failedKeys.isEmpty()) {
            // Set to 100 and 0 left, whatever the updates summed to.
            setProgress(PROGRESS_MAX);
            setIsDownloadCompleted(true);
        }
        if (resultListener != null) {
            // Always reported, empty on success, so the screen can close the run either way.
            resultListener.onSomeFileDownloadFailed(failedKeys);
        }
    }

    /**
     * Stops the running request or download; a stopped run reports nothing.
     */
    public void cancelled() {
        if (connectionTask != null) {
            connectionTask.canceled(true);
            // Nulled so that a second call does nothing.
            connectionTask = null;
        }
        if (downloadTask != null) {
            downloadTask.onCancelled();
            // Nulled so that finishDownload's clearing and later calls find nothing to stop.
            downloadTask = null;
        }
    }

    /**
     * Results of a pre-download run for its screen, on the main thread. Every run that is not
     * stopped ends with one onSomeFileDownloadFailed report, empty when nothing failed.
     */
    public interface OnActivityResultListener {

        void onSomeFileDownloadFailed(List<DownloadKey> downloadKeys);

        void onPreloadFailed(ServerCodeEnum errorCode);

        void onFileIsDownloading(boolean isDownloading);

        void onFileIsDownloadCompleted(boolean isDownloadCompleted);
    }
}
