/*
 * Holds the pixel sizes and colours that DialChartView reads while drawing a dial, exposed as
 * plain getters and setters. setMode(ACTIVITY, context) fills every field at once, converting dp
 * sizes to pixels through convertDpToPixel; DEFAULT leaves the fields as they are, which for a
 * fresh instance means all zero. The renderer must be configured before the view is built, because
 * the view's constructor already reads the background colour.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class DialChartRenderer {
    /**
     * Stroke widths of the tick marks: the big one is used for every tenth tick, the small one for
     * the rest.
     */
    private int bigMarkingWidth;
    private int smallMarkingWidth;

    public int getBigMarkingWidth() {
        return bigMarkingWidth;
    }

    public void setBigMarkingWidth(int bigMarkingWidth) {
        this.bigMarkingWidth = bigMarkingWidth;
    }

    public int getSmallMarkingWidth() {
        return smallMarkingWidth;
    }

    public void setSmallMarkingWidth(int smallMarkingWidth) {
        this.smallMarkingWidth = smallMarkingWidth;
    }

    public int getMarkingColor() {
        return markingColor;
    }

    public void setMarkingColor(int markingColor) {
        this.markingColor = markingColor;
    }

    private int markingColor;
    public int getBigMarkingLen() {
        return bigMarkingLen;
    }

    public void setBigMarkingLen(int bigMarkingLen) {
        this.bigMarkingLen = bigMarkingLen;
    }

    /**
     * Length in pixels of each long tick, drawn inward from just inside the bar.
     */
    private int bigMarkingLen;

    public int getSmallMarkingLen() {
        return smallMarkingLen;
    }

    public void setSmallMarkingLen(int smallMarkingLen) {
        this.smallMarkingLen = smallMarkingLen;
    }

    private int smallMarkingLen;
    //背景顏色
    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    public void setTriangleHeight(int triangleHeight) {
        this.triangleHeight = triangleHeight;
    }

    public int getTriangleWidth() {
        return triangleWidth;
    }

    public void setTriangleWidth(int triangleWidth) {
        this.triangleWidth = triangleWidth;
    }

    public int getTriangleColor() {
        return triangleColor;
    }

    public void setTriangleColor(int triangleColor) {
        this.triangleColor = triangleColor;
    }

    /**
     * Size of the pointer triangle at the value end: height runs along the arc, width across it.
     * When width exceeds barWidth the view shrinks the dial radius by half the difference so the
     * triangle fits.
     */
    private int triangleHeight;
    private int triangleWidth;
    private int triangleColor;

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    private int barWidth;
    private int barColor;
    //圓圈
    public int getInnerCircleRadMin() {
        return innerCircleRadMin;
    }

    public void setInnerCircleRadMin(int innerCircleRadMin) {
        this.innerCircleRadMin = innerCircleRadMin;
    }

    public int getInnerCircleColor() {
        return innerCircleColor;
    }

    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
    }

    /**
     * Lower bound for the radius inside the bar; when radius minus barWidth falls below it, the
     * view narrows the bar instead.
     */
    private int innerCircleRadMin;
    private int innerCircleColor;

    public float getAngleEmptyArc() {
        return angleEmptyArc;
    }

    public void setAngleEmptyArc(float angleEmptyArc) {
        this.angleEmptyArc = angleEmptyArc;
    }

    /**
     * Degrees of the gap at the bottom of the dial, centred straight down; 60 leaves a 300 degree
     * arc running clockwise from 210 through the top to 150.
     */
    private float angleEmptyArc;

    public enum Mode {
        DEFAULT, ACTIVITY
    }


    /**
     * Only ACTIVITY changes anything; colours are parsed from hex strings and lengths are given in
     * dp.
     */
    public void setMode(Mode mode, Context context) {
        if (mode == Mode.ACTIVITY) {
            backgroundColor = Color.parseColor("#00000000");
            triangleHeight = convertDpToPixel(19, context);
            triangleWidth = convertDpToPixel(30, context);
            triangleColor = Color.parseColor("#000000");
            barWidth = convertDpToPixel(20, context);
            barColor = Color.parseColor("#000000");
            innerCircleRadMin = convertDpToPixel(40, context);
            innerCircleColor = Color.parseColor("#000000");
            markingColor = Color.parseColor("#adacad");
            bigMarkingLen = convertDpToPixel(8, context);
            smallMarkingLen = convertDpToPixel(5, context);
            bigMarkingWidth = convertDpToPixel(3, context);
            // The float parameter allows half dp values; the result is truncated, e.g. 4.5 px on a
            // 480 dpi screen becomes 4.
            smallMarkingWidth = convertDpToPixel(1.5f, context);
            angleEmptyArc = 60f;
        }
    }

    public static int convertDpToPixel(float dp, Context context) {
        int px = 0;
        try {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // densityDpi / 160 is the scale factor; e.g. 20 dp at 320 dpi gives 20 * 2 = 40 px,
            // and the int cast drops any fraction.
            px = (int) (dp * (metrics.densityDpi / 160f));
        } catch (NullPointerException e) {
            // A null context makes getResources throw above; the exception is reported and px
            // stays 0, so that size becomes zero.
            Crashlytics.logException(e);
             Log.e("convertDpToPixel",e.getMessage(),e);
        }
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel, without truncation or the null guard; 40 px at 320 dpi
        // gives 20 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
