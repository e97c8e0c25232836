/*
 * Tests the point screen against the stub web service. A user with one completed entry starts with
 * a balance of 100. The terms panel loads a bundled HTML page, and the join button opens a
 * browser. The shop ID field refuses text with a hyphen. Submitting asks for confirmation,
 * confirming exchanges the whole balance, and a second submit at 0 is refused with the minimum
 * message.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    /**
     * Returns an empty string until the balance view exists, so the await polls can start before
     * the screen is built.
     */
    private static String balance(MainActivity main)
    {
        TextView now = (TextView) main.findViewById(R.id.point_now);
        return now == null ? "" : now.getText().toString();
    }

    /**
     * Submits and returns the message of the dialog that pops up, which is either the confirmation
     * or the refusal.
     */
    private static String submit(MainActivity main)
    {
        main.findViewById(R.id.point_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wholeBalanceIsExchangedAfterConfirmingAndLessThan100IsRefused() throws Exception
    {
        int id = service.addUser("F-2", "Dana");
        // The completion given to this user is what makes the balance read 100 once the screen
        // loads.
        service.complete(id, 3, "2024-04-30");
        MainActivity main = RecordFragmentTest.startApp(id);
        RecordFragmentTest.open(main, R.string.title_fragment_point);
        assertTrue(StubInsole.await(() -> balance(main).equals("100"), 10000));

        main.findViewById(R.id.point_term).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.point_term_cont).getVisibility());
        WebView terms = (WebView) main.findViewById(R.id.point_term_info);
        assertEquals("file:///android_asset/html/point_term.html", shadowOf(terms).getLastLoadedUrl());
        // Opening and closing the asset fails with an exception if the bundled terms page is
        // missing.
        main.getAssets().open("html/point_term.html").close();
        main.findViewById(R.id.point_join).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://solemart.example/m2/mem/join.php", browser.getAction() + " " + browser.getData());

        main.findViewById(R.id.point_exchange).performClick();
        EditText shop = (EditText) main.findViewById(R.id.point_shop_id);
        shop.setText("shop-7");
        // A shop ID with a hyphen is refused as a whole and the field stays empty, not merely
        // stripped of the hyphen.
        assertEquals("", shop.getText().toString());
        shop.setText("shop7");
        ((EditText) main.findViewById(R.id.point_shop_name)).setText("Dana");
        // The confirmation lists the entered ID and name on two lines.
        assertEquals("ID : shop7\n이름 : Dana", submit(main));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the balance falls to 0, so the whole 100 was exchanged.
        assertTrue(StubInsole.await(() -> balance(main).equals("0"), 10000));
        // With 0 points left, a new submit is refused because exchanges start at 100 points.
        assertEquals("포인트는 100point 이상부터 전환할 수 있습니다", submit(main));
    }
}
