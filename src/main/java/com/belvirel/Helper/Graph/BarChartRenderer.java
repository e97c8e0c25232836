package com.belvirel.Helper.Graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * Holds every size, color and flag used to build a bar chart. Sizes are plain pixels, so values
 * set through the setters are not rescaled for screen density. Only setMode converts from dp,
 * using the Context it is given.
 */
public class BarChartRenderer {

    /**
     * Picks the preset that setMode applies. CUSTOM matches neither branch in setMode, so choosing
     * it keeps whatever the fields already hold.
     */
    public enum Mode{
        CUSTOM,
        ACTIVITY,
        RECORD,
    }

    /**
     * Horizontal padding.
     * Unit is in pixel.
     */
    private int mXPadding =  5;

    /**
     * Vertical padding.
     * Unit is in pixel.
     */
    private int mYPadding = 1;

    /**
     * Bottom padding, where the stroke will be drawn.
     */
    private int mPaddingBottom = 2;

    /**
     * Bar width.
     * Unit is in pixel.
     */
    private int mBarWidth = 10;

    /**
     * Minimum available space between two bars.
     * Unit is in pixel.
     */
    private int mBarSpaceMin = 5;

    /**
     * Activate background behind the bars.
     */
    private boolean mBackGroundVisible = false;

    /**
     * Background color
     */
    private int mBackGroundColor = Color.parseColor("#0f365b");

    /**
     * True when today is shown inside the chart data.
     * False otherwise.
     */
    private boolean mIsTodayVisible = false;

    /**
     * Set to true if click on some where on the chart fire a touch event.
     */
    private boolean mChartClickAble = false;

    /**
     * Set to true if average bar is built.
     */
    private boolean mAverageVisible = false;

    /**
     * Activate label text view.
     */
    private boolean mLabelVisible = true;

    /**
     * Activates the stroke at the bottom of the elements
     * Its used to draw a stroke below the bars.
     */
    private boolean mAxisXStrokeVisible = true;

    /**
     * Defines the size of the axis x stroke.
     */
    private int mAxisXStrokeHeight = 4;

    /**
     * Defines the color of the axis x stroke.
     */
    private int mAxisXStrokeColor = Color.parseColor("#777777");

    /**
     * Defines the space
     * Unit is in pixel.
     */
    private int mXSpace = 10;

    /**
     * Defines how the label is set on the bar space.
     * The Label can also be positioned under the space.
     * Default is center.
     */
    private BarChartLabel.LabelAlign mLabelAlignVertical = BarChartLabel.LabelAlign.CENTER;


    /**
     * Defines the height of the label.
     * Unit is in pixel.
     */
    private int mLabelHeight = 15;

    /**
     * Defines the size of the label.
     * Unit is in pixel.
     */
    private int mLabelSize = 10;

    /**
     * Label color
     * -- default --
     */
    private int mLabelColor = Color.parseColor("#8c9fb0");

    /**
     * Label color
     * -- clicked --
     */
    private int mLabelClickedColor = Color.parseColor("#9abfef");

    /**
     * Label background color.
     * -- default --
     */
    private int mLabelSpaceColor = Color.parseColor("#37495a");

    /**
     * Label background color.
     * -- clicked --
     */
    private int mLabelSpaceClickedColor = Color.parseColor("#0f365b");

    /**
     * Label color for today
     */
    private int mLableTodayColor = Color.parseColor("#0075b3");

    /**
     * Set to true if click on a bar fire a touch event.
     */
    private boolean mBarClickAble = false;

    /**
     * Bar color.
     * -- default --
     */
    private int mBarColor = Color.parseColor("#3399ff");

    /**
     * Color overlay.
     * -- mouse over --
     */
    private int mBarColorOver = Color.parseColor("#5CD1E5");

    /**
     * Bar color clicked
     */
    private int mBarColorClicked = Color.parseColor("#ffbb41");

    /**
     * Bar color clicked
     * -- mouse over --
     */
    private int mBarColorOverClicked = Color.parseColor("#ffbb41");

    /**
     * color average bar
     */
    private int mBarColorAverage = Color.parseColor("#53FF4C");

