/*
 * Robolectric tests of the insole pairing screen, run against two stub insoles that the
 * StubInsole.Adapter shadow puts into the Bluetooth scans. Before each test, start installs a left
 * and a right stub and starts the BLE service. The choosePair helper drives the two selection
 * dialogs the way a user would, and the tests then press connect and check where the app goes
 * next: home (with the device preferences saved and today's record reset), the failure dialog, the
 * firmware update, or the system Bluetooth settings. The left and right fields are shared state,
 * and one test replaces the left stub before choosing the pair.
 */
package com.belvirel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Adapters.DeviceScanAdapter;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;
import com.belvirel.host.StubInsole;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every test here runs with StubInsole.Adapter registered as a shadow, so the stubs installed in
 * start take part in the activity's Bluetooth work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class ConnectionActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StubInsole left;
    private StubInsole right;

    @Before
    public void start()
    {
        left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        // The stubs are installed before the BLE service starts. A test can call install again
        // afterwards to change which insoles can be reached.
        StubInsole.install(left, right);
        AndroidHost.startBleService();
    }

    /**
     * Picks the left insole, then the right one from the second list, as a user does; the left one is
     * left out of that list.
     */
    public static void choosePair(View select, StubInsole left, StubInsole right) throws Exception
    {
        select.performClick();
        ListView lefts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The first dialog must list both insoles within 5000 ms. Scan order is not fixed, so the
        // next step looks up the row that holds the left device instead of assuming row 0.
        assertTrue(StubInsole.await(() -> lefts.getAdapter() != null && lefts.getAdapter().getCount() == 2, 5000));
        lefts.performItemClick(null, lefts.getAdapter().getItem(0) == left.device() ? 0 : 1, 0);
        // Running the posted work lets the second dialog appear before it is read from
        // ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rights = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The second list holds exactly one entry, the right insole, because the left one just
        // chosen is excluded.
        assertEquals(1, rights.getAdapter().getCount());
        assertEquals(right.device(), rights.getAdapter().getItem(0));
        rights.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectionActivity chosenPair() throws Exception
    {
        ConnectionActivity pairing = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        choosePair(pairing.findViewById(R.id.bt_select), left, right);
        return pairing;
    }

    @Test
    public void aDeviceAddedToEitherScanDialogLeavesTheScannersListWhole()
    {
        // The same scenario is run through two dialog and adapter classes from different packages.
        // Each adapter starts with the left device at -50, and the right device is then pushed
        // into each dialog with updateDevice at -60.
        ConnectionActivity pairing = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        com.belvirel.BluetoothLE.DeviceScanAdapter found = new com.belvirel.BluetoothLE.DeviceScanAdapter(pairing);
        found.add(left.device(), -50);
        com.belvirel.BluetoothLE.DeviceDialog dialog = new com.belvirel.BluetoothLE.DeviceDialog(pairing);
        dialog.show();
        dialog.updateAdapter(pairing, found);
        dialog.updateDevice(pairing, right.device(), -60);
        DeviceScanAdapter olderFound = new DeviceScanAdapter(pairing);
        olderFound.add(left.device(), -50);
        com.belvirel.Dialogs.DeviceDialog older = new com.belvirel.Dialogs.DeviceDialog(pairing);
        older.show();
        older.updateAdapter(pairing, olderFound);
        older.updateDevice(pairing, right.device(), -60);
        // Both adapters handed to updateAdapter still count 1 after updateDevice, so the new
        // device was not added to the caller's adapter. The next assertion shows that the dialog's
        // own list holds both devices.
        assertEquals("1 1", found.getCount() + " " + olderFound.getCount());
        assertEquals(2, ((ListView) dialog.findViewById(R.id.dialog_list)).getAdapter().getCount());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn()
    {
        // Bluetooth is switched off before the activity is built, so the prompt to turn it on
        // appears during setup.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.plz_on_bluetooth), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void pairsTheChosenInsolesAndOpensHome() throws Exception
    {
        // Builds midnight of the current day, the date under which today's ActivityCount is
        // stored.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date today = midnight.getTime();
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(app));
        realm.beginTransaction();
        // Stores today's record with 500 steps, 20 cycles and a goal of 8000, keyed by its
        // yyyy-MM-dd text, so the test can see what pairing does to it.
        realm.copyToRealmOrUpdate(new ActivityCount(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today),
                today, 500, 20, (byte) 0, (byte) 0, 8000, false));
        realm.commitTransaction();

        chosenPair().findViewById(R.id.bt_connect).performClick();
        // Connecting runs asynchronously, so the test polls for up to 15 s until the next activity
        // has been started.
        assertTrue(StubInsole.await(() -> shadowOf(app).peekNextStartedActivity() != null, 15000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences device = app.getSharedPreferences(app.getString(R.string.pref_device), 0);
        // Compares all four saved values in one string. With the stubs from start, the expected
        // value is C0:11:22:33:44:01C0:11:22:33:44:02FG00L01FG00R01.
        assertEquals(left.address + right.address + left.name + right.name,
                device.getString(app.getString(R.string.pref_device_l), "") + device.getString(app.getString(R.string.pref_device_r), "")
                + device.getString(app.getString(R.string.pref_device_l_name), "") + device.getString(app.getString(R.string.pref_device_r_name), ""));
        ActivityCount reset = realm.where(ActivityCount.class).equalTo("date", today).findFirst();
        // After pairing, today's step count is back to 0 while the goal of 8000 is kept.
        assertEquals(0, reset.getStep_count());
        assertEquals(8000, reset.getGoal());
    }

    @Test
    public void aPairThatDoesNotAnswerShowsTheFailureDialog() throws Exception
    {
        ConnectionActivity pairing = chosenPair();
        // Calling install with no arguments leaves no insoles reachable after the pair was chosen,
        // so connecting cannot succeed.
        StubInsole.install(); // both insoles out of reach
        pairing.findViewById(R.id.bt_connect).performClick();
        // Waits up to 25 s for a showing AlertDialog, which is the failure dialog.
        assertTrue(StubInsole.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 25000));
    }

    @Test
    public void anInsoleInUpgradeModeLeadsToTheFirmwareUpdate() throws Exception
    {
        left = new StubInsole("FG00L012", "C0:11:22:33:44:01"); // a name longer than seven characters
        // The longer-named left stub replaces the one from start before the pair is chosen, and
        // its upgrading flag makes it answer as an insole in upgrade mode.
        StubInsole.install(left, right);
        left.upgrading = true;
        chosenPair().findViewById(R.id.bt_connect).performClick();
        // Confirms the dialog that offers the firmware update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra 500 ms of looper time lets a delayed step run before the DFU screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(DFUActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The DFU address keeps the insole's address but with FF:FF in place of the first two
        // octets, so C0:11:22:33:44:01 becomes FF:FF:22:33:44:01. The name is kept unchanged.
        assertEquals("FF:FF:22:33:44:01 FG00L012", StateHelper.getLeftDFUAddress() + " " + StateHelper.getLeftDFUName());
    }
}
