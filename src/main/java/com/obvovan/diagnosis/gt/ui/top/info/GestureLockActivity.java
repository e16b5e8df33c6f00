/*
 * Runs a pattern-lock screen whose mode comes from the "lockType" extra. Mode 1 checks the entered
 * pattern against the stored one and opens TopActivity. Mode 2 stores a new pattern along with the
 * "userName" and "password" extras. Mode 3 checks the stored pattern and saves a replacement. Any
 * other value checks it, then locks the user and logs them out. onCreate reads the extras, and
 * selectFunction installs a mode-specific listener on GestureLockViewGroup, which drives every
 * later step. After too many misses, search results are deleted, the user is logged out and a
 * forced-logout dialog's tag decides how onClick leaves.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.customview.GestureLockViewGroup;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.util.List;

import lombok.NonNull;

public class GestureLockActivity extends BaseActivity
        implements AlertDialogFragment.OnClickListener {

    private static final String TAG = "Tag." + TopActivity.class.getSimpleName();

    private static final String TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN = TAG + ".userLogin.forced.logout.dialog";
    private static final String TAG_USER_FORCED_LOGOUT_DIALOG_LOGOUT = TAG + ".userLogout.forced.logout.dialog";
    private static final String TAG_ERROR_INTERNAL_DIALOG = TAG + ".error.internal.dialog";

    /**
     * Mode 1 (verify only) is also the fallback when the launching intent carries no "lockType"
     * extra.
     */
    private static final int DEFAULT_TYPE = 1;
    /**
     * Failed-attempt toasts appear only when the view's remaining count is below this value, so
     * counts of 6 or more show only the error text.
     */
    private static final int TRY_TIMES_LIMIT = 6;
    /**
     * These values are written through userUpdateCurrentUserLockedState. A match in mode 1 writes
     * the unlocked value, and a match in the catch-all mode writes the locked value.
     */
    private static final String CURRENT_USER_STATE_LOCKED = "1";
    private static final String CURRENT_USER_STATE_UNLOCKED = "0";
    public static final String STR_LOCK_TYPE = "lockType";
    /**
     * A stored lock pattern is the Base64 text of the joined cell ids, wrapped between this prefix
     * and BASE64_END. Modes 2 and 3 both build it this way, so a change here must keep both
     * writers and the stored answer format in step.
     */
    public static final String BASE64_HEAD = "m";
    public static final String BASE64_END = "b";

    private GestureLockViewGroup mGestureLockViewGroup;
    TextView textView;
    Button cancelButton;

    /**
     * Set once in onCreate and read by the title, the message text and the cancel button, so all
     * three follow the mode chosen at launch.
     */
    private int lockType = DEFAULT_TYPE;
    /**
     * These credentials come from the intent extras and are used only by mode 2 when it writes a
     * new UserInfo record. Either may be null if the caller omitted it.
     */
    private String userName;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_lock_view_group_view);
        textView = (TextView) findViewById(R.id.gesture_lock_msg_text);
        cancelButton = Preconditions.checkNotNull(
                (Button) findViewById(R.id.gesture_lock_cancel_button));
        cancelButton.setOnClickListener(cancelButtonClickListener());
        Intent intent = getIntent();
        lockType = intent.getIntExtra(STR_LOCK_TYPE,DEFAULT_TYPE);
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        // The listener must be in place before any touch reaches the view. Modes 1 and 3 and the
        // catch-all mode also load the stored pattern into the view here.
        selectFunction(lockType);
        // Only mode 1 starts with the enter-pattern prompt. Every other mode, including the
        // catch-all, starts with the set-pattern prompt.
        if (textView != null && lockType == DEFAULT_TYPE) {
            textView.setText(R.string.enter_gesture_password_msg);
        }
        else if (textView != null) {
            textView.setText(R.string.set_gesture_password_msg);
        }
        initActionBar();
    }

    /**
     * Back is swallowed, so the screen can be left only through the cancel button, a completed
     * gesture or the forced-logout dialog.
     */
    @Override
    public void onBackPressed() {
        //nothing to do
    }

    /**
     * Replaces the default bar with the custom layout whose title setActionBarListener fills. When
     * there is no action bar, an internal-error dialog is shown instead.
     */
    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            setActionBarListener(actionBar);
        }
        else {
            DialogFactory.createInternalErrorDialog(getBaseContext())
                    .show(getSupportFragmentManager(), TAG_ERROR_INTERNAL_DIALOG);
        }
    }

    /**
     * The title follows the same split as the message text: verify for mode 1, set for everything
     * else. The search, refresh and back buttons of the shared layout are hidden, so the bar
     * offers no way out.
     */
    private void setActionBarListener(ActionBar actionBar) {
        View actionBarView = actionBar.getCustomView();
        //set title
        TextView titleText = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        if (lockType == DEFAULT_TYPE) {
            titleText.setText(R.string.title_verify_gesture_password);
        }
        else {
            titleText.setText(R.string.title_set_gesture_password);
        }
        actionBarView.findViewById(R.id.action_search_item_button).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.action_refresh_item_button).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.action_back_item_button).setVisibility(View.GONE);
    }

    private View.OnClickListener cancelButtonClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 1, cancelling still leads on to TopActivity. Other modes simply close,
                // and because no result is set, the caller receives RESULT_CANCELED.
                if (lockType == DEFAULT_TYPE){
                    toFunctionSelectActivity();
                }
                else {
                    finish();
                }
            }
        };
    }

    /**
     * Each branch gives the view its mode and a listener. The branches differ in which callbacks
     * act and in what they write through dbManager, an inherited field that must already be
     * non-null or checkNotNull throws.
     */
    private void selectFunction(int lockType) {
        switch (lockType) {
            case DEFAULT_TYPE:
                Preconditions.checkNotNull(mGestureLockViewGroup).setType(DEFAULT_TYPE);
                // The view compares each entry with the pattern read from the current user's
                // record, so the stored text format matters here.
                Preconditions.checkNotNull(mGestureLockViewGroup).setAnswer(Preconditions.checkNotNull(dbManager).userReadCurrentUserLock());
                Preconditions.checkNotNull(mGestureLockViewGroup).setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                    @Override
                    public void onBlockSelected(int cId) {
                        //do nothing...
                    }

                    @Override
                    public void onTwoTimesDifference() {
                        //do nothing...
                    }

                    @Override
                    public void onLongEnough(boolean longEnough) {
                        //do nothing...
                    }

                    @Override
                    public void onGestureEvent(boolean matched, int remainCount) {
                        // On success the user is marked unlocked before moving to TopActivity.
                        // toFunctionSelectActivity already finishes this activity.
                        if (matched) {
                            Preconditions.checkNotNull(dbManager).userUpdateCurrentUserLockedState(CURRENT_USER_STATE_UNLOCKED);
                            toFunctionSelectActivity();
                            finish();
                        }
                        else {
                            Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_input);
                            // Example: remainCount 3 shows the error text plus a toast ending in
                            // 3, while remainCount 6 shows only the error text.
                            if (remainCount < TRY_TIMES_LIMIT) {
                                Toast.makeText(GestureLockActivity.this, getString(R.string.error_remaining_attempts) + remainCount, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onResultSelected(@NonNull List<Integer> choose) {
                        //do nothing...
                    }

                    @Override
                    public void onUnmatchedExceedBoundary() {
                        // After too many misses, the current user's search results for this device
                        // model and country are deleted and the user is logged out. userInfo and
                        // deviceInfo are inherited and must be non-null here or checkNotNull
                        // throws.
                        Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName(),
                                AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        // The LOGIN tag makes onClick open TopActivity once the dialog is
                        // answered.
                        DialogFactory.createForcedLogoutDialog(getBaseContext())
                                .show(getSupportFragmentManager(),
                                        TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN);
                    }
                });
                break;
            // Mode 2 sets no stored answer. Mismatch and length reports from the view only change
            // the message text.
            case 2:
                Preconditions.checkNotNull(mGestureLockViewGroup).setType(2);
                Preconditions.checkNotNull(mGestureLockViewGroup).setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                    @Override
                    public void onBlockSelected(int cId) {
                        //do nothing...
                    }

                    @Override
                    public void onTwoTimesDifference() {
                        Preconditions.checkNotNull(textView).setText(R.string.error_twice_password_difference);
                    }

                    @Override
                    public void onLongEnough(boolean longEnough) {
                        Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_length_not_enough);
                    }

                    @Override
                    public void onUnmatchedExceedBoundary() {
                        //do nothing...
                    }

                    @Override
                    public void onGestureEvent(boolean matched, int remainCount) {
                        if (matched) {
                            Preconditions.checkNotNull(textView).setText(R.string.enter_password_again_msg);
                        } else {
                            Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_input);
                        }
                    }

                    @Override
                    public void onResultSelected(List<Integer> matched) {
                        // A null list means no final pattern yet, so the user is prompted again. A
                        // non-null list is the pattern to save.
                        if (matched == null) {
                            Preconditions.checkNotNull(textView).setText(R.string.enter_password_again_msg);
                        } else {
                            Intent intent = new Intent();
                            // The result is set before finish so the caller receives mode 2
                            // together with RESULT_OK.
                            intent.putExtra(STR_LOCK_TYPE,2);
                            setResult(RESULT_OK,intent);
                            UserInfo userInfo = new UserInfo();
                            StringBuilder mPassword = new StringBuilder();
                            // Cell ids are joined without separators, for example [0, 4, 8]
                            // becomes "048".
                            for (int i = 0; i < matched.size(); i++) {
                                mPassword.append(matched.get(i));
                            }
                            userInfo.setUserName(userName);
                            userInfo.setUserPassword(password);
                            // Encoding "048" gives "MDQ4" followed by the newline that
                            // Base64.DEFAULT appends, so the stored value is "m", then that text,
                            // then "b".
                            String userLockPassword = BASE64_HEAD +
                                    Base64.encodeToString(mPassword.toString().getBytes(),
                                            Base64.DEFAULT) + BASE64_END;
                            userInfo.setUserLockPassword(userLockPassword);
                            // The whole record is written, including the user name and password
                            // taken from the extras, not just the lock field.
                            Preconditions.checkNotNull(dbManager).userWriteUserInfo(userInfo);
                            finish();
                        }
                    }
                });
                break;
            // Mode 3 loads the stored pattern as the answer and also accepts a new pattern through
            // onResultSelected. A match here only switches the message to the set prompt.
            case 3:
                Preconditions.checkNotNull(mGestureLockViewGroup).setType(3);
                Preconditions.checkNotNull(mGestureLockViewGroup).setAnswer(Preconditions.checkNotNull(dbManager).userReadCurrentUserLock());
                Preconditions.checkNotNull(mGestureLockViewGroup).setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                    @Override
                    public void onBlockSelected(int cId) {
                        //do nothing...
                    }

                    @Override
                    public void onTwoTimesDifference() {
                        Preconditions.checkNotNull(textView).setText(R.string.error_twice_password_difference);
                    }

                    @Override
                    public void onLongEnough(boolean longEnough) {
                        Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_length_not_enough);
                    }

                    @Override
                    public void onGestureEvent(boolean matched, int remainCount) {
                        if (matched) {
                            Preconditions.checkNotNull(textView).setText(R.string.set_gesture_password_msg);
                        }
                        else {
                            Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_input);
                            if (remainCount < TRY_TIMES_LIMIT) {
                                Toast.makeText(GestureLockActivity.this, getString(R.string.error_remaining_attempts) + remainCount, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onResultSelected(List<Integer> matched) {
                        if (matched == null) {
                            Preconditions.checkNotNull(textView).setText(R.string.enter_password_again_msg);
                        } else {
                            StringBuilder newLockPassword = new StringBuilder();
                            for (int i = 0; i < matched.size(); i++) {
                                newLockPassword.append(matched.get(i));
                            }
                            // Unlike mode 2, only the current user's lock field is updated, using
                            // the same prefix, Base64 and suffix format.
                            Preconditions.checkNotNull(dbManager).userUpdateLockPassword(BASE64_HEAD +
                                    Base64.encodeToString(newLockPassword.toString().getBytes(),
                                            Base64.DEFAULT) + BASE64_END);
                            // RESULT_OK with mode 3 tells the caller that the pattern was
                            // replaced.
                            Intent intent = new Intent();
                            intent.putExtra(STR_LOCK_TYPE,3);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }

                    @Override
                    public void onUnmatchedExceedBoundary() {
                        // Same cleanup as in mode 1, but the LOGOUT tag makes onClick return
                        // RESULT_CANCELED instead of opening TopActivity.
                        Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName(),
                                AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        DialogFactory.createForcedLogoutDialog(getBaseContext())
                                .show(getSupportFragmentManager(),
                                        TAG_USER_FORCED_LOGOUT_DIALOG_LOGOUT);
                    }
                });
                break;
            // Any other lockType verifies like mode 1, but a match locks the user and logs them
            // out instead of unlocking.
            default:
                Preconditions.checkNotNull(mGestureLockViewGroup).setType(DEFAULT_TYPE);
                Preconditions.checkNotNull(mGestureLockViewGroup).setAnswer(Preconditions.checkNotNull(dbManager).userReadCurrentUserLock());
                Preconditions.checkNotNull(mGestureLockViewGroup).setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
                    @Override
                    public void onBlockSelected(int cId) {
                        //do nothing...
                    }

                    @Override
                    public void onTwoTimesDifference() {
                        //do nothing...
                    }

                    @Override
                    public void onLongEnough(boolean longEnough) {
                        //do nothing...
                    }

                    @Override
                    public void onGestureEvent(boolean matched, int remainCount) {
                        if (matched) {
                            // The locked state is written while the user is still current. Search
                            // results are then removed, the user is logged out, and the caller
                            // receives 4 with RESULT_OK.
                            Preconditions.checkNotNull(dbManager).userUpdateCurrentUserLockedState(CURRENT_USER_STATE_LOCKED);
                            Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                                    Preconditions.checkNotNull(userInfo).getUserName(),
                                    Preconditions.checkNotNull(deviceInfo).getModelName(),
                                    AppInfo.getCountry());
                            Preconditions.checkNotNull(dbManager).userCurrentLogout();
                            Intent intent = new Intent();
                            intent.putExtra(STR_LOCK_TYPE,4);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else {
                            Preconditions.checkNotNull(textView).setText(R.string.error_gesture_password_input);
                            if (remainCount < TRY_TIMES_LIMIT) {
                                Toast.makeText(GestureLockActivity.this, getString(R.string.error_remaining_attempts) + remainCount, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onResultSelected(@NonNull List<Integer> choose) {
                        //do nothing...
                    }

                    @Override
                    public void onUnmatchedExceedBoundary() {
                        Preconditions.checkNotNull(dbManager).deleteAllSearchResult(
                                Preconditions.checkNotNull(userInfo).getUserName(),
                                Preconditions.checkNotNull(deviceInfo).getModelName(),
                                AppInfo.getCountry());
                        Preconditions.checkNotNull(dbManager).userCurrentLogout();
                        DialogFactory.createForcedLogoutDialog(getBaseContext())
                                .show(getSupportFragmentManager(),
                                        TAG_USER_FORCED_LOGOUT_DIALOG_LOGOUT);
                    }
                });
                break;
        }
    }

    /**
     * Opens TopActivity with "AppStart" set to true and closes this screen. It is used after a
     * mode 1 unlock, a mode 1 cancel and the LOGIN forced-logout dialog.
     */
    private void toFunctionSelectActivity() {
        Intent intent = new Intent(this, TopActivity.class);
        intent.putExtra("AppStart", true);
        startActivity(intent);
        finish();
    }

    /**
     * This screen needs no tag-based DB connection or progress dialog, so null is returned for
     * every tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    /**
     * Every button of a dialog is handled the same way, because only the dialog's tag is checked.
     * Dialogs with other tags, such as the internal-error one, are ignored here.
     */
    @Override
    public void onClick(AlertDialogFragment dialog, int which) {
        String fTag = dialog.getTag();
        if (fTag.equals(TAG_USER_FORCED_LOGOUT_DIALOG_LOGIN)) {
            toFunctionSelectActivity();
        }
        if (fTag.equals(TAG_USER_FORCED_LOGOUT_DIALOG_LOGOUT)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
