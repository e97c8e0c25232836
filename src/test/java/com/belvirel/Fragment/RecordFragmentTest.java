/*
 * Tests the record screen's week, month and year chart pages and its exercise list. Data is seeded
 * as rows written straight into the app's Realm store. Each test deletes the store, seeds
 * ActivityCount or ExerciseData rows, starts the app with startApp and picks a screen from the
 * drawer with open. The other fragment tests reuse those two helpers. Results are read from the
 * shown views: tap clicks a bar on the visible chart page and gathers the selected-day texts, and
 * rows flattens the exercise list into one string.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Activities.SplashActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.Fragment.FragmentsForViewPager.RecordInnerWeekFragment;
import com.belvirel.Helper.Calculator.Calculator;
import com.belvirel.Helper.Graph.Bar;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest
{
    static MainActivity startApp() throws Exception
    {
        return startApp(7);
    }

    /**
     * Writes preferences that mark the user as registered, past the tutorial and paired with two
     * insole addresses. Then saves a profile of 175 cm, 70 kg, age 30, which the kcal check relies
     * on. Runs the splash screen and returns the activity it opened as MainActivity. Idling the
     * main looper lets the first screen attach before the caller looks at it.
     */
    static MainActivity startApp(int userId) throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the splash screen starts.
        ctx.getSharedPreferences(ctx.getString(R.string.pref_default), 0).edit()
                .putBoolean(ctx.getString(R.string.pref_default_notregistered), false)
                .putString(ctx.getString(R.string.pref_userID), Integer.toString(userId))
                .putBoolean(ctx.getString(R.string.pref_did_tutorial), true).commit();
        ctx.getSharedPreferences(ctx.getString(R.string.pref_device), 0).edit()
                .putString(ctx.getString(R.string.pref_device_l), "C0:11:22:33:44:01")
                .putString(ctx.getString(R.string.pref_device_r), "C0:11:22:33:44:02").commit();
        UserDataUtil.newIncetance(ctx);
        UserDataUtil.saveUserInfo(userId, "", "Kim", true, 175.0, 70.0, "US", 30, "", "", "", "", "", true);
        AndroidHost.startBleService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // openNext hands back the activity the splash screen started; the cast holds only while
        // these preferences lead to the main screen.
        MainActivity main = (MainActivity) AndroidHost.openNext();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicks every drawer row whose label equals the given title string. Rows are built from the
     * adapter's getView, not taken from the list's children, so each item is reachable whether or
     * not it is laid out. If no label matches, nothing is clicked. After idling, returns whatever
     * fragment is in the main container.
     */
    static Fragment open(MainActivity main, int title)
    {
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (((TextView) row.findViewById(R.id.navi_item_text)).getText().toString().equals(main.getString(title)))
            {
                drawer.performItemClick(row, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * One day's counts with a goal of 10000, keyed by the %tF date string (yyyy-MM-dd).
     * TrackingFragmentTest queries the same string as timestamp. copyToRealmOrUpdate replaces a
     * row with the same key.
     */
    private static void add(Realm realm, Calendar day, int steps, int cycles)
    {
        realm.copyToRealmOrUpdate(new ActivityCount(String.format("%tF", day), day.getTime(), steps, cycles, (byte) 0, (byte) 0, 10000, false));
    }

    /**
     * Clicks the given bar in each child page whose user-visible hint is set, meaning the page the
     * pager is showing. Then joins walk, cycle, total steps and the walk progress bar's maximum
     * with spaces. For example, a day of 1200 steps and 300 cycles under a 10000 goal reads "1200
     * 300 1500 10000".
     */
    private static String tap(Fragment record, int bar)
    {
        for (Fragment page : record.getChildFragmentManager().getFragments())
        {
            if (page != null && page.getUserVisibleHint())
            {
                // graph_cont holds the chart as its first child, and the chart's children are the
                // bars in order.
                ViewGroup chart = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.graph_cont)).getChildAt(0);
                chart.getChildAt(bar).performClick();
            }
        }
        View v = record.getView();
        return ((TextView) v.findViewById(R.id.record_selected_text_walk)).getText() + " " + ((TextView) v.findViewById(R.id.record_selected_text_cycle)).getText()
                + " " + ((TextView) v.findViewById(R.id.record_step)).getText() + " " + ((ProgressBar) v.findViewById(R.id.record_progress_walk)).getMax();
    }

    @Test
    public void historyPagesByWeekMonthAndYearAndTapShowsTheBar() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // Deleting the store first keeps rows from earlier tests out of the charts.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Calendar today = midnight(0);
        Calendar weekAgo = midnight(7);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        add(realm, today, 1200, 300);
        add(realm, weekAgo, 2000, 0);
        realm.commitTransaction();
        realm.close();

        Fragment record = open(startApp(), R.string.title_fragment_Record);
        ViewPager pager = (ViewPager) record.getView().findViewById(R.id.record_graph);
        // Rows reaching seven days back span two week pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Week bars start at index 0 for Sunday, whose DAY_OF_WEEK is 1, so subtracting one picks
        // today's bar. The third field is 1200 + 300 = 1500.
        assertEquals("1200 300 1500 10000", tap(record, today.get(Calendar.DAY_OF_WEEK) - 1));
        TextView distance = (TextView) record.getView().findViewById(R.id.record_distance);
        assertTrue(distance.getText().toString().matches("\\d+\\.\\d km / \\d+\\.\\d kcal"));

        // Page 0 is the earlier week, holding the row from seven days back.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000 0 2000 10000", tap(record, weekAgo.get(Calendar.DAY_OF_WEEK) - 1));

        // header_3 switches the range. The first click shows a month whose bars are weeks of the
        // month; the second shows a year whose bars are months from index 0.
        View next = record.getView().findViewById(R.id.header_3);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tap(record, today.get(Calendar.WEEK_OF_MONTH) - 1).startsWith("1200 300 1500 "));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The week-old row adds to this month's bar only if it lies in the same month. On the 3rd
        // it falls in the previous month, so 1200 steps are shown instead of 3200.
        int steps = 1200 + (weekAgo.get(Calendar.MONTH) == today.get(Calendar.MONTH) ? 2000 : 0);
        assertTrue(tap(record, today.get(Calendar.MONTH)).startsWith(steps + " 300 " + (steps + 300) + " "));
    }

    @Test
    public void theEarlierWeekPageEndsWithItsOwnDay() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        for (int back = 0; back < 8; back++)
        {
            // Eight days where the count falls with age: today has 800 steps and seven days back
            // has 100.
            add(realm, midnight(back), 100 * (8 - back), 0);
        }
        realm.commitTransaction();
        realm.close();

        MainActivity main = startApp();
        // A week page built for today shows the seven days ending today. Bar 0 is six days back
        // with 100 * (8 - 6) = 200 steps, bar 6 is today with 800, and the eighth day's 100 steps
        // are left out.
        Fragment week = RecordInnerWeekFragment.newInstance(midnight(0).getTime());
        // commitNow attaches the page synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, week).commitNow();
        ViewGroup chart = (ViewGroup) ((ViewGroup) week.getView().findViewById(R.id.record_graph)).getChildAt(0);
        assertEquals("200 800", ((Bar) chart.getChildAt(0)).getmValue() + " " + ((Bar) chart.getChildAt(6)).getmValue());
    }

    /**
     * Local midnight daysBack days before now: the time fields are cleared first, then the days
     * are subtracted.
     */
    private static Calendar midnight(int daysBack)
    {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        return day;
    }

    /**
     * Joins the name, time, difficulty and kcal texts of each list row with commas, one row after
     * another. For example, "Swimming,30min,Hard,404 kcal," is a single row.
     */
    private static String rows(Fragment record)
    {
        ListView list = (ListView) record.getView().findViewById(R.id.record_list);
        String text = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.record_exer_name, R.id.record_exer_time, R.id.record_exer_difficulty, R.id.record_exer_kcal})
            {
                text += ((TextView) row.findViewById(id)).getText() + ",";
            }
        }
        return text;
    }

    @Test
    public void exercisesOfTheShownRangeAreListedWithTheirKcal() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        // The golf row is forty days old, outside today, and never shows in any of the three
        // ranges checked below.
        realm.copyToRealm(new ExerciseData(midnight(40).getTime(), "GOLF", 60, 50));
        realm.copyToRealm(new ExerciseData(midnight(0).getTime(), "SWIMMING", 30, 100));
        realm.copyToRealm(new ExerciseData(midnight(0).getTime(), "YOGA", 60, 0));
        realm.commitTransaction();
        realm.close();

        Fragment record = open(startApp(), R.string.title_fragment_Record);
        // Today's two exercises, in the order they were stored, with names and levels as the
        // screen formats them.
        String today = "Swimming,30min,Hard,404 kcal,Yoga,60min,Easy,183 kcal,";
        assertEquals(today, rows(record));
        tap(record, midnight(0).get(Calendar.DAY_OF_WEEK) - 1);
        // Basal kcal counts only the hours passed today: the male basal rate for 70 kg, 175 cm,
        // age 30 times the current hour over 24. The shown total truncates to one decimal: (basal
        // + 404 + 183) * 10 is cast to int and divided by 10. There are no steps, so the distance
        // is 0.0 km.
        double basal = Calculator.calcMaleBasalMetabolismKCal(70, 175, 30) * Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 24.0;
        assertEquals("0.0 km / " + (int) ((basal + 404 + 183) * 10) / 10.0 + " kcal", ((TextView) record.getView().findViewById(R.id.record_distance)).getText().toString());

        // Month range, then year range; the list stays at today's two rows after each switch.
        record.getView().findViewById(R.id.header_3).performClick();
        assertEquals(today, rows(record));
        record.getView().findViewById(R.id.header_3).performClick();
        assertEquals(today, rows(record));
    }

    @Test
    public void monthPageRowsCoverTheirWeeks() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Calendar first = midnight(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        int monthsBack = 0;
        // Steps back a month at a time until the 1st falls on a Sunday. That month's first week
        // row then starts exactly on the 1st.
        while (first.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            first.add(Calendar.MONTH, -1);
            monthsBack++;
        }
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        add(realm, first, 100, 0);
        realm.commitTransaction();
        realm.close();

        RecordFragment record = (RecordFragment) open(startApp(), R.string.title_fragment_Record);
        record.getView().findViewById(R.id.header_3).performClick();
        // Month pages run oldest first with the current month last, so the seeded month sits
        // monthsBack pages before the end.
        int page = monthsBack == 0 ? 0 : ((ViewPager) record.getView().findViewById(R.id.record_graph)).getAdapter().getCount() - 1 - monthsBack;
        Date from = new Date(), to = new Date();
        // getPeriod fills from and to for one row of a page and returns its length in days. Here
        // the first row starts on the seeded Sunday and spans 7 days.
        assertEquals(7, record.getPeriod(from, to, page, 0));
        assertEquals(first.getTime(), from);
        // The last row ends on the 1st of the next month, so the rows leave no gap at the month's
        // end. For example, a 30-day month starting on a Sunday has 5 rows, the fifth covering the
        // 29th and 30th.
        int rows = first.getActualMaximum(Calendar.WEEK_OF_MONTH);
        record.getPeriod(from, to, page, rows - 1);
        first.add(Calendar.MONTH, 1);
        assertEquals(first.getTime(), to);
    }
}
