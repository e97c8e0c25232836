/*
 * Starts BelvirelGcmListenerService with an intent that carries the sender id and a JSON data
 * string, the way a push arrives, then reads back the notification it posted under id 148.
 * switches writes the three notification switches into the default preferences, and push clears
 * every notification first, so a null result means that message posted nothing. The tests cover
 * the types N, M and F, each shown only while its own switch is on, mission pushes shown only
 * under a Korean locale, friend pushes showing the app icon when the picture can't be loaded, and
 * the tap opening SplashActivity.
 */
package com.belvirel.Helper.GCM;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvirel.Activities.SplashActivity;
import com.belvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvirelGcmListenerServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void switches(boolean event, boolean mission, boolean friend)
    {
        // commit writes synchronously, so the switches are stored before the service reads them.
        app.getSharedPreferences(app.getString(R.string.pref_default), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.pref_noti_event), event)
                .putBoolean(app.getString(R.string.pref_noti_mission), mission)
                .putBoolean(app.getString(R.string.pref_noti_friend), friend).commit();
    }

    // as the push service hands a message on: the sender and the message's data as extras
    private Notification push(String data)
    {
        // Clears the last push's notification so it can't be mistaken for this one's.
        manager.cancelAll();
        Intent message = new Intent(app, BelvirelGcmListenerService.class)
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("data", data);
        // Flags 0 and start id 1; the service handles the message within startCommand, before the
        // notification is read.
        Robolectric.buildService(BelvirelGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(148);
    }

    private static String text(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void eachPushIsShownWhereItsSwitchIsOnAndOpensTheApp()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        switches(true, true, false);
        Notification event = push("{\"type\":\"N\",\"title\":\"Spring walk\"}");
        assertEquals("Spring walk", text(event));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(event.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("10000 steps", text(push("{\"type\":\"M\",\"title\":\"10000 steps\"}")));
        String friend = "{\"type\":\"F\",\"name\":\"Robin Lee\",\"pic\":\"https://api.walkservice.example/pic/robin.png\"}";
        // The friend switch is off here, so the friend push posts nothing.
        assertNull(push(friend));
        switches(false, false, true);
        Notification shown = push(friend);
        // The text is the friend's name followed by the localized suffix string.
        assertEquals("Robin Lee" + app.getString(R.string.noti_new_friend_text), text(shown));
        assertNotNull(shown.getLargeIcon()); // the app's icon where the friend's picture can't be fetched
        assertNull(push("{\"type\":\"N\",\"title\":\"Spring walk\"}"));
        assertNull(push("{\"type\":\"M\",\"title\":\"10000 steps\"}"));
    }

    @Test
    public void missionPushIsShownOnlyInKorean()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        switches(true, true, true);
        // Under the default locale a mission push stays hidden even with every switch on.
        assertNull(push("{\"type\":\"M\",\"title\":\"10000 steps\"}"));
    }
}
