/*
 * Checks Balance's week page under Japanese resources, with one Monday of impulse data seeded in
 * Realm. openWithMonday stores 420 for the left foot and 0 for the right on this week's Monday,
 * together with that day's step count. It then opens Balance and returns the first child page. The
 * tests read the day circles, the averages, the advice text and the values shown after tapping
 * Monday's circle.
 */
package com.belvirel.Fragment;

import static com.belvirel.Fragment.BalanceFragmentTest.millis;
import static com.belvirel.Fragment.RecordFragmentTest.open;
import static com.belvirel.Fragment.RecordFragmentTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class BalanceGraphFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    private static String text(View page, int id)
    {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Balance opened with 420 : 0 stored for this week's Monday, which had these steps; returns the week page. */
    private static View openWithMonday(int steps) throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        // Monday of the current Monday-to-Sunday week, so on a Sunday it is six days back rather
        // than a day ahead.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        Date date = new Date(millis(monday));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        realm.copyToRealm(new ImpulseData(date.getTime(), date, 420, 0));
        realm.copyToRealm(new ActivityCount(monday.toString(), date, steps, 0, (byte) 0, (byte) 0, 10000, false));
        realm.commitTransaction();
        realm.close();
        Fragment balance = open(startApp(), R.string.title_fragment_Balance);
        return balance.getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void weekCirclesAverageTapAndAdviceInTheAppsLanguage() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // Counts the days elapsed in this week including today: 1 on Monday, up to 7 on Sunday.
        int days = LocalDate.now().getDayOfWeek().getValue();
        View page = openWithMonday(100);
        ViewGroup graph = (ViewGroup) ((FrameLayout) page.findViewById(R.id.fr_bgf_graph)).getChildAt(0);
        int shown = 0;
        // Day circles sit at the even child indices 0 to 12, and one should be visible for each
        // day so far.
        for (int i = 0; i < 14; i += 2)
        {
            shown += graph.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(days, shown);
        // Averages use integer division over the elapsed days. For example, on a Wednesday 420 / 3
        // = 140, shown as 140 left, 0 right and a difference of 140.
        assertEquals(420 / days + " 0 " + 420 / days, text(page, R.id.tv_bgf_info_var_value_left) + " "
                + text(page, R.id.tv_bgf_info_var_value_right) + " " + text(page, R.id.tv_bgf_info_differ_value));
        // The advice is compared with the Japanese resource text. It may appear after the page
        // itself, hence the wait.
        assertTrue(StubInsole.await(() -> text(page, R.id.tv_bgf_explain_text).equals("左右の差が大きいです。ケアが必要です。"), 10000));

        // Tapping Monday's circle switches the info panel to that day alone: 420 against 0, a
        // difference of 420, the left-unbalanced header and Monday's date label.
        graph.getChildAt(0).performClick();
        assertEquals("420 0 420 " + ctx.getString(R.string.bgf_info_unbalance_left), text(page, R.id.tv_bgf_info_var_value_left) + " "
                + text(page, R.id.tv_bgf_info_var_value_right) + " " + text(page, R.id.tv_bgf_info_differ_value) + " "
                + text(page, R.id.tv_bgf_info_differ_header));
        assertEquals(ctx.getString(R.string.bgf_info_header_date_mon), text(page, R.id.tv_bgf_info_header2));
    }

    @Test
    public void aDayWithoutStepsOrCyclesCountsAsBalancedAndGetsTheFirstAdvice() throws Exception
    {
        // With 0 steps, Monday's stored 420 does not make the day unbalanced, so the first advice
        // text is expected.
        View page = openWithMonday(0);
        assertTrue(StubInsole.await(() -> text(page, R.id.tv_bgf_explain_text).equals("左右のバランスは良好です。"), 10000));
        ((ViewGroup) ((FrameLayout) page.findViewById(R.id.fr_bgf_graph)).getChildAt(0)).getChildAt(0).performClick();
        // Monday reads 0 on both sides even though 420 was stored, and the balanced circle is the
        // one shown.
        assertEquals("0 0", text(page, R.id.tv_bgf_info_var_value_left) + " " + text(page, R.id.tv_bgf_info_var_value_right));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fr_bgf_info_differ_circle_normal).getVisibility());
    }
}
