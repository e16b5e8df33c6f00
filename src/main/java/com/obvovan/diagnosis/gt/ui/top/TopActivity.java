/*
 * Top screen of the app, with three jobs: start-up routing, the function (manual type) list for
 * the selected device, and navigation to the other screens. onCreate records the app version and
 * picks a path: a guidance dialog that leads to device selection, a login followed by a list load,
 * or a list load straight away. It also sends stored usage statistics, fetches history
 * notifications and may upload a token. The function list is merged from the view model's default
 * rows plus manual types returned by the server or the local database, and missing icons are
 * downloaded in the background. Several pieces of state decide whether onResume reloads the list:
 * userInfo and deviceInfo (inherited), progressTask, updateFlag and dialogIsShowing.
 */
package com.obvovan.diagnosis.gt.ui.top;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.databinding.ActivityFunctionSelectBinding;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.dev.download.S3BatchDownloadAdapter;
import com.obvovan.diagnosis.gt.dev.download.ServerAdapterBase;
import com.obvovan.diagnosis.gt.dev.util.ActionSheet;
import com.obvovan.diagnosis.gt.dev.util.ArrayListSerializableUtil;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PopupWindowUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.contentlist.FileListActivity;
import com.obvovan.diagnosis.gt.ui.customview.CustomImageView;
import com.obvovan.diagnosis.gt.ui.decode.ScanQRCodeIntentActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.dialog.NoSelectDeviceDialogFragment;
import com.obvovan.diagnosis.gt.ui.display.ProductActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.guidance.GuidanceDialogFragment;
import com.obvovan.diagnosis.gt.ui.guidance.GuidanceTipsDialogUtility;
import com.obvovan.diagnosis.gt.ui.search.ErrorCodeInputActivity;
import com.obvovan.diagnosis.gt.ui.selectdevice.SelectDeviceActivity;
import com.obvovan.diagnosis.gt.ui.top.info.InformationActivity;
import com.obvovan.diagnosis.gt.ui.top.info.SettingActivity;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.obvovan.diagnosis.gt.viewmodel.top.TopViewModel;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.DialogFragmentManager;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.asynctask.cloud.ServerDownloadFileTask;
import com.support.brother.server.converter.util.S3Constants;
import com.support.brother.server.converter.util.download.DownloadKey;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.HomePageInfo;
import com.support.brother.sqlite.analysis.infomation.InfoBase;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.ScanQRCodeEnableStatusInfo;
import com.support.brother.sqlite.analysis.infomation.UserAuthenticationInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopActivity extends BaseActivity implements AlertDialogFragment.OnClickListener,
        GuidanceDialogFragment.OnDismissListener {

    /**
     * Base prefix for fragment tags. TAG_GUIDANCE_SHOW appends its suffix without a dot, so it
     * reads "Tag.TopActivityguidance.show", while the other tags read "Tag.TopActivity.<suffix>".
     */
    private static final String TAG = "Tag." + TopActivity.class.getSimpleName();

    /**
     * The guidance fragment is shown under this tag, and onDismiss matches it to chain into device
     * selection.
     */
    protected static final String TAG_GUIDANCE_SHOW = TAG + "guidance.show";
    private static final String TAG_ALERT_NO_DEVICE_SELECTED_DIALOG = TAG + ".no.device.selected.dialog";
    /**
     * Shared by both list loaders, getFunctionListResult and getFunctionListResultForHome, as the
     * progress-dialog tag.
     */
    private static final String TAG_GET_FUNCTION_LIST_INFO = TAG + ".get.function.list";
    /**
     * Used for the login request and for the credential and unique-ID error dialogs, so onClick
     * sends a tap on any of those dialogs to the login screen.
     */
    private static final String TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog";
    private static final String TAG_GET_DEVICE_INFO_DIALOG = TAG + ".get.device.info.list";
    private static final String TAG_GET_HOME_PAGE_LINK_DIALOG = TAG + ".get.homePage.link.dialog";

    private static final String EXTRA_TYPE_SEND_KEY = "type";
    private static final String KEY_ITEM_TITLE = "title";
    private static final String DECODE_UTF_8 = "UTF-8";
    private static final String STR_URL = "url";
    private static final String STR_EMPTY = "";
    /**
     * Stored show-star value that marks a manual type as updated; it is compared against the
     * database map and written back through setStar.
     */
    private static final String SHOW_STAR = "1";
    /**
     * Compared with the result field of the first UserAuthenticationInfo returned by the login
     * request.
     */
    public final static String LOGIN_SUCCESS = "success";

    /**
     * Request codes for startActivityForResult. onActivityResult has cases for GUIDANCE,
     * QR_CODE_RESULT, USER_LOGIN and FILE_LIST; every other code falls to its default branch,
     * which refreshes the view model and reloads the list.
     */
    private static final int FORM_SELECT = 10;
    private static final int GUIDANCE = 11;
    private static final int QR_CODE_RESULT = 12;
    private static final int USER_LOGIN = 13;
    private static final int INFORMATION = 14;
    private static final int PRODUCT = 16;
    private static final int MATERIAL = 17;
    private static final int ERROR_CODE = 18;
    private static final int FILE_LIST = 19;
    private static final int HOME_PAGE = 20;
    private static final int SETTING = 21;

    /**
     * Rows are maps keyed by functionIcon, functionText, type and update. The view model's default
     * rows come first and server manual types are appended after them.
     */
    TopRecyclerAdapter functionAdapter;

    /**
     * These three fields record the row tapped last (set in selectFunction) and are passed to
     * FileListActivity as intent extras.
     */
    private String currentManualTypeId = STR_EMPTY;
    private String currentManualName = STR_EMPTY;
    private boolean currentManualUpdate;
    /**
     * Row index of the last tap; a FILE_LIST result clears the update marker at this index.
     */
    private int currentPosition = 0;
    private CustomImageView customImageView;

    /**
     * The most recent icon batch download; onDestroy cancels it.
     */
    private ServerDownloadFileTask iconDownloadTask;

    private ImageView informationButton;
    private ImageView scanQRCodeButton;

    /**
     * Popup entries built by initOverFlow. Their order must match the positions 0, 1 and 2 handled
     * in the information popup click switch.
     */
    private List<Map<String, String>> overflow_items;

    private TopViewModel topViewModel;

    /**
     * Device-unique ID sent with login, manual-type, user-info and history-notification requests.
     */
    private String uniqueID = "";

    /**
     * Set when a search task starts and reset to null by its listeners; onResume reloads only
     * while this is null. A canceled function-list result leaves it unchanged.
     */
    private SearchIfHaveNetAsyncTask progressTask = null;

    /**
     * Tells onResume whether to reload. It is false during the first onResume after creation, so
     * the load started in onCreate is not repeated. onActivityResult also clears it, because it
     * handles reloading itself. Resuming from a plain startActivity, such as the QR scanner, keeps
     * it true and triggers a reload.
     */
    private boolean updateFlag = false;

    /**
     * Set whenever showErrorDialogByErrorCode runs and cleared by an alert button click; while
     * set, onResume does not reload the list.
     */
    private boolean dialogIsShowing = false;

    /**
     * Retry budget for failed history-notification requests. Starting at 2, it allows up to three
     * requests in total.
     */
    private int getHistoryNotificationTimes = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_select);
        // The "xdb" preferences store the last-run version name under appVer. On a fresh install
        // the stored "" differs from the current name, so the run counts as a version change, the
        // same as after an upgrade.
        SharedPreferences sharedPreferences = getSharedPreferences("xdb", MODE_PRIVATE);
        String versionBefore = sharedPreferences.getString("appVer", "");
        String versionAfter = TheApp.getVersionName(this);
        boolean isAppVersionChanged = false;

        if (versionBefore.equals(versionAfter)) {
            isAppVersionChanged = false;
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("appVer", versionAfter);
            // commit writes synchronously, so the new version is stored before the routing
            // decision below.
            editor.commit();
            isAppVersionChanged = true;
        }
        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();
        // DataBindingUtil inflates the layout again and binds it; every view reference from here
        // on comes from this binding.
        ActivityFunctionSelectBinding binding = DataBindingUtil
                .setContentView(this, R.layout.activity_function_select);
        topViewModel = new TopViewModel(this, getSupportFragmentManager());
        binding.setFunctionSelect(topViewModel);

        informationButton = binding.topInformation;
        informationButton.setOnClickListener(informationClickListener());

        scanQRCodeButton = binding.topScanQrCode;
        scanQRCodeButton.setOnClickListener(scanQRCodeClickListener());
        // With no device selected, the QR button follows the per-country topQRCodeEnable flag
        // cached by the QR status request. With a device selected, getFunctionListResult sets it
        // from the device's own qrCodeEnable.
        if (!topViewModel.isSelectDevice()) {
            scanQRCodeButton.setVisibility(PreferencesUtil.getContentBoolean(this, AppInfo.getCountry() + "topQRCodeEnable") ? View.VISIBLE : View.INVISIBLE);
        }
        binding.choicedevice.setOnClickListener(deviceSelectClickListener());

        customImageView = binding.topDeviceIcon;

        LinearLayoutManager deviceLayoutManager = new LinearLayoutManager(this.getBaseContext());
        binding.functionRecyclerView.setLayoutManager(deviceLayoutManager);
        // The adapter starts with the view model's default rows; manual-type rows are appended
        // once the load result arrives.
        functionAdapter = new TopRecyclerAdapter(topViewModel.getDefaultList(), onFunctionItemClickListener());
        binding.functionRecyclerView.setAdapter(functionAdapter);
        binding.functionRecyclerView.setHasFixedSize(true);
        if (iconDownloadTask != null) {
            iconDownloadTask.onCancelled();
        }
        Intent intent = getIntent();
        // A cold launch carries AppStart. If guidance has been shown and the version is unchanged,
        // the app opens device selection when no device is selected. Otherwise it loads the list
        // directly when offline, or logs in first when online. A first run or a version change
        // shows guidance instead, and dismissing guidance opens device selection.
        if (intent.getBooleanExtra("AppStart", false)) {
            if (PreferencesUtil.getContentBoolean(this, "isFirst") && !isAppVersionChanged) {
                if (!topViewModel.isSelectDevice()) {
                    selectDeviceActivity();
                } else {
                    if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                        getFunctionListResult();
                    } else {
                        userAuthentication();
                    }
                }
            } else {
                // "-1" is treated as unset across this class. The first-open time is saved on the
                // first run, or whenever it is still unset, and later serves as the default start
                // date for history notifications.
                if (!PreferencesUtil.getContentBoolean(this, "isFirst")
                        || "-1".equals(PreferencesUtil.getContent(getBaseContext(), "appFirstOpenTime"))) {
                    PreferencesUtil.saveContent(getBaseContext(), "appFirstOpenTime", ConstantUtil.getCurrentTimeToSecond());
                }
                showGuidanceFragment();
            }

            // History notifications are fetched on a cold launch unless the launch came from a
            // notification; in that case the notification itself is shown further down.
            if (intent.getStringExtra("from notification") == null
                    || !"from notification".equals(getIntent().getStringExtra("from notification"))) {
                getHistoryNotification();
            }
        } else {
            // A non-launch entry reloads only when a device is selected. An isFromHome value of
            // "home" skips the login request and loads the list under a progress dialog that
            // cannot be canceled.
            if (topViewModel.isSelectDevice()) {
                if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                    getFunctionListResult();
                } else {
                    if (getIntent().getStringExtra("isFromHome") == null
                            || !getIntent().getStringExtra("isFromHome").equals("home")) {
                        userAuthentication();
                    } else {
                        getFunctionListResultForHome();
                    }
                }
            }

        }
        // The information button returns early while overflow_items is null, so the popup only
        // works after this call.
        initOverFlow();

        sendUserRecord();

        // 2592000000 ms is 30 days. The token is uploaded if it never was, or if the last upload
        // is older than 30 days.
        if (!PreferencesUtil.getContentBoolean(getBaseContext(), "isUploadToken")
                || System.currentTimeMillis() - PreferencesUtil.getNumber(getBaseContext(), "uploadTokenDate") > 2592000000L) {
            uploadToken();
        }
        // A notification launch shows that notification's title, content and link at once.
        if (intent.getStringExtra("from notification") != null
                && intent.getStringExtra("from notification").equals("from notification")) {
            showNotificationDialog(intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content"), intent.getStringExtra("notification_link"));
        }
    }

    /**
     * The three statistics senders run independently. Each one deletes its database records after
     * the server confirms receipt, then calls itself again to send what remains. User info is sent
     * only until a send succeeds.
     */
    private void sendUserRecord() {
        sendOpenFileTimes();
        sendPdfReadTimes();
        sendSearchRecord();
        if (!PreferencesUtil.getContentBoolean(getBaseContext(), "is_send_user_info")) {
            sendUserInfo();
        }
    }

    /**
     * send file open times to server
     */
    private void sendOpenFileTimes() {
        // An empty string, an empty array or an object with an empty data array all mean nothing
        // to send. This check is also what ends the resend loop: after deleteOpenFileTimes the
        // read comes back empty and the method returns.
        String recordJson = Preconditions.checkNotNull(dbManager).readOpenFileTimes();
        if (recordJson.equals("") || recordJson.equals("[]")
                || recordJson.equals("{\"data\":[]}")) {
            return;
        }
        HttpConnection connection
                = HttpConnectionFactory.createSetFileOpenTimes(version, recordJson);
        executeTaskForGetDataFromAWSWithOutProgressDialog(connection, getSetOpenFileTimesResult());
    }

    /**
     * send pdf read times to server
     */
    private void sendPdfReadTimes() {
        // Same empty-record rule and delete-then-resend loop as the open-file counts, applied to
        // PDF read counts.
        String json = Preconditions.checkNotNull(dbManager).readPdfReadTimes();
        if (json.equals("") || json.equals("[]")
                || json.equals("{\"data\":[]}")) {
            return;
        }
        HttpConnection connection
                = HttpConnectionFactory.createSetPdfReadTimes(version, json);
        executeTaskForGetDataFromAWSWithOutProgressDialog(connection, getSetPdfReadTimesResult());
    }

    /**
     * send search record to server
     */
    private void sendSearchRecord() {
        // Same empty-record rule and delete-then-resend loop, applied to search records.
        String recordJson = Preconditions.checkNotNull(dbManager).readSearchRecord();
        if (recordJson.equals("") || recordJson.equals("[]")
                || recordJson.equals("{\"data\":[]}")) {
            return;
        }
        HttpConnection connection
                    = HttpConnectionFactory.createSearchTimes(version, recordJson);
        executeTaskForGetDataFromAWSWithOutProgressDialog(connection, getSendSearchRecordResult());

    }

    private void sendUserInfo() {
        // Builds the user-info JSON from the context and uniqueID. The request always goes out
        // when this runs; sendUserRecord only calls it while is_send_user_info is unset.
        String sendUserJson = new ConstantUtil().getSendUserInfo(getBaseContext(),uniqueID);
        HttpConnection connection
                = HttpConnectionFactory.createSendUserInfo(version, sendUserJson);
        executeTaskForGetDataFromAWSWithOutProgressDialog(connection, getSendUserInfoResult());
    }

    /**
     * Only SERVER_RECEIVED_SUCCESSFULLY sets is_send_user_info. Any other code leaves it unset, so
     * the next onCreate sends again.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSendUserInfoResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                ServerCodeEnum errorCode = parameterResult.getErrorCode();
                switch (errorCode) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        PreferencesUtil.saveContentBoolean(getBaseContext(), "is_send_user_info", true);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     *  result of send search record
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSendSearchRecordResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                ServerCodeEnum errorCode = parameterResult.getErrorCode();
                switch (errorCode) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        Preconditions.checkNotNull(dbManager).deleteSearchRecord();
                        sendSearchRecord();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     *  result of set open times
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSetOpenFileTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                ServerCodeEnum errorCode = parameterResult.getErrorCode();
                switch (errorCode) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        Preconditions.checkNotNull(dbManager).deleteOpenFileTimes();
                        sendOpenFileTimes();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     *  result of set pdf read times
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSetPdfReadTimesResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                ServerCodeEnum errorCode = parameterResult.getErrorCode();
                switch (errorCode) {
                    case SERVER_RECEIVED_SUCCESSFULLY:
                        Preconditions.checkNotNull(dbManager).deletePdfReadTimes();
                        sendPdfReadTimes();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The history start date is stored per user and country under username + country +
     * "historyDate". When it is unset, it falls back to the first-open time, or to the current
     * time if that is unset too. The fallback is saved, so the first query covers everything since
     * first use. The inherited userInfo must be non-null here.
     */
    private void getHistoryNotification() {
        String historyDate = PreferencesUtil.getContent(getBaseContext(),
                Preconditions.checkNotNull(userInfo).getUserName() + AppInfo.getCountry()+"historyDate");
        if ("-1".equals(historyDate)) {
            String firstDate = PreferencesUtil.getContent(getBaseContext(), "appFirstOpenTime");
            if(!firstDate.equals("-1")) {
                historyDate = firstDate;
            } else {
                historyDate = ConstantUtil.getCurrentTimeToSecond();
            }
            PreferencesUtil.saveContent(getBaseContext(),
                    Preconditions.checkNotNull(userInfo).getUserName() + AppInfo.getCountry()+"historyDate",
                    historyDate);
        }
        HttpConnection httpConnection = HttpConnectionFactory
                .createGetHistoryNotification(userInfo.getUserName(), userInfo.getUserPassword()
                        , historyDate, uniqueID, version);
        executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnection, getHistoryNotificationResult());
    }

    /**
     * On success the content is handed to toHistoryNotificationActivity, and the start date moves
     * to now so the next query asks only for newer notifications. On failure the counter goes 2 to
     * 1 to 0, giving two retries before the method stops.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getHistoryNotificationResult() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                if (parameterResult.isSuccessful()) {
                    toHistoryNotificationActivity(parameterResult.getContentValue());
                    PreferencesUtil.saveContent(getBaseContext(),
                                    Preconditions.checkNotNull(userInfo).getUserName() + AppInfo.getCountry()+"historyDate",
                                    ConstantUtil.getCurrentTimeToSecond());

                } else {
                    if (getHistoryNotificationTimes > 0) {
                        getHistoryNotificationTimes --;
                        getHistoryNotification();
                    }
                }
            }
        };
    }

    /**
     * Loads the current unlocked user, falling back to an empty UserInfo when there is none. With
     * both a name and a password stored, a login request runs under a progress dialog and a
     * success leads to the list load. Without credentials, the list loads only when deviceInfo has
     * a model name.
     */
    private void userAuthentication() {
        userInfo = Preconditions.checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (!userInfo.getUserName().equals("") && !userInfo.getUserPassword().equals("")) {
            HttpConnection httpConnection = HttpConnectionFactory
                    .createUserLoginConnection(userInfo.getUserName(), userInfo.getUserPassword(), uniqueID);
            executeTaskForGetDataFromAWS(TAG_USER_LOGIN_DIALOG, httpConnection, getUserLoginInfo());
        } else {
            if (deviceInfo == null || deviceInfo.getModelName().equals("")) {
                return;
            }
            else {
                getFunctionListResult();
            }
        }
    }

    /**
     * Only the first authentication entry is checked; a result other than "success" does nothing.
     * A failure that was not canceled is routed to showErrorDialogByErrorCode, which logs out on
     * credential errors.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getUserLoginInfo() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                if (parameterResult.isSuccessful()) {
                    if (parameterResult.getInfoList() != null) {
                        ArrayList<UserAuthenticationInfo> userAuthenticationInfoList =
                                JsonUtil.asUserAuthenticationInfoList(parameterResult.getInfoList());
                        String result = userAuthenticationInfoList.get(0).getResult();
                        if (result.equals(LOGIN_SUCCESS)) {
                            getFunctionListResult();
                        }
                    }
                } else {
                    if (!parameterResult.isCanceled()) {
                        ServerCodeEnum code = parameterResult.getErrorCode();
                        showErrorDialogByErrorCode(code);
                    }
                }
            }
        };
    }

    /**
     * Reads the selected device for the current country and stores an empty DeviceInfo when none
     * is found, so later checkNotNull(deviceInfo) calls succeed. It returns early when no device
     * is selected.
     */
    private void getFunctionListResult() {
        DeviceInfo selectedDevice = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
        deviceInfo = selectedDevice != null ? selectedDevice : new DeviceInfo();
        if (selectedDevice == null || !selectedDevice.isSelectedDevice()) {
            return;
        }
        if (scanQRCodeButton != null) {
            // A device QR flag of "0" hides the scan button; any other value shows it.
            scanQRCodeButton.setVisibility("0".equals(deviceInfo.getQrCodeEnable()) ? View.INVISIBLE : View.VISIBLE);
        }
        userInfo = Preconditions.checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // The adapter is reset to the default rows before the request, so manual-type rows from an
        // earlier load are not shown while waiting.
        List<Map<String, Object>> functionList = Preconditions.checkNotNull(topViewModel).getDefaultList();
        Preconditions.checkNotNull(functionAdapter).setDataList(functionList);

        HttpConnection httpConnectionFunction;
        httpConnectionFunction = HttpConnectionFactory.createGetUserManualTypeConnection(
                    Preconditions.checkNotNull(userInfo).getUserName(),
                    Preconditions.checkNotNull(userInfo).getUserPassword(),
                    Preconditions.checkNotNull(deviceInfo).getId(), uniqueID);

        DBConnectionUtil dbConnectionUtil = DBConnectionFactory.createReadManualList(
                    Preconditions.checkNotNull(dbManager),
                    Preconditions.checkNotNull(deviceInfo),
                    Preconditions.checkNotNull(userInfo));
        // The search task receives both a server request and a database reader.
        // getFunctionListInfo checks getDataOrigin, so the result may come from either source.
        progressTask = executeSearchTaskForGetDataIfHaveNet(
                    TAG_GET_FUNCTION_LIST_INFO, dbConnectionUtil,
                    httpConnectionFunction, getFunctionListInfo());
    }

    /**
     * On a successful reply with at least one entry, two per-country flags are stored; "" or "0"
     * means false and any other value means true. The button then follows the stored flag whether
     * or not the request succeeded, so a failure keeps the last cached state.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForGetQRCodeEnableStatus() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter result, final String json) {
                if (result.isSuccessful()) {
                    if (result.getInfoList() != null && result.getInfoList().length > 0) {
                        ScanQRCodeEnableStatusInfo info = ((ScanQRCodeEnableStatusInfo) result.getInfoList()[0]);
                        PreferencesUtil.saveContentBoolean(TopActivity.this, AppInfo.getCountry() + "deviceQRCodeEnable",
                                !(info.getDeviceQRCodeEnable().equals("") || info.getDeviceQRCodeEnable().equals("0")));
                        PreferencesUtil.saveContentBoolean(TopActivity.this, AppInfo.getCountry() + "topQRCodeEnable",
                                !(info.getTopQRCodeEnable().equals("") || info.getTopQRCodeEnable().equals("0")));
                    }
                }
                if (scanQRCodeButton != null) {
                    scanQRCodeButton.setVisibility(PreferencesUtil.getContentBoolean(TopActivity.this, AppInfo.getCountry() + "topQRCodeEnable") ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
    }
    /**
     * Same device, user and adapter setup as getFunctionListResult, with three differences: the QR
     * button is left alone, the request runs with an explicit progress dialog that cannot be
     * canceled, and progressTask is not set.
     */
    private void getFunctionListResultForHome() {
        DeviceInfo selectedDevice = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
        deviceInfo = selectedDevice != null ? selectedDevice : new DeviceInfo();
        if (selectedDevice == null || !selectedDevice.isSelectedDevice()) {
            return;
        }
        userInfo = Preconditions.checkNotNull(dbManager).userReadCurrentUnlockedUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        List<Map<String, Object>> functionList = Preconditions.checkNotNull(topViewModel).getDefaultList();
        Preconditions.checkNotNull(functionAdapter).setDataList(functionList);

        HttpConnection httpConnectionFunction;
        httpConnectionFunction = HttpConnectionFactory.createGetUserManualTypeConnection(
                Preconditions.checkNotNull(userInfo).getUserName(),
                Preconditions.checkNotNull(userInfo).getUserPassword(),
                Preconditions.checkNotNull(deviceInfo).getId(), uniqueID);

        DBConnectionUtil dbConnectionUtil = DBConnectionFactory.createReadManualList(
                Preconditions.checkNotNull(dbManager),
                Preconditions.checkNotNull(deviceInfo),
                Preconditions.checkNotNull(userInfo));
        ProgressDialogFragment progressDialogFragment = createProgressDialogByTag(TAG_GET_FUNCTION_LIST_INFO);
        executeTaskForGetDataFromAWS(TAG_GET_FUNCTION_LIST_INFO, httpConnectionFunction, getFunctionListInfo(),
                dbConnectionUtil, progressDialogFragment);
    }

    /**
     * get Function Info
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getFunctionListInfo() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(final ResultParameter parameterResult, String strJson) {
                if (parameterResult.isSuccessful()) {
                    List<Map<String, Object>> functionListDefaultMap = Preconditions.checkNotNull(topViewModel).getDefaultList();
                    int defaultSize = functionListDefaultMap.size();
                    if (parameterResult.getInfoList() != null) {
                        Map<String, String> updateTimeList = Preconditions.checkNotNull(dbManager).manualListReadUpdateTimeList(
                                AppInfo.getCountry(),
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName());
                        Map<String, String> showStarList = Preconditions.checkNotNull(dbManager).manualListReadShowStarList(
                                AppInfo.getCountry(),
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName());
                        ArrayList<ManualListInfo> manualListInfos = JsonUtil.asManualListInfoList(parameterResult.getInfoList());
                        for (int i = 0; i < manualListInfos.size(); i++) {
                            Map<String, Object> itemList = new HashMap<>();
                            itemList.put("functionIcon", manualListInfos.get(i).getUrl());
                            itemList.put("functionText", manualListInfos.get(i).getName());
                            itemList.put("type", manualListInfos.get(i).getManualTypeId());
                            if ((!manualListInfos.get(i).getUpdateTime().equals(updateTimeList.get(manualListInfos.get(i).getManualTypeId()))
                                    && updateTimeList.get(manualListInfos.get(i).getManualTypeId()) != null
                                    && !updateTimeList.get(manualListInfos.get(i).getManualTypeId()).equals(""))
                                    || (showStarList.get(manualListInfos.get(i).getManualTypeId()) != null
                                    && showStarList.get(manualListInfos.get(i).getManualTypeId()).equals(SHOW_STAR))) {
                                itemList.put("update", true);
                                manualListInfos.get(i).setStar(SHOW_STAR);
                            } else {
                                itemList.put("update", false);
                            }
                            functionListDefaultMap.add(itemList);
                        }
                        // Only server data rewrites the cached manual list for this country, model
                        // and user, and downloads icons. Database-sourced data is shown as is.
                        if (parameterResult.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            downloadFunctionIcon(functionListDefaultMap, defaultSize);
                            dbManager.manualListDeleteAll(AppInfo.getCountry(),
                                    deviceInfo.getModelName(), userInfo.getUserName());
                            dbManager.manualListWriteInfo(manualListInfos,
                                    deviceInfo.getModelName(), userInfo.getUserName()
                                    , AppInfo.getCountry());
                            downloadFunctionIcon(functionListDefaultMap, defaultSize);
                        }
                    }
                    Preconditions.checkNotNull(functionAdapter).setDataList(functionListDefaultMap);
                    progressTask = null;
                } else {
                    // A canceled result does nothing. Otherwise, server replies of ERROR_NO_DATA
                    // or ERROR_NO_RESULT_DATA clear the cached list, so a later offline read does
                    // not show types the server no longer returns. Then the error dialog appears.
                    if (!parameterResult.isCanceled()) {
                        if (parameterResult.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                            if (parameterResult.getErrorCode() == ServerCodeEnum.ERROR_NO_DATA
                                    || parameterResult.getErrorCode() == ServerCodeEnum.ERROR_NO_RESULT_DATA) {
                                Preconditions.checkNotNull(dbManager).manualListDeleteAll(AppInfo.getCountry(),
                                        Preconditions.checkNotNull(deviceInfo).getModelName(),
                                        Preconditions.checkNotNull(userInfo).getUserName());
                            }
                        }
                        progressTask = null;
                        ServerCodeEnum code = parameterResult.getErrorCode();
                        showErrorDialogByErrorCode(code);
                    }
                }
            }
        };
    }

    /**
     * Only the appended rows, from defaultSize onward, are scanned. An icon is skipped when a file
     * with its URL's file name already exists in the icon folder. The key id is the manual type
     * id, which the per-file callback uses to refresh the matching row. THREAD_POOL_EXECUTOR lets
     * the batch run alongside other AsyncTasks.
     */
    private void downloadFunctionIcon(List<Map<String, Object>> functionListMap, int defaultSize) {
        ArrayList<DownloadKey> iconKey = new ArrayList<>();
        String folder = FileUtil.getLocalSaveFunctionIconFolder();
        for (int i = defaultSize; i < functionListMap.size(); i++) {
            String url = functionListMap.get(i).get("functionIcon").toString();
            if(!new File(folder + FileUtil.getFileName(url)).exists()) {
                iconKey.add(DownloadKey.createDeviceIconDownloadKey(
                        url, functionListMap.get(i).get("type").toString()));
            }
        }
        if (iconKey.size() > 0) {
            S3BatchDownloadAdapter iconBatchFileDownloadAdapter =
                    new S3BatchDownloadAdapter(Preconditions.checkNotNull(this),
                            S3Constants.CognitoPoolID.DEFAULT_POOL_ID.getName(),
                            S3Constants.getDownloadRegions(), iconKey, createFileDownloadListener(), folder);
            iconBatchFileDownloadAdapter.setResultListener(getIconDownloadResultListener());
            iconDownloadTask = new ServerDownloadFileTask(iconBatchFileDownloadAdapter);
            iconDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each finished file makes the adapter refresh the icon for the key's type id. Progress and
     * failure are ignored, so a failed row keeps whatever icon the adapter shows.
     */
    private S3BatchDownloadAdapter.OnOneFileDownloadListener createFileDownloadListener() {
        return new S3BatchDownloadAdapter.OnOneFileDownloadListener() {
            @Override
            public void onUpdateProgress(int currentProgress) {

            }

            @Override
            public void onFileDownloadCompleted(DownloadKey key) {
                Preconditions.checkNotNull(functionAdapter).updateFunctionIcon(
                        Preconditions.checkNotNull(key.getId()));
            }

            @Override
            public void onFileDownloadFailed(DownloadKey key, Exception e) {

            }
        };
    }

    /**
     * The batch-level callbacks do nothing; all visible work happens in the per-file listener.
     */
    private ServerAdapterBase.OnDownloadResultListener getIconDownloadResultListener() {
        return new ServerAdapterBase.OnDownloadResultListener() {
            @Override
            public void onAllDownloadFinish(List<DownloadKey> list) {

            }

            @Override
            public void onDownloadFailed(ServerCodeEnum errorCode) {

            }

            @Override
            public void onDownloadCompleted(DownloadKey downloadKey) {

            }
        };
    }

    private void showGuidanceFragment() {
        // 顯示使用流程導覽對話框
        GuidanceDialogFragment guidanceDialogFragment = GuidanceTipsDialogUtility
                .createGuidanceInstance(this, this);
        // isFirst is saved as soon as the dialog is shown, so the next cold launch takes the
        // normal path even if guidance was not finished.
        guidanceDialogFragment.show(getSupportFragmentManager(), TAG_GUIDANCE_SHOW);
        PreferencesUtil.saveContentBoolean(this, "isFirst", true);
    }

    /**
     * Routes the tap first and then stores the row index, which a FILE_LIST result uses later.
     */
    private TopViewHolder.OnFunctionItemClickInterface onFunctionItemClickListener() {
        return new TopViewHolder.OnFunctionItemClickInterface() {
            @Override
            public void onFunctionItemClickListener(String type, int position, Map<String, Object> data) {
                selectFunction(type, data);
                currentPosition = position;

            }
        };
    }

    private View.OnClickListener deviceSelectClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDeviceActivity();
            }
        };
    }

    /**
     * Popup positions follow the overflow_items order: 0 asks for home page links, 1 opens
     * information and 2 opens settings. The popup closes after any tap.
     */
    private View.OnClickListener informationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overflow_items == null) {
                    return;
                }
                final PopupWindowUtil popupWindowUtil = new PopupWindowUtil();
                popupWindowUtil.createTopInfoIconPopupWindow(getBaseContext(),
                        getLayoutInflater(), overflow_items,
                        Preconditions.checkNotNull(informationButton),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                                switch (position) {
                                    case 0:
                                        showHomePageLink();
                                        break;
                                    case 1:
                                        goToInfoActivity();
                                        break;
                                    case 2:
                                        goToSettingActivity();
                                        break;
                                    default:
                                        break;
                                }
                                popupWindowUtil.closePopupWindow();
                            }
                        });
            }
        };
    }

    /**
     * Builds the entries only when the list is null or empty, so repeated calls do not add
     * duplicates.
     */
    private void initOverFlow() {
        if (overflow_items == null
                || overflow_items.size() <= 0) {
            overflow_items = new ArrayList<>();
            Map<String, String> map_home_page = new HashMap<>();
            map_home_page.put(KEY_ITEM_TITLE, getString(R.string.popup_window_home_page));
            overflow_items.add(map_home_page);

            Map<String, String> map_info = new HashMap<>();
            map_info.put(KEY_ITEM_TITLE, getString(R.string.info_title_item));
            overflow_items.add(map_info);

            Map<String, String> map_register = new HashMap<>();
            map_register.put(KEY_ITEM_TITLE, getString(R.string.popup_window_user_setting));
            overflow_items.add(map_register);
        }
    }

    private void selectDeviceActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SelectDeviceActivity.class);
        startActivityForResult(intent, FORM_SELECT);
    }

    /**
     * Marks the login screen as opened for a permission problem. Its RESULT_OK returns through
     * USER_LOGIN, which reloads the list and uploads the token.
     */
    private void toUserLoginActivity() {

        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        intent.putExtra("FromActivity", "NoPermission");
        startActivityForResult(intent, USER_LOGIN);
    }

    private View.OnClickListener scanQRCodeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScanQRCodeActivity();
            }
        };
    }

    /**
     * Started without a request code, so returning goes through onResume with updateFlag still
     * true and the list reloads.
     */
    private void toScanQRCodeActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ScanQRCodeIntentActivity.class);
        startActivity(intent);
    }

    /**
     * Only the guidance shown under TAG_GUIDANCE_SHOW chains into device selection.
     */
    @Override
    public void onDismiss(GuidanceDialogFragment fragment) {
        String tag = fragment.getTag();
        if (TAG_GUIDANCE_SHOW.equals(tag)) {
            selectDeviceActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before the following onResume. Clearing the flag here stops that
        // onResume from reloading, since the branches below reload where needed.
        updateFlag = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GUIDANCE:
                    selectDeviceActivity();
                    break;
                case QR_CODE_RESULT:
                    // The view model first refreshes its state from the database through
                    // whenBackTopActivity, and its return value is passed to showPreloadDialog.
                    topViewModel.showPreloadDialog(Preconditions.checkNotNull(topViewModel)
                            .whenBackTopActivity(Preconditions.checkNotNull(dbManager)), dbManager);
                    break;
                case USER_LOGIN:
                    getFunctionListResult();
                    uploadToken();
                    break;
                // Clears the update marker on the row opened last, after the file list returns.
                case FILE_LIST:
                    Preconditions.checkNotNull(functionAdapter).updateFileUpdateIcon(currentPosition);
                    break;
                // Covers device selection, information, settings, product, material and error-code
                // returns: the view model state is refreshed, the top area updated and the list
                // reloaded.
                default:
                    Preconditions.checkNotNull(topViewModel).whenBackTopActivity(Preconditions.checkNotNull(dbManager));
                    topViewModel.updateTop();
                    getFunctionListResult();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This activity provides no database reader by tag; readers are passed in explicitly where
     * needed.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    /**
     * Every tag gets the same progress dialog, which cannot be canceled.
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return DialogFactory.createNoCancelProgressDialog(getBaseContext());
    }

    /**
     * Clears dialogIsShowing so onResume may reload again, and ignores clicks while finishing. On
     * the no-device dialog only the positive button opens device selection; on a login-tagged
     * dialog any button opens the login screen.
     */
    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        dialogIsShowing = false;
        if (isFinishing()) {
            return;
        }
        String tag = dialog.getTag();
        if(TAG_ALERT_NO_DEVICE_SELECTED_DIALOG.equals(tag)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                selectDeviceActivity();
            }
        }
        if(TAG_USER_LOGIN_DIALOG.equals(tag)) {
            toUserLoginActivity();
        }
    }

    /**
     * data must hold a String under functionText and a Boolean under update; a missing update
     * value throws on unboxing. Any type string not listed below is treated as a manual type id
     * and opens the file list.
     */
    public void selectFunction(String type, Map<String, Object> data) {
        currentManualName = (String) data.get("functionText");
        currentManualUpdate = (Boolean) data.get("update");
        currentManualTypeId = type;
        switch (type) {
            case "errorCode":
                toErrorCodeInputActivity();
                break;
            case "directions":
            case "trouble":
                // no screen is opened for these types
                break;
            case "product":
                toProductActivity();
                break;
            case "material":
                toMaterialActivity();
                break;
            default:
                toFileListActivity();
                break;
        }
    }

    /**
     * Returns true when no device is selected, so the caller stops its navigation. The dialog is
     * shown only if one is not already showing under that tag, which prevents duplicates on
     * repeated taps.
     */
    private boolean checkShowSelectDeviceDialogNotifyHasNoDevice() {
        if (isDeviceNotSelected(Preconditions.checkNotNull(dbManager))) {
            if (!DialogFragmentManager.hasDialogFragmentShowingWithTag(
                    getSupportFragmentManager(), TAG_ALERT_NO_DEVICE_SELECTED_DIALOG)) {
                NoSelectDeviceDialogFragment noSelectDeviceDialogFragment = new NoSelectDeviceDialogFragment();
                noSelectDeviceDialogFragment.show(getSupportFragmentManager(), TAG_ALERT_NO_DEVICE_SELECTED_DIALOG);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null device from the database becomes a NullPointerException through checkNotNull, which
     * is caught and reported as not selected.
     */
    private boolean isDeviceNotSelected(DBManager manager) {
        try {
            return !Preconditions.checkNotNull(
                    Preconditions.checkNotNull(manager).readCurrentSelectedDevice(AppInfo.getCountry()))
                    .isSelectedDevice();
        } catch (NullPointerException e) {
            return true;
        }
    }

    /**
     * Opened from the popup; a RESULT_OK return falls to the default reload branch.
     */
    public void goToInfoActivity() {

        Intent intent = new Intent();
        intent.setClass(this, InformationActivity.class);
        startActivityForResult(intent, INFORMATION);
    }

    public void goToSettingActivity() {

        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, SETTING);
    }

    /**
     * Requests the device list with no database reader, so the result comes from the server only.
     */
    private void showHomePageLink() {
        HttpConnection httpConnection = HttpConnectionFactory.createGetDeviceInfoConnection();
        progressTask = executeSearchTaskForGetDataIfHaveNet(TAG_GET_DEVICE_INFO_DIALOG, null,
                httpConnection, getDeviceInfoResultListener());
    }

    /**
     * Keeps the first id for each device category name; devices A, A and B give two entries. More
     * than one category shows an action sheet; otherwise home page links are requested for the
     * single category's id.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getDeviceInfoResultListener() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String json) {
                progressTask = null;
                if (result.isSuccessful()) {
                    ArrayList<DeviceInfo> infoArray = JsonUtil.asDeviceInfoList(result.getInfoList());
                    final ArrayList<String> createList = new ArrayList<>();
                    final ArrayList<Map<String, Object>> contents = new ArrayList<>();
                    for(DeviceInfo info : infoArray) {
                        if (!createList.contains(info.getDeviceCategoryName())) {
                            Map<String, Object> itemMap = new HashMap<>();
                            itemMap.put("item", info.getDeviceCategoryName());
                            itemMap.put("id", info.getId());
                            contents.add(itemMap);
                            createList.add(info.getDeviceCategoryName());
                        }
                    }
                    if (contents.size() > 1) {
                        ActionSheet.create(
                                getBaseContext(),
                                getSupportFragmentManager())
                                .contentArrayList(new ArrayListSerializableUtil(contents))
                                .itemClickListener(selectDeviceItemClickListener())
                                .show();
                    } else {
                        HttpConnection hPLinkConnection = HttpConnectionFactory
                                .createHPLinksConnection(version, contents.get(0).get("id").toString());
                        progressTask = executeSearchTaskForGetDataIfHaveNet(TAG_GET_HOME_PAGE_LINK_DIALOG, null,
                                hPLinkConnection, getHPLinkResultListener());
                    }
                } else {
                    showErrorDialogByErrorCode(result.getErrorCode());
                }
            }
        };
    }

    /**
     * The chosen category's id drives the home page link request.
     */
    private ActionSheet.ActionSheetItemClickListener selectDeviceItemClickListener() {
        return new ActionSheet.ActionSheetItemClickListener() {
            @Override
            public void onItemClickListener(int position, Map<String, Object> contentMap) {
                HttpConnection hPLinkConnection = HttpConnectionFactory
                        .createHPLinksConnection(version, contentMap.get("id").toString());
                progressTask = executeSearchTaskForGetDataIfHaveNet(TAG_GET_HOME_PAGE_LINK_DIALOG, null,
                        hPLinkConnection, getHPLinkResultListener());
            }
        };
    }

    /**
     * More than one link shows a sheet labelled by region, or by the link itself when the region
     * is empty. Exactly one link opens directly, and none does nothing.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getHPLinkResultListener() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter result, String json) {
                progressTask = null;
                if (result.isSuccessful()) {
                    InfoBase[] infoBases = result.getInfoList();
                    if (infoBases != null && infoBases.length > 1) {
                        ArrayList<HomePageInfo> infoList = JsonUtil.asHomePageInfoList(result.getInfoList());
                        ArrayList<Map<String, Object>> contents = new ArrayList<>();
                        for (HomePageInfo homePageInfo : infoList) {
                            Map<String, Object> contentMap = new HashMap<>();
                            String item = homePageInfo.getRegion();
                            if (item == null || item.equals("")) {
                                contentMap.put("item", homePageInfo.getLink());
                            } else {
                                contentMap.put("item", homePageInfo.getRegion());
                            }
                            contentMap.put("content", homePageInfo);
                            contents.add(contentMap);
                        }
                        if(contents.size() > 0) {
                            ActionSheet.create(
                                    getBaseContext(),
                                    getSupportFragmentManager())
                                    .contentArrayList(new ArrayListSerializableUtil(contents))
                                    .itemClickListener(linkItemClickListener())
                                    .show();
                        }
                    } else if (infoBases != null && infoBases.length > 0) {
                        ArrayList<HomePageInfo> infoList = JsonUtil.asHomePageInfoList(result.getInfoList());
                        toHomePageActivity(infoList.get(0).getLink());
                    }
                } else {
                    showErrorDialogByErrorCode(result.getErrorCode());
                }
            }
        };
    }

    /**
     * The link is URL-decoded as UTF-8 before opening. If decoding throws, the undecoded link is
     * used. The single-link path opens its link without decoding.
     */
    private ActionSheet.ActionSheetItemClickListener linkItemClickListener() {
        return new ActionSheet.ActionSheetItemClickListener() {
            @Override
            public void onItemClickListener(int position, final Map<String, Object> val) {
                String link = ((HomePageInfo) val.get("content")).getLink();
                try {
                    link = URLDecoder.decode(link, DECODE_UTF_8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                toHomePageActivity(link);
            }
        };
    }

    /**
     * ACTION_VIEW with the parsed URI lets the system choose which app opens the link.
     */
    private void toHomePageActivity(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    private void toProductActivity() {
        Intent intent = new Intent(this, ProductActivity.class);
        startActivityForResult(intent, PRODUCT);
    }

    /**
     * Reuses ProductActivity and passes the shop address as the url extra.
     */
    private void toMaterialActivity() {
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra(STR_URL, "http://www.materials-shop.example");
        startActivityForResult(intent, MATERIAL);
    }

    /**
     * Error-code search requires a selected device; otherwise the no-device dialog appears and
     * nothing opens.
     */
    private void toErrorCodeInputActivity() {
        if (checkShowSelectDeviceDialogNotifyHasNoDevice()) {
            return;
        }
        Intent intent = new Intent(this, ErrorCodeInputActivity.class);
        startActivityForResult(intent, ERROR_CODE);
    }

    private void toFileListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, FileListActivity.class);
        intent.putExtra("manualTypeId", currentManualTypeId);
        intent.putExtra("manualName", currentManualName);
        intent.putExtra("update", currentManualUpdate);
        startActivityForResult(intent, FILE_LIST);
    }

    /**
     * Looks for the selected device's icon in the device icon folder, named after the URL's file
     * name. It falls back to the default drawable when no device is selected, the file is missing
     * or decoding returns null. Every path shows a rounded bitmap.
     */
    private void setDeviceIcon() {
        if (Preconditions.checkNotNull(topViewModel).isSelectDevice()) {
            String url = Preconditions.checkNotNull(deviceInfo).getModeIconURL();
            String folder = FileUtil.getLocalSaveDeviceIconFolder();
            String iconFileName = folder + FileUtil.getFileName(url);
            File file = new File(iconFileName);
            if (file.exists() && file.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFileName);
                if (bitmap != null) {
                    Preconditions.checkNotNull(customImageView).setImageBitmap(toRoundBitmap(bitmap));
                } else {
                    Bitmap mContent = BitmapFactory
                            .decodeResource(getResources(), R.drawable.icon_device_default);
                    Bitmap roundedPicture = toRoundBitmap(mContent);
                    Preconditions.checkNotNull(customImageView).setImageBitmap(roundedPicture);
                }
            } else {
                Bitmap mContent = BitmapFactory
                        .decodeResource(getResources(), R.drawable.icon_device_default);
                Bitmap roundedPicture = toRoundBitmap(mContent);
                Preconditions.checkNotNull(customImageView).setImageBitmap(roundedPicture);
            }
        } else {
            Bitmap mContent = BitmapFactory
                    .decodeResource(getResources(), R.drawable.icon_device_default);
            Bitmap roundedPicture = toRoundBitmap(mContent);
            Preconditions.checkNotNull(customImageView).setImageBitmap(roundedPicture);
        }
    }
    /**
     * Crops the centered square of landscape images, or the top square of portrait ones, and masks
     * it with a circle. For example, 200x100 gives roundPX 50, clip 50, src (50,0,150,100), and a
     * 100x100 output with dst (0,0,100,100). A 100x200 image uses src (0,0,100,100). If allocation
     * runs out of memory, the default drawable is rounded instead.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPX;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPX = width / 2.0F;

            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPX = height / 2.0F;

            float clip = (width - height) / 2.0F;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Bitmap mContent = BitmapFactory
                    .decodeResource(getResources(), R.drawable.icon_device_default);
            return toRoundBitmap(mContent);
        }
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // The opaque rounded rectangle drawn first acts as the destination that SRC_IN masks
        // against.
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        // keep only the part of the bitmap that falls inside the rounded shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * Marks a dialog as showing for every code. A unique-ID error or a credential error deletes
     * stored search results for the user, model and country, logs the user out and shows a dialog
     * under the login tag. ERROR_NO_DATA shows a plain no-result dialog, and anything else goes to
     * the base class.
     */
    private void showErrorDialogByErrorCode(ServerCodeEnum errorCode) {
        dialogIsShowing = true;
        switch (errorCode) {
            case ERROR_UNIQUE_ID_EXCEPTION:
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUniqueIdErrorDialog(getBaseContext()).show(getSupportFragmentManager()
                        , TAG_USER_LOGIN_DIALOG);
                break;
            case ERROR_VALIDATION_FAILED:
            case ERROR_NO_DOWNLOAD_PERMISSION:
            case ERROR_PASSWORD_WRONG_EXCEPTION:
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                        Preconditions.checkNotNull(userInfo).getUserName(),
                        Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                DialogFactory.createUserPassWordOverdueDialog(getBaseContext()).show(getSupportFragmentManager()
                        , TAG_USER_LOGIN_DIALOG);
                break;
            case ERROR_NO_DATA:
                DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), TAG);
                break;
            default:
                super.showErrorDialogByErrorCode(errorCode, TAG);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Refreshes the device icon on every resume, so a newly selected device's icon appears.
        setDeviceIcon();
        // Reloads only when this is not the first resume, no error dialog is open, a device is
        // selected and no search task is pending.
        if(updateFlag && !dialogIsShowing && Preconditions.checkNotNull(topViewModel).isSelectDevice()
                && progressTask == null){
            getFunctionListResult();
        }
        // Without a device, the QR button first shows the cached flag, then the status request
        // refreshes it.
        if (topViewModel != null && !topViewModel.isSelectDevice()) {
            if (scanQRCodeButton != null) {
                scanQRCodeButton.setVisibility(PreferencesUtil.getContentBoolean(this, AppInfo.getCountry() + "topQRCodeEnable") ? View.VISIBLE : View.INVISIBLE);
            }
            HttpConnection httpConnectionFunction = HttpConnectionFactory.createGetQRCodeEnableStatus();
            executeTaskForGetDataFromAWSWithOutProgressDialog(httpConnectionFunction, getResultListenerForGetQRCodeEnableStatus());
        }
        // Set after the checks above, so every resume after the first may reload.
        updateFlag = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Asks the icon download started last to cancel through its onCancelled.
        super.onDestroy();
        if (iconDownloadTask != null) {
            iconDownloadTask.onCancelled();
        }
    }
}
