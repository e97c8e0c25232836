/*
 * Checks that the auto-scan service reaches the Bluetooth service over a bound connection and
 * starts an LE scan once it is started. It also checks that destroying it starts a service again,
 * with the auto-scan action, inside this app's package. The Bluetooth service is created first and
 * its binder is registered with the shadow application, so the bind can resolve.
 */
package com.belvirel.BluetoothLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAutoScanningServiceTest
{
    @Test
    public void startingTheServiceScansThroughTheBluetoothServiceAndItRestartsItselfInThisApp()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Started with flags 0 and start id 1. Its onBind result is what the shadow hands out for
        // any bind that matches the intent below.
        BelvirelBluetoothService bluetooth = Robolectric.buildService(BelvirelBluetoothService.class).create().startCommand(0, 1).get();
        Intent bind = new Intent(app, BelvirelBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BelvirelBluetoothService.class), bluetooth.onBind(bind));

        ServiceController<BackgroundAutoScanningService> auto = Robolectric.buildService(BackgroundAutoScanningService.class).create().startCommand(0, 1);
        // Idling the main looper lets work posted to the main thread, such as delivery of the
        // bind, run before the scan callbacks are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        auto.destroy();
        // Only the last started service is checked. Its action and package are joined into one
        // string, so a mismatch shows both values.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals("com.belvirel.btautoscan " + app.getPackageName(),
                started.get(started.size() - 1).getAction() + " " + started.get(started.size() - 1).getPackage());
    }
}
