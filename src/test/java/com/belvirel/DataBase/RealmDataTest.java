/*
 * Checks the Realm behaviour the app's model classes rely on. This covers transactions that are
 * cancelled or left open when the Realm closes, upserts keyed by day, date-range queries and
 * sorting, and restoring rows from JSON shaped like a backup. Each test opens a Realm built like
 * the app's own, deleting its file first, and closes it afterwards. The helpers build a midnight
 * Date within one fixed month and save one ActivityCount per day, each in its own transaction.
 */
package com.belvirel.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belvirel.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * The rules the app's records rest on, through its own model classes.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmDataTest
{
    private RealmConfiguration config;
    private Realm realm;

    @Before
    public void open()
    {
        // as StateHelper.setRealmConfiguration builds it (StateHelper is not in the build yet)
        Context context = RuntimeEnvironment.getApplication();
        // The encryption key, file name and schema version all come from app resources. The key is
        // the resource string's bytes in the platform default charset.
        config = new RealmConfiguration.Builder(context).deleteRealmIfMigrationNeeded()
                .encryptionKey(context.getString(R.string.pref_DB_encode_key).getBytes())
                .name(context.getString(R.string.pref_DB_fileName))
                .schemaVersion(context.getResources().getInteger(R.integer.pref_DB_Version)).build();
        // Deleting first means no rows carry over from an earlier test.
        Realm.deleteRealm(config);
        realm = Realm.getInstance(config);
    }

    @After
    public void close()
    {
        realm.close();
    }

    private static Date day(int d)
    {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so two calls with the same d give equal Dates, which the
        // equality and range queries below depend on.
        c.clear();
        c.set(2024, Calendar.MARCH, d);
        return c.getTime();
    }

    private void saveDay(int d, int steps)
    {
        realm.beginTransaction();
        // Only a d from 1 to 9 gives a two-digit day in the key string.
        realm.copyToRealmOrUpdate(new ActivityCount("2024-03-0" + d, day(d), steps, 0, (byte) 0, (byte) 0, 10000, false));
        realm.commitTransaction();
    }

    @Test
    public void cancelOrCloseInsideATransactionLeavesNothingBehind()
    {
        realm.beginTransaction();
        realm.copyToRealm(new ImpulseData(day(1).getTime(), day(1), 3, 4));
        realm.commitTransaction();

        // BalanceFragment: the stored row, changed in a transaction that is cancelled
        ImpulseData stored = realm.where(ImpulseData.class).equalTo("timestamp", day(1).getTime()).findFirst();
        realm.beginTransaction();
        // Cancelling must undo both the field change on an existing row and the new empty row.
        stored.setShock_l(9);
        realm.createObject(ImpulseData.class);
        realm.cancelTransaction();
        assertEquals(3, realm.where(ImpulseData.class).findFirst().getShock_l());
        assertEquals(1, realm.where(ImpulseData.class).count());

        // ExerciseFragment: a zero-length exercise throws and closes without cancelling
        realm.beginTransaction();
        realm.createObject(ExerciseData.class).setDate(day(1));
        // Closing with the transaction still open must discard the new row, because the reopened
        // instance is expected to find none.
        realm.close();
        realm = Realm.getInstance(config);
        assertEquals(0, realm.where(ExerciseData.class).count());
    }

    @Test
    public void upsertOnTheSameDayReplacesThatDay()
    {
        saveDay(1, 100);
        saveDay(2, 200);
        // Saving day 1 again updates its row instead of adding a third. Two rows remain, and the
        // first one, day 1, now holds 150.
        saveDay(1, 150);
        RealmResults<ActivityCount> all = realm.where(ActivityCount.class).findAll();
        assertEquals(2, all.size());
        assertEquals(150, all.get(0).getStep_count());

        // GoalFragment.resetNotify upserts a record without a day: refused, so the caller cancels
        realm.beginTransaction();
        try
        {
            // A default ActivityCount has no key value, so the upsert throws. The catch cancels to
            // close the transaction, and the count then shows that nothing was added.
            realm.copyToRealmOrUpdate(new ActivityCount());
            fail();
        }
        catch (IllegalArgumentException expected)
        {
            realm.cancelTransaction();
        }
        assertEquals(2, realm.where(ActivityCount.class).count());
    }

    @Test
    public void dateRangesIncludeBothEndsAndDescendingPutsTheNewestFirst()
    {
        // The days are saved out of order (3, 1, 5, 2, 4), so the checks can tell insertion order
        // apart from date order.
        for (int d : new int[]{3, 1, 5, 2, 4})
        {
            saveDay(d, d);
        }
        // between includes both ends, so days 2 through 4 give three rows.
        RealmResults<ActivityCount> week = realm.where(ActivityCount.class).between("date", day(2), day(4)).findAll();
        assertEquals(3, week.size());
        // in the order they were stored
        assertEquals(day(3), week.get(0).getDate());
        assertEquals(day(2), week.get(1).getDate());
        assertEquals(day(4), week.get(2).getDate());

        RealmResults<ActivityCount> all = realm.where(ActivityCount.class).findAll();
        all.sort("date", Sort.DESCENDING);
        assertEquals(day(5), all.first().getDate());
        // Taking the first row of a descending sort at or below day 4 gives the latest day not
        // after it, which here is day 4 itself.
        assertEquals(day(4), realm.where(ActivityCount.class).lessThanOrEqualTo("date", day(4))
                .findAllSorted("date", Sort.DESCENDING).get(0).getDate());
        // A day with no row gives null rather than an exception.
        assertNull(realm.where(ActivityCount.class).equalTo("date", day(6)).findFirst());
    }

    @Test
    public void aBackupsJsonRestoresTheSameRows() throws Exception
    {
        saveDay(1, 1234);
        realm.beginTransaction();
        MissionData mission = realm.createObject(MissionData.class);
        mission.setId(5);
        mission.setTitle("goal");
        realm.commitTransaction();

        // written as SettingFragment.BackupDB writes them
        ActivityCount a = realm.where(ActivityCount.class).findFirst();
        // The JSON field names match the model fields. The date is written as epoch milliseconds,
        // which createAllFromJson reads back into a Date.
        JSONArray days = new JSONArray().put(new JSONObject().put("timestamp", a.getTimestamp())
                .put("date", a.getDate().getTime()).put("step_count", a.getStep_count())
                .put("shock_l", a.getShock_l()).put("successGoal", a.isSuccessGoal()));
        JSONArray missions = new JSONArray().put(new JSONObject().put("id", mission.getId())
                .put("title", mission.getTitle()).put("condition", mission.getCondition()));

        Realm.deleteRealm(config);
        realm.beginTransaction();
        // Both arrays are restored inside one write transaction, which Realm requires for
        // createAllFromJson.
        realm.createAllFromJson(ActivityCount.class, new ByteArrayInputStream(days.toString().getBytes("UTF-8")));
        realm.createAllFromJson(MissionData.class, new ByteArrayInputStream(missions.toString().getBytes("UTF-8")));
        realm.commitTransaction();

        // The restored day is found by its Date and must keep the original key string and step
        // count.
        ActivityCount restored = realm.where(ActivityCount.class).equalTo("date", day(1)).findFirst();
        assertEquals("2024-03-01", restored.getTimestamp());
        assertEquals(1234, restored.getStep_count());
        assertEquals(5, realm.where(MissionData.class).findFirst().getId());
        assertEquals("goal", realm.where(MissionData.class).findFirst().getTitle());
    }
}
