package com.obvovan.diagnosis.gt.dev.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The storage check codes that SplashActivity, DownloadModule and PreDownloadActivity read.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void storageCheckGivesNoStorageThenNoPermissionThenReady() {
        Application app = RuntimeEnvironment.getApplication();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, FileUtil.checkSdCard(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(4, FileUtil.checkSdCard(app));

        shadowOf(app).grantPermissions(PermissionUtil.getStoragePermissions());
        assertEquals(3, FileUtil.checkSdCard(app));
    }
}
