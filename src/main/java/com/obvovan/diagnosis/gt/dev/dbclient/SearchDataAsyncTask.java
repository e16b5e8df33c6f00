/*
 * Runs the inherited server request and, when it fails and a DBConnectionUtil was given, tries the
 * local database instead. Both constructors store the same helper; the second also hands a
 * progress dialog and fragment manager to the superclass.
 */
package com.obvovan.diagnosis.gt.dev.dbclient;

import android.support.v4.app.FragmentManager;

import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class SearchDataAsyncTask extends AwsConnectionAsyncTask{

	private DBConnectionUtil dbConnectionUtil;

    public SearchDataAsyncTask(AwsConnectionUtil awsConnectionUtil, DBConnectionUtil dbConnectionUtil) {
        super(awsConnectionUtil);
        this.dbConnectionUtil = dbConnectionUtil;
    }

    public SearchDataAsyncTask(ProgressDialogFragment pDialog, FragmentManager fm, AwsConnectionUtil awsConnectionUtil,
			DBConnectionUtil dbConnectionUtil) {
		super(pDialog, fm, awsConnectionUtil);
		this.dbConnectionUtil = dbConnectionUtil;
	}

	@Override
	protected ResultParameter doInBackground(Void... params) {
		ResultParameter result = super.doInBackground(params);
		// fall back to the local database when the server request did not succeed
		if(dbConnectionUtil != null){
			if(!result.isSuccessful()){
				ResultParameter dbResult = dbConnectionUtil.outputResult(null,null);
				// outputResult is called with two null arguments. If the database also fails, the
				// server result is kept, so its error code reaches the caller.
				if(dbResult.isSuccessful()){
					return dbResult;
				}
			}
		}
		return result;
	}

}
