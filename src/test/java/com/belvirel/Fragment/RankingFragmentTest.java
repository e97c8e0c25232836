/*
 * Drives the ranking screen with Robolectric against a stubbed web service, and checks the HTML
 * the screen's WebView was last given. Each test starts the app for an account that the stub
 * knows, or for an id it does not. It opens the ranking item through RecordFragmentTest's drawer
 * helper and then waits for the page or for an alert. All page content is read through the page
 * helper.
 */
package com.belvirel.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;

import com.belvirel.Activities.MainActivity;
import com.belvirel.Dialogs.HelpDialog;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.R;
import com.belvirel.host.StubInsole;
import com.belvirel.host.StubWebService;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest
{
    /**
     * A fresh stub service per test; addUser registers an account on it and returns the numeric id
     * that startApp takes.
     */
    @Rule
    public final StubWebService service = new StubWebService();

    /**
     * Yields the data of the last loadDataWithBaseURL call. Yields an empty string when the view
     * is absent or nothing was loaded yet, so callers can use contains or equals without null
     * checks.
     */
    private static String page(MainActivity main)
    {
        WebView view = (WebView) main.findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL data = view == null ? null : shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /**
     * The ja qualifier runs the app with Japanese resources, so the heading awaited below is that
     * locale's text.
     */
    @Test
    @Config(qualifiers = "ja")
    public void rankingOfTheAppsLanguageShowsAfterLoggingInAgainWithHelpOnTheFirstVisit() throws Exception
    {
        MainActivity main = RecordFragmentTest.startApp(service.addUser("F-1", "Mina"));
        RecordFragmentTest.open(main, R.string.title_fragment_Ranking);
        // no session yet: the service answers "\t-11", the screen logs in and opens itself again
        assertTrue(StubInsole.await(() -> page(main).contains("今日のランキング"), 10000));
        // The account's name from the stub appears in bold on the page.
        assertTrue(page(main).contains("<b>Mina "));
        // Every HelpDialog shown during the test is counted. Exactly one means help appeared on
        // the first visit and not again when the screen reopened after the login.
        int help = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            help += dialog instanceof HelpDialog ? 1 : 0;
        }
        assertEquals(1, help);
        // the page is kept in the app's own storage, not where other apps can read it
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Blog/TestRanking.html").exists());
        assertTrue(new File(main.getFilesDir(), "Blog/TestRanking.html").exists());
    }

    @Test
    public void leavingBeforeTheLoginAgainIsAnsweredKeepsTheScreenTheUserOpened() throws Exception
    {
        MainActivity main = RecordFragmentTest.startApp(service.addUser("F-2", "Sora"));
        // Waits for the startup login to leave a cookie, so the clear below removes a real
        // session.
        assertTrue(StubInsole.await(() -> !new PersistentCookieStore(main).getCookies().isEmpty(), 10000));
        // the session expires: the ranking page asks for a login again
        new PersistentCookieStore(main).clear();
        // Points the HTTP client at the app's cookie store again after the clear.
        AsyncHttpClient.setCookieStore(main);
        RecordFragmentTest.open(main, R.string.title_fragment_Ranking);
        // Switching to the record screen at once leaves the ranking screen's login still
        // unanswered.
        RecordFragmentTest.open(main, R.string.title_fragment_Record);
        // A cookie in the store again shows that the repeated login has been answered.
        assertTrue(StubInsole.await(() -> !new PersistentCookieStore(main).getCookies().isEmpty(), 10000));
        // A condition that never holds makes this a half-second pause, giving any late screen
        // switch time to happen before the check.
        StubInsole.await(() -> false, 500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecordFragment);
    }

    @Test
    public void anAccountTheServiceDoesNotKnowIsAskedToLogIn() throws Exception
    {
        // Id 7 is never added to this test's stub service.
        MainActivity main = RecordFragmentTest.startApp(7);
        RecordFragmentTest.open(main, R.string.title_fragment_Ranking);
        assertTrue(StubInsole.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.login_require_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
        // No page is loaded when login is required.
        assertEquals("", page(main));
    }
}
