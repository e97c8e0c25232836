/*
 * Lets the user log one exercise session. They pick an exercise on a two-page pager, a difficulty
 * on a three-stop seek bar, a date and time, and a duration, then save one ExerciseData record to
 * Realm. onAttach builds the pager pages and their adapter, and onCreateView later hands that
 * adapter to the ViewPager, so attach must run first; onDetach drops them again. A page reports a
 * pick through setExercise, which stores the name and passes the page index to every page. Save
 * reads the shared fields exercise, difficulty_value and work_time_value and the Calendar built in
 * onCreateView, then swaps in a fresh instance of this fragment.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ExerciseData;
import com.belvirel.Dialogs.HelpDialog;
import com.belvirel.Fragment.FragmentsForViewPager.ExercisePageOneFragment;
import com.belvirel.Fragment.FragmentsForViewPager.ExercisePageTwoFragment;
import com.belvirel.Helper.Callback.ExerciseCallback;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.UI.ExerciseBaseFragment;
import com.belvirel.Helper.UI.NumberPicker;
import com.belvirel.R;
import com.viewpagerindicator.CirclePageIndicator;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExerciseFragment extends BTBaseFragment implements ExerciseCallback, View.OnClickListener {
    /**
     * Progress values of the three difficulty stops; the seek bar listener and onClick use the
     * literals 0, 50 and 100, which match them.
     */
    private static final int PROGRESS_STAGE_EASY = 0;
    private static final int PROGRESS_STAGE_INTERMEDIATE = 50;
    private static final int PROGRESS_STAGE_HARD = 100;
    private static final String[] Exercise = {"Soccer", "Basketball", "Base ball", "Foot volley ball", "Volley ball", "Tennis", "Jumping rope", "Weight training", "Golf","Swimming", "Climbing", "Badminton", "Yoga", "Skate", "Aerobig", "ETC"};
    private static boolean inited = false;
    /**
     * Difficulty written to the record: the stop the bar shows, 0, 50 or 100; it starts at 50.
     */
    private int difficulty_value;
    /**
     * Duration in minutes, accepted only in the range 5 to 600 by the dialog; it stays 0 until a
     * valid value is confirmed, and save refuses 0.
     */
    private int work_time_value;
    private TextView exercise_date;
    private TextView exercise_time;
    private TextView exercise_work;
    /**
     * Kept as a field so the OK listener can find the dialog's pickers and show the same dialog
     * again after rejected input.
     */
    private AlertDialog work_time;
    /**
     * Name of the chosen exercise, or the sentinel "none" until a page calls setExercise; save
     * checks for the sentinel.
     */
    private String exercise;
    private ImageView exercise_save;
    private SeekBar difficulty;

    /**
     * Pager pages, the adapter over them and the same pages typed as selection callbacks; all
     * three are created in onAttach and set to null in onDetach.
     */
    private ArrayList<ExerciseBaseFragment> fragments;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ExerciseSelectedCallback[] exerciseSelectedCallbacks;
    private RelativeLayout help_page;
    /**
     * @return A new instance of fragment ExerciseFragment.
     */
    public static ExerciseFragment newInstance() {
        // The bundle is empty, so a new instance carries no arguments.
        ExerciseFragment fragment = new ExerciseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ExerciseFragment() {
        // Required empty public constructor
        this.difficulty_value = PROGRESS_STAGE_INTERMEDIATE;
    }

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        // Hands the base class the binder held in a static field of MainActivity.
        return MainActivity.mFGBleServiceBinder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here means every new instance, including the one created after a save, starts
        // with no exercise picked.
        exercise= "none";
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_exercise, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Exercise));


        difficulty = (SeekBar) view.findViewById(R.id.exercise_difficulty);
        difficulty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap to the nearest of the three difficulty stages
                difficulty_value = seekBar.getProgress();
                // Snaps the release point to a stop: below 25 goes to 0, 25 to 74 goes to 50, 75
                // and above go to 100. Releasing at 60 gives 50 and lights the normal icon.
                if (difficulty_value < 25) {
                    // setProgress also fires onProgressChanged with the exact stop, which sets the
                    // same icons a second time.
                    seekBar.setProgress(0);
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_on);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_off);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_off);
                } else if (difficulty_value < 75) {
                    seekBar.setProgress(50);
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_off);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_on);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_off);
                } else {
                    seekBar.setProgress(100);
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_off);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_off);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_on);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Icons and the difficulty change only at the exact stops 0, 50 and 100, so while
                // a drag passes between stops the previous ones stay.
                if (progress % 50 == 0) difficulty_value = progress;
                if (progress == 0) {
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_on);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_off);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_off);
                } else if (progress == 50) {
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_off);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_on);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_off);
                } else if (progress == 100) {
                    view.findViewById(R.id.easy).setBackgroundResource(R.drawable.easy_off);
                    view.findViewById(R.id.normal).setBackgroundResource(R.drawable.normal_off);
                    view.findViewById(R.id.hard).setBackgroundResource(R.drawable.hard_on);
                }
            }
        });


        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.exercise_select);
        // The adapter must already exist here; onAttach creates it before the view is built.
        viewPager.setAdapter(fragmentPagerAdapter);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.exercise_indicator);
        indicator.setViewPager(viewPager);


        // One Calendar is shared by the date picker, the time picker and save; it starts at the
        // current moment, and each picker changes only its own fields.
        final Calendar today = Calendar.getInstance(StateHelper.getCurrLocale());
        today.setTimeInMillis(System.currentTimeMillis());
        final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale());
        final SimpleDateFormat time = new SimpleDateFormat("HH:mm", StateHelper.getCurrLocale());

        exercise_date = (TextView) view.findViewById(R.id.exercise_date);
        exercise_time = (TextView) view.findViewById(R.id.exercise_time);
        exercise_work = (TextView) view.findViewById(R.id.exercise_work);


        exercise_date.setText(date.format(today.getTime()));
        exercise_time.setText(time.format(today.getTime()));

        ((LinearLayout) exercise_date.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // set(year, month, day) leaves the hour and minute from the time picker
                        // unchanged.
                        today.set(year, monthOfYear, dayOfMonth);
                        exercise_date.setText(date.format(today.getTime()));
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // Dates after today cannot be picked in the dialog.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        ((LinearLayout) exercise_time.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                // The last argument selects a 24-hour picker, matching the HH:mm format of the
                // label.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        today.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        today.set(Calendar.MINUTE, minute);
                        exercise_time.setText(time.format(today.getTime()));
                    }
                }, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        ((LinearLayout) exercise_work.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                // The dialog is rebuilt on each tap, so its pickers start from the layout's own
                // values rather than the last choice.
                work_time = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.exercise_work_time_title)
                        .setView(R.layout.dialog_set_goal)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                                // The pickers live in the inflated dialog_set_goal layout, so they
                                // are looked up through the dialog, not through the fragment's
                                // view.
                                NumberPicker hour = (NumberPicker) work_time.findViewById(R.id.hour);
                                NumberPicker min = (NumberPicker) work_time.findViewById(R.id.minuet);
                                // Converts the picks to total minutes: 1 hour and 30 minutes gives
                                // 60 + 30 = 90.
                                int hourMinutes = hour.getValue() * 60;
                                int minutes = min.getValue();
                                try {
                                    int workTime = hourMinutes + minutes;
                                    // Totals over 600 minutes or under 5 are rejected. The OK
                                    // button has already closed the dialog, so it is shown again
                                    // with its current picks for another try.
                                    if (workTime > 600) {
                                        Toast.makeText(getActivity(), getString(R.string.exer_over_time), Toast.LENGTH_SHORT).show();
                                        work_time.show();
                                    } else if (workTime < 5) {
                                        Toast.makeText(getActivity(), getString(R.string.exer_null), Toast.LENGTH_SHORT).show();
                                        work_time.show();
                                    } else {
                                        // The label leaves out the hour part when it is zero: 0
                                        // hours 45 minutes shows only 45 and the minute suffix.
                                        if (hour.getValue() != 0)
                                            exercise_work.setText(Integer.toString(hour.getValue()) + getString(R.string.hour) + " " + Integer.toString(min.getValue()) + getString(R.string.minuet));
                                        else
                                            exercise_work.setText(Integer.toString(min.getValue()) + getString(R.string.minuet));
                                        work_time_value = workTime;
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getString(R.string.exer_null), Toast.LENGTH_SHORT).show();
                                    work_time.show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                                dialog.dismiss();
                            }
                        })
                        .create();
                work_time.show();

            }
        });
        exercise_save = (ImageView) view.findViewById(R.id.exercise_save);
        exercise_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                // The sentinel from onCreate means no page has reported a pick yet.
                if(exercise.equals("none"))
                    Toast.makeText(getActivity(),getString(R.string.exer_no_exercise),Toast.LENGTH_SHORT).show();
                else{
                    // A Realm instance is opened for this one save and closed after the try,
                    // whichever way the save ends.
                    Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                    try {
                        realm.beginTransaction();
                        // createObject needs the open transaction started on the line above.
                        ExerciseData data = realm.createObject(ExerciseData.class);
                        data.setDate(today.getTime());
                        Log.e("Exerexercise", "exercise:" + exercise);
                        data.setExcercise(exercise);
                        data.setDifficulty(difficulty_value);
                        // A missing duration throws a plain Exception, so control goes to the
                        // general catch below, not the IllegalArgumentException branch.
                        if (work_time_value>0)
                            data.setWorkTime(work_time_value);
                        else{
                            Toast.makeText(getActivity(), getString(R.string.exer_no_work),Toast.LENGTH_LONG).show();
                            throw new Exception();
                        }
                        // The last exercise is stored in the default preferences before the Realm
                        // commit, under the pref_last_work key.
                        SharedPreferences.Editor editor=getActivity().getSharedPreferences(getString(R.string.pref_default),Context.MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.pref_last_work),exercise);
                        editor.commit();
                        realm.commitTransaction();
                        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
                    } catch (IllegalArgumentException e) {
                        Crashlytics.logException(e);
                        Log.e("SAVE_EXERCISE", e.getMessage(), e);
                        Toast.makeText(getActivity(), getString(R.string.exer_no_exercise), Toast.LENGTH_SHORT).show();
                        realm.cancelTransaction();
                    }catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("SAVE_EXERCISE", e.getMessage(), e);
                    }
                    realm.close();
                    // The fragment is always replaced by a fresh instance here, after success or
                    // failure, which clears every field of the form.
                    MainActivity.setFrag(getFragmentManager(), ExerciseFragment.newInstance());
                }
            }
        });
        // The three stage icons go to onClick, which moves the seek bar to the matching stop.
        view.findViewById(R.id.easy).setOnClickListener(this);
        view.findViewById(R.id.normal).setOnClickListener(this);
        view.findViewById(R.id.hard).setOnClickListener(this);

        // The help dialog opens on the first visit only; the flag is committed before the dialog
        // is shown.
        SharedPreferences prefDialog = getContext().getSharedPreferences(getString(R.string.pref_store_dialog), Context.MODE_PRIVATE);
        if (!prefDialog.getBoolean(getString(R.string.pref_dialog_help_exer_checked), false)) {
            prefDialog.edit().putBoolean(getString(R.string.pref_dialog_help_exer_checked), true).commit();
            HelpDialog hd = new HelpDialog(getActivity());
            hd.setTitle(R.string.title_fragment_Exercise);
            hd.setText1(R.string.exercise_help_text);
            hd.show();
        }
        return view;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu with the help item, whose handler shows the same help dialog as the first
        // visit.
        inflater.inflate(R.menu.menu_with_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_help:
                HelpDialog hd = new HelpDialog(getActivity());
                hd.setTitle(R.string.title_fragment_Exercise);
                hd.setText1(R.string.exercise_help_text);
                hd.show();
                break;
        }
        // The help case breaks and still returns the superclass result, so the click is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.easy:
                // setProgress fires onProgressChanged, which lights the matching icon and sets
                // difficulty_value.
                difficulty.setProgress(0);
                break;
            case R.id.normal:
                difficulty.setProgress(50);
                break;
            case R.id.hard:
                difficulty.setProgress(100);
                break;
        }
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("fragments", "isNull : " + String.valueOf(fragments==null));
        Log.d(getClass().getCanonicalName(),"onAttach");
        // The pages are built fresh on each attach, and each is given this fragment as its
        // ExerciseCallback.
        fragments = new ArrayList<>();
        fragments.add(ExercisePageOneFragment.newInstance(this));
        fragments.add(ExercisePageTwoFragment.newInstance(this));

        // The array holds the same page objects in the same order; the assignment compiles only
        // because ExerciseBaseFragment implements ExerciseSelectedCallback.
        exerciseSelectedCallbacks = new ExerciseSelectedCallback[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            exerciseSelectedCallbacks[i] = fragments.get(i);
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(getClass().getCanonicalName(),"onDetach");
        // Drops the page references so a later attach builds new ones.
        fragments = null;
        exerciseSelectedCallbacks = null;
        fragmentPagerAdapter = null;
    }


    @Override
    public void setExercise(int page, String exercise) {

        // Called by a page when the user picks an exercise; the page index identifies which pager
        // page made the choice.
        this.exercise = exercise;
        Log.d("setExercise", page + " " + exercise);
        // Every page is told, including the one that made the pick, so each can react to a choice
        // on another page.
        for (ExerciseSelectedCallback f : exerciseSelectedCallbacks) {
            f.onOtherExerciseSelected(page);
        }
    }

    /**
     * Implemented by the pager pages to hear about a pick made on any page; the argument is the
     * index of the page that made it.
     */
    public interface ExerciseSelectedCallback {
        void onOtherExerciseSelected(int page);
    }
}
