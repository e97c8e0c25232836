/*
 * Shows and saves the user's daily goal, either chosen automatically from recent activity or
 * picked by hand on a wheel. onCreate reads the stored goal and averages the daily step-plus-cycle
 * counts stored in Realm over the last year, month and week. onCreateView wires the views, loads
 * an all-user average from the server and restores the auto/manual switch. The switch, the wheel
 * and the save button then read and write the same SharedPreferences file. The goal is kept as a
 * zero-based index whose displayed value is (goal + 1) * 1000.
 */
package com.belvirel.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * Description : 목표 설정 화면을 보여주기 위한 Fragment 입니다.
 */
public class GoalFragment extends BTBaseFragment implements CompoundButton.OnCheckedChangeListener, OnWheelScrollListener, OnWheelChangedListener {

    private RelativeLayout layout_auto;

    private LinearLayout layout_manual;

    private SwitchCompat auto_switch;

    private TextView goal_avrg_alluser;

    private TextView auto_switch_text;

    private TextView goal_userName;

    private TextView goal_setted;

    private TextView goal_setted_manual;

    private TextView ticker_text;

    private WheelHorizontalView goal_manual_value_wheel;

    private String mUserName;

    /**
     * Daily mean of step plus cycle counts over the 365 days ending yesterday, computed once in
     * onCreate; the month and week fields below follow the same rule over 30 and 7 days.
     */
    private int mYearAvrg;

    private int mMonthAvrg;

    private int mWeekAvrg;

    /**
     * Zero-based wheel index, shown as (goal + 1) * 1000, so the default 9 means 10000. Wheel
     * moves change it in memory only, until the save button persists it.
     */
    private int goal;

