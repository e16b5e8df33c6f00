/*
 * Robolectric tests that feed a Firebase messaging Intent with title, message and url extras into
 * CustomFirebaseMessagingService and check where the message appears. With no app process in
 * front, a notification is posted; its tap starts SplashActivity, which moves on to TopActivity,
 * where the message shows in the "tag.notification" dialog. With the process reported in the
 * foreground and a screen resumed, no notification is posted and the same dialog appears on that
 * screen.
 */
package com.obvovan.diagnosis.gt.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.obvovan.diagnosis.gt.StandIns;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.obvovan.diagnosis.gt.ui.top.info.VersionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void pushedMessageIsShownAndItsTapBringsUpTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No screen of the app is resumed (a screen left resumed by an earlier test in this JVM
        // would have set it).
        NotificationUtil.isRunning = false;
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Toner").putExtra("message", "New manual").putExtra("url", "-1");
        // The Intent is passed to the service's onStartCommand with flags 0 and start id 1, as the
        // system would deliver a message.
        Robolectric.buildService(CustomFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // The shadow NotificationManager records every posted notification, so the count proves
        // exactly one was shown.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Toner", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The tap: the app has no task, so the receiver starts it at the splash screen.
        posted.get(0).contentIntent.send();
        // Runs the work from sending the PendingIntent so the started splash Intent is recorded on
        // the application.
        ShadowLooper.idleMainLooper();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent top = null;
        // The splash moves on after real time passes; up to 100 tries of 50 ms allow about 5
        // seconds, idling each time so posted work runs. If none arrives, top stays null and the
        // next line fails.
        for (int i = 0; i < 100 && top == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            top = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());

        // TopActivity is built from the splash's Intent, so the message reaches its dialog only
        // through what that chain of Intents carries.
        TopActivity activity = Robolectric.buildActivity(TopActivity.class, top).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag.notification");
        assertNotNull(dialog);
        assertEquals("New manual", ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pushedMessageWhileAScreenIsInFrontIsShownOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow ActivityManager now reports the app's process at foreground importance.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // setup leaves this screen resumed, so it is the one in front when the message arrives.
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();

        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Toner").putExtra("message", "New manual").putExtra("url", "-1");
        Robolectric.buildService(CustomFirebaseMessagingService.class, push).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        // No notification is posted while a screen is in front; the message goes to the dialog on
        // that screen instead.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag.notification");
        assertNotNull(dialog);
        assertEquals("New manual", ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
