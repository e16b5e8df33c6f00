package com.obvovan.diagnosis.gt.ui.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.s3.S3Server;

/**
 * Pre-download of the recommended contents of the selected device through its screen, against
 * the content server and an S3 stand-in that lacks one of the files at first.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadActivityTest {

    private static final String PDF = "manuals/gt100/gt100_troubleshooting.pdf";
    private static final String PNG = "manuals/gt100/gt100_nozzle_check.png";

    @Rule
    public StandIns standIns = new StandIns();

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Test
    public void downloadsTheRecommendedContentsAndOffersAFailedFileAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBManager db = new DBManager(app);
        DeviceInfo device = new DeviceInfo();
        device.setId("en-gt100");
        device.setModelName("GT-100");
        device.setDeviceCategoryName("Garment Printers");
        ArrayList<DeviceInfo> devices = new ArrayList<>();
        devices.add(device);
        db.deviceWriteAll(devices, AppInfo.getCountry());
        db.deviceUpdateCurrent("en-gt100", AppInfo.getCountry());
        copy(PDF);
        S3Server s3 = new S3Server(bucket.getRoot());
        System.setProperty("gt.s3.endpoint", s3.getEndpoint());
        try {
            PreDownloadActivity activity = Robolectric.buildActivity(PreDownloadActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View download = activity.findViewById(R.id.download_button);
            ProgressBar progressBar = activity.findViewById(R.id.preload_progress_bar);
            assertFalse(download.isEnabled());
            ((CheckBox) activity.findViewById(R.id.check_recommend_contents_download)).setChecked(true);
            ShadowLooper.idleMainLooper();
            assertTrue(download.isEnabled());

            download.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // The PDF came, the image did not: the part done shows, and the image is offered again.
            assertEquals(app.getString(R.string.error_some_files_download_failed), dialogMessage());
            assertTrue(activity.findViewById(R.id.download_progress_layout).isShown());
            assertTrue(activity.findViewById(R.id.stop_button).isShown());
            assertTrue(progressBar.getProgress() > 0 && progressBar.getProgress() < 100);
            assertFalse(((TextView) activity.findViewById(R.id.progress_left_text)).getText().toString().isEmpty());
            String folder = FileUtil.getLocalSaveFolder(device, new UserInfo());
            assertTrue(new File(folder, FileUtil.getFileName(PDF)).isFile());
            assertFalse(new File(folder, FileUtil.getFileName(PNG)).exists());

            copy(PNG);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            View completed = activity.findViewById(R.id.completed_button);
            waitFor(completed::isShown);
            assertEquals(100, progressBar.getProgress());
            assertFalse(activity.findViewById(R.id.stop_button).isShown());
            assertEquals(new File("stubs/server/data/s3", PNG).length(), new File(folder, FileUtil.getFileName(PNG)).length());
        } finally {
            s3.stop();
        }
    }

    private void copy(String key) throws Exception {
        File target = new File(bucket.getRoot(), key);
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/s3", key).toPath(), target.toPath());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
