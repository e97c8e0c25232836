/*
 * Tests the tutorial pager and its skip/start button. The first extra decides whether finishing
 * the tutorial also opens home.
 */
package com.belvirel.Activities;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.belvirel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private TutorialActivity open(boolean first)
    {
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("first", first);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    @Test
    public void swipesFivePagesToStartWhichOpensTheApp()
    {
        TutorialActivity tutorial = open(true);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_images);
        ImageButton button = (ImageButton) tutorial.findViewById(R.id.tuto_skip);
        assertEquals(5, pager.getAdapter().getCount());
        // Pages 0 to 3 show the skip image. After moving to page 4, the last of five, the button
        // shows the start image.
        for (int page = 1; page < 5; page++)
        {
            assertEquals(R.drawable.ic_tuto_skip, shadowOf(button.getBackground()).getCreatedFromResId());
            pager.setCurrentItem(page);
            shadowOf(tutorial.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_tuto_start, shadowOf(button.getBackground()).getCreatedFromResId());
        // On a first run, start opens MainActivity and closes the tutorial.
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void skipFromTheAppOnlyCloses()
    {
        TutorialActivity tutorial = open(false);
        tutorial.findViewById(R.id.tuto_skip).performClick();
        // Opened from the app, skip closes the tutorial without starting anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(tutorial.isFinishing());
    }
}