    /**
     * Created in onCreate on the main thread, so runnables posted to it from the HTTP callback run
     * on the UI thread.
     */
    private Handler mHandler;

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    public static GoalFragment newInstance() {
        GoalFragment fragment = new GoalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public GoalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Needs getActivity(), so this only works once the fragment is attached.
        goal = getGoalfromPref();

        Log.e("goal", ""+goal);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

        try{
            mUserName = UserDataUtil.getName();
        } catch (Exception e) {
            Crashlytics.logException(e);
            mUserName = "NoName";
        }

        RealmQuery<ActivityCount> activityCounts = realm.where(ActivityCount.class);

        // Each range ends at 00:00 of yesterday, so records at today's midnight fall outside it.
        // Realm's between includes both ends.
        Calendar calYesterday = Calendar.getInstance(StateHelper.getCurrLocale());
        calYesterday.setTimeInMillis(System.currentTimeMillis());
        calYesterday.add(Calendar.DATE, -1);
        calYesterday.set(Calendar.HOUR_OF_DAY, 0);
        calYesterday.set(Calendar.MINUTE, 0);
        calYesterday.set(Calendar.SECOND, 0);
        calYesterday.set(Calendar.MILLISECOND, 0);

        Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
        calendar.setTimeInMillis(calYesterday.getTimeInMillis());
        // Going back 364 more days gives 365 calendar days, counting both ends.
        calendar.add(Calendar.DATE, -364);

        RealmResults<ActivityCount> realmResults_year = activityCounts.between("date", calendar.getTime(), calYesterday.getTime()).findAll();
        for(ActivityCount activityCount : realmResults_year){
            mYearAvrg += activityCount.getStep_count();
            mYearAvrg += activityCount.getCycle_count();
        }
        // Divides by a fixed 365, not by the number of records, so days without a record count as
        // zero: 730000 counts in total give 2000. The integer division truncates.
        mYearAvrg /= 365;

        calendar.setTimeInMillis(calYesterday.getTimeInMillis());
        calendar.add(Calendar.DATE, -29);
        RealmResults<ActivityCount> realmResults_month = activityCounts.between("date", calendar.getTime(), calYesterday.getTime()).findAll();
        for(ActivityCount activityCount : realmResults_month){
            mMonthAvrg += activityCount.getStep_count();
            mMonthAvrg += activityCount.getCycle_count();
        }
        mMonthAvrg /= 30;

        calendar.setTimeInMillis(calYesterday.getTimeInMillis());
        calendar.add(Calendar.DATE, -6);
        RealmResults<ActivityCount> realmResults_week = activityCounts.between("date", calendar.getTime(), calYesterday.getTime()).findAll();
        for (ActivityCount activityCount : realmResults_week) {
            mWeekAvrg += activityCount.getStep_count();
            mWeekAvrg += activityCount.getCycle_count();
        }
        mWeekAvrg /= 7;

        // The sums are already copied into int fields, so closing here loses nothing the view
        // needs.
        realm.close();

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goal, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Goal));

        auto_switch = (SwitchCompat) view.findViewById(R.id.goal_auto);
        auto_switch.setOnCheckedChangeListener(this);

        auto_switch_text = (TextView) view.findViewById(R.id.goal_auto_text);
        layout_auto = (RelativeLayout) view.findViewById(R.id.goal_setting_auto);
        layout_manual = (LinearLayout) view.findViewById(R.id.goal_setting_manual);
        goal_userName = (TextView) view.findViewById(R.id.goal_userName);
        goal_userName.setText(mUserName);

        goal_setted_manual = (TextView) view.findViewById(R.id.goal_setted_manual);
        goal_setted = (TextView) view.findViewById(R.id.goal_setted);
        // With the default index 9, this shows 10000.
        goal_setted.setText(Integer.toString((goal + 1) * 1000));

        ticker_text = (TextView) view.findViewById(R.id.ticker_text);

        ((TextView) view.findViewById(R.id.goal_avrg_year)).setText(Integer.toString(mYearAvrg));
        ((TextView) view.findViewById(R.id.goal_avrg_month)).setText(Integer.toString(mMonthAvrg));
        ((TextView) view.findViewById(R.id.goal_avrg_week)).setText(Integer.toString(mWeekAvrg));

        FrameLayout goal_manual_set = (FrameLayout) view.findViewById(R.id.goal_manual_set);
        goal_manual_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                // The comparison uses the stored goal before it is overwritten, so only a raised
                // goal calls resetNotify; an equal or lower one skips it.
                if(goal > getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).
                        getInt(getString(R.string.pref_goal), 9)) {
                    resetNotify();
                }
                putGoaltoPref(goal);
                Toast.makeText(getActivity(), R.string.gf_goal_saved, Toast.LENGTH_SHORT).show();
                MainActivity.setFrag(getFragmentManager(), TrackingFragment.newInstance());
            }
        });

        goal_manual_value_wheel = (WheelHorizontalView) view.findViewById(R.id.goal_manual_value_wheel);
        // Values 1 to 50 at indexes 0 to 49, so the index matches the goal field and the label is
        // the goal in thousands.
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(getActivity(), 1, 50);
        wheelAdapter.setItemResource(R.layout.goal_wheel_unselected);
        wheelAdapter.setItemTextResource(R.id.text);
        goal_manual_value_wheel.setViewAdapter(wheelAdapter);
        // The listeners are added after the wheel is positioned, so this first setCurrentItem does
        // not reach onChanged.
        goal_manual_value_wheel.setCurrentItem(goal);
        goal_manual_value_wheel.invalidate();
        goal_manual_value_wheel.addScrollingListener(this);
        goal_manual_value_wheel.addChangingListener(this);

        goal_avrg_alluser = (TextView) view.findViewById(R.id.goal_avrg_alluser);
        // The body is read as decimal text and rounded: "6432.6" shows as 6433.
        AsyncHttpClient.get("getStepAvrg", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            goal_avrg_alluser.setText(Integer.toString((int) Math.round(Double.parseDouble(new String(responseBody)))));
                        } catch (Exception e) {
                            // Any parse failure, including an empty body, shows 6000.
                            goal_avrg_alluser.setText("6000");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
        });

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        // Defaults to auto mode. The listener was registered earlier, and setChecked only calls it
        // when the state actually changes.
        auto_switch.setChecked(pref.getBoolean(getString(R.string.pref_goal_set), true));

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.goal_auto:

                if (isChecked) {
                    auto_switch_text.setText(R.string.switch_auto);

                    layout_auto.setVisibility(View.VISIBLE);
                    layout_manual.setVisibility(View.GONE);

                    // With a weekly average of 6000 this gives index 5, shown as 6000. With 2500
                    // it gives 1, which is raised to 4, shown as 5000.
                    int autoGoal = mWeekAvrg / 1000 - 1;
                    if(autoGoal < 4) {
                        autoGoal = 4;
                    }
                    // A stored auto goal takes precedence; autoGoal is only the fallback when none
                    // is saved.
                    goal = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).
                                    getInt(getString(R.string.pref_auto_goal), autoGoal);
                    // Auto mode saves the goal at once, while manual mode waits for the save
                    // button.
                    putGoaltoPref(goal);
                    goal_setted.setText(Integer.toString((goal + 1) * 1000));

                } else {
                    auto_switch_text.setText(R.string.switch_manual);

                    layout_auto.setVisibility(View.GONE);
                    layout_manual.setVisibility(View.VISIBLE);

                    // Rounds down to whole thousands with a floor of 5000: 6800 becomes 6000 and
                    // 3200 becomes 5000. It is only displayed and is never written to the goal.
                    int recomm = (mWeekAvrg / 1000) * 1000;
                    if(recomm < 5000) {
                        recomm = 5000;
                    }
                    // Moves the wheel and ticker back to the current in-memory goal whenever
                    // manual mode opens.
                    goal_manual_value_wheel.setCurrentItem(goal);
                    ticker_text.setText(Integer.toString((goal + 1) * 1000));
                    goal_setted_manual.setText(Integer.toString(recomm));
                }

                // Both branches record today's date and the chosen mode.
                putDayGoalSettoPref();
                getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).
                        edit().putBoolean(getString(R.string.pref_goal_set), isChecked).commit();
                break;
        }
    }

    private void putGoaltoPref(int goal) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).edit();
        editor.putInt(getString(R.string.pref_goal), goal);
        editor.commit();
    }

    /**
     * Falls back to 9, which is 10000, when nothing is stored.
     */
    private int getGoalfromPref() {
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);
        return pref.getInt(getString(R.string.pref_goal), 9);
    }

    private void putDayGoalSettoPref() {
        Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
        calendar.setTimeInMillis(System.currentTimeMillis());

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).edit();
        // Stored as "yyyy-MM-dd" text in the app's current locale.
        editor.putString(getString(R.string.pref_goal_day_set), new SimpleDateFormat("yyyy-MM-dd", StateHelper
                .getCurrLocale()).format(calendar.getTime()).toString());
        editor.commit();
    }

    public void onButtonPressed(Uri uri) {}

    @Override
    public void onScrollingFinished(AbstractWheel wheel) {

    }

    @Override
    public void onScrollingStarted(AbstractWheel wheel) {
        // Shows the goal as it was before this scroll; onChanged updates it as items pass.
        ticker_text.setText(Integer.toString((goal + 1) * 1000));
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        // Only the field changes here; SharedPreferences is written by the save button.
        goal = newValue;
        ticker_text.setText(Integer.toString((newValue + 1) * 1000));
    }

    private void resetNotify() {
        // Rewrites today's Realm record with false as its final constructor value, or creates one
        // with setSuccessGoal(false) when no record exists.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

        // Today at midnight, using the default locale's calendar rather than StateHelper's.
        Calendar goalCalendar = Calendar.getInstance();
        goalCalendar.setTimeInMillis(System.currentTimeMillis());
        goalCalendar.set(Calendar.HOUR_OF_DAY, 0);
        goalCalendar.set(Calendar.MINUTE, 0);
        goalCalendar.set(Calendar.SECOND, 0);
        goalCalendar.set(Calendar.MILLISECOND, 0);

        ActivityCount activityCount = new ActivityCount();
        ActivityCount data = realm.where(ActivityCount.class).equalTo("date", goalCalendar.getTime()).findFirst();
        // With no record for today, a blank object is saved with only the success flag set; its
        // other fields keep their defaults.
        if (data == null) {
            activityCount.setSuccessGoal(false);
        } else {
            // An unmanaged copy of every field of today's record except the last, which is passed
            // as false.
            activityCount = new ActivityCount(
                    data.getTimestamp(),
                    data.getDate(),
                    data.getStep_count(),
                    data.getCycle_count(),
                    data.getShock_l(),
                    data.getShock_r(),
                    data.getGoal(),
                    false
            );
        }

        try {
            realm.beginTransaction();
            // Updates the stored object with the same primary key, or inserts it.
            realm.copyToRealmOrUpdate(activityCount);
            realm.commitTransaction();

        } catch (Exception e) {
            Crashlytics.logException(e);
            // A failed write is rolled back; the finally block closes Realm on both paths.
            realm.cancelTransaction();
        } finally {
            realm.close();
        }
    }
}
