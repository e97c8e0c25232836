/*
 * Draws seven circle views in a row, each with a text label, and places each circle higher the
 * larger the difference between its left and right measurement. onLayout caps each difference at
 * mDifferMax and maps it to one of four heights. The first onDraw starts a timer that grows every
 * circle from 0 to 100 in 30 steps on the UI thread; at the end it sets mIsDrawStroke and redraws,
 * so lines between neighboring circle centers appear only after the animation. Every input array
 * must hold at least seven entries. Taps on a circle are reported to MyOnClickListener by index.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 円グラフをのせたView
 */
public class CirclesGraphView extends ViewGroup implements View.OnClickListener {
	/**
	 * Total animation time in ms; split into ANI_PART steps of 3000 / 30 = 100 ms.
	 */
	private static final long ANI_TIME = 3000;
	private static final long ANI_PART = 30;
	/**
	 * Upper bounds of the difference bands: up to 10 is the bottom row, up to 20 one third up, up
	 * to 30 two thirds up, above 30 the top row.
	 */
	private static final int DIFF_NORMAL = 10;
	private static final int DIFF_FINE = 20;
	private static final int DIFF_CAUTION = 30;
	private static final int TEXT_DP_SIZE = 13;

	private boolean mIsDrawStroke;
	/**
	 * Gap between circles as a fraction of the view width; the six gaps use 30% of it.
	 */
	private float mTermRate;
	private int[] mImpulseListL;
	private int[] mImpulseListR;
	private int[] mCircleColors;
	private int[] mCircleStrings;
	private boolean[] mCircleVisible;

	private int mLineColor;
	private int mTextColor;
	private int mDifferMax;

	private CirclesGraphsCircle[] mCircleList;
	private TextView[] mStringList;
	private Rect[] mRects;

	private Timer mAniTimer;
	private int mAniTimerCount;
	private Handler mHandler;

	/**
	 * View生成
	 * @param  context
	 * 			表示コンテキスト
	 * @param 	differMax
	 * 			左右差の上限値
	 * @param 	impulseListL
	 * 			歩行計測値(7個)
	 * @param 	impulseListR
	 * 			歩行計測値(7個)
	 * @param 	circleColors
	 * 			円グラフ色指定
	 * @param  	circleStrings
	 * 			円グラフの下につける文字 R.string.textID
	 * @param  	circleVisible
	 * 			円グラフの表示設定(7個)
	 * @param lineColor
	 *			線色(カラーリソースID)
	 * @param textColor
     * 			ラベル文字色(カラーリソースID)
	 */
	public CirclesGraphView(Context context, int differMax, int[] impulseListL, int[] impulseListR,
							int[] circleColors, int[] circleStrings, boolean[] circleVisible,
							int lineColor, int textColor) {
		super(context);
		mHandler = new Handler();
		setWillNotDraw(false);
		mTermRate = 0.05f;
		mIsDrawStroke = false;
		mDifferMax = differMax;
		mImpulseListL = impulseListL;
		mImpulseListR = impulseListR;
		mCircleColors = circleColors;
		mCircleStrings = circleStrings;
		mCircleVisible = circleVisible;
		// Seven is fixed throughout the class; the inputs must be at least this long.
		mCircleList = new CirclesGraphsCircle[7];
		mStringList = new TextView[7];
		mLineColor = lineColor;
		mTextColor = textColor;
		mRects = new Rect[7];

		for (int i = 0; i < 7; i++) {
			CirclesGraphsCircle cgc = new CirclesGraphsCircle(getContext(), 0, mCircleColors[i]);
			mCircleList[i] = cgc;
			// Generated ids are unique, so onClick can find the tapped circle by id.
			cgc.setId(View.generateViewId());
			cgc.setOnClickListener(this);
			addView(cgc);

			TextView tv = new TextView(getContext());
			mStringList[i] = tv;
			tv.setTextColor(ContextCompat.getColor(getContext(), mTextColor));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_DP_SIZE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(mCircleStrings[i]);
			addView(tv);
		}
	}

