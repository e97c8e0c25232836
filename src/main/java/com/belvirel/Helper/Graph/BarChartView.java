/*
 * Lays out a bar chart as child views: one Bar per value, an optional axis stroke, an optional
 * label strip and optional value texts, all configured by a BarChartRenderer. The constructor adds
 * the bars first, so children 0 to n-1 are the bars, and onLayout fetches them by child index.
 * onLayout spreads the bar centers evenly across the chart width and passes those centers to the
 * label strip. Two click listeners share the selected index and a show-values flag: one handles
 * taps on single bars, the other taps on the whole chart. The setValues methods push new numbers
 * into the existing bars without adding views.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BarChartView extends ViewGroup {
    /**
     * Values in bar order; the last entry is the average bar and the one before it the today bar
     * when the renderer enables those modes.
     */
    private int[] mValues;
    private String[] mLabels;
    private BarChartLabel mLabel;
    private BarChartStroke mStroke;
    private BarChartRenderer mRenderer;
    // bars of the chart, in the order of the values
    private ArrayList<Bar> mBarList;
    // value texts shown above the bars
    private ArrayList<BarChartValue> mBarValues;

    /**
     * Chart area edges in this view's coordinates, recomputed only in onLayout when the layout
     * changed.
     */
    private int mChartLeft, mChartRight, mChartTop, mChartBottom;
    /**
     * True while the value texts are shown; both click listeners flip it.
     */
    private boolean mChartClicked = false;
    /**
     * Index of the selected bar, or -1 when no bar is selected.
     */
    private int mBarIndexClicked = -1;
    private OnBarClickListener mOnBarClickListener;

    /**
     * The bars must be added before the label and the stroke, because onLayout reads bars back
     * with getChildAt(i).
     */
    public BarChartView(Context contexts, int[] values, String[] labels,
                        BarChartRenderer renderer) {
        super(contexts);
        mRenderer = renderer;
        mValues = values;
        mLabels = labels;
        mBarList = new ArrayList();
        mBarValues = new ArrayList();
        createBars(contexts);
        createLabels(contexts);
        if (mRenderer.isAxisXStrokeVisible()) {
            mStroke = new BarChartStroke(contexts, renderer);
            addView(mStroke);
        }
        if (mRenderer.isBackGroundVisible()) {
            setBackgroundColor(mRenderer.getmBackGroundColor());
        }
        // Chart clicks need the chart mode on and bar clicks off; when bar clicks are on, the bars
        // themselves receive the taps instead.
        if (mRenderer.isChartClickAble()) {
            if (!mRenderer.isBarClickAble()) {
                setOnClickListener(LChart);
            } else {
                setClickable(false);
            }
        } else {
            setClickable(false);
        }
        // Value texts are created only when the renderer asks for them, so mBarValues stays empty
        // otherwise.
        if (mRenderer.isBarValuesVisibleOnClick()) {
            createBarValues(contexts);

        }
    }

    private void createBars(Context contexts) {
        // With values {30, 50, 40}, max is 50 and avg is 40; in average mode avg becomes the last
        // value, 40.
        int max = max(mValues);

        // reference value of the bars: the last value when the average bar is shown, else the average
        int avg = avg(mValues);
        if (mRenderer.isAverageVisible()) {
            avg = mValues[mValues.length - 1];
        }

        for (int i = 0; i < mValues.length; i++) {
            Bar vBar = new Bar(contexts, mValues[i], max, avg, mRenderer);
            // Ids start at 1 and are unique per bar, so the click listener can map a view back to
            // its index as id - 1.
            vBar.setId(i + 1);
            if (mRenderer.isBarClickAble()) {
                vBar.setClickable(true);
                vBar.setOnClickListener(l);
            }

            // set the bar type by renderer setting
            if (mRenderer.isAverageVisible() && i == mValues.length - 1) {
                // Average mode takes the last bar and today mode the second to last, so these
                // modes need at least one and two values.
                vBar.setBarMode(Bar.BarMode.AVERAGE);
            } else if (mRenderer.isTodayVisible() && i == mValues.length - 2) {
                vBar.setBarMode(Bar.BarMode.TODAY);
            }

            mBarList.add(vBar);
            addView(vBar);


        }
    }

    private void createBarValues(Context contexts) {
        for (int i = 0; i < mValues.length; i++) {
            BarChartValue vBarValue = new BarChartValue(contexts, mValues[i], mRenderer);
            mBarValues.add(vBarValue);
            addView(vBarValue);
            // At construction the flag is false, so every value text starts hidden until a click
            // shows it.
            if (!mChartClicked) {
                vBarValue.setVisibility(View.GONE);
            }
        }
    }

    // Clears the current bar selection
    public void releaseClick() {
        // Called from outside to clear the selection, so the label highlight and the bar state are
        // reset together.
        if (mLabel != null) mLabel.setmIndexClicked(-1);
        if (mBarIndexClicked != -1) {
            mBarList.get(mBarIndexClicked).setClicked(false);
        }
        mBarIndexClicked = -1;
    }

    private void createLabels(Context contexts) {
        if (mRenderer.isLabelVisible()) {
            mLabel = new BarChartLabel(contexts, null, null, mRenderer);
            addView(mLabel);
        }
    }

    /**
     * Nothing is repositioned unless the size or position changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (changed) {
            int mPaddingX = mRenderer.getmXPadding();
            int mPaddingY = mRenderer.getmYPadding();
            int mPaddingBottom = mRenderer.getmPaddingBottom();
            int mBarWidth = mRenderer.getmBarWidth();
            // set the left and right space from bars
            mChartLeft = mPaddingX;
            mChartRight = getWidth() - mPaddingX;
            mChartTop = mPaddingY;
            int mLabelHeight = 0;
            if (mRenderer.isLabelVisible()) {
                mLabelHeight = mRenderer.getmLabelHeight();
            }
            // bottom of the chart area, above the labels
            mChartBottom = getHeight() - mPaddingBottom - mLabelHeight;
            // Example: width 1000, paddingX 20, xSpace 10 gives a chart width of 1000 - 40 - 20 =
            // 940.
            int mChartWidth = getWidth() - mPaddingX * 2 - mRenderer.getmXSpace() * 2;
            // The first and last bar centers sit half a bar width inside the spacing; with bar
            // width 40 this gives 10 + 20 + 20 = 50 and 1000 - 10 - 20 - 20 = 950.
            int mChartXPointMin = mRenderer.getmXSpace() + mRenderer.getmBarWidth() / 2 + mPaddingX;
            int mChartXPointMax = getWidth() - mRenderer.getmXSpace() - mRenderer.getmBarWidth() / 2 - mPaddingX;
            if (mRenderer.isAxisXStrokeVisible()) {
                // The stroke spans 98% of the chart width, so each outer center moves in by 1%:
                // 940 / 100 = 9, giving 59 and 941.
                int mAxisXStrokeWidth = mChartWidth * 98 / 100;
                int mAxisXStrokeLeft = mPaddingX + mRenderer.getmXSpace();
                mStroke.layout(mAxisXStrokeLeft, mChartBottom - mRenderer.getmAxisXStrokeHeight(), mAxisXStrokeLeft + mChartWidth, mChartBottom);
                mChartXPointMin += mChartWidth * 1 / 100;
                mChartXPointMax -= mChartWidth * 1 / 100;
            }
            // Distance between the first and last centers: 941 - 59 = 882 in the example.
            int mWidth = mChartXPointMax - mChartXPointMin;
            // shrink the bar width when the bars don't fit with the minimum spacing
            if (mValues.length > 1 && mWidth < mValues.length * mBarWidth + mRenderer.getmBarSpaceMin() * (mValues.length - 1)) {
                // With 7 bars, 882 wide and a minimum gap of 150, 7 * 40 + 900 = 1180 does not
                // fit, so the width becomes (882 - 900) / 7 = -2 after integer division.
                mBarWidth = (mWidth - mRenderer.getmBarSpaceMin() * (mValues.length - 1)) / mValues.length;
            }
            // chart can draw from top of chart to the bottom
            int mChartHeightBars = mChartBottom - mPaddingY - mRenderer.getmBarValuesHeight();
            // center x point of every bar
            int[] mChartXPoints = new int[mValues.length];
            for (int i = 0; i < mValues.length; i++) {
                // center x point spread evenly from the min point
                int size = mChartXPointMin + (mValues.length > 1 ? mWidth * i / (mValues.length - 1) : mWidth / 2);
                // Centers are spaced mWidth / (n - 1) apart: 59 + 882 * i / 6, which is 59, 206,
                // 353 and so on; a single bar is centered at mWidth / 2.
                mChartXPoints[i] = size;
                // bar at this index
                Bar currentBar = (Bar) getChildAt(i);
                // bar left X point
                int mBarLeft = size - mBarWidth / 2;
                // Every bar gets the same box from the chart bottom up to mChartBottom -
                // mChartHeightBars; the value given below decides what it draws inside.
                int mBarRight = size + mBarWidth / 2;
                // bar bottom
                int mBarBottom = mChartBottom;
                // bar top
                int mBarTop = mChartBottom - mChartHeightBars;
                // Pushes the value again and requests a redraw, so values set before the first
                // layout are shown.
                currentBar.setmValue(mValues[i]);

                currentBar.postInvalidate();

                currentBar.layout(mBarLeft, mBarTop, mBarRight, mBarBottom);
                // BarChartValue
                if (mRenderer.isBarValuesVisibleOnClick()) {
                    // The value text sits directly above the bar box, one pixel overlapping its
                    // top, with the same left and right edges.
                    int textBottom = mBarTop + 1;
                    int textTop = textBottom - mRenderer.getmBarValuesHeight();
                    mBarValues.get(i).layout(mBarLeft, textTop, mBarRight, textBottom);
                }

            }
            // The label strip fills the space between the chart bottom and the bottom padding and
            // gets the bar centers to align its texts.
            if (mLabel != null) {
                mLabel.setLabels(mLabels, mChartXPoints, mBarWidth);
                mLabel.layout(0, mChartBottom, getWidth(), getHeight() - mPaddingBottom);
            }

        }
    }

    /**
     * Listener attached to every bar when bar clicks are enabled.
     */
    private View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("BarChart Listener",
                    " onClick - ID:" + v.getId());

            // Without chart mode a tap selects the bar, moves the highlight from the previously
            // selected bar and notifies the external listener.
            if (!mRenderer.isChartClickAble()) {
                for (int i = 0; i < mBarList.size(); i++) {

                    if (mBarList.get(i).getId() == v.getId()) {
                        mLabel.setmIndexClicked(i);
                        if (mBarIndexClicked != -1) mBarList.get(mBarIndexClicked).setClicked(false);
                        mBarList.get(i).setClicked(true);
                        mBarIndexClicked = i;
                        if (mOnBarClickListener != null)
                            mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
                        break;

                    }
                }
            } else if (mRenderer.isChartClickAble()) {
                for (int i = 0; i < mBarList.size(); i++) {
                    if (mBarList.get(i).getId() == v.getId()) {
                        // In chart mode, a tap on a new bar selects it and clears the flag, so the
                        // toggle below shows the values; a tap on the selected bar deselects it
                        // and sets the flag, so the toggle hides them.
                        if (mBarIndexClicked != i) {
                            mChartClicked = false;
                            if (mBarIndexClicked != -1)
                                mBarList.get(mBarIndexClicked).setClicked(false);
                            mLabel.setmIndexClicked(i);
                            mBarList.get(i).setClicked(true);
                            mBarIndexClicked = i;
                            if (mOnBarClickListener != null)
                                mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
                            break;
                        } else {
                            mChartClicked = true;
                            mBarList.get(mBarIndexClicked).setClicked(false);
                            mBarIndexClicked = -1;
                        }
                    }
                }
            }

            // Example: first tap on bar 2 selects it and shows the values; a second tap on bar 2
            // deselects it and hides them; a tap on bar 3 instead keeps the values shown.
            if (mRenderer.isChartClickAble()
                    && mRenderer.isBarValuesVisibleOnClick()) {
                if (mChartClicked) {
                    mChartClicked = false;
                    for (int i = 0; i < mBarValues.size(); i++) {
                        mBarValues.get(i).setVisibility(View.GONE);
                        mBarValues.get(i).postInvalidate();
                    }
                    // Both branches keep the second to last bar in today mode, which needs at
                    // least two bars.
                    mBarList.get(mBarList.size() - 2).setBarMode(Bar.BarMode.TODAY);

                } else {
                    mChartClicked = true;
                    // The last value text gets the average color before all texts are shown.
                    mBarValues.get(mBarValues.size() - 1).setTextColor(mRenderer.getmBarValuesColorAvg());
                    for (int i = 0; i < mBarValues.size(); i++) {
                        mBarValues.get(i).setVisibility(View.VISIBLE);
                        mBarValues.get(i).postInvalidate();
                    }
                    mBarList.get(mBarList.size() - 2).setBarMode(Bar.BarMode.TODAY);


                }
            }
        }
    };
    /**
     * Listener for the whole chart view, set only when chart clicks are on and bar clicks are off.
     */
    View.OnClickListener LChart = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mRenderer.isBarValuesVisibleOnClick()) {

                // Each tap toggles between showing all value texts with the today bar highlighted
                // and hiding them with that bar reset to default mode.
                if (mChartClicked) {
                    mChartClicked = false;
                    for (int i = 0; i < mBarValues.size(); i++) {
                        mBarValues.get(i).setVisibility(View.GONE);
                        mBarValues.get(i).postInvalidate();
                    }
                    mLabel.setmIndexClicked(-1);
                    mBarList.get(mBarList.size() - 2).setBarMode(Bar.BarMode.DEFAULT);


                } else {
                    mChartClicked = true;
                    mBarValues.get(mBarValues.size() - 1).setTextColor(mRenderer.getmBarValuesColorAvg());
                    for (int i = 0; i < mBarValues.size(); i++) {
                        mBarValues.get(i).setVisibility(View.VISIBLE);
                        mBarValues.get(i).postInvalidate();
                    }
                    // Highlights the label of the today bar.
                    mLabel.setmIndexClicked(mBarList.size() - 2);
                    // Needs at least two bars, because it indexes size - 2.
                    mBarList.get(mBarList.size() - 2).setBarMode(Bar.BarMode.TODAY);
                }
            }
        }
    };

    /**
     * Integer average truncated toward zero; {1, 2, 2} gives 5 / 3 = 1. An empty array divides by
     * zero and throws ArithmeticException.
     */
    public static int avg(int A[]) {
        int sum = 0;
        for (int i = 0; i < A.length; i++)
            sum += A[i];
        return sum / (A.length);
    }

    public static int max(int A[]) {
        // Starting at 0 means an empty array or one with only negative values returns 0.
        int max = 0;

        for (int i = 0; i < A.length; i++) {
            if (max < A[i]) max = A[i];
        }
        return max;

    }

    public void setOnBarClickListener(OnBarClickListener l) {
        mOnBarClickListener = l;
    }

    /* Set new values and labels; the texts of the bar values are updated */
    public boolean setValues(int[] values, String[] labels) {

        // Updates only when both arrays match the bar count; otherwise it returns false and leaves
        // the stored values and labels unchanged.
        if ((values.length == labels.length) && mBarList.size() == values.length) {

            mValues = values;
            mLabels = labels;
            for (int i = 0; i < mValues.length; i++) {
                mBarList.get(i).setmValue(values[i]);
                mBarList.get(i).postInvalidate();
            }
            for (int i = 0; i < mBarValues.size(); i++) {
                mBarValues.get(i).setText(Integer.toString(values[i]));
            }

            postInvalidate();

            return true;
        } else {
            return false;
        }
    }

    public boolean setValues(int[] values) {
        // Same as the two-argument form but keeps the current labels, so values must match the
        // label count as well as the bar count.
        if ((values.length == mLabels.length) && mBarList.size() == values.length) {

            mValues = values;
            for (int i = 0; i < mValues.length; i++) {
                mBarList.get(i).setmValue(values[i]);
                mBarList.get(i).postInvalidate();
            }
            for (int i = 0; i < mBarValues.size(); i++) {
                mBarValues.get(i).setText(Integer.toString(values[i]));
            }

            postInvalidate();
            return true;
        } else {
            return false;
        }
    }
}
