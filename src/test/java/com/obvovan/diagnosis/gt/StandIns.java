package com.obvovan.diagnosis.gt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.dev.util.FileUtil;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.operation.DBManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.content.ContentServer;
import stubs.s3.CognitoServer;
import stubs.s3.S3Server;

import static org.junit.Assert.assertTrue;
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
        // All three servers are up before their endpoints are read into the properties below.
        content = ContentServer.start(0);
        s3 = new S3Server(new File("stubs/server/data/s3"));
        cognito = new CognitoServer();
        // These are set before any activity is built, so every connection the test makes goes to
        // loopback.
        System.setProperty("gt.server.url", content.url());
        System.setProperty("gt.s3.endpoint", s3.getEndpoint());
        System.setProperty("gt.cognito.endpoint", cognito.getEndpoint());
        // This is the host's part of a first start, so a test reaches the screens under test
        // directly.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TheApp.getInstance().setEulaAgreed(true);
        // The host's external storage outlives a test in this JVM: each test starts with none of
        // the files an earlier one downloaded.
        FileUtil.deleteFolderFile(TheApp.getInstance().getRootFilesDir(), false);
        FileUtil.deleteFolderFile(TheApp.getInstance().getRootCachesDir(), false);
        // The app keeps the first test's download folder in a static for the whole run.
        FileUtil.deleteFolderFile(WebInterfaceFunction.ROOT_FOLDER_FILES, false);
    }

    @Override
    protected void after() {
        // The properties are cleared so a later test without this rule does not point at stopped
        // servers.
        System.clearProperty("gt.server.url");
        System.clearProperty("gt.s3.endpoint");
        System.clearProperty("gt.cognito.endpoint");
        content.stop();
        s3.stop();
        cognito.stop();
    }

    /** How many requests of the API the content server has taken. */
    public int count(String api) {
        // Comparing from api means a request without API_NAME is no match rather than a
        // NullPointerException.
        return (int) content.requests().stream().filter(r -> api.equals(r.get("API_NAME"))).count();
    }

    /** The content server's last request of the API, or null. */
    public Map<String, String> lastRequest(String api) {
        Map<String, String> last = null;
        for (Map<String, String> request : content.requests()) {
            // The loop runs to the end, so the latest match wins. With no match the result stays
            // null.
            last = api.equals(request.get("API_NAME")) ? request : last;
        }
        return last;
    }

    /** Idles the main looper (its clock moved on tickMs a turn) until done holds; fails after 30 s. */
    public static void waitUntil(long tickMs, BooleanSupplier done) throws InterruptedException {
        // This uses the wall clock, not the looper's, because the work awaited runs on real
        // threads.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // The condition is checked before the first sleep, so one that already holds returns
            // at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The sleep lets background threads move on, and idling then delivers what they
            // posted. A tickMs above 0 also brings delayed posts due.
            ShadowLooper.idleMainLooper(tickMs, TimeUnit.MILLISECONDS);
        }
    }

    /** The next screen started, waiting for it as waitUntil does. */
    public static Intent nextStarted(long tickMs) throws InterruptedException {
        // A one-slot array, so the lambda can hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the one returned is not seen
        // again.
        waitUntil(tickMs, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app as the launcher does. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the splash activity through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // This lets the splash screen's first posted work run before the caller goes on.
        idle();
        return splash;
    }

    /** Idles the main looper until done holds; fails after 30 s. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        waitUntil(0, done);
    }

    /** Puts another S3 stand-in in place of the rule's one. */
    public void useS3(S3Server other) {
        // The old server is stopped first. The new endpoint affects only connections made after
        // this call.
        s3.stop();
        // after() then stops this one in its place.
        s3 = other;
        System.setProperty("gt.s3.endpoint", other.getEndpoint());
    }

    /** A signed-in user as the login and lock screens store it. */
    public static void storeUser(String name, String password, String lock) {
        UserInfo user = new UserInfo();
        // Each field is stored in the wrapped form wrap() gives, not as plain text.
        user.setUserName(wrap(name));
        user.setUserPassword(wrap(password));
        user.setUserLockPassword(wrap(lock));
        new DBManager(RuntimeEnvironment.getApplication()).userWriteUserInfo(user);
    }

    /** A device of the garment category as the device list stores it, selected. */
    public static void selectDevice(String id, String modelName) {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        DeviceInfo device = new DeviceInfo();
        device.setId(id);
        device.setModelName(modelName);
        // The category and QR flag are given as a garment device carries them.
        device.setDeviceCategoryName("Garment Printers");
        device.setQrCodeEnable("1");
        db.deviceWriteAll(new ArrayList<>(Collections.singletonList(device)), AppInfo.getCountry());
        // This comes after the write, so the row with this id exists to be selected.
        db.deviceUpdateCurrent(id, AppInfo.getCountry());
    }

    /** The folder downloads of the selected device and signed-in user go to. */
    public static String saveFolder() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // This depends on the selected device and the unlocked user, so call it after selectDevice
        // and storeUser.
        return FileUtil.getLocalSaveFolder(db.readCurrentSelectedDevice(AppInfo.getCountry()),
                db.userReadCurrentUnlockedUserInfo());
    }

    /** Puts the S3 stand-in's object where a finished download leaves it. */
    public static File saveCopy(String key) throws Exception {
        // This relies on saveFolder() ending in a separator, since the file name is appended
        // directly.
        File saved = new File(saveFolder() + FileUtil.getFileName(key));
        // Files.copy throws if the target already exists.
        Files.copy(new File("stubs/server/data/s3", key).toPath(), saved.toPath());
        return saved;
    }

    /** A user field as the app stores it. */
    public static String wrap(String text) {
        // Example: "ab" gives "m" + "YWI=\n" + "b", because Base64.DEFAULT ends with a line break.
        // getBytes uses the platform charset.
        return "m" + Base64.encodeToString(text.getBytes(), Base64.DEFAULT) + "b";
    }

    /** Idles the main looper, its clock moved on 20 ms. */
    public static void idle() {
        // 20 ms, so short posted delays come due in one call.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** The text of the view textId in each shown row of the list. */
    public static List<String> texts(RecyclerView list, int textId) {
        // Idling first lets the adapter bind the rows before they are read.
        idle();
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, so rows off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The message of the latest dialog shown. */
    public static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the latest dialog shown. */
    public static void clickLatestDialog(int which) {
        // Idling before lets the dialog's buttons be set up, and idling after runs what the click
        // posts.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the activity's dialog fragment with the tag. */
    public static String dialogMessage(FragmentActivity activity, String tag) {
        // A fragment with this tag must be showing; otherwise this throws.
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the activity's dialog fragment with the tag. */
    public static void clickDialog(FragmentActivity activity, String tag, int which) {
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }
}
