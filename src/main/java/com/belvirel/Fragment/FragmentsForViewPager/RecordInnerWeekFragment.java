/*
 * Shows one week of stored activity records as a seven-bar chart and, when a bar is tapped, fills
 * progress bars and text with that day's figures. newInstance packs a date into the arguments, and
 * onCreate turns it into a seven-day range. onCreateView queries Realm for that range, copies each
 * record into the parallel goals, steps and cycles arrays, and builds the chart. A tap reaches
 * onClick, which hands the bar index to showProgress; that method reads the same arrays by index,
 * along with walkStep and weight, which onCreateView sets last.
 */
package com.belvirel.Fragment.FragmentsForViewPager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Fragment.RecordFragment;
import com.belvirel.Helper.Converter.DistanceHelper;
import com.belvirel.Helper.Graph.BarChartRenderer;
import com.belvirel.Helper.Graph.BarChartView;
import com.belvirel.Helper.Graph.OnBarClickListener;
import com.belvirel.Helper.Parser.DateHelper;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecordInnerWeekFragment extends Fragment  implements OnBarClickListener{
    private static final String ARG_PARAM1 = "START";
    /**
     * Set in onCreate from the argument date and read only by the Realm query in onCreateView;
     * both stay null when the fragment has no arguments.
     */
    private Date start_date;
    private Date end_date;
    /**
     * Both are filled near the end of onCreateView and are read only by showProgress when a bar is
     * tapped.
     */
    private double walkStep;          //Use for walk distance calc
    private double weight;            //Use for get KCal
    private RecordFragment.Period period;
    /**
     * The three arrays are filled in date order with one slot per returned record. The chart has
     * seven bars, so slots with no record stay 0.
     */
    private int[] goals = new int[7];
    private int[] steps = new int[7];
    private int[] cycles = new int[7];

    /**
     * Bound in onCreateView and reused by the runnables that showProgress posts, so a bar tap
     * needs onCreateView to have run first.
     */
    private RelativeLayout record_count_container;
    private LinearLayout record_step_container;
    private FrameLayout record_graph;
    private ProgressBar record_progress_cycle;
    private ProgressBar record_progress_walk;
    private TextView record_selected_text_cycle;
    private TextView record_selected_text_walk;
    private TextView record_step;
    private TextView record_distance;

    /**
     * Only the yyyy-MM-dd day of start is kept, so any time of day is dropped and onCreate reads
     * it back as midnight of that day in the default time zone.
     */
    public static RecordInnerWeekFragment newInstance(Date start) {
        RecordInnerWeekFragment fragment = new RecordInnerWeekFragment();
        Bundle args = new Bundle();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        args.putString(ARG_PARAM1, dateFormat.format(start));
        fragment.setArguments(args);
        return fragment;
    }

    public RecordInnerWeekFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String start = getArguments().getString(ARG_PARAM1);
            Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                c.setTime(simpleDateFormat.parse(start));
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("DATE PARSE ERROR",e.getMessage(),e);
                // On a failed parse the range ends at the current moment rather than at midnight,
                // and its start falls at the same time of day six days earlier.
                c.setTimeInMillis(System.currentTimeMillis());
            }
            end_date = c.getTime();
            // The range runs over the seven days that end with end_date, and both ends fall at
            // midnight of their days. A record stamped later on the end day falls outside the
            // range.
            c.add(Calendar.DAY_OF_YEAR, -6);
            start_date = c.getTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_inner_week, container, false);

        // This Realm is closed before the method returns; every value the chart and tap handler
        // need is first copied into the int and String arrays, so nothing reads the results after
        // the close.
        Realm realm=  Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        // Records are sorted by date, and each one takes the next bar. A bar's
        // label comes from that record's own date, not from a fixed weekday order.
        RealmResults<ActivityCount> activityCounts = realm.where(ActivityCount.class).between("date",start_date,end_date).findAllSorted("date", Sort.ASCENDING);
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.record_graph);

        // Bar heights handed to the chart, one per record in the same slot as steps and cycles;
        // unfilled slots draw as 0.
        int[] values = new int[7];

        record_count_container = (RelativeLayout) view.findViewById(R.id.record_count_container);
        record_step_container = (LinearLayout) view.findViewById(R.id.record_step_container);
        record_graph = (FrameLayout) view.findViewById(R.id.record_graph);
        record_progress_cycle = (ProgressBar) view.findViewById(R.id.record_progress_cycle);
        record_progress_walk = (ProgressBar) view.findViewById(R.id.record_progress_walk);
        record_selected_text_cycle = (TextView) view.findViewById(R.id.record_selected_text_cycle);
        record_selected_text_walk = (TextView) view.findViewById(R.id.record_selected_text_walk);
        record_step = (TextView) view.findViewById(R.id.record_step);
        record_distance = (TextView) view.findViewById(R.id.record_distance);

        int i = 0;
        // Slots with no record keep a null label.
        String[] label= new String[7];
        String labals="";
        try{
            // The seven days of the range give at most seven records, one a bar. Should more
            // come, index 7 throws ArrayIndexOutOfBoundsException and the catch keeps the first
            // seven and still draws the graph.
            for(ActivityCount e : activityCounts){
                Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
                c.setTime(e.getDate());

                steps[i] = e.getStep_count();
                cycles[i] = e.getCycle_count();
                // A stored goal of 0 or less becomes 10000, which showProgress then uses as the
                // walk bar's maximum.
                goals[i] = e.getGoal()>0?e.getGoal():10000;

                // A bar's height combines both counts: 3000 steps and 200 cycles give a bar of
                // 3200.
                values[i] = steps[i] + cycles[i];

                label[i] = DateHelper.getDayofWeek(c);
                labals += DateHelper.getDayofWeek(c)+" | ";


                i++;
            }
            Log.d("Record MAKE",labals);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("MAKE GRAPH",e.getMessage(),e);
        }


        //Initialize Graph
        BarChartRenderer renderer= new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.RECORD,getActivity());
        // The chart receives the arrays themselves; a tap later reads goals, steps and cycles at
        // the index the chart reports.
        BarChartView chart = new BarChartView(getActivity(), values, label, renderer);

        //Draw Graph
        Log.d("Records","step Counts :"+steps.length);
        chart.setOnBarClickListener(this);
        record_graph.addView(chart);

        //Set invisible temporary
        View v;
        v = (View)view.findViewById(R.id.record_count_container);
        // The count panel starts hidden; showProgress first makes it visible when a bar is tapped.
        v.setVisibility(View.GONE);

        try{
            // Any exception while reading the user data falls back to fixed values: 165 as the
            // height passed to getWalkStep, and 67 as the weight.
            walkStep = DistanceHelper.getWalkStep(UserDataUtil.getHeight());
            weight = UserDataUtil.getWeight();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("getUserData",e.getMessage(),e);
            walkStep=DistanceHelper.getWalkStep(165);
            weight= 67;
        }
        realm.close();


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

    /**
     * Fills the walk and cycle panels for the bar at index, then hides the step panel two seconds
     * later. index must lie within 0 to 6, or reading the arrays throws inside the posted
     * runnable.
     */
    private void showProgress(final int index){
        // new Handler() binds to the looper of the calling thread, so both runnables run on the
        // thread that delivered the tap.
        Handler handler= new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Records","max "+goals[index]+" progress"+steps[index]);
                record_step_container.setVisibility(View.VISIBLE);

                // Each bar is offset by 23 percent of its maximum so it never looks empty. With
                // goal 10000 and 2000 steps, the walk bar shows 4300 of 10000; with 500 cycles,
                // the cycle bar, whose maximum is twice the goal, shows 5100 of 20000. A slot with
                // no record has goal 0, so both maxima are 0.
                record_progress_walk.setMax(goals[index]);
                record_progress_walk.setProgress((int) (steps[index] + goals[index] * 0.23));
                record_progress_cycle.setMax(goals[index] * 2);
                record_progress_cycle.setProgress((int) (cycles[index] + goals[index] * 2 * 0.23));

                record_count_container.setVisibility(View.VISIBLE);

                record_selected_text_walk.setText(Integer.toString(steps[index]));
                record_selected_text_cycle.setText(Integer.toString(cycles[index]));

                //GET DISTANCE AND KCAL
                String dis;
                // Distance comes from the day's step count and the walkStep value computed in
                // onCreateView.
                double distance_double = DistanceHelper.getWalkDistanceInKm(steps[index], walkStep);
                record_step.setText(Integer.toString(steps[index]));
                // The kcal is worked out from the full distance, fractional km included.
                dis = Double.toString(distance_double) + " km / "+ Double.toString(DistanceHelper.getKCalMKSWalk(distance_double,weight))+" kcal" ;
                Log.d("DIS",dis);
                record_distance.setText(dis);
            }
        });
        // Only the step panel is hidden after 2000 ms; the count panel stays visible. Every call
        // makes its own Handler, so a hide scheduled by an earlier tap still fires two seconds
        // after that tap, even if another bar was tapped since.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                record_step_container.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Called by the chart with the tapped bar's index and value; it vibrates for 40 ms and passes
     * index to showProgress, which does all the display work.
     */
    @Override
    public void onClick(View view, int index, int value, String label) {
        //Vibrate Phone
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(40);

        //Handle Click
        Log.d("chart", "OnClick: " + index + " " + value);

        showProgress(index);
        switch (index){
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            default:
        }
    }
}
