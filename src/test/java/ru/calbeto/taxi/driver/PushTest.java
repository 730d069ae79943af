/*
 * Drives a push message through the app under Robolectric. A broadcast with the receive action is
 * posted, and the service started for it is built and run by hand. The test then checks the
 * notification, which is keyed by the message's tag and id, and the intent behind it. That intent
 * launches MainActivity bound to a live TaxiService, and the launch must cancel the notification.
 * A second test runs the instance-id service and checks that the default preferences end up
 * holding the token FirebaseInstanceId reports, replacing an older one.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.fcm.GCMIntentService;
import ru.calbeto.taxi.driver.fcm.MyFirebaseInstanceIDService;
import ru.calbeto.taxi.driver.service.TaxiService;

/** Push messages (on the Firebase stand-in): the notification and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The extras take the shape of a data message. "message" becomes the notification text,
        // and "m_tag" and "m_id" become the tag and numeric id it is posted under, so "news" and
        // "7" are looked up below as ("news", 7).
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Заказ у вокзала").putExtra("m_tag", "news").putExtra("m_id", "7")
                .putExtra("google.message_id", "0:1");
        app.sendBroadcast(push);
        // Idling the main looper delivers the broadcast to its receiver; without it no service
        // start would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();

        // GcmBroadcastReceiver hands the message on to GCMIntentService
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService calls, so the service is built from the recorded
        // intent and its start command is run here.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("news", 7);
        assertNotNull("the notification is shown", shown);
        assertEquals("Заказ у вокзала", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent is what a tap would launch. It carries the id and tag
        // back as strings, so the launched screen can cancel that same notification.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("notification_id"));
        assertEquals("news", open.getStringExtra("notification_tag"));
        assertEquals("Заказ у вокзала", open.getStringExtra("message"));

        // tapping it opens the launcher, which removes the notification
        ServiceController<TaxiService> service = Robolectric.buildService(TaxiService.class).create();
        // MainActivity binds to TaxiService while it is set up, and registering the real binder
        // lets that bind reach a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxiService.class),
                service.get().onBind(new Intent()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The same tag and id now find nothing, so opening the launcher with this intent cancelled
        // the notification.
        assertNull(shadowOf(manager).getNotification("news", 7));
        main.pause().stop().destroy();
        service.destroy();
    }

    @Test
    public void refreshedDeviceTokenIsSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A known old value, so the assertion below shows the service wrote the token rather than
        // finding one already stored.
        prefs.edit().putString("device_token", "token-1").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // Compared with whatever token the library reports, not a fixed string, so the test holds
        // for any token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("device_token", null));
    }
}