    /**
     * color for the bar witch detects today
     */
    private int mBarColorToday = Color.parseColor("#FF9436");

    /**
     * Sets the goal bar color.
     */
    private int mBarColorGoal = Color.parseColor("#ffbb41");

    /**
     * This specifies if a view over the bar should appear.
     * True to activate it.
     */
    private boolean mBarValuesVisibleOnClick = false;

    /**
     * Defines the height of the value view.
     * Unit is in pixel.
     */
    private int mBarValuesHeight = 10;

    /**
     * Defines the text size of the value view.
     * Unit is in pixel.
     */
    private int mBarValuesSize = 0;

    /**
     * View values color
     */
    private int mBarValuesColor = Color.parseColor("#000000");

    /**
     * View values color
     * For average bar
     */
    private int mBarValuesColorAvg = Color.parseColor("#34c900");


    /**
     * Return mIsTodayVisible  variable.
     *
     * @return boolean
     */
    public boolean isTodayVisible() {
        return mIsTodayVisible;
    }

    /**
     * Set mIsTodayVisible  variable.
     */
    public void setmIsTodayVisible(boolean mIsTodayVisible) {
        this.mIsTodayVisible = mIsTodayVisible;
    }

    /**
     * Get mPaddingBottom variable.
     *
     * @return mPaddingBottom variable.
     */
    public int getmPaddingBottom() {
        return mPaddingBottom;
    }

    /**
     * Set mPaddingBottom variable.
     */
    public void setmPaddingBottom(int mPaddingBottom) {
        this.mPaddingBottom = mPaddingBottom;
    }

    /**
     * Get mBarSpaceMin variable.
     *
     * @return mBarSpaceMin variable.
     */
    public int getmBarSpaceMin() {
        return mBarSpaceMin;
    }

    /**
     * Set mBarSpaceMin variable.
     */
    public void setmBarSpaceMin(int mBarSpaceMin) {
        this.mBarSpaceMin = mBarSpaceMin;
    }

    /**
     * Get mBarValuesColorAvg variable.
     *
     * @return mBarValuesColorAvg variable.
     */
    public int getmBarValuesColorAvg() {
        return mBarValuesColorAvg;
    }

    /**
     * Set mBarValuesColorAvg variable.
     */
    public void setmBarValuesColorAvg(int mBarValuesColorAvg) {
        this.mBarValuesColorAvg = mBarValuesColorAvg;
    }

    /**
     * Get mBarValuesSize variable.
     *
     * @return mBarValuesSize variable.
     */
    public int getmBarValuesSize() {
        return mBarValuesSize;
    }

    /**
     * Set mBarValuesSize variable.
     */
    public void setmBarValuesSize(int mBarValuesSize) {
        this.mBarValuesSize = mBarValuesSize;
    }

    /**
     * Get mBarValuesColor variable.
     *
     * @return mBarValuesColor variable.
     */
    public int getmBarValuesColor() {
        return mBarValuesColor;
    }

    /**
     * Set mBarValuesColor variable.
     */
    public void setmBarValuesColor(int mBarValuesColor) {
        this.mBarValuesColor = mBarValuesColor;
    }


    /**
     * Get mBarValuesHeight variable.
     *
     * @return mBarValuesHeight variable.
     */
    public int getmBarValuesHeight() {
        return mBarValuesHeight;
    }

    /**
     * Set mBarValuesHeight variable.
     */
    public void setmBarValuesHeight(int mBarValuesHeight) {
        this.mBarValuesHeight = mBarValuesHeight;
    }

    /**
     * Get mBarValuesVisibleOnClick variable.
     *
     * @return mBarValuesVisibleOnClick variable.
     */
    public boolean isBarValuesVisibleOnClick() {
        return mBarValuesVisibleOnClick;
    }

    /**
     * Set mBarValuesVisibleOnClick variable.
     */
    public void setmBarValuesVisibleOnClick(boolean mBarValuesVisibleOnClick) {
        this.mBarValuesVisibleOnClick = mBarValuesVisibleOnClick;
    }

