/*
 * Robolectric tests that drive the manual file list, the PDF contents screen and the cache screen,
 * then read back what their lists show. Each test picks a device with selectDevice, may put a file
 * on the device with saveCopy, opens a screen through Intent extras and polls with waitUntil until
 * the asynchronous load has filled the RecyclerView or ListView. The private helpers lay a list
 * out at a fixed 1080x1920 size so its rows exist as child views, then collect row texts, marker
 * visibilities or the row holding a given text. Server traffic is checked by counting requests per
 * API name through the StandIns rule.
 */
package com.obvovan.diagnosis.gt.ui.contentlist;

import static com.obvovan.diagnosis.gt.StandIns.clickLatestDialog;
import static com.obvovan.diagnosis.gt.StandIns.dialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.saveCopy;
import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.ui.display.ImageDisplayActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.info.CacheActivity;
import com.obvovan.diagnosis.gt.ui.top.info.UserLoginActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A manual type's file list (FileListActivity) and a PDF's table of contents (PdfDataActivity),
 * opened with the extras the top screen and the file list put, against the content stand-in; and
 * the cache screen that lists and deletes the downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentListTest {

    @Rule
    public StandIns standIns = new StandIns();

    /**
     * Used for Intents, string resources, system services and the DBManager that reads what the
     * list screen stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileListGroupsTheTypesFilesAndMarksDownloadedOnes() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // Only this image is put on the device before the list opens, so only its row, the third,
        // loses the not-downloaded marker checked below.
        saveCopy("manuals/gt100/gt100_nozzle_check.png");
        FileListActivity activity = openFileList("7", "Troubleshooting");
        RecyclerView files = activity.findViewById(R.id.right_recycler_view);
        // The list is filled after the server answers; waiting for three visible names keeps the
        // assertions from reading an empty or half-bound list.
        waitUntil(() -> texts(files, R.id.file_item_text).size() == 3);

        assertEquals("Troubleshooting", ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_title)).getText().toString());
        // sort number 8000 or more heads the list as "Top"; then the sub-types as the server lists them
        assertEquals(Arrays.asList("Troubleshooting Guide", "Head cleaning video", "Nozzle check pattern"),
                texts(files, R.id.file_item_text));
        // texts keeps only visible headers, so three headers for three rows means each file starts
        // its own group.
        assertEquals(Arrays.asList("Top", "Videos", "Images"), texts(files, R.id.file_right_title));
        assertEquals(Arrays.asList("Top", "Videos", "Images"),
                texts(activity.findViewById(R.id.left_recycler_view), R.id.left_item_text));
        // the not-downloaded marker shows on the two files that are not on the device
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE), markers(files));
        // the server's list is kept for the next opening and Top is told to clear its star
        assertTrue(new DBManager(app).manualFileReadData(AppInfo.getCountry(), "GT-100", "", "7").contains("1003"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the index button hides the index and shows it again, its icon offering the other action
        View indexButton = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_index_button);
        indexButton.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.left_recycler_view).getVisibility());
        // getCreatedFromResId reports which drawable the background was built from, so the icon is
        // checked by resource id rather than by pixels.
        assertEquals(R.drawable.show_index, shadowOf(indexButton.getBackground()).getCreatedFromResId());
        indexButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_recycler_view).getVisibility());
        assertEquals(R.drawable.hide_index, shadowOf(indexButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void offlineTheListComesFromTheDatabaseAndRefreshOrAFileNotOnTheDeviceShowsTheNetworkDialog() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // This first, online opening stores type "8"'s list in the database, which the offline
        // opening below must read.
        FileListActivity online = openFileList("8", "Instructions");
        waitUntil(() -> texts(online.findViewById(R.id.right_recycler_view), R.id.file_item_text).size() == 1);
        // Request count after the online load; later comparisons against it prove the offline
        // paths made no further list request.
        int listRequests = standIns.count("getContentsListBy");

        // With no active network info the app sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FileListActivity offline = openFileList("8", "Instructions");
        RecyclerView files = offline.findViewById(R.id.right_recycler_view);
        waitUntil(() -> texts(files, R.id.file_item_text).size() == 1);
        assertEquals(Collections.singletonList("Quick setup notes"), texts(files, R.id.file_item_text));
        // An unchanged count shows the offline list came from the database, not the server.
        assertEquals(listRequests, standIns.count("getContentsListBy"));

        offline.getSupportActionBar().getCustomView().findViewById(R.id.action_refresh_item_button).performClick();
        // Runs the queued main-looper work so the dialog fragment is committed before its message
        // is read by tag.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.error_network_error_msg_item),
                dialogMessage(offline, "TAG.FileListActivity.network.error"));
        rowWith(files, R.id.file_item_text, "Quick setup notes").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.error_network_error_msg_item),
                dialogMessage(offline, "Tag.FileListFragment.network.error.dialog"));
        assertEquals(listRequests, standIns.count("getContentsListBy"));
        // Zero permission requests show that tapping a file that is not on the device, while
        // offline, stops at the network dialog before any permission check.
        assertEquals(0, standIns.count("getFileDownloadPermissionBy"));
    }

    @Test
    public void fileTheUserMayNotDownloadShowsThePermissionDialogThatLeadsToLogin() throws Exception {
        selectDevice("en-gt100", "GT-100");
        FileListActivity activity = openFileList("7", "Troubleshooting");
        RecyclerView files = activity.findViewById(R.id.right_recycler_view);
        // rowWith returns null until the list is bound, so it serves directly as the wait
        // condition.
        waitUntil(() -> rowWith(files, R.id.file_item_text, "Head cleaning video") != null);
        rowWith(files, R.id.file_item_text, "Head cleaning video").performClick();
        String tag = "Tag.FileListFragment.get.permission.error.dialog";
        // The permission dialog is added after background work, so the test polls for the fragment
        // by its tag.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertEquals(app.getString(R.string.error_no_download_permission_msg), dialogMessage(activity, tag));

        ((AlertDialog) ((AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button is the one that leads to login; idling lets the click's work run
        // before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("NoPermission", login.getStringExtra("FromActivity"));
    }

    @Test
    public void tableOfContentsEntryOpensThePdfAtItsPage() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // Saving the PDF first makes the guide a downloaded file, so its tap starts
        // PdfDataActivity; the returned File is checked at the end.
        File pdf = saveCopy("manuals/gt100/gt100_troubleshooting.pdf");
        FileListActivity list = openFileList("7", "Troubleshooting");
        RecyclerView files = list.findViewById(R.id.right_recycler_view);
        waitUntil(() -> rowWith(files, R.id.file_item_text, "Troubleshooting Guide") != null);
        rowWith(files, R.id.file_item_text, "Troubleshooting Guide").performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the Intent off the queue; its extras, as the list put them,
        // are reused to build PdfDataActivity.
        Intent contents = shadowOf(list).getNextStartedActivity();
        assertEquals(PdfDataActivity.class.getName(), contents.getComponent().getClassName());

        // The contents are read right after setup without waitUntil, so PdfDataActivity must have
        // filled both lists by then.
        PdfDataActivity activity = Robolectric.buildActivity(PdfDataActivity.class, contents).setup().get();
        RecyclerView entries = activity.findViewById(R.id.right_recycler_view);
        assertEquals(Arrays.asList("Error Codes", "Maintenance"),
                texts(activity.findViewById(R.id.left_recycler_view), R.id.left_item_text));
        // The entries of both chapters named on the left appear together in the one right-hand
        // list.
        assertEquals(Arrays.asList("Error codes overview", "Print head error 1203", "Ink cartridge not detected 1410",
                "Clearing a platen jam"), texts(entries, R.id.pdf_item_text));

        rowWith(entries, R.id.pdf_item_text, "Ink cartridge not detected 1410").performClick();
        // The viewer is started for a result, with IMAGE_ACTIVITY as the request code.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageDisplayActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(PdfDataActivity.IMAGE_ACTIVITY, page.requestCode);

        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class, page.intent).setup().get();
        TextView pageText = viewer.findViewById(R.id.pdf_page_text);
        // The page label is set asynchronously; "3 of 4" shows the viewer opened the tapped
        // entry's page, the third of four.
        waitUntil(() -> "3 of 4".contentEquals(pageText.getText()));
        assertTrue(pdf.isFile());
    }

    @Test
    public void cacheScreenListsDownloadedModelsAndDeletesOneOrAll() throws Exception {
        selectDevice("en-gt100", "GT-100");
        // The file length is kept to build the expected size strings, e.g. the total is
        // formatFileSize of both lengths added.
        long pdf = saveCopy("manuals/gt100/gt100_troubleshooting.pdf").length();
        DeviceInfo lx20 = new DeviceInfo();
        lx20.setModelName("LX-20");
        lx20.setDeviceCategoryName("Label Printers");
        // A second model, LX-20, gets a file in the folder the app computes for it, so the cache
        // screen has two model folders to list.
        File guide = new File(FileUtil.getLocalSaveFolder(lx20, new UserInfo()) + "lx20_quick_guide.txt");
        Files.copy(new File("stubs/server/data/s3/manuals/lx20/lx20_quick_guide.txt").toPath(), guide.toPath());

        CacheActivity activity = Robolectric.buildActivity(CacheActivity.class).setup().get();
        ListView folders = activity.findViewById(R.id.cache_lv);
        TextView total = activity.findViewById(R.id.cacheTotalSize);
        waitUntil(() -> cacheRows(folders).size() == 2);
        // Expected text is built with the same Formatter the screen shows, so units and rounding
        // match for any locale.
        assertEquals(Formatter.formatFileSize(app, pdf + guide.length()), total.getText().toString());
        List<String> rows = cacheRows(folders);
        // Compared as sets, since the test does not fix the order in which model folders are
        // listed.
        assertEquals(new HashSet<>(Arrays.asList("GT-100 " + Formatter.formatFileSize(app, pdf),
                "LX-20 " + Formatter.formatFileSize(app, guide.length()))), new HashSet<>(rows));

        // one model's files
        folders.getChildAt(rows.get(0).contains("GT-100") ? 0 : 1).findViewById(R.id.cache_content_layout).performClick();
        // The positive button confirms the deletion.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> cacheRows(folders).size() == 1);
        assertEquals(Collections.singletonList("LX-20 " + Formatter.formatFileSize(app, guide.length())),
                cacheRows(folders));
        // The total is refreshed apart from the list, so it is polled too; only the LX-20 size
        // remains.
        waitUntil(() -> Formatter.formatFileSize(app, guide.length()).contentEquals(total.getText()));
        assertTrue(guide.isFile());

        // everything
        activity.findViewById(R.id.cache_Total_content_layout).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Once everything is deleted the list empties and the total row is disabled; both are
        // awaited before checking the files.
        waitUntil(() -> cacheRows(folders).isEmpty() && !activity.findViewById(R.id.cache_Total_content_layout).isEnabled());
        // formatFileSize of zero gives the text shown for an empty cache.
        assertEquals(Formatter.formatFileSize(app, 0), total.getText().toString());
        assertFalse(guide.exists());
    }

    /** Opens a manual type's list as the top screen does. */
    private FileListActivity openFileList(String typeId, String name) {
        // The type id chooses the list requested and stored for that type; the name becomes the
        // action bar title, as the first test checks.
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class,
                new Intent(app, FileListActivity.class).putExtra("manualTypeId", typeId)
                        .putExtra("manualName", name).putExtra("update", false));
        return controller.setup().get();
    }

    private static List<View> rows(RecyclerView list) {
        // measure(0, 0) passes UNSPECIFIED specs; layout then gives the list a 1080x1920 area, and
        // only rows placed in that area become child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The shown texts of one view of every row, e.g. the names or the visible headers. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(id);
            // Hidden views are skipped, so the result can be shorter than the row count; a row
            // without the view id throws a NullPointerException here.
            if (text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<Integer> markers(RecyclerView list) {
        List<Integer> markers = new ArrayList<>();
        for (View row : rows(list)) {
            // One entry per row in row order: VISIBLE where the file is not on the device,
            // INVISIBLE where it is.
            markers.add(row.findViewById(R.id.left_image_view).getVisibility());
        }
        return markers;
    }

    private static View rowWith(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            // contentEquals compares the CharSequence without toString; the first matching row is
            // returned, or null when none match.
            if (text.contentEquals(((TextView) row.findViewById(id)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Each listed model folder as "name size". */
    private static List<String> cacheRows(ListView list) {
        // Exact specs give the ListView a fixed 1080x1920 area in which to create its row views
        // before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.cacheModelName_txt)).getText() + " "
                    + ((TextView) row.findViewById(R.id.cacheSize_txt)).getText());
        }
        return rows;
    }
}
