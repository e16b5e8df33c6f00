/*
 * Checks the dialog library through real screens. A dialog requested while the activity is paused
 * only appears after it resumes. A dialog button's click reaches the host screen with its tag and
 * button. Cancelling a progress dialog cancels the task behind it. The last test needs a server
 * request that never completes, so it opens a local socket that accepts connections and never
 * replies.
 */
package com.support.brother.remoteui.ui.dialog;

import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.util.PermissionUtil;
import com.obvovan.diagnosis.gt.ui.search.SearchActivity;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;
import com.obvovan.diagnosis.gt.ui.top.info.VersionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The dialog library as the screens use it: BaseActivity's DialogFragmentManager and PauseHandler,
 * DialogFactory's dialogs, the host's onClick/onCancel and the tasks behind progress dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

    /**
     * The tag showNotificationDialog shows its dialog under, as the assertions below use it.
     */
    private static final String TAG_NOTIFICATION = "tag.notification";

    @After
    public void tearDown() {
        // Clears the server address override so it does not reach other tests.
        System.clearProperty("gt.server.url");
    }

    @Test
    public void dialogShownWhileTheActivityIsPausedAppearsAfterResume() {
        ActivityController<VersionActivity> controller = Robolectric.buildActivity(VersionActivity.class).setup();
        VersionActivity activity = controller.get();
        controller.pause();

        activity.showNotificationDialog("Maintenance", "Tonight", "-1");
        // Idling while paused shows that the request is held back and not just waiting for the
        // looper.
        idle();
        assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(activity.getSupportFragmentManager(), TAG_NOTIFICATION));

        controller.resume();
        idle();
        assertTrue(DialogFragmentManager.hasDialogFragmentShowingWithTag(activity.getSupportFragmentManager(), TAG_NOTIFICATION));
    }

    @Test
    public void dialogButtonReachesTheScreensOnClickWithItsTagAndButton() {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted storage and granted storage permissions let the splash screen get past those
        // checks to the notification check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(PermissionUtil.getStoragePermissions());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // With notifications off, SplashActivity asks for them in a dialog; its OK button
        // (BUTTON_POSITIVE) under that dialog's tag opens the app's settings page.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(".dialog.no.notification.permission");

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // After its button is handled, the dialog is no longer showing under its tag.
        assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(activity.getSupportFragmentManager(),
                ".dialog.no.notification.permission"));
    }

    @Test
    public void cancellingTheSearchProgressDialogCancelsItsTask() throws Exception {
        // A server that takes the request and never answers keeps the search task running.
        try (ServerSocket silentServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // Sets the gt.server.url property to this socket's address.
            System.setProperty("gt.server.url", "http://127.0.0.1:" + silentServer.getLocalPort() + "/index.php/Home/Api");
            // A selected device is set first so the search screen can run a search.
            selectDevice("gt100", "GT-100");
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.webView_common_layout);
            SearchActivity.WebAppInterface page = (SearchActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");

            page.loadSearchResourcePage("nozzle");
            idle();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Only the end of the progress dialog's tag is fixed, so the fragment is found by that
            // suffix.
            ProgressDialogFragment progress = findByTagEnd(fragmentManager, ".search.file.name.progress.dialog");
            assertNotNull(progress);
            AwsConnectionAsyncTask task = searchTask(activity);
            // The task is still running because the socket never answers.
            assertEquals(AsyncTask.Status.RUNNING, task.getStatus());

            ((ProgressDialog) progress.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();

            // The negative button both cancels the task kept by the screen and dismisses the
            // dialog.
            assertTrue(task.isCancelled());
            assertFalse(DialogFragmentManager.hasDialogFragmentShowingWithTag(fragmentManager, progress.getTag()));
        }
    }

    private static ProgressDialogFragment findByTagEnd(FragmentManager fragmentManager, String tagEnd) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            // The instanceof check runs first, so other fragment types are skipped before their
            // tags are read. The first match is returned, or null if none matches.
            if (fragment instanceof ProgressDialogFragment && fragment.getTag().endsWith(tagEnd)) {
                return (ProgressDialogFragment) fragment;
            }
        }
        return null;
    }

    /** The search task SearchActivity keeps for its onCancel. */
    private static AwsConnectionAsyncTask searchTask(SearchActivity activity) throws Exception {
        // The task is held in a private field, so it is read by reflection to check its status and
        // cancellation.
        Field field = SearchActivity.class.getDeclaredField("connectionAsyncTask");
        field.setAccessible(true);
        return (AwsConnectionAsyncTask) field.get(activity);
    }

    private static void idle() {
        // Runs every task now queued on the main looper, including dialog shows and dismissals
        // posted by the library.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
