/*
 * Shows the user's recorded walking and cycling counts as bar charts paged by week, month or year,
 * with an overlay of totals for a tapped bar and a list of logged exercises below. setAdapter
 * reads stored daily counts up to currentTime and groups them into one BaseRecordItem per period,
 * filling gaps with empty periods. It orders them oldest first so the newest period is the last
 * pager page. onPageSelected and the bar-click handler both turn a page position and a slot index
 * into a date range with getPeriod, which needs period, mList and currentTime already set. Both
 * then fill the exercise list for that range through setExerciseList.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.Fragment.FragmentsForViewPager.RecordInnerFragment;
import com.belvirel.Helper.Adapters.RecordExerciseAdapter;
import com.belvirel.Helper.Calculator.Calculator;
import com.belvirel.Helper.Converter.DistanceHelper;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.Graph.BarChartView;
import com.belvirel.Helper.Graph.OnBarClickListener;
import com.belvirel.Helper.Objects.BaseItem.BaseRecordItem;
import com.belvirel.Helper.Parser.ExerciseParser;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Acts as click listener for the period headers and the add-exercise button, as bar listener for
 * every inner chart page, and as page listener for the pager; all three paths end in
 * setExerciseList.
 */
public class RecordFragment extends BTBaseFragment implements View.OnClickListener,OnBarClickListener, ViewPager.OnPageChangeListener {
    /**
     * Grouping currently shown; it selects the branch taken in setAdapter, getPeriod and
     * onPageSelected, and only setPeriod changes it after creation.
     */
    private Period period;
    private TextView header_1;

    private TextView header_2;

    private TextView header_3;
    /**
     * True while the step and distance overlay is on screen; the first bar click shows it, and
     * later clicks only restart the hide timer.
     */
    private boolean isTextShow = false;

    private ListView exerciseList;
    private FrameLayout btnPlusExer;

    private ProgressBar record_progress_cycle;

    private ProgressBar record_progress_walk;

    private RelativeLayout record_count_container;
    private LinearLayout record_step_container;

    private TextView record_step;

    private TextView record_distance;

    private TextView record_selected_text_cycle;

    private TextView record_selected_text_walk;

    private long total_record_count_by_day;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;

    /**
     * Captured once when the view is created. It is the upper bound for the counts query and the
     * anchor getPeriod counts pages back from, so counts dated after it don't appear until the
     * view is rebuilt.
     */
    private Calendar currentTime;

    private ArrayList<Fragment> fragments;

    /**
     * One item per pager page, oldest first, so index mList.size()-1 is the current week, month or
     * year; the pager adapter and getPeriod both read its size.
     */
    private Vector<BaseRecordItem> mList;

    private RecordExerciseAdapter recordExerciseAdapter;

    /**
     * Stride length derived from the profile height, used to turn a step count into kilometres.
     */
    private double walkStep;

    /**
     * Page last reported by onPageSelected; a bar click reads its step and cycle arrays from this
     * page.
     */
    private int curr_position;

    /**
     * Bike geometry loaded from preferences in onCreateView and used for cycle distance; defaults
     * are calcInchToCm(20.0) for the wheel, 40 for the chainring and 20 for the sprocket.
     */
    private static double wheelDia;
    private static int chainRing, sprocket;

    /**
     * Profile values for the calorie figures, filled in onCreateView, with fixed defaults if
     * reading the profile throws.
     */
    private double weight,height;
    private int age;
    private boolean gender;

    public RecordFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty arguments bundle; onCreate reads nothing from it.
     */
    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the base fragment the service binder held statically by MainActivity.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder(){
        return (MainActivity.mFGBleServiceBinder);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Wires up views, then loads the week pages. The pager adapter must exist and currentTime must
     * be set before setAdapter runs, because setAdapter notifies the adapter and queries counts up
     * to currentTime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);

        MainActivity.setTitle(getString(R.string.title_fragment_Record));

