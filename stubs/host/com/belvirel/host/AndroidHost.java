/*
 * The host's part of running the app under Robolectric, done as Android would do it: the BLE service is
 * created and its binder handed to the activities that bind it, and the activity the app asked for last is
 * opened. Used by the start example and the tests.
 */
package com.belvirel.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belvirel.BluetoothLE.BelvirelBleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost
{
    private AndroidHost()
    {
    }

    public static BelvirelBleService startBleService()
    {
        Application app = RuntimeEnvironment.getApplication();
        BelvirelBleService service = Robolectric.buildService(BelvirelBleService.class).create().get();
        Intent intent = new Intent(app, BelvirelBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BelvirelBleService.class), service.onBind(intent));
        return service;
    }

    /**
     * Opens the activity the app started last, or returns null when it started none.
     */
    public static Activity openNext() throws ClassNotFoundException
    {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null)
            return null;
        Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, next).setup().get();
    }
}
