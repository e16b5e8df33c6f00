/*
 * Downloads a list of S3 objects one after another into a local folder, skipping files that are
 * already complete, and reports each finished file and percentage progress to an
 * OnOneFileDownloadListener. startUpServer walks downloadKeyList through a shared iterator, and
 * each transfer's COMPLETED callback starts the next key, so the whole batch is driven from
 * transfer callbacks. A failure, an abnormal state or a cancel drains the remaining keys into
 * downloadFailedKeyList and sets the volatile flags. outputServerResult polls those flags and
 * builds a ResultData, which done passes to resultListener. Every progress event restarts a
 * 30-second watchdog Timer, and when it fires, a Handler cancels the batch as timed out.
 */
package com.obvovan.diagnosis.gt.dev.download;

import static com.support.brother.remoteui.annotations.Preconditions.checkNotNull;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.regions.Regions;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.CanceledConnectionException;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.FileDeleteFailException;
import com.obvovan.diagnosis.gt.dev.util.FileDownloadUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.dev.result.Status;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.server.converter.util.download.ResultData;
import com.support.brother.server.converter.util.download.ServerDownloadInterface;
import com.support.brother.server.converter.util.s3Transfer.S3ConverterUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only one transfer runs at a time; currentDownloadKey and mTransferIdMap tie callback ids back to
 * keys.
 */