        header_1 = (TextView) view.findViewById(R.id.header_1);
        header_2 = (TextView) view.findViewById(R.id.header_2);
        header_3 = (TextView) view.findViewById(R.id.header_3);
        header_1.setOnClickListener(this);
        header_3.setOnClickListener(this);
        header_2.setOnClickListener(this);
        // The side headers get the dimmer colour; the centre header, which names the period shown,
        // is white.
        header_1.setTextColor(Color.parseColor("#3d6590"));
        header_3.setTextColor(Color.parseColor("#3d6590"));
        header_2.setTextColor(Color.parseColor("#ffffff"));

        record_count_container = ((RelativeLayout) view.findViewById(R.id.record_count_container));
        record_step_container = (LinearLayout) view.findViewById(R.id.record_step_container);

        record_progress_cycle = (ProgressBar) view.findViewById(R.id.record_progress_cycle);
        record_progress_walk = (ProgressBar) view.findViewById(R.id.record_progress_walk);

        record_selected_text_cycle = (TextView) view.findViewById(R.id.record_selected_text_cycle);
        record_selected_text_walk = (TextView) view.findViewById(R.id.record_selected_text_walk);

        record_step = (TextView) view.findViewById(R.id.record_step);
        record_distance = (TextView) view.findViewById(R.id.record_distance);

