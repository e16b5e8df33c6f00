/*
 * Runs PreDownloadActivity against an S3 server backed by a temporary folder that at first holds
 * the PDF but not the PNG, so the first download reports a partial failure. The download button
 * stays disabled until the recommended-contents box is ticked; after the failure dialog the test
 * checks the progress views and the save folder. It then copies the PNG into the bucket and
 * retries through the dialog's positive button until the completed button shows. Contents come
 * from stubs/server/data/s3, so the saved PNG is compared by length with its source.
 */
package com.obvovan.diagnosis.gt.ui.preload;

import static com.obvovan.diagnosis.gt.StandIns.latestDialogMessage;
import static com.obvovan.diagnosis.gt.StandIns.saveFolder;
import static com.obvovan.diagnosis.gt.StandIns.selectDevice;
import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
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

import stubs.s3.S3Server;

/**
 * Pre-download of the recommended contents of the selected device through its screen, against
 * the content server and an S3 stand-in that lacks one of the files at first.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadActivityTest {

    /**
     * Object keys in the bucket; each saved file is named by FileUtil.getFileName of its key.
     */
    private static final String PDF = "manuals/gt100/gt100_troubleshooting.pdf";
    private static final String PNG = "manuals/gt100/gt100_nozzle_check.png";

    @Rule
    public StandIns standIns = new StandIns();

    /**
     * A fresh folder for each test is the bucket root, so objects copied in one test do not carry
     * over.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    @Test
    public void downloadsTheRecommendedContentsAndOffersAFailedFileAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        selectDevice("en-gt100", "GT-100");
        copy(PDF);
        // The S3 server reads objects from the bucket folder, so a file copied in later is served
        // on the retry.
        standIns.useS3(new S3Server(bucket.getRoot()));
        PreDownloadActivity activity = Robolectric.buildActivity(PreDownloadActivity.class).setup().get();
        // Idling lets the screen finish its setup work before the button state is checked.
        ShadowLooper.idleMainLooper();
        View download = activity.findViewById(R.id.download_button);
        ProgressBar progressBar = activity.findViewById(R.id.preload_progress_bar);
        assertFalse(download.isEnabled());
        ((CheckBox) activity.findViewById(R.id.check_recommend_contents_download)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertTrue(download.isEnabled());

        download.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The PDF came, the image did not: the part done shows, and the image is offered again.
        assertEquals(app.getString(R.string.error_some_files_download_failed), latestDialogMessage());
        assertTrue(activity.findViewById(R.id.download_progress_layout).isShown());
        assertTrue(activity.findViewById(R.id.stop_button).isShown());
        // Progress lies strictly between 0 and 100 because only part of the files arrived.
        assertTrue(progressBar.getProgress() > 0 && progressBar.getProgress() < 100);
        assertFalse(((TextView) activity.findViewById(R.id.progress_left_text)).getText().toString().isEmpty());
        String folder = saveFolder();
        assertTrue(new File(folder, FileUtil.getFileName(PDF)).isFile());
        assertFalse(new File(folder, FileUtil.getFileName(PNG)).exists());

        // The PNG goes into the bucket before the retry so that the second attempt can succeed.
        copy(PNG);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View completed = activity.findViewById(R.id.completed_button);
        waitUntil(completed::isShown);
        assertEquals(100, progressBar.getProgress());
        assertFalse(activity.findViewById(R.id.stop_button).isShown());
        // An equal length with the source shows that the whole PNG was written.
        assertEquals(new File("stubs/server/data/s3", PNG).length(), new File(folder, FileUtil.getFileName(PNG)).length());
    }

    private void copy(String key) throws Exception {
        File target = new File(bucket.getRoot(), key);
        // Files.copy does not create parent folders, so the key's folders are made under the
        // bucket root first.
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/s3", key).toPath(), target.toPath());
    }
}
