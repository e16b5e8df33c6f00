/*
 * Downloads one file from S3 into a local folder and turns the outcome into a ResultData for a
 * caller that blocks until the transfer settles. startUpServer starts the transfer under a
 * temporary ".tmp" name and records its transfer id in mTransferIdMap. A TransferListener then
 * drives the progress dialog, renames the file to its final name on COMPLETED, or deletes it and
 * stores an exception on failure or cancel. outputServerResult polls until the file is ready, an
 * exception is set or the adapter is cancelled, then maps that state to a status and error code
 * that done hands to the result listener. Each progress event rearms a 30 s timer whose handler
 * stops the download when no further progress arrives.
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
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.dev.result.Status;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.server.converter.util.download.ResultData;
import com.support.brother.server.converter.util.download.ServerDownloadInterface;
import com.support.brother.server.converter.util.s3Transfer.S3ConverterUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * server adapter to download file from AWS S3</br>
 */
public class S3DownloadAdapter extends ServerAdapterBase implements ServerDownloadInterface{
    private static final String TAG = "Tag." + S3DownloadAdapter.class.getSimpleName();
    /**
     * These three strings are searched for inside AmazonClientException messages by
     * getErrorCodeFromException; ERROR_SERVER_ABNORMAL is also the message the listener itself
     * sets, so those failures map to ERROR_SERVER_STATE_ABNORMAL.
     */
    private static final String ERROR_IO_EXCEPTION = "I/O error";
    private static final String ERROR_TRANSFER_FAILED = "TRANSFER_STATE_FAILED";
    private static final String ERROR_SERVER_ABNORMAL="ERROR_SERVER_ABNORMAL";
    private static final String STR_EMPTY="";
    /**
     * 1000*60 is 60,000 ms (one minute) for connecting and 1000*60*10 is 600,000 ms (ten minutes)
     * for reads; both are applied in createS3ConverterUtil.
     */
    private static final int CONNECTION_TIME_OUT=1000*60;
    private static final int SOCKET_TIME_OUT=1000*60*10;

    /**
     * Upper bound for the shown percentage while more than one transfer id is recorded, so the
     * dialog cannot reach 100 before every transfer is done.
     */
    private static final int PROGRESS_WAIT=99;
    /** timeout of the download timer task, the time is 30s*/
    private static final long WAIT_TIME=30*1000L;
    private S3ConverterUtil s3ConverterUtil;
    /**
     * Transfer id to S3 key of each running transfer; an empty map together with
     * isCurrentFileIsReady means the download finished.
     */
    private Map<Integer, String> mTransferIdMap = new HashMap<Integer, String>();
    private Context context;
    /** information code*/
    private DownloadKey downloadKey;
    private String localPath;
    /**listener for interacting with dialog of main activity*/
    private ServerDownloadFileTask.OnProgressDialogListener progressDialogListener;
    /**
     * The first non-null value ends the wait in waitForReadyBySleep; null maps to NO_ERROR and so
     * to a successful result.
     */
    private Exception mException;
    private boolean isHorizontalProgressDialogShowing=false;
    /**
     * Set when the key reports the file as already downloaded or when COMPLETED arrives; false
     * while a transfer is still expected.
     */
    private boolean isCurrentFileIsReady =false;
    /**
     * Once true, createResultData returns CANCELLED whatever mException holds.
     */
    private boolean isCancelled=false;

    FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();

