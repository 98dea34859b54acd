/*
 * Handles a pushed message delivered as start-intent extras. The JSON under the "default" extra is
 * stored as the last message in shared preferences and shown as a notification that opens the
 * splash screen. saveToLog parses and saves the message and hands it to postNotification.
 * sendToApp separately forwards a bundle to MainActivity.
 */
package com.pridatra.wineratings.lib.amazonaws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Message Receiving Service.
 */
public class MessageReceivingService extends Service {
    /**
     * Keys in the app's shared preferences; gcmLastMessage holds the JSON text of the most recent
     * message.
     */
    public static String gcmIsRegistered = "gcm_registered";
    public static String gcmLastMessage = "gcm_last_message";

    private GoogleCloudMessaging gcm;

    @Override
    public IBinder onBind(Intent intent) {
        // Never bind to the service.
        return null;
    }

    public static void sendToApp(Bundle data, Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtras(data);
        // NEW_TASK is needed to start an activity from a non-activity context, and SINGLE_TOP
        // reuses a MainActivity already on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.gcm = GoogleCloudMessaging.getInstance(getBaseContext());

        SharedPreferences prefs = MainApplication.getSharedPreferences();
        prefs.getBoolean(gcmIsRegistered, false);

    }

    /**
     * A pushed message arrives as the extras of the start intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        saveToLog(intent.getExtras(), this);
        // The system does not restart the service after killing it unless new start intents
        // arrive.
        return START_NOT_STICKY;
    }

    protected static void saveToLog(Bundle data, Context context) {

    	JSONObject bundle_obj = new JSONObject();
        JSONObject msg = new JSONObject();
    	for (String key : data.keySet()) {
    		try {
		        bundle_obj.put(key, data.getString(key));

                // Only the "default" extra is parsed as the message. If it is absent or not valid
                // JSON, msg stays an empty object, so "{}" is saved and the notification shows its
                // fallback title.
                if (key.equals("default")) {
                    try {
                    msg = new JSONObject(data.getString(key));
		            } catch (JSONException e) { e.printStackTrace(); }
                }
	        } catch (JSONException e) { e.printStackTrace(); }
    	}

        SharedPreferences prefs = MainApplication.getSharedPreferences();

        // apply() writes the preference asynchronously.
        prefs.edit().putString(gcmLastMessage, msg.toString()).apply();

        // the notification opens the splash screen
        Intent intent = new Intent(context, SplashActivity.class);

        postNotification(msg, intent, context);
    }

    protected static void postNotification(JSONObject msg, Intent intent, Context context) {
        // The same id is used every time, so each new notification replaces the one before.
        int notificationId = R.string.notification_number; // for replacement of notification
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the new
        // intent and its flags take effect.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ws_icon)
                .setContentTitle(msg.optString("title", "Message Received!"))
                .setContentText(msg.optString("text", ""))
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        // build() exists from Jelly Bean on; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) manager.notify(notificationId, builder.build());
        else manager.notify(notificationId, builder.getNotification());
    }


}
