/*
 * Runs the home tracking screen end to end with a stub web service, two StubInsole devices
 * installed through the adapter shadow, and a local clock the tests can move. startHome signs an
 * account up through the app's HTTP client and writes the preferences of a registered, paired user
 * with a last-sync day. It then starts the BLE service, the splash screen and the main screen, and
 * waits until both insoles count live. Tests then change insole counts or the clock and poll Realm
 * rows, home texts, menus and the stub service. leave stops the screen and restores the time zone
 * after each test.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Activities.SplashActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Graph.ActBar;
import com.belvirel.Helper.Graph.ActBarChartView;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class TrackingFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    /**
     * The default zone, captured once when the class loads, so leave can restore it after clockAt
     * has shifted it.
     */
    private static final TimeZone zone = TimeZone.getDefault();
    /**
     * Controller of the running main screen; static so the static leave can stop it.
     */
    static ActivityController<MainActivity> home;
    StubInsole left;
    StubInsole right;

    @Before
    public void setUp()
    {
        StubInsole[] pair = pairedInsoles();
        left = pair[0];
        right = pair[1];
    }

    @After
    public void tearDown()
    {
        leave();
    }

    /** A fresh store and the two stand-in insoles the user paired. */
    static StubInsole[] pairedInsoles()
    {
        // The store is wiped so each test's record checks see only the rows that its own run
        // makes.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(RuntimeEnvironment.getApplication()));
        StubInsole[] pair = {new StubInsole("FG00L01", "C0:11:22:33:44:01"), new StubInsole("FG00R01", "C0:11:22:33:44:02")};
        StubInsole.install(pair);
        return pair;
    }

    /**
     * Pauses, stops and destroys the main screen if one is running, then restores the captured
     * zone. With no screen running it only resets the zone.
     */
    static void leave()
    {
        if (home != null)
            home.pause().stop().destroy();
        home = null;
        TimeZone.setDefault(zone);
    }

    /** Sets the local clock to read h:m:s, moving the default time zone forward from where the last call left it. */
    static void clockAt(int h, int m, int s)
    {
        TimeZone now = TimeZone.getDefault();
        // A zone set by an earlier call is a SimpleTimeZone and serves as the start point.
        // Otherwise the start is UTC-12, so the first call picks the lowest offset that shows the
        // wanted time.
        int from = now instanceof SimpleTimeZone ? now.getRawOffset() / 1000 : -12 * 3600;
        long utc = System.currentTimeMillis() / 1000;
        // floorMod gives how far forward, 0 to 86399 seconds, the offset must move from its start
        // so the clock reads h:m:s. For 12:30:00 at 10:00:00 UTC on a first call: 45000 - 36000 +
        // 43200 = 52200, so the offset is -43200 + 52200 = 9000 s (UTC+02:30). Moving only forward
        // is what takes a later call into the next day.
        int offset = from + (int) Math.floorMod(h * 3600 + m * 60 + s - utc - from, 86400);
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, ZoneOffset.ofTotalSeconds(offset).getId()));
    }

    /**
     * Sends a GET or POST through the app's AsyncHttpClient and polls up to 10 s for the answer.
     * Gives the body text, "failed " plus the status code on failure, or null if neither callback
     * ran in time.
     */
    static String call(boolean post, String url, RequestParams params) throws Exception
    {
        // A one-element array lets the anonymous handler set the value the method returns.
        final String[] body = new String[1];
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                body[0] = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                body[0] = "failed " + statusCode;
            }
        };
        if (post)
            AsyncHttpClient.post(url, params, handler);
        else
            AsyncHttpClient.get(url, params, handler);
        StubInsole.await(() -> body[0] != null, 10000);
        return body[0];
    }

    /** An account on the web service, as sign-up leaves it. */
    static int join(String sns) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AsyncHttpClient.setCookieStore(app);
        RequestParams p = new RequestParams();
        for (String[] kv : new String[][] {{"userAccountUID", sns}, {"username", "Mina"}, {"userGender", "1"},
                {"age", "30"}, {"height", "170"}, {"weight", "60"}})
            p.put(kv[0], kv[1]);
        // The join answer's body is the new numeric user id; a failure body would make parseInt
        // throw.
        return Integer.parseInt(call(true, "join", p));
    }

    /** Starts the app for a signed-up user paired with the stand-in insoles and waits for live counting. */
    static MainActivity startHome(String sns, LocalDate lastSync, StubInsole left, StubInsole right) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        int id = join(sns);
        app.getSharedPreferences(app.getString(R.string.pref_default), 0).edit()
                .putBoolean(app.getString(R.string.pref_default_notregistered), false)
                .putString(app.getString(R.string.pref_userID), Integer.toString(id))
                .putBoolean(app.getString(R.string.pref_did_tutorial), true).commit();
        app.getSharedPreferences(app.getString(R.string.pref_device), 0).edit()
                .putString(app.getString(R.string.pref_device_l), "C0:11:22:33:44:01")
                .putString(app.getString(R.string.pref_device_r), "C0:11:22:33:44:02")
                .putLong(app.getString(R.string.pref_device_last_sync_day), midnight(lastSync)).commit();
        UserDataUtil.newIncetance(app);
        UserDataUtil.saveUserInfo(id, "", "Mina", true, 170.0, 60.0, "Korea", 30, "walks to work", "", "", sns, "", true);
        AndroidHost.startBleService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Builds the main screen from the intent the splash screen started and keeps its
        // controller in home for leave.
        Intent next = shadowOf(app).getNextStartedActivity();
        home = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Both insoles reporting exercising marks live counting; this can take up to 30 s of
        // polling.
        assertTrue(StubInsole.await(() -> left.exercising && right.exercising, 30000));
        return home.get();
    }

    static long midnight(LocalDate day)
    {
        // Depends on the current default zone, so it moves with clockAt.
        return day.atStartOfDay(TimeZone.getDefault().toZoneId()).toInstant().toEpochMilli();
    }

    static ActivityCount record(LocalDate day)
    {
        // The day's row, matched on its ISO date string, or null if none exists yet.
        return Realm.getInstance(StateHelper.getRealmConfiguration(RuntimeEnvironment.getApplication())).where(ActivityCount.class)
                .equalTo("timestamp", day.toString()).findFirst();
    }

    static String text(int id)
    {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    @Test
    public void homeSyncsThePastDaysThenFollowsTheInsoles() throws Exception
    {
        clockAt(12, 30, 0);
        Application app = RuntimeEnvironment.getApplication();
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        // The last sync is the 2nd of last month, so the app has over a month of days to fetch.
        LocalDate synced = today.minusMonths(1).withDayOfMonth(2), first = synced.plusDays(1);
        for (StubInsole insole : new StubInsole[] {left, right})
            insole.days.put(synced, new int[] {100, 0, 0});
        left.days.put(first, new int[] {500, 20, 0});
        right.days.put(first, new int[] {520, 10, 0});
        left.days.put(yesterday, new int[] {7000, 0, 0});
        right.days.put(yesterday, new int[] {6900, 300, 0});
        // the bike as BicycleSettingFragment saves it: 48T chain ring, 24T sprocket, 26" wheel
        app.getSharedPreferences(app.getString(R.string.pref_default), 0).edit()
                .putInt(app.getString(R.string.pref_bike_chain), 48).putInt(app.getString(R.string.pref_bike_sprocket), 24)
                .putFloat(app.getString(R.string.pref_bike_wheel), 66.04f).commit();
        startHome("G-1", synced, left, right);

        // The last-synced day itself is not imported again. For later days each count takes the
        // larger insole value: 500 vs 520 steps gives 520, and 20 vs 10 cycles gives 20.
        assertNull(record(synced));
        assertEquals(520, record(first).getStep_count());
        assertEquals(20, record(first).getCycle_count());
        assertEquals(7000, record(yesterday).getStep_count());
        assertEquals(300, record(yesterday).getCycle_count());

        left.step = 2000;
        right.step = 1950;
        right.pedal = 80;
        // Home's total is the larger step count plus pedal turns: 2000 + 80 = 2080.
        assertTrue(StubInsole.await(() -> text(R.id.track_today_total_walk).equals("2080"), 5000));
        // 2000 steps of 170 cm * 0.41 and 80 turns of a 26" wheel geared 2:1
        assertEquals("1.7 ", text(R.id.track_today_total_distance));
        // walking 61.48 + cycling 11.15 kcal for 60 kg, and half the day's basal 1537.70 kcal (man, 170 cm, 30)
        assertEquals("841.4 ", text(R.id.track_today_total_kcal));
        ActBarChartView chart = (ActBarChartView) ((android.view.ViewGroup) home.get().findViewById(R.id.tracking_graph)).getChildAt(0);
        // Bar 6 is today, updated once the live count reaches the chart; bar 5 is yesterday with
        // 7000 steps plus 300 cycles.
        assertTrue(StubInsole.await(() -> chart.getValues()[6] == 2080, 3000));
        assertEquals(7300, chart.getValues()[5]);
        assertEquals(10000, ((ActBar) chart.getChildAt(0)).getmGoal());
    }

    @Test
    public void manualSyncAnswersAndALaggingInsoleIsSetEqual() throws Exception
    {
        startHome("G-2", LocalDate.now().minusDays(1), left, right);
        left.step = 1500;
        right.step = 1300;
        shadowOf(home.get()).clickMenuItem(R.id.action_menual_sync);
        String done = home.get().getString(R.string.sync_manual_complete);
        assertTrue(StubInsole.await(() -> ShadowToast.showedToast(done), 5000));
        // After the sync both insoles read 1500: the lagging one is raised to the higher count,
        // not averaged.
        assertTrue(StubInsole.await(() -> right.step == 1500 && left.step == 1500, 5000));
        assertEquals("1500", text(R.id.track_today_total_walk));
        // balance and home opened while connected show the connected face
        for (int screen : new int[] {R.string.title_fragment_Balance, R.string.title_fragment_Tracking})
            assertEquals(R.drawable.top_icon01, shadowOf(shadowOf(RecordFragmentTest.open(home.get(), screen).getActivity())
                    .getOptionsMenu().findItem(R.id.action_menual_sync).getIcon()).getCreatedFromResId());
    }

    @Test
    public void reachingTheGoalMarksTheDayNotifiesAndReportsTheMission() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_default), 0).edit().putInt(app.getString(R.string.pref_goal), 0).commit();
        left.step = 400;
        right.step = 380;
        LocalDate today = LocalDate.now();
        startHome("G-3", today.minusDays(1), left, right);
        // Today's row must exist before the counts rise, so the goal is crossed during live
        // counting.
        assertTrue(StubInsole.await(() -> record(today) != null, 5000));
        left.step = 1100;
        right.step = 1050;
        // pref_last_goal holding today's midnight is how the day is marked as reached.
        assertTrue(StubInsole.await(() -> MainActivity.mDefaultPref.getLong(app.getString(R.string.pref_last_goal), 0) == midnight(today), 5000));
        assertTrue(record(today).isSuccessGoal());
        // The goal notice is looked up under notification id 1414.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1414);
        assertEquals(app.getString(R.string.noti_goal), notice.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void shareSendsTodaysCardAndReportsTheMissionOnceAMonth() throws Exception
    {
        LocalDate today = LocalDate.now();
        MainActivity main = startHome("G-4", today.minusDays(1), left, right);
        assertTrue(StubInsole.await(() -> record(today) != null, 5000));
        // Drains activities started for a result during startup, so the next one seen is the share
        // intent.
        while (shadowOf(main).getNextStartedActivityForResult() != null)
            ;
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertTrue(StubInsole.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        Intent send = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra points to a file that must not be empty.
        assertTrue(new File(card.getPath()).length() > 0);
        // Answering the share with RESULT_OK leads to the month's mission report.
        shadowOf(main).receiveResult(send, Activity.RESULT_OK, null);
        // the month's key is the last day of the month before
        long key = midnight(today.withDayOfMonth(1).minusDays(1));
        assertTrue(StubInsole.await(() -> MainActivity.mDefaultPref.getLong("lastShare", 0) == key, 5000));

        // With a social id set, sharing raises an alert whose message holds an image address. The
        // body fetched back from there is checked.
        UserDataUtil.setSnsID("F-4");
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertTrue(StubInsole.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        String image = message.substring(message.indexOf("https://img-host.example/pic/"));
        // startsWith("PNG", 1) skips the first byte of the fetched body and checks the next three
        // characters.
        assertTrue(call(false, image, null).startsWith("PNG", 1));
    }

    @Test
    public void leavingHomeSendsTodaysCountsForTheRanking() throws Exception
    {
        left.step = 2500;
        right.step = 2450;
        left.pedal = 100;
        MainActivity main = startHome("G-5", LocalDate.now().minusDays(1), left, right);
        // 2500 steps, the larger of the two, plus 100 pedal turns makes 2600.
        assertTrue(StubInsole.await(() -> text(R.id.track_today_total_walk).equals("2600"), 5000));
        // Tapping set goal leaves home, which sends today's counts. getStepAvrg is polled up to 50
        // times until it reports 2600.0.
        main.findViewById(R.id.track_set_goal).performClick();
        String[] average = new String[1];
        for (int i = 0; i < 50 && !"2600.0".equals(average[0]); i++)
            average[0] = call(false, "getStepAvrg", null);
        assertEquals("2600.0", average[0]);
    }

    @Test
    public void atMidnightTheCountsStartAgainForTheNewDay() throws Exception
    {
        // Starts at 23:00:01. Because clockAt only moves forward, the later clockAt(0, 0, 1) lands
        // about an hour on, on the next day.
        clockAt(23, 0, 1);
        LocalDate day = LocalDate.now();
        left.step = 4000;
        right.step = 3950;
        startHome("G-6", day.minusDays(1), left, right);
        assertTrue(StubInsole.await(() -> record(day) != null && record(day).getStep_count() == 4000, 5000));
        // Both insoles stop live counting across the clock change and resume once the new day's
        // counts are set.
        left.exercising = right.exercising = false;
        clockAt(0, 0, 1);
        assertTrue(StubInsole.await(() -> text(R.id.track_today_total_walk).equals("0"), 5000));
        // the insoles start the new day from zero
        left.step = 20;
        right.step = 15;
        left.exercising = right.exercising = true;
        assertTrue(StubInsole.await(() -> record(day.plusDays(1)) != null && record(day.plusDays(1)).getStep_count() == 20, 15000));
        // Yesterday's row keeps 4000, the larger of 4000 and 3950, after the new day starts at 20.
        assertEquals(4000, record(day).getStep_count());
        assertTrue(StubInsole.await(() -> text(R.id.track_today_total_walk).equals("20"), 3000));
    }
}
