// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no push service is rebuilt).
// A run delivers a data message by starting the service with an intent of action
// MESSAGING_EVENT whose String extras (e.g. title, message, url) form the message data.
// The registration token is made when the service is first created, kept in the app's
// preferences, and read through the static getToken().
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private static volatile String token;

    /** The registration token, or null while no messaging service has been created yet. */
    public static String getToken() {
        return token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        String stored = preferences.getString(KEY_TOKEN, null);
        if (stored == null) {
            // The token is a random UUID made on the device and onNewToken is never called;
            // Firebase gets tokens from its servers.
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, stored).apply();
        }
        token = stored;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
