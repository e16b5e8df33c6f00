/*
 * Screen for entering a four-character error code into a hidden EditText, whose characters are
 * mirrored in upper case into four TextViews. When the fourth character arrives, the code is
 * stored as a local search record, pending records are sent to the server, and a search task is
 * started with both an HTTP connection and a local-database connection. The result listener fills
 * either the server list or the database list. It then opens ErrorCodeResultListActivity with the
 * raw JSON and that list, or shows a dialog chosen by error code. Dialog clicks, progress cancel
 * and onResume clear the input, which through the text watcher also blanks the four boxes.
 */
package com.obvovan.diagnosis.gt.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.UseInfoCollectUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.asynctask.AsyncTaskWithTPE;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ErrorCodeInputActivity extends BaseActivity implements ProgressDialogFragment.OnCancelListener,
                                                                    AlertDialogFragment.OnClickListener
{

    private final static String TAG = ErrorCodeInputActivity.class.getSimpleName();
    private final static String KEY_CONTENT_DATA_STR = "contentData";
    private final static String KEY_SEARCH_RESULT_SERVER = "FromServer";
    private final static String KEY_SEARCH_RESULT_DB = "FromDB";
    /**
     * DATA_SRT, BRACKET and STR_EMP are the three strings treated as "nothing to send" or "no
     * results" in sendSearchRecord and onGetContentData.
     */
    private final static String DATA_SRT = "{\"data\":[]}";
    private final static String BRACKET = "[]";
    private static final String STR_EMP = "";
    private final static String STR_GT = "GT";
    private final static String ERROR_CODE = "ErrorCode";
    /**
     * The two task tags identify the background requests, while the dialog tags are compared in
     * onClick to decide what a button press does.
     */
    private final static String
            TAG_SEND_SEARCH_RECORD = ".send.search.record",
            TAG_GET_RESULT_INFOf= ".get.result.infoList",
            TAG_INTERNAL_ERROR_DIALOG = TAG + ".internal.error.dialog",
            TAG_NET_WORK_ERROR = TAG + ".network.error.dialog",
            TAG_USER_LOGIN_DIALOG = TAG + ".user.login.dialog",
            TAG_ALERT_NO_RESULT_DIALOG = TAG + ".no.result.dialog",
            TAG_PROGRESS_GET_URL_WITH_CODE = TAG + ".get.url.with.code.progress.dialog",
            TAG_NULL_CHARACTER = "";

    /**
     * One slot per display TextView; reaching exactly this length is what triggers a search.
     */
    private static final int
            ERROR_CODE_LENGTH = 4;
    /**
     * Kept so a new search is not started while the previous task still reports RUNNING.
     */
    private SearchIfHaveNetAsyncTask progressTask = null;
    private String deviceName = STR_EMP,
            errorInfo = STR_EMP;
    private ArrayList<SearchResultInfo> contentInfoArrayList = new ArrayList<>();
    private ArrayList<SearchDBResultInfo> searchDBResultInfoList = new ArrayList<>();
    private String uniqueID = "";

    private EditText editText_gone;

    /**
     * Static, so every instance of this activity shares it and each onCreate overwrites the four
     * slots with its own views.
     */
    private static TextView[] textViews = new TextView[ERROR_CODE_LENGTH];

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //ScreenOFF無効化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_errorcode_input);

        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();

        initActionBar();

        initTextAndEditView();

        // deviceInfo must already be set here, because checkNotNull is applied to it. If the model
        // or category name contains "GT" in any case, only a numeric keyboard is offered.
        // Otherwise capital-letter text input is used, with CustomFilter limiting characters to
        // ASCII letters and digits.
        if (editText_gone != null){
            if (Preconditions.checkNotNull(deviceInfo).getModelName().toUpperCase().contains(STR_GT)
                || Preconditions.checkNotNull(deviceInfo).getDeviceCategoryName().toUpperCase().contains(STR_GT)){
                editText_gone.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                CustomFilter customFilter = new CustomFilter();
                editText_gone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                editText_gone.setFilters(new InputFilter[]{customFilter});
            }

            // The keyboard request runs once after a 200 ms delay on a Timer thread instead of
            // directly in onCreate, so it comes after this setup has finished.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    showSoftKeyboard(editText_gone);
                }
            }, 200);
        }
    }

    /**
     * If there is no support action bar, an internal-error dialog is shown; its button later
     * clears the input through onClick.
     */
    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //setting other display elements and hide the trivial one.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0.0f);
            setActionBarListener(actionBar);
        } else {
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_INTERNAL_ERROR_DIALOG);
        }
    }

    /**
     * Only the title and the back button of the shared custom action-bar layout are used; search
     * and refresh are hidden, and back simply finishes this activity.
     */
    private void setActionBarListener(ActionBar actionBar)
    {
        View view = actionBar.getCustomView();
        final TextView actionBarTitle = (TextView) view.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(R.string.top_error_code_input_item);
        View actionButton = view.findViewById(R.id.action_search_item_button);
        actionButton.setVisibility(View.GONE);
        actionButton = view.findViewById(R.id.action_refresh_item_button);
        actionButton.setVisibility(View.GONE);

        View actionBackButton = view.findViewById(R.id.action_back_item_button);
        actionBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The array order fixes which box shows which character index: textViews[0] shows the first
     * typed character. All four boxes get a listener that redirects taps to the hidden EditText.
     */
    private void initTextAndEditView()
    {
        TextView error_code1 = (TextView) findViewById(R.id.error_input_1);
        TextView error_code2 = (TextView) findViewById(R.id.error_input_2);
        TextView error_code3 = (TextView) findViewById(R.id.error_input_3);
        TextView error_code4 = (TextView) findViewById(R.id.error_input_4);

        error_code1.setOnClickListener(textClickListener());
        error_code2.setOnClickListener(textClickListener());
        error_code3.setOnClickListener(textClickListener());
        error_code4.setOnClickListener(textClickListener());

        textViews[0] = error_code1;
        textViews[1] = error_code2;
        textViews[2] = error_code3;
        textViews[3] = error_code4;

        editText_gone = (EditText) findViewById(R.id.edit_gone);
        if (editText_gone != null){
            editText_gone.addTextChangedListener(editTextChangeListener());
        }
    }

    /**
     * toggleSoftInputFromWindow toggles, so tapping a box while the keyboard is already up can
     * hide it again.
     */
    private View.OnClickListener textClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText_gone != null){
                    editText_gone.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(editText_gone.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
    }

    private TextWatcher editTextChangeListener()
    {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Forces the cursor to the end before each edit, so typing appends and deleting
                // removes the last character even though the EditText itself is not visible.
                Editable editable = Preconditions.checkNotNull(editText_gone).getText();
                int len = editable.length();
                Selection.setSelection(editable, len);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Longer input is cut to the first four characters. The setText call fires this
                // watcher again with length four, which then takes the search branch; for example,
                // pasting "ab12c" becomes "ab12" and starts one search.
                if (editText_gone != null && editText_gone.getText().length() > ERROR_CODE_LENGTH) {
                    String strData = editText_gone.getText().toString().substring(0, ERROR_CODE_LENGTH);
                    editText_gone.setText(strData);
                } else if (editText_gone != null && editText_gone.getText().length() == ERROR_CODE_LENGTH) {
                    if (progressTask == null || !progressTask.getStatus().equals(AsyncTaskWithTPE.Status.RUNNING)) {
                        // The selected device is re-read for the current country on each search;
                        // if none is stored, an internal-error dialog is shown instead of
                        // searching.
                        deviceInfo = Preconditions.checkNotNull(dbManager).readCurrentSelectedDevice(AppInfo.getCountry());
                        if (deviceInfo != null) {
                            deviceName = deviceInfo.getModelName();
                            StringBuilder errorCode = new StringBuilder();
                            // Upper-cases character by character, so "ab12" becomes "AB12"; this
                            // value is used for the record, the HTTP query and the database query.
                            for (int i = 0; i < editText_gone.getText().length(); i++) {
                                errorCode.append(String.valueOf(editText_gone.getText().charAt(i)).toUpperCase());
                            }
                            errorInfo = errorCode.toString();

                            hideSoftKeyboard(editText_gone);

                            // The search record is saved and any pending records are sent before
                            // the search request itself is built.
                            saveSearchRecordAndSend(errorInfo);

                            // The HTTP connection carries the user's credentials, the device id,
                            // the code and this install's unique ID. The database connection
                            // instead keys on user name, model name and code. Both go to one task
                            // together with the listener from getResultListInfo.
                            HttpConnection httpConnection = HttpConnectionFactory.createGetContentsBySearchConnection(Preconditions.checkNotNull(userInfo).getUserName(),
                                    Preconditions.checkNotNull(userInfo).getUserPassword(),
                                    deviceInfo.getId(), errorInfo, uniqueID, "");

                            DBConnectionUtil connectionUtil = DBConnectionFactory.createSearchAllByKeyWord(
                                    Preconditions.checkNotNull(dbManager), Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), errorInfo);
                            progressTask = executeSearchTaskForGetDataIfHaveNet(TAG_GET_RESULT_INFOf, connectionUtil, httpConnection, getResultListInfo());
                        } else {
                            DialogFactory.createInternalErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_INTERNAL_ERROR_DIALOG);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the truncation and the clearing done
                // elsewhere, so the four boxes always follow the EditText.
                initData(s);
            }
        };
    }

    /**
     * saveAndReadSearchRecord stores this code and returns the stored records as a JSON string,
     * which decides whether anything is uploaded.
     */
    private void saveSearchRecordAndSend(String errorCode)
    {
        UseInfoCollectUtil collectUtil = new UseInfoCollectUtil(getBaseContext(), Preconditions.checkNotNull(dbManager));
        String result = collectUtil.saveAndReadSearchRecord(errorCode, "2", "", Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getId());
        sendSearchRecord(result);
    }

    private void sendSearchRecord(String json)
    {
        // An empty string, an empty array or an object with an empty "data" array means there is
        // nothing to upload, so no request is made.
        if (!json.equals(STR_EMP) && !json.equals(BRACKET) && !json.equals(DATA_SRT)) {
            HttpConnection httpConnection = HttpConnectionFactory.createSearchTimes(version, json);
            executeSearchTaskForGetData(TAG_SEND_SEARCH_RECORD, httpConnection, getSendSearchRecordResult());
        }
    }

    /**
     * After a successful upload, the local records are deleted and the store is read again, and
     * any remainder is sent. This repeats until the read returns one of the empty forms. Any other
     * result code leaves the records stored.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getSendSearchRecordResult()
    {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter resultParameter, String value) {
                switch (resultParameter.getErrorCode()) {
                    case SERVER_RECEIVED_SUCCESSFULLY :
                        Preconditions.checkNotNull(dbManager).deleteSearchRecord();
                        String result = Preconditions.checkNotNull(dbManager).readSearchRecord();
                        sendSearchRecord(result);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows the first min(length, 4) characters in upper case and blanks the remaining boxes. For
     * example, "a1" gives "A", "1", "", "", and empty input blanks all four boxes.
     */
    public void initData(Editable editable)
    {
        int length = editable.length();
        if (length > 0) {
            int len = editable.length();
            if (len > ERROR_CODE_LENGTH) {
                len = ERROR_CODE_LENGTH;
            }
            for (int i = 0; i < ERROR_CODE_LENGTH; i++) {
                if (i < len) {
                    // This inner loop rewrites every filled box on each outer pass; the end state
                    // is the same as writing box i alone.
                    for (int j = 0; j < len; j++) {
                        char code = editable.charAt(j);
                        textViews[j].setText(String.valueOf(code).toUpperCase());
                    }
                } else {
                    textViews[i].setText(STR_EMP);
                }
            }
        } else {
            for (int i = 0; i < ERROR_CODE_LENGTH; i++) {
                textViews[i].setText(STR_EMP);
            }
        }
    }

    /**
     * Handles the search result. On success, both lists are cleared and then only the one matching
     * the data origin is replaced. The other list stays empty, which getContentsList relies on to
     * pick its extra.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListInfo()
    {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter resultParameter, String value) {
                if (resultParameter.isSuccessful()) {
                    String dataResult = resultParameter.getContentValue();
                    if (contentInfoArrayList != null){
                        contentInfoArrayList.clear();
                    }
                    if (searchDBResultInfoList != null){
                        searchDBResultInfoList.clear();
                    }

                    if (resultParameter.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                        contentInfoArrayList = JsonUtil.asSearchResultInfoList(resultParameter.getInfoList());
                    } else {
                        searchDBResultInfoList = JsonUtil.asSearchDBResultInfoList(resultParameter.getInfoList());
                        // Rows from the database whose file size is empty or the text "null" get
                        // their size looked up by resource id for the current country, model and
                        // user.
                        for (SearchDBResultInfo searchDBResultInfo : searchDBResultInfoList){
                            if (searchDBResultInfo.getFileSize().equals(STR_EMP) || searchDBResultInfo.getFileSize().equals("null")) {
                                String fileSize = Preconditions.checkNotNull(dbManager).getFileSizeById(AppInfo.getCountry(),Preconditions.checkNotNull(deviceInfo).getModelName(), Preconditions.checkNotNull(userInfo).getUserName(),searchDBResultInfo.getRes_id(),TAG_NULL_CHARACTER);
                                searchDBResultInfo.setFileSize(fileSize);
                            }
                        }
                    }

                    // Only server results are written to the local database, keyed by user, model
                    // and country, so later database searches can return them.
                    if (resultParameter.getDataOrigin().equals(ResultParameter.DataOrigin.FROM_SERVER)) {
                        Preconditions.checkNotNull(dbManager).writeSearchResult(contentInfoArrayList, Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry(), TAG_NULL_CHARACTER);
                    }
                    onGetContentData(Preconditions.checkNotNull(dataResult));
                } else {
                    // For the three credential and permission errors and for the unique-ID error,
                    // the cached results for this user, model and country are deleted and the user
                    // is logged out. The dialog then uses TAG_USER_LOGIN_DIALOG, so its button
                    // leads to the login screen.
                    switch (resultParameter.getErrorCode()) {
                        case   ERROR_VALIDATION_FAILED:
                        case   ERROR_PASSWORD_WRONG_EXCEPTION:
                        case   ERROR_NO_DOWNLOAD_PERMISSION :
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUserPassWordOverdueDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                            break;
                        case ERROR_NO_DATA:
                            DialogFactory.createNoResultDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_ALERT_NO_RESULT_DIALOG);
                            break;
                        case  ERROR_UNIQUE_ID_EXCEPTION:
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(), Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            DialogFactory.createUniqueIdErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_USER_LOGIN_DIALOG);
                            break;
                        // Every other error code is passed to the base class with the
                        // network-error tag, so its button clears the input like the network
                        // dialog.
                        default:
                            showErrorDialogByErrorCode(resultParameter.getErrorCode(), TAG_NET_WORK_ERROR);
                    }
                }
            }
        };
    }

    /**
     * Keeps the LoginFilter behaviour of dropping characters that isAllowed rejects, but accepts
     * only ASCII digits and letters of either case; upper-casing happens later in onTextChanged
     * and initData.
     */
    public class CustomFilter extends LoginFilter.UsernameFilterGMail {
        @Override
        public boolean isAllowed(char c) {
            if ('0' <= c && c <= '9') {
                return true;
            } else if ('a' <= c && c <= 'z') {
                return true;
            } else if ('A' <= c && c <= 'Z') {
                return true;
            }
            return false;
        }
    }

    /**
     * A non-empty result opens the list screen. An empty result is reported as "no results" when a
     * network is available, and as a network error otherwise.
     */
    public void onGetContentData(String dataResult)
    {
        if (!BRACKET.equals(dataResult) && !"".equals(dataResult) && !DATA_SRT.equals(dataResult)) {
            getContentsList(dataResult);
        } else {
            if (NetUtil.isNetworkAvailable(getBaseContext())) {
                showNoResultsErrorDialog();
            } else {
                DialogFactory.createNetWorkErrorDialog(getBaseContext()).show(getSupportFragmentManager(), TAG_NET_WORK_ERROR);
            }
        }
    }

    /**
     * The server list is preferred when it has entries; otherwise the database list is sent, even
     * when it is empty.
     */
    private void getContentsList(String dataResult)
    {
        Intent intent = new Intent();
        intent.putExtra(KEY_CONTENT_DATA_STR, dataResult);
        if (contentInfoArrayList != null && contentInfoArrayList.size() > 0) {
            intent.putExtra(KEY_SEARCH_RESULT_SERVER, contentInfoArrayList);
        } else {
            intent.putExtra(KEY_SEARCH_RESULT_DB, searchDBResultInfoList);
        }
        intent.setClass(this, ErrorCodeResultListActivity.class);
        startActivity(intent);
    }

    /**
     * A complete four-character code left over from the last search is cleared on return. Through
     * the watcher this also blanks the boxes, and the keyboard is requested again after 200 ms.
     */
    @Override
    protected void onResume()
    {
        if (editText_gone != null){
            if (!editText_gone.getText().toString().equals(STR_EMP) && editText_gone.getText().length() == ERROR_CODE_LENGTH) {
                editText_gone.setText(STR_EMP);
            }
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    showSoftKeyboard(editText_gone);
                }
            }, 200);
        }

        /*
             onResume以外IniData()関数でエラーコード空白処理
         */

        super.onResume();
    }

    private void showNoResultsErrorDialog()
    {
        DialogFactory.createNoResultDialog(getBaseContext())
                .show(getSupportFragmentManager(), TAG_ALERT_NO_RESULT_DIALOG);
    }

    /**
     * The no-result, network-error and internal-error dialogs each clear the input, reshow the
     * keyboard and dismiss. The login tag starts the login screen without dismissing here.
     */
    @Override
    public void onClick(AlertDialogFragment dialog, int which)
    {
        String tag = dialog.getTag();
        if (TAG_ALERT_NO_RESULT_DIALOG.equals(tag)) {
            if (editText_gone != null){
                editText_gone.setText(STR_EMP);
                showSoftKeyboard(editText_gone);
            }
            dialog.dismiss();
        }

        if (TAG_NET_WORK_ERROR.equals(tag)) {
            if (editText_gone != null){
                editText_gone.setText(STR_EMP);
                showSoftKeyboard(editText_gone);
            }
            dialog.dismiss();
        }

        if (TAG_INTERNAL_ERROR_DIALOG.equals(tag)) {
            if (editText_gone != null){
                editText_gone.setText(STR_EMP);
                showSoftKeyboard(editText_gone);
            }
            dialog.dismiss();
        }

        if (TAG_USER_LOGIN_DIALOG.equals(tag)){
            toUserLoginActivity();
        }
    }

    /**
     * The extra tells the login screen it was opened because of a permission or credential
     * failure.
     */
    private void toUserLoginActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        intent.putExtra("FromActivity", "NoPermission");
        startActivity(intent);
    }

    private void showSoftKeyboard(EditText text)
    {
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    private void hideSoftKeyboard(EditText text)
    {
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Cancelling a progress dialog clears the input, which also resets the four boxes.
     */
    @Override
    public void onCancel(ProgressDialogFragment dialog)
    {
        if (editText_gone != null){
            editText_gone.setText(STR_EMP);
        }
    }

    /**
     * Every tag gets the same non-cancelable progress dialog.
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag)
    {
        return DialogFactory.createNoCancelProgressDialog(getBaseContext());
    }

    /**
     * No tag is given a connection here; the search builds its DBConnectionUtil in onTextChanged
     * and passes it to the task directly.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag)
    {
        return null;
    }
}
