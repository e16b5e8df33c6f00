/*
 * Serves as the abstract base for fragments that take their layout from an annotation, wire
 * annotated fields and views, and start network data tasks. onCreateView applies the stored
 * language, restores saved fields, inflates the layout and wires views, then hands control to the
 * subclass through onCreateViewAfterAutowire. onSaveInstanceState writes the same annotated fields
 * back to the bundle. The execute methods build an AsyncTask around a result listener, and all but
 * one use a progress dialog the subclass supplies through createProgressDialogByTag; each task
 * starts on the shared thread pool. showErrorDialogByErrorCode maps a ServerCodeEnum to the
 * matching error dialog.
 */
package com.obvovan.diagnosis.gt.ui.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DataCollectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.SearchDataAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.operation.DBManager;

public abstract class FragmentBase extends Fragment {
    protected static final String STR_EMPTY = "";
    /**
     * Created in onCreateView and reused by onResume; it stays null until the view has been
     * created once, which is why onResume checks it.
     */
    private DBManager dbManager;
    /**
     * <p>
     * 当前布局文件根基View
     * </p>
     * <p>
     * a current view
     * </p>
     */
    protected View contentView;

    /**
     * <p>
     * 获取当前APP版本号
     * </p>
     * <p>
     * get current app version
     * </p>
     */
    protected String version = STR_EMPTY;

    /**
     * Holds the empty string until onCreateView has run, then the value read through ConstantUtil.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Delegates to the host activity, so it only works while the fragment is attached;
     * getActivity() returns null when detached and this call then throws NullPointerException.
     */
    public FragmentManager getSupportFragmentManager() {

        return getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The version, the database manager and the stored language are all set before inflation
        // and before any subclass hook runs.
        version = new ConstantUtil().getVersion(getActivity());
        dbManager = new DBManager(getActivity().getBaseContext());
        AppInfo.setLanguage(getActivity().getBaseContext(), dbManager.readCurrentLanguage());
        // Fails fast on a null inflater; the checked reference is the one used for inflation
        // below.
        final LayoutInflater inflaterCheck = Preconditions.checkNotNull(inflater);
        // Saved fields are restored before views are wired, so onCreateViewAfterAutowire sees both
        // restored state and bound views.
        AndroidAutowire.loadFieldsFromBundle(savedInstanceState, this, FragmentBase.class);
        // The support Fragment's default implementation returns null, so the annotation lookup
        // below normally supplies the layout unless a subclass overrides this.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            int layoutRid = AndroidAutowire.getLayoutResourceByAnnotation(this, getActivity(), FragmentBase.class);
            // A resource id of 0 means no layout annotation was found; returning null leaves the
            // fragment without a view and skips both autowiring and the subclass hook.
            if (layoutRid == 0) {
                return null;
            } else {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                contentView = inflaterCheck.inflate(layoutRid, container, false);
            }
        }