public class S3BatchDownloadAdapter extends ServerAdapterBase implements
        ServerDownloadInterface {

    private static final String TAG = "TAG."
            + S3BatchDownloadAdapter.class.getSimpleName();

    /**
     * Checks whether a partial download exists, and after completion renames the written file to
     * its final name.
     */
    FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();

    /**
     * Connect timeout (60 s) and read timeout (600 s) in milliseconds, both passed to
     * S3ConverterUtil in createS3ConverterUtil.
     */
    private static final int CONNECTION_TIME_OUT = 60 * 1000;
    private static final int SOCKET_TIME_OUT = 600 * 1000;

    /**
     * Milliseconds without a progress event before the watchdog cancels the batch.
     */
    private static final long WAIT_TIME = 30000;

    /**
     * Substrings matched against AmazonClientException messages in getServerCodeWithException; the
     * last two are also the messages of exceptions created here, so they map back to their own
     * codes.
     */
    private static final String ERROR_IO_EXCEPTION = "I/O error";
    private static final String ERROR_SERVER_ABNORMAL = "ERROR_SERVER_ABNORMAL";
    private static final String ERROR_TRANSFER_FAILED = "TRANSFER_STATE_FAILED";

    private static final String STR_EMPTY = "";

    private OnOneFileDownloadListener onOneFileDownloadListener;
    private String localPath;
    private S3ConverterUtil s3ConverterUtil;
    private Context context;

    /**
     * Shared by startUpServer and the transfer listener; each next() call moves the batch forward,
     * and clearDownloadKeyListIterator drains it on failure.
     */
    private ListIterator<DownloadKey> downloadKeyListIterator;

    private List<DownloadKey> downloadKeyList = new ArrayList<DownloadKey>();
    /**
     * Maps the transfer id returned by downloadFile to its key; entries are never removed, and
     * callbacks for ids not in the map are ignored.
     */
    private Map<Integer, DownloadKey> mTransferIdMap = new HashMap<Integer, DownloadKey>();
    /**
     * Keys returned in the ResultData; filled on failure, timeout or drain, and cleared by
     * startUpServer.
     */
    private List<DownloadKey> downloadFailedKeyList = new ArrayList<DownloadKey>();
    /**
     * Once set, createResultData reports FAILURE with a code derived from this exception, whatever
     * the flags say.
     */
    private volatile Exception mException;
    /**
     * Denominator for the percentages in updateProgressSize, so it must be set through
     * setTotalFileSize before progress events arrive.
     */
    private long totalFileSize = 0;

    /**
     * Either flag being true releases waitForReady.
     */
    private volatile boolean isCancelled = false;
    private volatile boolean isDownloadReady = false;

    private DownloadKey currentDownloadKey;

    /**
     * Running byte counters used by cancelTaskWhenTimeOut; downloadCount starts at 1, rises per
     * MiB downloaded, and is stored on each completed key.
     */
    private long currentDownloadFileSize = 0;
    private long totalCurrentDownloadFileSize = 0;
    private int downloadCount = 1;

    /**
     * Last key seen by cancelTaskWhenTimeOut, used to detect that a new file has started.
     */
    private DownloadKey currentFileDownloadKey;

    private Timer timer = null;
    private TimerTask task;

    /**
     * Fractional percentage points left over from each file, flushed in whole points when a file
     * completes.
     */
    private volatile float addUpFileSize;
    private volatile int oldCurrentProgress = 0;
    /**
     * Transfer ids whose fractional share has already been added to addUpFileSize, so each id adds
     * it only once.
     */
    private List<Integer> addFileListForProgress = new ArrayList<Integer>();

    public S3ConverterUtil getS3ConverterUtil() {
        return s3ConverterUtil;
    }

    public Context getContext() {
        return context;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public S3BatchDownloadAdapter(Context context, String cognitoPoolID,
            Regions regionId, List<DownloadKey> downloadKeyList,
            OnOneFileDownloadListener onOneFileDownloadListener,
            String localPath) {
        this.context = context;
        // Keys with a null or empty content key are dropped here, so later code can assume a
        // non-empty key.
        this.downloadKeyList.addAll(removeEmptyDownloadKey(downloadKeyList));
        this.onOneFileDownloadListener = onOneFileDownloadListener;
        this.localPath = localPath;
        this.s3ConverterUtil = createS3ConverterUtil(context, cognitoPoolID,
                regionId);
    }

    /**
     * With an empty list the batch is ready at once, and outputServerResult returns SUCCESSFUL
     * with an empty failed list unless an exception or a cancel was recorded.
     */
    @Override
    public void startUpServer() {

        downloadFailedKeyList.clear();
        addFileListForProgress.clear();

        if (downloadKeyList.isEmpty()) {
            isDownloadReady = true;
            currentDownloadKey = null;
            return;
        }

        downloadKeyListIterator = downloadKeyList.listIterator();
        DownloadKey downloadKey = downloadKeyListIterator.next();

        downloadFileIfFileNotExists(downloadKey);
    }

    /**
     * Reports consecutive already-complete keys as done without a transfer and starts a transfer
     * for the first key that needs one; if every remaining key is skipped, the batch is marked
     * ready.
     */
    private void downloadFileIfFileNotExists(DownloadKey downloadKey) {

        while (checkFileCanDownload(downloadKey)) {
            checkNotNull(onOneFileDownloadListener).onFileDownloadCompleted(
                    downloadKey);
            if (checkNotNull(downloadKeyListIterator).hasNext()) {
                downloadKey = checkNotNull(downloadKeyListIterator).next();
                continue;
            }
            isDownloadReady = true;
            currentDownloadKey = null;
            return;
        }

        downloadFileByDownloadKeyUnit(downloadKey);
    }

    /**
     * Example: a key with isReDownload false, a non-empty final file and no partial file returns
     * true and is skipped; the same key with preloading enabled and no final file returns false
     * and is downloaded.
     */
    private boolean checkFileCanDownload(DownloadKey downloadKey) {
        // True means the key is reported as completed without starting a transfer. A key with
        // isReDownload never qualifies; otherwise this requires that no partially downloaded file
        // exists for the key, and that the file is either already complete or preloading is
        // disabled for it.
        return !downloadKey.isReDownload()
                && ((checkFileIsDownloaded(downloadKey) || !(downloadKey
                        .isPreloadDownloadEnable())) && !fileDownloadUtil
                            .checkDownloadingFileExist(checkNotNull(localPath)
                                    + FileUtil.getFileName(checkNotNull(
                                            downloadKey.getContentDownloadKey()))));
    }

    /**
     * A zero-length file at the final path counts as not downloaded.
     */
    private boolean checkFileIsDownloaded(DownloadKey downloadKey) {
        File downloadedFile = getCheckFileFromFileKey(
                checkNotNull(downloadKey.getContentDownloadKey()),
                checkNotNull(localPath));
        return (downloadedFile.exists() && downloadedFile.length() > 0);
    }

    /**
     * Records the key as current before starting, because the listener, the watchdog and
     * deleteCurrentDownloadFile all read currentDownloadKey.
     */
    private void downloadFileByDownloadKeyUnit(DownloadKey downloadKey) {

        currentDownloadKey = downloadKey;

        if (!downloadKey.isCurrentFileDownloaded()) {

            // For re-download keys, the completed file is removed before it is fetched again.
            deleteFileIfNeedReDownload(currentDownloadKey);

            int id = downloadFileByFileKey(
                    checkNotNull(downloadKey.getContentDownloadKey()));

            // Must be stored so that the listener's containsKey check accepts this transfer's
            // terminal states.
            mTransferIdMap.put(id, downloadKey);
        }
    }

    /**
     * Returns false only when a re-download key's file exists and cannot be deleted.
     */
    private boolean deleteFileIfNeedReDownload(DownloadKey downloadKey) {

        boolean isDeleted = true;

        if (downloadKey.isReDownload()) {

            File downloadedFile = getCheckFileFromFileKey(
                    checkNotNull(downloadKey.getContentDownloadKey()),
                    checkNotNull(localPath));

            if (downloadedFile.exists() && !downloadedFile.delete()) {
                isDeleted = false;
            }
        }

        return isDeleted;
    }

    /**
     * The transfer writes to the getFileFromFileKey path; the COMPLETED branch moves it to the
     * getCheckFileFromFileKey path.
     */
    private int downloadFileByFileKey(String fileKey) {

        File file = getFileFromFileKey(fileKey, checkNotNull(localPath));
        int id = checkNotNull(s3ConverterUtil).downloadFile(file, fileKey,
                getAdapterTransferListener());
        return id;

    }

    /**
     * A new listener is created for each transfer, so each one synchronizes its failure handling
     * on itself only.
     */
    private TransferListener getAdapterTransferListener() {
        TransferListener listener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // After a cancel, any callback before the batch is ready only removes the partial
                // file.
                if (isCancelled && !isDownloadReady) {
                    deleteCurrentDownloadFile();
                    return;
                }

                // Intermediate states carry no outcome; terminal states for unknown ids are also
                // ignored.
                if (TransferState.WAITING.equals(state)
                        || TransferState.WAITING_FOR_NETWORK.equals(state)
                        || TransferState.IN_PROGRESS.equals(state)) {
                    return;

                } else if (!mTransferIdMap.containsKey(id)) {
                    return;
                }

                // Resets the byte baseline so the next file's first progress event is measured
                // from zero.
                currentDownloadFileSize = 0;

                if (TransferState.COMPLETED.equals(state)) {

                    // Stops the watchdog before moving on, and flushes whole points of accumulated
                    // fractional progress.
                    stopDownloadTimeOutTimer();
                    updateProgressWithAddUpFileSize();

                    mTransferIdMap.get(id).setDownloadCount(downloadCount);
                    checkNotNull(onOneFileDownloadListener)
                    .onFileDownloadCompleted(mTransferIdMap.get(id));
                    // Uses currentDownloadKey rather than the id's key; they match because only
                    // one transfer runs at a time.
                    if (null != currentDownloadKey
                            && null != currentDownloadKey
                            .getContentDownloadKey()
                            && !currentDownloadKey.getContentDownloadKey()
                            .equalsIgnoreCase(STR_EMPTY)) {
                        File file = getFileFromFileKey(
                                checkNotNull(currentDownloadKey
                                        .getContentDownloadKey()),
                                checkNotNull(localPath));
                        if (file.exists()) {
                            File newFile = getCheckFileFromFileKey(
                                    checkNotNull(currentDownloadKey
                                            .getContentDownloadKey()),
                                    checkNotNull(localPath));
                            fileDownloadUtil
                            .changeDownloadFileToNormal(file, newFile);
                        }
                    }

                    // Starting the next key from inside this callback chains the whole batch; when
                    // the iterator is exhausted, the batch is marked ready and successful.
                    if (checkNotNull(downloadKeyListIterator).hasNext()) {
                        DownloadKey downloadKey = checkNotNull(
                                downloadKeyListIterator).next();
                        downloadFileIfFileNotExists(downloadKey);
                    } else {
                        isDownloadReady = true;
                        currentDownloadKey = null;
                    }

                } else if (TransferState.FAILED.equals(state)) {

                    // A FAILED state is handled like onError, with a message that maps to
                    // ERROR_TRANSFER_STATE_FAILED.
                    stopDownloadWhenFileDownloadFailed(id,
                            new AmazonClientException(ERROR_TRANSFER_FAILED));

                } else if (TransferState.CANCELED.equals(state)) {

                    // A cancel records no exception, so the result is CANCELLED unless an earlier
                    // error set mException.
                    stopDownloadTimeOutTimer();
                    isCancelled = true;
                    isDownloadReady = true;
                    currentDownloadKey = null;

                } else {

                    // Any other terminal state aborts the batch, and the result is FAILURE with
                    // ERROR_SERVER_STATE_ABNORMAL.
                    stopDownloadTimeOutTimer();
                    clearDownloadKeyListIterator();
                    mException = new AmazonClientException(ERROR_SERVER_ABNORMAL);
                    deleteCurrentDownloadFile();
                    isDownloadReady = true;
                    currentDownloadKey = null;
                    isCancelled = true;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent,
                    long bytesTotal) {

                // Progress is reported first; the watchdog is then restarted with the same byte
                // count.
                updateProgressSize(id, bytesCurrent, bytesTotal);

                cancelTaskWhenTimeOut(bytesCurrent);
            }

            @Override
            public void onError(int id, Exception ex) {

                stopDownloadWhenFileDownloadFailed(id, ex);
            }

            // The first failure for a key records it, deletes the partial file and sets the error;
            // a repeat or an unknown id only drains the iterator. isCancelled, not
            // isDownloadReady, releases waitForReady.
            private synchronized void stopDownloadWhenFileDownloadFailed(
                    int id, Exception ex) {

                currentDownloadFileSize = 0;

                stopDownloadTimeOutTimer();

                DownloadKey failedKey = mTransferIdMap.get(id);

                if (failedKey == null
                        || downloadFailedKeyList.contains(failedKey)) {
                    clearDownloadKeyListIterator();
                    return;
                }

                downloadFailedKeyList.add(failedKey);
                deleteCurrentDownloadFile();
                mException = ex;
                currentDownloadKey = null;
                isCancelled = true;
                clearDownloadKeyListIterator();
            }

            // Marks every remaining key as failed
            private void clearDownloadKeyListIterator() {
                while (checkNotNull(downloadKeyListIterator).hasNext()) {
                    DownloadKey downloadKey = downloadKeyListIterator.next();
                    downloadFailedKeyList.add(downloadKey);
                }
            }
        };
        return listener;
    }

    /**
     * Example: addUpFileSize 2.7 reports 2 points and keeps 0.7; a value of exactly 1.0 is not
     * flushed.
     */
    private void updateProgressWithAddUpFileSize() {

        if (addUpFileSize > 1) {
            float addUpFileSizeTemp = addUpFileSize;
            checkNotNull(onOneFileDownloadListener).onUpdateProgress(
                    (int) (Math.floor(addUpFileSizeTemp)));
            addUpFileSize = getNumberAfterDecimalPoint(addUpFileSizeTemp);
        }
    }

    /**
     * Example: with totalFileSize 1000 and bytesTotal 250, a file is worth 25 points, so
     * bytesCurrent 100 gives 10 points, and the difference from oldCurrentProgress is reported.
     */
    private void updateProgressSize(int id, long bytesCurrent, long bytesTotal) {

        float currentProgress = 0;
        int ProgressSize = 0;

        float downloadingFileSize = bytesTotal;
        float progressFloat = (downloadingFileSize / totalFileSize) * 100;

        currentProgress = (bytesCurrent / downloadingFileSize)
                * progressFloat;

        // Truncates to whole points; the lost fraction of the file's share is collected separately
        // below.
        currentProgress = (int) (currentProgress);

        // A zero or falling value means a new file has begun, so the baseline resets and 0 is
        // reported.
        if (currentProgress == 0
                || currentProgress < this.oldCurrentProgress) {
            // Collect the fractional share of each file once, reported on completion
            if (!addFileListForProgress.contains(id)) {
                float decimalFloat = getNumberAfterDecimalPoint(progressFloat);
                addFileListForProgress.add(id);
                this.addUpFileSize = this.addUpFileSize + decimalFloat;
            }
            this.oldCurrentProgress = 0;
        } else {
            ProgressSize = (int) currentProgress - oldCurrentProgress;
            this.oldCurrentProgress = (int) currentProgress;
        }
        checkNotNull(onOneFileDownloadListener).onUpdateProgress(ProgressSize);
    }

    /**
     * Returns only the fractional part, e.g. 33.33 gives about 0.33, within float precision.
     */
    private float getNumberAfterDecimalPoint(float fileSize) {

        double size = fileSize;
        double remainder = size - Math.floor(size);
        float remainderFloat = (float) remainder;

        return remainderFloat;
    }

    /**
     * Counts bytes across all files to raise downloadCount, then restarts the watchdog, so it
     * fires only after WAIT_TIME without any progress event.
     */
    private void cancelTaskWhenTimeOut(long bytesCurrent) {

        if (null != currentDownloadKey && null == currentFileDownloadKey) {
            currentFileDownloadKey = currentDownloadKey;
        } else if (currentFileDownloadKey != currentDownloadKey) {
            currentFileDownloadKey = currentDownloadKey;
            currentDownloadFileSize = 0;
        }

        // If bytesCurrent falls below the last value, the transfer restarted, and the whole new
        // amount is added.
        if (currentDownloadFileSize <= bytesCurrent) {
            totalCurrentDownloadFileSize += bytesCurrent
                    - currentDownloadFileSize;
        } else {
            totalCurrentDownloadFileSize += bytesCurrent;
        }

        // Raises downloadCount at most once per event: each time the total crosses another MiB,
        // and on the very first progress event when the total was still zero.
        if (totalCurrentDownloadFileSize / (1024 * 1024L) >= downloadCount
                || (currentDownloadFileSize == 0 && (totalCurrentDownloadFileSize == bytesCurrent))) {
            downloadCount++;
        }

        currentDownloadFileSize = bytesCurrent;

        // Restart the watchdog that cancels the download when no progress arrives in time
        if (timer == null) {
            downloadTimerTask();
            timer = new Timer();
            timer.schedule(task, WAIT_TIME);
        } else {
            timer.cancel();
            timer.purge();
            timer = null;
            downloadTimerTask();
            timer = new Timer();
            timer.schedule(task, WAIT_TIME);
        }
    }

    /**
     * Called from callbacks, cancelled and completion; it is safe to call when nothing is
     * scheduled.
     */
    public void stopDownloadTimeOutTimer() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * The task runs on the Timer thread, so it only posts a message; the handler does the actual
     * cancel.
     */
    private void downloadTimerTask() {

        task = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * On timeout this cancels the S3 transfers, records the current key as failed with
     * CanceledConnectionException (mapped to DOWNLOAD_TIME_OUT_EXCEPTION) and marks the batch
     * ready; outputServerResult then returns without waiting.
     */
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message message) {

            if (!isCancelled) {

                cancelled(true);

                if (null != currentDownloadKey) {
                    DownloadKey failedKey = currentDownloadKey;
                    downloadFailedKeyList.add(failedKey);
                    mException = new CanceledConnectionException("cancel");
                }

                isCancelled = true;
                isDownloadReady = true;
                currentDownloadKey = null;

                outputServerResult();
            }
            super.handleMessage(message);
        }
    };

    /**
     * Removes only the in-progress file of the current key; keys flagged isCurrentFileDownloaded
     * or with an empty content key keep their files.
     */
    private void deleteCurrentDownloadFile() {

        if (null != currentDownloadKey
                && !currentDownloadKey.isCurrentFileDownloaded()
                && null != currentDownloadKey.getContentDownloadKey()
                && !currentDownloadKey.getContentDownloadKey()
                .equalsIgnoreCase(STR_EMPTY)) {

            String downKey = currentDownloadKey.getContentDownloadKey();
            FileUtil.deleteFile(
                    getFileFromFileKey(checkNotNull(downKey), checkNotNull(localPath)));
        }
    }

    /**
     * Blocks the calling thread until the batch is ready or cancelled, so it must not run on a
     * thread that delivers the transfer callbacks.
     */
    @Override
    public ResultData outputServerResult() {

        waitForReady();

        ResultData resultData = createResultData(downloadFailedKeyList);

        return resultData;
    }

    /**
     * Polls every 100 ms; an interrupt is logged and waiting continues.
     */
    private void waitForReady() {

        while (!isDownloadReady && !isCancelled) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Precedence: a recorded exception gives FAILURE, then a cancel gives CANCELLED, otherwise
     * SUCCESSFUL; the failed-key list is included in every case.
     */
    private ResultData createResultData(List<DownloadKey> failedDownloadKeyList) {

        ResultData resultData;

        if (mException != null) {
            resultData = new ResultData(getServerCodeWithException(mException),
                    Status.FAILURE, failedDownloadKeyList);
        } else if (isCancelled) {
            resultData = new ResultData(Status.CANCELLED, failedDownloadKeyList);
        } else {
            resultData = new ResultData(Status.SUCCESSFUL,
                    failedDownloadKeyList);
        }

        return resultData;
    }

    /**
     * Order matters: AmazonClientException is a RuntimeException, so it is tested before the
     * generic RuntimeException branch; an AmazonClientException message with none of the three
     * substrings falls through to ERROR_SERVER.
     */
    private ServerCodeEnum getServerCodeWithException(Exception exception) {

        if (exception instanceof NullPointerException) {
            return ServerCodeEnum.ERROR_INTERNAL;
            
        } else if (exception instanceof SocketTimeoutException) {
            return ServerCodeEnum.ERROR_TIMEOUT;

        } else if (exception instanceof FileDeleteFailException) {
            return ServerCodeEnum.ERROR_FILE_DELETE_FAIL;

        } else if (exception instanceof CanceledConnectionException) {
            return ServerCodeEnum.DOWNLOAD_TIME_OUT_EXCEPTION;
            
        } else if (exception instanceof AmazonClientException) {

            if (exception.getMessage().contains(ERROR_IO_EXCEPTION)) {
                return ServerCodeEnum.ERROR_IO_EXCEPTION;
                
            } else if (exception.getMessage().contains(ERROR_SERVER_ABNORMAL)) {
                return ServerCodeEnum.ERROR_SERVER_STATE_ABNORMAL;
                
            } else if (exception.getMessage().contains(ERROR_TRANSFER_FAILED)) {
                return ServerCodeEnum.ERROR_TRANSFER_STATE_FAILED;
            }

        } else if (exception instanceof RuntimeException) {
            return ServerCodeEnum.ERROR_TIMEOUT;
        }

        return ServerCodeEnum.ERROR_SERVER;
    }

    /**
     * Detaches the transfer listener first; a cancelled result produces no callback.
     */
    @Override
    public void done(ResultData resultData) {

        checkNotNull(s3ConverterUtil).clearTransferListener();

        if (resultData.isCancelled()) {
            return;
            
        } else if (resultData.isFailure()) {
            checkNotNull(resultListener).onDownloadFailed(
                    resultData.getErrorCode());
            return;
            
        } else if (resultData.isSuccessful()) {
            checkNotNull(resultListener)
            .onAllDownloadFinish(
                    checkNotNull(resultData.getDownloadKeyList()));
            return;
        }
    }

    /**
     * Sets isCancelled without isDownloadReady, so pending callbacks take the early cancel branch
     * and waitForReady returns.
     */
    @Override
    public void cancelled(boolean result) {
        stopDownloadTimeOutTimer();
        checkNotNull(s3ConverterUtil).cancelDownload(result);
        checkNotNull(s3ConverterUtil).clearTransferListener();
        isCancelled = true;
        deleteCurrentDownloadFile();
    }

    /**
     * Progress is delivered through OnOneFileDownloadListener.onUpdateProgress instead.
     */
    @Override
    public void setProgressListener(ServerDownloadFileTask.OnProgressDialogListener progressListener) {
    }

    private S3ConverterUtil createS3ConverterUtil(Context context,
            String cognitoPoolID, Regions regionId) {
        return new S3ConverterUtil(checkNotNull(context))
                .setConnectionTimeOut(CONNECTION_TIME_OUT)
                .setReadTimeOut(SOCKET_TIME_OUT)
                .initConverterUtil(cognitoPoolID, regionId);
    }

    /**
     * Returns a new list and leaves the caller's list unchanged.
     */
    private List<DownloadKey> removeEmptyDownloadKey(
            List<DownloadKey> downloadKeyList) {

        List<DownloadKey> result = new ArrayList<DownloadKey>();

        for (DownloadKey downloadKey : downloadKeyList) {
            if (downloadKey.getContentDownloadKey() == null
                    || STR_EMPTY.equals(downloadKey.getContentDownloadKey())) {
                continue;
            }

            result.add(downloadKey);
        }

        return result;
    }

    /**
     * onUpdateProgress receives increments in whole percentage points of totalFileSize, not byte
     * counts.
     */
    public interface OnOneFileDownloadListener {
        
        public void onFileDownloadCompleted(DownloadKey downloadKey);
        
        public void onFileDownloadFailed(DownloadKey downloadKey, Exception e);

        public void onUpdateProgress(int progressSize);
    }
}
