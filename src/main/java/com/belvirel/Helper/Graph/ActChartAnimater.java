/*
 * Grows the values of an ActBarChartView from zero up to their targets over a short timed
 * animation, and holds back new values until it ends. initChart must run first: it copies the
 * chart's current values as the targets, fixes the chart's max to the largest one, and zeroes the
 * bars. animateChart then ticks every 100 ms on a Timer thread and posts each step to the Handler,
 * so chart updates run on the Handler's thread. Values passed to setValues during the animation
 * are stored and applied after the last step; after that they go straight to the chart.
 */
package com.belvirel.Helper.Graph;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class ActChartAnimater {
	
	Handler mHandler;
	Timer actTimer;
	
	ActBarChartView mChart;
	
	/**
	 * Values, labels and goal received during the animation, waiting for its end; a goal of -1
	 * means none is applied.
	 */
	private boolean mIsSetValue = false;
	private int[] mValues = null;
	private String[] mLabels = null;
	private int mGoal = -1;
	
	/**
	 * Last step index: steps 0 to 30 give 31 frames, about three seconds at the 100 ms period.
	 */
	private static final int timerCancelCnt = 30;
	
	int timerMax;
	/**
	 * Target value of each bar, captured by initChart and read by every animation step.
	 */
	int timerValues[];
	
	int mActCount = 0;
	
	/**
	 * Set when the animation finishes or cancelTimer runs; from then on setValues writes to the
	 * chart directly.
	 */
	boolean mIsTimerCanceled = false;

	public ActChartAnimater(Handler handler, ActBarChartView easyChart) {
		mHandler = handler;
		mChart = easyChart;
        mIsTimerCanceled = false;
	}

    public ActBarChartView getChartView() { return mChart; }

	public void initChart() {
		if (mChart != null) {
            mIsTimerCanceled = false;
			timerValues = new int[mChart.getValues().length];
			for (int i = 0; i < timerValues.length; i++) {
				timerValues[i] = mChart.getValues()[i];
            }
			
			timerMax = mChart.max(timerValues);
			// With no bars, or with all targets zero, the chart is left untouched, and
			// animateToStep draws nothing either.
			if (timerMax != 0 && timerValues.length != 0) {
				mChart.setMax(timerMax);
				int[] aniValues = new int[timerValues.length];
				for (int i = 0; i < timerValues.length; i++) {
					aniValues[i] = 0; // Force
                }
				mChart.setValues(aniValues);
			}
		}
	}
	
	public void animateChart() {
		if (mChart != null) {
			mActCount = 0;
            mIsTimerCanceled = false;
			if (mChart instanceof ActBarChartView) {
				final Timer timer = new Timer();
				actTimer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable(){
							public void run() {
								if (mActCount <= timerCancelCnt) {
									animateToStep(mActCount);
									mActCount ++;
								} else {
                                    mIsTimerCanceled = true;
                                    // apply values that were set while the animation was running
                                    try {
                                        if (mIsSetValue) {
                                            if (mLabels == null && mValues != null) {
                                                mChart.setValues(mValues);
                                                if (mGoal > -1)
                                                    mChart.setGoal(mGoal);;
                                            } else if (mLabels != null && mValues != null) {
                                                mChart.setValues(mValues, mLabels);
                                                if (mGoal > -1)
                                                    mChart.setGoal(mGoal);;
                                            }
                                            mValues = null;
                                            mLabels = null;
                                            mGoal = -1;
                                            mIsSetValue = false;
                                        }
                                    } catch (Exception e) {
                                        
                                    }
									// Here cancel() refers to the enclosing TimerTask and stops
									// this task; timer.cancel() then ends the Timer thread.
									cancel();
									timer.cancel();
								}
							}});
					}
				}, 0, 100);
			}
		}
	}
	
	public void animateToStep(int step) {
		if (step <= timerCancelCnt) {
			ActBarChartView chart = mChart;
			int max = chart.max(timerValues);
			if (max != 0 && timerValues.length != 0) {
				int[] aniValues = new int[timerValues.length];
				for (int i = 0; i < timerValues.length; i++) { // set as animation
					// Ease-out curve: with s = step/30 the height is max*s*(2-s), which rises
					// fast, slows, and reaches exactly max at step 30. For max 200 at step 15 this
					// gives 200*0.5*1.5 = 150, so a bar with target 100 shows 100 and a bar with
					// target 180 shows 150.
					int thisVal = (int) (( (float) max * step / (float) timerCancelCnt ) * (2 - ((float) step / (float) timerCancelCnt)));
					if (thisVal > timerValues[i]) { // check bound
						aniValues[i] = timerValues[i];
					} else {
						aniValues[i] = thisVal;
					}
                }
				for (int i = 0; i < timerValues.length; i++) {
                }
				chart.setValues(aniValues);
			}
		}
	}
	
	public void setValues(int[] values) {
        if (mIsTimerCanceled) {
            mIsSetValue = false;
            mChart.setValues(values);
        } else {
            // Clearing the labels and setting the goal to -1 means that only these values are
            // applied when the animation ends.
            mIsSetValue = true;
            mValues = values;
            mLabels = null;
            mGoal = -1;
        }
	}
	
	public void setValues(int[] values, String[] labels, int goal) {
        if (mIsTimerCanceled) {
            mIsSetValue = false;
            mChart.setValues(values, labels);
            mChart.setGoal(goal);
        } else {
            mIsSetValue = true;
            mValues = values;
            mLabels = labels;
            mGoal = goal;
        }
	}
	
	public void setGoal(int goal) {
		mChart.setGoal(goal);
	}
	
	/**
	 * Stops the ticking at once; values stored by setValues are not applied here.
	 */
	public void cancelTimer() {
		mIsTimerCanceled = true;
		if(actTimer != null) {
			try {
				actTimer.cancel();
			} catch (Exception e) {
				
			}
			actTimer = null;
		}
	}
}
