/*
 * Extends AwsConnectionAsyncTask and overrides only doInBackground. Both constructors pass the
 * connection util to the superclass, and the second also passes a progress dialog and fragment
 * manager. The database util and context are kept only for the offline choice.
 */
package com.obvovan.diagnosis.gt.dev.dbclient.exception;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

/**
 * Asks the server while the network is up and the local database otherwise. With no database util
 * set, the server is asked in either case.
 */
public class SearchIfHaveNetAsyncTask extends AwsConnectionAsyncTask {

    /**
     * May be null, and then the offline branch is never taken.
     */
    private DBConnectionUtil dbConnectionUtil;
    /**
     * Used only for the network check.
     */
    private Context context;

    public SearchIfHaveNetAsyncTask(AwsConnectionUtil connectionUtil, DBConnectionUtil dbConnectionUtil, Context context) {
        super(connectionUtil);
        this.dbConnectionUtil = dbConnectionUtil;
        this.context = context;
    }

    public SearchIfHaveNetAsyncTask(ProgressDialogFragment fragment, FragmentManager fragmentManager, AwsConnectionUtil connectionUtil,
                                    DBConnectionUtil dbConnectionUtil, Context context) {
        super(fragment, fragmentManager, connectionUtil);
        this.dbConnectionUtil = dbConnectionUtil;
        this.context = context;
    }

    @Override
    protected ResultParameter doInBackground(Void... params) {
        // When the database util is null, the && short-circuits, so NetUtil is never called.
        if (dbConnectionUtil != null && !NetUtil.isNetworkAvailable(context)) {
            // Offline: the answer comes from the local database, and the server is not contacted.
            return dbConnectionUtil.outputResult(null, null);
        }
        // Online, or with no database util, the superclass sends the server request.
        return super.doInBackground(params);
    }
}
