/*
 * Draws a bar chart as an Android ViewGroup whose children are one ActBar per value, an optional
 * label strip, an optional x-axis stroke and optional per-bar value texts, all sized from an
 * ActBarChartRenderer. The constructor adds the children in a fixed order. onLayout places them
 * from the current values, and onDraw repeats the same geometry for the stroke, value texts and
 * labels. Taps arrive through the per-bar listener or the whole-chart listener. They move the
 * selected-bar index, recolour bars and value texts and notify an OnBarClickListener; when the
 * chart itself is clickable, they also show the value texts and hide them again two seconds later
 * through a Timer whose task posts back through a Handler.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class  ActBarChartView2 extends ViewGroup {
	private int[] mValues;
	private String[] mLabels;
	private ActBarChartRenderer mRenderer;
	private int mGoal;
	private ArrayList<ActBar> mBarList;
	private ArrayList<ActBarChartValue> mBarValues;
	private ActBarChartStroke mStroke;
	private ActBarChartLabel mLabel;
	private OnBarClickListener mOnBarClickListener;
	private int mChartBottom;
	private int mChartTop;
	private int mChartLeft;
	private int mChartRight;
	/**
	 * Index in mBarList of the selected bar, or -1 when none is selected; each new selection first
	 * clears the old bar through this index.
	 */
	private int mBarIndexClicked = -1;
	/**
	 * Toggle state for the value texts: after a toggle block runs, true means they are showing.
	 * clickBar(View) presets it before its toggle step to choose the direction.
	 */
	private boolean mChartClicked = false;
	/**
	 * Lower bound used by max() when scaling bar heights; stays 0 until setMax is called.
	 */
	private int mMax;
	public static View mThisView;
	TimerTask timerTask;
	Timer timer;
	/**
	 * Created in the constructor, so it is bound to the Looper of the constructing thread; Timer
	 * tasks post through it so clickBar() runs on that thread rather than on the Timer thread.
	 */
	private Handler handler;
	
	/**
	 * Installed on each bar when bars are clickable; clickBar(View) then finds the tapped bar by
	 * its id.
	 */
	private OnClickListener l = new OnClickListener() {

		@Override
		public void onClick(View v) {
			clickBar(v);
		}
	};
	

		/**
		 * Whole-chart listener, installed only when the chart is clickable but its bars are not.
		 * Each tap flips mChartClicked and shows or hides every value text. The last text takes
		 * the average colour, and the second-to-last bar returns to DEFAULT when hiding or TODAY
		 * when showing, so at least two bars are needed.
		 */
		OnClickListener LChart = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e("BarChart Listener Chart"," onClick - ID:" + v.getId());
			if(mRenderer.isBarValuesVisibleOnClick()){
				if(mChartClicked){
				mChartClicked=false;
				for(int i=0;i<mBarValues.size();i++){
				mBarValues.get(i).setVisibility(View.GONE);
				mBarValues.get(i).postInvalidate();
				}
				mLabel.setmIndexClicked(6);
				mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.DEFAULT);}
				else{
					mChartClicked=true;
					mBarValues.get(mBarValues.size()-1).setTextColor(mRenderer.getmBarValuesColorAvg());
					for(int i=0;i<mBarValues.size();i++){
						mBarValues.get(i).setVisibility(View.VISIBLE);
						mBarValues.get(i).postInvalidate();
						}
					mLabel.setmIndexClicked(6);
					mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
				}
			}
		}
	};


	/**
	 * Labels are read by the same index as values in the click handlers, so labels needs at least
	 * values.length entries. Children are added bars first, so child i is bar i as onLayout
	 * expects, then the label, the stroke and last the value texts.
	 */
	public ActBarChartView2(Context contexts, int[] values, String[] labels, ActBarChartRenderer renderer, int goal) {
		super(contexts);
		handler = new Handler();
		
		mRenderer = renderer;
		mValues = values;
		mLabels = labels;
		mGoal = goal;
		mBarList = new ArrayList<ActBar>();
		mBarValues = new ArrayList<ActBarChartValue>();
		createBars(contexts);
		createLabels(contexts);

		if (mRenderer.isAxisXStrokeVisible()) {
			mStroke = new ActBarChartStroke(contexts, renderer);
			addView(mStroke);
		}
		
		if (mRenderer.isBackGroundVisible()) {
			setBackgroundColor(mRenderer.getmBackGroundColor());
		}

	
				// A clickable chart with clickable bars leaves taps to each bar's own listener;
				// without clickable bars the whole chart takes taps through LChart.
				if (mRenderer.isChartClickAble()) {
					if (mRenderer.isBarClickAble()){
						setClickable(false);
					}
					else{
						setOnClickListener(LChart);
					}
				} else {
					setClickable(false);
				}

				if (mRenderer.isBarValuesVisibleOnClick()) {
					createBarValues(contexts);
				}
			

		}

	/**
	 * Each bar gets id i + 1, so ids start at 1 and clickBar(View) can map a tapped view back to
	 * its list index. For 7 values with both flags set, bar 7 is drawn in AVERAGE mode and bar 6
	 * in TODAY mode.
	 */
	private void createBars(Context contexts) {
		
		int avg = avg(mValues);
		if(mRenderer.isAverageVisible()){
			avg = mValues[mValues.length-1];
		}
		for (int i = 0; i < mValues.length; i++) {
			
			ActBar bar = new ActBar(contexts, mValues[i], 1, mGoal, mRenderer);
			bar.setId(i + 1);
			Log.e("BarChart newBar"," barID:" + bar.getId());
			if (mRenderer.isBarClickAble()) {
				bar.setClickable(true);
				bar.setOnClickListener(l);
			}
			if((mRenderer.isAverageVisible()) && (i == mValues.length-1)){
					bar.setBarMode(ActBar.ActBarMode.AVERAGE);
			}
			else if((mRenderer.isTodayVisible()) && (i == mValues.length-2)){
				bar.setBarMode(ActBar.ActBarMode.TODAY);
			}
			mBarList.add(bar);
			addView(bar);
		}

	}

	/**
	 * mChartClicked is still false during construction, so each value text starts GONE until a tap
	 * reveals it.
	 */
	private void createBarValues(Context contexts) {
		for (int i = 0; i < mValues.length; i++) {
			ActBarChartValue value = new ActBarChartValue(contexts, mValues[i], mRenderer, mRenderer.getmBarValuesColor());
			mBarValues.add(value);
			addView(value);
			if(!mChartClicked)value.setVisibility(GONE);
		}
	}
	
	/**
	 * Timer target: clears the selection when the chart is clickable, then flips the value texts.
	 * Reached from the timer with mChartClicked true, it hides the texts, cancels the timer and
	 * resets the index to -1. Called while the texts are hidden, it shows them and arms a new
	 * two-second timer that calls back here.
	 */
	public void clickBar(){
		Log.e("BarChart Listener"," onClick - num:" + mBarIndexClicked);
		
		if(mRenderer.isChartClickAble()){
		if(mBarIndexClicked!=-1){
			mBarList.get(mBarIndexClicked).setClicked(false);
		if ( (mBarIndexClicked < 6) && (mBarIndexClicked>=0)) {
		mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
		}
		}}
		
		if((mRenderer.isChartClickAble()) &&(mRenderer.isBarValuesVisibleOnClick())){
		
			if(mChartClicked){
			mChartClicked=false;
			for(int i=0;i<mBarValues.size();i++){
			mBarValues.get(i).setVisibility(View.GONE);
			mBarValues.get(i).postInvalidate();
			}
			mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
			if(timer!=null){timer.cancel();timer=null;}
			mBarIndexClicked=-1;}
			else{
				mChartClicked=true;
				mBarValues.get(mBarValues.size()-1).setTextColor(mRenderer.getmBarValuesColorAvg());
				for(int i=0;i<mBarValues.size();i++){
					mBarValues.get(i).setVisibility(View.VISIBLE);
					mBarValues.get(i).postInvalidate();
					
					}
				mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
			
				  // Any earlier timer is cancelled first, so only one auto-hide is pending at a
				  // time.
				  if(timer!=null){try {
						timer.cancel();timer=null;
					} 
				  catch(Exception e){}
					}
				  timer = new Timer();
				  
				  timer.schedule(new TimerTask() {
				    @Override
				    public void run() {
				    	handler.post(new Runnable() {
				    		@Override
				    		public void run() {
				    			Log.e("startTimer","111");
				    			clickBar();
				    		}
				    	});
				    }
				}, 2000);
			}
	}

	postInvalidate();
}
	
	/**
	 * Compares the tapped view's id with each bar's id and stops at the first match, so a tap on
	 * id 3 selects index 2. A non-clickable chart only moves the selection and notifies the
	 * listener. A clickable one also runs the toggle step after the loop.
	 */
	public void clickBar(View v) {
		Log.e("BarChart Listener"," onClick - ID:" + v.getId() );
		if(!mRenderer.isChartClickAble()){
			for (int i = 0; i < mBarList.size(); i++) {
				Log.e("BarChart","1");
			if (mBarList.get(i).getId() == v.getId()) {
				if (mRenderer.isLabelVisible()) mLabel.setmIndexClicked(6);
				if(mBarIndexClicked!=-1){
					mBarList.get(mBarIndexClicked).setClicked(false);
					Log.e("BarChart","2");
					// The bound check skips recolouring when value texts were never created,
					// because mBarValues is then empty.
					if (mBarIndexClicked < mBarValues.size()) {
						mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
					}
					Log.e("BarChart","3");
				}				
				mBarList.get(i).setClicked(true);
				if (i < mBarValues.size()) mBarValues.get(i).setColor(mRenderer.mBarValuesColorClicked);
				Log.e("BarChart","4");
				mBarIndexClicked=i;
				
				if (mOnBarClickListener != null) {					
					// The listener receives the tapped view, the list index, and that bar's value
					// and label.
					mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
				}				
				break;
			}
		}
}
		else{
		if (mRenderer.isChartClickAble()){
			Log.e("BarChart","5");
				for (int i = 0; i < mBarList.size(); i++) {
					
					if (mBarList.get(i).getId() == v.getId()) {
						// Tapping the selected bar again deselects it and sets mChartClicked true.
						// The toggle step below then hides the texts at once and cancels the
						// timer.
						if(mBarIndexClicked==i){
							Log.e("BarChart","6");
							mChartClicked=true;
							mBarList.get(mBarIndexClicked).setClicked(false);
							// The range 1 to 5 leaves the colour of the value text at index 0
							// unchanged here.
							if ((mBarIndexClicked < 6) && (mBarIndexClicked>0)) {
								mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
								Log.e("BarChart","7");
							}
							mBarIndexClicked=-1;
						}
						else{
							// A new selection sets mChartClicked false, so the toggle step below
							// shows the texts and starts the two-second auto-hide.
							mChartClicked=false;
							Log.e("BarChart","8");
						if(mBarIndexClicked!=-1){
							mBarList.get(mBarIndexClicked).setClicked(false);
							Log.e("BarChart","9");
							if ((mBarIndexClicked < 6)  && (mBarIndexClicked>0)) {
								mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());								
							}
						}
						if (mRenderer.isLabelVisible()) mLabel.setmIndexClicked(6);
						mBarList.get(i).setClicked(true);
						Log.e("BarChart","10");
						if (i < 6 && (i>0)) {
							Log.e("BarChart","11");
							mBarValues.get(i).setColor(mRenderer.mBarValuesColorClicked);							
						}
						mBarIndexClicked=i;
						
						if (mOnBarClickListener != null) {
							mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
						}
						break;
						}
					}
				}
			}}
			
		// Runs only for a clickable chart with value texts; the selection code above has already
		// set mChartClicked to pick the direction.
		if((mRenderer.isChartClickAble()) &&(mRenderer.isBarValuesVisibleOnClick())){
			if(mChartClicked){
				mChartClicked=false;
				for(int i=0;i<mBarValues.size();i++){
					mBarValues.get(i).setVisibility(View.GONE);
					mBarValues.get(i).postInvalidate();
				}
			mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
			if(timer!=null){timer.cancel();timer=null;}
			}
			else{
				mChartClicked=true;
				mBarValues.get(mBarValues.size()-1).setTextColor(mRenderer.getmBarValuesColorAvg());
				for(int i=0;i<mBarValues.size();i++){
					mBarValues.get(i).setVisibility(View.VISIBLE);
					mBarValues.get(i).postInvalidate();
					}
				mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
			
				  if(timer!=null){try {
						timer.cancel();timer=null;
					} 
				  catch(Exception e){}
					}
				  timer = new Timer();
				  
				  timer.schedule(new TimerTask() {
				    @Override
				    public void run() {
				    	handler.post(new Runnable() {
				    		@Override
				    		public void run() {
				    			Log.e("startTimer","111");
				    			// Forcing the flag true makes clickBar() take its hiding branch,
				    			// which clears the selection and cancels the timer.
				    			mChartClicked=true;
				    			clickBar();
				    		}
				    	});
				    }
				}, 2000);
				
			
		}
			
		}
		postInvalidate();
}


	/**
	 * Without visible labels mLabel stays null, and both layout passes skip it.
	 */
	private void createLabels(Context contexts) {
		if (mRenderer.isLabelVisible()) {
			ActBarChartLabel label = new ActBarChartLabel(contexts, null, null, mRenderer);
			mLabel = label;
			mLabel.setmIndexClicked(6);
			addView(label);
		}
	}

	 /**
	  * Integer mean, truncated by the division, so {1, 2} gives 1. An empty array makes the
	  * division by zero throw ArithmeticException.
	  */
	 public static int avg(int[] arr){
		int total = 0;
		for(int i=0;i<arr.length;i++){
			total+=arr[i];}
		return (total/arr.length);
		}
	
	/**
	 * Scaling maximum: the largest value, but never below 0 or mMax. With {3, 8, 5} and mMax 10 it
	 * returns 10, so the tallest bar reaches 8/10 of the usable height.
	 */
	public int max(int[] values) {
		int value = 0;

		for (int i = 0; i < values.length; i++) {
			if (value < values[i]) {
				value = values[i];
			}
		}
		if (value < mMax) {
			value = mMax;
		}

		return value;
	}

	public void setMax(int max) {
		mMax = max;
	}

	/**
	 * Repeats the geometry of onLayout and lays out the stroke, the value texts (one pixel wider
	 * on each side than in onLayout) and the label strip again, but not the bars.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.e("BarChart onDraw","");
		int xPadding = mRenderer.getmXPadding();
		int yPadding = mRenderer.getmYPadding();
		int paddingBottom = mRenderer.getmPaddingBottom();
		int barWidth = mRenderer.getmBarWidth();
		mChartLeft = xPadding;
		mChartRight = getWidth() - xPadding;
		mChartTop = yPadding;
		int bottom = getHeight() - paddingBottom;
		if (mRenderer.isLabelVisible()) {
			bottom = bottom - mRenderer.getmLabelHeight();
		}
		mChartBottom = bottom;

		int strokeLenth = getWidth() - xPadding * 2 - mRenderer.getmXSpace() * 2;
		int width = getWidth() - xPadding * 2 - mRenderer.getmXSpace() * 2;
		int left = mRenderer.getmXSpace() + (mRenderer.getmBarWidth() / 2) + xPadding;
		int right = getWidth() - mRenderer.getmXSpace() - (mRenderer.getmBarWidth() / 2) - xPadding;
		if (mRenderer.isAxisXStrokeVisible()) {
			int shortStrokeLenth = 98 * strokeLenth / 100;
			Log.e("BarChart strokeLayout","Left:" + left 
					+ "  bottom:" + bottom 
					+ "  Right:" + right
					+ "  Top:" + bottom);
			int strokeLeft = xPadding + mRenderer.getmXSpace();
			mStroke.layout(strokeLeft, bottom - mRenderer.getmAxisXStrokeHeight(), strokeLeft + strokeLenth, bottom);
			left += 1 * strokeLenth / 100;
			right -= 1 * strokeLenth / 100;
		}

		int chartWidth = right - left;
		if (mValues.length > 1) {
			if ((chartWidth / (mValues.length - 1)) < (mRenderer.getmBarSpaceMin() + barWidth)) {
				barWidth = (chartWidth - mRenderer.getmBarSpaceMin() * (mValues.length - 1)) / (mValues.length);
			}
		}

		int height = bottom - yPadding - mRenderer.getmBarValuesHeight();

		int[] xPoints = new int[mValues.length];
		for (int i = 0; i < mValues.length; i++) {
			// Bars are spread evenly with the first at left and the last at right; a single value
			// is centred.
			int x = left + (mValues.length > 1 ? chartWidth * i / (mValues.length - 1) : chartWidth / 2);
			xPoints[i] = x;
			ActBar bar = (ActBar) getChildAt(i);
			int cLeft;
			int cRight;
			int cTop;
			cLeft = x - (barWidth / 2);
			cRight = x + (barWidth / 2);

			if (max(mValues) == 0) {
				cTop = bottom;
			} else {
				cTop = bottom - mValues[i] * height / max(mValues);
			}

			if (mRenderer.isBarValuesVisibleOnClick()) {
				int vTop = cTop + 1;
				int vBottom = vTop - mRenderer.getmBarValuesHeight();

				Log.e("BarChart newChartValue","Left:" + cLeft 
						+ "  Right:" + cRight
						+ "  Bottom:" + vTop
						+ "  Top:" + vBottom);
				
				mBarValues.get(i).layout(cLeft - 1, vBottom, cRight + 1, vTop);
			}
		}

		if (mLabel != null) {
			mLabel.setLabels(mLabels, xPoints);
			int lLeft = xPadding;
			int lRight = getWidth() - xPadding;
			int lTop = bottom;
			int lBottom = getHeight() - paddingBottom;
			mLabel.layout(lLeft, lTop, lRight, lBottom);
		}
		
	}

	/**
	 * The bar area is inset from each side by xPadding, xSpace and half a bar width, and by a
	 * further 1% of the stroke length when the axis stroke is shown. Bar bottoms sit on the chart
	 * bottom, which rises by the label height when labels are visible.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.e("BarChart onLayout"," changed:" + changed + "Left:" + l + "   Right:" + r + "   Bottom:" + b + "   Top:" + t + "  wihth:" + getWidth()+ "  height:" + getHeight());
		
		int xPadding = mRenderer.getmXPadding();
		int yPadding = mRenderer.getmYPadding();
		int paddingBottom = mRenderer.getmPaddingBottom();
		int barWidth = mRenderer.getmBarWidth();

		mChartLeft = xPadding;
		mChartRight = getWidth() - xPadding;
		mChartTop = yPadding;
		int bottom = getHeight() - paddingBottom;
		if (mRenderer.isLabelVisible()) {
			bottom = bottom - mRenderer.getmLabelHeight();
		}
		mChartBottom = bottom;

		// Example: width 700, xPadding 20, xSpace 10 and bar width 20 give strokeLenth 640, left
		// 40 and right 660. With the stroke shown each moves in by 6, so chartWidth is 654 - 46 =
		// 608.
		int strokeLenth = getWidth() - xPadding * 2 - mRenderer.getmXSpace() * 2;
		int width = getWidth() - xPadding * 2 - mRenderer.getmXSpace() * 2;
		int left = mRenderer.getmXSpace() + (mRenderer.getmBarWidth() / 2) + xPadding;
		int right = getWidth() - mRenderer.getmXSpace() - (mRenderer.getmBarWidth() / 2) - xPadding;
		if (mRenderer.isAxisXStrokeVisible()) {
			int shortStrokeLenth = 98 * strokeLenth / 100;
			Log.e("BarChart strokeLayout","Left:" + left
					+ "  bottom:" + bottom 
					+ "  Right:" + right
					+ "  Top:" + bottom);
			int strokeLeft = xPadding + mRenderer.getmXSpace();
			mStroke.layout(strokeLeft, bottom - mRenderer.getmAxisXStrokeHeight(), strokeLeft + strokeLenth, bottom);
			left += 1 * strokeLenth / 100;
			right -= 1 * strokeLenth / 100;
		}

		int chartWidth = right - left;
		if (mValues.length > 1) {
			// When the gap between bar centres is below the minimum space plus a bar, bars shrink
			// so that n bars and n - 1 minimum gaps fit. With chartWidth 608, 7 bars and minimum
			// space 100, the pitch 101 is below 120, so barWidth becomes (608 - 600) / 7 = 1.
			if ((chartWidth / (mValues.length - 1)) < (mRenderer.getmBarSpaceMin() + barWidth)) {
				barWidth = (chartWidth - mRenderer.getmBarSpaceMin() * (mValues.length - 1)) / (mValues.length);
			}
		}

		// The value text height is held back from the top, so the tallest bar still leaves room
		// for its text.
		int height = bottom - yPadding - mRenderer.getmBarValuesHeight();

		int[] xPoints = new int[mValues.length];
		for (int i = 0; i < mValues.length; i++) {
			int x = left + (mValues.length > 1 ? chartWidth * i / (mValues.length - 1) : chartWidth / 2);
			xPoints[i] = x;
			// Bars are the first children, added before any other view in the constructor, which
			// this cast relies on.
			ActBar bar = (ActBar) getChildAt(i);
			int cLeft;
			int cRight;
			int cTop;
			int cBottom;
			cLeft = x - (barWidth / 2);
			cRight = x + (barWidth / 2);
			cBottom = bottom;

			// Heights scale linearly: with height 300, max 10 and value 4, the top is 4 * 300 / 10
			// = 120 pixels above the bottom. A zero maximum leaves every bar flat on the bottom.
			if (max(mValues) == 0) {
				cTop = bottom;
			} else {
				cTop = bottom - mValues[i] * height / max(mValues);
			}

			bar.layout(cLeft, cTop, cRight, cBottom);

			if (mRenderer.isBarValuesVisibleOnClick()) {
				// The text spans from one pixel below the bar top to getmBarValuesHeight() above
				// that point, so it sits on the bar.
				int vTop = cTop + 1;
				int vBottom = vTop - mRenderer.getmBarValuesHeight();

				Log.e("BarChart newChartValue", "Left:" + cLeft
						+ "  Right:" + cRight 
						+ "  Bottom:" + vTop
						+ "  Top:" + vBottom);
				
				mBarValues.get(i).layout(cLeft, vBottom, cRight, vTop);
			}
		}

		if (mLabel != null) {
			// The label strip receives the bar centre x positions so each label can line up under
			// its bar. It spans from the chart bottom to the bottom padding.
			mLabel.setLabels(mLabels, xPoints);
			int lLeft = xPadding;
			int lRight = getWidth() - xPadding;
			int lTop = bottom;
			int lBottom = getHeight() - paddingBottom;
			mLabel.layout(lLeft, lTop, lRight, lBottom);
		}
	}

	public void setOnBarClickListener(OnBarClickListener l) {
		mOnBarClickListener = l;
	}

	/**
	 * Accepts the new arrays only when values, labels and the existing value texts all have the
	 * same count, so the bar count never changes. When value texts were never created, any
	 * non-empty array is rejected. On success each text shows its new number and a redraw is
	 * posted.
	 */
	public boolean setValues(int[] values, String[] labels) {
		
		if ((values.length == labels.length) && (mBarValues.size() == values.length)) {
			mValues = values;
			mLabels = labels;
			for (int i = 0; i < mValues.length; i++) {
				mBarValues.get(i).setText(Integer.toString(values[i]));
			}
			postInvalidate();
			return true;
		}

		return false;
	}

	public boolean setValues(int[] values) {
		
		if ((values.length == mLabels.length) && (mBarValues.size() == values.length)) {
			mValues = values;
			for (int i = 0; i < mValues.length; i++) {mBarValues.get(i).setText(Integer.toString(values[i]));
			}
			postInvalidate();
			return true;}
		else{return false;}
	}
	
	/**
	 * Returns the chart's own array, not a copy, so changes made by the caller reach the next
	 * layout.
	 */
	public int[] getValues() {
		return mValues;
	}

	/**
	 * Unlike the postInvalidate() calls elsewhere, invalidate() must be called on the UI thread.
	 */
	void setGoal(int goal) {
		mGoal = goal;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mThisView = this;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the static reference only while it still points here, so detaching an older chart
		// does not clear a newer one.
		if (mThisView == this) {
			mThisView = null;
		}
	}
}
