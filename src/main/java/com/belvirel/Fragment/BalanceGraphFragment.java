/*
 * Shows one week, Monday to Sunday, of left and right impulse values as a circle graph, plus a
 * detail panel that grades how far apart the two sides are. setImpulseData reads the week
 * containing BalanceFragment.mDateToday from Realm into per-day arrays and integer weekly
 * averages. onCreate runs it before any view exists, so onCreateView can draw at once. setGraph
 * colours each day and asks a server for the weekly explanation, and setImpulseInfo fills the
 * detail panel for the whole week (-1) or a tapped day. notifyDataChanged repeats these three
 * steps in the same order after the database changes.
 */
package com.belvirel.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Graph.CirclesGraphView;
import com.belvirel.Helper.State.NetworkChecker;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.HorizontalProgressBar2;
import com.belvirel.Helper.Util.TriangleView;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 주간 Impulse별 밸런스 상태를 보여줌
 */

@SuppressWarnings("FieldCanBeLocal")
public class BalanceGraphFragment
        extends Fragment
        implements CirclesGraphView.MyOnClickListener{

    private static final int MAX_IMPULSE_INFO = 400; //밸런스 프로그래스바 최대치
    /**
     * The bands use the absolute left–right difference: 0–1 is normal, 2–3 fine, 4–8 caution, 9
     * and above manage. The graph colours, the explanation keyword and the detail panel all use
     * these same bands.
     */
    private static final int DIFF_NORMAL  =  2; //2 미만이면 normal
    private static final int DIFF_FINE    =  4;
    private static final int DIFF_CAUTION =  9; //이 숫자 이상이면 manage.

    /**
     * All per-day arrays below have seven slots, indexed 0 = Monday through 6 = Sunday, the same
     * order as the graph circles and the date labels.
     */
    private CirclesGraphView mGraph;
    private int mGraphCircleColors[];
    private int[] mImpulseListL;
    private int[] mImpulseListR;
    private int mCircleStrings[];
    /**
     * Filled by setImpulseData and handed to the graph so it can hide days after today.
     */
    private boolean[] mCircleVisible;

    /**
     * Short "month.day" labels under the graph, for example "3.14".
     */
    private String mDateWeek[];
    private String mInfoHeaderMonWeek;
    /**
     * Per-day month/day header text for the detail panel, built from string resources in
     * setImpulseData.
     */
    private String[] mDateInfoHeader1;
    private String[] mDateInfoHeader2;

    private TextView mTvTouchGraphHeader1;
    private TextView mTvTouchGraphHeader2;
    private TextView mTvTouchGraphHeader3;
    private TextView[] mTvListDateWeek;
    private TextView[] mTvListInfoHeader;
    private HorizontalProgressBar2 mInfoVarLeft;
    private HorizontalProgressBar2 mInfoVarRight;
    private TextView mTvInfoVarValueLeft;
    private TextView mTvInfoVarValueRight;
    private TextView mTvInfoDifferHeader;
    private FrameLayout mFrInfoDifferCircleNormal;
    private LinearLayout mLrInfoDifferCircleNotNormal;
    private TextView mTvInfoDifferValue;
    private TextView mTvExplainHeader;
    private TextView mTvExplainText;

    /**
     * Integer means of the left and right values over the days up to today only; later days are
     * left out of the divisor.
     */
    private int mAvgImpulseL;
    private int mAvgImpulseR;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("create", "BalanceGraphFragment onCreate");
        mAvgImpulseL = 0;
        mAvgImpulseR = 0;

        // These arrays are created once here and then refilled in place, so the graph and the
        // detail panel always read the same array objects.
        mImpulseListL      = new int[]{0,0,0,0,0,0,0};
        mImpulseListR      = new int[]{0,0,0,0,0,0,0};
        mGraphCircleColors = new int[]{0,0,0,0,0,0,0};
        mCircleVisible     = new boolean[]{false,false,false,false,false,false,false}; // 오늘 이전 날짜면 true
        mCircleStrings = new int[]{
                R.string.bgf_graph_mon, R.string.bgf_graph_tue, R.string.bgf_graph_wed, R.string.bgf_graph_thu, R.string.bgf_graph_fri, R.string.bgf_graph_sat, R.string.bgf_graph_sun
        };

        mDateWeek = new String[]{"0.00","0.00","0.00","0.00","0.00","0.00","0.00"};
        mInfoHeaderMonWeek = "";
        mDateInfoHeader1 = new String[]{"","","","","","",""};
        // getString needs the fragment to be attached, which holds by onCreate.
        mDateInfoHeader2= new String[]{
                getString(R.string.bgf_info_header_date_mon),
                getString(R.string.bgf_info_header_date_tue),
                getString(R.string.bgf_info_header_date_wed),
                getString(R.string.bgf_info_header_date_thu),
                getString(R.string.bgf_info_header_date_fri),
                getString(R.string.bgf_info_header_date_sat),
                getString(R.string.bgf_info_header_date_sun)
        };

        // Loads data before the view exists, so onCreateView can call setGraph and setImpulseInfo
        // right away.
        setImpulseData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_balance_graph,container,false);
        Log.d("create", "BalanceGraphFragment onCreateView");
        mTvTouchGraphHeader1 = (TextView) view.findViewById(R.id.tv_bgf_header1);
        mTvTouchGraphHeader2 = (TextView) view.findViewById(R.id.tv_bgf_header2);
        mTvTouchGraphHeader3 = (TextView) view.findViewById(R.id.tv_bgf_header3);
        mTvListDateWeek = new TextView[]{
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_mon),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_tue),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_wed),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_thu),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_fri),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_sat),
                (TextView) view.findViewById(R.id.tv_bgf_graph_day_sun)
        };

        mTvListInfoHeader = new TextView[]{
                (TextView) view.findViewById(R.id.tv_bgf_info_header1),
                (TextView) view.findViewById(R.id.tv_bgf_info_header2),
                (TextView) view.findViewById(R.id.tv_bgf_info_header3),
        };
        // Both bars take MAX_IMPULSE_INFO as their scale. They are created in code and added to
        // placeholder FrameLayouts below, not inflated from the layout.
        mInfoVarLeft = new HorizontalProgressBar2(getActivity(),
                MAX_IMPULSE_INFO,
                Color.parseColor("#00ffffff"),
                Color.parseColor("#3d6997"));
        mTvInfoVarValueLeft = (TextView) view.findViewById(R.id.tv_bgf_info_var_value_left);
        mInfoVarRight = new HorizontalProgressBar2(getActivity(),
                MAX_IMPULSE_INFO,
                Color.parseColor("#00ffffff"),
                Color.parseColor("#3d6997"));
        mTvInfoVarValueRight = (TextView) view.findViewById(R.id.tv_bgf_info_var_value_right);

        ((FrameLayout)view.findViewById(R.id.fr_bgf_info_var_left)).addView(mInfoVarLeft);
        ((FrameLayout)view.findViewById(R.id.fr_bgf_info_var_right)).addView(mInfoVarRight);

        mTvInfoDifferHeader = (TextView) view.findViewById(R.id.tv_bgf_info_differ_header);
        mFrInfoDifferCircleNormal = (FrameLayout)view.findViewById(R.id.fr_bgf_info_differ_circle_normal);
        mLrInfoDifferCircleNotNormal = (LinearLayout)view.findViewById(R.id.lr_bgf_info_differ_circle_not_normal);
        mTvInfoDifferValue = (TextView) view.findViewById(R.id.tv_bgf_info_differ_value);

        mTvExplainHeader = (TextView) view.findViewById(R.id.tv_bgf_explain_header);
        mTvExplainText   = (TextView) view.findViewById(R.id.tv_bgf_explain_text);

        // For languages other than Korean and Japanese, the imbalance header is set to 11dip.
        if(!Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())
                && !Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
            mTvInfoDifferHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }

        // setGraph must run after every view field above is bound, because it writes into
        // mTvExplainHeader and the date labels.
        setGraph(view);
        // -1 selects the weekly summary rather than a single day.
        setImpulseInfo(-1);

        // Sets the header from the current sensor link state; setConnUi can be called again later
        // to change it.
        setConnUi(StateHelper.isCommReady());

        FrameLayout fr_triangle1 = (FrameLayout)view.findViewById(R.id.tup);
        fr_triangle1.addView(new TriangleView(getContext()
                , ContextCompat.getColor(getContext(), R.color.bgf_base_background)
                , ContextCompat.getColor(getContext(), R.color.bgf_layout_line1)
                , TriangleView.Direction.UP ));

        return view;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        // Sets a static flag on BalanceFragment once this fragment's view exists.
        BalanceFragment.mIsBGFragmentCreated = true;
    }


    /**
     * Graph중 하나 선택시 해당 날짜의 밸런스 정보 표시
     */
    @Override
    public void onClick(int number) {
        // Gives a 40 ms vibration as feedback, then shows the tapped day's values. number is the
        // day index the graph reports.
        Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        setImpulseInfo(number);
    }

    /**
     * Rebuilds all per-day arrays and both averages from Realm for the week that contains
     * BalanceFragment.mDateToday. Every slot is reset first, so values from an earlier call never
     * carry over.
     */
    private void setImpulseData(){

        Realm mRealm_cal;
        Calendar cal_weekly;

        //현재 사용자가 선택한 날짜의 날짜 정보.
        cal_weekly = Calendar.getInstance(Locale.getDefault());
        cal_weekly.setFirstDayOfWeek(Calendar.MONDAY);
        cal_weekly.setTime(BalanceFragment.mDateToday);

        Log.d("BGF", "setImpulseData:"
                + "   Year:" + cal_weekly.get(Calendar.YEAR)
                + "  Month:" + cal_weekly.get(Calendar.MONTH)
                + "  day:" + cal_weekly.get(Calendar.DATE)
        );

        // With Monday as the first day of the week, this moves back to the Monday of the same
        // week. For example, a Sunday goes back six days, not forward one. The time of day from
        // mDateToday is kept.
        cal_weekly.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // 일단 월요일로 맞춘다.

        Log.d("BGF", "setImpulseData2:"
                + "   Year:" + cal_weekly.get(Calendar.YEAR)
                + "  Month:" + cal_weekly.get(Calendar.MONTH)
                + "  day:" + cal_weekly.get(Calendar.DATE)
        );

        int count = 0;
        mAvgImpulseL = 0;
        mAvgImpulseR = 0;

        for(int i=0;i<7;i++){
            mImpulseListL[i] = 0;
            mImpulseListR[i] = 0;
        }

        // The instance is opened here and closed after the loop. The loop copies only int values
        // out of the query results.
        mRealm_cal = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

        for(int i = 0 ; i < 7; i++){

            // Both queries look for an exact date match on this day's instant, which includes the
            // time of day carried over from mDateToday.
            ImpulseData mLog_weekly = mRealm_cal.where(ImpulseData.class).equalTo("date", cal_weekly.getTime()).findFirst();
            ActivityCount mActivityCount = mRealm_cal.where(ActivityCount.class).equalTo("date",cal_weekly.getTime()).findFirst();

            // Days up to and including today become visible and count toward the averages. Later
            // days stay hidden, keep their zero values and are left out of count.
            if( (cal_weekly.getTimeInMillis() <= BalanceFragment.mDateToday.getTime())){
                mCircleVisible[i] = true;
                if(mLog_weekly != null) {
                    mImpulseListL[i] = (mLog_weekly.getShock_l());
                    mImpulseListR[i] = (mLog_weekly.getShock_r());
                    Log.d("GraphDataSet", "ImpulseL:"+mImpulseListL[i]+"  ImpulseR:"+mImpulseListR[i] + cal_weekly.toString());
                }
                // count rises for every visible day, even one with no impulse record, so such days
                // pull the averages down as zeros.
                count++;
                // 활동 기록이 없으면 충격량도 0으로 본다
                if(mActivityCount != null){
                    // A day whose step and cycle counts sum to zero, or that has no ActivityCount
                    // row at all, has its impulse forced to 0 even if an ImpulseData row exists.
                    if((mActivityCount.getStep_count()+mActivityCount.getCycle_count()) == 0){
                        mImpulseListL[i] = 0;
                        mImpulseListR[i] = 0;
                    }
                }else{
                    mImpulseListL[i] = 0;
                    mImpulseListR[i] = 0;
                }
                mAvgImpulseL += mImpulseListL[i];
                mAvgImpulseR += mImpulseListR[i];
            }else{
                mCircleVisible[i] = false;
            }

            // Calendar.MONTH is zero-based, hence the +1. A day of March 14 gives "3.14".
            mDateWeek[i] = (cal_weekly.get(Calendar.MONTH) + 1) + "." + cal_weekly.get(Calendar.DATE);
            //info fragment date
            mDateInfoHeader1[i] = getString(R.string.bgf_info_header_date1,cal_weekly.get(Calendar.MONTH)+1)
                    +" " + getString(R.string.bgf_info_header_date2,cal_weekly.get(Calendar.DATE));
            // On the last pass, Sunday, the week header takes Sunday's month and WEEK_OF_MONTH.
            // The sums become integer averages, for example left values 10, 20 and 30 on three
            // visible days give 60 / 3 = 20.
            if(i==6){
                mInfoHeaderMonWeek = getString(R.string.bgf_info_header_monweek1,cal_weekly.get(Calendar.MONTH)+1)
                        + " "+ getString(R.string.bgf_info_header_monweek2, cal_weekly.get(Calendar.WEEK_OF_MONTH));
                mAvgImpulseL = (mAvgImpulseL/count);
                mAvgImpulseR = (mAvgImpulseR/count);
            }
            // Moves to the next day. The same Calendar is reused for all seven days.
            cal_weekly.add(Calendar.DATE, 1);
        }
        mRealm_cal.close();
        for(int i=0; i<mCircleVisible.length; ++i){
            Log.d("visible", mCircleVisible[i]+"");
        }
    }

    /**
     * Picks a colour for each day from its absolute left–right difference, then replaces any graph
     * already in fr_bgf_graph with a new one. Finally it sets the explanation header and starts
     * the download of the explanation text for the weekly average.
     */
    private void setGraph(View view){
        for(int index =0;index<7;index++) {
            mTvListDateWeek[index].setText(mDateWeek[index]);
            int differ;
            // Absolute difference done by hand. For example, L = 5 and R = 12 gives 7, which is
            // the caution colour.
            if(mImpulseListL[index]-mImpulseListR[index] >0){
                differ = mImpulseListL[index]-mImpulseListR[index];
            }else{
                differ = -(mImpulseListL[index]-mImpulseListR[index]);
            }
            if(differ<DIFF_NORMAL){
                mGraphCircleColors[index] = ContextCompat.getColor(getContext(), R.color.bgf_legend_normal);
            }else if(differ<DIFF_FINE){
                mGraphCircleColors[index] = ContextCompat.getColor(getContext(), R.color.bgf_legend_fine);
            }else if(differ<DIFF_CAUTION){
                mGraphCircleColors[index] = ContextCompat.getColor(getContext(), R.color.bgf_legend_caution);
            }else{
                mGraphCircleColors[index] = ContextCompat.getColor(getContext(), R.color.bgf_legend_manage);
            }
        }
        // The graph gets the live arrays plus resource ids for its line and text colours. This
        // fragment is registered as its click listener, so taps reach onClick.
        mGraph = new CirclesGraphView(getContext()
                ,46
                ,mImpulseListL
                ,mImpulseListR
                ,mGraphCircleColors
                ,mCircleStrings
                ,mCircleVisible
                ,R.color.bgf_graph_line
                ,R.color.bgf_graph_text);
        mGraph.setMyOnClickListener(this);
        ((FrameLayout)view.findViewById(R.id.fr_bgf_graph)).removeAllViews();
        ((FrameLayout)view.findViewById(R.id.fr_bgf_graph)).addView(mGraph);



        // The weekly averages go through the same bands. The band picks the header text and
        // colour, and together with the language (Korean, Japanese, otherwise English) it picks
        // the keyword path 1–4 to request.
        int differ;
        if(mAvgImpulseL-mAvgImpulseR >0){
            differ = mAvgImpulseL-mAvgImpulseR;
        }else{
            differ = -(mAvgImpulseL-mAvgImpulseR);
        }
        Log.e("differ","explain AvgImpulseL:"+mAvgImpulseL+"   AvgImpulseR:"+mAvgImpulseR+"  differ:"+differ);
        String url_end="";
        if(differ<DIFF_NORMAL){
            mTvExplainHeader.setText(R.string.bgf_legend_normal);
            mTvExplainHeader.setTextColor(getResources().getColor(R.color.bgf_legend_normal));
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                url_end = "text/keyword/kor1";
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                url_end = "text/keyword/jpn1";
            }else{
                url_end = "text/keyword/eng1";
            }
        }else if(differ<DIFF_FINE){
            mTvExplainHeader.setText(R.string.bgf_legend_fine);
            mTvExplainHeader.setTextColor(getResources().getColor(R.color.bgf_legend_fine));
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                url_end = "text/keyword/kor2";
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                url_end = "text/keyword/jpn2";
            }else{
                url_end = "text/keyword/eng2";
            }
        }else if(differ<DIFF_CAUTION){
            mTvExplainHeader.setText(R.string.bgf_legend_caution);
            mTvExplainHeader.setTextColor(getResources().getColor(R.color.bgf_legend_caution));
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                url_end = "text/keyword/kor3";
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                url_end = "text/keyword/jpn3";
            }else{
                url_end = "text/keyword/eng3";
            }
        }else{
            mTvExplainHeader.setText(R.string.bgf_legend_manage);
            mTvExplainHeader.setTextColor(getResources().getColor(R.color.bgf_legend_manage));
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                url_end = "text/keyword/kor4";
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                url_end = "text/keyword/jpn4";
            }else{
                url_end = "text/keyword/eng4";
            }
        }

        NetworkChecker.isNetworkStat(getActivity());
        // The request is asynchronous. The handler fills mTvExplainText when the response arrives
        // and clears it on failure, so the text can show up after the rest of the screen.
        AsyncHttpClient.get(url_end, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, and tab characters are
                // removed before display.
                String data = new String(responseBody);
                data = data.replace("\t","");
                mTvExplainText.setText(data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mTvExplainText.setText("");
            }
        });
    }

    /**
     * index -1 shows the weekly averages; 0–6 shows that day's values. Either way it sets the
     * header texts, both bars, both numbers and the imbalance indicator.
     */
    private void setImpulseInfo(int index){
        int differ;
        boolean isLeft;
        if(index ==-1){
            // Korean and Japanese use the same order: week label, then two fixed strings. Other
            // languages put the fixed strings first, the week label last, and set all three to
            // 12dip.
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                mTvListInfoHeader[0].setText(mInfoHeaderMonWeek);
                mTvListInfoHeader[1].setText(R.string.bgf_info_header_monweek3);
                mTvListInfoHeader[2].setText(R.string.bgf_info_header_monweek4);
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                mTvListInfoHeader[0].setText(mInfoHeaderMonWeek);
                mTvListInfoHeader[1].setText(R.string.bgf_info_header_monweek3);
                mTvListInfoHeader[2].setText(R.string.bgf_info_header_monweek4);
            }else{
                mTvListInfoHeader[0].setText(R.string.bgf_info_header_monweek3);
                mTvListInfoHeader[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                mTvListInfoHeader[1].setText(R.string.bgf_info_header_monweek4);
                mTvListInfoHeader[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                mTvListInfoHeader[2].setText(mInfoHeaderMonWeek);
                mTvListInfoHeader[2].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            }
            mInfoVarLeft.setProgress(mAvgImpulseL);
            mInfoVarRight.setProgress(mAvgImpulseR);
            mTvInfoVarValueLeft.setText(""+mAvgImpulseL);
            mTvInfoVarValueRight.setText(""+mAvgImpulseR);
            if(mAvgImpulseL-mAvgImpulseR >0){
                differ = mAvgImpulseL-mAvgImpulseR;
            }else{
                differ = -(mAvgImpulseL-mAvgImpulseR);
            }
            Log.e("differ","info AvgImpulseL:"+mAvgImpulseL+"   AvgImpulseR:"+mAvgImpulseR+"  differ:"+differ);
            // isLeft is true only when left is strictly larger. Equal values give a difference of
            // 0, which falls in the normal band, where the side text is not shown.
            isLeft = ((mAvgImpulseL-mAvgImpulseR>0)? true : false);
        }else{
            // Other languages put the fixed date3 string before the date text and leave the third
            // header empty. The text size set in the -1 branch is not reset here.
            if(Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())){
                mTvListInfoHeader[0].setText(mDateInfoHeader1[index]);
                mTvListInfoHeader[1].setText(mDateInfoHeader2[index]);
                mTvListInfoHeader[2].setText(R.string.bgf_info_header_date3);
            }else if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
                mTvListInfoHeader[0].setText(mDateInfoHeader1[index]);
                mTvListInfoHeader[1].setText(mDateInfoHeader2[index]);
                mTvListInfoHeader[2].setText(R.string.bgf_info_header_date3);
            }else{
                mTvListInfoHeader[0].setText(getString(R.string.bgf_info_header_date3)
                        +" " + mDateInfoHeader1[index]);
                mTvListInfoHeader[1].setText(mDateInfoHeader2[index]);
                mTvListInfoHeader[2].setText("");
            }
            // index is used directly, so it must be 0–6 as given by the graph.
            mInfoVarLeft.setProgress(mImpulseListL[index]);
            mInfoVarRight.setProgress(mImpulseListR[index]);
            mTvInfoVarValueLeft.setText(""+mImpulseListL[index]);
            mTvInfoVarValueRight.setText(""+mImpulseListR[index]);
            if(mImpulseListL[index]-mImpulseListR[index] >0){
                differ = mImpulseListL[index]-mImpulseListR[index];
            }else{
                differ = -(mImpulseListL[index]-mImpulseListR[index]);
            }
            isLeft = ((mImpulseListL[index]-mImpulseListR[index]>0)? true : false);
        }

        // A normal difference shows only the plain circle. Any other band shows the number and the
        // heavier side, with a background and header colour chosen by band.
        if(differ < DIFF_NORMAL){//balance normal
            mFrInfoDifferCircleNormal.setVisibility(View.VISIBLE);
            mLrInfoDifferCircleNotNormal.setVisibility(View.GONE);
            mTvListInfoHeader[1].setTextColor(ContextCompat.getColor(getContext(), R.color.bgf_legend_normal));
        }else{ //not normal
            mLrInfoDifferCircleNotNormal.setVisibility(View.VISIBLE);
            mFrInfoDifferCircleNormal.setVisibility(View.GONE);
            mTvInfoDifferValue.setText(""+differ);
            if(isLeft){
                mTvInfoDifferHeader.setText(R.string.bgf_info_unbalance_left);
            }else{
                mTvInfoDifferHeader.setText(R.string.bgf_info_unbalance_right);
            }
            if(differ < DIFF_FINE){
                mLrInfoDifferCircleNotNormal.setBackgroundResource(R.drawable.shape_circle_balance_legend_fine);
                mTvListInfoHeader[1].setTextColor(ContextCompat.getColor(getContext(), R.color.bgf_legend_fine));
            }else if(differ < DIFF_CAUTION){
                mLrInfoDifferCircleNotNormal.setBackgroundResource(R.drawable.shape_circle_balance_legend_caution);
                mTvListInfoHeader[1].setTextColor(ContextCompat.getColor(getContext(), R.color.bgf_legend_caution));
            }else{
                mLrInfoDifferCircleNotNormal.setBackgroundResource(R.drawable.shape_circle_balance_legend_manage);
                mTvListInfoHeader[1].setTextColor(ContextCompat.getColor(getContext(), R.color.bgf_legend_manage));
            }
        }
    }

    /**
     * 연결 상태에 따른 그래프UI 업데이트
     *
     * @param state - sensor 와의 통신 상태
     */
    public void setConnUi(boolean state){
        // Uses the header views, so it only works after onCreateView has bound them. A lost link
        // hides the outer headers and shows the disconnected text in red.
        if(state){
            mTvTouchGraphHeader1.setVisibility(View.VISIBLE);
            // TIPS getResources().getColor()는 deprecated 됨.
            mTvTouchGraphHeader1.setText(R.string.bgf_header1);
            mTvTouchGraphHeader2.setText(R.string.bgf_header2);
            mTvTouchGraphHeader2.setTextColor(ContextCompat.getColor(getContext(),R.color.bgf_header_font_color2));
            mTvTouchGraphHeader3.setVisibility(View.VISIBLE);
            mTvTouchGraphHeader3.setText(R.string.bgf_header3);
        }else{
            mTvTouchGraphHeader1.setVisibility(View.GONE);
            mTvTouchGraphHeader2.setText(R.string.disconnected);
            mTvTouchGraphHeader2.setTextColor(Color.parseColor("#e82b2b"));
            mTvTouchGraphHeader3.setVisibility(View.GONE);
        }
    }

    /**
     * DB를 다시 읽어서 그래프를 재설정 하는 메소드.
     *
     */
    public void notifyDataChanged(){
        // The order matters: the arrays must be reloaded before setGraph recolours and redraws
        // them and before the weekly summary is shown. getView() must return the inflated layout,
        // so call this only while the view exists.
        setImpulseData();
        setGraph(getView());
        setImpulseInfo(-1);
    }
}
