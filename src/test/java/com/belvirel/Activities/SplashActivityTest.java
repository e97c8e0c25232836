/*
 * Tests where the splash screen sends the user, based only on stored preferences. With no saved
 * user, it goes to sign-in. A registered user who has not seen the tutorial goes to the tutorial,
 * one who has seen it but lacks an insole goes to pairing, and one with both insoles goes to home.
 * saveUser is reused by other test classes to set up those preferences.
 */
package com.belvirel.Activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belvirel.Fragment.TrackingFragment;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Marks the user as registered with user id 7, sets the tutorial flag, and saves both insole
     * addresses. commit writes synchronously, so the next activity sees the values.
     */
    static void saveUser(Context context, boolean sawTutorial, String left, String right)
    {
        context.getSharedPreferences(context.getString(R.string.pref_default), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.pref_default_notregistered), false)
                .putString(context.getString(R.string.pref_userID), "7")
                .putBoolean(context.getString(R.string.pref_did_tutorial), sawTutorial).commit();
        context.getSharedPreferences(context.getString(R.string.pref_device), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.pref_device_l), left)
                .putString(context.getString(R.string.pref_device_r), right).commit();
    }

    private Intent start()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Taking the intent removes it from the queue, so a second start in the same test reads
        // its own intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newUserIsSentToSignIn()
    {
        assertEquals(SocialLoginActivity.class.getName(), start().getComponent().getClassName());
        // The splash screen also records the server firmware version, 1.1.0 here, which
        // DFUActivityTest compares insoles against.
        assertEquals("1.1.0", StateHelper.getServerFirmVersion());
    }

    @Test
    public void registeredUserSeesTheTutorialFirstThenPairing()
    {
        saveUser(app, false, "", "");
        Intent next = start();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first", false));
        // Having only the left address is not enough, so the user is still sent to pairing.
        saveUser(app, true, "AA:00:00:00:00:01", "");
        assertEquals(ConnectionActivity.class.getName(), start().getComponent().getClassName());
    }

    /**
     * Reaching home requires both addresses and a running BLE service.
     */
    @Test
    public void pairedUserReachesHome() throws Exception
    {
        saveUser(app, true, "AA:00:00:00:00:01", "AA:00:00:00:00:02");
        AndroidHost.startBleService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = (MainActivity) AndroidHost.openNext();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TrackingFragment);
        assertEquals(app.getString(R.string.title_fragment_Tracking), main.getSupportActionBar().getTitle());
    }
}
