/*
 * Drives the real screens under Robolectric against the S3 server from StandIns. confirmDownloadOf
 * stores and selects a GT-100, opens FileListActivity for manual type 7, waits for the named row,
 * taps it and accepts the confirmation dialog. Each test then waits on what the app leaves behind:
 * a started PDF screen, an error dialog, removed files, or icon files. waitUntil idles the main
 * looper while the download threads run.
 */
package com.obvovan.diagnosis.gt.dev.download;

import static com.obvovan.diagnosis.gt.StandIns.saveFolder;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.ui.contentlist.FileListActivity;
import com.obvovan.diagnosis.gt.ui.contentlist.PdfDataActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.selectdevice.SelectDeviceActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubs.s3.S3Server;

/**
 * Files come from the S3 stand-in the way the screens fetch them: a manual file through
 * FileListFragment and DownloadModule, the device icons through SelectDeviceActivity's batch.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Before each test the rule empties the app's files and cache roots and starts new servers;
     * useS3 can replace its S3 server.
     */
    @Rule
    public StandIns standIns = new StandIns();

    private static final String LIST_TAG = "Tag.FileListFragment";
    /**
     * The same tag is found first on the AlertDialogFragment that asks for confirmation and then
     * on the ProgressDialogFragment shown during the download.
     */
    private static final String DOWNLOAD_TAG = LIST_TAG + ".file.download.alert.dialog";
    /**
     * This is the folder the rule's S3 server serves, so expected bytes are read from it directly.
     */
    private static final File S3_DATA = new File("stubs/server/data/s3");
    private static final String PDF_KEY = "manuals/gt100/gt100_troubleshooting.pdf";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manualFileLandsInItsSaveFolderAndOpens() throws Exception {
        FileListActivity activity = confirmDownloadOf("Troubleshooting Guide");
        // The saved name is the last part of PDF_KEY inside the folder for the selected device and
        // user.
        File saved = new File(saveFolder() + "gt100_troubleshooting.pdf");

        // Peeking does not remove the intent, so getNextStartedActivity on the next line still
        // returns it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfDataActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(saved.getPath(), opened.getStringExtra("file_path"));
        assertArrayEquals(Files.readAllBytes(new File(S3_DATA, PDF_KEY).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void missingObjectEndsInTheNetworkErrorDialog() throws Exception {
        // An empty folder as the bucket makes every object request miss; the server is replaced
        // before the screen is built.
        File emptyBucket = new File(app.getCacheDir(), "bucket");
        emptyBucket.mkdirs();
        standIns.useS3(new S3Server(emptyBucket));
        FileListActivity activity = confirmDownloadOf("Troubleshooting Guide");

        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(LIST_TAG) != null);
        AlertDialog error = (AlertDialog) ((AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LIST_TAG)).getDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        // The 404 comes as onError (mapped to the time-out text) and then as state FAILED (the
        // abnormal-state text); the adapter keeps the later one unless it is done in between.
        String network = app.getString(R.string.error_network_error_msg_item);
        assertTrue(message, message.equals(network + app.getString(R.string.error_server_state_abnormal_msg))
                || message.equals(network + app.getString(R.string.error_time_out_error_msg)));
        // A failed download leaves no PDF behind.
        assertFalse(new File(saveFolder() + "gt100_troubleshooting.pdf").exists());
    }

    @Test
    public void cancelledDownloadStopsWithoutFileOrDialog() throws Exception {
        standIns.useS3(new S3Server(S3_DATA, 30000));
        FileListActivity activity = confirmDownloadOf("Troubleshooting Guide");
        // The partial file sits beside the final name with a .tmp suffix; its appearance shows the
        // download is under way, which is when the cancel is pressed.
        File partial = new File(saveFolder() + "gt100_troubleshooting.tmp");
        waitUntil(partial::exists);

        ProgressDialog progress = (ProgressDialog) ((ProgressDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DOWNLOAD_TAG)).getDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Once the progress fragment is gone, the short sleep and extra idle let any work still in
        // flight post its callbacks and have them run, so the checks below see the final state.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(DOWNLOAD_TAG) == null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        // After a cancel, both the partial and the final file are gone, no error dialog is shown
        // and no screen is started.
        assertFalse(partial.exists());
        assertFalse(new File(saveFolder() + "gt100_troubleshooting.pdf").exists());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LIST_TAG));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceIconsAreFetchedForTheDeviceList() throws Exception {
        // The folder is emptied first, so waitUntil only sees files written during this test.
        String folder = FileUtil.getLocalSaveDeviceIconFolder();
        FileUtil.deleteFolderFile(folder, false);
        // setup() takes the activity through its start lifecycle, which starts the icon batch; the
        // test then waits for each of the three icons in turn.
        Robolectric.buildActivity(SelectDeviceActivity.class).setup();
        for (String icon : new String[]{"gt100.png", "gt200.png", "lx20.png"}) {
            File saved = new File(folder + icon);
            waitUntil(saved::exists);
            assertArrayEquals(Files.readAllBytes(new File(S3_DATA, "icons/device/" + icon).toPath()),
                    Files.readAllBytes(saved.toPath()));
        }
    }

    /**
     * Selects the GT-100, opens its troubleshooting list, taps the file and confirms the download.
     */
    private FileListActivity confirmDownloadOf(String fileName) throws Exception {
        // The device is written and selected for the current country, so that saveFolder() and the
        // file list resolve against it.
        DBManager db = new DBManager(app);
        DeviceInfo device = new DeviceInfo();
        device.setId("en-gt100");
        device.setModelName("GT-100");
        db.deviceWriteAll(new ArrayList<>(Collections.singletonList(device)), AppInfo.getCountry());
        db.deviceUpdateCurrent("en-gt100", AppInfo.getCountry());
        // The save folders outlive a test; start without the file.
        FileUtil.deleteFolderFile(saveFolder(), false);
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, new Intent()
                .putExtra("manualTypeId", "7").putExtra("manualName", "Troubleshooting")).setup().get();

        RecyclerView list = activity.findViewById(R.id.right_recycler_view);
        // The list fills from a server reply, so the row is polled until it exists.
        waitUntil(() -> rowNamed(list, fileName) != null);
        rowNamed(list, fileName).performClick();
        // The instanceof check waits past both the absent tag and any other fragment type until
        // the confirmation dialog is shown.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(DOWNLOAD_TAG) instanceof AlertDialogFragment);
        ((AlertDialog) ((AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DOWNLOAD_TAG))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    /**
     * Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create child rows
     * under Robolectric. Only rows inside that area are searched, and null means no match yet,
     * which waitUntil retries.
     */
    private static android.view.View rowNamed(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (row.findViewById(R.id.file_item_text) instanceof TextView
                    && name.contentEquals(((TextView) row.findViewById(R.id.file_item_text)).getText())) {
                return row;
            }
        }
        return null;
    }
}
