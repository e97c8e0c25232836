/*
 * Draws a bar chart as a ViewGroup whose children are one ActBar per value, an optional axis
 * stroke, an optional label strip and, when the renderer asks for it, one value view per bar. The
 * constructor builds the children, onLayout places them, and onDraw recomputes the same geometry
 * to push current values, max and goal into the bars and move the value views. Touches inside a
 * bar are passed to that bar, where mBarTouchListener highlights it. The clickBar methods toggle
 * the value views and share mBarIndexClicked and mChartClicked with the touch listener. When
 * values are shown, a Timer posts a delayed clickBar through the Handler to hide them again.
 */
package com.belvirel.Helper.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bars are added as children before anything else, so children 0 to n-1 are the bars in value
 * order; onDraw and onLayout cast getChildAt(i) to ActBar on that basis.
 */
public class ActBarChartView extends ViewGroup {

    /**
     * One bar per entry of mValues, at the same index; the touch and click code map a view back to
     * its index by matching IDs against this list.
     */
    private ArrayList<ActBar> mBarList;
    /**
     * One value view per entry of mValues, but only when isBarValuesVisibleOnClick is set;
     * otherwise it stays empty, so code that indexes it must run only under that flag.
     */
    private ArrayList<ActBarChartValue> mBarValues;
    /**
     * When the renderer shows average and today bars, the last entry is drawn as the average bar
     * and the one before it as today's bar.
     */
    private int [] mValues;
    private String [] mLabels;
    /**
     * Starts at 0 and is set by setMax and setValues; max() never returns less than this, so it
     * acts as a floor on the chart scale.
     */
    private int mMax;
    private int mGoal;

    private ActBarChartRenderer mRenderer;
    private ActBarChartStroke mStroke;
    private ActBarChartLabel mLabel;

    /**
     * Recomputed on every layout and draw pass from the view size and renderer paddings.
     */
    private int mChartLeft,mChartRight,mChartTop,mChartBottom;
    private OnBarClickListener mOnBarClickListener;

    /**
     * -1 means no bar is selected; otherwise this is an index into mBarList and mBarValues.
     */
    private int mBarIndexClicked=-1;
    /**
     * Holds the pending auto-hide timer; it is cancelled and replaced each time the values are
     * shown.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * True while the value views are shown by a chart click; each clickBar call flips it and shows
     * or hides the values to match.
     */
    private boolean mChartClicked =false;
    /**
     * Created in the constructor, so it posts to the thread that built the view; the Timer runs on
     * its own thread and hands clickBar back through this handler.
     */
    private Handler handler;

    /**
     * Attached to every bar when bar clicks are enabled, and keeps at most one bar highlighted
     * during a press.
     */
    private OnTouchListener mBarTouchListener = new OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret;
            int index=-1;

            // Looks up the touched bar by its generated view ID.
            for (int i=0;i<mValues.length;i++) {
                if (v.getId() == mBarList.get(i).getId()) {
                    index = i;
                    break;
                }
            }

