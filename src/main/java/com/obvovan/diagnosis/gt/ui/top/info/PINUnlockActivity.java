/*
 * Lets the user either verify the current PIN lock or set a new one, chosen by the "lockType"
 * extra: 1 (also the default) verifies, any other value sets. onCreate wires both input layouts to
 * text watchers and click listeners and binds a PINViewModel; the watchers turn the 8-character
 * minimum into view-model state flags. In verify mode the typed text is compared with the lock
 * read from dbManager: a match marks the user unlocked and opens TopActivity, while misses count
 * down from 10 and the last one clears search results and logs the user out. In set mode two
 * matching entries are written through userWriteUserInfo and returned as RESULT_OK with lockType
 * 2. Dialog button presses come back through onClick(AlertDialogFragment, int) and are told apart
 * by dialog tag.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.databinding.ActivityPinUnlockBinding;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.obvovan.diagnosis.gt.viewmodel.pin.PINViewModel;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Casual ui for user to check PIN lock password and set PIN lock password
 * check use lockType 1
 * set use any other lockType
 */
public class PINUnlockActivity extends BaseActivity implements AlertDialogFragment.OnClickListener {

    /**
     * Prefix shared by the four dialog tags below, which differ only in their suffix; onClick
     * matches dialogs by comparing these exact strings.
     */
    private static final String TAG = "Tag." + TopActivity.class.getSimpleName();

    private static final String TAG_ERROR_INTERNAL_DIALOG =
        TAG + ".error.internal.dialog";

    private static final String TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN =
        TAG + ".userLogin.forced.logout.dialog";

    private static final String TAG_PIN_PASSWORD_ERROR_DIALOG =
        TAG + ".pin.password.error.dialog";

    private static final String TAG_PIN_TWICE_PASSWORD_DIFFERENT_DIALOG =
        TAG + ".pin.twice.password.different.dialog";

    /**
     * Intent extra key read in onCreate to pick the mode, and also written into the result intent
     * when a new PIN is saved.
     */
    public static final String STR_LOCK_TYPE = "lockType";

    /**
     * verified pin
     */
    private static final int DEFAULT_TYPE = 1;

    /**
     * Passed to userUpdateCurrentUserLockedState once the correct PIN has been entered.
     */
    private static final String CURRENT_USER_STATE_UNLOCKED = "0";

    private static final String STR_EMPTY = "";

    /**
     * min pin password length
     */
    private static final int MIN_PIN_LENGTH = 8;

    /**
     * try times
     */
    private int currentTryTimes = MAX_TRY_TIMES;

    /**
     * Limit verification times
     */
    private static final int TRY_TIMES_LIMIT = 6;

    /**
     * maximum erify passwords
     */
    private static final int MAX_TRY_TIMES = 10;

    /**
     * Stays 1 (verify mode) when the launching intent carries no "lockType" extra.
     */
    private int lockType = DEFAULT_TYPE;

    /**
     * userName and password come from the launching intent's extras and are used only in set mode,
     * where they are copied unchanged into the UserInfo saved with the new lock.
     */
    private String userName;

    private String password;

    /**
     * verified layout pin code input
     */
    private EditText verificationEditText;

    /**
     * veirfied layout pin code login
     */
    private Button verificationOkButton;

    private Button verificationCancelButton;

    /**
     * set pin layout pin code set
     */
    private EditText setPINEditText;

    /**
     * set pin layout pin code set
     */
    private EditText setPINAgainEditText;

    /**
     * set pin layout pin code set
     */
    private Button setPINOkButton;

    /**
     * set pin layout pin code set
     */
    private Button setPINCancelButton;

    /**
     * ui text binding
     */
    private PINViewModel pinViewModel;


