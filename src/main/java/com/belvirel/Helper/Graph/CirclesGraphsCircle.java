/*
 * Draws a solid circle in one colour and erases its top part, so only the bottom mValue percent of
 * the height stays visible, like a level filling a disc. Each onDraw builds a white mask rectangle
 * and a circle bitmap, punches the mask out of the circle with DST_OUT, draws the result and
 * recycles both bitmaps.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class CirclesGraphsCircle extends View {

    private Bitmap mMask;
    private Bitmap mResult;
    private int mColor;
    private float mValue;

    public CirclesGraphsCircle(Context context, int currentGoal, int segmentColor) {
        super(context);
        mColor = segmentColor;
        // Clamps the goal to 0..100; the value is read as the percentage of the height that stays
        // filled.
        mValue = (currentGoal > 100 ? 100 : currentGoal < 0 ? 0 : currentGoal);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*
		 *  拿掉區域
		 */
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        canvas.getClipBounds(bounds);
        // The circle is centred at (width/2, width/2) with radius width/2, so it fits a square
        // clip; the height plays no part in its size.
        float centerCoordinate = bounds.width() / 2.0F;
       /*
		 * 設定mask
		 */
        mMask = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas mMaskCanvas = new Canvas(mMask);
        Paint mPaintForMask = new Paint();
        mPaintForMask.setAntiAlias(true);
        // The opaque mask spans from the top down to bottom*(100-value)/100; e.g. value 30 with
        // bottom 200 masks rows 0..140, leaving the lowest 60 pixels of the circle.
        mPaintForMask.setARGB(255, 255, 255, 255);

        /*
        * 設定圓圈內容
        *  從上而下 　do mask
        */
        mMaskCanvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom * ((100 - mValue) / 100), mPaintForMask);

		/*
        * 設定圓圈內容
        * draw content
		*/
        mResult = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas mResultCanvas = new Canvas(mResult);
        Paint mPaintForResult = new Paint();
        mPaintForResult.setAntiAlias(true);
        mPaintForResult.setColor(mColor);
        mResultCanvas.drawCircle(centerCoordinate, centerCoordinate, centerCoordinate, mPaintForResult);


        /*
        * 最後將兩個圖合併並 draw 到 canvas
		*/
        Paint mPaintReset = new Paint();
        mPaintReset.setFilterBitmap(false);
        mPaintReset.setAntiAlias(true);
        // DST_OUT keeps result pixels only where the mask is transparent, so the masked top of the
        // circle is cut away.
        mPaintReset.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mResultCanvas.drawBitmap(mMask, 0, 0, mPaintReset);
        mPaintReset.setXfermode(null);
        canvas.drawBitmap(mResult, 0, 0, null);
        recycleBitmaps();
    }

    public void setValue(float value) {
        // Same 0..100 clamp as the constructor; invalidate schedules a redraw at the new level.
        value = value > 100 ? 100 : (value < 0 ? 0 : value);
        mValue = value;
        invalidate();
    }

	/*
     * 回收圖形
	 */

    public void recycleBitmaps() {
        if (mMask != null)
            mMask.recycle();
        if (mResult != null)
            mResult.recycle();
    }

}
