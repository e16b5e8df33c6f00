/*
 * Covers the settings menu, the language picker and its restart into device selection, and log
 * out. The screens are built from the intents the earlier screens start, so each step runs on what
 * the app actually passed along. Polling with waitUntil covers the device list load and the token
 * uploads, which finish asynchronously and are recorded by the StandIns rule's content object. The
 * default locale is saved at construction and put back after each test.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import static com.obvovan.diagnosis.gt.StandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.notification.CustomFirebaseMessagingService;
import com.obvovan.diagnosis.gt.ui.selectdevice.SelectDeviceActivity;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/**
 * J28 settings and language, J07 log out: the screens as the top and information screens open
 * them, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both flags together. Checking getFlags for equality with this value also proves that no
     * other flag was set.
     */
    private static final int CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Rule
    public StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    private final DBManager db = new DBManager(app);
    /**
     * Taken before the test runs, because picking a language may change the default locale of the
     * shared JVM.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void makePushToken() {
        // As the splash screen's start of the messaging service does.
        Robolectric.buildService(CustomFirebaseMessagingService.class).create();
    }

    @After
    public void restoreLocale() {
        // Puts the default locale back so a language picked here does not leak into later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void aPickedLanguageIsAppliedAndTheDeviceListComesInIt() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView items = settings.findViewById(R.id.setting_recycler_view);
        // The settings list holds exactly one row, the language entry.
        assertEquals(Arrays.asList(app.getString(R.string.setting_language_title)), texts(items, R.id.setting_text));
        items.getChildAt(0).performClick();
        Intent languages = shadowOf(settings).getNextStartedActivity();

        LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class, languages).setup().get();
        RecyclerView list = screen.findViewById(R.id.language_recycler_view);
        // Eight languages are offered, with English first and Japanese second; tapping the second
        // row picks Japanese.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("English", "日本語"), texts(list, R.id.language_text).subList(0, 2));
        list.getChildAt(1).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectDeviceActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(CLEAR_TASK, change.getFlags());
        // The picked language is stored before the restart, so the device screen started next
        // reads it.
        assertEquals("日本語", db.readCurrentLanguage());

        // The device screen applies the language: Japanese list, token sent again for ja.
        SelectDeviceActivity devices = Robolectric.buildActivity(SelectDeviceActivity.class, change).setup().get();
        final RecyclerView deviceList = devices.findViewById(R.id.recyclerView_device);
        // The list fills and the token is sent in the background; the wait ends once there are two
        // rows and at least one token has been recorded.
        waitUntil(20, () -> deviceList.getAdapter().getItemCount() == 2 && !standIns.content.tokens().isEmpty());
        assertEquals("ja", AppInfo.getCountry());
        assertEquals(Arrays.asList("ガーメントプリンター", "ラベルプリンター"), texts(deviceList, R.id.item_content_text));
        assertEquals("ja", standIns.content.tokens().get(0).get("LAN"));
        // Both the token upload and the device list request carry "ja" as LAN, which shows the new
        // language reached the server calls.
        assertEquals("ja", standIns.lastRequest("getDeviceListInfoBy").get("LAN"));

        // Once the looper is idled after the second row's click, the list has a third child, and
        // clicking that child picks the device and opens the top screen.
        deviceList.getChildAt(1).performClick();
        idle();
        deviceList.getChildAt(2).performClick();
        Intent top = shadowOf(devices).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(CLEAR_TASK, top.getFlags());
        // The selected device is stored under the language's country key, so it is read back with
        // "ja".
        assertEquals("ja-lx20", db.readCurrentSelectedDevice("ja").getId());

        // Tapping the language already chosen does nothing.
        LanguageSettingActivity again = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        RecyclerView marked = again.findViewById(R.id.language_recycler_view);
        assertEquals(View.VISIBLE, marked.getChildAt(1).findViewById(R.id.selected_image_view).getVisibility());
        marked.getChildAt(1).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void logOutAsksFirstThenForgetsTheUserAndSendsAnAnonymousToken() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserName(wrap("alice"));
        user.setUserPassword(wrap("alice pass&1"));
        user.setUserLockPassword(wrap("12345678"));
        // A stored user makes the login screen show the log out button instead of the login
        // fields' flow.
        db.userWriteUserInfo(user);

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        idle();
        View logout = login.findViewById(R.id.btn_logout);
        assertTrue(logout.isShown());
        logout.performClick();
        idle();
        // The negative button of the confirmation dialog cancels, and the user stays stored.
        clickDialog(login, "TheApp.user.logout.dialog", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("alice", db.userReadCurrentUserInfo().getUserName());

        logout.performClick();
        idle();
        clickDialog(login, "TheApp.user.logout.dialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", db.userReadCurrentUserInfo().getUserName());
        Intent top = shadowOf(login).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(CLEAR_TASK, top.getFlags());
        waitUntil(20, () -> !standIns.content.tokens().isEmpty());
        // After log out the token is sent again with an empty ACCOUNT, that is, with no user
        // attached.
        assertEquals("", standIns.content.tokens().get(0).get("ACCOUNT"));
    }
}
