/*
 * Follows a refreshed push token to the server: a user is added to StubWebService, their id is
 * stored in the default preferences, and the instance-ID listener is started. The listener starts
 * RegistrationIntentService, which the test runs by hand with that same intent, then the main
 * looper is pumped until SENT_TOKEN_TO_SERVER turns true or about 10 s pass.
 */
package com.belvirel.Helper.GCM;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.R;
import com.belvirel.host.StubWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BelvirelInstanceIDListenerServiceTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    @Test
    public void registeredUsersRefreshedTokenReachesThePushServer() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Returns the new user's id, which is stored as text under pref_userID.
        int id = service.addUser("F-9", "Jamie", 1, 170, 60, 30, "US", "", null);
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.pref_default), Context.MODE_PRIVATE);
        pref.edit().putString(app.getString(R.string.pref_userID), Integer.toString(id)).commit();
        AsyncHttpClient.setCookieStore(app);
        Robolectric.buildService(BelvirelInstanceIDListenerService.class).create().startCommand(0, 1);
        // Takes the intent the listener started; if it started none, building the intent service
        // fails here.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        // Up to 1000 rounds of 10 ms; the flag is read again each round from the same preferences.
        for (int i = 0; i < 1000 && !pref.getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(pref.getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false));
    }
}