    /**
     * A new TimerTask and Timer are built for every rearm, because a TimerTask can be scheduled
     * only once and a cancelled Timer cannot take new tasks; a null timer means no timeout is
     * armed.
     */
    private TimerTask task;
    private Timer timer = null;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the adapter, so the timeout work runs there rather than on the Timer thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Skips a timeout that fires after a cancel, and isCancelled being set below makes
            // this block run at most once.
            if(!isCancelled){
                stopDownload();
                isCurrentFileIsReady=true;
                if(resultListener!=null){
                    // stopDownload has just stored a CanceledConnectionException, so the listener
                    // receives DOWNLOAD_TIME_OUT_EXCEPTION.
                    resultListener.onDownloadFailed(getErrorCodeFromException(mException));
                }
                // Emptying the map stops later listener events for the old id from touching files
                // or flags.
                mTransferIdMap.clear();
                // The download is cancelled, so this returns a cancelled result at once.
                outputServerResult();
                isCancelled=true;
            }
            super.handleMessage(msg);
        }
    };

    public S3ConverterUtil getS3ConverterUtil() {
        return s3ConverterUtil;
    }

    /**
     * Uses the default Cognito pool id and the download regions from S3Constants.
     */
    public S3DownloadAdapter(final Context context,final DownloadKey downloadKey,final String localPath){

        this.context = context;
        this.downloadKey=downloadKey;
        this.localPath=localPath;
        this.s3ConverterUtil = createS3ConverterUtil(context, S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),S3Constants.getDownloadRegions());
    }

    public S3DownloadAdapter(final Context context, final String cognitoPoolID, final Regions regions, final DownloadKey downloadKey, final String localPath){
        this.context = context;
        this.downloadKey=downloadKey;
        this.localPath=localPath;
        this.s3ConverterUtil = createS3ConverterUtil(context, cognitoPoolID, regions);
    }

    public boolean isHorizontalProgressDialogShowing() {
        return isHorizontalProgressDialogShowing;
    }

    public void setHorizontalProgressDialogShowing(boolean horizontalProgressDialogShowing) {
        this.isHorizontalProgressDialogShowing = horizontalProgressDialogShowing;
    }

    public boolean isCurrentFileIsReady() {
        return isCurrentFileIsReady;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Cancels every transfer, marks the adapter cancelled and deletes the temporary file, leaving
     * the same state as cancelled(true).
     */
    private void stopDownload() {
        checkNotNull(s3ConverterUtil).cancelDownload(true);
        isCancelled =true;
        mException = new CanceledConnectionException("Adapter is Canceled!");

        if(this.downloadKey!=null){
            // Deletes the ".tmp" path, not the final name: for a file name report.pdf and
            // localPath /dl/ that is /dl/report.tmp.
            FileUtil.deleteFile(getFileFromFileKey(checkNotNull(checkNotNull(this.downloadKey).getContentDownloadKey()), checkNotNull(localPath)));
        }
    }

    private S3ConverterUtil createS3ConverterUtil(final Context context, String cognitoPoolID, Regions region) {
        return new S3ConverterUtil(checkNotNull(context)).setConnectionTimeOut(CONNECTION_TIME_OUT).setReadTimeOut(SOCKET_TIME_OUT).initConverterUtil(cognitoPoolID, region);
    }
    /**
     * start the server to download file.</br>
     */
    @Override
    public void startUpServer() {
        // Drops ids left from an earlier run so they cannot count as pending transfers.
        mTransferIdMap.clear();
        // When the key says the file is already downloaded no transfer starts; the file counts as
        // ready at once and outputServerResult returns SUCCESSFUL unless an exception was stored.
        if(!checkNotNull(downloadKey).isCurrentFileDownloaded()){
            // When this check returns true no transfer starts; the stored FileDeleteFailException
            // makes outputServerResult return FAILURE with ERROR_FILE_DELETE_FAIL.
            if(fileDownloadUtil.checkDownloadingFileExist(checkNotNull(localPath)+FileUtil.getFileName(checkNotNull(downloadKey.getContentDownloadKey())))){
                mException = new FileDeleteFailException("The file can not be deleted");
                return;
            }

            String key=checkNotNull(downloadKey.getContentDownloadKey());
            int transferId=downloadFileByFileKey(key);
            mTransferIdMap.put(transferId,key);
            // Cleared so the polling loop waits for the COMPLETED state of this transfer.
            isCurrentFileIsReady=false;
        }else{
            isCurrentFileIsReady=true;
        }

    }

    /**
     * Downloads into the ".tmp" path derived from the key; the rename to the final name happens
     * only on COMPLETED.
     */
    private int downloadFileByFileKey(String key) {
        File file=getFileFromFileKey(key,checkNotNull(localPath));

        return checkNotNull(s3ConverterUtil).downloadFile(file,key,getAdapterTransferListener());
    }


    /**
     * stop the timer task
     */
    public void stopDownloadTimeOutTimer(){
        if(timer != null){
            timer.cancel();
            timer=null;
        }
    }

    private TransferListener getAdapterTransferListener() {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // WAITING, WAITING_FOR_NETWORK and IN_PROGRESS are not outcomes and are ignored;
                // every other state ends the transfer.
                if(!TransferState.WAITING.equals(state)&&!TransferState.WAITING_FOR_NETWORK.equals(state)&&!TransferState.IN_PROGRESS.equals(state)){
                    if(TransferState.CANCELED.equals(state)){
                        stopDownloadTimeOutTimer();
                        // With the network available a cancel is treated as a user cancel, so the
                        // result becomes CANCELLED. A CANCELED state also reaches the else branch
                        // below, which overwrites mException, but isCancelled still decides the
                        // result.
                        if(NetUtil.isNetworkAvailable(context)){
                            cancelled(true);
                            if(mTransferIdMap.containsKey(id)){
                                mException = new CanceledConnectionException("The util is canceled!");
                                deleteFileWhenDownloadFailed(id);
                            }
                        }
                    }
                    if(TransferState.COMPLETED.equals(state)){
                        if(mTransferIdMap.containsKey(id)){
                            stopDownloadTimeOutTimer();
                            // Removing the only id empties the map, which with
                            // isCurrentFileIsReady makes isFileDownloadCompleted true and ends the
                            // wait.
                            String resultKey=mTransferIdMap.remove(id);
                            if(resultKey.equals(checkNotNull(downloadKey).getContentDownloadKey())){
                                isCurrentFileIsReady=true;
                                if(downloadKey.getContentDownloadKey()!=null&&!downloadKey.getContentDownloadKey().equals(STR_EMPTY)){
                                    File downloadingFile = getFileFromFileKey(checkNotNull(downloadKey.getContentDownloadKey()),checkNotNull(localPath));
                                    File normalFile = getCheckFileFromFileKey(checkNotNull(downloadKey.getContentDownloadKey()), checkNotNull(localPath));
                                    // Moves the finished ".tmp" file to its real name, for example
                                    // report.tmp to report.pdf.
                                    fileDownloadUtil.changeDownloadFileToNormal(downloadingFile, normalFile);
                                }
                            }
                        }
                    }else {
                        // FAILED and any other ending state stop the timer, cancel the transfers,
                        // delete the partial file and store an exception carrying
                        // ERROR_SERVER_ABNORMAL, reported as ERROR_SERVER_STATE_ABNORMAL.
                        stopDownloadTimeOutTimer();
                        checkNotNull(getS3ConverterUtil()).cancelDownload(true);
                        if(mTransferIdMap.containsKey(id)){
                            deleteFileWhenDownloadFailed(id);
                        }
                        if(TransferState.FAILED.equals(state)){
                            mException = new AmazonClientException(ERROR_SERVER_ABNORMAL);
                        }else{
                            mException = new AmazonClientException(ERROR_SERVER_ABNORMAL);
                        }
                    }

                }
            }
            @Override
            public void onProgressChanged(int id, long current, long total) {
                // restart the time out timer on every progress
                if(timer==null){
                    // Both branches build a fresh task and Timer, so the 30 s timeout counts from
                    // the latest progress event.
                    downloadTimerTask();
                    timer = new Timer();
                    timer.schedule(task, WAIT_TIME);
                }else {
                    stopDownloadTimeOutTimer();
                    downloadTimerTask();
                    timer = new Timer();
                    timer.schedule(task,WAIT_TIME);
                }
                // Shows the horizontal dialog only on the first progress event; the flag keeps
                // later events from showing it again.
                if(!isHorizontalProgressDialogShowing()){
                    checkNotNull(progressDialogListener).onShowHorizontalProgressDialog();
                    setHorizontalProgressDialogShowing(true);
                }
                if(checkNotNull(downloadKey).isCurrentFileDownloaded()){
                    // Long arithmetic avoids overflow and Math.max(total, 1) avoids division by
                    // zero: current 512 of total 2048 gives 25, and total 0 gives 0.
                    int progress = Long.valueOf((current * 100) / Math.max(total, 1)).intValue();
                    int progress_current=checkNotNull(progressDialogListener).onGetProgressValue();
                    if(mTransferIdMap.size()>1){
                        checkNotNull(progressDialogListener).onUpdateProgressDialog(Math.min(progress, PROGRESS_WAIT));
                    }else{
                        // With a single transfer the larger of the new and shown value is used, so
                        // the bar never moves backwards.
                        checkNotNull(progressDialogListener).onUpdateProgressDialog(Math.max(progress, progress_current));
                    }
                }else{
                    // Only progress of the transfer recorded for the current key is shown; events
                    // for other ids are ignored.
                    if(mTransferIdMap.containsKey(id) && mTransferIdMap.get(id).equals(checkNotNull(downloadKey).getContentDownloadKey())){
                        int progress = Long.valueOf((current * 100) / Math.max(total, 1)).intValue();
                        if(mTransferIdMap.size()>1){
                            checkNotNull(progressDialogListener).onUpdateProgressDialog(Math.min(progress, PROGRESS_WAIT));
                        }else{
                            checkNotNull(progressDialogListener).onUpdateProgressDialog(progress);
                        }
                    }
                }
            }
            @Override
            public void onError(int id, Exception ex) {
                // Stores the SDK exception as is, so getErrorCodeFromException picks the code from
                // its type and message.
                stopDownloadTimeOutTimer();
                checkNotNull(getS3ConverterUtil()).cancelDownload(true);
                mException = ex;
                if(mTransferIdMap.containsKey(id)){
                    deleteFileWhenDownloadFailed(id);
                }
            }
        };
    }

    /**
     * time out handler
     */
    private void downloadTimerTask(){
        task = new TimerTask(){
            public void run(){
                Message message = new Message();
                // The handler does not read the what value; any message counts as a timeout.
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    private void deleteFileWhenDownloadFailed(int id) {

        // Removing the id comes first; only when it belonged to the current key is the ".tmp" file
        // deleted and the whole map cleared, which with mException set ends the wait.
        String key=mTransferIdMap.remove(id);
        if(key!=null&&key.equals(checkNotNull(downloadKey).getContentDownloadKey())){
            String fileKey= downloadKey.getContentDownloadKey();
            if(fileKey!=null&&!fileKey.equals(STR_EMPTY)){
                FileUtil.deleteFile(getFileFromFileKey(checkNotNull(fileKey),checkNotNull(localPath)));
            }
            mTransferIdMap.clear();
        }
    }

    private boolean isFileDownloadCompleted(){
        // Needs both the ready flag and an empty map, so a COMPLETED file still waits while any
        // other id is recorded.
        return isCurrentFileIsReady()&&mTransferIdMap.isEmpty();
    }

    /**
     * output the result of the process
     */
    @Override
    public ResultData outputServerResult() {

        // An empty map with nothing ready (no file, error or cancel) means no transfer was
        // started; an already downloaded, refused or finished download returns its own result.
        if(mTransferIdMap.isEmpty() && !isDownloadReady()){
            // A NullPointerException maps to ERROR_INTERNAL in getErrorCodeFromException.
            mException = new NullPointerException("download map is Empty");
            return createResultData(checkNotNull(downloadKey), mException);
        }
        // Blocks the calling thread until isDownloadReady holds, checking every 100 ms.
        waitForReadyBySleep();
        return createResultData(checkNotNull(downloadKey), mException);
    }

    private void waitForReadyBySleep() {
        while(!isDownloadReady()){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps waiting, so this returns only once
                // the download is ready.
                Log.w(TAG, "waitForReadyBySleep" + e.getMessage());
            }
        }
    }


    private boolean isDownloadReady() {

        return isFileDownloadCompleted() || mException != null || isCancelled;
    }

    private ResultData createResultData(DownloadKey downloadKey, Exception ex) {
        // Cancel is checked first, so a cancelled download never reports the exception stored
        // along with it.
        if(isCancelled()){
            return new ResultData(Status.CANCELLED, null, null);
        }else if(downloadKey == null){
            return new ResultData(Status.FAILURE, null, ServerCodeEnum.ERROR_INTERNAL);
        }else{
            ServerCodeEnum errorCode = getErrorCodeFromException(ex);
            if(errorCode == ServerCodeEnum.NO_ERROR){
                return new ResultData(Status.SUCCESSFUL, downloadKey, null);
            }else if(errorCode==ServerCodeEnum.ERROR_FILE_DELETE_FAIL){
                return new ResultData(Status.FAILURE, null, ServerCodeEnum.ERROR_FILE_DELETE_FAIL);
            }else{
                return new ResultData(Status.FAILURE, null, errorCode);
            }
        }
    }

    /**
     * Specific exception types are checked before the AmazonClientException message tests. For
     * example, an AmazonClientException with message ERROR_SERVER_ABNORMAL gives
     * ERROR_SERVER_STATE_ABNORMAL, and a CanceledConnectionException gives
     * DOWNLOAD_TIME_OUT_EXCEPTION.
     */
    private ServerCodeEnum getErrorCodeFromException(Exception ex) {
        if(ex == null){
            return ServerCodeEnum.NO_ERROR;
        }else if(ex instanceof NullPointerException){
            return ServerCodeEnum.ERROR_INTERNAL;
        }else if(ex instanceof SocketTimeoutException){
            return ServerCodeEnum.ERROR_TIMEOUT;
        }else if(ex instanceof FileDeleteFailException){
            return ServerCodeEnum.ERROR_FILE_DELETE_FAIL;
        }else if(ex instanceof CanceledConnectionException){
            return ServerCodeEnum.DOWNLOAD_TIME_OUT_EXCEPTION;
        }
        if(ex instanceof AmazonClientException){
            if(ex.getMessage().contains(ERROR_IO_EXCEPTION)){
                return ServerCodeEnum.ERROR_IO_EXCEPTION;
            }else if(ex.getMessage().contains(ERROR_SERVER_ABNORMAL)){
                return ServerCodeEnum.ERROR_SERVER_STATE_ABNORMAL;
            }else if(ex.getMessage().contains(ERROR_TRANSFER_FAILED)){
                return ServerCodeEnum.ERROR_TRANSFER_STATE_FAILED;
            }
        }
        // Any exception not matched above lands here: unchecked ones give ERROR_TIMEOUT and
        // checked ones give ERROR_SERVER.
        if(ex instanceof RuntimeException){
            return ServerCodeEnum.ERROR_TIMEOUT;
        }else{
            return ServerCodeEnum.ERROR_SERVER;
        }
    }
    /**
     * deal with result data
     * @param resultData
     */
    @Override
    public void done(ResultData resultData) {
        // Removing the listener first keeps later transfer events from changing this adapter's
        // state after the result has been taken.
        checkNotNull(getS3ConverterUtil()).clearTransferListener(); //clear listener
        // A cancelled result triggers no callback at all.
        if(resultData.isCancelled()){
            return;
        }else if(resultData.isSuccessful()){
            checkNotNull(resultListener).onDownloadCompleted(checkNotNull(resultData.getDownloadKey()));
        }
        if(resultData.isFailure()){
            checkNotNull(resultListener).onDownloadFailed(resultData.getErrorCode());
        }
    }
    /**
     * set the progress dialog listener
     * @param listener
     */
    @Override
    public void setProgressListener(ServerDownloadFileTask.OnProgressDialogListener listener) {
        progressDialogListener=listener;
    }
    /**
     * stop the server or not
     * @param isCanceled
     */
    @Override
    public void cancelled(boolean isCanceled) {
        // The flag is passed through to cancelDownload, but the adapter is marked cancelled and
        // the temporary file is deleted whatever its value.
        checkNotNull(s3ConverterUtil).cancelDownload(isCanceled);
        isCancelled=true;
        mException = new CanceledConnectionException("Adapter is Canceled!");

        if(this.downloadKey!=null){
            FileUtil.deleteFile(getFileFromFileKey(checkNotNull(checkNotNull(this.downloadKey).getContentDownloadKey()), checkNotNull(localPath)));
        }
    }
}