    /**
     * Returns the mChartClickAble variable.
     * Unit none
     */
    public boolean isChartClickAble() {
        return mChartClickAble;
    }

    /**
     * Sets the mChartClickAble variable.
     */
    public void setmChartClickAble(boolean mChartClickAble) {
        this.mChartClickAble = mChartClickAble;
    }

    /**
     * Returns the mBarColorGoal variable.
     * Unit none
     */
    public int getmBarColorGoal() {
        return mBarColorGoal;
    }

    /**
     * Sets the mBarColorGoal variable.
     */
    public void setmBarColorGoal(int mBarColorGoal) {
        this.mBarColorGoal = mBarColorGoal;
    }

    /**
     * Returns the mAxisXStrokeHeight variable.
     * Unit pixel
     */
    public int getmAxisXStrokeHeight() {
        return mAxisXStrokeHeight;
    }

    /**
     * Sets the mAxisXStrokeHeight variable.
     */
    public void setmAxisXStrokeHeight(int mAxisXStrokeHeight) {
        this.mAxisXStrokeHeight = mAxisXStrokeHeight;
    }

    /**
     * Returns the mAxisXStrokeColor variable.
     */
    public int getmAxisXStrokeColor() {
        return mAxisXStrokeColor;
    }

    /**
     * Sets the mAxisXStrokeColor variable.
     */
    public void setmAxisXStrokeColor(int mAxisXStrokeColor) {
        this.mAxisXStrokeColor = mAxisXStrokeColor;
    }

    /**
     * Returns the mAverageVisible variable.
     * Unit none
     */
    public boolean isAverageVisible() {
        return mAverageVisible;
    }

    /**
     * Sets the mAverageVisible variable.
     */
    public void setmAverageVisible(boolean mAverageVisible) {
        this.mAverageVisible = mAverageVisible;
    }

    /**
     * Returns the mLabelAlignVertical variable.
     * Unit none
     */
    public BarChartLabel.LabelAlign getmLabelAlignVertical() {
        return mLabelAlignVertical;
    }

    /**
     * Sets the mLabelAlignVertical variable.
     */
    public void setmLabelAlignVertical(BarChartLabel.LabelAlign mLabelAlignVertical) {
        this.mLabelAlignVertical = mLabelAlignVertical;
    }

    /**
     * Returns the mLabelSize variable.
     * Unit pixel
     */
    public int getmLabelSize() {
        return mLabelSize;
    }

    /**
     * Sets the mLabelSize variable.
     */
    public void setmLabelSize(int mLabelSize) {
        this.mLabelSize = mLabelSize;
    }

    /**
     * Returns the mBackGroundVisible variable.
     * Unit none
     */
    public boolean isBackGroundVisible() {
        return mBackGroundVisible;
    }

    /**
     * Sets the mBackGroundVisible variable.
     */
    public void setmBackGroundVisible(boolean mBackGroundVisible) {
        this.mBackGroundVisible = mBackGroundVisible;
    }

    /**
     * Returns the mBackGroundColor variable.
     * Unit none
     */
    public int getmBackGroundColor() {
        return mBackGroundColor;
    }

    /**
     * Sets the mBackGroundColor variable.
     */
    public void setmBackGroundColor(int mBackGroundColor) {
        this.mBackGroundColor = mBackGroundColor;
    }

    /**
     * Returns the mAxisXStrokeVisible variable.
     * Unit none
     */
    public boolean isAxisXStrokeVisible() {
        return mAxisXStrokeVisible;
    }

    /**
     * Sets the mAxisXStrokeVisible variable.
     */
    public void getmAxisXStrokeVisible(boolean mAxisXStrokeVisible) {
        this.mAxisXStrokeVisible = mAxisXStrokeVisible;
    }

    /**
     * Sets the mLabelVisible variable.
     * Unit none
     */
    public void setmLabelVisible(boolean mLabelVisible) {
        this.mLabelVisible = mLabelVisible;
    }

    /**
     * Returns the mLabelVisible variable.
     * Unit none
     */
    public boolean isLabelVisible() {
        return mLabelVisible;
    }

    /**
     * Returns the mBarColorAverage variable.
     * Unit none
     */
    public int getmBarColorAverage() {
        return mBarColorAverage;
    }

