/*
 * Shows a list of devices fetched from the backend, lets the user pick one, and stores the choice
 * in the local database and preferences. onCreate starts a device-info request. Its listener fills
 * the recycler view, rewrites the country's device table when the data came from the server, and
 * reapplies the previously current device. It then starts two requests without a progress dialog
 * (table update time and QR-code flags) and a batch download of missing icons. The flags
 * isRefreshDevice and isDeviceTableUpdated pass state between the refresh button, that listener
 * and the version check. When launched with the "language change" extra, leaving or selecting a
 * device goes to TopActivity in a cleared task instead of finishing with a result.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.download.S3BatchDownloadAdapter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.decode.ScanQRCodeIntentActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.InfoBase;
import com.support.brother.sqlite.analysis.infomation.ModelTableUpdateTimeInfo;
import com.support.brother.sqlite.analysis.infomation.ScanQRCodeEnableStatusInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>SelectDeviceActivity</b> is an Activity to allow user to select a Device
 */
public class SelectDeviceActivity extends BaseActivity {
    private static final String TAG = "Tag." + SelectDeviceActivity.class.getSimpleName();
    /**
     * The device-info request is identified by this tag. createProgressDialogByTag and
     * createDBConnectionFunctionByTag compare against it to choose the non-cancellable dialog and
     * the read-device util.
     */
    private static final String TAG_DEVICE_INFO_PROGRESS_DIALOG =
        TAG + ".get.device.info.progress.dialog";
    private static final String STR_EMPTY = "";

    /**
     * Both the stored db_ver and the server's update time must parse with this pattern in
     * onGetDBVersion. If either fails, ParseException is caught and no preference is written.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Holds the latest icon batch task so refresh and onDestroy can cancel it. It stays null while
     * no icon has been missing.
     */
    private ServerDownloadFileTask iconDownloadTask;
    /**
     * Holds the device-info task started in onCreate, so refresh and onDestroy can cancel it.
     */
    private AwsConnectionAsyncTask awsConnectionAsyncTask ;
    private DeviceRecyclerAdapter recyclerAdapter;
    /**
     * Non-null only when the starting intent carried the "language change" extra. The back button,
     * onBackPressed and device selection all use this null check to choose between finish() and
     * returning to TopActivity.
     */
    private String languageChange;
    private ImageButton scnQRCodeButton;

    /**
     * Set by the refresh button. While true, createDBConnectionFunctionByTag returns null for the
     * device-info tag. The next successful list also empties the icon folder before downloading,
     * then clears the flag.
     */
    private boolean isRefreshDevice = false;
    /**
     * Becomes true when a device list arrives FROM_SERVER. onGetDBVersion then accepts the
     * server's update time as the stored db_ver and resets it.
     */
    private boolean isDeviceTableUpdated = false;
    private String uniqueID = STR_EMPTY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        languageChange = this.getIntent().getStringExtra("language change");

        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();

        // After a language change, the country's current device is cleared and deviceInfo becomes
        // an empty DeviceInfo. This keeps deviceInfo non-null for the checkNotNull in
        // loadDataForShowing.
        if (languageChange != null) {
            Preconditions.checkNotNull(dbManager).clearCurrentDevice(AppInfo.getCountry());
            deviceInfo = new DeviceInfo();
            uploadToken();
        }

        // Both views are set up before the request starts, because the result listener needs
        // recyclerAdapter (checked non-null) and the QR button reference.
        initActionBar();
        initRecyclerView();

        // Get Data From AWS
        DBConnectionUtil util = DBConnectionFactory.createReadDevice(Preconditions.checkNotNull(dbManager));
        ProgressDialogFragment dialog = createProgressDialogByTag(TAG_DEVICE_INFO_PROGRESS_DIALOG);

