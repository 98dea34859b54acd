/*
 * Sends a push to the message receiving service with its JSON under the "default" extra. It then
 * checks three things: the raw JSON is stored as "gcm_last_message", a notification is posted with
 * the title and text taken from that JSON, and tapping it starts SplashActivity, which moves on to
 * MainActivity.
 */
package com.pridatra.wineratings.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pridatra.wineratings.MainActivity;
import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.SplashActivity;
import com.pridatra.wineratings.lib.amazonaws.MessageReceivingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushedMessageIsStoredAndItsNotificationOpensTheApp() throws Exception {
        String message = "{\"title\":\"Cellar news\",\"text\":\"New vintage charts are out\"}";
        Intent push = new Intent().putExtra("default", message);
        // The service must be created before startCommand, which passes the push intent to
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MessageReceivingService.class, push).create().startCommand(0, 1);

        assertEquals(message, MainApplication.getSharedPreferences().getString("gcm_last_message", null));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, relying on this push being the only one posted in
        // the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Cellar news", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New vintage charts are out", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the content intent records the activity start on the application's shadow, where
        // the next line reads it.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // setup drives the splash screen through to resumed, so whatever it starts next can be
        // read from its shadow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