    /**
     * Unlock UI initialization
     *
     * @param savedInstanceState saved Instance State
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding ui and data
        pinViewModel = new PINViewModel(this.getBaseContext());
        // The binding must exist before the view fields below are taken from it; checkNotNull
        // fails fast if the layout lacks one of the ids.
        ActivityPinUnlockBinding bind = DataBindingUtil.setContentView(this, R.layout.activity_pin_unlock);
        verificationEditText = Preconditions.checkNotNull(bind.verificationPinEditText);
        verificationEditText.addTextChangedListener(verificationEditTextListener());
        verificationOkButton = Preconditions.checkNotNull(bind.verificationPinOkButton);
        verificationOkButton.setOnClickListener(verificationOkButtonListener());
        verificationCancelButton = Preconditions.checkNotNull(bind.verificationPinCancelButton);
        verificationCancelButton.setOnClickListener(verificationCancelButtonListener());

        // Both layouts are wired whatever the mode, so every field below is non-null for the rest
        // of the activity's life.
        setPINEditText = Preconditions.checkNotNull(bind.setPinEditText);
        setPINEditText.addTextChangedListener(setPINEditTextListener());
        setPINAgainEditText = Preconditions.checkNotNull(bind.setPinAgainEditText);
        setPINAgainEditText.addTextChangedListener(setPINAgainEditTextListener());
        setPINOkButton = Preconditions.checkNotNull(bind.setPinOkButton);
        setPINOkButton.setOnClickListener(setPINOkButtonListener());
        setPINCancelButton = Preconditions.checkNotNull(bind.setPinCancelButton);
        setPINCancelButton.setOnClickListener(setPINCancelButtonListener());

        // Hands the view model to the layout binding, so the state flags set by the watchers reach
        // the bound views.
        bind.setPinUnlock(pinViewModel);

        // solve lockType
        Intent intent = getIntent();
        // The extras must be read before initActionBar, because setActionBarListener picks the
        // title from lockType.
        lockType = intent.getIntExtra(STR_LOCK_TYPE, DEFAULT_TYPE);
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");

        // ui change by lockType
        initActionBar();
        // A one-shot Timer fires once after 200 ms and requests the soft keyboard. In verify mode
        // it targets the PIN entry field; otherwise it targets the first new-PIN field.
        if (lockType == DEFAULT_TYPE) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showSoftKeyboard(verificationEditText);
                }
            }, 200);
        } else {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showSoftKeyboard(setPINEditText);
                }
            }, 200);
        }
    }

    /**
     * Asks the input method service through the base context, with flags 0.
     */
    private void showSoftKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    private TextWatcher verificationEditTextListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no code
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no code
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the whole field rather than the Editable argument. For example, 7
                // characters set the verification state to false and 8 set it to true.
                if (Preconditions.checkNotNull(verificationEditText).getText().toString().length() < MIN_PIN_LENGTH) {
                    Preconditions.checkNotNull(pinViewModel).setVerificationState(false);
                } else {
                    Preconditions.checkNotNull(pinViewModel).setVerificationState(true);
                }
            }
        };
    }

    private TextWatcher setPINEditTextListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no code
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no code
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both new-PIN fields must hold at least 8 characters. Entering 8 in the first and
                // 5 in the second still gives false.
                if (Preconditions.checkNotNull(setPINEditText).getText().toString().length() >= MIN_PIN_LENGTH
                    && Preconditions.checkNotNull(setPINAgainEditText).getText().toString().length() >= MIN_PIN_LENGTH) {
                    Preconditions.checkNotNull(pinViewModel).setPasswordState(true);
                } else {
                    Preconditions.checkNotNull(pinViewModel).setPasswordState(false);
                }
            }
        };
    }

    private TextWatcher setPINAgainEditTextListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no code
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no code
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Repeats the first field's check, so the state is recomputed whichever of the two
                // fields is edited last.
                if (Preconditions.checkNotNull(setPINEditText).getText().toString().length() >= MIN_PIN_LENGTH
                    && Preconditions.checkNotNull(setPINAgainEditText).getText().toString().length() >= MIN_PIN_LENGTH) {
                    Preconditions.checkNotNull(pinViewModel).setPasswordState(true);
                } else {
                    Preconditions.checkNotNull(pinViewModel).setPasswordState(false);
                }
            }
        };
    }

    /**
     * verified pin click listener
     * @return veritied success, jump function select activity,
     *         veritied failed, password input error. return by times.
     */
    private View.OnClickListener verificationOkButtonListener() {
        // Uses plain, case-sensitive String equality between the stored lock returned by dbManager
        // and the raw typed text.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // password is correct
                if (Preconditions.checkNotNull(dbManager).userReadCurrentUserLock().equals(
                    Preconditions.checkNotNull(verificationEditText).getText().toString())) {

                    // close and quit
                    Preconditions.checkNotNull(dbManager).userUpdateCurrentUserLockedState(CURRENT_USER_STATE_UNLOCKED);
                    // Goes to TopActivity after the locked state has been cleared.
                    // toFunctionSelectActivity already calls finish, so this activity closes
                    // either way.
                    toFunctionSelectActivity();
                    finish();

                } else {
                    // The counter starts at 10 and is never reset. Misses 1-4 (counts 9-6) show
                    // the generic message, misses 5-9 (counts 5-1) show the remaining-attempts
                    // message, and the 10th miss (count 0) forces a logout.
                    currentTryTimes--;
                    // Search results are deleted for the current user name, the device model name
                    // and the country before the logout. Navigation away happens only later, when
                    // the forced-logout dialog's button comes back through onClick.
                    if (currentTryTimes <= 0) {
                        // log out after 10 times
                        Preconditions.checkNotNull(dbManager).deleteAllSearchResult(Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName(), AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        DialogFactory
                                .createPINForcedLogoutDialog(getBaseContext())
                                .show(
                                        getSupportFragmentManager(),
                                        TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN);
                    } else if (currentTryTimes < TRY_TIMES_LIMIT) {
                        // The remaining count is appended directly to the string resource. For
                        // example, the 6th miss shows the message followed by "4".
                        DialogFactory
                            .createPINPasswordErrorDialog(getBaseContext(), getString(R.string.error_remaining_attempts) + currentTryTimes)
                            .show(getSupportFragmentManager(), TAG_PIN_PASSWORD_ERROR_DIALOG);
                    } else {
                        // Shown for the first four misses, while the count is still 6 or more.
                        DialogFactory
                            .createPINPasswordErrorDialog(getBaseContext(), getString(R.string.pin_code_wrong_msg))
                            .show(getSupportFragmentManager(), TAG_PIN_PASSWORD_ERROR_DIALOG);
                    }
                }
            }
        };
    }

    private View.OnClickListener verificationCancelButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling verification still opens TopActivity and leaves the stored locked
                // state as it was.
                toFunctionSelectActivity();
            }
        };
    }

    /**
     * set pin click listener
     * @return set pin success, save pin and return lockType 2 result
     *         set pin failed,, check pin input error.
     */
    private View.OnClickListener setPINOkButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the two entries exactly. This click handler does not recheck the
                // 8-character minimum itself.
                if (Preconditions.checkNotNull(setPINEditText).getText().toString()
                    .equals(Preconditions.checkNotNull(setPINAgainEditText).getText().toString())) {
                    Intent intent = new Intent();
                    // The result is set before finish so the caller receives RESULT_OK with
                    // lockType 2.
                    intent.putExtra(STR_LOCK_TYPE, 2);
                    setResult(RESULT_OK, intent);

                    // Builds a fresh UserInfo from the name and password extras plus the new lock
                    // value.
                    UserInfo user = new UserInfo();
                    user.setUserName(userName);
                    user.setUserPassword(password);
                    // encode pin lock
                    user.setUserLockPassword("m" + Base64.encodeToString(Preconditions.checkNotNull(setPINEditText)
                            .getText().toString().getBytes(), Base64.DEFAULT) + "b");
                    // The lock saved here is "m", then the Base64 of the PIN's bytes in the
                    // platform default charset, then "b". Base64.DEFAULT also appends a line
                    // break, so "12345678" is stored as "m", "MTIzNDU2Nzg=", a newline and "b".
                    Preconditions.checkNotNull(dbManager).userWriteUserInfo(user);
                    finish();
                } else {
                    // password differ
                    DialogFactory.createTwicePINPasswordDifferent(getBaseContext()).show(getSupportFragmentManager(), TAG_PIN_TWICE_PASSWORD_DIFFERENT_DIALOG);
                }
            }
        };
    }

    private View.OnClickListener setPINCancelButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setResult, so the caller gets RESULT_CANCELED and nothing is
                // written.
                finish();
            }
        };
    }

    /**
     * Initialization actionbar
     *
     * actionbar hide search button
     * actionbar show title
     */
    private void initActionBar() {
        // setDisplayOptions(DISPLAY_SHOW_CUSTOM) replaces every display flag at once, leaving only
        // the custom view enabled.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Customize actionbar
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);

            // Set actionbar each icon listener
            setActionBarListener(actionBar);
        } else {
            // Without an action bar the title is never set and the view model never receives the
            // lock type; only an internal-error dialog appears.
            DialogFactory.createInternalErrorDialog(getBaseContext()).show(
                getSupportFragmentManager(),
                TAG_ERROR_INTERNAL_DIALOG);
        }

    }

    /**
     * Set actionbar listener
     * @param actionbar Actionbar
     */
    private void setActionBarListener(ActionBar actionbar) {
        // Both branches pass lockType to the view model; only the title text differs between
        // verify and set mode.
        View customView = actionbar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.action_bar_title);
        if (lockType == DEFAULT_TYPE) {
            title.setText(R.string.pin_code_check_title);
            Preconditions.checkNotNull(pinViewModel).setPINType(lockType);
        } else {
            title.setText(R.string.pin_code_view_title);
            Preconditions.checkNotNull(pinViewModel).setPINType(lockType);
        }
        // hide search button
        customView.findViewById(R.id.action_search_item_button).setVisibility(
            View.GONE);
        // hide refresh button
        customView.findViewById(R.id.action_refresh_item_button)
            .setVisibility(View.GONE);
        // The back icon is hidden too, so the custom bar shows only the title.
        customView.findViewById(R.id.action_back_item_button).setVisibility(
            View.GONE);
    }

    /**
     * jump to TopActivity with the "AppStart" extra
     */

    private void toFunctionSelectActivity() {
        // Always marks the launch with "AppStart" = true.
        Intent intent = new Intent(this, TopActivity.class);
        intent.putExtra("AppStart", true);
        // putExtra App notification information to home page
        if (getIntent().getStringExtra("from notification") != null) {
            Intent intentNotification = getIntent();
            intent.putExtra("from notification", "from notification");
            intent.putExtra("notification_title", intentNotification.getStringExtra("notification_title"));
            intent.putExtra("notification_content", intentNotification.getStringExtra("notification_content"));
            intent.putExtra("notification_link", intentNotification.getStringExtra("notification_link"));
        }
        startActivity(intent);
        // Finishing after the start keeps this screen off the back stack.
        finish();
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String dialogTag) {
        // Returns null for every tag, as does the progress-dialog hook below.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String dialogTag) {
        return null;
    }

    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        // The three checks are independent ifs, but the tags differ, so at most one matches; the
        // pressed button index is ignored.
        String strTag = dialog.getTag();
        // forced logout
        if (strTag.equals(TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN)) {
            // After a forced logout, the dialog's button leads to TopActivity.
            toFunctionSelectActivity();
        }
        if (strTag.equals(TAG_PIN_PASSWORD_ERROR_DIALOG)) {
            // Clearing the field re-runs its watcher, which sets the verification state to false
            // (length 0 < 8) before focus returns.
            Preconditions.checkNotNull(verificationEditText).setText(STR_EMPTY);
            verificationEditText.requestFocus();
        }
        if (strTag.equals(TAG_PIN_TWICE_PASSWORD_DIFFERENT_DIALOG)) {
            // Clearing both fields re-runs both watchers, which set the password state to false
            // until 8 characters are entered again.
            Preconditions.checkNotNull(setPINEditText).setText(STR_EMPTY);
            Preconditions.checkNotNull(setPINAgainEditText).setText(STR_EMPTY);
            setPINEditText.requestFocus();
        }
    }

}
