/*
 * Draws a horseshoe gauge: an orange gradient arc with a gap at the bottom, tick marks just inside
 * it, a blue value arc proportional to mNow/mMax and a triangular tip at the value end, all sized
 * from a DialChartRenderer. Angles are degrees clockwise from the top, because every point is
 * placed at cos/sin of angle minus 90. The value arc and tip go into an offscreen bitmap, a wedge
 * mask over the gap is punched out with DST_OUT, and the result is drawn onto the canvas. setValue
 * stores the numbers and schedules the redraw.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

public class DialChartView extends View {
    DialChartRenderer mRenderer;
    /**
     * Maximum and current value from setValue; the value arc covers mNow/mMax of the dial range,
     * capped at the full range.
     */
    private int mMax;
    private int mNow;
    /**
     * Offscreen bitmaps created anew on every onDraw and recycled at its end.
     */
    private Bitmap mMask;
    private Bitmap mResult;

    public DialChartView(Context context, DialChartRenderer renderer) {
        super(context);
        mRenderer = renderer;
        // The renderer must already be configured here, since its background colour is applied at
        // construction.
        setBackgroundColor(mRenderer.getBackgroundColor());
    }

    //弧度 =（π/180）× 角度 
    @Override
    protected void onDraw(Canvas canvas) {
        /*
        * 拿掉區域
		 */
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        // The clip bounds give the drawing area that all later geometry is derived from.
        canvas.getClipBounds(bounds);

        mPaint.setAntiAlias(true);
        // 線條寬度
        int barwidth = mRenderer.getBarWidth();
        //外接矩形邊長
        int minWidth = bounds.width();
        int minHeight = bounds.height();
        //中心點XY
        int cx = minWidth / 2;
        int cy = minHeight / 2;
        //背景符型
        int mBarStrokeWidth = bounds.left;
        int innerBarStrokeWidth = bounds.top + (minHeight - minWidth) / 2;
        int outerBarStrokeWidth = bounds.right;
        int outerBarStrokeHeight = bounds.bottom - (minHeight - minWidth) / 2;
        //底圓半徑
        int radius = minWidth / 2;

        // The radius is half the smaller side so the dial fits either orientation; e.g. a 600x400
        // area gives 200.
        if (minWidth > minHeight) {
            radius = minHeight / 2;

            mBarStrokeWidth = bounds.left + (minWidth - minHeight) / 2;
            innerBarStrokeWidth = bounds.top;

            outerBarStrokeWidth = bounds.right - (minWidth - minHeight) / 2;
            outerBarStrokeHeight = bounds.bottom;
        }

        // A triangle wider than the bar would overhang the view, so the radius shrinks by half the
        // excess; e.g. triangle 90 and bar 60 px take 15 px off.
        if(mRenderer.getTriangleWidth()> mRenderer.getBarWidth()){
            radius = radius-(mRenderer.getTriangleWidth()-mRenderer.getBarWidth())/2;
        }
        //圓內縮
        int innerRadius = radius - barwidth;
        // Keeps the inner radius at least innerCircleRadMin by narrowing the bar; e.g. radius 150,
        // bar 60 and minimum 120 give an inner radius of 120 and a 30 px bar.
        if (innerRadius < mRenderer.getInnerCircleRadMin()) {
            innerRadius = mRenderer.getInnerCircleRadMin();
            barwidth = radius - innerRadius;
        }

        // Start and end of the dial with the gap centred on 180 (straight down); a 60 degree gap
        // gives 210 and 150. The second value is an end angle, not a sweep, and drawBar treats it
        // that way.
        float m_startAngle = (float) (180 + mRenderer.getAngleEmptyArc() / 2);
        float m_sweepAngle = (float) (180 - mRenderer.getAngleEmptyArc() / 2);

        //弧形繪製
        {
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#770077"));
            mPaint.setShader(new LinearGradient(0, 200, 300, 0, Color.parseColor("#f7c537"), Color.parseColor("#fd8019"), Shader.TileMode.CLAMP));
            drawBar(canvas, cx, cy, radius, m_startAngle, m_sweepAngle, barwidth, mPaint);
        }

        // 弧形角度範圍
        float angleRange;
        // The arc wraps past 0 when the start exceeds the end: 360 - 210 + 150 = 300 degrees.
        if (m_startAngle > m_sweepAngle) {
            angleRange = 360 - m_startAngle + m_sweepAngle;
        } else {
            angleRange = m_sweepAngle - m_startAngle;
        }

        // 目前值對應的角度
        float valueStartAngle = 0;
        {
            float currentVal = 0;
            // Maps mNow to degrees along the arc: a zero or negative max, or a negative now, gives
            // 0; now at or above max gives the full range; e.g. max 100, now 40 and range 300 give
            // 120.
            if (mMax == 0 || mNow < 0 || mMax < 0) {
                currentVal = 0f;
            } else if (mNow < mMax) {
                currentVal = (float) ((float) (mNow * angleRange) / (float) mMax);
            } else if (mNow >= mMax) {
                currentVal = (float) angleRange;
            }
            valueStartAngle = currentVal;
        }

        //三角形座標
        float triangularAngle = (float) Math.toDegrees((float) (Math.asin(mRenderer.getTriangleHeight() / (float) (radius - barwidth / 2) / 2) * 2));

        // triangularAngle is the angle a chord of length triangleHeight subtends at the bar's
        // middle radius, 2*asin(h/r/2); e.g. h 57 and r 300 give about 10.9 degrees, and Math.asin
        // returns NaN if h exceeds 2r. The triangle's base centre sits on the middle radius that
        // many degrees, plus one, behind the value angle.
        int centerX = cx + (int) Math.round(((radius - barwidth / 2) * Math.cos(Math.toRadians(m_startAngle + valueStartAngle - triangularAngle - 1 - 90))));
        int centerY = cy + (int) Math.round(((radius - barwidth / 2) * Math.sin(Math.toRadians(m_startAngle + valueStartAngle - triangularAngle - 1 - 90))));
        {
            if (mNow < mMax) {
                // From here mPaint fills the value arc and the tip with a blue gradient in place
                // of the background's orange one.
                mPaint.setShader(new LinearGradient(0, 200, 300, 0, Color.parseColor("#298dcd"), Color.parseColor("#072952"), Shader.TileMode.CLAMP));
            } else {
                mPaint.setShader(new LinearGradient(0, 200, 300, 0, Color.parseColor("#298dcd"), Color.parseColor("#072952"), Shader.TileMode.CLAMP));
            }
        }
        Log.d("valueAngle", "startAngle:" + m_startAngle + "angleRange:" + angleRange + "  valueAngle:" + valueStartAngle);

        /**
         * 刻度尺繪製
         */
        Paint markingPaint = new Paint();
        {
            markingPaint.setAntiAlias(true);
            markingPaint.setColor(mRenderer.getMarkingColor());
            markingPaint.setStyle(Paint.Style.STROKE);
            // Ticks start one pixel inside the bar and point inward, over the same start and end
            // angles as the bar.
            drawMaking(canvas, cx, cy, radius - barwidth-1, m_startAngle, m_sweepAngle, markingPaint);
        }


        /*
        * 設定mask
        */
        mMask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas mMaskCanvas = new Canvas(mMask);
        Paint mPaintForMask = new Paint();
        mPaintForMask.setAntiAlias(true);
        mPaintForMask.setARGB(255, 255, 255, 255);

        Path oSPath = new Path();
        oSPath.moveTo(cx, cy);
        // The mask wedge runs from the centre down to distance radius, its half width
        // tan(gap/2)*radius rounded before doubling; e.g. a 60 degree gap and radius 300 give
        // 173*2 = 346 px, covering the gap so value-arc or tip pixels there are erased.
        int triangleInternalTheoryWidth = (int) Math.round(Math.tan(Math.toRadians(mRenderer.getAngleEmptyArc() / 2)) * radius) * 2;
        oSPath.lineTo(cx + triangleInternalTheoryWidth / 2, cy + radius);
        oSPath.lineTo(cx - triangleInternalTheoryWidth / 2, cy + radius);
        oSPath.lineTo(cx, cy);

        mMaskCanvas.drawPath(oSPath, mPaintForMask);

		/*
        * 設定圓圈內容
        */
        mResult = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas mResultCanvas = new Canvas(mResult);
        // Nothing is drawn until the value exceeds triangularAngle. Below max the arc stops
        // triangularAngle short so the tip covers the rest; at or over max it runs to the full
        // value with no tip. The end argument is absolute and drawBar normalises it, e.g. 210 +
        // 300 = 510 becomes 150.
        if (valueStartAngle - triangularAngle > 0)
            // 繪製目前值的弧形
            if (mNow < mMax) {
                drawBar(mResultCanvas, cx, cy, radius, m_startAngle, m_startAngle+valueStartAngle-triangularAngle, barwidth, mPaint);
            } else {
                drawBar(mResultCanvas, cx, cy, radius, m_startAngle, m_startAngle + valueStartAngle, barwidth, mPaint);
            }
        //繪製尖端
        if (mNow < mMax) {
            // The angle works out to start + value + 90 - triangularAngle/2, which turns the tip
            // clockwise along the arc, roughly along the chord toward the value angle.
            drawTriangle(mResultCanvas, centerX, centerY, mRenderer.getTriangleWidth(), mRenderer.getTriangleHeight(), m_startAngle + valueStartAngle - triangularAngle +90+ triangularAngle/2, mPaint);
        }
        /*
        * 最後將兩個圖合併mPaint draw 到 canvas
		*/
        Paint mPaintReset = new Paint();
        mPaintReset.setFilterBitmap(false);
        mPaintReset.setAntiAlias(true);
        // DST_OUT removes result pixels wherever the mask is opaque, i.e. inside the bottom wedge.
        mPaintReset.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mResultCanvas.drawBitmap(mMask, 0, 0, mPaintReset);
        mPaintReset.setXfermode(null);
        canvas.drawBitmap(mResult, 0, 0, null);
        // Both bitmaps are freed right after use; the next onDraw allocates fresh ones.
        recycleBitmaps();
    }

    public void setValue(int max, int now) {
        this.mMax = max;
        this.mNow = now;
        // postInvalidate lets callers off the UI thread request the redraw.
        postInvalidate();
    }

    private void drawBar(Canvas canvas, int cx, int cy, int radius, float m_startAngle, float sweepAngle, int width, Paint Paint) {
        Path path = new Path();
        int outerRadius = radius;
        int innerRadius = radius - width;
        // Normalises both angles to 0..360, negatives included: -30 becomes 330 and 510 becomes
        // 150.
        m_startAngle = (360 + m_startAngle % 360) % 360;
        sweepAngle = (360 + sweepAngle % 360) % 360;
        // 計算角度
        float angleRange = sweepAngle - m_startAngle;
        // An end below the start wraps through 0; equal angles give a zero range, not a full
        // circle.
        if (m_startAngle > sweepAngle) {
            angleRange = sweepAngle - m_startAngle + 360;
        } else {
            angleRange = sweepAngle - m_startAngle;
        }

        // 計算m_startAngle座標
        float curAngle = m_startAngle;
        int startX = cx + (int) Math.round((outerRadius * Math.cos(Math.toRadians(curAngle - 90))));
        int startY = cy + (int) Math.round((outerRadius * Math.sin(Math.toRadians(curAngle - 90))));

        // startPoint
        path.moveTo(startX, startY);
        // 計算 angleRange 內的所有點座標後連成sweepAngle的path
        for (int i = 0; i <= 1000; i++) {
            // Samples the inner edge at 1001 points from start to end; with the outer edge traced
            // back below, the path encloses a ring segment for the fill.
            curAngle = (i * angleRange / 1000 + m_startAngle) % 360;
            int x = cx + (int) Math.round((innerRadius * Math.cos(Math.toRadians(curAngle - 90))));
            int y = cy + (int) Math.round((innerRadius * Math.sin(Math.toRadians(curAngle - 90))));
            path.lineTo(x, y);
        }

        // 內圈終點座標
        int startInnerX = cx + (int) Math.round((innerRadius * Math.cos(Math.toRadians(curAngle - 90))));
        int startInnerY = cy + (int) Math.round((innerRadius * Math.sin(Math.toRadians(curAngle - 90))));
        // curAngle still holds the end angle from the last loop step, so this repeats the final
        // inner point.
        path.lineTo(startInnerX, startInnerY);

        //將弧外圈渲染成起始m_startAngle
        for (int i = 1000; i >= 0; i--) {
            // Walks the outer edge back from end to start so the filled path encloses the band
            // between the two radii.
            curAngle = (i * angleRange / 1000 + m_startAngle) % 360;
            int x = cx + (int) Math.round((outerRadius * Math.cos(Math.toRadians(curAngle - 90))));
            int y = cy + (int) Math.round((outerRadius * Math.sin(Math.toRadians(curAngle - 90))));
            path.lineTo(x, y);
        }
        canvas.drawPath(path, Paint);
    }

    /*
    * 繪製三角形
    * @param cx x軸坐標 cy y軸坐標
    * @param width 三角形寬度
    * @param height 三角形高度
    * @param paint paint
    */
    private void drawTriangle(Canvas canvas, int cx, int cy, int width, int height, float angle, Paint paint) {

        Path path = new Path();
        // 繪製尖端p1
        int x = cx + (int) (height * Math.cos(Math.toRadians(angle - 90)));
        int y = cy + (int) (height * Math.sin(Math.toRadians(angle - 90)));
        path.moveTo(x, y);

        // 繪製底端兩P2\P3
        x = cx + (int) ((double) width / 2 * Math.cos(Math.toRadians(angle)));
        y = cy + (int) ((double) width / 2 * Math.sin(Math.toRadians(angle)));
        path.lineTo(x, y);
        x = cx + (int) ((double) width / 2 * Math.cos(Math.toRadians(180 + angle)));
        y = cy + (int) ((double) width / 2 * Math.sin(Math.toRadians(180 + angle)));
        path.lineTo(x, y);

        // 繪製尖端兩次才不會缺邊
        x = cx + (int) (height * Math.cos(Math.toRadians(angle - 90)));
        y = cy + (int) (height * Math.sin(Math.toRadians(angle - 90)));
        path.lineTo(x, y);

        // 繪製三角形
        canvas.drawPath(path, paint);
    }

    /*
    * 繪製刻度線
    * @param cx x軸坐標 cy y軸坐標
    * @param radius 繪製半徑
    * @param m_startAngle 起始角度
    * @param sweepAngle 結束角度
    * @param paint paint
    */
    private void drawMaking(Canvas canvas, int cx, int cy, int radius, float m_startAngle, float sweepAngle, Paint paint) {
        Path path = new Path();
        int outerRadius = radius;
        // Same angle normalisation and wrap rule as drawBar.
        m_startAngle = (360 + m_startAngle % 360) % 360;
        sweepAngle = (360 + sweepAngle % 360) % 360;
        // 計算角度
        float angleRenge = sweepAngle - m_startAngle;
        if (m_startAngle > sweepAngle) {
            angleRenge = sweepAngle - m_startAngle + 360;
        } else {
            angleRenge = sweepAngle - m_startAngle;
        }
        // 沿弧繪製刻度線，每十格為長刻度
        for (int i = 1; i < 100; i++) {
            // Ticks at i = 1..99 split the range into 100 steps, so the two ends get none; each
            // tenth (10, 20 ... 90) uses the big length and width, e.g. 3 degrees apart for a 300
            // degree range.
            float curAngle = (i * angleRenge / 100 + m_startAngle) % 360;
            int startX = cx + (int) (outerRadius * Math.cos(Math.toRadians(curAngle - 90)));
            int startY = cy + (int) (outerRadius * Math.sin(Math.toRadians(curAngle - 90)));
            if (i % 10 == 0) {
                int x = cx + (int) ((outerRadius - mRenderer.getBigMarkingLen()) * Math.cos(Math.toRadians(curAngle - 90)));
                int y = cy + (int) ((outerRadius - mRenderer.getBigMarkingLen()) * Math.sin(Math.toRadians(curAngle - 90)));
                paint.setStrokeWidth(mRenderer.getBigMarkingWidth());
                canvas.drawLine(startX, startY, x, y, paint);
            } else {
                int x = cx + (int) ((outerRadius - mRenderer.getSmallMarkingLen()) * Math.cos(Math.toRadians(curAngle - 90)));
                int y = cy + (int) ((outerRadius - mRenderer.getSmallMarkingLen()) * Math.sin(Math.toRadians(curAngle - 90)));
                paint.setStrokeWidth(mRenderer.getSmallMarkingWidth());
                canvas.drawLine(startX, startY, x, y, paint);
            }
        }
        canvas.drawPath(path, paint);
    }

    public void recycleBitmaps() {
        if (mMask != null)
            mMask.recycle();
        if (mResult != null)
            mResult.recycle();
    }

    private boolean isLeftThan(double beginningAngle, double realNowAgle) {
        return true;
    }

}
