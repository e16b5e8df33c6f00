/*
 * Turns incoming Firebase data messages into either an in-app broadcast or a system notification.
 * onMessageReceived ignores messages with an empty data map and reads the title, message and url
 * entries. When the app is in the foreground, NotificationUtil.isRunning is set and the screen is
 * not locked, it hands those values on as a package-scoped broadcast; otherwise sendNotification
 * posts a notification whose tap sends a broadcast to NotificationClickReceiver with the same
 * three extras. Both version paths in sendNotification use one id for the notification and its
 * PendingIntent.
 */
package com.obvovan.diagnosis.gt.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.ConstantUtil;
import com.obvovan.diagnosis.gt.ui.top.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Timer;
import java.util.TimerTask;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Prefix for the per-notification channel id and name on Android O and later; the notification
     * id is appended, so id 12345 gives "chanel12345".
     */
    private final static String CHANEL_NAME = "chanel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData().size() > 0) {
            // All three conditions must hold to skip the system notification; a locked screen
            // alone sends the message down the notification path even when the app is in front.
            if (NotificationUtil.isForeground(getBaseContext()) && NotificationUtil.isRunning && !NotificationUtil.isScreenLock(getBaseContext())) {
                // If notification permission is not open, a foreground message is dropped: there
                // is no broadcast and no notification.
                if (ConstantUtil.notificationPermissionIsOpened(getBaseContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("notification_title", remoteMessage.getData().get("title"));
                    intent.putExtra("notification_content", remoteMessage.getData().get("message"));
                    intent.putExtra("notification_link", remoteMessage.getData().get("url"));
                    // The extras use the same keys as sendNotification and
                    // NotificationClickReceiver, so the receiving side reads notification_title,
                    // notification_content and notification_link whichever path delivered the
                    // message.
                    intent.setAction("com.obvovan.diagnosis.gt.ui.notification.NotificationClickReceiver");
                    // setPackage limits delivery of this broadcast to components of this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            } else {
                sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("url"));
            }
        }
    }

    private void sendNotification(final String title, final String messageBody, final String notificationLink) {
        try {
            // The low 32 bits of the current time in milliseconds serve as both notification id
            // and PendingIntent request code; because the request codes differ, each notification
            // gets its own PendingIntent with its own extras rather than an earlier matching one.
            final int notification_id = (int) System.currentTimeMillis();
            Intent intent = new Intent(getBaseContext(), NotificationClickReceiver.class);
            intent.putExtra("from notification", "from notification");
            intent.putExtra("notification_title", title);
            intent.putExtra("notification_content", messageBody);
            intent.putExtra("notification_link", notificationLink);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
            stackBuilder.addParentStack(SplashActivity.class);
            stackBuilder.addNextIntent(intent);
            // A tap sends intent as a broadcast to NotificationClickReceiver, which decides
            // whether to bring the app forward or launch SplashActivity.
            final PendingIntent resultPendingIntent = PendingIntent.getBroadcast(getBaseContext(), notification_id,
                    intent, 0);
            // Before Android O notifications need no channel, so the builder is created without
            // one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // 通知の見た目
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                        .setSmallIcon(R.drawable.about_brother_logo)
                        .setContentTitle(title)
                        .setContentText(messageBody);
                notificationBuilder.setContentIntent(resultPendingIntent);

                // On Lollipop and later, with the screen on and unlocked, the same PendingIntent
                // is also set as the full-screen intent.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && NotificationUtil.isScreenOn(getBaseContext()) && !NotificationUtil.isScreenLock(getBaseContext()))) {
                    notificationBuilder.setFullScreenIntent(resultPendingIntent, false);
                }

                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                // 通知だけなのでRemoveAll不要
                final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Posted under notification_id so that the timer below can replace this exact
                // notification.
                mNotificationManager.notify(notification_id, notificationBuilder.build());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Two seconds later the notification is posted again under the same id without
                    // a full-screen intent, replacing the first one while keeping the title, text
                    // and tap action; the task uses only the captured final values and the outer
                    // manager.
                    TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            // 通知の見た目
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext())
                                    .setSmallIcon(R.drawable.about_brother_logo)
                                    .setContentTitle(title)
                                    .setContentText(messageBody);
                            notificationBuilder.setContentIntent(resultPendingIntent);

                            notificationBuilder.setAutoCancel(true);
                            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                            mNotificationManager.notify(notification_id, notificationBuilder.build());
                        }
                    };
                    // Each notification starts its own Timer thread for this single delayed task.
                    Timer timer = new Timer();
                    timer.schedule(task, 2000);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Each notification gets a new high-importance channel named after its id, so one
                // message creates one channel; id 12345 creates channel chanel12345.
                NotificationChannel channel = new NotificationChannel(CHANEL_NAME + notification_id, CHANEL_NAME + notification_id,
                        NotificationManager.IMPORTANCE_HIGH);

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getBaseContext(), CHANEL_NAME + notification_id);
                notificationBuilder.setSmallIcon(R.drawable.about_brother_logo);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(messageBody);
                notificationBuilder.setContentIntent(resultPendingIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getBaseContext());
                // This path posts through NotificationManagerCompat, while the pre-O path uses the
                // platform NotificationManager directly.
                notificationManager.notify(notification_id, notificationBuilder.build());
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, for example from a null system service; the
            // rest of the method is skipped and the error is logged.
            e.printStackTrace();
        }
    }
}
