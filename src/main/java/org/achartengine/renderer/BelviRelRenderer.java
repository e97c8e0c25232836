/*
 * Keeps the role colors and the Mode as plain fields that BelviRelBarChart reads on each draw.
 * Four base setters are overridden to ignore their argument. The x-label color a caller asks for
 * is kept apart in mXLabelColorf, while the base value stays black.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.BelviRelBarChart;

/**
 * Renderer holding the per-role bar colors and the drawing Mode that BelviRelBarChart reads.
 * Axis colors, label color and label visibility are pinned by the overrides below.
 */
public class BelviRelRenderer extends XYMultipleSeriesRenderer {
    /**
     * This stays null unless set; the chart then takes its DEFAULT branch, since only VALUED is
     * tested.
     */
    private BelviRelBarChart.Mode mMode;
    /**
     * Color fields that are never set stay 0, which is Color.TRANSPARENT, so a bar of that role
     * draws nothing visible.
     */
    private int mSeriesColor;
    private int mValueColor;
    private int mSeriesColorToday;
    private int mValueColorToday;
    private int mSeriesColorAverage;
    private int mValueColorAverage;
    private int mSeriesColorOverAvg;
    private int mXStrokeColor;

    private int mXLabelColorf;

    /**
     * These calls go through the overrides below, so the grey requested here lands only in
     * mXLabelColorf and the base x-label color becomes black.
     */
    public BelviRelRenderer() {
        this.setXAxisColor(Color.TRANSPARENT);
        this.setYAxisColor(Color.TRANSPARENT);
        this.setXLabelsColor(Color.parseColor("#777777"));
        this.setShowLabels(true);


    }

    public int getmSeriesColorToday() {
        return mSeriesColorToday;
    }

    public void setmSeriesColorToday(int mSeriesColorToday) {
        this.mSeriesColorToday = mSeriesColorToday;
    }

    public int getmValueColorToday() {
        return mValueColorToday;
    }

    public void setmValueColorToday(int mValueColorToday) {
        this.mValueColorToday = mValueColorToday;
    }

    public int getmSeriesColorAverage() {
        return mSeriesColorAverage;
    }

    public void setmSeriesColorAverage(int mSeriesColorAverage) {
        this.mSeriesColorAverage = mSeriesColorAverage;
    }

    public int getmValueColorAverage() {
        return mValueColorAverage;
    }

    public void setmValueColorAverage(int mValueColorAverage) {
        this.mValueColorAverage = mValueColorAverage;
    }

    public BelviRelBarChart.Mode getmMode() {
        return mMode;
    }

    public void setmMode(BelviRelBarChart.Mode mMode) {
        this.mMode = mMode;
    }

    public int getmSeriesColor() {
        return mSeriesColor;
    }

    public void setmSeriesColor(int mSeriesColor) {
        this.mSeriesColor = mSeriesColor;
    }

    public int getmSeriesColorOverAvg() {
        return mSeriesColorOverAvg;
    }

    public void setmSeriesColorOverAvg(int mSeriesColorOverAvg) {
        this.mSeriesColorOverAvg = mSeriesColorOverAvg;
    }

    public int getmValueColor() {
        return mValueColor;
    }

    public void setmValueColor(int mValueColor) {
        this.mValueColor = mValueColor;
    }

    /**
     * This is the color of the x-axis line that drawSeries draws; left at 0, it is transparent.
     */
    public void setXStrokeColor(int color) {
        this.mXStrokeColor = color;
    }

    public int getXStrokeColor() {
        return this.mXStrokeColor;
    }

    @Override
    public void setXLabelsColor(int color) {
        super.setXLabelsColor(Color.parseColor("#000000"));
        this.mXLabelColorf = color;
    }

    public int getXLabelsColorf() {
        return this.mXLabelColorf;
    }

    @Override
    public void setXAxisColor(int color) {
        // The argument is ignored and the axis is always fully transparent; setYAxisColor behaves
        // the same way.
        super.setXAxisColor(Color.parseColor("#00000000"));
    }

    @Override
    public void setYAxisColor(int color) {
        super.setYAxisColor(Color.parseColor("#00000000"));
    }

    @Override
    public void setShowLabels(boolean set) {
        // Labels stay on whatever is passed, so the showLabels check in drawXLabels always passes.
        super.setShowLabels(true);
    }
}
