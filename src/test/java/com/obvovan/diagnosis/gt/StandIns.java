package com.obvovan.diagnosis.gt;

import android.Manifest;
import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.content.ContentServer;
import stubs.s3.CognitoServer;
import stubs.s3.S3Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: starts the stand-in servers on loopback, points the app at them through the settings
 * the README names, and does the host's and the user's part of a first start (storage mounted,
 * storage permission granted, the EULA accepted as its accept button does), with no files left
 * from an earlier test.
 */
public class StandIns extends ExternalResource {
    public ContentServer content;
    public S3Server s3;
    public CognitoServer cognito;

    @Override
    protected void before() throws Throwable {
        content = ContentServer.start(0);
        s3 = new S3Server(new File("stubs/server/data/s3"));
        cognito = new CognitoServer();
        System.setProperty("gt.server.url", content.url());
        System.setProperty("gt.s3.endpoint", s3.getEndpoint());
        System.setProperty("gt.cognito.endpoint", cognito.getEndpoint());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TheApp.getInstance().setEulaAgreed(true);
        // The host's external storage outlives a test in this JVM: each test starts with none of
        // the files an earlier one downloaded.
        deleteContents(new File(TheApp.getInstance().getRootFilesDir()));
        deleteContents(new File(TheApp.getInstance().getRootCachesDir()));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            deleteContents(file);
            file.delete();
        }
    }

    @Override
    protected void after() {
        System.clearProperty("gt.server.url");
        System.clearProperty("gt.s3.endpoint");
        System.clearProperty("gt.cognito.endpoint");
        content.stop();
        s3.stop();
        cognito.stop();
    }
}
