/*
 * Runs the app with stub insoles and a stub web service, and checks the Balance screen end to end.
 * The first test seeds the stubs and the last sync day in preferences, opens Balance and waits for
 * the sync-complete toast. It then checks the stored impulse rows, the saved preferences and the
 * shown value, and runs a manual sync from the options menu that must update them again. The
 * second test signs up and logs in through the app's HTTP client. It then shares the screen once
 * down the path taken for an F- social ID and once down the send chooser for a G- ID.
 */
package com.belvirel.Fragment;

import static com.belvirel.Fragment.RecordFragmentTest.open;
import static com.belvirel.Fragment.RecordFragmentTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class BalanceFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    /**
     * Returns midnight of the day in the device's time zone, as epoch milliseconds. The
     * ImpulseData rows and the sync-day preference are compared against this value.
     */
    static long millis(LocalDate day)
    {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static ImpulseData impulse(Realm realm, LocalDate day)
    {
        return realm.where(ImpulseData.class).equalTo("timestamp", millis(day)).findFirst();
    }

    @Test
    public void measuresBothFeetAndCatchesUpThePastMonths() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // The app's own configuration is deleted first, so only rows written by this sync are
        // found.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        StubInsole left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        StubInsole right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        left.impulse = 7;
        right.impulse = 4;
        // Forty days back always falls in an earlier month, so the catch-up has to cover at least
        // one past month.
        LocalDate today = LocalDate.now(), lastSync = today.minusDays(40);
        LocalDate monthEnd = today.withDayOfMonth(1).minusDays(1);
        // The third value of each stub day is what ends up as that day's shock: left goes to
        // shock_l and right to shock_r, as the checks below read them.
        left.days.put(lastSync, new int[]{0, 0, 50});
        right.days.put(lastSync.plusDays(1), new int[]{0, 0, 9});
        left.days.put(monthEnd, new int[]{0, 0, 33});
        right.days.put(today.minusDays(1), new int[]{0, 0, 44});
        StubInsole.install(left, right);
        SharedPreferences device = ctx.getSharedPreferences(ctx.getString(R.string.pref_device), 0);
        String syncDay = ctx.getString(R.string.pref_device_impulse_last_sync_day);
        // commit() writes synchronously, so the preference is in place before the app starts.
        device.edit().putLong(syncDay, millis(lastSync)).commit();

        MainActivity main = startApp();
        Fragment balance = open(main, R.string.title_fragment_Balance);
        String done = ctx.getString(R.string.trf_sync_data_complete);
        assertTrue(StubInsole.await(() -> done.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // After the sync, the saved day is yesterday's midnight, and the live impulse values 7 and
        // 4 are kept as preferences.
        assertEquals(millis(today.minusDays(1)), device.getLong(syncDay, 0));
        assertEquals(7, device.getInt(ctx.getString(R.string.pref_impulse_l), 0));
        assertEquals(4, device.getInt(ctx.getString(R.string.pref_impulse_r), 0));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        // Today's row takes the live value 7. The last-sync day itself is not imported again, so
        // its 50 never appears. The day after it, the previous month's last day and yesterday are
        // all imported.
        assertEquals(7, impulse(realm, today).getShock_l());
        assertEquals(null, impulse(realm, lastSync));
        assertEquals(9, impulse(realm, lastSync.plusDays(1)).getShock_r());
        assertEquals(33, impulse(realm, monthEnd).getShock_l());
        assertEquals(44, impulse(realm, today.minusDays(1)).getShock_r());
        realm.close();
        // Index 1 of Balance's child fragments shows the current values, printed as floats such as
        // 7.0.
        Fragment current = balance.getChildFragmentManager().getFragments().get(1);
        assertEquals("7.0", ((TextView) current.getView().findViewById(R.id.left)).getText().toString());

        left.impulse = 12;
        // A manual sync after the left stub changes to 12 must update both the preference and the
        // shown text.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_menual_sync, 0);
        assertTrue(StubInsole.await(() -> device.getInt(ctx.getString(R.string.pref_impulse_l), 0) == 12, 20000));
        assertTrue(StubInsole.await(() -> "12.0".equals(((TextView) current.getView().findViewById(R.id.left)).getText().toString()), 5000));
    }

    /** Posts as the app does and returns the reply's text once it is in. */
    private static String post(String url, RequestParams params) throws Exception
    {
        // A one-slot array lets the handler set the reply. Null means no answer yet, and a failure
        // leaves an empty string. If nothing arrives within 10 s, the method returns null.
        String[] reply = new String[1];
        AsyncHttpClient.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                reply[0] = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                reply[0] = "";
            }
        });
        StubInsole.await(() -> reply[0] != null, 10000);
        return reply[0];
    }

    @Test
    public void sharesTheCardToFacebookOrTheSendChooserAndReportsTheMissionOncePerMonth() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = startApp();
        RequestParams join = new RequestParams("userAccountUID", "F-100", "username", "Kim", "userGender", "1", "age", "30",
                "height", "175", "weight", "70", "userFriendList", "[]");
        // The join reply is passed unchanged as the user parameter of the login request.
        post("login", new RequestParams("user", post("join", join)));
        Fragment balance = open(main, R.string.title_fragment_Balance);

        // An ID starting with F- takes the path that ends in a dialog whose message closes with a
        // link to an uploaded PNG.
        UserDataUtil.setSnsID("F-100");
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_share, 0);
        assertTrue(StubInsole.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("(?s).*https://insole-app\\.example/pic/\\w+\\.png"));

        UserDataUtil.setSnsID("G-100");
        // Drains the activities already started, so the next one taken is the one this share
        // starts.
        while (shadowOf(main).getNextStartedActivityForResult() != null)
        {
        }
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_share, 0);
        StubInsole.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, send.intent.getAction());
        // The shared stream must point to a file that was actually written.
        assertTrue(new File(((Uri) send.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // A result code of 0 from the chooser is enough for lastShare to be set. The month is
        // marked by the midnight of the previous month's last day.
        shadowOf(main).receiveResult(send.intent, 0, null);
        long monthKey = millis(LocalDate.now().withDayOfMonth(1).minusDays(1));
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getString(R.string.pref_default), 0);
        assertTrue(StubInsole.await(() -> prefs.getLong("lastShare", 0) == monthKey, 10000));
    }
}
