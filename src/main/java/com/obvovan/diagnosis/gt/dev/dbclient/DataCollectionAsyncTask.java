/*
 * Tries the local database first and falls back to the server request of AwsConnectionAsyncTask
 * when no database util is set or its result is not successful. The same listener receives
 * whichever result is returned.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import android.support.v4.app.FragmentManager;

import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class DataCollectionAsyncTask extends AwsConnectionAsyncTask{

    private DBConnectionUtil dbConnectionUtil;

    public DataCollectionAsyncTask(AwsConnectionUtil connectionUtil, DBConnectionUtil dbConnectionUtil){
        super(connectionUtil);
        this.dbConnectionUtil = dbConnectionUtil;
    }

    public DataCollectionAsyncTask(ProgressDialogFragment fragment, FragmentManager fragmentManager, AwsConnectionUtil connectionUtil, DBConnectionUtil dbConnectionUtil) {
        super(fragment, fragmentManager, connectionUtil);
        this.dbConnectionUtil = dbConnectionUtil;
    }

    @Override
    protected ResultParameter doInBackground(Void... params) {
        if(dbConnectionUtil != null){
            // Both arguments are ignored by DBConnectionUtil.outputResult.
            ResultParameter resultData = dbConnectionUtil.outputResult(null, null);
            if(resultData.isSuccessful()){
                return resultData;
            }
        }
        // The fallback needs setUrlConnection to have been called, exactly as for the parent task.
        return super.doInBackground(params);
    }
}
