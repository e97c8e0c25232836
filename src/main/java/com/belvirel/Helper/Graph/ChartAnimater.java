/*
 * Grows the bars of an ActBarChartView from zero to their real values in 21 timed steps. initChart
 * must run first: it saves a copy of the values and their maximum, fixes the chart's maximum and
 * sets every bar to zero. animateChart then starts a timer every 100 ms whose task calls
 * animateStep, which posts the next capped values to the UI thread through the Handler. For a
 * BarChartView, initChart and animateChart do nothing.
 */
package com.belvirel.Helper.Graph;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Animates the bars of an ActBarChartView by growing its values step by step
 */
public class ChartAnimater {
    /**
     * Timer thread that runs animTask; it is cancelled after the last step.
     */
    Timer actTimer;
    Handler mHandler;
    ViewGroup mChart;
    /**
     * Step counter, read and written on the timer thread.
     */
    int mActCount = 0;
    /**
     * Final values saved by initChart, used as the per-bar limit in every step.
     */
    int[] timerValues;
    int timerMax;
    /**
     * Runs steps 0 to 20, then resets the counter and cancels itself and the timer. A TimerTask can
     * be scheduled only once, so animateChart works once per instance.
     */
    TimerTask animTask = new TimerTask() {
        public void run() {
            // Steps 0 to 20 run, so 21 steps take about two seconds at 100 ms each.
            if (mActCount <= 20) {
                animateStep();
                mActCount++;
            } else {
                mActCount = 0;
                this.cancel();
                actTimer.cancel();
            }
        }
    };
    public enum Type {
        Non,
        ActBarChart,
        BarChart
    }

    /**
     * Only this constructor sets the Handler that animateStep posts to.
     */
    public ChartAnimater(Handler mHandler, ActBarChartView mChart) {
        actTimer = new Timer();
        this.mHandler = mHandler;
        this.mChart = mChart;
    }

    public ChartAnimater(BarChartView mChart) {
        actTimer = new Timer();
        this.mChart = mChart;
    }

    ViewGroup getChartView() {
        return mChart;
    }

    public void initChart() {
        if (mChart != null) {
            if (mChart instanceof ActBarChartView) {
                ActBarChartView tmp = (ActBarChartView)mChart;
                // The values are copied element by element, so zeroing the chart below does not
                // change the saved targets.
                timerValues = new int[tmp.getValues().length];
                for (int i = 0; i < timerValues.length; i++) {
                    timerValues[i] = tmp.getValues()[i];
                }

                // Fixing the chart maximum first keeps the scale constant while the values grow
                // from zero.
                timerMax = tmp.max(timerValues);

                // With an all-zero or empty chart there is nothing to grow, so the values stay as
                // they are.
                if(timerMax != 0  && timerValues.length != 0){
                    tmp.setMax(timerMax);
                    int[] placeholderValues = new int[timerValues.length];
                    for (int i = 0; i < timerValues.length; i++) {
                        placeholderValues[i] = 0;
                    }
                    tmp.setValues(placeholderValues);
                }
            }
        }
    }

    public void animateChart() {
        if (mChart != null){
            if (mChart instanceof ActBarChartView){
                // First step runs at once, then every 100 ms.
                actTimer.schedule(animTask, 0, 100);
            }
        }
    }

    public void animateStep() {
        // The step is copied before posting, because mActCount is incremented on the timer thread
        // before the Runnable runs.
        final int step = mActCount;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A clone is passed so the chart cannot alter the saved targets.
                boolean success = ((ActBarChartView)mChart).setValues(timerValues.clone());
                Log.e("animateChart", "startAnim+ate2 : setValue:" + success);
                if (step <= 20) {
                    ActBarChartView tmp = (ActBarChartView)mChart;
                    int actMax = tmp.max(timerValues);
                    if(actMax != 0  && timerValues.length != 0){
                        int[] actTimerValues = new int[timerValues.length];
                        for (int i = 0; i < timerValues.length; i++) {
                            // Every bar grows by the same amount per step, capped at its own
                            // target; with a max of 200 at step 5 the cap is 5 * 200 / 20 = 50, so
                            // a 30 bar shows 30 and a 120 bar shows 50.
                            int thisVal = step * actMax / 20;
                            if(thisVal > timerValues[i]){
                                actTimerValues[i] = timerValues[i];
                            }
                            else{
                                actTimerValues[i] = thisVal;
                            }
                        }
                        for (int i = 0; i < timerValues.length; i++) {
                        }
                        tmp.setValues(actTimerValues);
                    }
                }
            }
        });
    }

}
