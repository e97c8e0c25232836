/*
 * Shows a year of stored activity records as a twelve-bar chart of step totals and, when a bar is
 * tapped, fills progress bars and text with that bar's summed figures. newInstance packs a date
 * into the arguments, and onCreate turns it into a range reaching one year back. onCreateView
 * queries Realm for that range and folds the sorted records into the twelve-slot goals, steps and
 * cycles arrays. A tap reaches onClick, which passes the bar index to showProgress; that method
 * reads the same arrays and the walkStep and weight values set at the end of onCreateView.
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
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Bar chart of the year that ends on the start date. Records are grouped into buckets of 30 in
 * date order, not by calendar month.
 */
public class RecordInnerYearFragment extends Fragment  implements OnBarClickListener{
    private static final String ARG_PARAM1 = "START";
    /**
     * Filled by onCreate and used only as the bounds of the Realm query; both stay null when no
     * arguments were set.
     */
    private Date start_date;
    private Date end_date;
    private double walkStep;          //Use for walk distance calc
    private double weight;            //Use for get KCal
    private RecordFragment.Period period;
    /**
     * Each slot holds the sum of a block of records; onCreateView allocates fresh arrays before
     * filling them, so these initial ones are replaced.
     */
    private int[] goals = new int[12];
    private int[] steps = new int[12];
    private int[] cycles = new int[12];


    /**
     * Bound in onCreateView and used later by the runnables that showProgress posts after a tap.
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
     * The arguments keep only the yyyy-MM-dd day of the date, so onCreate starts from midnight of
     * that day unless parsing fails.
     */
    public static RecordInnerYearFragment newInstance(Date start) {
        RecordInnerYearFragment fragment = new RecordInnerYearFragment();
        Bundle args = new Bundle();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        args.putString(ARG_PARAM1,dateFormat.format(start));
        fragment.setArguments(args);
        return fragment;
    }

    public RecordInnerYearFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String start = getArguments().getString(ARG_PARAM1);
            Calendar c= Calendar.getInstance(StateHelper.getCurrLocale());
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                c.setTime(simpleDateFormat.parse(start));
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("DATE PARSE ERROR",e.getMessage(),e);
                // A failed parse makes the range end at the current moment, with the start at the
                // same time of day one year earlier.
                c.setTimeInMillis(System.currentTimeMillis());
            }
            end_date = c.getTime();
            // Calendar year arithmetic keeps the day of month, so the range reaches from the same
            // calendar day one year earlier up to end_date.
            c.add(Calendar.YEAR, -1);
            start_date = c.getTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_inner_week, container, false);
        // Closed at the end of this method, after every summed value and label has been copied
        // into the arrays that the chart and tap handler use.
        Realm realm=  Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        RealmResults<ActivityCount> activityCounts = realm.where(ActivityCount.class).between("date",start_date,end_date).findAllSorted("date", Sort.ASCENDING);

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.record_graph);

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
        // count numbers the records seen so far, while i numbers the slots started, so slot i - 1
        // is the one being filled.
        int count = 0;
        // The label array has one entry for each of the twelve slots.
        String[] label= new String[12];
        String labals="";

        int temp_step=0;
        int temp_cycle=0;
        int temp_goal=0;
        // Fresh arrays on every call make a recreated view start its sums at zero instead of
        // adding to the previous totals.
        steps = new int[12];
        cycles = new int[12];
        goals = new int[12];
        try{
            for(ActivityCount e : activityCounts){
                // At each 30th record a new slot i starts; records beyond the twelfth slot are
                // added to the last slot. Each slot holds the sum of its records' values.
                if(count % 30 == 0 && i < steps.length){
                    // Labels are the 0-based slot number, while the logged string uses the 1-based
                    // value after i++; slots never started keep a null label.
                    label[i] = Integer.toString(i);

                    i++;
                    labals += Integer.toString(i)+ " | ";
                }
                Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
                c.setTime(e.getDate());
                temp_step=e.getStep_count();
                temp_cycle=e.getCycle_count();
                // A goal of 0 or less becomes 10000, so a slot with records never gets a
                // zero progress maximum.
                temp_goal = e.getGoal()>0?e.getGoal():10000;
                // i is at least 1 here, because the first record, with count 0, always starts slot
                // 0.
                steps[i - 1] += temp_step;
                cycles[i - 1] += temp_cycle;
                // A slot of 30 records with the default goal sums to 300000, which showProgress
                // uses as that bar's walk maximum.
                goals[i - 1] += temp_goal;
                count++;
            }
            Log.d("Record MAKE",labals);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("MAKE GRAPH",e.getMessage(),e);
        }

        //Initialize Graph
        BarChartRenderer renderer= new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.RECORD,getActivity());
        // Bar heights are the step totals alone; cycle totals appear only in the panel shown on a
        // tap.
        BarChartView chart = new BarChartView(getActivity(), steps, label, renderer);

        //Draw Graph
        Log.d("Records","step Counts :"+steps.length);
        chart.setOnBarClickListener(this);
        record_graph.addView(chart);

        //Set invisible temporary
        View v;
        v = (View)view.findViewById(R.id.record_count_container);
        // The count panel stays hidden until showProgress makes it visible on the first tap.
        v.setVisibility(View.GONE);

        try{
            // Any exception while reading the user data falls back to 165 as the height passed to
            // getWalkStep and 67 as the weight.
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
     * Shows the summed figures for the bar at index, which must lie within 0 to 11, and hides the
     * step panel two seconds later.
     */
    private void showProgress(final int index){
        Handler handler= new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Records","max "+goals[index]+" progress"+steps[index]);
                record_step_container.setVisibility(View.VISIBLE);

                // Both bars are offset by 23 percent of their maximum. A slot with goal 300000 and
                // 100000 steps shows 169000 of 300000 on the walk bar, and the cycle bar's maximum
                // is 600000, with 138000 added to the cycle total.
                record_progress_walk.setMax(goals[index]);
                record_progress_walk.setProgress((int) (steps[index] + goals[index] * 0.23));
                record_progress_cycle.setMax(goals[index] * 2);
                record_progress_cycle.setProgress((int) (cycles[index] + goals[index] * 2 * 0.23));

                record_count_container.setVisibility(View.VISIBLE);

                record_selected_text_walk.setText(Integer.toString(steps[index]));
                record_selected_text_cycle.setText(Integer.toString(cycles[index]));

                //GET DISTANCE AND KCAL
                String dis;
                // Distance and kcal are computed from the whole slot's summed steps, not from a
                // single day.
                double distance_double = DistanceHelper.getWalkDistanceInKm(steps[index], walkStep);
                record_step.setText(Integer.toString(steps[index]));
                dis = Double.toString(distance_double) + " km / "+ Double.toString(DistanceHelper.getKCalMKSWalk(distance_double,weight))+" kcal" ;
                Log.d("DIS",dis);
                record_distance.setText(dis);
            }
        });
        // Each tap's own Handler hides the step panel 2000 ms after that tap, while the count
        // panel stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                record_step_container.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Called by the chart with the tapped bar's index; it vibrates for 40 ms, and showProgress
     * does the display work for that slot.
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
