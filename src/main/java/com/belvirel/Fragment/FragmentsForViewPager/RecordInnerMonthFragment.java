/*
 * Shows step totals for the month before a given date as four bars and shows one bar's figures
 * when it is tapped. newInstance stores the date as a yyyy-MM-dd string, and onCreate turns it
 * into end_date with start_date one calendar month earlier. onCreateView reads the ActivityCount
 * records in that range from Realm in ascending date order, sums steps, cycles and goals into four
 * slots of seven records, and draws the step sums. It also loads step length and weight for
 * distance and kcal. A bar tap calls showProgress, which fills progress bars and texts from the
 * same slot arrays and hides the step panel again after two seconds.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link RecordInnerMonthFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecordInnerMonthFragment extends Fragment implements OnBarClickListener {
    /**
     * Argument key; the value keeps only the day, so a start at any time of day becomes midnight
     * when parsed back.
     */
    private static final String ARG_PARAM1 = "START";
    private Date start_date,end_date;
    private RecordFragment.Period period;
    /**
     * One slot per bar; onCreateView replaces these arrays and showProgress reads them by bar
     * index.
     */
    private int[] goals = new int[4];
    private int[] steps = new int[4];
    private int[] cycles = new int[4];
    /**
     * Step length from the user's height and body weight, set in onCreateView and used by
     * showProgress for distance and kcal.
     */
    private double walkStep;
    private double weight;
    private RelativeLayout record_count_container;
    private LinearLayout record_step_container;
    private ProgressBar record_progress_cycle;
    private ProgressBar record_progress_walk;
    private TextView record_selected_text_cycle,record_selected_text_walk,record_step,record_distance;
    private FrameLayout record_graph;

    /**
     * The given date becomes end_date in onCreate; the range then reaches one month back from it.
     */
    public static RecordInnerMonthFragment newInstance(Date start) {
        RecordInnerMonthFragment fragment = new RecordInnerMonthFragment();
        Bundle args = new Bundle();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        args.putString(ARG_PARAM1, df.format(start));
        fragment.setArguments(args);
        return fragment;
    }

    public RecordInnerMonthFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String start = getArguments().getString(ARG_PARAM1);
            Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
            try{
                // The string holds only a date, so the parsed time is midnight in the default time
                // zone.
                c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(start));
            }catch (Exception e){
                Crashlytics.logException(e);
                Log.e("DATE PARSE ERROR",e.getMessage(),e);
                c.setTimeInMillis(System.currentTimeMillis());
            }
            end_date = c.getTime();
            // Calendar subtracts one calendar month and clamps the day when the earlier month is
            // shorter, so a 31st end gives that month's last day.
            c.add(Calendar.MONTH, -1);
            start_date = c.getTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_record_inner_week, container, false);

        // The Realm instance stays open only while the results are summed and is closed before the
        // view is returned.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        // Ascending order makes the first seven records fill bar 0, the next seven bar 1, and so
        // on.
        RealmResults<ActivityCount> activityCounts =
                realm.where(ActivityCount.class)
                        .between("date", start_date, end_date)
                        .findAllSorted("date", Sort.ASCENDING);
        // Collects started bar numbers, like "1 | 2 | ", for the log line only.
        String labals = "";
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

        // i counts bars started, while count is the zero-based index of the record being summed.
        int i = 0;
        int count = 0;
        // Labels of bars that get no records stay null; ten records fill labels 0 and 1 only.
        String[] label = new String[4];
        int temp_step = 0;
        int temp_cycle = 0;
        int temp_goal = 0;
        // Fresh arrays each time the view is built, so sums do not pile up when the view is
        // recreated.
        steps = new int[4];
        cycles = new int[4];
        goals = new int[4];
        try {
            // one bar per seven days
            for (ActivityCount ac : activityCounts) {
                // Every seven records form one bar. Records past the 28th are added to the
                // last bar.
                int slot = Math.min(count / 7, 3);
                // True at records 0, 7, 14 and 21, which start bars labelled "0" to "3"; record 9
                // lands in slot 1 and record 30 in slot min(4, 3) = 3.
                if (count % 7 == 0 && count < 28) {
                    label[slot] = Integer.toString(slot);
                    i++;
                    labals = labals + Integer.toString(i) + " | ";
                }
                Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
                c.setTime(ac.getDate());
                // Each record adds its values to the bar of its week.
                steps[slot] += ac.getStep_count();
                cycles[slot] += ac.getCycle_count();
                // A goal of zero or less counts as 10000, so seven such records give a bar goal of
                // 70000.
                goals[slot] += ac.getGoal() > 0 ? ac.getGoal() : 10000;
                count++;
            }
            Log.d("Record MAKE", labals);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("MAKE GRAPH",e.getMessage(),e);
        }


        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.RECORD,getActivity());
        // Only step sums become bars; cycles and goals appear after a tap.
        BarChartView chart = new BarChartView(getActivity(), steps, label,renderer);

        Log.d("Records", "step Counts :" + steps.length);
        chart.setOnBarClickListener(this);
        record_graph.addView(chart);
        // The count panel stays hidden until showProgress reveals it.
        view.findViewById(R.id.record_count_container).setVisibility(View.GONE);
        try {
            // On any failure reading user data, a height of 165 and a weight of 67.0 are used.
            walkStep = DistanceHelper.getWalkStep(UserDataUtil.getHeight());
            weight = UserDataUtil.getWeight();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("getUserData",e.getMessage(),e);
            walkStep = DistanceHelper.getWalkStep(165);
            weight = 67.0;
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

    /**
     * index must be 0 to 3 because every slot array has four entries.
     */
    private void showProgress(final int index) {
        // Created on the thread that handles the tap, so both runnables run on that thread's
        // looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Records", "max " + goals[index] + " progress" + steps[index]);
                record_step_container.setVisibility(View.VISIBLE);
                record_progress_walk.setMax(goals[index]);
                // The walk bar starts 23% of the goal ahead: goal 10000 and 5000 steps show 7300
                // of 10000.
                record_progress_walk.setProgress(steps[index] + (int) (goals[index] * 0.23));
                // The cycle bar uses twice the goal with the same 23% head start: goal 10000 gives
                // a max of 20000 and progress of cycles plus 4600.
                record_progress_cycle.setMax(goals[index] * 2);
                record_progress_cycle.setProgress(cycles[index] + (int) (goals[index] * 2 * 0.23));
                record_count_container.setVisibility(View.VISIBLE);
                record_selected_text_walk.setText(Integer.toString(steps[index]));
                record_selected_text_cycle.setText(Integer.toString(cycles[index]));
                // Distance comes from the slot's steps times step length; kcal comes from that
                // distance and the weight.
                double distanceInKm = DistanceHelper.getWalkDistanceInKm(steps[index],walkStep);
                record_step.setText(Integer.toString(steps[index]));
                String dis = Double.toString(distanceInKm)+" km / " +Double.toString(DistanceHelper.getKCalMKSWalk(distanceInKm,weight))+" kcal";
                Log.d("DIS",dis);
                record_distance.setText(dis);
            }
        });
        // After 2000 ms only the step panel is hidden again; the count panel stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                record_step_container.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * index is the tapped bar's position and is passed straight to showProgress; value is only
     * logged.
     */
    @Override
    public void onClick(View v, int index, int value, String label) {
        Vibrator vibrator=(Vibrator)  getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        Log.d("chart","OnClick: "+index+" "+value);
        showProgress(index);
        switch (index){
            case 0:

                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
