/*
 * Checks the device selection screen against the content server and the icon storage through the
 * StandIns rule. Its list starts with categories, expands into sub-groups and devices, fetches
 * device icons and records the device table's update time. A newer table on the server sets a flag
 * and a starred refresh button. The screen shows errors for a language without devices and for a
 * refresh while offline. Server work finishes off the main thread, so each step polls with
 * waitUntil before asserting. One test switches the default Locale, and @After puts the captured
 * one back.
 */
package com.obvovan.diagnosis.gt.ui.selectdevice;

import static com.obvovan.diagnosis.gt.StandIns.idle;
import static com.obvovan.diagnosis.gt.StandIns.latestDialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * J04: the device list as the top screen opens it, against the content server and S3 stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {

    @Rule
    public StandIns standIns = new StandIns();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this the German locale set in one test would affect the next test's device list.
        Locale.setDefault(locale);
    }

    @Test
    public void listsTheDevicesByCategoryAndStoresThePickedOne() throws Exception {
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView_device);
        // Only the two top-level categories are shown at first.
        waitUntil(20, () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Garment Printers", "Label Printers"), texts(list));

        // Tapping row 0 expands Garment Printers so that GT Series becomes row 1; tapping that
        // expands its two devices.
        tap(list, 0);
        tap(list, 1);
        assertEquals(Arrays.asList("Garment Printers", "GT Series", "GT-100", "GT-200", "Label Printers"), texts(list));
        waitUntil(20, () -> new File(FileUtil.getLocalSaveDeviceIconFolder(), "gt100.png").isFile()
                && new File(FileUtil.getLocalSaveDeviceIconFolder(), "lx20.png").isFile());
        // The icons arrive after the rows were bound, so rebinding is needed for row 2 (GT-100) to
        // show the saved PNG as a bitmap.
        list.getAdapter().notifyDataSetChanged();
        idle();
        ImageView icon = list.getChildAt(2).findViewById(R.id.vassal_arrow_left_status_button);
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
        // N6: the table's update time and the QR flag of the device screen (en: on).
        waitUntil(20, () -> "2024-06-15 09:30:00".equals(PreferencesUtil.getContent(app, "endb_ver")));
        View scan = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_scan_qr_code_button);
        waitUntil(20, () -> scan.getVisibility() == View.VISIBLE);

        // Picking a device finishes with RESULT_OK and its model name. The id is stored both in
        // the database under language "en" and in the "iden" preference.
        tap(list, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("GT-100", shadowOf(activity).getResultIntent().getStringExtra("modelName"));
        assertEquals("en-gt100", new DBManager(app).readCurrentSelectedDevice("en").getId());
        assertEquals("en-gt100", PreferencesUtil.getContent(app, "iden"));
    }

    @Test
    public void aNewerTableOnTheServerIsFlaggedUntilRefreshed() throws Exception {
        final RecyclerView first = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get()
                .findViewById(R.id.recyclerView_device);
        // Waits until the first load has stored a real update time in place of "-1".
        waitUntil(20, () -> first.getAdapter().getItemCount() == 2
                && !"-1".equals(PreferencesUtil.getContent(app, "endb_ver")));
        // An older stored time makes the server's table look newer on the next start.
        PreferencesUtil.saveContent(app, "endb_ver", "2024-01-01 00:00:00");

        // The list now comes from the database; the server's table is newer.
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        View refresh = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_refresh_device_button);
        // The second screen reads the list from the database, sees the newer server time, sets
        // endbUpdate and swaps in the starred refresh background.
        waitUntil(20, () -> PreferencesUtil.getContentBoolean(app, "endbUpdate")
                && shadowOf(refresh.getBackground()).getCreatedFromResId() == R.drawable.refresh_star_selector);

        // Refreshing clears the flag, restores the plain icon and stores the server's time again.
        refresh.performClick();
        waitUntil(20, () -> !PreferencesUtil.getContentBoolean(app, "endbUpdate")
                && shadowOf(refresh.getBackground()).getCreatedFromResId() == R.drawable.refresh_icon_drawable_selector);
        assertEquals("2024-06-15 09:30:00", PreferencesUtil.getContent(app, "endb_ver"));
    }

    @Test
    public void aLanguageWithoutDevicesAndRefreshingOfflineShowErrors() throws Exception {
        // A German default locale selects a language for which no devices are served, so the
        // screen opens with the no-data dialog.
        Locale.setDefault(Locale.GERMANY);
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        waitUntil(20, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.error_no_data_of_language_dialog_message), latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_refresh_device_button).performClick();
        idle();
        // An offline refresh shows the network error but leaves the screen open.
        assertEquals(app.getString(R.string.error_network_error_msg_item), latestDialogMessage());
        assertFalse(activity.isFinishing());
    }

    private static void tap(RecyclerView list, int row) {
        // Idling after the click lets the adapter's expand or select work run before the rows are
        // read.
        list.getChildAt(row).performClick();
        idle();
    }

    /** Row names: categories, sub-groups and devices use their own layouts. */
    private static List<String> texts(RecyclerView list) {
        // Idles first so the children reflect the latest data. Rows lacking item_content_text fall
        // back to vassal_item_content_text, and a row with neither would throw.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_content_text);
            if (text == null) {
                text = list.getChildAt(i).findViewById(R.id.vassal_item_content_text);
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
