/*
 * Exercises the PIN unlock, PIN set and user login screens through their data-bound fields. Text
 * is set on the fields, then the main looper is idled so the bindings update the buttons' enabled
 * state. The tests then click and read the resulting dialog, the started screen, the activity
 * result or the stored user. Login goes through the StandIns rule's content object, which records
 * each request and can be stopped to make login fail.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import static com.obvovan.diagnosis.gt.StandIns.clickLatestDialog;
import static com.obvovan.diagnosis.gt.StandIns.latestDialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.nextStarted;
import static com.obvovan.diagnosis.gt.StandIns.storeUser;
import static com.obvovan.diagnosis.gt.StandIns.wrap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The PIN and login screens through their data-bound layouts: the view models enable the buttons
 * and show the panels, the screens act on the clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class PinAndLoginTest {

    /**
     * The rule supplies content, whose recorded requests and stop() are used by the login tests.
     */
    @Rule
    public StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unlocksWithTheRightPinOnly() {
        DBManager db = new DBManager(app);
        storeUser("alice", "alice pass&1", "12345678");
        db.userUpdateCurrentUserLockedState("1");

        PINUnlockActivity activity = Robolectric.buildActivity(PINUnlockActivity.class,
                new Intent(app, PINUnlockActivity.class).putExtra(PINUnlockActivity.STR_LOCK_TYPE, 1)).setup().get();
        // Lets the view model's first values reach the layout, so the verify panel is shown and
        // the set panel hidden before they are checked.
        ShadowLooper.idleMainLooper();
        TextView pin = activity.findViewById(R.id.verification_pin_editText);
        View ok = activity.findViewById(R.id.verification_pin_ok_button);
        assertTrue(pin.isShown());
        assertFalse(activity.findViewById(R.id.set_pin_editText).isShown());

        // A seven-digit entry leaves OK disabled and an eight-digit one enables it, so this pair
        // checks the boundary the binding enforces.
        type(pin, "8765432");
        assertFalse(ok.isEnabled());
        type(pin, "87654321");
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pin_code_wrong_msg), latestDialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The negative button clears the entry, which disables OK again; the user stays locked, as
        // the empty unlocked name shows.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", pin.getText().toString());
        assertFalse(ok.isEnabled());
        assertEquals("", db.userReadCurrentUnlockedUserInfo().getUserName());

        // The stored lock entered unchanged moves on to the top screen and makes that user the
        // unlocked one.
        type(pin, "12345678");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", db.userReadCurrentUnlockedUserInfo().getUserName());
    }

    @Test
    public void setsAPinOnlyWhenBothEntriesMatch() {
        // Lock type 2 opens the set-PIN panel. The user name and password travel in the form wrap
        // produces, the same form the login test expects to receive.
        Intent intent = new Intent(app, PINUnlockActivity.class).putExtra(PINUnlockActivity.STR_LOCK_TYPE, 2)
                .putExtra("userName", wrap("alice")).putExtra("password", wrap("alice pass&1"));
        PINUnlockActivity activity = Robolectric.buildActivity(PINUnlockActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView pin = activity.findViewById(R.id.set_pin_editText);
        TextView again = activity.findViewById(R.id.set_pin_again_editText);
        View ok = activity.findViewById(R.id.set_pin_ok_button);
        assertTrue(pin.isShown());
        assertFalse(activity.findViewById(R.id.verification_pin_editText).isShown());

        // Filling only the first field keeps OK disabled. The button's enabled state depends on
        // both fields being filled, not on the two entries matching, as the mismatched pair below
        // shows.
        type(pin, "11112222");
        assertFalse(ok.isEnabled());
        type(again, "11113333");
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pin_code_wrong_msg), latestDialogMessage());
        assertFalse(activity.isFinishing());
        // After a mismatch the negative button empties both fields so the user starts over; the
        // activity keeps running.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", pin.getText().toString());
        assertEquals("", again.getText().toString());

        type(pin, "11112222");
        type(again, "11112222");
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // On success the screen returns RESULT_OK with the lock type echoed in the result intent
        // and stores the new PIN as the current user's lock.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra(PINUnlockActivity.STR_LOCK_TYPE, 0));
        assertEquals("11112222", new DBManager(app).userReadCurrentUserLock());
    }

    @Test
    public void logsInThroughTheContentServer() throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView name = activity.findViewById(R.id.edit_user_name);
        TextView password = activity.findViewById(R.id.edit_user_password);
        View login = activity.findViewById(R.id.btn_login);
        // Login stays disabled until both name and password hold text, and emptying either one
        // disables it again.
        assertFalse(login.isEnabled());
        assertFalse(activity.findViewById(R.id.btn_logout).isShown());

        type(name, "alice");
        assertFalse(login.isEnabled());
        type(password, "alice pass&1");
        assertTrue(login.isEnabled());
        type(name, "");
        assertFalse(login.isEnabled());
        type(name, "alice");

        login.performClick();
        Intent next = nextStarted(0);
        // The newest recorded request names the authentication API, which shows the click reached
        // the content object.
        assertEquals("userAuthenticationBy", standIns.content.requests().get(standIns.content.requests().size() - 1).get("API_NAME"));
        // On success the PIN is set next, with the credentials as the login screen stores them.
        assertEquals(PINUnlockActivity.class.getName(), next.getComponent().getClassName());
        // A successful login opens the PIN screen in set mode (type 2), passing the user name in
        // the form wrap produces.
        assertEquals(2, next.getIntExtra(PINUnlockActivity.STR_LOCK_TYPE, 0));
        assertEquals(wrap("alice"), next.getStringExtra("userName"));
    }

    @Test
    public void loginErrorsShowTheDialogOfTheirCause() throws Exception {
        // The screen's dialog tags begin with the application's class name.
        assertEquals("TheApp.password.wrong.dialog", loginError("alice", "wrong"));
        // Each account leads to its own dialog, and the tag returned identifies which error the
        // screen picked.
        assertEquals("TheApp.account.not.exist.dialog", loginError("nobody", "x"));
        assertEquals("TheApp.unique.id.is.not.allowed.dialog", loginError("carol", "carol-pass"));
        assertEquals(".user name or password error.dialog", loginError("dave", "dave-pass"));
        // Stopping content makes the login call fail, which brings up a dialog under this tag
        // instead of one of the error tags above.
        standIns.content.stop();
        assertEquals("TheApp", loginError("alice", "alice pass&1"));
    }

    /** Logs in with the given account and returns the tag of the dialog the screen shows. */
    private String loginError(String account, String password) throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(activity.findViewById(R.id.edit_user_name), account);
        type(activity.findViewById(R.id.edit_user_password), password);
        activity.findViewById(R.id.btn_login).performClick();
        // The login result arrives asynchronously, so the loop keeps idling the main looper for up
        // to 10 seconds of wall time, sleeping 5 ms between passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof com.support.brother.remoteui.ui.dialog.AlertDialogFragment) {
                    // An error dialog must not come with a started screen, so this checks that
                    // none was started before returning the tag.
                    assertNull(shadowOf(app).getNextStartedActivity());
                    return fragment.getTag();
                }
            }
            Thread.sleep(5);
        }
        // Null means no alert dialog fragment appeared before the deadline.
        return null;
    }

    private static void type(TextView field, String text) {
        field.setText(text);
        // Idling after setText lets the text observers and bindings recompute the buttons' state
        // before the caller asserts on it.
        ShadowLooper.idleMainLooper();
    }
}
