/*
 * Tests the firmware update path, from a paired home screen through the update screen to both
 * insoles being flashed. pairInsoles stores a registered user who has seen the tutorial and has
 * two named insoles, installs the stubs and starts the BLE service. startHome goes from the splash
 * screen to MainActivity with FGDfuService bound by hand, and openUpdateScreen then opens
 * DFUActivity. The Server rule is the stub web service that supplies the firmware, and a test can
 * stop it early. updateInsole waits until the update service hands an insole to the DFU library
 * and then runs that library service.
 */
package com.belvirel.Activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvirel.Helper.DFU.DfuService;
import com.belvirel.Helper.DFU.FGDfuService;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class DFUActivityTest
{
    @Rule
    public final Server webService = new Server();

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubInsole left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
    private final StubInsole right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
    private final File firmFile = new File(app.getFilesDir(), "firm.hex");

    @Before
    public void pairInsoles() throws Exception
    {
        // These static flags live on for the whole JVM, so each test clears them before anything
        // is opened.
        BTBaseFragment.isUpdateNeedShowed = false;
        BTBaseFragment.isDeviceSelecting = false; // an earlier test may leave the device screen open
        // The tutorial flag is true and both addresses are set, so the splash screen leads
        // straight to home.
        SplashActivityTest.saveUser(app, true, left.address, right.address);
        app.getSharedPreferences(app.getString(R.string.pref_device), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_device_l_name), left.name)
                .putString(app.getString(R.string.pref_device_r_name), right.name).commit();
        StubInsole.install(left, right);
        AndroidHost.startBleService();
    }

    private MainActivity startHome() throws Exception
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Android creates the update service when the update screen binds it
        FGDfuService service = Robolectric.buildService(FGDfuService.class).create().get();
        Intent bind = new Intent(app, FGDfuService.class);
        // Registers this service's binder for exactly this intent, so that the update screen's
        // bindService receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, FGDfuService.class), service.onBind(bind));
        return (MainActivity) AndroidHost.openNext();
    }

    @Test
    public void olderInsoleFirmwareLeadsFromHomeToTheUpdateScreen() throws Exception
    {
        // A firmware value of 100 is shown as 1.0.0, which is older than the server's 1.1.0, so
        // home should move on to the update screen.
        left.fwVer = 100;
        startHome();
        assertTrue(StubInsole.await(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        DFUActivity dfu = (DFUActivity) AndroidHost.openNext();
        assertEquals("1.0.0", text(dfu, R.id.tv_dfu_curr_version));
        assertEquals("1.1.0", text(dfu, R.id.tv_dfu_new_version));
        assertEquals(left.name, text(dfu, R.id.tv_dfu_device_name_left));
        assertEquals(right.name, text(dfu, R.id.tv_dfu_device_name_right));
    }

    @Test
    public void insoleOnTheAppsFirmwareStaysHome() throws Exception
    {
        startHome();
        SharedPreferences device = app.getSharedPreferences(app.getString(R.string.pref_device), Context.MODE_PRIVATE);
        // A stored right-insole version of 110 shows that the app has read the insole. Since 110
        // matches the server's 1.1.0, no update screen should follow.
        assertTrue(StubInsole.await(() -> device.getInt(app.getString(R.string.pref_device_ver_r), 0) == 110, 20000));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void updateScreenDownloadsTheLatestFirmware() throws Exception
    {
        // The file is deleted first, so its existence afterwards proves a fresh download.
        firmFile.delete();
        openUpdateScreen();
        assertTrue(StubInsole.await(firmFile::exists, 10000));
        String hex = new String(Files.readAllBytes(firmFile.toPath()), "US-ASCII");
        // Checks that the file is Intel HEX: it opens with an extended-address record and closes
        // with the end-of-file record followed by CRLF.
        assertTrue(hex.startsWith(":02000004") && hex.endsWith(":00000001FF\r\n"));
    }

    @Test
    public void leftThenRightInsoleAreUpdatedAndTheDialogClosesTheScreen() throws Exception
    {
        DFUActivity dfu = openUpdateScreen();
        updateInsole(dfu, left);
        // Each insole accounts for half of the progress, so the bar reads 50 after the left insole
        // and 100 after the right.
        assertEquals(50, progress(dfu));
        assertEquals(app.getString(R.string.dfu_progress_updating_right), text(dfu, R.id.tv_dfu_progress));
        assertEquals(app.getString(R.string.dfu_device_state_completed), text(dfu, R.id.tv_dfu_device_state_left));
        updateInsole(dfu, right);
        assertEquals(100, progress(dfu));
        assertEquals(app.getString(R.string.dfu_progress_completed), text(dfu, R.id.tv_dfu_progress));
        // Pressing the positive button of the completion dialog finishes the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dfu.isFinishing());
    }

    @Test
    public void failedDownloadShowsItsMessage() throws Exception
    {
        // The web service is stopped before the screen opens, so the firmware download fails, its
        // toast is shown and the screen closes.
        webService.stop();
        DFUActivity dfu = openUpdateScreen();
        assertTrue(StubInsole.await(() -> ShadowToast.showedToast(app.getString(R.string.dfu_firm_down_failed)), 10000));
        assertTrue(dfu.isFinishing());
    }

    @Test
    public void updateErrorOffersARetryThatUpdates() throws Exception
    {
        DFUActivity dfu = openUpdateScreen();
        assertTrue(StubInsole.await(firmFile::exists, 10000));
        // The firmware bytes are kept so the file can be restored. Deleting it makes the left
        // update fail and brings up the restart dialog.
        byte[] firmware = Files.readAllBytes(firmFile.toPath());
        firmFile.delete();
        updateInsole(dfu, left);
        assertEquals(app.getString(R.string.dfu_restart_uploading_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        Files.write(firmFile.toPath(), firmware);
        click(DialogInterface.BUTTON_POSITIVE);
        // After the file is put back and retry is pressed, the left insole is handed over again,
        // and success moves the progress on to the right insole.
        updateInsole(dfu, left);
        assertEquals(app.getString(R.string.dfu_progress_updating_right), text(dfu, R.id.tv_dfu_progress));
    }

    /**
     * Calls the rule's after() early, so a single test can take the web service down midway.
     */
    static class Server extends StubWebService
    {
        void stop()
        {
            after();
        }
    }

    private DFUActivity openUpdateScreen() throws Exception
    {
        startHome().startDFU();
        return (DFUActivity) AndroidHost.openNext();
    }

    /**
     * Waits for the update service to hand this insole to the DFU library (after the insoles are put into
     * upgrade mode and given 7 s to come back) and runs the library's service as Android would.
     */
    private void updateInsole(DFUActivity dfu, StubInsole insole) throws Exception
    {
        // The started intent is kept in a one-element array because the lambda cannot assign a
        // local variable.
        Intent[] start = new Intent[1];
        assertTrue(StubInsole.await(() ->
        {
            // Each poll moves the main looper 500 ms ahead, so the 7 s wait for the insoles passes
            // in simulated time within the 20000 ms limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Drains the started-service queue, skipping other services, until the DfuService
            // intent shows up.
            for (Intent next; start[0] == null && (next = shadowOf(app).getNextStartedService()) != null; )
                if (next.getComponent().getClassName().equals(DfuService.class.getName()))
                    start[0] = next;
            return start[0] != null;
        }, 20000));
        // The library receives the upgrade-mode address: for the left stub, FF:FF plus the
        // substring 22:33:44:01.
        assertEquals("FF:FF:" + insole.address.substring(6), start[0].getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        // Creates the DFU library service with that intent and delivers it as start id 1 with no
        // flags, as Android would.
        Robolectric.buildService(DfuService.class, start[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DFUActivity dfu, int id)
    {
        return ((TextView) dfu.findViewById(id)).getText().toString();
    }

    private static int progress(DFUActivity dfu)
    {
        FrameLayout frame = (FrameLayout) dfu.findViewById(R.id.flayout_dfu_progressbar);
        // The bar's value is read through reflection from the mProgress field of the frame's last
        // child, the one drawn on top.
        return ReflectionHelpers.getField(frame.getChildAt(frame.getChildCount() - 1), "mProgress");
    }

    private static void click(int button)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click runs whatever the button posted, such as finishing the screen or
        // restarting the update.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
