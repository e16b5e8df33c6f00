package com.obvovan.diagnosis.gt.ui.notification;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

/**
 * App and screen state read before a push message is shown, and the push token.
 */
public class NotificationUtil {

    /**
     * Set while one of the app's screens is resumed (BaseActivity.onResume/onPause).
     */
    public static boolean isRunning = false;

    /**
     * True when the app's process is the one the user sees.
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // When the list is unavailable, the app counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is checked, so other processes of the app
            // are ignored.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible does not.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isScreenLock(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing, whether or not it is secured by a credential.
        return keyguardManager.isKeyguardLocked();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * The push registration token, or null while the messaging service has not made one yet.
     */
    public static String registerToken() {
        return FirebaseMessagingService.getToken();
    }
}
