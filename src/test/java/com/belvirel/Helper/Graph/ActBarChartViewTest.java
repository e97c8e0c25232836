/*
 * Robolectric tests for the bar charts ActBarChartView, ActBarChartView2 and BarChartView. placed
 * measures and lays a chart out at 900 by 450 inside a parent padded 100 px left and 50 px top, so
 * each test sees bars with a parent offset. Bar i carries steps[i] and days[i], so the click
 * listener gets text such as "3 300" for index 2. The tests check that bars stay inside the chart,
 * that only clickBar reports clicks, and that setValues reaches the bars once drawn.
 */
package com.belvirel.Helper.Graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActBarChartViewTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Eight values; the last, labelled AVG, is the average of the seven before it.
     */
    private final int[] steps = {100, 200, 300, 400, 500, 600, 700, 400};
    private final String[] days = {"1", "2", "3", "4", "5", "6", "7", "AVG"};

    private ActBarChartRenderer renderer(ActBarChartRenderer.ActMode mode)
    {
        ActBarChartRenderer renderer = new ActBarChartRenderer();
        renderer.setMode(mode, activity);
        return renderer;
    }

    /** Lays the chart out 100 px right of and 50 px below its parent's corner, as a padded parent places it. */
    private static FrameLayout placed(ViewGroup chart)
    {
        FrameLayout parent = new FrameLayout(chart.getContext());
        parent.setPadding(100, 50, 0, 0);
        parent.addView(chart);
        // Exact specs fix the parent's size, so the chart's own size comes only from the padding.
        parent.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 900, 450);
        return parent;
    }

    @Test
    public void bothChartsLayTheirBarsOutInsideThemselvesAtAnOffset()
    {
        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.RECORD, activity);
        for (ViewGroup chart : new ViewGroup[] {new ActBarChartView(activity, steps, days, 10000, renderer(ActBarChartRenderer.ActMode.ACTIVITY)), new BarChartView(activity, steps, days, renderer)})
        {
            placed(chart);
            for (int i = 0; i < steps.length; i++)
            {
                View bar = chart.getChildAt(i);
                // The message gives the chart type, index and bar edges, so a failing bar can be
                // located.
                assertTrue(chart.getClass().getSimpleName() + " bar " + i + " at " + bar.getLeft() + "-" + bar.getRight() + ", " + bar.getBottom(),
                        bar.getLeft() >= 0 && bar.getRight() <= chart.getWidth() && bar.getBottom() <= chart.getHeight());
            }
        }
    }

    @Test
    public void aRecordChartWithoutLabelsTakesTouchesAndClicksOnItsBars()
    {
        ActBarChartRenderer renderer = renderer(ActBarChartRenderer.ActMode.RECORD);
        renderer.setmLabelVisible(false);
        ActBarChartView chart = new ActBarChartView(activity, steps, days, 10000, renderer);
        List<String> clicked = new ArrayList<>();
        chart.setOnBarClickListener((view, position, value, label) -> clicked.add(label + " " + value));
        placed(chart);

        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
        {
            // Down, move and up at (5, 5) inside bar 2; the expected list holds only the three
            // clickBar results, so this touch must not reach the listener.
            chart.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        chart.clickBar(chart.getChildAt(2));
        chart.clickBar(chart.getChildAt(3));
        // Takes the renderer before the maximum, unlike ActBarChartView.
        ActBarChartView2 twin = new ActBarChartView2(activity, steps, days, renderer, 10000);
        twin.setOnBarClickListener((view, position, value, label) -> clicked.add(label + " " + value));
        twin.clickBar(twin.getChildAt(5));
        // Bars 2 and 3 of the chart and bar 5 of the twin, each as label then value.
        assertEquals("[3 300, 4 400, 6 600]", clicked.toString());
    }

    @Test
    public void newValuesReachTheBarsOfAChartWithoutABackground()
    {
        ActBarChartRenderer renderer = renderer(ActBarChartRenderer.ActMode.ACTIVITY);
        renderer.setmBackGroundVisible(false);
        ActBarChartView chart = new ActBarChartView(activity, steps, days, 10000, renderer);
        FrameLayout parent = placed(chart);

        assertTrue(chart.setValues(new int[] {1, 2, 3, 4, 5, 6, 7, 4}));
        // Drawing the parent runs a full draw pass before the bar is read.
        parent.draw(new Canvas(Bitmap.createBitmap(900, 450, Bitmap.Config.ARGB_8888)));
        // Bar 6 now holds the new value 7 rather than the original 700.
        assertEquals(7, ((ActBar) chart.getChildAt(6)).getmValue());
    }
}
