/*
 * Tests the goal screen. It seeds four days of records, today's goal already met and another
 * user's steps on the stub web service, then starts home with both insoles at 9000 steps. The
 * screen shows yearly, monthly, weekly and all-user averages and the automatic goal. A manual goal
 * of 10000 is then set, which clears today's success. Rising to 10500 steps posts the goal
 * notification, and reopening the screen shows the recommended and manual figures side by side.
 */
package com.belvirel.Fragment;

import static com.belvirel.Fragment.TrackingFragmentTest.midnight;
import static com.belvirel.Fragment.TrackingFragmentTest.record;
import static com.belvirel.Fragment.TrackingFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

import antistatic.spinnerwheel.WheelHorizontalView;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class GoalFragmentTest
{
    /**
     * The stub web service answers the app's web calls during the test, including the all-user
     * average.
     */
    @Rule
    public final StubWebService service = new StubWebService();

    @After
    public void tearDown()
    {
        TrackingFragmentTest.leave();
    }

    /**
     * Writes or overwrites one day keyed by its ISO date, dated at that day's midnight, with the
     * given steps, cycles and success flag.
     */
    private static void day(Realm realm, LocalDate day, int steps, int cycles, boolean success)
    {
        realm.copyToRealmOrUpdate(new ActivityCount(day.toString(), new java.util.Date(midnight(day)), steps, cycles, (byte) 0, (byte) 0, 0, success));
    }

    @Test
    public void goalScreenShowsTheAveragesAndARaisedManualGoalIsNoticedAgain() throws Exception
    {
        StubInsole[] insoles = TrackingFragmentTest.pairedInsoles();
        Application app = RuntimeEnvironment.getApplication();
        LocalDate today = LocalDate.now();
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(app));
        realm.beginTransaction();
        day(realm, today.minusDays(1), 7000, 0, false);
        day(realm, today.minusDays(10), 2000, 1000, false);
        // The expected averages match summing steps and cycles of the days before today and
        // dividing by 365, 30 and 7. That gives 46500/365, truncated to 127. It gives 10000/30,
        // truncated to 333. It gives 7000/7, which is 1000.
        day(realm, today.minusDays(100), 36500, 0, false);
        // today's goal of 5000 was reached and reported
        day(realm, today, 9000, 0, true);
        realm.commitTransaction();
        // Goal index 4 stands for 5000, as index 9 stands for 10000 below. The last-goal time is
        // today's midnight.
        app.getSharedPreferences(app.getString(R.string.pref_default), 0).edit().putInt(app.getString(R.string.pref_goal), 4)
                .putLong(app.getString(R.string.pref_last_goal), midnight(today)).commit();
        // Both insoles report the same count that today's record holds.
        insoles[0].step = insoles[1].step = 9000;
        // another user has as much today as this one reports on leaving home
        RequestParams other = new RequestParams();
        // The other user is joined through the tracking test's helper, and its step row is dated
        // today in the Asia/Seoul zone.
        other.put("user", TrackingFragmentTest.join("G-8"));
        other.put("steps", "[[\"" + LocalDate.now(ZoneId.of("Asia/Seoul")) + "\",9000]]");
        other.put("cycles", "[]");
        TrackingFragmentTest.call(true, "updateRank", other);

        // Home starts for user G-7, with yesterday passed as the helper's date.
        MainActivity main = TrackingFragmentTest.startHome("G-7", today.minusDays(1), insoles[0], insoles[1]);
        main.findViewById(R.id.track_set_goal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127", text(R.id.goal_avrg_year));
        assertEquals("333", text(R.id.goal_avrg_month));
        assertEquals("1000", text(R.id.goal_avrg_week));
        // The all-user average arrives asynchronously from the stub service, so it is polled for
        // up to 5 seconds.
        assertTrue(StubInsole.await(() -> text(R.id.goal_avrg_alluser).equals("9000"), 5000));
        // auto: a weekly average of 1000 gives the lowest goal, 5000
        assertEquals("5000", text(R.id.goal_setted));

        // goal_auto is clicked to leave automatic mode, and the wheel then picks the manual value.
        main.findViewById(R.id.goal_auto).performClick();
        ((WheelHorizontalView) main.findViewById(R.id.goal_manual_value_wheel)).setCurrentItem(9);
        // Wheel item 9 reads 10000.
        assertEquals("10000", text(R.id.ticker_text));
        main.findViewById(R.id.goal_manual_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, MainActivity.mDefaultPref.getInt(app.getString(R.string.pref_goal), 0));
        // The stored index becomes 9. Today's 9000 steps fall short of 10000, so today's record
        // loses its success flag.
        assertFalse(record(today).isSuccessGoal());

        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // No notification exists while the steps are below the new goal.
        assertEquals(0, shadowOf(notices).size());
        insoles[0].step = insoles[1].step = 10500;
        // At 10500 steps the new goal is passed again, and notification 1414 is posted within 5
        // seconds.
        assertTrue(StubInsole.await(() -> shadowOf(notices).getNotification(1414) != null, 5000));
        // reopened in manual mode: the recommended figure and the goal
        main.findViewById(R.id.track_set_goal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In manual mode, the screen still shows the recommended 5000 next to the chosen 10000.
        assertEquals("5000 10000", text(R.id.goal_setted_manual) + " " + text(R.id.ticker_text));
    }
}
