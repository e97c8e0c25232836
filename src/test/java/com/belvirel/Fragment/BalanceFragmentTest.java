package com.belvirel.Fragment;

import static com.belvirel.Fragment.RecordFragmentTest.open;
import static com.belvirel.Fragment.RecordFragmentTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.StubInsole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubInsole.Adapter.class)
public class BalanceFragmentTest
{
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
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        StubInsole left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        StubInsole right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        left.impulse = 7;
        right.impulse = 4;
        LocalDate today = LocalDate.now(), lastSync = today.minusDays(40);
        left.days.put(lastSync.plusDays(1), new int[]{0, 0, 5});
        right.days.put(lastSync.plusDays(1), new int[]{0, 0, 9});
        StubInsole.install(left, right);
        SharedPreferences device = ctx.getSharedPreferences(ctx.getString(R.string.pref_device), 0);
        String syncDay = ctx.getString(R.string.pref_device_impulse_last_sync_day);
        device.edit().putLong(syncDay, millis(lastSync)).commit();

        MainActivity main = startApp();
        Fragment balance = open(main, R.string.title_fragment_Balance);
        String done = ctx.getString(R.string.trf_sync_data_complete);
        assertTrue(StubInsole.await(() -> done.equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertEquals(millis(today.minusDays(1)), device.getLong(syncDay, 0));
        assertEquals(7, device.getInt(ctx.getString(R.string.pref_impulse_l), 0));
        assertEquals(4, device.getInt(ctx.getString(R.string.pref_impulse_r), 0));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        assertEquals(7, impulse(realm, today).getShock_l());
        assertEquals(9, impulse(realm, lastSync.plusDays(1)).getShock_r());
        assertEquals(0, impulse(realm, today.minusDays(1)).getShock_l());
        realm.close();
        Fragment current = balance.getChildFragmentManager().getFragments().get(1);
        assertEquals("7.0", ((TextView) current.getView().findViewById(R.id.left)).getText().toString());

        left.impulse = 12;
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_menual_sync, 0);
        assertTrue(StubInsole.await(() -> device.getInt(ctx.getString(R.string.pref_impulse_l), 0) == 12, 20000));
        assertTrue(StubInsole.await(() -> "12.0".equals(((TextView) current.getView().findViewById(R.id.left)).getText().toString()), 5000));
    }
}
