/*
 * Abstract base for the app's screens: on creation it opens a DBManager, applies the stored
 * language, and loads the selected device, the unlocked user, the app version and a unique ID for
 * subclasses to use. Its lifecycle methods keep a notification broadcast receiver and the
 * PauseHandler active only between onResume and onPause, and close the database in onDestroy.
 * Every dialog goes through a wrapped FragmentManager that shares that PauseHandler. Subclasses
 * map a dialog tag to a DBConnectionUtil and a progress dialog, which the execute helpers combine
 * into network tasks run on the thread-pool executor. Failed results are turned into error dialogs
 * by showErrorDialogByErrorCode.
 */
package com.obvovan.diagnosis.gt.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.DataCollectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.dbclient.SearchDataAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.notification.HistoryNotificationActivity;
import com.obvovan.diagnosis.gt.ui.notification.NotificationUtil;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.DialogFragmentManager;
import com.support.brother.remoteui.ui.dialog.PauseHandler;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected static final String STR_EMPTY = "";
    public static final String EXTRA_CURRENT_ID = "extra.current.id";
    public static final String DB_VERSION = "modelTableUpdateTime";
    /**
     * Static, so one value is shared by every subclass and instance for the life of the process
     * and outlives recreation of any single activity; it is only read and written through the two
     * accessors below.
     */
    private static boolean chatteringDisableOneTime = false;
    protected DBManager dbManager;
    protected DeviceInfo deviceInfo;
    protected UserInfo userInfo;
    /**
     * Stays STR_EMPTY until onCreate reads it, as does uniqueID; both are sent with the token
     * upload, so uploadToken must not run before onCreate.
     */
    protected String version = STR_EMPTY;
    private String uniqueID = STR_EMPTY;
    private BroadcastReceiver receiver;
    /**
     * Each message handed to processMessage must carry a Runnable in msg.obj, which is run; any
     * other object there throws ClassCastException. pause() and resume(this) are driven by onPause
     * and onResume.
     */
    private final PauseHandler pauseHandler = new PauseHandler() {
        @Override
        protected void processMessage(Activity activity, Message msg) {
            ((Runnable) msg.obj).run();
        }
    };

    public static boolean isChatteringDisableOneTime() {
        return chatteringDisableOneTime;
    }

    public static void setChatteringDisableOneTime(boolean chatteringDisableOneTime) {
        BaseActivity.chatteringDisableOneTime = chatteringDisableOneTime;
    }

    public PauseHandler getPauseHandler() {
        return pauseHandler;
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Field initializers run in textual order, so pauseHandler is already built when it is passed
     * here; moving this field above pauseHandler would hand the wrapper a null handler.
     */
    private final FragmentManager fragmentManager =
            new DialogFragmentManager(super.getSupportFragmentManager(), pauseHandler);

    /**
     * Returning the wrapper means every dialog shown by this class, and every task that receives
     * getSupportFragmentManager(), uses the PauseHandler-backed manager rather than the platform
     * one.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated from saved state; a fresh
        // SplashActivity is started with NEW_TASK and CLEAR_TASK, which clears the current task,
        // yet the rest of onCreate still runs for this instance.
        if (savedInstanceState != null) {
            Intent tvIntent = new Intent();
            tvIntent.setClass(this, SplashActivity.class);
            tvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(tvIntent);
        }
        super.onCreate(savedInstanceState);
        // The null check keeps a manager already assigned before onCreate instead of opening a
        // second one.
        if (dbManager == null) {
            dbManager = new DBManager(getBaseContext());
        }
        // The stored language is applied before the device lookup, which is keyed by
        // AppInfo.getCountry().
        AppInfo.setLanguage(getBaseContext(), dbManager.readCurrentLanguage());
        DeviceInfo deviceInfR = dbManager.readCurrentSelectedDevice(AppInfo.getCountry());
        // A missing selected device or unlocked user is replaced by an empty object, so subclasses
        // can call the getters without null checks.
        deviceInfo = deviceInfR == null ? new DeviceInfo() : deviceInfR;
        UserInfo userInfoR = dbManager.userReadCurrentUnlockedUserInfo();
        userInfo = userInfoR == null ? new UserInfo() : userInfoR;
        version = new ConstantUtil().getVersion(getBaseContext());
        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();
    }

    /**
     * Builds a new receiver on each call and overwrites the field; onResume calls this and onPause
     * unregisters the current one, so calling it again without an onPause in between would leave
     * the earlier receiver registered.
     */
    public void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The title, content and link extras are passed as read, so any of them may be
                // null when the sender omits it; showNotificationDialog handles a null link.
                if (intent != null) {
                    showNotificationDialog(intent.getStringExtra("notification_title"),
                            intent.getStringExtra("notification_content"),
                            intent.getStringExtra("notification_link"));
                }
            }
        };
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.obvovan.diagnosis.gt.ui.notification.NotificationClickReceiver");
        // Only senders holding the app's signature permission (the app itself) reach this receiver.
        registerReceiver(receiver, myFilter, "com.obvovan.diagnosis.gt.permission.NOTIFICATION", null);
    }

    /**
     * When show is false nothing is changed, so a title bar already visible stays visible; when
     * true, the layout must contain title_layout, title_black_layout and title_txt or findViewById
     * returns null and this throws.
     */
    protected void setTitleTextOrShow(boolean show, String title) {
        if (show) {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.title_black_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((TextView) findViewById(R.id.title_txt)).setText(title);
        }
    }

    /**
     * Subclasses map a dialog tag to the DBConnectionUtil for that request; the short overloads of
     * the execute helpers rely on it.
     */
    protected abstract DBConnectionUtil createDBConnectionFunctionByTag(String tag);

    /**
     * Subclasses map a dialog tag to its progress dialog; the search helpers reject a null return
     * through checkNotNull.
     */
    protected abstract ProgressDialogFragment createProgressDialogByTag(String tag);

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied again on every resume so that a change saved while another
        // screen was in front takes effect here too.
        if (dbManager != null) {
            AppInfo.setLanguage(getBaseContext(), dbManager.readCurrentLanguage());
        }
        // The shared flag is true only while one of these activities is between onResume and
        // onPause.
        NotificationUtil.isRunning = true;
        pauseHandler.resume(this);
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseHandler.pause();
        NotificationUtil.isRunning = false;
        // Only the receiver created by the latest registerReceiver call is unregistered here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is not cleared after closing, so the manager must not be used once
        // onDestroy has run.
        if (dbManager != null) {
            dbManager.closeDBConnect();
        }
    }

    /**
     * The caller's string is passed unchanged under the "notification_list" extra for
     * HistoryNotificationActivity to read.
     */
    public void toHistoryNotificationActivity(String currentData) {
        Intent intent = new Intent(BaseActivity.this, HistoryNotificationActivity.class);
        intent.putExtra("notification_list", currentData);
        startActivity(intent);
    }

    /**
     * The dialog is shown under the fixed tag "tag.notification"; its click listener opens the
     * link only when url is non-null, not "-1" and not empty, so a url of "-1" shows the dialog
     * but opens nothing.
     */
    public void showNotificationDialog(String title, String content, final String url) {
        final FragmentManager fm = getSupportFragmentManager();
        DialogFactory.createNotificationDialog(getBaseContext(), title, content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (url != null && !url.equals("-1") &&
                                !STR_EMPTY.equals(url)) {
                            openNotificationUrl(url);
                        }
                    }
                }
        ).show(fm, "tag.notification");
    }

    /**
     * Sends a view intent for the parsed URI, which the platform routes to an app that can handle
     * it, such as a browser for a web address.
     */
    public void openNotificationUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    //if has dialog,execute task use this job
    protected AwsConnectionAsyncTask executeTaskForGetDataFromAWS(String dialogTag, HttpConnection httpConnection,
                                                                  AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        // Short form: the DBConnectionUtil and the progress dialog both come from the subclass
        // factories keyed by dialogTag.
        return executeTaskForGetDataFromAWS(dialogTag, httpConnection, onParameterResultListener,
                createDBConnectionFunctionByTag(dialogTag), createProgressDialogByTag(dialogTag));
    }

    protected AwsConnectionAsyncTask executeTaskForGetDataFromAWS(String dialogTag, HttpConnection httpConnection,
                                                                  AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener,
                                                                  DBConnectionUtil functionType, ProgressDialogFragment progressDialogFragment) {
        AwsConnectionUtil connectionUtil = new AwsConnectionUtil();
        // The task built is a DataCollectionAsyncTask, returned as its AwsConnectionAsyncTask
        // supertype; the progress dialog is passed without the null check the search helpers
        // apply.
        DataCollectionAsyncTask awsConnectionAsyncTask = new DataCollectionAsyncTask(progressDialogFragment,
                getSupportFragmentManager(), connectionUtil, functionType);
        awsConnectionAsyncTask.setDialogTag(dialogTag);
        awsConnectionAsyncTask.setUrlConnection(httpConnection);
        awsConnectionAsyncTask.setResultListener(onParameterResultListener);
        // The thread-pool executor lets tasks run in parallel rather than one at a time on the
        // default serial executor.
        awsConnectionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return awsConnectionAsyncTask;
    }

    //job will execute in backupThread
    protected SearchDataAsyncTask executeSearchTaskForGetData(String dialogTag, HttpConnection httpConnection,
                                                              AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        // Short form: the DBConnectionUtil is taken from
        // createDBConnectionFunctionByTag(dialogTag).
        return executeSearchTaskForGetData(dialogTag, createDBConnectionFunctionByTag(dialogTag),
                httpConnection, onParameterResultListener);
    }

    protected SearchDataAsyncTask executeSearchTaskForGetData(String dialogTag, DBConnectionUtil functionType, HttpConnection httpConnection,
                                                              AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        ProgressDialogFragment progressDialogFragment = createProgressDialogByTag(dialogTag);
        AwsConnectionUtil connectionUtil = new AwsConnectionUtil();
        // checkNotNull makes a tag with no progress dialog fail here, before the task is built or
        // started.
        SearchDataAsyncTask searchDataAsyncTask = new SearchDataAsyncTask(Preconditions.checkNotNull(progressDialogFragment),
                getSupportFragmentManager(), connectionUtil, functionType);
        searchDataAsyncTask.setDialogTag(dialogTag);
        searchDataAsyncTask.setUrlConnection(httpConnection);
        searchDataAsyncTask.setResultListener(onParameterResultListener);
        searchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return searchDataAsyncTask;
    }

    //if no has dialog,execute task use this job
    protected void executeTaskForGetDataFromAWSWithOutProgressDialog(HttpConnection httpConnection,
                                                                     AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        // No dialog tag and no fragment manager are involved, and the task is not returned, so the
        // caller keeps no handle to it.
        AwsConnectionUtil connectionUtil = new AwsConnectionUtil();
        AwsConnectionAsyncTask awsConnectionAsyncTask = new AwsConnectionAsyncTask(connectionUtil);
        awsConnectionAsyncTask.setUrlConnection(httpConnection);
        awsConnectionAsyncTask.setResultListener(onParameterResultListener);
        awsConnectionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected SearchIfHaveNetAsyncTask searchIfHaveNetAsyncTaskWithOutProgressDialog(HttpConnection httpConnection,
                                                                                     DBConnectionUtil functionType,
                                                                                     AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        AwsConnectionUtil connectionUtil = new AwsConnectionUtil();
        // This constructor takes no progress dialog or fragment manager; the base context is
        // passed on, unlike the plain search task.
        SearchIfHaveNetAsyncTask searchIfHaveNetAsyncTask = new SearchIfHaveNetAsyncTask(connectionUtil,
                functionType, getBaseContext());
        searchIfHaveNetAsyncTask.setUrlConnection(httpConnection);
        searchIfHaveNetAsyncTask.setResultListener(onParameterResultListener);
        searchIfHaveNetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return searchIfHaveNetAsyncTask;
    }

    protected SearchIfHaveNetAsyncTask executeSearchTaskForGetDataIfHaveNet(String dialogTag, DBConnectionUtil functionType,
                                                                            HttpConnection httpConnection,
                                                                            AwsConnectionAsyncTask.OnParameterResultListener onParameterResultListener) {
        // Same flow as executeSearchTaskForGetData, but builds a SearchIfHaveNetAsyncTask, which
        // also receives the base context.
        ProgressDialogFragment progressDialogFragment = createProgressDialogByTag(dialogTag);
        AwsConnectionUtil connectionUtil = new AwsConnectionUtil();
        SearchIfHaveNetAsyncTask searchIfHaveNetAsyncTask = new SearchIfHaveNetAsyncTask(Preconditions.checkNotNull(progressDialogFragment),
                getSupportFragmentManager(), connectionUtil, functionType, getBaseContext());
        searchIfHaveNetAsyncTask.setDialogTag(dialogTag);
        searchIfHaveNetAsyncTask.setUrlConnection(httpConnection);
        searchIfHaveNetAsyncTask.setResultListener(onParameterResultListener);
        searchIfHaveNetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return searchIfHaveNetAsyncTask;
    }

    public void uploadToken() {
        // The user is read again from the database rather than reusing the copy from onCreate;
        // checkNotNull throws if called before onCreate has opened the manager.
        userInfo = Preconditions.checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
        userInfo = userInfo == null ? new UserInfo() : userInfo;
        String token = NotificationUtil.registerToken();
        // The upload only happens for a non-empty token; a null or empty token returns without
        // touching the stored flag.
        if (token != null && token.length() > 0) {
            String userName = Preconditions.checkNotNull(userInfo).getUserName();
            executeTaskForGetDataFromAWSWithOutProgressDialog(
                    HttpConnectionFactory.createUploadToken(userName, version, token, uniqueID),
                    uploadTokenResult());
        }
    }

    /**
     * Records the upload outcome in preferences: "isUploadToken" is true only for
     * SERVER_RECEIVED_SUCCESSFULLY. For example, a successful upload stores true and the current
     * epoch milliseconds under "uploadTokenDate", while a later failure stores false and leaves
     * that earlier timestamp in place.
     */
    public AwsConnectionAsyncTask.OnParameterResultListener uploadTokenResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String alertMsg) {
                switch (result.getErrorCode()) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        PreferencesUtil.saveContentBoolean(getBaseContext(), "isUploadToken", true);
                        PreferencesUtil.saveNumber(getBaseContext(), "uploadTokenDate", System.currentTimeMillis());
                        break;
                    default:
                        PreferencesUtil.saveContentBoolean(getBaseContext(), "isUploadToken", false);
                        break;
                }
            }
        };
    }

    /**
     * Every dialog is shown under the caller's dialogTag; the network cases join the common
     * error_network_error_msg_item prefix with a message for the specific failure.
     */
    protected void showErrorDialogByErrorCode(ServerCodeEnum errorCode, String dialogTag) {
        switch (errorCode) {
            case ERROR_NO_RESULT_DATA:
                //get data from aws without result,notice user
                DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_NO_DATA:
                DialogFactory.createNoDataOfLanguage(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_FILE_DELETE_FAIL:
                DialogFactory.createFileDeleteFailErrorDialog(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_TIMEOUT:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_time_out_error_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_SERVER:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_server_error_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            case DOWNLOAD_TIME_OUT_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_download_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_IO_EXCEPTION:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_io_exception_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_TRANSFER_STATE_FAILED:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_transfer_state_failed_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            case ERROR_SERVER_STATE_ABNORMAL:
                DialogFactory.createNetWorkErrorDialogByErrorCode(getBaseContext(),
                        getString(R.string.error_network_error_msg_item) + getString(R.string.error_server_state_abnormal_msg))
                        .show(getSupportFragmentManager(), dialogTag);
                break;
            // This code gets the generic network dialog with no extra message, the same one used
            // by default when there is no connection.
            case ERROR_SERVER_AWS:
                DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                break;
            // Any other code, including unlisted ones, is split by current connectivity: offline
            // shows the network dialog, online shows the internal error dialog.
            default:
                if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                    DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                } else {
                    DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), dialogTag);
                }
        }
    }

    /**
     * Returns the text after the last "/": "dir/sub/report.pdf" gives "report.pdf"; with no slash
     * lastIndexOf is -1, so the whole string comes back; a trailing slash gives "", and a null url
     * throws.
     */
    protected String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Narrows the return type to TheApp; the cast throws ClassCastException if the application
     * object is of another class, and checkNotNull throws with "getApplicationContext=null" if
     * none is available.
     */
    @Override
    public TheApp getApplicationContext() {
        return (TheApp) Preconditions.checkNotNull(
                super.getApplicationContext(), "getApplicationContext=null");
    }

}
