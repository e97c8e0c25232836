/*
 * Tests the settings screen: the notification switches, the activity and balance resets, and
 * backup and restore through the web service. The app is started and the screen opened with
 * RecordFragmentTest's helpers. The stub service records what the app sends and holds the backup,
 * and StubInsole objects play the paired insoles where a reset needs a connection. The helpers
 * read and write the Realm store and the device preferences directly. confirm clicks a settings
 * item and accepts the alert it raises. emptyRecords clears the store before every test.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Date today = StateHelper.getTodayDate();
    /**
     * Yesterday is exactly 86400000 ms, 24 hours, before today's date.
     */
    private final Date yesterday = new Date(today.getTime() - 86400000L);

    @Before
    public void emptyRecords()
    {
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
    }

    /**
     * The ActivityCount stored for exactly that date, or null when there is none.
     */
    private ActivityCount day(Date date)
    {
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        ActivityCount row = realm.where(ActivityCount.class).equalTo("date", date).findFirst();
        realm.close();
        return row;
    }

    /**
     * Writes one day with the given steps and 40 cycles, keyed by its %tF date and replacing any
     * row of that day.
     */
    private void addDay(Date date, int steps)
    {
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(new ActivityCount(String.format("%tF", date), date, steps, 40, (byte) 0, (byte) 0, 10000, false));
        realm.commitTransaction();
        realm.close();
    }

    private SharedPreferences device()
    {
        return ctx.getSharedPreferences(ctx.getString(R.string.pref_device), 0);
    }

    /**
     * Stored left and right impulse values, the ones the balance reset is checked against.
     */
    private void impulses(int left, int right)
    {
        device().edit().putInt(ctx.getString(R.string.pref_impulse_l), left).putInt(ctx.getString(R.string.pref_impulse_r), right).commit();
    }

    /**
     * Expects the click to raise an alert; presses its positive button, then idles so the
     * confirmed action runs.
     */
    private static void confirm(View screen, int item)
    {
        screen.findViewById(item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachNotificationSwitchIsStoredAndSentWithUpdateStat() throws Exception
    {
        int id = service.addUser("F-3", "Sora");
        View screen = RecordFragmentTest.open(RecordFragmentTest.startApp(id), R.string.title_fragment_Setting).getView();
        int[] switches = {R.id.setting_mission_switch, R.id.setting_goal_switch, R.id.setting_event_switch, R.id.setting_friend_switch};
        int[] keys = {R.string.pref_noti_mission, R.string.pref_noti_achievement, R.string.pref_noti_event, R.string.pref_noti_friend};
        // updateStat calls so far, then mission, event and friend as the last one sent them: none as the screen
        // opens with goal and friend on, then one after each switch
        String[] sent = {"1: true false true", "2: true false true", "3: true true true", "4: true true false"};
        String stored = "";
        assertEquals(ctx.getString(R.string.switch_on), ((TextView) screen.findViewById(R.id.setting_friend_switch_text)).getText().toString());
        // Each toggle flips one switch. Its preference is read at once, and then the service is
        // polled until the updateStat it received matches the expected line.
        for (int i = 0; i < 4; i++)
        {
            ((CompoundButton) screen.findViewById(switches[i])).toggle();
            stored += ctx.getSharedPreferences(ctx.getString(R.string.pref_default), 0).getBoolean(ctx.getString(keys[i]), false) + " ";
            final String now = sent[i];
            // The failure message is the service's last notification string, so a mismatch shows
            // what was actually sent.
            assertTrue(service.notifications(id), StubInsole.await(() -> now.equals(service.notifications(id)), 10000));
        }
        // Mission and event start off and end on; goal and friend start on and end off.
        assertEquals("true false true false ", stored);
    }

    @Test
    @Config(shadows = StubInsole.Adapter.class)
    public void resetTodayClearsBothInsolesThenTheRecordAndResetBalanceClearsTheImpulses() throws Exception
    {
        StubInsole left = new StubInsole("FG00L01", "C0:11:22:33:44:01");
        StubInsole right = new StubInsole("FG00R01", "C0:11:22:33:44:02");
        // Both insoles and today's row start at 500 steps, so the four counts summing to zero
        // below proves all were cleared.
        left.step = right.step = 500;
        StubInsole.install(left, right);
        addDay(today, 500);
        impulses(300, 280);
        MainActivity main = RecordFragmentTest.startApp();
        // Opens settings only once the BLE binder is ready and today's row shows 500, so the reset
        // finds the insoles connected.
        assertTrue(StubInsole.await(() -> MainActivity.mFGBleServiceBinder.isCommunicationReadied() && day(today).getStep_count() == 500, 20000));
        View screen = RecordFragmentTest.open(main, R.string.title_fragment_Setting).getView();

        confirm(screen, R.id.setting_data_reset_activity);
        assertTrue(StubInsole.await(() -> left.step + right.step + day(today).getStep_count() + day(today).getCycle_count() == 0, 10000));
        // counted after the reset, and kept when the insoles ack a later command (the stop of live counts the home screen sends)
        addDay(today, 120);
        MainActivity.mFGBleServiceBinder.startExercise(false);
        // await gives false when its condition never held, so the row stayed at 120 for the whole
        // 3 seconds.
        assertFalse(StubInsole.await(() -> day(today).getStep_count() != 120, 3000));

        confirm(screen, R.id.setting_data_reset_balance);
        // Both impulse values read back as 0; a missing key would yield -1 and break the sum.
        assertEquals(0, device().getInt(ctx.getString(R.string.pref_impulse_l), -1) + device().getInt(ctx.getString(R.string.pref_impulse_r), -1));
    }

    @Test
    public void withoutTheInsolesConnectedNeitherResetTouchesTheData() throws Exception
    {
        addDay(today, 500);
        impulses(300, 280);
        View screen = RecordFragmentTest.open(RecordFragmentTest.startApp(), R.string.title_fragment_Setting).getView();
        // Neither reset is confirmed with the insoles connected, because this test installs none.
        confirm(screen, R.id.setting_data_reset_activity);
        confirm(screen, R.id.setting_data_reset_balance);
        assertEquals(ctx.getString(R.string.plz_try_after_conn), ShadowToast.getTextOfLatestToast());
        // The sum 500 + 300 shows that neither today's steps nor the left impulse changed.
        assertEquals(500 + 300, day(today).getStep_count() + device().getInt(ctx.getString(R.string.pref_impulse_l), 0));
    }

    @Test
    public void recordsBalanceAndPhotoBackedUpToTheServiceComeBackOnRestore() throws Exception
    {
        int id = service.addUser("F-4", "Jun");
        ctx.getSharedPreferences(ctx.getString(R.string.pref_social_login_data), 0).edit().putString(ctx.getString(R.string.pref_userID), "F-4").commit();
        addDay(yesterday, 1234);
        addDay(today, 500);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        realm.copyToRealm(new ExerciseData(yesterday, "GOLF", 60, 50));
        realm.copyToRealm(new ImpulseData(yesterday.getTime(), yesterday, 310, 290));
        realm.commitTransaction();
        realm.close();
        impulses(11, 22);
        File photo = new File(ctx.getFilesDir(), "profile.png");
        // A small fixed byte array serves as the profile photo and is compared byte for byte after
        // the restore.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        View screen = RecordFragmentTest.open(RecordFragmentTest.startApp(id), R.string.title_fragment_Setting).getView();

        confirm(screen, R.id.setting_data_backup);
        // The backup has finished when the newest alert carries the done title.
        assertTrue(StubInsole.await(() -> ctx.getString(R.string.done).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        // the records are lost; today's row is made again, as pairing does
        emptyRecords();
        addDay(today, 0);
        impulses(0, 0);
        photo.delete();

        confirm(screen, R.id.setting_data_download);
        // Polls until both the photo file and the left impulse are back, then checks the rest of
        // the restored data.
        assertTrue(StubInsole.await(() -> photo.exists() && device().getInt(ctx.getString(R.string.pref_impulse_l), 0) == 11, 10000));
        assertEquals(1234, day(yesterday).getStep_count());
        assertEquals(22, device().getInt(ctx.getString(R.string.pref_impulse_r), 0));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Files.readAllBytes(photo.toPath()));
        realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        // Exercise and impulse rows deleted before the restore come back with their fields.
        assertEquals("GOLF 310", realm.where(ExerciseData.class).findFirst().getExcercise() + " " + realm.where(ImpulseData.class).findFirst().getShock_l());
        realm.close();
    }

    @Test
    public void aRestoreThatCannotReadTheBackupSaysItFailed() throws Exception
    {
        // The service holds a backup for this account whose bytes are not a zip archive.
        int id = service.addUser("F-5", "Min", 1, 170, 60, 30, "US", "", "not a zip".getBytes());
        addDay(yesterday, 1234);
        View screen = RecordFragmentTest.open(RecordFragmentTest.startApp(id), R.string.title_fragment_Setting).getView();

        confirm(screen, R.id.setting_data_download);
        // Waits until the newest alert is no longer the restore prompt, then requires the failure
        // title. Yesterday's local row must still hold 1234 steps.
        assertTrue(StubInsole.await(() -> !ctx.getString(R.string.restore_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        assertEquals(ctx.getString(R.string.failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1234, day(yesterday).getStep_count());
    }
}
