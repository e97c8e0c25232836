/*
 * Holds the sizes, colors and on/off flags that ActBar, ActBarChartLabel, ActBarChartStroke and
 * ActBarChartValue read from one shared instance. The field defaults are plain pixel counts.
 * setMode replaces nearly every field with a RECORD or ACTIVITY preset whose sizes are converted
 * from dp with the screen density, and CUSTOM changes nothing. Values read inside onDraw take
 * effect on the next redraw. ActBarChartLabel reads its background color, and ActBarChartValue its
 * text size, only when constructed, so those must be set before the views are built.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class ActBarChartRenderer {
    /**
     * Selects the preset applied by setMode; CUSTOM has no branch there.
     */
    public enum ActMode{
        CUSTOM,
        ACTIVITY,
        RECORD
    }
    /**
     * These defaults are raw pixels, not dp, so they look smaller on denser screens until setMode
     * replaces them.
     */
    private int mXPadding = 5;
    private int mYPadding = 1;
    private int mPaddingBottom = 2;
    private int mBarWidth = 10;
    private int mBarSpaceMin = 5;
    private boolean mBackGroundVisible = false;
    /**
     * Colors are ARGB ints produced by Color.parseColor; the six-digit strings are fully opaque.
     */
    private int mBackGroundColor = Color.parseColor("#0f365b");
    private boolean mIsTodayVisible = false;
    private boolean mChartClickAble = false;
    private boolean mAverageVisible = false;
    private boolean mLabelVisible = true;
    private boolean mAxisXStrokeVisible = true;
    /**
     * Used by ActBarChartStroke as the paint's stroke width for the axis line.
     */
    private int mAxisXStrokeHeight = 4;
    private int mAxisXStrokeColor = Color.parseColor("#777777");
    private int mXSpace = 10;
    /**
     * Read by ActBarChartLabel.onDraw to choose between a centered baseline and a bottom baseline.
     */
    private ActBarChartLabel.ActLabelAlign mLabelAlignVertical = ActBarChartLabel.ActLabelAlign.CENTER;
    private int mLabelHeight = 15;
    /**
     * Text size in pixels for ActBarChartLabel, also used in its CENTER baseline formula.
     */
    private int mLabelSize = 10;
    private int mLabelColor = Color.parseColor("#8c9fb0");
    private int mLabelClickedColor = Color.parseColor("#9abfef");
    private int mLabelSpaceColor = Color.parseColor("#37495a");
    private int mLabelSpaceClickedColor = Color.parseColor("#0f365b");
    private int mLableTodayColor = Color.parseColor("#0075b3");
    /**
     * When true, ActBar in DEFAULT mode uses the clicked colors for a bar marked clicked.
     */
    private boolean mBarClickAble = false;
    /**
     * ActBar paints the part of a bar up to the goal with mBarColor and the part above it with
     * mBarColorOver; the two clicked colors replace them for a clicked bar.
     */
    private int mBarColor = Color.parseColor("#3399ff");
    private int mBarColorOver = Color.parseColor("#5CD1E5");
    private int mBarColorClicked = Color.parseColor("#ffbb41");
    private int mBarColorOverClicked = Color.parseColor("#ffbb41");
    /**
     * Single colors for whole bars in ActBar's AVERAGE, TODAY and GOALED modes.
     */
    private int mBarColorAverage = Color.parseColor("#53FF4C");
    private int mBarColorToday = Color.parseColor("#FF9436");
    private int mBarColorGoal = Color.parseColor("#ffbb41");
    /**
     * This flag is only stored and returned here; setMode sets it true for ACTIVITY and false for
     * RECORD.
     */
    private boolean mBarValuesVisibleOnClick= false;
    private int mBarValuesHeight = 12;
    /**
     * ActBarChartValue applies this as a pixel text size, so the default of 0 sizes its text at 0
     * px unless setMode or the setter changes it.
     */
    private int mBarValuesSize = 0;
    private int mBarValuesColor = Color.parseColor("#000000");
    private int mBarValuesColorAvg = Color.parseColor("#34c900");
    public int mBarValuesColorClicked = Color.parseColor("#b93940");

    public boolean isTodayVisible() {
        return mIsTodayVisible;
    }

    public void setmIsTodayVisible(boolean mIsTodayVisible) {
        this.mIsTodayVisible = mIsTodayVisible;
    }

    public int getmPaddingBottom() {
        return mPaddingBottom;
    }

    public void setmPaddingBottom(int mPaddingBottom) {
        this.mPaddingBottom = mPaddingBottom;
    }

    public int getmBarSpaceMin() {
        return mBarSpaceMin;
    }

    public void setmBarSpaceMin(int mBarSpaceMin) {
        this.mBarSpaceMin = mBarSpaceMin;
    }

    public int getmBarValuesColorAvg() {
        return mBarValuesColorAvg;
    }

    public void setmBarValuesColorAvg(int mBarValuesColorAvg) {
        this.mBarValuesColorAvg = mBarValuesColorAvg;
    }

    public int getmBarValuesSize() {
        return mBarValuesSize;
    }

    public void setmBarValuesSize(int mBarValuesSize) {
        this.mBarValuesSize = mBarValuesSize;
    }

    public int getmBarValuesColor() {
        return mBarValuesColor;
    }

    public void setmBarValuesColor(int mBarValuesColor) {
        this.mBarValuesColor = mBarValuesColor;
    }

    public int getmBarValuesHeight() {
        return mBarValuesHeight;
    }

    public void setmBarValuesHeight(int mBarValuesHeight) {
        this.mBarValuesHeight = mBarValuesHeight;
    }

    public boolean isBarValuesVisibleOnClick() {
        return mBarValuesVisibleOnClick;
    }

    public void setmBarValuesVisibleOnClick(boolean mBarValuesVisibleOnClick) {
        this.mBarValuesVisibleOnClick = mBarValuesVisibleOnClick;
    }

    public boolean isChartClickAble() {
        return mChartClickAble;
    }

    public void setmChartClickAble(boolean mChartClickAble) {
        this.mChartClickAble = mChartClickAble;
    }

    public int getmBarColorGoal() {
        return mBarColorGoal;
    }

    public void setmBarColorGoal(int mBarColorGoal) {
        this.mBarColorGoal = mBarColorGoal;
    }

    public int getmAxisXStrokeHeight() {
        return mAxisXStrokeHeight;
    }

    public void setmAxisXStrokeHeight(int mAxisXStrokeHeight) {
        this.mAxisXStrokeHeight = mAxisXStrokeHeight;
    }

    public int getmAxisXStrokeColor() {
        return mAxisXStrokeColor;
    }

    public void setmAxisXStrokeColor(int mAxisXStrokeColor) {
        this.mAxisXStrokeColor = mAxisXStrokeColor;
    }

    public boolean isAverageVisible() {
        return mAverageVisible;
    }

    public void setmAverageVisible(boolean mAverageVisible) {
        this.mAverageVisible = mAverageVisible;
    }

    /**
     * Read on every ActBarChartLabel draw, so a change shows once the label view is invalidated.
     */
    public ActBarChartLabel.ActLabelAlign getmLabelAlignVertical() {
        return mLabelAlignVertical;
    }

    public void setmLabelAlignVertical(ActBarChartLabel.ActLabelAlign mLabelAlignVertical) {
        this.mLabelAlignVertical = mLabelAlignVertical;
    }

    public int getmLabelSize() {
        return mLabelSize;
    }

    public void setmLabelSize(int mLabelSize) {
        this.mLabelSize = mLabelSize;
    }

    public boolean isBackGroundVisible() {
        return mBackGroundVisible;
    }

    public void setmBackGroundVisible(boolean mBackGroundVisible) {
        this.mBackGroundVisible = mBackGroundVisible;
    }

    public int getmBackGroundColor() {
        return mBackGroundColor;
    }

    public void setmBackGroundColor(int mBackGroundColor) {
        this.mBackGroundColor = mBackGroundColor;
    }

    public boolean isAxisXStrokeVisible() {
        return mAxisXStrokeVisible;
    }

    public void getmAxisXStrokeVisible(boolean mAxisXStrokeVisible) {
        this.mAxisXStrokeVisible = mAxisXStrokeVisible;
    }

    public void setmLabelVisible(boolean showLabel){
        mLabelVisible = showLabel;
    }
    public boolean isLabelVisible(){
        return mLabelVisible;
    }
    public int getmBarColorAverage() {
        return mBarColorAverage;
    }

    public void setmBarColorAverage(int mBarColorAverage) {
        this.mBarColorAverage = mBarColorAverage;
    }

    public int getmBarColorClicked() {
        return mBarColorClicked;
    }

    public void setmBarColorClicked(int mBarColorClicked) {
        this.mBarColorClicked = mBarColorClicked;
    }

    public int getmBarColorOverClicked() {
        return mBarColorOverClicked;
    }

    public void setmBarColorOverClicked(int mBarColorOverClicked) {
        this.mBarColorOverClicked = mBarColorOverClicked;
    }

    public int getmBarColorToday() {
        return mBarColorToday;
    }

    public void setmBarColorToday(int mBarColorToday){
        this.mBarColorToday = mBarColorToday;
    }


    public boolean isBarClickAble() {
        return mBarClickAble;
    }

    public void setmBarClickAble(boolean mBarClickAble) {
        this.mBarClickAble = mBarClickAble;
    }

    public int getmXSpace(){
        return mXSpace;
    }
    public void setmXSpace(int space){
        mXSpace = space;
    }
    public int getmLabelHeight() {
        return mLabelHeight;
    }

    public void setmLabelHeight(int mLabelHeight) {
        this.mLabelHeight = mLabelHeight;
    }

    public int getmLabelColor() {
        return mLabelColor;
    }

    public void setmLabelColor(int mLabelColor) {
        this.mLabelColor = mLabelColor;
    }

    public int getmLableTodayColor(){
        return mLableTodayColor;
    }
    public void setmLableTodayColor(int color){
        mLableTodayColor = color;
    }

    public int getmLabelClickedColor() {
        return mLabelClickedColor;
    }

    public void setmLabelClickedColor(int mLabelClickedColor) {
        this.mLabelClickedColor = mLabelClickedColor;
    }

    /**
     * Read only in the ActBarChartLabel constructor for its background, so a later change does not
     * reach an existing label view.
     */
    public int getmLabelSpaceColor() {
        return mLabelSpaceColor;
    }

    public void setmLabelSpaceColor(int mLabelSpaceColor) {
        this.mLabelSpaceColor = mLabelSpaceColor;
    }

    /**
     * Fill drawn by ActBarChartLabel in the clicked label's column, over the label background.
     */
    public int getmLabelSpaceClickedColor() {
        return mLabelSpaceClickedColor;
    }

    public void setmLabelSpaceClickedColor(int mLabelSpaceClickedColor) {
        this.mLabelSpaceClickedColor = mLabelSpaceClickedColor;
    }

    public int getmXPadding() {
        return mXPadding;
    }

    public void setmXPadding(int mXPadding) {
        this.mXPadding = mXPadding;
    }

    public int getmYPadding() {
        return mYPadding;
    }

    public void setmYPadding(int mYPadding) {
        this.mYPadding = mYPadding;
    }


    public int getmBarColor() {
        return mBarColor;
    }

    public void setmBarColor(int mBarColor) {
        this.mBarColor = mBarColor;
    }

    public int getmBarColorOver() {
        return mBarColorOver;
    }

    public void setmBarColorOver(int mBarColorOver) {
        this.mBarColorOver = mBarColorOver;
    }

    /**
     * Full bar width in pixels; ActBarChartLabel halves it to size the clicked highlight.
     */
    public int getmBarWidth() {
        return mBarWidth;
    }

    public void setmBarWidth(int mBarWidth) {
        this.mBarWidth = mBarWidth;
    }


    /**
     * Overwrites only the fields listed in each branch; omitted fields keep their current values.
     * For example, RECORD leaves mLableTodayColor alone, and neither branch touches
     * mBarValuesColorClicked. The context supplies the display density for every size.
     */
    public void setMode(ActMode mode,Context context){
        if(mode == ActMode.RECORD){
            mXPadding = convertDpToPixel(0,context);
            mYPadding = convertDpToPixel(0,context);
            mPaddingBottom = convertDpToPixel(0,context);
            // This is 19 dp, for example 19 * 2 = 38 px at 320 dpi.
            mXSpace = convertDpToPixel(20 - 1,context);

            mBarClickAble = true;
            mChartClickAble = false;
            mAverageVisible = false;
            mBarValuesVisibleOnClick = false;
            mIsTodayVisible = false;

            mBackGroundVisible = true;
            mBackGroundColor = Color.parseColor("#092b4d");

            mAxisXStrokeVisible = false;
            mAxisXStrokeHeight = convertDpToPixel(0,context);
            mAxisXStrokeColor = Color.parseColor("#000000");
            // This is 40 dp, for example 40 * 1.5 = 60 px at 240 dpi.
            mBarWidth = convertDpToPixel(40,context);
            mBarSpaceMin = convertDpToPixel(10,context);
            // Base and over colors are equal here, as are both clicked colors, so the goal split
            // that ActBar computes does not show in this preset.
            mBarColor = Color.parseColor("#3399ff");
            mBarColorOver = Color.parseColor("#3399ff");
            mBarColorClicked = Color.parseColor("#ffbb41");
            mBarColorOverClicked = Color.parseColor("#ffbb41");
            mBarColorAverage = Color.parseColor("#000000");
            mBarColorToday = Color.parseColor("#000000");
            mBarColorGoal = Color.parseColor("#000000");

            mLabelVisible = true;
            mLabelAlignVertical = ActBarChartLabel.ActLabelAlign.CENTER;
            mLabelHeight = convertDpToPixel(25,context);
            mLabelSize = convertDpToPixel(12,context);
            mLabelColor = Color.parseColor("#8c9fb0");
            mLabelSpaceColor = Color.parseColor("#37495a");
            mLabelClickedColor  =Color.parseColor("#9abfef");

            mLabelSpaceClickedColor = Color.parseColor("#0f365b");

            // These give ActBarChartValue a 0 px text size, and the value colors below use the
            // eight-digit form with zero alpha, so they are fully transparent.
            mBarValuesHeight = convertDpToPixel(0,context);
            mBarValuesSize = convertDpToPixel(0,context);
            mBarValuesColor = Color.parseColor("#00000000");
            mBarValuesColorAvg = Color.parseColor("#00000000");

        }else if(mode == ActMode.ACTIVITY){
            // Unlike RECORD, this preset turns on chart clicks, averages, today marking and values
            // on click, and sets the bar values size to 11 dp.
            mXPadding = convertDpToPixel(0,context);
            mYPadding = convertDpToPixel(0,context);
            mPaddingBottom = convertDpToPixel(10,context);
            mXSpace = convertDpToPixel(0,context);

            mBarClickAble = true;
            mChartClickAble = true;
            mAverageVisible = true;
            mBarValuesVisibleOnClick = true;
            mIsTodayVisible = true;

            mBackGroundVisible = true;
            // This eight-digit string has zero alpha, so the background color is fully
            // transparent.
            mBackGroundColor = Color.parseColor("#00000000");

            mAxisXStrokeVisible = true;
            mAxisXStrokeHeight = convertDpToPixel(4,context);
            mAxisXStrokeColor = Color.parseColor("#8aacd1");
            // This is 35 dp; the truncation in convertDpToPixel makes it 52 px at 240 dpi, since
            // 52.5 is cut down.
            mBarWidth = convertDpToPixel(35,context);
            mBarSpaceMin = convertDpToPixel(5,context);
            mBarColor = Color.parseColor("#63C6ff");
            mBarColorOver = Color.parseColor("#3baaea");
            // Both clicked colors match, so a clicked bar is one color from bottom to top.
            mBarColorClicked = Color.parseColor("#fe9522");
            mBarColorOverClicked = Color.parseColor("#fe9522");
            mBarColorAverage = Color.parseColor("#34c900");
            mBarColorToday = Color.parseColor("#0075b3");
            mBarColorGoal = Color.parseColor("#fd9522");


            mLabelVisible = true;
            mLabelAlignVertical = ActBarChartLabel.ActLabelAlign.CENTER;
            mLabelHeight = convertDpToPixel(30,context);
            mLabelSize = convertDpToPixel(11,context);
            mLabelColor = Color.parseColor("#000000");
            mLabelSpaceColor = Color.parseColor("#00000000");
            mLabelClickedColor  =Color.parseColor("#0075b3");

            mLabelSpaceClickedColor = Color.parseColor("#00000000");
            mLableTodayColor = Color.parseColor("#0075b3");

            mBarValuesHeight = convertDpToPixel(15,context);
            mBarValuesSize = convertDpToPixel(11,context);
            mBarValuesColor = Color.parseColor("#0073b1");
            mBarValuesColorAvg = Color.parseColor("#34c900");

        }
    }
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160 and truncates toward zero: 10 dp at 480 dpi gives 30 px, and
        // 11 dp at 240 dpi gives 16 px, since 16.5 is cut down.
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of the scale above, without truncation: 105 px at 480 dpi gives 35.0.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