            // While one bar holds the press, events from any other bar are refused, so only one
            // bar is highlighted at a time.
            if (mBarIndexClicked!=-1&&index!=mBarIndexClicked){
                ret=false;
                return ret;
            }
            final int action = event.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (event.getAction()) {

                // Highlights the pressed bar and shows all value views. Only indices below size-2
                // are recoloured, so with 8 values, indices 0 to 5 change colour and 6 and 7 keep
                // theirs.
                case MotionEvent.ACTION_DOWN:{
                    Log.d("OnTouch", "index:"+index +"  MotionEvent:DOWN");
                    if(!mBarList.get(index).getClicked()){
                        mBarIndexClicked=index;
                        if (index<mBarValues.size()-2){
                            mBarValues.get(index).setColor(mRenderer.mBarValuesColorClicked);
                        }
                        mBarList.get(index).setClicked(true);
                        mBarList.get(index).postInvalidate();

                        for (int i = 0; i<mBarValues.size();i++){
                            mBarValues.get(i).setVisibility(VISIBLE);
                            mBarValues.get(i).postInvalidate();
                        }
                    }
                    ret = true;
                    break;
                }

                // Undoes the highlight. Here mBarIndexClicked equals index, because the check
                // above has already refused other bars.
                case MotionEvent.ACTION_CANCEL: {
                    Log.d("OnTouch", "index:"+index +"  MotionEvent:CANCEL");
                    if(mBarList.get(index).getClicked()){
                        if (index<mBarValues.size()-2){
                            mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                        }
                        mBarList.get(mBarIndexClicked).setClicked(false);
                        mBarList.get(mBarIndexClicked).postInvalidate();

                        for (int i = 0; i<mBarValues.size();i++){
                            mBarValues.get(i).postInvalidate();
                        }
                        mBarIndexClicked=-1;
                    }
                    ret = true;
                    break;
                }

                // Same reset as ACTION_CANCEL, so lifting the finger returns the bar and its value
                // view to normal colours.
                case MotionEvent.ACTION_UP: {
                    Log.d("OnTouch", "index:"+index +"  MotionEvent:UP");
                    if(mBarList.get(index).getClicked()){
                        if (index<mBarValues.size()-2){
                            mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                        }
                        mBarList.get(mBarIndexClicked).setClicked(false);
                        mBarList.get(mBarIndexClicked).postInvalidate();
                        for (int i = 0; i<mBarValues.size();i++){
                            mBarValues.get(i).postInvalidate();
                        }
                        mBarIndexClicked=-1;
                    }
                    ret = true;
                    break;
                }

                // Both blocks test the same condition, and the first one does not set the clicked
                // flag. So when the bar is not yet clicked, the second block also runs, and the
                // result matches ACTION_DOWN.
                case MotionEvent.ACTION_MOVE:{
                    Log.d("OnTouch", "index:"+index +"  MotionEvent:MOVE");
                    if(!mBarList.get(index).getClicked()){
                        mBarIndexClicked=index;
                        if (index<mBarValues.size()-2){
                            mBarValues.get(index).setColor(mRenderer.mBarValuesColorClicked);
                        }

                        for (int i = 0; i<mBarValues.size();i++){
                            mBarValues.get(i).setVisibility(VISIBLE);
                            mBarValues.get(i).postInvalidate();
                        }
                    }
                    if(!mBarList.get(index).getClicked()){
                        mBarIndexClicked=index;
                        if (index<mBarValues.size()-2){
                            mBarValues.get(index).setColor(mRenderer.mBarValuesColorClicked);
                        }
                        mBarList.get(index).setClicked(true);
                        mBarList.get(index).postInvalidate();
                        for (int i = 0; i<mBarValues.size();i++){
                            mBarValues.get(i).setVisibility(VISIBLE);
                            mBarValues.get(i).postInvalidate();
                        }
                    }
                    ret = true;
                    break;
                }

                // Other actions are not consumed.
                default: {
                    ret = false;
                    break;
                }
            }
            return ret;
        }
    };

    /**
     * Toggles the value views and switches the second-to-last bar between DEFAULT and TODAY mode.
     * It needs a label view (labels visible) and at least two bars.
     */
    OnClickListener LChart = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("BarChart Listener Chart", " onClick - ID:"+ v.getId());
            if (mRenderer.isBarValuesVisibleOnClick()){
                if(mChartClicked){
                    mChartClicked=false;
                    for (int i = 0; i<mBarValues.size();i++){
                        mBarValues.get(i).setVisibility(GONE);
                        mBarValues.get(i).postInvalidate();
                    }
                    mLabel.setmIndexClicked(6);
                    mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.DEFAULT);
                }else {
                    mChartClicked =true;
                    // Only the last value view gets the average colour before all of them are
                    // shown.
                    mBarValues.get(mBarValues.size() - 1).setTextColor(mRenderer.getmBarValuesColorAvg());
                    for (int i = 0; i<mBarValues.size();i++){
                        mBarValues.get(i).setVisibility(VISIBLE);
                        mBarValues.get(i).postInvalidate();
                    }
                    mLabel.setmIndexClicked(6);
                    mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
                }
            }
        }
    };

    /**
     * Bars are created first so they occupy the first child slots, ahead of the label, stroke and
     * value views.
     */
    public ActBarChartView(Context contexts,int [] values,String [] labels,int goal,ActBarChartRenderer renderer) {
        super(contexts);
        handler = new Handler();
        mRenderer = renderer;
        mValues = values;
        mLabels = labels;
        mGoal = goal;
        mBarList =new ArrayList<ActBar>();
        mBarValues = new ArrayList<ActBarChartValue>();
        // onDraw pushes new values and goals into the bars, so it must run without a background too
        setWillNotDraw(false);
        // createBars calls avg, which divides by values.length, so an empty array throws
        // ArithmeticException here.
        createBars(contexts);
        createLabels(contexts);
        if (mRenderer.isAxisXStrokeVisible()) {
            mStroke=new ActBarChartStroke(contexts,renderer);
            addView(mStroke);
        }
        if (mRenderer.isBackGroundVisible()){
            setBackgroundColor(mRenderer.getmBackGroundColor());
        }
        // The chart itself is made non-clickable when chart clicks are off, or when bar clicks are
        // on, leaving the touches to the bars.
        if(!mRenderer.isChartClickAble()){
            setClickable(false);
        }else {
            if(mRenderer.isBarClickAble()){
                setClickable(false);
            }
        }
        // Value views exist only under this flag; setValues and the click paths that index
        // mBarValues depend on it.
        if (mRenderer.isBarValuesVisibleOnClick()){
            createBarValues(contexts);
        }
    }

    private void createBars(Context contexts){

        int averageTEMP = avg(mValues);
        if (mRenderer.isAverageVisible()) {
            averageTEMP = mValues[mValues.length-1];
        }
        for (int i=0; i < mValues.length; i++){
            ActBar mBar;
            // mMax is still 0 during construction, so each bar gets the plain maximum of the
            // values as its scale.
            mBar=new ActBar(contexts,mValues[i],max(mValues),mGoal,mRenderer);
            // A generated ID is unique among views, which is what the ID lookups in the touch
            // listener and clickBar(View) depend on.
            int id = View.generateViewId();
            mBar.setId(id);
            if(mRenderer.isBarClickAble()){
                mBar.setClickable(true);
                mBar.setOnTouchListener(mBarTouchListener);
            }
            // The average check comes first, so with the average on, the last bar is AVERAGE and
            // the second-to-last is TODAY.
            if(mRenderer.isAverageVisible() && i==mValues.length-1){
                mBar.setBarMode(ActBar.ActBarMode.AVERAGE);
            }else if(mRenderer.isTodayVisible() && i==mValues.length-2){
                mBar.setBarMode(ActBar.ActBarMode.TODAY);
            }

            mBarList.add(mBar);
            addView(mBar);
        }
    }

    /**
     * Creates one value view per value, all starting in the renderer's normal value colour.
     */
    private void createBarValues(Context contexts){
        for (int i=0;i<mValues.length;i++) {
            ActBarChartValue temp = new ActBarChartValue(contexts, mValues[i], mRenderer,mRenderer.getmBarValuesColor());
            mBarValues.add(temp);
            addView(temp);
            if (!mChartClicked) {

            }
        }
    }

    /**
     * Clears the selected bar, then toggles the values. On show, a one-shot timer fires after 2000
     * ms and calls this method again; mChartClicked is then true, so that call hides the values.
     * Only indices 0 to 5 are recoloured.
     */
    public void clickBar(){
        Log.d("BarChart Listener"," onClick - num:"+mBarIndexClicked );
        if(mRenderer.isChartClickAble()){
            if (mBarIndexClicked!=-1){
                mBarList.get(mBarIndexClicked).setClicked(false);

                if (mBarIndexClicked<6 && mBarIndexClicked>=0){
                    mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                }
            }
        }

        if(mRenderer.isChartClickAble() && mRenderer.isBarValuesVisibleOnClick()){
            if(mChartClicked){
                mChartClicked =false;
                for (int i = 0; i<mBarValues.size();i++){
                    mBarValues.get(i).setVisibility(GONE);
                    mBarValues.get(i).postInvalidate();
                }
                mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
                // Cancelling here stops a pending timer from calling clickBar later and showing
                // the values again after a manual hide.
                if (timer!=null) {
                    timer.cancel();
                    timer=null;
                }
                mBarIndexClicked=-1;
            }else {
                mChartClicked =true;
                mBarValues.get(mBarValues.size() - 1).setTextColor(mRenderer.getmBarValuesColorAvg());
                for (int i = 0; i<mBarValues.size();i++){
                    mBarValues.get(i).setVisibility(VISIBLE);
                    mBarValues.get(i).postInvalidate();
                }
                mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
                // Cancels an earlier timer so only one auto-hide is pending at a time.
                if (timer!=null) {
                    try{
                        timer.cancel();
                        timer=null;
                    }catch (Exception ex){

                    }
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Moves the call off the Timer thread onto the handler's thread before any
                        // view is touched.
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                Log.d("startTimer","111");
                                clickBar();
                            }
                        });
                    }
                },2000);
            }
        }

        postInvalidate();
    }

    /**
     * With chart clicks off, this selects the clicked bar, deselects the previous one and notifies
     * the listener. With chart clicks on, clicking the selected bar again deselects it, while
     * clicking another bar moves the selection. The toggle block below then shows or hides the
     * values.
     */
    public void clickBar(View v) {

        Log.d("BarChart Listener", " onClick - ID:" + v.getId());
        if (!mRenderer.isChartClickAble()) {
            for (int i = 0; i < mBarList.size(); i++) {
                if (mBarList.get(i).getId() == v.getId()) {
                    if (mRenderer.isLabelVisible()) {
                        mLabel.setmIndexClicked(6);
                    }
                    if (mBarIndexClicked != -1) {
                        mBarList.get(mBarIndexClicked).setClicked(false);

                        // Only value views at indices 1 to 5 are returned to the normal colour on
                        // this path.
                        if (mBarIndexClicked < 6 && mBarIndexClicked>0 && mRenderer.isBarValuesVisibleOnClick()) {
                            mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                        }
                    }
                    mBarList.get(i).setClicked(true);
                    if (mRenderer.isBarValuesVisibleOnClick()) {
                        // Assumes the value views exist for every bar index when the flag is set.
                        mBarValues.get(i).setColor(mRenderer.mBarValuesColorClicked);
                    }
                    mBarIndexClicked = i;
                    if (mOnBarClickListener != null) {
                        mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
                    }
                    break;
                }
            }
        } else if (mRenderer.isChartClickAble()) {
            for (int i = 0; i < mBarList.size(); i++) {
                if (mBarList.get(i).getId() == v.getId()) {
                    // Sets mChartClicked to true so the toggle below takes the hide branch.
                    if (mBarIndexClicked == i) {
                        mChartClicked=true;
                        mBarList.get(mBarIndexClicked).setClicked(false);
                        if (mBarIndexClicked<6 && mBarIndexClicked>0){
                            mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                        }
                        mBarIndexClicked = -1;
                    }else {
                        // Sets mChartClicked to false so the toggle below takes the show branch.
                        mChartClicked=false;
                        if (mBarIndexClicked != -1) {
                            mBarList.get(mBarIndexClicked).setClicked(false);

                            if (mBarIndexClicked < 6 && mBarIndexClicked>0) {
                                mBarValues.get(mBarIndexClicked).setColor(mRenderer.getmBarValuesColor());
                            }
                        }
                        if (mRenderer.isLabelVisible()) {
                            mLabel.setmIndexClicked(6);
                        }
                        mBarList.get(i).setClicked(true);

                        if (i < 6 && i>0 ) {
                            mBarValues.get(i).setColor(mRenderer.mBarValuesColorClicked);
                        }
                        mBarIndexClicked = i;
                        if (mOnBarClickListener != null) {
                            mOnBarClickListener.onClick(v, i, mValues[i], mLabels[i]);
                        }
                    }

                    break;
                }
            }
        }

        // The flag set in the branch above decides whether the values are hidden or shown.
        if(mRenderer.isChartClickAble() && mRenderer.isBarValuesVisibleOnClick()){
            if(mChartClicked){
                mChartClicked=false;
                for (int i = 0; i<mBarValues.size();i++){
                    mBarValues.get(i).setVisibility(GONE);
                    mBarValues.get(i).postInvalidate();
                }
                mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
                if (timer!=null) {
                    timer.cancel();
                    timer=null;
                }
            }else {
                mChartClicked =true;
                mBarValues.get(mBarValues.size() - 1).setTextColor(mRenderer.getmBarValuesColorAvg());
                for (int i = 0; i<mBarValues.size();i++){
                    mBarValues.get(i).setVisibility(VISIBLE);
                    mBarValues.get(i).postInvalidate();
                }
                mBarList.get(mBarList.size()-2).setBarMode(ActBar.ActBarMode.TODAY);
                if( timer!=null){
                    try {
                        timer.cancel();
                        timer=null;

                    }catch (Exception ex){

                    }
                }
                // After 2000 ms the values are hidden again, unless another click cancels this
                // timer first.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                Log.d("startTimer","111");
                                // Click Again to Cancel the Click status
                                mChartClicked =true;
                                clickBar();
                            }
                        });
                    }
                },2000);
            }
        }

        postInvalidate();
    }

    /**
     * The label view starts with index 6 marked, the same index every click path sets.
     */
    private void createLabels(Context contexts){
        if(mRenderer.isLabelVisible()){
            mLabel=new ActBarChartLabel(contexts, null,null,mRenderer);
            mLabel.setmIndexClicked(6);
            addView(mLabel);
        }
    }

    /**
     * Uses integer division, so the result truncates: for {3, 4} the sum is 7 and the result is 3.
     * An empty array throws ArithmeticException.
     */
    public static int avg(int ar []){
        int sum = 0;
        for (int i=0;i<ar.length;i++) {
            sum +=ar[i] ;
        }
        int avg=sum/ar.length;
        return avg;
    }
    /**
     * Starts from 0, so an all-negative array gives 0; the result is then raised to mMax. For {2,
     * 9, 4} with mMax 12, the result is 12.
     */
    public int max(int ar []){
        int max=0;
        for (int i=0;i<ar.length;i++) {
            if (max<ar[i]){
                max=ar[i];
            }
        }
        if (max<mMax){
            max=mMax;
        }
        return max;
    }
    /**
     * Only stores the value; it reaches the bars on the next onDraw, which compares it against
     * each bar's max.
     */
    public void setMax(int max){
        if(max>max(mValues)){
        }
        mMax=max;
    }

    /**
     * Repeats the onLayout geometry but does not lay out the bars again. It pushes value, max and
     * goal into each bar, invalidating only bars that changed, and moves the value views.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int mXpadding = mRenderer.getmXPadding();
        int mYpadding = mRenderer.getmYPadding();
        int mPaddingBottom =mRenderer.getmPaddingBottom();
        int mBarWidth =mRenderer.getmBarWidth();

        mChartLeft = mXpadding;
        mChartRight = getWidth()-mXpadding;
        mChartTop = mYpadding;
        // minus the bottom padding first
        mChartBottom = getHeight()-mPaddingBottom;
        //if label is visible , then minus label's height
        if (mRenderer.isLabelVisible()){
            mChartBottom=mChartBottom-mRenderer.getmLabelHeight();
        }

        //get original length of the StrokeX
        int mAxisXStrokeLenth = (getWidth()-mXpadding*2-mRenderer.getmXSpace()*2);
        // get width of the Chart
        int mBarChartWidth = (getWidth()-mXpadding*2-mRenderer.getmXSpace()*2);
        //get X-point-Start of this Chart
        int mBarChartXPointStart = (mRenderer.getmXSpace()+mRenderer.getmBarWidth()/2+mXpadding);
        //get X-point-End of this Chart
        int mBarChartXPointEnd = (getWidth()-mRenderer.getmXSpace()-mRenderer.getmBarWidth()/2-mXpadding);

        // With the stroke shown, each end moves inward by 1% of the stroke length: 70+9=79 and
        // 930-9=921.
        if (mRenderer.isAxisXStrokeVisible()){
            int width = mAxisXStrokeLenth*98/100;
            int left = mXpadding +mRenderer.getmXSpace();
            int right= left + mAxisXStrokeLenth;
            int bottom = mChartBottom;
            int top=bottom-mRenderer.getmAxisXStrokeHeight();
            mStroke.layout(left,top,right, bottom);
            mBarChartXPointStart=mBarChartXPointStart+mAxisXStrokeLenth*1/100;
            mBarChartXPointEnd=mBarChartXPointEnd-mAxisXStrokeLenth*1/100;
        }

        // In the example, 921 - 79 = 842 is the distance from the first bar centre to the last.
        mBarChartWidth=mBarChartXPointEnd-mBarChartXPointStart;

        // Bars shrink when the centre spacing is too small. With 7 values, the spacing is 842/6 =
        // 140; with barSpaceMin 110 that is below 150, so the width becomes (842 - 660) / 7 = 26.
        if (mValues.length>1 && mBarChartWidth/(mValues.length-1)<mRenderer.getmBarSpaceMin()+mBarWidth){
            mBarWidth= (mBarChartWidth-mRenderer.getmBarSpaceMin()*(mValues.length-1))/mValues.length ;
        }

        // Room for a value view is reserved above the tallest bar.
        int maxHeight = mChartBottom-mYpadding-mRenderer.getmBarValuesHeight();
        int [] xPoints = new int[mValues.length];

        for (int i = 0; i < mValues.length; i++) {
            // Divides by length - 1, so at least two values are needed. In the example, i = 3
            // gives 79 + 842*3/6 = 500.
            int cx = mBarChartXPointStart + mBarChartWidth * i /(mValues.length - 1);
            xPoints[i] = cx;
            ActBar mBar = (ActBar) this.getChildAt(i);
            int mBarLeft=(cx-mBarWidth/2);
            int mBarRight=(cx+mBarWidth/2);
            int mBarBottom=mChartBottom;
            int mBarTop=mChartBottom-maxHeight;

            boolean changed=false;
            // Only differences trigger an invalidate, which keeps repeated draws from invalidating
            // unchanged bars.
            if (mBar.getmValue()!=mValues[i]){
                changed=true;
                mBar.setmValue(mValues[i]);
            }
            if (mBar.getmMax()!=mMax){
                changed=true;
                mBar.setmMax(mMax);
            }
            if (mBar.getmGoal()!=mGoal){
                changed=true;
                mBar.setmGoal(mGoal);
            }

            if (changed){
                mBar.postInvalidate();
            }

            int h;
            // h is the top edge of the filled part of the bar. With chartBottom 400, maxHeight
            // 300, value 50 and max 100, h = 250; a zero maximum puts h at the baseline.
            if (max(mValues)==0){
                h=mChartBottom;
            }else{
                h=mChartBottom-(maxHeight*mValues[i]/max(mValues));
            }

            if (mRenderer.isBarValuesVisibleOnClick()){
                // t is the lower edge, one pixel below h, and b is the upper edge, so the value
                // view sits just above the bar. It is 10 px wider on each side than the bar.
                int t = h+1;
                int b = t-mRenderer.getmBarValuesHeight();
                int l = mBarLeft-10;
                int r = mBarRight+10;
                mBarValues.get(i).layout(l, b, r, t);
            }
        }
        // The label strip spans the space between the chart bottom and the bottom padding, and
        // receives the bar centres so it can align the texts.
        if(mRenderer.isLabelVisible()){
            mLabel.setLabels(mLabels,xPoints);
            int l = mXpadding;
            int r = getWidth()-mXpadding;
            int t = mChartBottom;
            int b = getHeight()-mPaddingBottom;
            mLabel.layout(l, t, r, b);
        }
    }

    /**
     * Every bar gets the same box, from chartBottom - maxHeight down to chartBottom; only the
     * value and max passed to each bar differ. The goal is pushed only by onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mXpadding = mRenderer.getmXPadding();
        int mYpadding = mRenderer.getmYPadding();
        int mPaddingBottom =mRenderer.getmPaddingBottom();
        int mBarWidth =mRenderer.getmBarWidth();

        mChartLeft = mXpadding;
        mChartRight = getWidth()-mXpadding;
        mChartTop = mYpadding;
        // minus the bottom padding first
        mChartBottom = getHeight()-mPaddingBottom;
        //if label is visible , then minus label's height
        if (mRenderer.isLabelVisible()){
            mChartBottom=mChartBottom-mRenderer.getmLabelHeight();
        }

        //get original length of the StrokeX
        int mAxisXStrokeLenth = (getWidth()-mXpadding*2-mRenderer.getmXSpace()*2);
        // get width of the Chart
        int mBarChartWidth = (getWidth()-mXpadding*2-mRenderer.getmXSpace()*2);
        //get X-point-Start of this Chart
        int mBarChartXPointStart = (mRenderer.getmXSpace()+mRenderer.getmBarWidth()/2+mXpadding);
        //get X-point-End of this Chart
        int mBarChartXPointEnd = (getWidth()-mRenderer.getmXSpace()-mRenderer.getmBarWidth()/2-mXpadding);

        if (mRenderer.isAxisXStrokeVisible()){
            int width = mAxisXStrokeLenth*98/100;
            int left = mXpadding +mRenderer.getmXSpace();
            int right= left + mAxisXStrokeLenth;
            int bottom = mChartBottom;
            int top=bottom-mRenderer.getmAxisXStrokeHeight();
            mStroke.layout(left,top,right, bottom);
            mBarChartXPointStart=mBarChartXPointStart+mAxisXStrokeLenth*1/100;
            mBarChartXPointEnd=mBarChartXPointEnd-mAxisXStrokeLenth*1/100;
        }

        mBarChartWidth=mBarChartXPointEnd-mBarChartXPointStart;

        if (mValues.length>1 && mBarChartWidth/(mValues.length-1)<mRenderer.getmBarSpaceMin()+mBarWidth){
            mBarWidth= (mBarChartWidth-mRenderer.getmBarSpaceMin()*(mValues.length-1))/mValues.length ;
        }

        int maxHeight = mChartBottom-mYpadding-mRenderer.getmBarValuesHeight();
        int [] xPoints = new int[mValues.length];

        for (int i = 0; i < mValues.length; i++) {
            int cx = mBarChartXPointStart + mBarChartWidth * i /(mValues.length - 1);
            xPoints[i] = cx;
            ActBar mBar = (ActBar) this.getChildAt(i);
            int mBarLeft=(cx-mBarWidth/2);
            int mBarRight=(cx+mBarWidth/2);
            int mBarBottom=mChartBottom;
            int mBarTop=mChartBottom-maxHeight;

            mBar.setmValue(mValues[i]);
            mBar.setmMax(mMax);
            mBar.postInvalidate();

            int h;
            if (max(mValues)==0){
                h=mChartBottom;
            }else{
                h=mChartBottom-(maxHeight*mValues[i]/max(mValues));
            }

            // The whole column is the bar's bounds, which is also the area onInterceptTouchEvent
            // treats as a bar hit.
            mBar.layout(mBarLeft, mBarTop, mBarRight, mBarBottom);

            if (mRenderer.isBarValuesVisibleOnClick()){
                int valueBottom = h+1;
                int valueTop = valueBottom-mRenderer.getmBarValuesHeight();
                int valueLeft = mBarLeft-10;
                int valueRight = mBarRight+10;
                mBarValues.get(i).layout(valueLeft, valueTop, valueRight, valueBottom);
            }
        }
        if(mRenderer.isLabelVisible()){
            mLabel.setLabels(mLabels,xPoints);
            int labelLeft = mXpadding;
            int labelRight = getWidth()-mXpadding;
            int labelTop = mChartBottom;
            int labelBottom = getHeight()-mPaddingBottom;
            mLabel.layout(labelLeft, labelTop, labelRight, labelBottom);
        }
    }

    public void setOnBarClickListener(OnBarClickListener l){
        mOnBarClickListener = l;
    }

    /**
     * Returns false when the lengths differ or when there are no value views, so nothing changes
     * then. mMax is computed while the old mMax still acts as the floor in max(); with an old mMax
     * of 100 and new values {10, 20}, it stays 100.
     */
    public boolean setValues(int []values,String [] labels){
        boolean ret;
        if (values.length!=labels.length||mBarValues.size()!=values.length) {
            ret = false;
        }else {
            this.mValues = values;
            mLabels=labels;
            mMax=max(mValues);
            for(int i=0;i<mValues.length;i++){
                mBarValues.get(i).setValue(values[i]);
            }
            postInvalidate();
            ret =  true;
        }
        return ret;
    }

    /**
     * Keeps the current labels; the new array must match their length and the number of value
     * views.
     */
    public boolean setValues(int []values){
        boolean ret;
        if (values.length!=mLabels.length||mBarValues.size()!=values.length) {
            ret = false;
        }else {
            this.mValues = values;
            mMax=max(values);
            for(int i=0;i<mValues.length;i++){
                mBarValues.get(i).setValue(values[i]);
            }
            postInvalidate();
            ret =  true;
        }
        return ret;
    }

    /**
     * Returns the stored array itself, so writing into it changes what the next draw shows.
     */
    public int[] getValues(){
        return mValues;
    }
    /**
     * The new goal reaches the bars in onDraw, which compares it against each bar's goal.
     */
    void setGoal(int goal)
    {
        mGoal = goal;
        postInvalidate();
    }

    /**
     * Returning false for a point inside any bar lets that bar receive the gesture; anywhere else
     * the chart intercepts the touch itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("onInterceptTouchEvent", "x:"+ ev.getX()+" y:"+ev.getY()+"bottom:"+ getBottom()+"  left:"+getLeft());
        for (int i=0;i<mBarList.size();i++){
            if (mBarList.get(i).getLeft()<=ev.getX()&&ev.getX()<=mBarList.get(i).getRight()
                    && mBarList.get(i).getTop()<=ev.getY()&&ev.getY()<=mBarList.get(i).getBottom()){
                Log.d("onInterceptTouchEvent", "bottom:"+ getBottom()+"  left:"+getLeft());
                return false;
            }
        }
        return true;
    }
   }