        exerciseList = (ListView)view.findViewById(R.id.record_list);
        btnPlusExer = (FrameLayout) view.findViewById(R.id.btn_plus_exer);
        btnPlusExer.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.record_graph);
        viewPager.addOnPageChangeListener(this);

        period = Period.WEEK;
        fragments = new ArrayList<Fragment>();

        mList = new Vector<BaseRecordItem>();

        // Builds each page on demand from the mList entry at that position and registers this
        // fragment for its bar clicks; the page count follows mList, so replacing mList changes
        // what the pager shows.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Log.d("Fragment getITEM", Integer.toString(position) + " item : " +  mList.get(position).toString());

                RecordInnerFragment rif =RecordInnerFragment.newInstance(mList.get(position));
                rif.setOnBarClickListener(RecordFragment.this);
                return rif;
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        };

        viewPager.setAdapter(adapter);

        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        try {
            walkStep = DistanceHelper.getWalkStep(UserDataUtil.getHeight());
            weight = UserDataUtil.getWeight();
            height = UserDataUtil.getHeight();
            gender = UserDataUtil.isGender();
            age = UserDataUtil.getAge();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("getUserData", e.getMessage(), e);

                walkStep = DistanceHelper.getWalkStep(165.0);
                weight = 67.0;
                height = 175.0;
                gender = true;
                age = 26;
        }
        realm.close();



        currentTime = Calendar.getInstance(StateHelper.getCurrLocale());
        currentTime.setTimeInMillis(System.currentTimeMillis());
        // Loads the week pages directly; period was already set to WEEK above, and setAdapter's
        // closing onPageSelected call reads it.
        setAdapter(Period.WEEK);

        // Bike settings are read here because only bar clicks use them, and no bar can be clicked
        // before this method returns.
        SharedPreferences msp = getActivity().getSharedPreferences(getString(R.string.pref_default),Activity.MODE_PRIVATE);
        wheelDia = msp.getFloat(getString(R.string.pref_bike_wheel), (float)MetricConvertHelper.calcInchToCm(20.0));
        chainRing = msp.getInt(getString(R.string.pref_bike_chain), 40);
        sprocket = msp.getInt(getString(R.string.pref_bike_sprocket), 20);

        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        valuesTimer.cancel();
        super.onDestroy();
    }

    /**
     * header_1 steps the period backward (WEEK to YEAR to MONTH to WEEK) and header_3 steps it
     * forward, so the headers form a three-way ring. header_2 has a listener but no case, so
     * tapping it does nothing. The plus button opens the exercise screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_1:
                Log.d("RECORD onClick", "LEFT");
                switch (period) {
                    case WEEK:
                        setPeriod(Period.YEAR);
                        break;
                    case MONTH:
                        setPeriod(Period.WEEK);
                        break;
                    case YEAR:
                        setPeriod(Period.MONTH);
                        break;
                }
                break;
            case R.id.header_3:
                Log.d("RECORD onClick", "RIGHT");
                switch (period) {
                    case WEEK:
                        setPeriod(Period.MONTH);
                        break;
                    case MONTH:
                        setPeriod(Period.YEAR);
                        break;
                    case YEAR:
                        setPeriod(Period.WEEK);
                        break;
                }
                break;
            case R.id.btn_plus_exer:
                MainActivity.setFrag(getFragmentManager(), ExerciseFragment.newInstance());
                break;
        }
    }

    /**
     * Relabels the headers so the centre shows the new period and the sides show what a left or
     * right tap would reach, then rebuilds the pages. period is assigned only after setAdapter, so
     * the onPageSelected call inside setAdapter still reads the old value; the final call here
     * refreshes the exercise list with the new one.
     */
    private void setPeriod(Period to){
        switch (to) {
            case WEEK:
                Log.d("RECORD setPeriod", "WEEK");
                header_1.setText("Year");
                header_2.setText("Week");
                header_3.setText("Month");
                setAdapter(to);
                break;
            case MONTH:
                Log.d("RECORD setPeriod", "MONTH");
                header_1.setText("Week");
                header_2.setText("Month");
                header_3.setText("Year");
                setAdapter(to);
                break;
            case YEAR:
                Log.d("RECORD setPeriod", "YEAR");
                header_1.setText("Month");
                header_2.setText("Year");
                header_3.setText("Week");
                setAdapter(to);
                break;
        }
        period = to;
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Order of the header ring; each value picks the bucket size in setAdapter: days of a week,
     * weeks of a month or months of a year.
     */
    public enum Period {
        WEEK,
        MONTH,
        YEAR
    }

    /**
     * Schedules the overlay hide; it is replaced whenever a pending hide is cancelled.
     */
    private Timer valuesTimer = new Timer();
    /**
     * Created on the thread that builds the fragment, so runnables posted to it run there and may
     * touch views, which the timer thread cannot.
     */
    private Handler handler = new Handler();
    /**
     * Called by an inner chart with the tapped bar's slot index. It derives the slot's date range
     * and fills the exercise list. It then shows the step and cycle counts against a goal scaled
     * by the number of days, the combined distance, and calories from walking, cycling, basal
     * metabolism and logged exercise.
     */
    @Override
    public void onClick(final View v, int position, int value, String txt) {

        Date from = new Date();
        Date to = new Date();
        // from and to are filled in place; days is 1 for a week bar, the length of that week slice
        // for a month bar, and the month length for a year bar.
        int days = getPeriod(from,to,curr_position,position);
        Log.e("RecordExer", "Days:"+days);

        // Also replaces the list below with the exercises in this range; the returned kcal joins
        // the total.
        double exerCal = setExerciseList(from, to);

        BaseRecordItem bri = mList.get(curr_position);
        int step = bri.getSteps()[position];
        int cycle = bri.getCycles()[position];
        // The goal preference stores an index, and (n+1)*1000 gives the daily goal: the default 9
        // means 10000, index 4 means 5000.
        int goal = (getActivity().getSharedPreferences(getString(R.string.pref_default), Activity.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;

        Log.d("RECORD onClick", step + " " + cycle + " " + goal);

        // Scaled to the range, e.g. a 7-day month slice with a 5000 goal gives a maximum of 35000.
        record_progress_walk.setMax(goal*days);
        record_progress_walk.setProgress(step);

        record_progress_cycle.setMax(goal*days);
        record_progress_cycle.setProgress(cycle);

        record_count_container.setVisibility(View.VISIBLE);
        record_selected_text_walk.setText(Integer.toString(step));
        record_selected_text_cycle.setText(Integer.toString(cycle));

        double dist = DistanceHelper.getWalkDistanceInKm(step, walkStep);
        // Cycle distance from crank counts and bike geometry, divided by 100000 before it is added
        // to the walking kilometres.
        double cycleDist = Calculator.calcDistanceCycle(cycle, wheelDia, chainRing, sprocket)/100000.0;

        double calWalk = DistanceHelper.getKCalMKSWalk(dist, weight);
        double calCycle = DistanceHelper.getKCalMKSCycle(cycleDist, weight);

        // c becomes midnight of currentTime and c2 holds from, which getPeriod already set to
        // midnight; comparing them tells whether the chosen range starts today.
        Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
        c.setTimeInMillis(currentTime.getTimeInMillis());
        int currHour = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance(StateHelper.getCurrLocale());
        c2.setTime(from);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Log.d("Record Exer Cal","currHour:"+currHour+"  weight:"+weight+"  height:"+height+"  age:"+age);
        // Basal rate for one whole day, chosen by the gender flag.
        double calBasalMetabolism = 0;
        if (gender) {
            calBasalMetabolism = Calculator.calcMaleBasalMetabolismKCal(weight, height, age);
        } else {
            calBasalMetabolism = Calculator.calcFemaleBasalMetabolismKCal(weight, height, age);
        }

        // the current day only counts the hours passed so far
        if (c.equals(c2)) {
            // Example: a 1600 kcal daily rate at hour 12 over a 1-day range gives 1600*12/24 +
            // 1600*0 = 800.
            calBasalMetabolism = calBasalMetabolism*currHour/24.0+calBasalMetabolism*(days-1);
        } else {
            // Whole days for ranges not starting today, e.g. 1600*7 = 11200 for a 7-day slice.
            calBasalMetabolism = calBasalMetabolism*days;
        }

        Log.d("Record Exer Cal","CalWalk:"+calWalk+"  CalCycle:"+calCycle+"  CalBasalMetabolism:"+calBasalMetabolism+"  ExerCal:"+exerCal);

        // The headline figure is walking steps and cycle counts added together.
        record_step.setText(Integer.toString(step+cycle));
        // (int)(x*10)/10.0 truncates to one decimal, so 3.47 km shows as 3.4.
        String dis = Double.toString((int)((dist+cycleDist)*10)/10.0) + " km / "
                + Double.toString((int)((calWalk+calCycle+calBasalMetabolism+exerCal)*10)/10.0)+" kcal";
        record_distance.setText(dis);

        Log.d("MAKE DIST", "Step : " + step + " Cycle : " + cycle + " DIST : " + dist+"  "+dis);
        // First click fades the overlay in and hides it after two seconds. The timer task runs on
        // the timer thread, so it posts the hide to handler at the front of the queue.
        if(!isTextShow) {
            isTextShow = true;
            showStepView();

            valuesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            hideStepView(v);
                        }
                    });
                }
            }, 2000);
        } else {
            // restart the hide timer
            valuesTimer.cancel();
            // A cancelled Timer rejects new tasks, so a fresh one is needed to schedule the
            // replacement hide.
            valuesTimer = new Timer();
            valuesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            hideStepView(v);
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Makes both overlay containers visible and fades them in with the platform animation.
     */
    private void showStepView() {
        Animation mShowAnim = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in);

        record_count_container.setVisibility(View.VISIBLE);
        record_step_container.setVisibility(View.VISIBLE);

        record_count_container.startAnimation(mShowAnim);
        record_step_container.startAnimation(mShowAnim);
    }

    /**
     * Runs from the handler after the delay. It fades both containers out and sets their
     * visibility at once: the count block collapses, while the step block keeps its space. It then
     * clears the flag and asks the chart owning the tapped bar to release its selection. The inner
     * catch covers a bar whose parent isn't a BarChartView. The outer catch absorbs a
     * NullPointerException, such as when getActivity() is null by the time the hide runs.
     */
    private void hideStepView(View v) {
        try {
            if (isTextShow) {
                Animation mHideAnim = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out);

                record_count_container.startAnimation(mHideAnim);
                record_step_container.startAnimation(mHideAnim);

                record_count_container.setVisibility(View.GONE);
                record_step_container.setVisibility(View.INVISIBLE);

                isTextShow = false;

                try {
                    ((BarChartView) v.getParent()).releaseClick();
                }catch (Exception e){
                    Crashlytics.logException(e);
                    Log.e("BARCHART EXCEPTION", e.getMessage(), e);
                }
            }
        }catch (NullPointerException e) {
            Crashlytics.logException(e);
            Log.e("ANIMATION", e.getMessage(), e);
        }
    }

    /**
     * Rebuilds mList for the given grouping from stored daily counts. The current period's page is
     * created first. When a record falls before the page start, the start steps back one period at
     * a time, adding an empty page each step. Gaps get empty pages, and later writes land in the
     * newest arrays. With no records only the current period's page exists.
     */
    private void setAdapter(Period period) {
        Vector<BaseRecordItem> tempList = new Vector<BaseRecordItem>();
        // mList is emptied and the adapter notified before the rebuild, so the pager sees zero
        // pages while the new list is built.
        mList = new Vector<BaseRecordItem>();
        fragments = new ArrayList<Fragment>();
        adapter.notifyDataSetChanged();

        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        // Only counts dated at or before currentTime, newest first; the step-back loops below rely
        // on this descending order.
        RealmResults<ActivityCount> results = realm.where(ActivityCount.class).lessThanOrEqualTo("date", currentTime.getTime()).findAllSorted("date", Sort.DESCENDING);
        if (period == Period.WEEK) {
            Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
            // Start of the current week: Sunday at midnight.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar calResult = Calendar.getInstance(StateHelper.getCurrLocale());
            Calendar calText = Calendar.getInstance(StateHelper.getCurrLocale());

            calText.setTime(calendar.getTime());
            // The label is formatted from the week's Saturday, giving the month and week-of-month
            // where the week ends; a week ending on the 6th is week 1 of that month.
            calText.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

            int[]values = new int[7]; // total steps
            int[]steps = new int[7];
            int[]cycle = new int[7];
            int[]goals = new int[7];
            String[]labels = {"SUN","MON","TUE","WED","THU","FRI","SAT"};
            String text = (new SimpleDateFormat("MM/W", StateHelper.getCurrLocale())).format(calText.getTime())+" Weeks";
            tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));

            for (int i=0; i< results.size(); i++) {
                ActivityCount ac = results.get(i);
                calResult.setTime(ac.getDate());
                // Steps back one week per missing week until the page start is at or before this
                // record.
                while(calResult.before(calendar)) {
                    calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    calText.setTime(calendar.getTime());
                    calText.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    values = new int[7]; // total steps
                    steps = new int[7];
                    cycle = new int[7];
                    goals = new int[7];
                    text = (new SimpleDateFormat("yyyy/MM/W", StateHelper.getCurrLocale())).format(calText.getTime())+" Weeks";
                    tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));
                    Log.e("RecordExer Add","WeekOfYear:"+calendar.get(Calendar.WEEK_OF_YEAR)+"\ntime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S EEE", StateHelper.getCurrLocale())).format(calendar.getTime()));
                }

                // Sunday is DAY_OF_WEEK 1, so slots run 0 (SUN) to 6 (SAT); the slot is assigned
                // rather than added, so the last record read for a day is the one kept.
                int index = calResult.get(Calendar.DAY_OF_WEEK)-1;
                values[index] = ac.getStep_count() + ac.getCycle_count();
                steps[index] = ac.getStep_count();
                cycle[index] = ac.getCycle_count();
                goals[index] = ac.getGoal();
                Log.e("RecordExer", "WeekOfYear:"+calResult.get(Calendar.WEEK_OF_YEAR)+"\ntime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", StateHelper.getCurrLocale())).format(calResult.getTime())+"\nWalk:"+(ac.getStep_count() + ac.getCycle_count()));
            }
        } else if (period == Period.MONTH) {
            Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
            // Start of the current month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar calResult = Calendar.getInstance(StateHelper.getCurrLocale());

            // Number of week rows the month spans, 4 to 6, which sets the bar count and labels.
            int len = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);

            int[]values = new int[len]; // total steps
            int[]steps = new int[len];
            int[]cycle = new int[len];
            int[]goals = new int[len];

            String text = (new SimpleDateFormat("yyyy/MM", StateHelper.getCurrLocale())).format(calendar.getTime());
            String[]labels;
            if (len == 4)
                labels = new String[]{"week 1", "week 2", "week 3", "week 4"};
            else if(len == 5)
                labels = new String[]{"week 1", "week 2", "week 3", "week 4", "week 5"};
            else labels = new String[]{"week 1", "week 2", "week 3", "week 4", "week 5", "week 6"};
            tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));

            for (int i=0; i< results.size(); i++) {
                ActivityCount ac = results.get(i);
                calResult.setTime(ac.getDate());
                while(calResult.before(calendar)) {
                    calendar.add(Calendar.MONTH, -1);
                    len = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    text = (new SimpleDateFormat("yyyy/MM", StateHelper.getCurrLocale())).format(calendar.getTime());
                    values = new int[len]; // total steps
                    steps = new int[len];
                    cycle = new int[len];
                    goals = new int[len];
                    if(len == 4)
                        labels = new String[]{"week 1", "week 2", "week 3", "week 4"};
                    else if(len == 5)
                        labels = new String[]{"week 1", "week 2", "week 3", "week 4", "week 5"};
                    else labels = new String[]{"week 1", "week 2", "week 3", "week 4", "week 5", "week 6"};
                    tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));
                    Log.e("RecordExer Add","Month:"+(calendar.get(Calendar.MONTH)+1)+"\nWeekOfMonth:"+calendar.get(Calendar.WEEK_OF_MONTH)+"\ntime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S EEE", StateHelper.getCurrLocale())).format(calendar.getTime()));
                }
                // The week-of-month of the record's date picks the bar; counts for all days in
                // that week are summed.
                int index = calResult.get(Calendar.WEEK_OF_MONTH)-1;
                values[index] += ac.getStep_count() + ac.getCycle_count();
                steps[index] += ac.getStep_count();
                cycle[index] += ac.getCycle_count();
                goals[index] += ac.getGoal();
                Log.e("RecordExer", "Month:"+(calResult.get(Calendar.MONTH)+1)+"\nweekOfMonth:"+calResult.get(Calendar.WEEK_OF_MONTH)+"\ntime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", StateHelper.getCurrLocale())).format(calResult.getTime())+"\nWalk:"+(ac.getStep_count() + ac.getCycle_count()));
            }
        } else {
            Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
            // Start of the current year.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar calResult = Calendar.getInstance(StateHelper.getCurrLocale());

            int[]values = new int[12]; // total steps
            int[]steps = new int[12];
            int[]cycle = new int[12];
            int[]goals = new int[12];
            String[]labels = new String[]{"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
            String text = (new SimpleDateFormat("yyyy", StateHelper.getCurrLocale())).format(calendar.getTime());
            tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));

            for (int i = 0; i < results.size(); i++) {
                ActivityCount ac = results.get(i);
                calResult.setTime(ac.getDate());
                while(calResult.before(calendar)) {
                    calendar.add(Calendar.YEAR, -1);
                    text = (new SimpleDateFormat("yyyy", StateHelper.getCurrLocale())).format(calendar.getTime());
                    values = new int[12]; // total steps
                    steps = new int[12];
                    cycle = new int[12];
                    goals = new int[12];
                    tempList.add(new BaseRecordItem(values, steps, cycle, goals, labels, text, this));
                }
                // MONTH is 0-based, matching the JAN to DEC labels.
                int index = calResult.get(Calendar.MONTH);
                values[index] += ac.getStep_count() + ac.getCycle_count();
                steps[index] += ac.getStep_count();
                cycle[index] += ac.getCycle_count();
                goals[index] += ac.getGoal();
            }
        }
        // Reverses into mList so the oldest period is page 0 and the current one is last, e.g.
        // [this, last, earlier] becomes [earlier, last, this].
        for (int i=0; i<tempList.size(); i++) {
            mList.add(tempList.get(tempList.size()-i-1));
        }
        // Setting the adapter again makes the pager drop pages built for the previous list; the
        // last page is then selected without animation.
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(adapter.getCount()-1,false);
        // Called directly so curr_position and the exercise list match the shown page even when
        // the pager reports no change.
        onPageSelected(viewPager.getCurrentItem());
        realm.close();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Records the page and shows exercises for today's slot on it: the weekday for a week page,
     * the week row of the month for a month page, and the month for a year page. The day count
     * from getPeriod isn't used here.
     */
    @Override
    public void onPageSelected(int position) {
        curr_position = position;
        Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
        calendar.setTime(currentTime.getTime());
        int index = 0;
        if (period == Period.WEEK) {
            index = calendar.get(Calendar.DAY_OF_WEEK)-1;
        } else if (period == Period.MONTH) {
            index = calendar.get(Calendar.WEEK_OF_MONTH)-1;
        } else {
            index = calendar.get(Calendar.MONTH);
        }

        Date from = new Date();
        Date to = new Date();
        getPeriod(from,to,position,index);
        setExerciseList(from, to);
    }

    /**
     * Swaps in a new list adapter filled from records with from <= date < to. It returns their
     * calories as a sum of values each truncated to an int. With no records the list is hidden and
     * the add button shown instead.
     */
    public double setExerciseList(Date from, Date to){
        if(recordExerciseAdapter != null){
            // The previous adapter is invalidated before it is replaced.
            recordExerciseAdapter.notifyDataSetInvalidated();
        }

        recordExerciseAdapter = new RecordExerciseAdapter(getActivity());
        exerciseList.setAdapter(recordExerciseAdapter);

        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

                Log.e("RecordExer","FromTime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", StateHelper.getCurrLocale())).format(from.getTime())+"\nToTime:"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", StateHelper.getCurrLocale())).format(to.getTime()));
        RealmResults<ExerciseData> datas = realm.where(ExerciseData.class).greaterThanOrEqualTo("date",from).lessThan("date", to).findAll();

        datas.sort("date", Sort.ASCENDING);
        for (int i=0; i<datas.size(); i++) {
            Log.e("RecordExer","Time"+(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", StateHelper.getCurrLocale())).format(datas.get(i).getDate()));
        }
        int cal = 0;
        if(datas.size()>0) {
            for (ExerciseData data : datas) {
                cal+=(int)ExerciseParser.getKCalWithExercise(data.getExcercise(), weight, data.getDifficulty(), data.getWorkTime());
                recordExerciseAdapter.add(ExerciseParser.getExerciseResource(data.getExcercise()),
                        getString(ExerciseParser.getExercise(data.getExcercise())),
                        data.getWorkTime(),
                        data.getDifficulty(),
                        UserDataUtil.getWeight());
            }
            exerciseList.setVisibility(View.VISIBLE);
            btnPlusExer.setVisibility(View.GONE);
        }else{
            exerciseList.setVisibility(View.GONE);
            btnPlusExer.setVisibility(View.VISIBLE);
        }

        realm.close();
        return cal;
    }

    /**
     * Fills from and to with the range for slot index on pager page position and returns its
     * length in whole days. Pages count back from the last: the offset -(mList.size()-position)+1
     * is 0 for the last page and -2 for position 2 of 5, in weeks, months or years by period.
     * Ranges start at midnight and exclude their end.
     */
    public int getPeriod(Date from, Date to, int position, int index) {
        int days = 0;
        Calendar _from = Calendar.getInstance(StateHelper.getCurrLocale());
        _from.setTimeInMillis(currentTime.getTimeInMillis());
        _from.set(Calendar.HOUR_OF_DAY, 0);
        _from.set(Calendar.MINUTE, 0);
        _from.set(Calendar.SECOND, 0);
        _from.set(Calendar.MILLISECOND, 0);
        Calendar _to = Calendar.getInstance(StateHelper.getCurrLocale());

        if (period == Period.WEEK) {
            Log.e("MAKE ONPAGESELECTED","WEEK, "+position);
            _from.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            _from.add(Calendar.WEEK_OF_YEAR, -(mList.size()-position)+1);
            // Week: Sunday of the shifted week plus index days, one day long.
            _from.add(Calendar.DAY_OF_WEEK, index);
            _to.setTime(_from.getTime());
            _to.add(Calendar.DAY_OF_WEEK, 1);
        } else if (period == Period.MONTH) {
            Log.e("MAKE ONPAGESELECTED","WEEK, "+position);
            _from.add(Calendar.MONTH, -(mList.size()-position)+1);
            _from.set(Calendar.DAY_OF_MONTH, 1);
            _to.setTime(_from.getTime());

            // Slice 0 runs from the 1st to the first Sunday after it.
            if (index == 0) {
                _to.add(Calendar.DAY_OF_MONTH,1);
                while (_to.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY) {
                    _to.add(Calendar.DAY_OF_MONTH,1);
                }
            } else if (index > 0) {
                // Other slices start on the Sunday after the first Saturday on or after the 1st,
                // then move index-1 weeks on. With the 1st on a Monday the first Saturday is the
                // 6th, so index 1 starts on the 7th and index 2 covers the 14th to the 21st.
                while (_from.get(Calendar.DAY_OF_WEEK)!=Calendar.SATURDAY) {
                    _from.add(Calendar.DAY_OF_MONTH,1);
                }

                _from.add(Calendar.DAY_OF_MONTH, 1);
                _from.add(Calendar.DAY_OF_MONTH, (index-1)*7);
                // The last week row ends at the 1st of next month: _to still holds the 1st, so it
                // moves to the month's last day plus one. Index 4 of a 5-row, 31-day month then
                // covers the 28th to the 1st, 4 days.
                if (index+1==_from.getActualMaximum(Calendar.WEEK_OF_MONTH)) {
                    _to.set(Calendar.DAY_OF_MONTH, _to.getActualMaximum(Calendar.DATE));
                    _to.add(Calendar.DAY_OF_MONTH,1);
                } else {
                    _to.setTime(_from.getTime());
                    _to.add(Calendar.DAY_OF_MONTH, 7);
                }
            }
            Log.e("RecordExer", "Day: Max:" + _from.getActualMaximum(Calendar.DAY_OF_MONTH) + "  curr:" + _from.get(Calendar.DAY_OF_MONTH));
            Log.e("RecordExer2", "Week: Max:" + _from.getActualMaximum(Calendar.WEEK_OF_MONTH) + "  curr:" + _from.get(Calendar.WEEK_OF_MONTH));
        } else {
            Log.e("MAKE ONPAGESELECTED","YEAR, "+position);
            // Year: the whole of month index in the shifted year, so days is that month's length.
            _from.add(Calendar.YEAR, -(mList.size()-position)+1);
            _from.set(Calendar.MONTH, index);
            _from.set(Calendar.DAY_OF_MONTH, 1);
            _to.setTime(_from.getTime());
            _to.add(Calendar.MONTH, 1);
        }

        from.setTime(_from.getTimeInMillis());
        to.setTime(_to.getTimeInMillis());

        // The millisecond gap converted to whole days, rounded to the nearest day so an hour gained or lost to daylight saving is absorbed.
        days = (int) Math.round((to.getTime() - from.getTime()) / (24 * 60 * 60 * 1000.0));

        return days;
    }

}
