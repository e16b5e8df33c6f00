/*
 * Handles signing in and out of an account. Both text fields control whether the login button can
 * be clicked, through the view model. A click URL-encodes the credentials, sends them with the
 * device's unique ID over an HTTP login connection, and passes the reply to a result listener. A
 * successful reply opens PINUnlockActivity with the credentials Base64-wrapped, and that screen's
 * result decides the login state before TopActivity is restarted. The logout confirmation and
 * every error dialog report their button clicks to onClick, which acts on each dialog's tag.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.databinding.ActivityUserLoginBinding;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.obvovan.diagnosis.gt.viewmodel.user.UserLoginViewModel;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.dev.result.ServerCodeEnum;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.UserAuthenticationInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserLoginActivity extends BaseActivity
        implements AlertDialogFragment.OnClickListener {

    private static final String TAG = "" + TheApp.class.getSimpleName();
    private static final String STR_EMP = "";
    /**
     * BASE64_HEAD and BASE64_END are put before and after each Base64 credential string passed to
     * the unlock screen.
     */
    public static final String BASE64_HEAD = "m";
    public static final String BASE64_END = "b";
    public static final String LOGIN_SUCCESS = "success";
    private static final String ENCODE_UTF_8 = "UTF-8";
    private static final String TAG_USER_LOGIN = TAG + ".user.login";
    private static final String TAG_NETWORK_ERROR_DIALOG = TAG + ".network.error.dialog";
    private static final String TAG_USER_LOGOUT_DIALOG = TAG + ".user.logout.dialog";
    private static final String TAG_ACCOUNT_NOT_EXIST_DIALOG = TAG + ".account.not.exist.dialog";
    private static final String TAG_UNIQUE_ID_IS_NOT_ALLOWED_DIALOG = TAG + ".unique.id.is.not.allowed.dialog";
    private static final String TAG_PASSWORD_WRONG_DIALOG = TAG + ".password.wrong.dialog";
    private static final String TAG_USER_NAME_OR_PASSWORD_ERROR_DIALOG = ".user name or password error.dialog";
    /**
     * Intent extra keys under which goToGestureLockActivity passes the wrapped user name and
     * password.
     */
    public static final String INTENT_KEY_USER_NAME = "userName";
    public static final String INTENT_KEY_USER_PASSWORD = "password";
    /**
     * Request code for the unlock screen; onActivityResult never compares it, so results are told
     * apart by resultCode and lockType alone.
     */
    private static final int SET_LOCK = 1;

    private EditText editUserName;
    private EditText editUserPassword;
    private UserLoginViewModel userLoginViewModel;
    /**
     * True only when the intent extra FromActivity equals NoPermission. Then back, cancel and the
     * action-bar back button all restart TopActivity in a new task instead of just finishing; a
     * missing extra leaves it false.
     */
    private boolean isNoPermission = false;
    /**
     * Hold the URL-encoded credentials from the latest login click, so the unlock screen receives
     * exactly what was sent to the server.
     */
    private String userName = STR_EMP;
    private String userPassword = STR_EMP;
    /**
     * Device identifier read once in onCreate and sent with every login request.
     */
    private String uniqueID = STR_EMP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String activityFrom = getIntent().getStringExtra("FromActivity");
        if (activityFrom != null) {
            isNoPermission = activityFrom.equals("NoPermission");
        }
        initActionBar();

        // Created before the views are bound, so the text watchers and setUserLogin both find it
        // set.
        userLoginViewModel = new UserLoginViewModel(UserLoginActivity.this);

        ActivityUserLoginBinding activityUserLoginBinding = DataBindingUtil
                .setContentView(UserLoginActivity.this, R.layout.activity_user_login);

        editUserName = Preconditions.checkNotNull(activityUserLoginBinding.editUserName);
        editUserName.addTextChangedListener(editTextChangeListener());

        editUserPassword = Preconditions.checkNotNull(activityUserLoginBinding.editUserPassword);
        editUserPassword.addTextChangedListener(editTextChangeListener());

        activityUserLoginBinding.btnLogin.setOnClickListener(loginButtonClickListener());
        activityUserLoginBinding.btnCancel.setOnClickListener(cancelButtonClickListener());
        activityUserLoginBinding.btnLogout.setOnClickListener(logoutButtonClickListener());

        activityUserLoginBinding.setUserLogin(userLoginViewModel);

        uniqueID = UniqueIDInfo.getUniqueIDInfo(getBaseContext()).getUniqueId();

        // A missing stored user falls back to an empty UserInfo kept in the base-class field
        // userInfo. A non-empty stored user name is what marks the screen as logged in.
        UserInfo user = Preconditions.checkNotNull(dbManager).userReadCurrentUserInfo();
        if (user == null) {
            user = new UserInfo();
        }
        userInfo = user;

        if (!userInfo.getUserName().equals(STR_EMP)) {
            userLoginViewModel.setLoginState(true);
        } else {
            userLoginViewModel.setLoginState(false);
        }

        // Shows the keyboard on the user-name field 200 ms after creation; the task runs on the
        // Timer's own thread, not the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showSoftKeyboard(editUserName);
            }
        }, 200);
    }

    /**
     * Asks the input method service to show the keyboard for the given field, with no flags.
     */
    private void showSoftKeyboard(EditText editTextView) {
        InputMethodManager imm = (InputMethodManager) getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextView, 0);
    }

    /**
     * Replaces the standard bar contents with a custom layout; nothing is set when the activity
     * has no support action bar.
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.info_account_center_item);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            setActionBarListener(actionBar);
        }
    }

    /**
     * Expects the custom view to hold title, search, refresh and back views. Search and refresh
     * are hidden, and back follows the same rule as onBackPressed.
     */
    private void setActionBarListener(android.support.v7.app.ActionBar actionBar) {
        View actionBarView = actionBar.getCustomView();
        TextView title = actionBarView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.info_account_center_item));
        View searchButton = actionBarView.findViewById(R.id.action_search_item_button);
        searchButton.setVisibility(View.GONE);
        View refreshButton = actionBarView.findViewById(R.id.action_refresh_item_button);
        refreshButton.setVisibility(View.GONE);
        View backButton = actionBarView.findViewById(R.id.action_back_item_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoPermission) {
                    toTopActivity();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isNoPermission) {
            toTopActivity();
        } else {
            finish();
        }
    }

    /**
     * One kind of watcher is used for both fields, and every edit re-checks both. For example,
     * name "abc" with an empty password sets the click state false, and typing one password
     * character sets it true.
     */
    private TextWatcher editTextChangeListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Preconditions.checkNotNull(editUserName).getText().length() == 0
                        || Preconditions.checkNotNull(editUserPassword).getText().length() == 0) {
                    Preconditions.checkNotNull(userLoginViewModel).setClickState(false);
                } else {
                    Preconditions.checkNotNull(userLoginViewModel).setClickState(true);
                }
            }
        };
    }

    private View.OnClickListener loginButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reassigned on every click, so the result listener and the unlock screen use this
                // click's values.
                userName = Preconditions.checkNotNull(editUserName).getText().toString();
                userPassword = Preconditions.checkNotNull(editUserPassword).getText().toString();

                // Form-URL encoding: "a b&c" becomes "a+b%26c". The encoded form is what is sent
                // and what is later Base64-wrapped.
                try {
                    userName = URLEncoder.encode(userName, ENCODE_UTF_8);
                    userPassword = URLEncoder.encode(userPassword, ENCODE_UTF_8);
                } catch (UnsupportedEncodingException e) {
                    DialogFactory.createUserNameOrPasswordErrorDialog(getBaseContext())
                            .show(getSupportFragmentManager(), TAG_USER_NAME_OR_PASSWORD_ERROR_DIALOG);
                    return;
                }

                // Without a network no request is made; only the network error dialog appears, and
                // closing it clears the password.
                if (NetUtil.isNetworkAvailable(getBaseContext())) {
                    HttpConnection httpConnection = HttpConnectionFactory
                            .createUserLoginConnection(userName, userPassword, uniqueID);
                    // The request runs through the base class under TAG_USER_LOGIN, and its
                    // outcome arrives in the listener built by getUserInfoVerification.
                    executeSearchTaskForGetData(TAG_USER_LOGIN, httpConnection, getUserInfoVerification());
                } else {
                    DialogFactory.createNetWorkErrorDialog(getBaseContext())
                            .show(getSupportFragmentManager(), TAG_NETWORK_ERROR_DIALOG);
                }
            }
        };
    }

    private View.OnClickListener cancelButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNoPermission) {
                    toTopActivity();
                } else {
                    finish();
                }
            }
        };
    }

    private View.OnClickListener logoutButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFactory.createUserLogoutDialog(getBaseContext())
                        .show(getSupportFragmentManager(), TAG_USER_LOGOUT_DIALOG);
            }
        };
    }

    /**
     * A successful reply whose first entry reports LOGIN_SUCCESS opens the unlock screen with type
     * 2. Any other first result shows the name-or-password dialog, and a successful reply with a
     * null info list does nothing. Only the first entry is read, so the list is expected to hold
     * at least one.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getUserInfoVerification() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {
            @Override
            public void onOutputResult(ResultParameter resultParameter, String tag) {
                if (resultParameter.isSuccessful()) {
                    if (resultParameter.getInfoList() != null) {
                        List<UserAuthenticationInfo> userAuthenticationInfo = JsonUtil.asUserAuthenticationInfoList(
                                resultParameter.getInfoList());
                        if (userAuthenticationInfo.get(0).getResult().equals(LOGIN_SUCCESS)) {
                            goToGestureLockActivity(2);
                        } else {
                            DialogFactory.createUserNameOrPasswordErrorDialog(getBaseContext())
                                    .show(getSupportFragmentManager(), TAG_USER_NAME_OR_PASSWORD_ERROR_DIALOG);
                        }
                    }
                } else {
                    // A cancelled request shows no dialog; any other failure picks a dialog by
                    // error code.
                    if (!resultParameter.isCanceled()) {
                        showErrorDialogByErrorCode(resultParameter.getErrorCode());
                    }
                }
            }
        };
    }

    /**
     * Gives the base class no DBConnectionUtil, whatever the tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {

        return null;
    }

    /**
     * Every tag, including TAG_USER_LOGIN, gets the progress dialog from
     * DialogFactory.createNoCancelProgressDialog.
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {

        return DialogFactory.createNoCancelProgressDialog(getBaseContext());
    }

    /**
     * Three server codes get their own dialogs, and onClick clears the password when those dialogs
     * are clicked. Any other code goes to the base class with TAG, whose dialogs the last branch
     * of onClick handles by that same tag.
     */
    private void showErrorDialogByErrorCode(ServerCodeEnum code) {
        switch (code) {
            case ERROR_VALIDATION_FAILED:
                DialogFactory.createAccountNotExistDialog(getBaseContext())
                        .show(getSupportFragmentManager(), TAG_ACCOUNT_NOT_EXIST_DIALOG);
                break;
            case ERROR_UNIQUE_ID_EXCEPTION:
                DialogFactory.createUniqueIdErrorDialog(getBaseContext())
                        .show(getSupportFragmentManager(), TAG_UNIQUE_ID_IS_NOT_ALLOWED_DIALOG);
                break;
            case ERROR_PASSWORD_WRONG_EXCEPTION:
                DialogFactory.createPasswordErrorDialog(getBaseContext())
                        .show(getSupportFragmentManager(), TAG_PASSWORD_WRONG_DIALOG);
                break;
            default:
                super.showErrorDialogByErrorCode(code, TAG);
                break;
        }
    }

    /**
     * The URL-encoded credentials are turned into bytes with the platform default charset and
     * Base64-encoded with DEFAULT flags, then wrapped as BASE64_HEAD + encoded + BASE64_END. The
     * type goes out as lockType and is read back in onActivityResult.
     */
    private void goToGestureLockActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(this, PINUnlockActivity.class);
        intent.putExtra(INTENT_KEY_USER_NAME, BASE64_HEAD
                + Base64.encodeToString(userName.getBytes(), Base64.DEFAULT)
                + BASE64_END);
        intent.putExtra(INTENT_KEY_USER_PASSWORD, BASE64_HEAD
                + Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT)
                + BASE64_END);
        intent.putExtra("lockType", type);
        startActivityForResult(intent, SET_LOCK);
    }

    private void toTopActivity() {
        Intent intent = new Intent();
        intent.setClass(this, TopActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities of the existing task, so
        // TopActivity becomes the new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        // The tag checks are independent ifs, so the tag a dialog was shown under decides which
        // block runs.
        String tag = dialog.getTag();
        if (tag.equals(TAG_USER_LOGOUT_DIALOG)) {
            // Confirming logout deletes saved search results for this user, device model and
            // country, clears the stored current user and empties both fields. It then uploads the
            // token and restarts TopActivity; any other button only dismisses the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                        Preconditions.checkNotNull(userInfo).getUserName(),
                        Preconditions.checkNotNull(deviceInfo).getModelName(),
                        AppInfo.getCountry());
                Preconditions.checkNotNull(dbManager).userCurrentLogout();
                Preconditions.checkNotNull(userLoginViewModel).setLoginState(false);
                Preconditions.checkNotNull(editUserName).setText(STR_EMP);
                Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
                uploadToken();
                toTopActivity();
                finish();
            } else {
                dialog.dismiss();
            }
        }
        // These error dialogs react to any button the same way: they clear only the password and
        // focus it, keeping the user name for a retry.
        if (tag.equals(TAG_ACCOUNT_NOT_EXIST_DIALOG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
        if (tag.equals(TAG_UNIQUE_ID_IS_NOT_ALLOWED_DIALOG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
        if (tag.equals(TAG_PASSWORD_WRONG_DIALOG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
        if (tag.equals(TAG_USER_NAME_OR_PASSWORD_ERROR_DIALOG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
        if (tag.equals(TAG_NETWORK_ERROR_DIALOG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
        if (tag.equals(TAG)) {
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK and no lockType extra, the first test reads the default 2 and counts as a
        // login. The second branch runs only when lockType is present and equals 1. Any other
        // value, such as 3, or null data changes nothing.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getIntExtra("lockType", 2) == 2) {
                Preconditions.checkNotNull(userLoginViewModel).setLoginState(true);
                setResult(RESULT_OK);
                uploadToken();
                toTopActivity();
                finish();
            } else if (data != null && data.getIntExtra("lockType", 1) == 1) {
                Preconditions.checkNotNull(userLoginViewModel).setLoginState(false);
                Preconditions.checkNotNull(editUserName).setText(STR_EMP);
                Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
                uploadToken();
                toTopActivity();
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            Preconditions.checkNotNull(editUserName).setText(STR_EMP);
            Preconditions.checkNotNull(editUserPassword).setText(STR_EMP);
            Preconditions.checkNotNull(editUserName).requestFocus();
        }
    }
}