    /**
     * Sets the mBarColorAverage variable.
     */
    public void setmBarColorAverage(int mBarColorAverage) {
        this.mBarColorAverage = mBarColorAverage;
    }

    /**
     * Returns the mBarColorClicked variable.
     * Unit none
     */
    public int getmBarColorClicked() {
        return mBarColorClicked;
    }

    /**
     * Sets the mBarColorClicked variable.
     */
    public void setmBarColorClicked(int mBarColorClicked) {
        this.mBarColorClicked = mBarColorClicked;
    }

    /**
     * Returns the mBarColorOverClicked variable.
     * Unit none
     */
    public int getmBarColorOverClicked() {
        return mBarColorOverClicked;
    }

    /**
     * Sets the mBarColorOverClicked variable.
     */
    public void setmBarColorOverClicked(int mBarColorOverClicked) {
        this.mBarColorOverClicked = mBarColorOverClicked;
    }

    /**
     * Returns the mBarColorToday variable.
     * Unit none
     */
    public int getmBarColorToday() {
        return mBarColorToday;
    }

    /**
     * Sets the mBarColorToday variable.
     */
    public void setmBarColorToday(int mBarColorToday) {
        this.mBarColorToday = mBarColorToday;
    }

    /**
     * Returns the mBarClickAble variable.
     * Unit none
     */
    public boolean isBarClickAble() {
        return mBarClickAble;
    }

    /**
     * Sets the mBarClickAble variable.
     */
    public void setmBarClickAble(boolean mBarClickAble) {
        this.mBarClickAble = mBarClickAble;
    }

    /**
     * Returns the mXSpace variable.
     * Unit pixel
     */
    public int getmXSpace() {
        return mXSpace;
    }

    /**
     * Sets the mXSpace variable.
     */
    public void setmXSpace(int mXSpace) {
        this.mXSpace = mXSpace;
    }

    /**
     * Returns the mLabelHeight variable.
     * Unit pixel
     */
    public int getmLabelHeight() {
        return mLabelHeight;
    }

    /**
     * Sets the mLabelHeight variable.
     */
    public void setmLabelHeight(int labelHeight) {
        mLabelHeight = labelHeight;
    }

    /**
     * Returns the mLabelColor variable.
     * Unit none
     */
    public int getmLabelColor() {
        return mLabelColor;
    }

    /**
     * Sets the mLabelColor variable.
     */
    public void setmLabelColor(int labelColor) {
        mLabelColor = labelColor;
    }

    /**
     * Returns the mLableTodayColor variable.
     * Unit none
     */
    public int getmLableTodayColor() {
        return mLableTodayColor;
    }

    /**
     * Sets the mLableTodayColor variable.
     */
    public void setmLableTodayColor(int mLableTodayColor) {
        this.mLableTodayColor = mLableTodayColor;
    }

    /**
     * Returns the mLabelClickedColor variable.
     * Unit none
     */
    public int getmLabelClickedColor() {
        return mLabelClickedColor;
    }

    /**
     * Sets the mLabelClickedColor variable.
     */
    public void setmLabelClickedColor(int labelClickedColor) {
        mLabelClickedColor = labelClickedColor;
    }

    /**
     * Returns the mLabelSpaceColor variable.
     * Unit none
     */
    public int getmLabelSpaceColor() {
        return mLabelSpaceColor;
    }

    /**
     * Sets the mLabelSpaceColor variable.
     */
    public void setmLabelSpaceColor(int labelSpaceColor) {
        mLabelSpaceColor = labelSpaceColor;
    }

    /**
     * Returns the mLabelSpaceClickedColor variable.
     * Unit none
     */
    public int getmLabelSpaceClickedColor() {
        return mLabelSpaceClickedColor;
    }

    /**
     * Sets the mLabelSpaceClickedColor variable.
     */
    public void setmLabelSpaceClickedColor(int labelSpaceClickedColor) {
        mLabelSpaceClickedColor = labelSpaceClickedColor;
    }

    /**
     * Returns the XPadding variable.
     * Unit pixel
     */
    public int getmXPadding() {  return mXPadding;  }

