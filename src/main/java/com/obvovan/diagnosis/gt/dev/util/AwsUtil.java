/*
 * Starts background data tasks and turns server error codes into dialogs, using the stored context
 * and fragment manager. Each execute method builds a new AwsConnectionUtil, hands the task its
 * tag, connection and listener, then starts it on the shared thread pool. The dialog variants get
 * their progress dialog from createProgressDialogByTag. Subclasses can override that hook and
 * createDBConnectionFunctionByTag to vary the dialog or DB helper per tag; here every tag gets the
 * same dialog and a null helper.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DataCollectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.SearchDataAsyncTask;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class AwsUtil {

    private FragmentManager fragmentManager;
    private Context context;

    public AwsUtil(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * It's a template method to generate dialog by tag from its sub class.
     */
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return DialogFactory.createNoCancelProgressDialog(Preconditions.checkNotNull(context));
    }

    /**
     * Starts a DataCollectionAsyncTask, a subtype of AwsConnectionAsyncTask, with the progress
     * dialog, fragment manager and the given DB helper. The task is returned so the caller can
     * hold or cancel it.
     */
    public AwsConnectionAsyncTask executeTaskForGetDataFromAWS(String tag, HttpConnection uri, DBConnectionUtil dbConnectionFunction, AwsConnectionAsyncTask.OnParameterResultListener resultListener) {
        ProgressDialogFragment dialogFragment = createProgressDialogByTag(tag);
        AwsConnectionUtil awsConnectionUtil = new AwsConnectionUtil();
        DataCollectionAsyncTask task = new DataCollectionAsyncTask(
                Preconditions.checkNotNull(dialogFragment),
                Preconditions.checkNotNull(fragmentManager),
                awsConnectionUtil,dbConnectionFunction);
        // The tag that chose the dialog is also given to the task.
        task.setDialogTag(tag);
        task.setUrlConnection(uri);
        task.setResultListener(resultListener);
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }


    /**
     * Takes the DB helper from createDBConnectionFunctionByTag, which returns null unless a
     * subclass overrides it.
     */
    public SearchDataAsyncTask executeSearchTaskForGetData(String tag, HttpConnection uri, AwsConnectionAsyncTask.OnParameterResultListener resultListener) {
        return executeSearchTaskForGetData(tag,createDBConnectionFunctionByTag(tag),uri,resultListener);
    }

    public SearchDataAsyncTask executeSearchTaskForGetData(String tag,DBConnectionUtil dbConnectionFunction, HttpConnection uri, AwsConnectionAsyncTask.OnParameterResultListener resultListener) {
        ProgressDialogFragment dialogFragment = createProgressDialogByTag(tag);
        AwsConnectionUtil awsConnectionUtil = new AwsConnectionUtil();
        SearchDataAsyncTask task = new SearchDataAsyncTask(
                Preconditions.checkNotNull(dialogFragment),
                Preconditions.checkNotNull(fragmentManager),
                awsConnectionUtil,dbConnectionFunction);
        task.setDialogTag(tag);
        task.setUrlConnection(uri);
        task.setResultListener(resultListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * No dialog, fragment manager or DB helper is used. Results arrive only through the listener,
     * and no reference to the task is returned.
     */
    public void executeTaskForGetDataFromAWSWithOutProgressDialog(HttpConnection uri, AwsConnectionAsyncTask.OnParameterResultListener resultListener) {
        AwsConnectionUtil awsConnectionUtil = new AwsConnectionUtil();
        AwsConnectionAsyncTask task = new AwsConnectionAsyncTask(awsConnectionUtil);
        task.setUrlConnection(uri);
        task.setResultListener(resultListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null code throws NullPointerException at the switch. For the network-related codes, the
     * message is the general network prefix string followed by a cause string. For example,
     * ERROR_TIMEOUT shows error_network_error_msg_item + error_time_out_error_msg.
     */
    public void showErrorDialogByErrorCode(ServerCodeEnum code, String tag) {
        switch (code) {
            case ERROR_NO_RESULT_DATA:
                DialogFactory.createNoResultDialog(Preconditions.checkNotNull(context))
                    .show(Preconditions.checkNotNull(fragmentManager), tag);

                break;
            case ERROR_NO_DATA:
                DialogFactory.createNoDataOfLanguage(Preconditions.checkNotNull(context))
                        .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_FILE_DELETE_FAIL:
                DialogFactory.createFileDeleteFailErrorDialog(Preconditions.checkNotNull(context))
                    .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_TIMEOUT:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_time_out_error_msg))
                                .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_SERVER:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_server_error_msg))
                                .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case DOWNLOAD_TIME_OUT_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_download_msg))
                                .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_IO_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_io_exception_msg))
                                .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_TRANSFER_STATE_FAILED:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_transfer_state_failed_msg))
                                .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            case ERROR_SERVER_STATE_ABNORMAL:
                DialogFactory.createNetWorkErrorDialogByErrorCode(Preconditions.checkNotNull(context),
                        Preconditions.checkNotNull(context).getString(R.string.error_network_error_msg_item) + Preconditions.checkNotNull(context).getString(R.string.error_server_state_abnormal_msg))
                            .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;
            // Unlike the codes above, this one uses the generic network dialog, with no cause
            // text.
            case ERROR_SERVER_AWS:
                DialogFactory.createNetWorkErrorDialog(Preconditions.checkNotNull(context))
                        .show(Preconditions.checkNotNull(fragmentManager), tag);
                break;

            // For any other code, it checks connectivity first: with no network it shows the
            // network dialog, otherwise the internal error dialog.
            default:
                if (!NetUtil.isNetworkAvailable(Preconditions.checkNotNull(context))) {
                    DialogFactory.createNetWorkErrorDialog(Preconditions.checkNotNull(context))
                            .show(Preconditions.checkNotNull(fragmentManager), tag);
                } else {
                    DialogFactory.createInternalErrorDialog(Preconditions.checkNotNull(context))
                            .show(Preconditions.checkNotNull(fragmentManager), tag);
                }
                break;
        }
    }

    /**
     * Base hook that returns null for every tag; a subclass overrides it to supply a DB helper for
     * the single-tag search overload.
     */
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag){
        return null;
    }

}
