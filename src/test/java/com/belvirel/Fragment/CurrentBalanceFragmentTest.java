/*
 * Tests the balance verdict page, which is built from today's single left/right impulse record.
 * The tests check the verdict, the numbers and how the help page opens and closes. Touching the
 * avatar's head opens a self-check dialog, and a choice there starts the Care activity with that
 * muscle's name, image and stretching guide. Editing the Realm record and calling setData changes
 * the verdict. openWith wipes Realm, stores the record and starts the app afresh for each test. It
 * leaves the activity in main.
 */
package com.belvirel.Fragment;

import static com.belvirel.Fragment.BalanceFragmentTest.millis;
import static com.belvirel.Fragment.RecordFragmentTest.open;
import static com.belvirel.Fragment.RecordFragmentTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvirel.Activities.CareActivity;
import com.belvirel.Activities.MainActivity;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Dialogs.SelfCheckDialog;
import com.belvirel.Helper.State.SelfCheckImg;
import com.belvirel.Helper.State.SelfCheckMucleName;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class CurrentBalanceFragmentTest
{
    /**
     * Set by openWith, so the tests can read strings, press back and query the fragment manager
     * afterwards.
     */
    private MainActivity main;

    /** Balance opened from the drawer with today's impulses stored; returns its verdict page. */
    private Fragment openWith(int left, int right) throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // The wiped Realm makes the stored ImpulseData the only one, so findFirst in the last test
        // edits exactly it.
        Realm.deleteRealm(StateHelper.getRealmConfiguration(ctx));
        Date today = new Date(millis(LocalDate.now()));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(ctx));
        realm.beginTransaction();
        // Both the key and the date come from the start of today through millis(LocalDate.now()).
        realm.copyToRealm(new ImpulseData(today.getTime(), today, left, right));
        realm.commitTransaction();
        realm.close();
        main = startApp();
        // The verdict page is taken by its index among the Balance fragment's children, so it
        // depends on the order in which they were added.
        return open(main, R.string.title_fragment_Balance).getChildFragmentManager().getFragments().get(1);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void verdictLeansRightAndBackClosesTheHelpPage() throws Exception
    {
        // Left 4 against right 7 gives a balance of -3.0, that is left minus right, and the page
        // shows the right-leaning verdict with its longer-right explanation.
        View page = openWith(4, 7).getView();
        assertEquals(main.getString(R.string.balabce_right) + " 4.0 7.0 -3.0 " + main.getString(R.string.balance_line_2_longer_right),
                text(page, R.id.balance_score) + " " + text(page, R.id.left) + " " + text(page, R.id.right) + " "
                        + text(page, R.id.balance) + " " + text(page, R.id.balance_text2));
        View help = page.findViewById(R.id.balance_help_page);
        page.findViewById(R.id.balance_help_page_btn).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        // Back first closes the open help page instead of leaving Balance, so the main container
        // still holds BalanceFragment.
        main.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BalanceFragment);
        page.findViewById(R.id.balance_help_page_btn).performClick();
        // The help page's own button closes it as well.
        page.findViewById(R.id.balance_help_btn).performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void touchedBodyPartOpensItsSelfCheckThenCareAndItsStretchingGuide() throws Exception
    {
        // Left 9 against right 2 only sets up the page here. Child index 1 of the verdict page is
        // the avatar.
        Fragment current = openWith(9, 2);
        View avatar = current.getChildFragmentManager().getFragments().get(1).getView();
        View head = avatar.findViewById(R.id.balance_check_head);
        // ACTION_DOWN at (1, 1) shows the head label. The matching ACTION_UP then opens the
        // self-check dialog.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, head.findViewById(R.id.balance_check_text_head).getVisibility());
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        SelfCheckDialog dialog = (SelfCheckDialog) ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.self_check_text_1, R.id.self_check_text_2, R.id.self_check_text_3})
        {
            // Each of the dialog's three lines must carry text.
            assertFalse(text(dialog.getWindow().getDecorView(), id).isEmpty());
        }
        // Choosing the third line dismisses the dialog and starts Care.
        dialog.findViewById(R.id.self_check_3).performClick();
        assertFalse(dialog.isShowing());

        CareActivity care = (CareActivity) AndroidHost.openNext();
        // The third choice lands on entry 1 of the head arrays, both for the name in the current
        // locale's language and for the image resource.
        assertEquals(new SelfCheckMucleName(StateHelper.getCurrLocale().getLanguage()).head[1], text(care.getWindow().getDecorView(), R.id.care_mucle_name));
        assertEquals(SelfCheckImg.head[1], shadowOf(care.findViewById(R.id.care_mucle_img).getBackground()).getCreatedFromResId());
        View guide = care.findViewById(R.id.stretching_container);
        care.findViewById(R.id.care_stretching_open).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Back hides the open stretching guide without finishing Care. Only btn_back finishes it.
        care.onBackPressed();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(care.isFinishing());
        care.findViewById(R.id.btn_back).performClick();
        assertTrue(care.isFinishing());

        // the fifth bottom-calf muscle, as its self-check line opens Care, in English: the toe-grip exercise
        Intent toes = new Intent(main, CareActivity.class).putExtra(main.getString(R.string.care_mussle), 4)
                .putExtra(main.getString(R.string.care_part), 4);
        // setup runs the activity through create, start and resume, so the stretching description
        // is filled in before it is read.
        care = Robolectric.buildActivity(CareActivity.class, toes).setup().get();
        assertEquals("Practice grabbing objects with your toes.", text(care.getWindow().getDecorView(), R.id.stretching_desc));
    }

    @Test
    public void differenceOfTwoLeansAndOnlyABalancedVerdictExpandsItsText() throws Exception
    {
        // Left 3 against right 1 differs by two, which still leans left, and tapping the text does
        // not expand it.
        CurrentBalanceFragment current = (CurrentBalanceFragment) openWith(3, 1);
        View page = current.getView();
        assertEquals(main.getString(R.string.balabce_left), text(page, R.id.balance_score));
        page.findViewById(R.id.text_cont).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.extendText).getVisibility());

        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(main));
        realm.beginTransaction();
        // Lowering the left count to 2 against right 1 leaves a difference of one, which the page
        // counts as balanced.
        realm.where(ImpulseData.class).findFirst().setShock_l(2);
        realm.commitTransaction();
        realm.close();
        // The page does not follow Realm changes by itself, so setData is called to re-read the
        // record.
        current.setData();
        assertEquals(main.getString(R.string.balabce_regular), text(page, R.id.balance_score));
        page.findViewById(R.id.text_cont).performClick();
        // Only the balanced verdict expands its extra text on a tap.
        assertEquals(View.VISIBLE, page.findViewById(R.id.extendText).getVisibility());
    }
}
