/*
 * Drives the device screen against stub insoles that shadow the Bluetooth adapter. startPaired
 * prepares a signed-up user with a registered pair, starts the BLE service and launches splash and
 * then home. Before each test, home is awaited until the link is ready, and the Device entry is
 * opened from the drawer. The tests unregister the pair and then pair again through the same
 * screen, or leave without a pair and land on pairing. After each test, home is torn down so that
 * its background work stops.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirel.Activities.ConnectionActivity;
import com.belvirel.Activities.ConnectionActivityTest;
import com.belvirel.Activities.MainActivity;
import com.belvirel.Activities.SplashActivity;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;
import com.belvirel.host.StubInsole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class DeviceSelectFragmentTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the pair's stored addresses, which the tests read to see whether the pair is
     * registered.
     */
    private final SharedPreferences device = app.getSharedPreferences(app.getString(R.string.pref_device), Context.MODE_PRIVATE);
    private StubInsole left;
    private StubInsole right;
    private ActivityController<MainActivity> home;
    private MainActivity main;

    /**
     * Starts the app as a signed-up user whose pair is registered and in reach. The caller closes home at the
     * end: its once-a-second record writer would otherwise go on into later tests.
     */
    public static ActivityController<MainActivity> startPaired(StubInsole left, StubInsole right) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The stubs must be installed before anything scans, so the adapter shadow finds this
        // pair.
        StubInsole.install(left, right);
        // commit writes synchronously, so splash and home read the signed-up, tutorial-done state
        // when they start.
        app.getSharedPreferences(app.getString(R.string.pref_default), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.pref_default_notregistered), false)
                .putString(app.getString(R.string.pref_userID), "7")
                .putBoolean(app.getString(R.string.pref_did_tutorial), true).commit();
        // The stored addresses make the pair registered, so home connects instead of sending the
        // user to pairing.
        app.getSharedPreferences(app.getString(R.string.pref_device), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_device_l), left.address)
                .putString(app.getString(R.string.pref_device_r), right.address).commit();
        AndroidHost.startBleService();
        // Splash is set up only for the intent it starts next. Home is built from that intent, as
        // it would be when launched from splash.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Before
    public void openDeviceScreen() throws Exception
    {
        left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        home = startPaired(left, right);
        main = home.get();
        // home connects to the pair first
        assertTrue(StubInsole.await(() -> MainActivity.mFGBleServiceBinder.isCommunicationReadied(), 15000));
        // The Device row is found by its label, not by a fixed position in the drawer.
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer);
        for (int row = 0; row < drawer.getCount(); row++)
        {
            TextView label = drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.navi_item_text);
            if (label.getText().toString().equals(app.getString(R.string.title_fragment_device)))
            {
                // The click passes no view and an id of 0, so the drawer's listener can only go by
                // the row's position.
                drawer.performItemClick(null, row, 0);
            }
        }
        // Idling commits the fragment transaction that the drawer click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeHome()
    {
        // The lifecycle is driven in order, pause, then stop, then destroy.
        home.pause().stop().destroy();
    }

    private String text(int id)
    {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePairUnregistersItAndPairsAgain() throws Exception
    {
        // A connected pair shows the connected status, and the button offers to disconnect.
        assertEquals(app.getString(R.string.device_connected) + app.getString(R.string.disconn), text(R.id.device_text) + text(R.id.bt_conn_text));
        main.findViewById(R.id.bt_connect).performClick();
        // Disconnecting empties both stored addresses, and the button then offers to connect.
        assertEquals("", device.getString(app.getString(R.string.pref_device_l), "") + device.getString(app.getString(R.string.pref_device_r), ""));
        assertEquals(app.getString(R.string.connect), text(R.id.bt_conn_text));

        // choosePair picks the two stubs through the selection control, as on the pairing screen.
        ConnectionActivityTest.choosePair(main.findViewById(R.id.bt_select), left, right);
        main.findViewById(R.id.bt_connect).performClick();
        // Connecting a new pair sends home to the tracking screen. The addresses are stored again
        // left first, and the link must become ready within 25 seconds.
        assertTrue(StubInsole.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TrackingFragment, 15000));
        assertEquals(left.address + right.address, device.getString(app.getString(R.string.pref_device_l), "")
                + device.getString(app.getString(R.string.pref_device_r), ""));
        assertTrue(StubInsole.await(() -> MainActivity.mFGBleServiceBinder.isCommunicationReadied(), 25000));
    }

    @Test
    public void leavingItWithoutAPairGoesBackToPairing()
    {
        main.findViewById(R.id.bt_connect).performClick();
        // With no pair registered, leaving the device screen starts the pairing activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