	/**
	 * 線を引く アニメーションをする
	 * @param canvas
	 * 			CirclesGraphs　表示キャンバス
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The timer is created only on the first draw, so later redraws do not restart the
		// animation.
		if (mAniTimer == null) {
			mAniTimerCount = 0;
			mAniTimer = new Timer();
			mAniTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the circle values are changed only through the
					// Handler on the UI thread.
					if (mAniTimerCount < ANI_PART) {
						mAniTimerCount++;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < mCircleList.length; i++) {
									// Grows quadratically as count² * 100 / 900: step 15 gives 25,
									// step 30 gives 100.
									mCircleList[i].setValue((mAniTimerCount * mAniTimerCount * 100) / (float) ANI_PART / ANI_PART);
								}
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < mCircleList.length; i++) {
									mCircleList[i].setValue(100);
								}
								// Lines are drawn only after the animation, by this flag and the
								// invalidate below.
								mIsDrawStroke = true;
								invalidate();
							}
						});
						this.cancel();
						mAniTimer.cancel();
					}
				}
			}, ANI_TIME / ANI_PART, ANI_TIME / ANI_PART);
		}

		if (mIsDrawStroke) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2.f);
			paint.setColor(ContextCompat.getColor(getContext(), mLineColor));

			for (int i = 0; i < 7; i++) {
				// For each visible circle after the first, draws a line from the previous circle's
				// center to its own center.
				if (i != 0 && mCircleVisible[i]) {
					canvas.drawLine(mRects[i - 1].centerX(), mRects[i - 1].centerY(), mRects[i].centerX(), mRects[i].centerY(), paint);
				}
			}
		}
	}

	/**
	 * 左右差を元に円とラベルを配置する
	 * @param 	changed
	 * 			レイアウト変更フラグ
	 * @param 	left
	 * 			左位置
	 * @param 	top
	 * 			上位置
	 * @param 	right
	 * 			右位置
     * @param 	bottom
	 * 			下位置
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top,
						  int right, int bottom) {

		//変数の定義
		float circlesWidth = getWidth() - getWidth() * mTermRate * 6;  //7つの円の幅の合計
		// Example: width 700 gives gaps of 35, circlesWidth 490, slots of 70 and radius 35.
		float radius = circlesWidth / 7 / 2;         //円の半径
		// Vertical travel of a circle center: height minus one diameter; height 300 gives 230.
		float heigth = getHeight() - circlesWidth / 7;       //円の中心Yが動ける範囲
		// Center of a bottom-row circle, one radius above the bottom: 265 in the example.
		float halfheight = (int)(getHeight() - radius);       //一番下にある丸の中心Y
		float halfDia = (int)radius;
		float roundRate[] = {radius, radius, radius, radius, radius, radius, radius, radius};

		float count[] = {0, 0, 0, 0, 0, 0, 0, 0};

		for (int i = 0; i < 7; i++) {

			Rect locationRect = new Rect();

			// Slot i starts after i slots and i gaps: 70 * i + 35 * i, that is 0, 105, 210 and so
			// on.
			float leftOffset = circlesWidth / 7 * i + getWidth() * mTermRate * i;
			float rightOffset = circlesWidth / 7 * (i + 1) + getWidth() * mTermRate * i;

			//渡されたデータから左右差を計算(上限はmDifferMax)
			float differ;

			// Absolute difference between left and right, capped at mDifferMax; L 40, R 25 with a
			// cap of 50 gives 15.
			if ((mImpulseListL[i] - mImpulseListR[i]) > 0) {

				if ((mImpulseListL[i] - mImpulseListR[i]) > mDifferMax) {

					differ = mDifferMax;

				} else {

					differ = mImpulseListL[i] - mImpulseListR[i];

				}

			} else {

				if ((mImpulseListR[i] - mImpulseListL[i]) > mDifferMax) {

					differ = mDifferMax;

				} else {

					differ = mImpulseListR[i] - mImpulseListL[i];

				}
			}

			//左右差が大きい程、円を上に配置する
			int topValue;
			int bottomValue;

			// With 15 the circle lands in the second band, moved up by 0.333 * 230, about 76
			// pixels.
			if (differ <= DIFF_NORMAL) {

				topValue = (int) (halfheight - radius);
				bottomValue = (int) (halfheight + radius);

			} else if (differ <= DIFF_FINE) {

				topValue = (int) (halfheight - radius - 0.333f * heigth);
				bottomValue = (int) (halfheight + radius - 0.333f * heigth);

			} else if (differ <= DIFF_CAUTION) {

				topValue = (int) (halfheight - radius - 0.666f * heigth);
				bottomValue = (int) (halfheight + radius - 0.666f * heigth);

			} else {

				// The top band moves the circle up by the full travel, so its top reaches 0.
				topValue = (int) (halfheight - radius - heigth);
				bottomValue = (int) (halfheight + radius - heigth);
			}

			// The box is kept so onDraw can join the circle centers.
			locationRect.set((int) leftOffset,
					topValue,
					(int) rightOffset,
					bottomValue);

			mRects[i] = locationRect;

			// Hidden circles and labels still get a slot, so the others keep their positions.
			if (mCircleVisible[i]) {
				mCircleList[i].setVisibility(VISIBLE);
				mStringList[i].setVisibility(VISIBLE);
			} else {
				mCircleList[i].setVisibility(GONE);
				mStringList[i].setVisibility(GONE);
			}

			mCircleList[i].layout((int) leftOffset,
					topValue,
					(int) rightOffset,
					bottomValue);


			// Label is 17 dp tall and centered on the circle center, so it is drawn over the
			// circle.
			float txtHeight = convertDptoPx(17);
			mStringList[i].layout((int) leftOffset,
					(int)(locationRect.centerY() - txtHeight / 2),
					(int) rightOffset,
					(int)(locationRect.centerY() + txtHeight / 2));

		}
	}

	/**
	 * onClickインターフェース
	 */
	public interface MyOnClickListener {
		/**
		 * Receives the circle index from 0 to 6.
		 */
		void onClick(int index);
	}

	private MyOnClickListener mMyOnClickListener;

	/**
	 * クリックイベント
	 * @param v
	 * 			クリックされたView
	 */
	@Override
	public void onClick(View v) {
		// Without a listener the tap is ignored.
		if (mMyOnClickListener != null) {
			for (int i = 0; i < 7; i++) {
				if (mCircleList[i].getId() == v.getId()) {
					mMyOnClickListener.onClick(i);
					break;
				}
			}
		}
	}

	/**
	 * クリックイベントの追加
	 * @param listener
	 * 			タッチ判定リスナ
	 */
	public void setMyOnClickListener(MyOnClickListener listener) {
		mMyOnClickListener = listener;
	}

	/**
	 * dpからpxの計算
	 * @param dp
	 * 			dp値
     * @return
	 * 			px値
     */
	public float convertDptoPx(float dp) {
		// Converts using the display density; 17 dp at density 2 gives 34 px.
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