    /**
     * Sets the XPadding variable.
     */
    public void setmXPadding(int XPadding) {
        this.mXPadding = XPadding;
    }

    /**
     * Returns the YPadding variable.
     * Unit pixel
     */
    public int getmYPadding() {
        return mYPadding;
    }


    /**
     * Sets the YPadding variable.
     */
    public void setmYPadding(int YPadding) {
        this.mYPadding = YPadding;
    }

    /**
     * Returns the BarColor
     * Unit none
     */
    public int getmBarColor() {
        return mBarColor;
    }


    /**
     * Sets the BarColor
     */
    public void setmBarColor(int barColor) {
        this.mBarColor = barColor;
    }

    /**
     * Returns the ColorOver variable.
     * Unit none
     */
    public int getmBarColorOver() {
        return mBarColorOver;
    }


    /**
     * Sets the ColorOver.
     */
    public void setmBarColorOver(int colorOver) {
        this.mBarColorOver = colorOver;
    }


    /**
     * Returns the BarWidth variable.
     * Unit pixel
     */
    public int getmBarWidth() {
        return mBarWidth;
    }

    /**
     * Sets the BarWidth variable.
     */
    public void setmBarWidth(int barWidth) {
        this.mBarWidth = barWidth;
    }

    /**
     * Sets the complete mode with predefined settings.
     *
     */
    public void setMode(Mode mode, Context context) {
        // Each branch overwrites most fields at once. Call setMode before any individual setter,
        // or the preset will replace those custom values. Fields a branch does not assign keep
        // their earlier value; RECORD, for example, never sets mLableTodayColor. A null mode
        // matches no branch and changes nothing.
        if(mode == Mode.RECORD) {
            // With zero padding and a 19 dp space, RECORD bars rely only on mXSpace and
            // mBarSpaceMin for separation.
            mXPadding = convertDpToPixel(0.0f, context);
            mYPadding = convertDpToPixel(0.0f, context);
            mPaddingBottom = convertDpToPixel(0.0f, context);
            // convertDpToPixel truncates toward zero. At 240 dpi the factor is 1.5, so 19 dp gives
            // 28.5, stored as 28 px.
            mXSpace = convertDpToPixel(19.0f, context);
            mBarClickAble = true;
            mChartClickAble = false;
            mAverageVisible = false;
            mBarValuesVisibleOnClick = false;
            mIsTodayVisible = false;
            // The background is drawn with a solid color here. ACTIVITY turns it on too, but with
            // a fully transparent color.
            mBackGroundVisible = true;
            mBackGroundColor = Color.parseColor("#092b4d");
            // The stroke is both hidden and given zero height, so it stays invisible even if
            // visibility is later switched back on.
            mAxisXStrokeVisible = false;
            mAxisXStrokeHeight = convertDpToPixel(0.0f, context);
            mAxisXStrokeColor = Color.parseColor("#000000");
            // A whole-number dp literal is widened to float; at 480 dpi, 40 dp becomes 3 × 40 =
            // 120 px.
            mBarWidth = convertDpToPixel(40, context);
            mBarSpaceMin = convertDpToPixel(10.0f, context);
            mBarColor = Color.parseColor("#3399ff");
            mBarColorOver = Color.parseColor("#3399ff");
            mBarColorClicked = Color.parseColor("#ffbb41");
            mBarColorOverClicked = Color.parseColor("#ffbb41");
            mBarColorAverage =  Color.parseColor("#000000");
            mBarColorToday =  Color.parseColor("#000000");
            mBarColorGoal =  Color.parseColor("#000000");

            mLabelVisible = true;
            mLabelAlignVertical = BarChartLabel.LabelAlign.CENTER;
            mLabelHeight = convertDpToPixel(25.0f, context);
            mLabelSize = convertDpToPixel(12.0f, context);
            mLabelColor = Color.parseColor("#8c9fb0");
            mLabelSpaceColor = Color.parseColor("#37495a");
            mLabelClickedColor = Color.parseColor("#9abfef");
            mLabelSpaceClickedColor = Color.parseColor("#0f365b");


            // Value views get zero height, zero text size and a color with zero alpha, so bar
            // values never show in RECORD mode, even though bars are clickable.
            mBarValuesHeight = convertDpToPixel(0.0f, context);
            mBarValuesSize =convertDpToPixel(0.0f, context);
            // The eight-digit form is read as alpha, red, green, blue, so a leading 00 makes the
            // color fully transparent.
            mBarValuesColor = Color.parseColor("#00000000");
            mBarValuesColorAvg = Color.parseColor("#00000000");

        } else if(mode == Mode.ACTIVITY) {
            mXPadding = convertDpToPixel(0.0f, context);
            mYPadding = convertDpToPixel(0.0f, context);
            // Bottom padding leaves room for the 4 dp axis stroke set below.
            mPaddingBottom = convertDpToPixel(10.0f, context);
            mXSpace = convertDpToPixel(0.0f, context);
            mBarClickAble = true;
            // Both bar clicks and chart clicks fire in ACTIVITY mode, together with the average
            // bar, today highlighting and values shown on click.
            mChartClickAble = true;
            mAverageVisible = true;
            mBarValuesVisibleOnClick = true;
            mIsTodayVisible = true;
            mBackGroundVisible = true;
            // The background is enabled but has zero alpha, so whatever lies behind the chart
            // shows through.
            mBackGroundColor = Color.parseColor("#00000000");
            mAxisXStrokeVisible = true;
            mAxisXStrokeHeight = convertDpToPixel(4.0f, context);
            mAxisXStrokeColor = Color.parseColor("#8aacd1");
            mBarWidth = convertDpToPixel(35, context);
            mBarSpaceMin = convertDpToPixel(5.0f, context);
            mBarColor = Color.parseColor("#63C6ff");
            mBarColorOver = Color.parseColor("#3baaea");
            mBarColorClicked = Color.parseColor("#fe9522");
            mBarColorOverClicked = Color.parseColor("#fe9522");
            mBarColorAverage =  Color.parseColor("#34c900");
            mBarColorToday =  Color.parseColor("#0075b3");
            mBarColorGoal =  Color.parseColor("#fd9522");

            mLabelVisible = true;
            mLabelAlignVertical = BarChartLabel.LabelAlign.CENTER;
            mLabelHeight = convertDpToPixel(30.0f, context);
            mLabelSize = convertDpToPixel(11.0f, context);
            mLabelColor = Color.parseColor("#000000");
            // Label backgrounds have zero alpha in both the normal and clicked states, so only the
            // label text color changes on click.
            mLabelSpaceColor = Color.parseColor("#00000000");
            mLabelClickedColor = Color.parseColor("#000000");
            mLabelSpaceClickedColor = Color.parseColor("#00000000");
            mLableTodayColor = Color.parseColor("#0075b3");


            // The value view height of 15 dp is larger than its 11 dp text size, leaving a little
            // vertical slack around the centered number.
            mBarValuesHeight = convertDpToPixel(15.0f, context);
            mBarValuesSize = convertDpToPixel(11.0f, context);
            mBarValuesColor = Color.parseColor("#0073b1");
            mBarValuesColorAvg = Color.parseColor("#34c900");

        }

    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp    A value in dp (density independent pixels) unit, which we need to convert into pixels.
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent pixels equivalent to dp depending on device density
     */
    public static int convertDpToPixel(float dp, Context context){
        // The factor is densityDpi / 160, because 160 dpi is the baseline where 1 dp equals 1 px.
        // At 320 dpi, 10 dp becomes 20 px. The result is cast to int, which drops any fraction,
        // and 0 dp always gives 0. The context must not be null.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The division is done in float so densities that are not multiples of 160 keep their
        // fraction until the final cast; at 213 dpi, 12 dp gives about 15.98, stored as 15.
        int px = (int) (metrics.densityDpi / 160f * dp);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit, which we need to convert into dp.
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        // This is the inverse of convertDpToPixel, but the result stays a float, so converting
        // back and forth does not undo the truncation. At 480 dpi, 120 px gives 40.0 dp.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is positive on real displays, so the divisor is never zero in practice.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
