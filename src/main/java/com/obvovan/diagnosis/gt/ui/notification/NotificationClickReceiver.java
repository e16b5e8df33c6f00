/*
 * Handles taps on notifications posted by CustomFirebaseMessagingService and routes their title,
 * content and link extras. If the app is in the foreground and NotificationUtil.isRunning is set,
 * the extras are broadcast again at once within the package, provided notification permission is
 * open. Otherwise it schedules the clearing of all notifications and looks for an existing task of
 * this app to bring to the front, then broadcasts the extras after a short delay. If no such task
 * is found, it starts SplashActivity in a new task carrying the extras and a from notification
 * marker.
 */
package com.obvovan.diagnosis.gt.ui.notification;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationClickReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Unlike the check in CustomFirebaseMessagingService, this one does not look at the lock
        // screen.
        if (NotificationUtil.isForeground(context) && NotificationUtil.isRunning) {
            if (ConstantUtil.notificationPermissionIsOpened(context)) {
                Intent sendIntent = new Intent();
                sendIntent.putExtra("notification_title", intent.getStringExtra("notification_title"));
                sendIntent.putExtra("notification_content", intent.getStringExtra("notification_content"));
                sendIntent.putExtra("notification_link", intent.getStringExtra("notification_link"));
                sendIntent.setAction("com.obvovan.diagnosis.gt.ui.notification.NotificationClickReceiver");
                sendIntent.setPackage(context.getPackageName());
                context.sendBroadcast(sendIntent);
            }
        } else {
            try {
                // All of the app's notifications are cancelled two seconds after the tap on a
                // Timer thread of its own; a NullPointerException while scheduling is only logged.
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }
                };

                Timer timer = new Timer();
                timer.schedule(task, 2000);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // 遅延対応
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 10 tasks are inspected; getRunningTasks is deprecated from Lollipop and may
            // then return only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                ComponentName topActivity = task.topActivity;
                // Tasks whose top activity belongs to another package are skipped, and the first
                // task of this app found is the one brought forward.
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    continue;
                }

                // MOVE_TASK_WITH_HOME puts the home screen behind the task, so leaving the task
                // returns to home.
                activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                // The broadcast waits 500 ms on a separate thread so the task can come to the
                // front first, and onReceive returns without blocking in the meantime.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);// 500ミリ秒処理停止
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A fresh intent carries only the three extras, copied from the captured
                        // incoming intent.
                        Intent intent1 = new Intent();
                        intent1.putExtra("notification_title", intent.getStringExtra("notification_title"));
                        intent1.putExtra("notification_content", intent.getStringExtra("notification_content"));
                        intent1.putExtra("notification_link", intent.getStringExtra("notification_link"));
                        intent1.setAction("com.obvovan.diagnosis.gt.ui.notification.NotificationClickReceiver");
                        intent1.setPackage(context.getPackageName());
                        context.sendBroadcast(intent1);
                    }
                });
                thread.start();

                // Returning here skips the SplashActivity launch below, so at most one task is
                // handled.
                return;
            }
            // Reached when no task of this app shows up in the list, as when the app is started
            // from the notification with no task open.
            Intent intent2 = new Intent();
            intent2.putExtra("from notification", "from notification");
            intent2.putExtra("notification_title", intent.getStringExtra("notification_title"));
            intent2.putExtra("notification_content", intent.getStringExtra("notification_content"));
            intent2.putExtra("notification_link", intent.getStringExtra("notification_link"));
            intent2.setAction("com.obvovan.diagnosis.gt.ui.notification.NotificationClickReceiver");
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
            // which is not an activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setClass(context, SplashActivity.class);
            context.startActivity(intent2);
        }
    }
}
