package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Dialogs.HelpDialog;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest
{
    @Rule
    public final StubWebService service = new StubWebService();

    private static String page(MainActivity main)
    {
        WebView view = (WebView) main.findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL data = view == null ? null : shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    @Config(qualifiers = "ja")
    public void rankingOfTheAppsLanguageShowsAfterLoggingInAgainWithHelpOnTheFirstVisit() throws Exception
    {
        MainActivity main = RecordFragmentTest.startApp(service.addUser("F-1", "Mina"));
        RecordFragmentTest.open(main, R.string.title_fragment_Ranking);
        // no session yet: the service answers "\t-11", the screen logs in and opens itself again
        assertTrue(StubInsole.await(() -> page(main).contains("今日のランキング"), 10000));
        assertTrue(page(main).contains("<b>Mina "));
        int help = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            help += dialog instanceof HelpDialog ? 1 : 0;
        }
        assertEquals(1, help);
    }

    @Test
    public void anAccountTheServiceDoesNotKnowIsAskedToLogIn() throws Exception
    {
        MainActivity main = RecordFragmentTest.startApp(7);
        RecordFragmentTest.open(main, R.string.title_fragment_Ranking);
        assertTrue(StubInsole.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.login_require_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        assertEquals("", page(main));
    }
}