        autowireViews(contentView);
        onCreateViewAfterAutowire(savedInstanceState);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the current language again on every resume; the check skips this when onCreateView
        // has not created the manager yet.
        if (dbManager != null) {
            AppInfo.setLanguage(getActivity().getBaseContext(), dbManager.readCurrentLanguage());
        }
    }

    /**
     * <p>
     * 对于包含ViewAutowire注释的内容进行初始化赋值
     * </p>
     * <p>
     * Autowire contexts of views, include @ViewById
     * </p>
     *
     * @param rootView view
     */
    protected void autowireViews(View rootView) {
        AndroidAutowire.autowireFragment(this, FragmentBase.class, rootView, getActivity());
    }

    /**
     * <p>
     * 交给继承类实现
     * </p>
     * <p>
     * publish to subClass for Impl
     * </p>
     *
     * @param bundle
     *        bundle
     */
    protected abstract void onCreateViewAfterAutowire(Bundle bundle);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors loadFieldsFromBundle in onCreateView, so the same annotated fields are written
        // out that will be read back on recreation.
        AndroidAutowire.saveFieldsToBundle(outState, this, FragmentBase.class);
    }

    public TheApp getApplicationContext() {
        // Each checkNotNull carries its own message, so a failure shows whether the activity or
        // the application was missing; the cast requires the application object to be a TheApp.
        return (TheApp)Preconditions.checkNotNull(Preconditions.checkNotNull(super.getActivity(), "getActivity()=null").getApplication(), "getApplication()=null");
    }

    /**
     * <p>
     * execute AsyncTask for create progress dialog and get AWS data
     * </p>
     */
    protected AwsConnectionAsyncTask executeTaskForGetDataFromAWS(String dialogTag, HttpConnection httpConnection, DBConnectionUtil dbUtil,
            AwsConnectionAsyncTask.OnParameterResultListener results) {
        // The subclass picks the dialog for this tag; the checkNotNull below means it must not
        // return null.
        ProgressDialogFragment progressDialog = createProgressDialogByTag(dialogTag);
        AwsConnectionUtil util = new AwsConnectionUtil();
        // A DataCollectionAsyncTask is built here but returned as its AwsConnectionAsyncTask
        // supertype.
        DataCollectionAsyncTask task = new DataCollectionAsyncTask(Preconditions.checkNotNull(progressDialog), getSupportFragmentManager(), util,
                dbUtil);
        task.setDialogTag(dialogTag);
        task.setUrlConnection(httpConnection);
        task.setResultListener(results);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Returned so the caller keeps a handle on the running task.
        return task;
    }

    /**
     * <p>
     * execute AsyncTask to get AWS data without a progress dialog
     * </p>
     */
    protected void executeTaskForGetDataFromAWSWithOutProgressDialog(HttpConnection httpConnection,
            AwsConnectionAsyncTask.OnParameterResultListener results) {
        AwsConnectionUtil util = new AwsConnectionUtil();
        // Uses the plain AwsConnectionAsyncTask with no dialog, fragment manager or database
        // helper, and returns nothing, so the caller has no reference to the task once it starts.
        AwsConnectionAsyncTask task = new AwsConnectionAsyncTask(util);
        task.setUrlConnection(httpConnection);
        task.setResultListener(results);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * <p>
     * execute AsyncTask for create progress dialog and get AWS data
     * </p>
     */
    public SearchDataAsyncTask executeSearchTaskForGetData(String dialogTag, DBConnectionUtil dbUtil, HttpConnection httpConnection,
            AwsConnectionAsyncTask.OnParameterResultListener results) {
        ProgressDialogFragment progressDialog = createProgressDialogByTag(dialogTag);
        AwsConnectionUtil util = new AwsConnectionUtil();
        // Unlike the other variants, this one also checks the fragment manager for null before
        // building the task.
        SearchDataAsyncTask task = new SearchDataAsyncTask(Preconditions.checkNotNull(progressDialog), Preconditions.checkNotNull(getSupportFragmentManager()),
                util, dbUtil);
        task.setDialogTag(dialogTag);
        task.setUrlConnection(httpConnection);
        task.setResultListener(results);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * <p>
     * execute AsyncTask for create progress dialog and get AWS data if have net
     * </p>
     */
    protected SearchIfHaveNetAsyncTask executeSearchTaskForGetDataIfHaveNet(String dialogTag, DBConnectionUtil dbUtil, HttpConnection httpConnection,
            AwsConnectionAsyncTask.OnParameterResultListener results) {
        ProgressDialogFragment progressDialog = createProgressDialogByTag(dialogTag);
        AwsConnectionUtil util = new AwsConnectionUtil();
        // Also receives the fragment's Context; getContext() returns null when the fragment is
        // detached.
        SearchIfHaveNetAsyncTask task = new SearchIfHaveNetAsyncTask(Preconditions.checkNotNull(progressDialog), getSupportFragmentManager(), util, dbUtil,
                getContext());
        task.setDialogTag(dialogTag);
        task.setUrlConnection(httpConnection);
        task.setResultListener(results);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }


    /**
     * <p>
     * 实现 according to tag to return progress dialog
     * </p>
     *
     * <p>
     * should impl according to tag to return progress dialog
     * </p>
     */
    protected abstract ProgressDialogFragment createProgressDialogByTag(String tag);

    /**
     * <p>
     * show error dialog according to error code
     * </p>
     */
    protected void showErrorDialogByErrorCode(ServerCodeEnum errorCode, String tag) {
        // errorCode must not be null, since a switch on a null enum throws NullPointerException.
        // Six of the cases build one message from the shared network-error prefix followed by a
        // case-specific string, e.g. ERROR_TIMEOUT shows error_network_error_msg_item followed by
        // error_time_out_error_msg.
        switch (errorCode) {
            case ERROR_NO_RESULT_DATA:
                DialogFactory.createNoResultDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                break;
            case ERROR_NO_DATA:
                DialogFactory.createNoDataOfLanguage(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                break;
            case ERROR_FILE_DELETE_FAIL:
                DialogFactory.createFileDeleteFailErrorDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                break;
            case ERROR_TIMEOUT:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_time_out_error_msg))
                        .show(getSupportFragmentManager(), tag);
                break;
            case ERROR_SERVER:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_server_error_msg)).show(getSupportFragmentManager(),
                        tag);
                break;
            case DOWNLOAD_TIME_OUT_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_download_msg)).show(getSupportFragmentManager(), tag);
                break;
            case ERROR_IO_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_io_exception_msg)).show(getSupportFragmentManager(),
                        tag);
                break;
            case ERROR_TRANSFER_STATE_FAILED:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_transfer_state_failed_msg)).show(
                        getSupportFragmentManager(), tag);
                break;
            case ERROR_SERVER_STATE_ABNORMAL:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getActivity().getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_server_state_abnormal_msg)).show(
                        getSupportFragmentManager(), tag);
                break;
            // Shows the generic network error dialog with no appended detail message.
            case ERROR_SERVER_AWS:
                DialogFactory.createNetWorkErrorDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                break;
            // Any other code is resolved by current connectivity: offline shows the network error
            // dialog, online the internal error dialog.
            default:
                if (!NetUtil.isNetworkAvailable(getActivity().getBaseContext())) {
                    DialogFactory.createNetWorkErrorDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                } else {
                    DialogFactory.createInternalErrorDialog(getActivity().getBaseContext()).show(getSupportFragmentManager(), tag);
                }
                break;
        }
    }
}
