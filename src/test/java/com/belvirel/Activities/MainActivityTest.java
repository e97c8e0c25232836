/*
 * Tests the home screen's navigation drawer and its back-button handling. Before each test, a
 * paired user who has seen the tutorial goes from the splash screen to MainActivity.
 */
package com.belvirel.Activities;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirel.Fragment.TrackingFragment;
import com.belvirel.R;
import com.belvirel.host.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startPaired() throws Exception
    {
        SplashActivityTest.saveUser(app, true, "AA:00:00:00:00:01", "AA:00:00:00:00:02");
        AndroidHost.startBleService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = (MainActivity) AndroidHost.openNext();
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle()
    {
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer);
        // The last drawer row opens the tutorial. Every row before it swaps the screen inside
        // home.
        int tutorial = drawer.getCount() - 1;
        for (int row = 0; row < tutorial; row++)
        {
            drawer.performItemClick(null, row, 0);
            shadowOf(main.getMainLooper()).idle();
            TextView label = (TextView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.navi_item_text);
            // Each row's screen must set the action bar title to that row's label.
            assertEquals(label.getText(), main.getSupportActionBar().getTitle());
        }
        drawer.performItemClick(null, tutorial, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // Opened from the app, the tutorial gets first=false, so it only closes when done.
        assertFalse(next.getBooleanExtra("first", true));
    }

    @Test
    public void backLeavesAScreenForHomeThenClosesOnTheSecondPress()
    {
        ((ListView) main.findViewById(R.id.main_drawer)).performItemClick(null, 1, 0);
        // Row 1 opens a screen other than the tracking home.
        shadowOf(main.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        // The first back press returns to TrackingFragment instead of closing the app.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof TrackingFragment);
        main.onBackPressed();
        // On home, the first back press does not finish the activity; only the next one does.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
