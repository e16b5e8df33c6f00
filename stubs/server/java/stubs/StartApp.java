package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.ui.top.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import stubs.content.ContentServer;
import stubs.s3.CognitoServer;
import stubs.s3.S3Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): starts the stand-in servers on loopback, points the app at
 * them and launches it from its launcher, SplashActivity, as the host does. It follows the
 * activities the app opens and, for each, prints its name and visible texts and writes a
 * screenshot to the build folder's screens/. It plays no user part: the EULA and every other
 * choice wait for a user, so a run ends where the app waits for one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer content = ContentServer.start(0);
        S3Server s3 = new S3Server(new File("stubs/server/data/s3"));
        CognitoServer cognito = new CognitoServer();
        System.setProperty("gt.server.url", content.url());
        System.setProperty("gt.s3.endpoint", s3.getEndpoint());
        System.setProperty("gt.cognito.endpoint", cognito.getEndpoint());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Next to the build's test-classes folder, e.g. target/screens.
        File screens = new File(new File(StartApp.class.getResource("StartApp.class").toURI())
                .getParentFile().getParentFile().getParentFile(), "screens");
        screens.mkdirs();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Installs as `adb install -g` does: the manifest's permissions are granted at install.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                    app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int n = 1; intent != null; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                intent = null;
                // Waits up to 10 s for the screen's own work (the splash waits 2 s) to open the next one.
                for (int i = 0; i < 100 && intent == null; i++) {
                    ShadowLooper.idleMainLooper();
                    intent = shadowOf(app).getNextStartedActivity();
                    if (intent == null) {
                        Thread.sleep(100);
                    }
                }
                System.out.println("== " + n + " " + screen.getName());
                printTexts(activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("   dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                    screenshot(dialog.getWindow().getDecorView(), new File(screens, n + "-" + screen.getSimpleName() + "-dialog.png"));
                }
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null) {
                    System.out.println("   asks the user for " + Arrays.toString(asked.requestedPermissions));
                }
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("   starts " + intent.getAction() + ", not an app screen: the run ends here");
                    intent = null;
                }
                File png = new File(screens, n + "-" + screen.getSimpleName() + ".png");
                screenshot(activity.getWindow().getDecorView(), png);
                System.out.println("   screenshot " + png);
            }
        } finally {
            content.stop();
            s3.stop();
            cognito.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace("\n", "\n   "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