        // The returned task is kept so it can be cancelled on refresh or destroy.
        awsConnectionAsyncTask = executeTaskForGetDataFromAWS(TAG_DEVICE_INFO_PROGRESS_DIALOG,
                HttpConnectionFactory.createGetDeviceInfoConnection(),
                getResultListenerWithGetDeviceInfo(),
                util,
                dialog);

    }

    /**
     * Initiate the action bar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Without an action bar, no listeners are attached and scnQRCodeButton stays null;
        // showScanQRCodeButton guards against that.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // setDisplayOptions replaces all display flags, so only the custom view is shown: no
            // title, no home-as-up.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);

            // Hide line of Toolbar
            actionBar.setElevation(0);
            // Called after setCustomView, since the listeners are looked up inside the custom
            // view.
            setActionBarListener(actionBar);
        }
    }

    /**
     * Initialise recycler view
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView)
                findViewById(R.id.recyclerView_device);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerAdapter = new DeviceRecyclerAdapter(getBaseContext(), onDeviceSelectListener);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        // All four item animations (add, remove, move, change) are shortened to 100 ms.
        recyclerView.getItemAnimator().setAddDuration(100L);
        recyclerView.getItemAnimator().setRemoveDuration(100L);
        recyclerView.getItemAnimator().setMoveDuration(100L);
        recyclerView.getItemAnimator().setChangeDuration(100L);
    }

    private void setActionBarListener(ActionBar actionBar) {
        View customActionBarLayout = actionBar.getCustomView();
        // Shows the device-screen group on the right of the bar and hides the generic one.
        customActionBarLayout.findViewById(R.id.title_right_device).setVisibility(View.VISIBLE);
        customActionBarLayout.findViewById(R.id.title_right).setVisibility(View.GONE);

        TextView title = (TextView) customActionBarLayout.findViewById(R.id.action_bar_title);
        title.setText(R.string.device_select_title_item);

        View backItem = customActionBarLayout.findViewById(
                R.id.action_back_item_button);

        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed: a plain launch just finishes, while a
                // language-change launch restarts at TopActivity.
                if (languageChange == null) {
                    finish();
                } else {
                    toTopActivity();
                }
            }
        });

        View refreshItem = customActionBarLayout.findViewById(
                R.id.action_refresh_device_button);
        refreshItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, only the error dialog is shown. No request is made and
                // isRefreshDevice is left unchanged.
                if (NetUtil.isNetworkAvailable(SelectDeviceActivity.this)) {
                    refreshDeviceInfoData();
                } else {
                    DialogFactory.createNetWorkErrorDialog(getBaseContext())
                            .show(getSupportFragmentManager(), TAG);
                }
            }
        });

        scnQRCodeButton = (ImageButton) customActionBarLayout.findViewById(
                R.id.action_scan_qr_code_button);
        scnQRCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toScanQRCodeActivity();
            }
        });

        // Applies the stored QR flag at once. The server's value updates it later through the
        // QR-status listener.
        refreshScanQRCodeButtonStatus();
    }

    /**
     * start activity - scan qr code
     */
    private void toScanQRCodeActivity(){
        Intent intent = new Intent();
        intent.setClass(this, ScanQRCodeIntentActivity.class);
        this.startActivity(intent);
    }

    /**
     * back to top activity, when language setting is changed.
     */
    private void toTopActivity(){
        Intent intent = new Intent();
        intent.setClass(this, TopActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, so
        // TopActivity becomes the only screen and no result reaches a caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start, so a server load seen in an earlier visible period does not count
        // toward the next version check.
        isDeviceTableUpdated = false;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        // The device-info tag gets a dialog the user cannot cancel; every other tag gets the
        // file-list progress dialog.
        if (TAG_DEVICE_INFO_PROGRESS_DIALOG.equals(tag)) {
            return DialogFactory.createNoCancelProgressDialog(getBaseContext());
        }
        return DialogFactory.createFileListProgressDialog(getBaseContext());
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // For the device-info tag this returns a read-device util, except during a refresh, when
        // it returns null. Every other tag also gets null.
        if (TAG_DEVICE_INFO_PROGRESS_DIALOG.equals(tag)) {
            if (isRefreshDevice) {
                return null;
            }
            return DBConnectionFactory.createReadDevice(Preconditions.checkNotNull(dbManager));
        }
        return null;
    }

    /**
     * Parse response JSON Data from AWS Server
     * @return OnParameterResultListener
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerWithGetDeviceInfo() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            @Override
            public void onOutputResult(ResultParameter parameter, String moduleTag) {
                // The success path handles both cached and server results; only FROM_SERVER marks
                // the table updated and refreshes the refresh icon.
                if (parameter.isSuccessful()) {
                    if (parameter.getDataOrigin() == ResultParameter.DataOrigin.FROM_SERVER) {
                        isDeviceTableUpdated = true;
                        refreshServerStatus();
                    }
                    ArrayList<DeviceInfo> deviceDataList =
                            JsonUtil.asDeviceInfoList(parameter.getInfoList());

                    // Management information common to the device list
                    loadDataForShowing(deviceDataList);

                    // The current device is read before the delete-and-write below. Its id is then
                    // reapplied with deviceUpdateCurrent, so the selection survives the table
                    // rewrite.
                    DeviceInfo currentDevice = Preconditions.checkNotNull(dbManager)
                            .readCurrentSelectedDevice(AppInfo.getCountry());
                    if (parameter.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                        Preconditions.checkNotNull(dbManager).deviceDeleteAll(AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).deviceWriteAll(deviceDataList, AppInfo.getCountry());
                    }

                    // When no device is current, nothing is reapplied.
                    if (currentDevice != null) {
                        Preconditions.checkNotNull(dbManager)
                                .deviceUpdateCurrent(currentDevice.getId(), AppInfo.getCountry());
                    }
                    // On refresh the icon folder is emptied, so isDeviceIconExist finds no file
                    // and every icon with a URL is fetched again. The flag is then cleared so
                    // later loads keep their icons.
                    if (isRefreshDevice) {
                        FileUtil.deleteFolderFile(FileUtil.getLocalSaveDeviceIconFolder(), false);
                        isRefreshDevice = false;
                    }
                    // icon must be downloaded after getDeviceList is Complete
                    downloadDevicesIcon(deviceDataList);
                } else if (parameter.isFailure()) {
                    // A result that is neither successful nor failed is ignored.
                    showErrorDialogByErrorCode(parameter.getErrorCode());
                }
            }
        };
    }

    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        // A missing result gets a dedicated no-data-for-language dialog; all other codes go to the
        // base class handler.
        if (ServerCodeEnum.ERROR_NO_RESULT_DATA == errorCode) {
            DialogFactory.createNoDataOfLanguage(getBaseContext())
                    .show(getSupportFragmentManager(), TAG);
        } else {
            super.showErrorDialogByErrorCode(errorCode, TAG);
        }
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForGetDbVersion() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter parameter, String moduleTag) {
                if (parameter.isSuccessful()) {
                    // The response must carry content, or checkNotNull throws. Only the substring
                    // "modelTableUpdateTime" decides the branch; without it, onGetDBVersion(null)
                    // clears isDeviceTableUpdated.
                    String content = Preconditions.checkNotNull(parameter.getContentValue());
                    if(content.contains("modelTableUpdateTime")) {
                        onGetDBVersion(parameter.getInfoList());
                    } else {
                        onGetDBVersion(null);
                    }
                } else if (parameter.isFailure()) {
                    // On failure the stored version preferences stay untouched; only the refresh
                    // icon is redrawn from the app's DB status.
                    refreshServerStatus();
                }
            }
        };
    }

    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForGetQRCodeEnableStatus(){
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter parameter, String moduleTag) {
                if (parameter.isSuccessful()) {
                    // Only the first element is read, and it is cast to
                    // ScanQRCodeEnableStatusInfo.
                    if (parameter.getInfoList() != null && parameter.getInfoList().length > 0) {
                        ScanQRCodeEnableStatusInfo scanQRCodeEnableStatusInfo
                                = (ScanQRCodeEnableStatusInfo) parameter.getInfoList()[0];
                        // Each flag is saved as true unless its string is "" or "0", so "1" gives
                        // true and "0" gives false. Keys are prefixed with the country, so each
                        // country keeps its own flags.
                        PreferencesUtil.saveContentBoolean(SelectDeviceActivity.this
                                , AppInfo.getCountry() + "deviceQRCodeEnable",
                                !scanQRCodeEnableStatusInfo.getDeviceQRCodeEnable().equals("")
                                        && !scanQRCodeEnableStatusInfo.getDeviceQRCodeEnable().equals("0"));
                        PreferencesUtil.saveContentBoolean(SelectDeviceActivity.this
                                , AppInfo.getCountry()+ "topQRCodeEnable",
                                !scanQRCodeEnableStatusInfo.getTopQRCodeEnable().equals("")
                                        && !scanQRCodeEnableStatusInfo.getTopQRCodeEnable().equals("0"));
                    }
                }
                // Runs on every outcome, failure included, so the button reflects the last saved
                // flag.
                refreshScanQRCodeButtonStatus();
            }
        };
    }

    /**
     * reload device info from the server
     */
    private void refreshDeviceInfoData() {
        // Unregister and stop downloading device Info task
        if(awsConnectionAsyncTask != null) {
            // Both earlier tasks are cancelled first, so their listeners do not act on an older
            // list while the new one loads.
            awsConnectionAsyncTask.onCancelled();
        }
        // Unregister and stop downloading icon Task
        if (iconDownloadTask != null) {
            iconDownloadTask.onCancelled();
        }

        // Set before the request, so the listener wipes the icon folder once the new list arrives.
        isRefreshDevice = true;
        HttpConnection httpConnection = HttpConnectionFactory.createGetDeviceInfoConnection();

        // This overload takes no util or dialog, and its returned task is not stored.
        executeTaskForGetDataFromAWS(TAG_DEVICE_INFO_PROGRESS_DIALOG,
                httpConnection, getResultListenerWithGetDeviceInfo());
    }

    /**
     * refresh server condition
     */
    private void refreshServerStatus() {
        showRefreshBar(TheApp.getInstance().getDBStatus(this));
    }

    /**
     * refresh ScanQR Button status
     */
    private void refreshScanQRCodeButtonStatus() {
        // Only the device-screen flag is read here; the top-screen flag saved alongside it is not
        // used by this activity.
        showScanQRCodeButton(PreferencesUtil.getContentBoolean(this,
                AppInfo.getCountry() + "deviceQRCodeEnable"));
    }

    /**
     * show ActionBar button
     * @param boo the flag of show-image
     */
    private void showRefreshBar(boolean boo) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customActionBarLayout = actionBar.getCustomView();
            // True selects the star drawable, false the plain refresh drawable.
            if (boo) {//has the update of DB
                ImageButton reflashDevice = (ImageButton) customActionBarLayout.findViewById(
                        R.id.action_refresh_device_button);
                reflashDevice.setBackgroundResource(R.drawable.refresh_star_selector);
            } else {
                ImageButton reflashDevice = (ImageButton) customActionBarLayout.findViewById(
                        R.id.action_refresh_device_button);
                reflashDevice.setBackgroundResource
                        (R.drawable.refresh_icon_drawable_selector);
            }
        }
    }

    /**
     * Show data to UI
     * @param deviceDataList the device data list
     */
    private void loadDataForShowing(ArrayList<DeviceInfo> deviceDataList) {
        // deviceInfo must be non-null here; its id is passed to the adapter together with the
        // list.
        String deviceId = Preconditions.checkNotNull(deviceInfo).getId();
        Preconditions.checkNotNull(recyclerAdapter).setItemDataList(deviceDataList, deviceId);
        // Both follow-up requests run without a progress dialog.
        HttpConnection connectionFactory = HttpConnectionFactory.createGetDeviceTableUpdateTime();
        executeTaskForGetDataFromAWSWithOutProgressDialog(connectionFactory
                , getResultListenerForGetDbVersion());

        HttpConnection httpConnectionForGetQRCodeEnableStatus = HttpConnectionFactory.createGetQRCodeEnableStatus();
        executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnectionForGetQRCodeEnableStatus
                , getResultListenerForGetQRCodeEnableStatus());
    }

    /**
     * Process according to the obtained result
     */
    private void onGetDBVersion(InfoBase[] infos) {//modelTableUpdateTime
        // Null means the response lacked "modelTableUpdateTime"; only the flag is reset and no
        // preference changes.
        if (infos == null) {
            this.isDeviceTableUpdated = false;
        } else {
            // Only the first entry is used, and it is cast to ModelTableUpdateTimeInfo.
            ModelTableUpdateTimeInfo deviceTableUpdateTimeInfo
                    = (ModelTableUpdateTimeInfo) infos[0];
            // When the stored db_ver equals "-1", the server time is saved directly and dbUpdate
            // is cleared, with no comparison.
            if ("-1".equals(
                    PreferencesUtil.getContent(this, AppInfo.getCountry() + "db_ver"))) {
                PreferencesUtil.saveContentBoolean(this, AppInfo.getCountry() + "dbUpdate", false);
                PreferencesUtil.saveContent(this, AppInfo.getCountry() + "db_ver",
                        deviceTableUpdateTimeInfo.getModelTableUpdateTime());
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String date = PreferencesUtil.getContent(this, AppInfo.getCountry() + "db_ver");
                try {
                    // Both strings become epoch milliseconds. For example, a stored 1000 and a
                    // server 2000 take the "newer on server" branch.
                    long time1 = sdf.parse(date).getTime();
                    long time2 = sdf.parse(deviceTableUpdateTimeInfo
                            .getModelTableUpdateTime()).getTime();
                    // The server table is newer, so dbUpdate is set. If this session's list
                    // already came from the server, the flag is cleared again and db_ver advances
                    // to the server time.
                    if (time1 < time2) {
                        //update
                        PreferencesUtil.saveContentBoolean(this, AppInfo.getCountry() + "dbUpdate", true);

                        if (this.isDeviceTableUpdated) {
                            PreferencesUtil.saveContentBoolean(this, AppInfo.getCountry() + "dbUpdate", false);
                            PreferencesUtil.saveContent(this, AppInfo.getCountry() + "db_ver", deviceTableUpdateTimeInfo.getModelTableUpdateTime());
                            this.isDeviceTableUpdated = false;
                        }
                    } else {
                        // The server is not newer. db_ver is rewritten only after a server load;
                        // dbUpdate otherwise keeps its stored value.
                        if (this.isDeviceTableUpdated) {
                            PreferencesUtil.saveContentBoolean(this, AppInfo.getCountry() + "dbUpdate", false);
                            PreferencesUtil.saveContent(this, AppInfo.getCountry() + "db_ver", deviceTableUpdateTimeInfo.getModelTableUpdateTime());
                            this.isDeviceTableUpdated = false;
                        }
                    }
                } catch (ParseException ex) {
                    // On a parse failure, the preferences and isDeviceTableUpdated stay as they
                    // were; the icon is still refreshed below.
                    ex.printStackTrace();
                }
            }
        }
        //db flag
        refreshServerStatus();
    }


    /**
     * show scan qr code button
     * @param boo the flag of show-image
     */
    private void showScanQRCodeButton(boolean boo) {
        if (scnQRCodeButton != null) {
            // INVISIBLE hides the button but keeps its space in the bar layout.
            scnQRCodeButton.setVisibility(boo ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Download overview icon small
     * list download icon, when activity started, and refresh icon, when db updated
     * @param deviceInfoList the device data list
     */
    private void downloadDevicesIcon(List<DeviceInfo> deviceInfoList) {
        ArrayList<DownloadKey> downloadList = new ArrayList<>();
        String localSavePath = FileUtil.getLocalSaveDeviceIconFolder();
        //download the image file
        for (int i = 0; i < deviceInfoList.size(); i++) {
            String deviceIconURL = deviceInfoList.get(i).getModeIconURL();
            // Icons whose file already exists are skipped, as are URLs that are empty or have no
            // "/".
            Boolean flag = isDeviceIconExist(localSavePath , deviceIconURL);
            if (!flag ) {
                downloadList.add(DownloadKey.createDeviceIconDownloadKey(deviceIconURL
                        , deviceInfoList.get(i).getId()));
            }
        }

        // No task is created when nothing is missing, and iconDownloadTask keeps its previous
        // value.
        if (downloadList.size() > 0) {
            S3BatchDownloadAdapter s3BatchDownloadAdapter
                    = new S3BatchDownloadAdapter(Preconditions.checkNotNull(this),
                    S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),
                    S3Constants.getDownloadRegions(),
                    downloadList,
                    createFileDownloadListener(),
                    localSavePath);
            s3BatchDownloadAdapter.setResultListener(getDownloadResultListener());
            iconDownloadTask = new ServerDownloadFileTask(s3BatchDownloadAdapter);
            // THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * update Data Device Icon
     * @param id updated ID
     */
    private void updateDataDeviceIcon(String id) {
        // A null id is ignored; otherwise the adapter redraws the row with that device id.
        if(id != null) {
            Preconditions.checkNotNull(recyclerAdapter).notifyItemChangedByDeviceId(id);
        }
    }

    public void deleteCacheFileByPath() {
        // Removes every device row for the current country from the database.
        Preconditions.checkNotNull(dbManager).deviceDeleteAll(AppInfo.getCountry());
    }

    private S3BatchDownloadAdapter.OnOneFileDownloadListener createFileDownloadListener() {
        return new S3BatchDownloadAdapter.OnOneFileDownloadListener() {

            @Override
            public void onFileDownloadCompleted(DownloadKey downloadKey) {
                String id = downloadKey.getId();
                // The row is redrawn only when the key contains a "/", the same rule
                // isDeviceIconExist uses. A null key makes checkNotNull throw.
                String[] urlSpilt = Preconditions.checkNotNull(downloadKey.getContentDownloadKey()).split("/");
                if(urlSpilt.length > 1) {
                    updateDataDeviceIcon(id);
                }
            }

            @Override
            public void onFileDownloadFailed(DownloadKey downloadKey, Exception e) {
            }

            @Override
            public void onUpdateProgress(int rate) {

            }
        };
    }

    private ServerAdapterBase.OnDownloadResultListener getDownloadResultListener() {
        // All batch-level callbacks do nothing; each finished file is handled in
        // createFileDownloadListener.
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onAllDownloadFinish(List<DownloadKey> failureList) {

            }

            @Override
            public void onDownloadCompleted(DownloadKey downloadKey) {

            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errCode) {
                //Nothing todo
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (languageChange == null) {
            finish();
        } else {
            toTopActivity();
        }
    }

    private BaseViewHolder.OnDeviceSelectListener onDeviceSelectListener = new BaseViewHolder.OnDeviceSelectListener() {
        /**
         * Device selected
         */
        @Override
        public void onSelectedDevice(String id) {
            // The selection is saved both in the database and in preferences under "id" plus the
            // country.
            Preconditions.checkNotNull(dbManager).deviceUpdateCurrent(id, AppInfo.getCountry());
            // Record the currently selected device ID
            PreferencesUtil.saveContent(SelectDeviceActivity.this, "id" + AppInfo.getCountry(), id);

            // The device is read back from the database. If none is found, an empty DeviceInfo
            // keeps deviceInfo non-null for the lines below.
            DeviceInfo devtmp = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
            if (devtmp == null) {
                deviceInfo = new DeviceInfo();
            } else {
                deviceInfo = devtmp;
            }

            String modelName = Preconditions.checkNotNull(deviceInfo).getModelName();
            String devId = deviceInfo.getId();
            // A plain launch returns modelName and id to the caller with RESULT_OK; after a
            // language change it goes to TopActivity instead and returns nothing.
            if (languageChange == null) {
                Intent intent = new Intent();
                intent.putExtra("modelName", modelName);
                intent.putExtra("id", devId);
                SelectDeviceActivity.this.setResult(RESULT_OK, intent);
                SelectDeviceActivity.this.finish();
            } else {
                toTopActivity();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister and stop downloading icon Task
        if (iconDownloadTask != null) {
            iconDownloadTask.onCancelled();
        }
        // Unregister and stop downloading device Info task
        if(awsConnectionAsyncTask != null) {
            awsConnectionAsyncTask.onCancelled();
        }
    }

    /**
     * Returns true when no download is wanted: for a null or empty URL, or a URL without "/".
     * Otherwise it checks the last path segment, so "dir/x.png" tests localSavePath + "x.png".
     */
    private Boolean isDeviceIconExist(String localSavePath, String url) {
        if (url == null || "".equals(url)) {
            return true;
        } else {
            String[] temp = url.split("/");
            if(temp.length > 1) {
                String filePath = localSavePath + temp[temp.length - 1];
                File file = new File(filePath);
                return file.exists();
            } else {
                return true;
            }
        }
    }
}
