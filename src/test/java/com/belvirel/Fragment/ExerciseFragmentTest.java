/*
 * Tests logging an exercise. Confirming an empty work time shows a toast, and saving then stores
 * nothing. Swimming, easy, yesterday at 7:30 and 1 h 30 min are then picked through the pager and
 * the dialogs, and saving stores one matching ExerciseData and puts a new ExerciseFragment in
 * place. A second test checks that the help dialog appears on the first visit only and again from
 * the menu. The click helper idles the main looper after each click so that posted dialogs and
 * transactions have run.
 */
package com.belvirel.Fragment;

import static com.belvirel.Fragment.RecordFragmentTest.open;
import static com.belvirel.Fragment.RecordFragmentTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.Dialogs.HelpDialog;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.NumberPicker;
import com.belvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import io.realm.Realm;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest
{
    private static void click(View v)
    {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The field view itself is not the click target. Its parent row opens the picker.
     */
    private static View row(Fragment exercise, int id)
    {
        return (View) exercise.getView().findViewById(id).getParent();
    }

    @Test
    public void logAnExercise() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        MainActivity main = startApp();
        Fragment exercise = open(main, R.string.title_fragment_Exercise);
        // The first-visit help dialog is dismissed, so the following getLatestDialog calls see
        // only the pickers.
        ShadowDialog.getLatestDialog().dismiss();

        click(exercise.getView().findViewById(R.id.exercise_select).findViewById(R.id.exercise_select_2));
        click(row(exercise, R.id.exercise_work));
        // Confirming the work dialog without changing it gives zero time, which raises the
        // exer_null toast.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ctx.getString(R.string.exer_null), ShadowToast.getTextOfLatestToast());
        click(exercise.getView().findViewById(R.id.exercise_save));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        // The save that follows writes no record.
        assertEquals(0, realm.where(ExerciseData.class).findAll().size());

        // The fragment is looked up again from the container, and the rest of the test uses that
        // instance.
        exercise = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ViewPager pager = (ViewPager) exercise.getView().findViewById(R.id.exercise_select);
        // Exercise 1 on the first page and then exercise 7 on the second page are both clicked.
        // The saved SWIMMING shows that the last pick wins.
        click(pager.getChildAt(0).findViewById(R.id.exercise_select_1));
        pager.setCurrentItem(1);
        // Child index 1 is the pager's second page, which exists after setCurrentItem(1).
        click(exercise.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.exercise_select_7));
        click(exercise.getView().findViewById(R.id.easy));

        click(row(exercise, R.id.exercise_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's maximum is not after now, so future days cannot be chosen.
        assertTrue(date.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are zero-based, as is DatePicker's month, so day's fields pass straight
        // through.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(row(exercise, R.id.exercise_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        click(row(exercise, R.id.exercise_work));
        AlertDialog work = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) work.findViewById(R.id.hour)).setValue(1);
        ((NumberPicker) work.findViewById(R.id.minuet)).setValue(30);
        // 1 hour and 30 minutes are stored as a work time of 90, in minutes.
        click(work.getButton(DialogInterface.BUTTON_POSITIVE));
        click(exercise.getView().findViewById(R.id.exercise_save));

        RealmResults<ExerciseData> saved = realm.where(ExerciseData.class).findAll();
        assertEquals(1, saved.size());
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 30);
        // Only the date, hour and minute are compared, through %tF %<tR, so the seconds of the
        // stored date do not matter.
        assertEquals(String.format("%tF %<tR", day), String.format("%tF %<tR", saved.get(0).getDate()));
        // Easy is stored as difficulty 0.
        assertEquals("SWIMMING 0 90", saved.get(0).getExcercise() + " " + saved.get(0).getDifficulty() + " " + saved.get(0).getWorkTime());
        realm.close();
        Fragment after = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(after instanceof ExerciseFragment);
        // After a save, a new ExerciseFragment instance replaces the one that was used.
        assertNotSame(exercise, after);
    }

    @Test
    public void helpShowsOnTheFirstVisitAndFromTheMenu() throws Exception
    {
        MainActivity main = startApp();
        open(main, R.string.title_fragment_Exercise);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof HelpDialog && first.isShowing());
        assertEquals(main.getString(R.string.exercise_help_text), ((TextView) first.findViewById(R.id.tv_help_text1)).getText().toString());
        click(first.findViewById(R.id.btn_close));
        // Leaving for Record and coming back shows no new dialog: the latest dialog is still the
        // first one.
        open(main, R.string.title_fragment_Record);
        open(main, R.string.title_fragment_Exercise);
        assertSame(first, ShadowDialog.getLatestDialog());
        // The menu's help item shows a help dialog again on demand.
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
