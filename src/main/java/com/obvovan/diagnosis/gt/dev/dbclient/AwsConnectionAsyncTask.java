/*
 * Runs one server request on a background thread behind the progress dialog handled by
 * ProgressDialogTaskBase. doInBackground builds a connection from the HttpConnection given to
 * setUrlConnection and hands it, with its type string, to AwsConnectionUtil.outputResult.
 * onPostExecute then passes the ResultParameter to the listener together with the dialog tag.
 * setUrlConnection and setResultListener must both be called before the task runs, since both are
 * dereferenced without a fallback.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import android.support.v4.app.FragmentManager;

import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.ProgressDialogTaskBase;

import java.io.IOException;

public class AwsConnectionAsyncTask extends ProgressDialogTaskBase<Void, ResultParameter> {

    private HttpConnection urlConnection;

    private OnParameterResultListener resultListener;
    private AwsConnectionUtil connectionUtil;

    public AwsConnectionUtil getConnectionUtil(){
        return connectionUtil;
    }

    public void setResultListener(OnParameterResultListener resultListener){
        this.resultListener = resultListener;
    }

    public void setUrlConnection(HttpConnection urlConnection){
        this.urlConnection = urlConnection;
    }

    public AwsConnectionAsyncTask(AwsConnectionUtil connectionUtil){
        this.connectionUtil = connectionUtil;
    }

    public AwsConnectionAsyncTask(ProgressDialogFragment fragment, AwsConnectionUtil connectionUtil) {
        super(fragment);
        this.connectionUtil = connectionUtil;
    }

    public AwsConnectionAsyncTask(ProgressDialogFragment fragment, FragmentManager fragmentManager, AwsConnectionUtil connectionUtil) {
        super(fragment, fragmentManager);
        this.connectionUtil = connectionUtil;
    }

    @Override
    protected ResultParameter doInBackground(Void... params) {
        if(connectionUtil != null) {
            try {
                // I/O failures and a missing util come back as a ResultParameter carrying the
                // exception, so the listener is called for failures as well as for data.
                return connectionUtil.outputResult(
                        Preconditions.checkNotNull(urlConnection).createHttpConnection(),
                        Preconditions.checkNotNull(urlConnection.getMHttpType()));
            } catch (IOException e) {
                return ResultParameter.createResultParameterFromServer(null, e, "");
            }
        }else{
            return ResultParameter.createResultParameterFromServer(null, new NullPointerException("connection util is not found!"), "");
        }
    }

    @Override
    protected void onPostExecute(ResultParameter result) {
        super.onPostExecute(result);
        Preconditions.checkNotNull(resultListener).onOutputResult(result, getDialogTag());
    }

    public void canceled(boolean isCancel){
        super.cancel(isCancel);
        // isCancel only goes to the base cancel, while the util's flag is set to true in every
        // case, which makes getContentFromAWS throw at the next body line it reads.
        Preconditions.checkNotNull(connectionUtil).setCanceled(true);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // cancel(true) is called only when the task is not already marked cancelled.
        if (!isCancelled()) {
            this.cancel(true);
        }
    }

    @Override
    protected ProgressDialogFragment showHorizontalProgressDialog(ProgressDialogFragment currentBackgroundProcessDialog, FragmentManager gtFragmentManager) {
        return null;
    }

    public interface OnParameterResultListener{
        /**
         * specificTag receives the task's dialog tag from onPostExecute.
         */
        void onOutputResult(ResultParameter parameter, String specificTag);
    }
}
