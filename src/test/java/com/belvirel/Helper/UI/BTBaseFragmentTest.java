/*
 * Runs the home screen against two StubInsole devices, with StubInsole.Adapter shadowing the
 * Bluetooth adapter. DeviceSelectFragmentTest.startPaired opens MainActivity with the pair; the
 * test waits up to 15 s for StateHelper's comm-ready flag, then checks that each insole's firmware
 * version was stored in the device preferences and that the left side's low battery posted
 * notification 111. The activity is torn down at the end.
 */
package com.belvirel.Helper.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Fragment.DeviceSelectFragmentTest;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.StubInsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class BTBaseFragmentTest
{
    @Test
    public void homeRecordsTheConnectionEachFirmwareAndALowBattery() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences device = app.getSharedPreferences(app.getString(R.string.pref_device), Context.MODE_PRIVATE);
        StubInsole left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        StubInsole right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        // Sets the left battery low enough to raise the low-battery notification; the right keeps
        // its default.
        left.batt = 50; // 2.3 V
        // The flag is reset through a static setter before the run, so the wait below sees it
        // become true during this test.
        StateHelper.setCommReady(false);
        ActivityController<MainActivity> home = DeviceSelectFragmentTest.startPaired(left, right);
        assertTrue(StubInsole.await(() -> StateHelper.isCommReady(), 15000));
        assertEquals(left.fwVer + " " + right.fwVer, device.getInt(app.getString(R.string.pref_device_ver_l), 0) + " "
                + device.getInt(app.getString(R.string.pref_device_ver_r), 0));
        // The notification for the left side must read the "left" string followed by the
        // low-battery message.
        Notification low = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        assertEquals(app.getString(R.string.left) + " " + app.getString(R.string.batt_low_message), shadowOf(low).getContentText());
        home.pause().stop().destroy();
    }
}
