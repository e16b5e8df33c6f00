/*
 * Follows the app's start from the splash into the top screen, with the StandIns rule serving
 * content, recording requests and providing helpers to store a user or select a device. The tests
 * cover the splash's branches, the first start's guidance and device pick, the data the top screen
 * uploads at its start, its manual-type list online and offline, and the dialogs it raises for a
 * model without manuals or a stale password. startTop builds TopActivity as the splash does and
 * idles it; returningUser writes the preferences an earlier start leaves, so guidance is skipped.
 * Work done off the main thread is awaited with waitUntil or nextStarted before anything is
 * asserted.
 */
package com.obvovan.diagnosis.gt.ui.top;

import static com.obvovan.diagnosis.gt.StandIns.idle;
import static com.obvovan.diagnosis.gt.StandIns.launch;
import static com.obvovan.diagnosis.gt.StandIns.nextStarted;
import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.storeUser;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.TheApp;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.dev.util.UseInfoCollectUtil;
import com.obvovan.diagnosis.gt.ui.contentlist.FileListActivity;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.obvovan.diagnosis.gt.ui.notification.CustomFirebaseMessagingService;
import com.obvovan.diagnosis.gt.ui.notification.HistoryNotificationActivity;
import com.obvovan.diagnosis.gt.ui.notification.NotificationUtil;
import com.obvovan.diagnosis.gt.ui.selectdevice.SelectDeviceActivity;
import com.obvovan.diagnosis.gt.ui.top.info.PINUnlockActivity;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.obvovan.diagnosis.gt.ui.top.info.VersionActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * J01 launch, J03 guidance, J05 top screen list, J30 notification history, and what the top screen
 * sends at its start (N1-N6), through the screens as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Fragment tag under which the top screen shows its login dialog.
     */
    private static final String LOGIN_DIALOG = "Tag.TopActivity.user.login.dialog";

    @Rule
    public StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes and reads the same database the screens use, both to seed state and to check it.
     */
    private final DBManager db = new DBManager(app);

    @Test
    public void launchWithAStoredUserLocksItAndOpensThePinScreen() throws Exception {
        storeUser("alice", "alice pass&1", "12345678");
        launch();
        // A stored user makes launch open the PIN screen with lockType 1, and no user is left
        // unlocked.
        Intent next = nextStarted(20);
        assertEquals(PINUnlockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("lockType", 0));
        assertEquals("", db.userReadCurrentUnlockedUserInfo().getUserName());
    }

    @Test
    public void launchWithoutStorageOrStoragePermissionEnds() {
        // Without mounted storage the splash shows the no-memory-card alert, and its negative
        // button finishes the splash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity splash = launch();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_no_memory_card_found), messageOf(alert));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage present but permissions denied, the splash asks with request code 2001. A
        // denial of both finishes it.
        shadowOf(app).denyPermissions(storage);
        splash = launch();
        assertEquals(2001, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(2001, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartShowsTheGuidanceThenDeviceSelectionWhosePickTheTopScreenLists() throws Exception {
        TopActivity top = startTop();
        // On a first start the guidance fragment is shown and isFirst is set, the same flag
        // returningUser sets to skip guidance later.
        Fragment guidance = top.getSupportFragmentManager().findFragmentByTag(TopActivity.TAG_GUIDANCE_SHOW);
        assertNotNull(guidance);
        assertTrue(PreferencesUtil.getContentBoolean(app, "isFirst"));
        // N6: with no device, the top screen asks whether its QR button is on (en: yes).
        final View scan = top.findViewById(R.id.top_scan_qr_code);
        waitUntil(20, () -> scan.getVisibility() == View.VISIBLE);

        guidance.getView().findViewById(R.id.guidance_cancel_button).performClick();
        idle();
        // Cancelling the guidance starts device selection.
        Intent select = nextStarted(20);
        assertEquals(SelectDeviceActivity.class.getName(), select.getComponent().getClassName());

        // Picking LX-20 there brings its list to the top screen; its QR flag is off.
        SelectDeviceActivity devices = Robolectric.buildActivity(SelectDeviceActivity.class, select).setup().get();
        final RecyclerView deviceList = devices.findViewById(R.id.recyclerView_device);
        waitUntil(20, () -> deviceList.getAdapter().getItemCount() == 2);
        // Row 1 is the Label Printers category; after expanding it, row 2 is its device.
        deviceList.getChildAt(1).performClick();
        idle();
        deviceList.getChildAt(2).performClick();
        // The selection screen's result is passed back to the top screen as the framework would.
        shadowOf(top).receiveResult(select, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        final RecyclerView list = top.findViewById(R.id.function_recycler_view);
        // Two rows: the error-code entry, which is always first, and the single manual type of the
        // new device. The QR button is hidden for that device.
        waitUntil(20, () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(app.getString(R.string.top_error_code_input_item), "Manuals"), texts(list));
        assertEquals("LX-20", ((TextView) top.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, scan.getVisibility());
    }

    @Test
    public void topStartSendsTheCollectedDataTheUserInfoAndThePushToken() throws Exception {
        UseInfoCollectUtil collect = new UseInfoCollectUtil(app, db);
        // One open-file record, one PDF page record and one search record are seeded so the top
        // screen has rows of each kind to upload.
        collect.saveAndReadAllOpenFileInfo("1001", "7", "", "en-gt100");
        collect.savePdfPageReadRecord("1001", "en-gt100", "7", "", "2");
        collect.saveAndReadSearchRecord("1203", "2", "", "", "en-gt100");

        // The messaging service the splash screen starts makes the push token.
        Robolectric.buildService(CustomFirebaseMessagingService.class).create();
        startTop();
        // Finished once the token and user-info flags are set and all three tables report nothing
        // left to send.
        waitUntil(20, () -> PreferencesUtil.getContentBoolean(app, "isUploadToken")
                && PreferencesUtil.getContentBoolean(app, "is_send_user_info")
                && sent(db.readOpenFileTimes()) && sent(db.readPdfReadTimes()) && sent(db.readSearchRecord()));

        // The content server's collected data holds each upload by api, in arrival order.
        assertEquals("1001", standIns.content.collected("sendFileViewTimes").get(0).get("resource_id"));
        assertEquals("2", standIns.content.collected("sendPDFPageViewTimes").get(0).get("page"));
        assertEquals("1203", standIns.content.collected("sendSearchTimes").get(0).get("keyword"));
        Map<String, String> userInfo = standIns.content.collected("sendUserInfo").get(0);
        assertEquals("Android", userInfo.get("os_name"));
        assertEquals(UniqueIDInfo.getUniqueIDInfo(app).getUniqueId(), userInfo.get("udseries"));
        Map<String, String> token = standIns.content.tokens().get(0);
        assertEquals(NotificationUtil.registerToken(), token.get("TOKEN"));
        // No user is stored in this test, so the token goes out with an empty ACCOUNT.
        assertEquals("", token.get("ACCOUNT"));
        assertEquals("en", token.get("LAN"));
    }

    @Test
    public void topListsTheModelsManualTypesFromTheServerAndOfflineFromTheDatabase() throws Exception {
        selectDevice("en-gt100", "GT-100");
        returningUser();
        TopActivity top = startTop();
        final RecyclerView list = top.findViewById(R.id.function_recycler_view);
        // Four rows: the error-code entry plus the three manual types the server lists for GT-100.
        waitUntil(20, () -> list.getAdapter().getItemCount() == 4);
        List<String> rows = Arrays.asList(app.getString(R.string.top_error_code_input_item),
                "Troubleshooting", "Instructions", "Product Information");
        assertEquals(rows, texts(list));
        assertEquals("GT-100", ((TextView) top.findViewById(R.id.title)).getText().toString());
        waitUntil(20, () -> new File(FileUtil.getLocalSaveFunctionIconFolder(), "trouble.png").isFile());

        // Row 1 opens the file list for that type, with its id and name as extras.
        list.getChildAt(1).performClick();
        Intent files = shadowOf(top).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("7", files.getStringExtra("manualTypeId"));
        assertEquals("Troubleshooting", files.getStringExtra("manualName"));

        // N6: a manual type updated on the server since the list was stored gets a star.
        db.updateManualUpdateTimeById("en", "", "GT-100", "2020-01-01 00:00:00", "7");
        final RecyclerView updated = startTop().findViewById(R.id.function_recycler_view);
        waitUntil(20, () -> updated.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList(false, true, false, false), stars(updated));

        // Offline the same rows and stars come from the database, and no getUserManualTypeBy
        // request is added.
        int asked = standIns.count("getUserManualTypeBy");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final RecyclerView offline = startTop().findViewById(R.id.function_recycler_view);
        waitUntil(20, () -> offline.getAdapter().getItemCount() == 4);
        assertEquals(rows, texts(offline));
        assertEquals(Arrays.asList(false, true, false, false), stars(offline));
        assertEquals(asked, standIns.count("getUserManualTypeBy"));
    }

    @Test
    public void aModelWithoutManualsShowsNoResultAndDropsItsStoredList() throws Exception {
        // GT-200 has no manuals on the server. A stale stored entry is written first to check that
        // it is removed.
        selectDevice("en-gt200", "GT-200");
        returningUser();
        ManualListInfo stale = new ManualListInfo();
        stale.setName("Old manual");
        stale.setManualTypeId("70");
        db.manualListWriteInfo(new ArrayList<>(Arrays.asList(stale)), "GT-200", "", "en");
        assertTrue(db.manualListReadList("en", "", "GT-200").contains("Old manual"));

        final TopActivity top = startTop();
        waitUntil(20, () -> top.getSupportFragmentManager().findFragmentByTag("Tag.TopActivity") != null);
        AlertDialogFragment dialog = (AlertDialogFragment) top.getSupportFragmentManager().findFragmentByTag("Tag.TopActivity");
        assertEquals(app.getString(R.string.error_search_no_results_error_msg_item), messageOf((AlertDialog) dialog.getDialog()));
        // Only the error-code row remains, and the stale entry is gone from the database.
        assertEquals(1, ((RecyclerView) top.findViewById(R.id.function_recycler_view)).getAdapter().getItemCount());
        assertFalse(db.manualListReadList("en", "", "GT-200").contains("Old manual"));
    }

    @Test
    public void storedUserWhosePasswordNoLongerMatchesIsLoggedOutAndSentToLogin() throws Exception {
        selectDevice("en-gt100", "GT-100");
        returningUser();
        // The stored password no longer matches the server, so the top start logs the user out and
        // leaves the current user name empty.
        storeUser("bob", "old-pass", "12345678");
        final TopActivity top = startTop();
        waitUntil(20, () -> top.getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG) != null);
        assertEquals("", db.userReadCurrentUserInfo().getUserName());

        AlertDialogFragment dialog = (AlertDialogFragment) top.getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG);
        assertEquals(app.getString(R.string.error_user_password_overdue), messageOf((AlertDialog) dialog.getDialog()));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(top).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("NoPermission", login.getStringExtra("FromActivity"));
    }

    @Test
    public void notificationsSinceTheFirstStartAreListed() throws Exception {
        returningUser();
        // The first open time limits which notifications are fetched for the history.
        PreferencesUtil.saveContent(app, "appFirstOpenTime", "2025-01-01 00:00:00");
        startTop();
        Intent history = nextStarted(20);
        // The top start launches other screens too; intents are skipped until the history screen
        // appears.
        while (!HistoryNotificationActivity.class.getName().equals(history.getComponent().getClassName())) {
            history = nextStarted(20);
        }
        // Compared as a string, the stored history date must now be later than the fixed date.
        assertTrue(PreferencesUtil.getContent(app, "enhistoryDate").compareTo("2025-03-01") > 0);

        HistoryNotificationActivity screen = Robolectric.buildActivity(HistoryNotificationActivity.class, history).setup().get();
        RecyclerView list = screen.findViewById(R.id.history_notification_recycler_view);
        assertEquals(Arrays.asList("New firmware for GT-100"), StandIns.texts(list, R.id.notification_title));
        // The link button opens the notification's link with ACTION_VIEW.
        list.getChildAt(0).findViewById(R.id.link_btn).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://support.example.com/us/gt100/firmware", link.getDataString());
    }

    @Test
    public void aScreenRecreatedAfterProcessDeathRestartsTheApp() {
        // A non-null saved state, as after process death, makes the screen restart the app at the
        // splash with exactly NEW_TASK and CLEAR_TASK.
        Robolectric.buildActivity(VersionActivity.class).create(new Bundle());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    /** The top screen as the splash screen starts it. */
    private TopActivity startTop() {
        Intent intent = new Intent(app, TopActivity.class).putExtra("AppStart", true);
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // Idling runs the work the top screen posts while it starts.
        idle();
        return top;
    }

    /** What an earlier start on this version leaves: guidance seen, version recorded. */
    private void returningUser() {
        PreferencesUtil.saveContentBoolean(app, "isFirst", true);
        // commit writes synchronously, so the next screen already sees the current version and
        // treats the start as a repeat start.
        app.getSharedPreferences("xdb", Context.MODE_PRIVATE).edit()
                .putString("appVer", TheApp.getVersionName(app)).commit();
    }

    /** As the top screen tells that no rows are left to send. */
    private static boolean sent(String rows) {
        // Each of the three empty forms the tables can report counts as fully sent.
        return rows.equals("") || rows.equals("[]") || rows.equals("{\"data\":[]}");
    }

    private static String messageOf(AlertDialog dialog) {
        // The message view exists only once the dialog is shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> texts(RecyclerView list) {
        return StandIns.texts(list, R.id.function_item_text);
    }

    private static List<Boolean> stars(RecyclerView list) {
        idle();
        List<Boolean> stars = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row has its star when its update image is visible.
            stars.add(list.getChildAt(i).findViewById(R.id.function_item_update_image).getVisibility() == View.VISIBLE);
        }
        return stars;
    }
}
