/*
 * Runs the daily activity screen for a pair of smart insoles. It connects both sides through the
 * bound BLE service and merges their step and pedal counts by taking the larger side. It then
 * shows today's total, distance, calories and a seven-day bar chart with an average. The counters
 * are static fields shared by every instance, so the constructor and clearData reset them for all
 * instances. Once the link is ready, syncData pulls past days into Realm month by month and then
 * starts live reporting, while a one-second ExerTimerTask stores today's counts and classifies the
 * motion.
 */
package com.belvirel.Fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Dialogs.LoadingDialog;
import com.belvirel.Helper.Calculator.Calculator;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.Converter.DistanceHelper;
import com.belvirel.Helper.Converter.MetricConvertHelper;
import com.belvirel.Helper.GCM.BelvirelGcmListenerService;
import com.belvirel.Helper.Graph.ActBarChartRenderer;
import com.belvirel.Helper.Graph.ActBarChartView;
import com.belvirel.Helper.Graph.ActChartAnimater;
import com.belvirel.Helper.Graph.BarChartRenderer;
import com.belvirel.Helper.Graph.BarChartView;
import com.belvirel.Helper.Graph.DialChartRenderer;
import com.belvirel.Helper.Graph.DialChartView;
import com.belvirel.Helper.Graph.OnBarClickListener;
import com.belvirel.Helper.Parser.ByteArrayHelper;
import com.belvirel.Helper.Parser.DateHelper;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_BaseObj;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Exercise_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Set_Health_Data;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Sync_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

public class TrackingFragment extends BTBaseFragment implements OnBarClickListener {

    /**
     * Passed as the last argument of every readyCommunication call. First connections, manual
     * reconnects and reconnects after a drop all use this same 20000 ms value.
     */
    private static final int CONN_TIME_MILLIS = 20000;
    /**
     * Delay of the timer armed by syncData. If no complete left-and-right health response re-arms
     * or ends the sync within 15000 ms, the timer clears mIsSyncingData and shows the sync failure
     * toast.
     */
    private static final int SYNCDATA_TIME_MILLIS = 15000;
    /**
     * Static like temp_walk and the current counters, so the values outlive a single instance.
     * ExerTimerTask subtracts these baselines from the current counts to get each tick's change.
     */
    private static float temp_cycle;
    /**
     * Bike gear values read from the default preferences in initUI, with defaults 20 and 40. They are
     * passed with wheelDia to the cycle distance calculation.
     */
    private static int sprocket;
    private static int chainRing;
    private static double wheelDia;
    /**
     * Local midnight of the current day, set in onCreate and moved by ActivityDBAsync when a new
     * day begins. Today's record is matched against it both as a "yyyy-MM-dd" timestamp string and
     * as the "date" field.
     */
    private Date mToday;
    private ActChartAnimater mActChartAnimater;
    private GifImageView mImage_Indicator;

    private ImageView mImage_StateReady;
    private boolean isMale;
    /**
     * True from a manual sync request until both sides reply or the 10 s timer fires. It blocks a
     * second manual request in the meantime.
     */
    private boolean mIsSyncing = false;
    private DialChartView mDialChartView;
    private TextView mText_Step;
    private TextView mText_Distance;
    private TextView mText_Cal;
    private TextView mText_UserNote;
    private FrameLayout mBarGraph;
    private FrameLayout mDialGraph;
    private LoadingDialog mLoadingDialog;
    private int age;
    private FrameLayout mProgressBar;
    private Menu mOptionsMenu;
    private double height;
    private double weight;
    private int mGoal;
    /**
     * Saturating counters that ExerTimerTask raises or lowers once per tick. The shown mode
     * follows whichever gauge leads, so a single noisy second cannot flip the displayed activity.
     */
    private int walkNrunGage = 0;
    private int walkGage = 0;
    private int cycleGage = 0;
    private int readyGage = 0;
    private int runGage = 0;
    /**
     * Eight slots. Slots 0 to 6 hold the totals from six days ago through today, and slot 7 holds
     * the value shown under "AVG". mLable runs in parallel with these slots.
     */
    private int[] mSteps;
    private String[] mLable;
    /**
     * stateExercise is the state picked on the latest tick. preStateExercise is the state
     * currently shown, so the indicator image only changes when the two differ.
     */
    private ModeExercise stateExercise = ModeExercise.READY;
    private ModeExercise preStateExercise = ModeExercise.READY;
    private Timer exerTimer = null;
    private SimpleDateFormat mDateFormat_Today;
    /**
     * Number of walking ticks still forced to count as a walk rather than a run. It is refilled to
     * 3 * periodDiv whenever the state falls back to READY.
     */
    private int mWalkFilter = 3;
    private Timer mSyncTimer;
    /**
     * Holds the merged counts under the keys "curr_cycle_count" and "curr_walk_count". It stays
     * null until both insoles have replied, and ActivityDBAsync only writes today's record once it
     * exists.
     */
    private HashMap<String, Integer> exerCountMap;
    /**
     * Latest counts reported by each side in exercise data packets. They are kept between packets
     * so the larger side can be chosen even when only one side reports.
     */
    private int curr_walk_count_L;
    private int curr_walk_count_R;
    private int curr_cycle_count_L;
    private int curr_cycle_count_R;
    /**
     * True while a multi-day health data sync started by syncData runs. Health responses are only
     * stored while this flag is set.
     */
    private boolean mIsSyncingData;
    private Timer mSyncDataTimer;
    /**
     * Created in onCreate on the main thread, so every runnable posted to it touches views on the
     * UI thread.
     */
    private Handler mHandler;
    /**
     * Year, 1-based month and day of the first day still to fetch, which is the day after the
     * stored last sync day.
     */
    private int mMonthLastSync;
    private int mYearLastSync;
    /**
     * Yesterday's parts, with a 1-based month. The health data handler stops writing at this day
     * when the fetched month is yesterday's month.
     */
    private int mDayYesterday;
    private int mDayLastSync;

    private int mYearYesterday;
    private int mMonthYesterday;
    /**
     * Each side's response for the requested month. Both must be present before any day is
     * written, and syncData clears them before each request.
     */
    private SIJNI_Obj_Health_Data_Device_Resp mSyncDataLeft;
    private SIJNI_Obj_Health_Data_Device_Resp mSyncDataRight;

    /**
     * The base fragment gets its service binder through this override. Here it is MainActivity's
     * static binder, so mFGBleServiceBinder always means that one shared binder.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    /**
     * Resets the static counters. This also affects any other instance that is still running,
     * because the fields belong to the class.
     */
    public TrackingFragment() {
        temp_cycle = 0;
        temp_walk = 0;
        curr_walk_count = 0;
        curr_cycle_count = 0;
    }

    public static TrackingFragment newInstance() {
        TrackingFragment fragment = new TrackingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * How far, in counts, either insole may lag behind the merged values before both insoles are
     * rewritten with the merged totals.
     */
    private static final int REWRITE_THRESHOLD = 100;
    /**
     * Set by ShareMissionAsync to the month's key day. asyncHttpResponseHandler stores its time
     * under "lastShare".
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Flags for a manual sync. Both must be set by sync replies while mIsSyncing holds before the
     * sync is reported complete.
     */
    private boolean mLeftSynced = false;
    private boolean mRightSynced = false;
    /**
     * Flags for any sync reply. Once both sides have answered, the merged counts are copied into
     * exerCountMap and the flags reset.
     */
    private boolean mAutoLeftSynced = false;
    private boolean mAutoRightSynced = false;

    /**
     * Exercise timer period in ms. periodDiv is ticks per second, here 1000 / 1000 = 1, and it
     * scales every gauge cap and the 2.5-step walk limit.
     */
    private int exerTimerPeriod = 1000;
    private float periodDiv = 1000 / exerTimerPeriod;
    /**
     * Set when each side first sends exercise data and not cleared in this class. Together they
     * gate motion classification and the insole rewrite check.
     */
    private boolean mIsLeftOK = false;
    private boolean mIsRightOK = false;
    private static float temp_walk;
    private String note;

    boolean leftDbSyncOk = false;
    boolean rightDbSyncOk = false;


    /**
     * Handler for the share mission request sent by ShareMissionAsync. On success it records the
     * month's key day in the default preferences. On failure it logs the body, catching the
     * NullPointerException that new String throws when there is no body.
     */
    AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.d("HTTP", new String(responseBody));
            SharedPreferences.Editor editor = MainActivity.mDefaultPref.edit();
            editor.putLong("lastShare", calendar.getTimeInMillis());
            editor.commit();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Log.d("HTTP", new String(responseBody));
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
                Log.e("HTTP", e.getMessage(), e);
            }
            Crashlytics.logException(error);
            Log.e("HTTP", error.getMessage(), error);

        }
    };

    /**
     * Prepares the state the view needs before onCreateView: today's midnight, the user profile,
     * today's counts and the seven-day chart data. If any profile getter throws, all five profile
     * values fall back together to fixed defaults, so the stride and calorie math always has
     * numbers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("TFrag life", "Create");

        // Zeroing hour, minute, second and millisecond gives local midnight, which matches the
        // "date" values written by the sync and ActivityDBAsync.
        Calendar calToday = Calendar.getInstance(Locale.getDefault());
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);
        mToday = calToday.getTime();
        mDateFormat_Today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        mHandler = new Handler();
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        try {
            age = UserDataUtil.getAge();
            isMale = UserDataUtil.isGender();
            height = UserDataUtil.getHeight();
            weight = UserDataUtil.getWeight();
            if (!UserDataUtil.getNote().isEmpty()) {
                note = UserDataUtil.getNote();
            } else {
                note = "";
            }
        } catch (Exception e) {
            age = 20;
            isMale = true;
            height = 167;
            weight = 60;
            note = "";
            Log.e(getClass().getCanonicalName(), e.getMessage(), e);
        }


        try {
            // Today's record is looked up by its "yyyy-MM-dd" timestamp string, and a missing
            // record starts both counters at 0. If the query throws, the static counters keep
            // whatever they held before.
            ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("timestamp", mDateFormat_Today.format((mToday))).findFirst();
            if (activityCount == null) {
                curr_cycle_count = 0;
                curr_walk_count = 0;
            } else {
                curr_cycle_count = activityCount.getCycle_count();
                curr_walk_count = activityCount.getStep_count();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }

        // Starts six days back so the seven iterations cover six past days plus today. Slot 0 is
        // today minus 6 and slot 6 is today.
        Calendar calFrom = Calendar.getInstance(StateHelper.getCurrLocale());
        calFrom.setTime(mToday);
        calFrom.add(Calendar.DAY_OF_YEAR, -6);
        mSteps = new int[8];
        mLable = new String[8];

        for (int i = 0; i < 7; i++) {
            ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("timestamp", mDateFormat_Today.format(calFrom.getTime())).findFirst();
            if (activityCount == null) {
                mSteps[i] = 0;
            } else {
                // A day's bar is its steps plus pedal counts, the same total that is shown as
                // today's number.
                mSteps[i] = activityCount.getStep_count() + activityCount.getCycle_count();
            }
            mLable[i] = DateHelper.getDayofWeek(calFrom);
            calFrom.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Replaces the weekday label of slot 6 with "TODAY" and names slot 7 "AVG".
        mLable[mLable.length - 2] = "TODAY";
        mLable[mLable.length - 1] = "AVG";

        // Sums all eight slots and divides by 8, and slot 7 is still 0 at this point. For example,
        // seven days of 800 give 5600 / 8 = 700.
        int avrg = 0;
        for (int a : mSteps) {
            avrg += a;
        }
        mSteps[mSteps.length - 1] = avrg / mSteps.length;
        realm.close();

        // Baselines for the first ExerTimerTask tick, so the first change is measured from the
        // loaded counts rather than from 0.
        temp_cycle = curr_cycle_count;
        temp_walk = curr_walk_count;

        avrgWalkStep = DistanceHelper.getWalkStep(height);
        // The goal preference stores an index, and (index + 1) * 1000 gives the step goal. The
        // default 9 yields 10000, and index 0 yields 1000.
        mGoal = (getContext().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;

        setNoticeVisible(false);
    }

    /**
     * Average stride derived from the user's height in onCreate. It feeds the walking distance in
     * setDistNCalData.
     */
    private double avrgWalkStep;

    /**
     * Inflates the tracking layout and wires it through initUI, which relies on mSteps, mLable and
     * mGoal already being set by onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("TFrag life", "CreateView");
        Log.d(getClass().getCanonicalName(), "onCreateView");
        View view = inflater.inflate(R.layout.fragment_tracking, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_Tracking));
        initUI(view);
        return view;
    }

    /**
     * Picks one of three paths from the connection state. On the first communication it starts
     * connecting. If the link is ready it refreshes the UI and starts syncData. Otherwise it shows
     * progress while a connection is pending, reconnects if the link was ready before, or hides
     * progress. Finally it starts the one-second exercise timer if none is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TFrag life", "Resume");

        // The note line doubles as the connection indicator: the user's note in black when ready,
        // or the red "disconnected" string.
        if (mFGBleServiceBinder.isCommunicationReadied()) {
            mText_UserNote.setText(note);
            mText_UserNote.setTextColor(Color.parseColor("#000000"));
        } else {
            mText_UserNote.setText(R.string.disconnected);
            mText_UserNote.setTextColor(Color.parseColor("#e82b2b"));
        }

        // isFirstComm is cleared at once, so only the first resume starts a connection by this
        // path.
        if (StateHelper.isFirstComm()) {
            showProgress();
            StateHelper.setFirstComm(false);
            mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(), StateHelper.getRightAddress(), CONN_TIME_MILLIS);
        } else if (mFGBleServiceBinder.isCommunicationReadied()) {
            // The connected toast appears only when the stored state was not already ready, so a
            // plain resume while connected stays quiet.
            if (!StateHelper.isCommReady()) {
                Toast.makeText(getActivity(), R.string.trf_conn_connected, Toast.LENGTH_LONG).show();
            }
            StateHelper.setCommReady(true);
            cancelProgress();
            setConnUi(true);
            syncData();
            if (mOptionsMenu != null) {
                mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.top_icon01);
            }
        } else {
            // A connection attempt already in progress only gets the progress overlay, so this
            // path does not start a second attempt.
            if (mFGBleServiceBinder.isCommunicationreadying()) {
                showProgress();
            } else if (StateHelper.isCommReady()) {
                mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(), StateHelper.getRightAddress(), CONN_TIME_MILLIS);
            } else {
                cancelProgress();
            }
            if (mOptionsMenu != null) {
                mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.option_menu_disconnected);
            }
            StateHelper.setCommReady(false);
            setConnUi(false);
        }
        // onPause cancels and nulls exerTimer, so each resume schedules a fresh ExerTimerTask
        // whose first run comes one period later.
        if (exerTimer == null) {
            exerTimer = new Timer();
            exerTimer.schedule(new ExerTimerTask(), exerTimerPeriod, exerTimerPeriod);
        }
    }

    /**
     * Stops live exercise reporting, reloads today's counts from Realm and sets the baselines to
     * them, then cancels the sync, manual sync and exercise timers. Each cancel sits in its own
     * try, so a timer that was never created does not stop the others. Nulling exerTimer lets
     * onResume start a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("TFrag life", "onPause");
        Log.d(getClass().getCanonicalName(), "onPause");
        mFGBleServiceBinder.startExercise(false);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        try {
            // Looks up today's record by its "date" field equal to mToday. With no record, both
            // counters drop to 0.
            ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("date", mToday).findFirst();
            if (activityCount == null) {
                curr_cycle_count = 0;
                curr_walk_count = 0;
            } else {
                curr_cycle_count = activityCount.getCycle_count();
                curr_walk_count = activityCount.getStep_count();
            }
            temp_cycle = curr_cycle_count;
            temp_walk = curr_walk_count;
            realm.close();
        } catch (Exception e) {
            realm.close();
        }
        try {
            mSyncDataTimer.cancel();
        } catch (Exception e) {
        }

        try {
            mSyncTimer.cancel();
        } catch (Exception e) {
        }
        try {
            exerTimer.cancel();
            exerTimer.purge();
            exerTimer = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TFrag life", "onStart");
        Log.d(getClass().getCanonicalName(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("TFrag life", "onStop");
        Log.d(getClass().getCanonicalName(), "onStop");
    }

    /**
     * Sends today's counts to the server through uploadUserActivity, stops the chart animation and
     * all timers, and hides the progress overlay through the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TFrag life", "Destroy");
        uploadUserActivity();
        try {
            mActChartAnimater.cancelTimer();
        } catch (Exception e) {
        }
        try {
            mSyncTimer.cancel();
        } catch (Exception e) {
        }
        try {
            mSyncDataTimer.cancel();
        } catch (Exception e) {
        }
        try {
            exerTimer.cancel();
        } catch (Exception e) {
        }
        // Hiding progress is posted because onDestroy may run while callbacks are still queued on
        // the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelProgress();
            }
        });
    }

    /**
     * Static counters of today's merged steps and pedal counts. They are floats here and cast to
     * int wherever they are shown, stored or sent to the insoles. curr_walk_count is public, so
     * other classes can read it.
     */
    public static float curr_walk_count = 0;
    private static float curr_cycle_count = 0;

    /**
     * Keeps the menu so connection callbacks can swap the sync icon later. A link that is not
     * ready shows the disconnected icon straight away.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_with_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        if (!mFGBleServiceBinder.isCommunicationReadied()) {
            mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.option_menu_disconnected);
        }
    }

    /**
     * Share shows the loading dialog and starts share(), whose request handlers cancel it. Manual
     * sync, when the link is ready and no manual sync is running, asks both insoles for their
     * counts and arms a 10 s failure timer that onSDCPDataReceived cancels after both replies.
     * When the link is not ready it requests a new connection and falls through into default,
     * which only breaks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                mLoadingDialog.show();
                share();
                break;
            case R.id.action_menual_sync:
                if (mFGBleServiceBinder.isCommunicationReadied()) {
                    // The side flags are cleared first, so replies that arrived before this
                    // request cannot complete it.
                    if (!mIsSyncing) {
                        mIsSyncing = true;
                        mLeftSynced = false;
                        mRightSynced = false;
                        mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.LEFT_SIDE, makeSyncReqPacket(BelvirelBleService.Side.LEFT_SIDE));
                        mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.RIGHT_SIDE, makeSyncReqPacket(BelvirelBleService.Side.RIGHT_SIDE));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showProgress();
                                    Toast.makeText(getActivity(), R.string.sync_manual, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                }
                            }
                        });

                        mSyncTimer = new Timer();
                        mSyncTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(getActivity(), getString(R.string.comm_fail), Toast.LENGTH_LONG).show();
                                            cancelProgress();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // Cleared on the timer thread after the toast is posted, so a
                                // reply that arrives later no longer completes this sync.
                                mIsSyncing = false;
                            }
                        }, 10000L);
                    }
                    break;
                } else {
                    mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(), StateHelper.getRightAddress(), CONN_TIME_MILLIS);
                }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 200 is the one share() uses for its chooser. Returning from the chooser
     * therefore runs the share mission check, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", requestCode + " " + resultCode);

        if (requestCode == 200) {
            new ShareMissionAsync().execute(null, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks communication not ready, so later resumes and drops treat the link as down. It then
     * shows progress with a connecting toast on the main thread.
     */
    @Override
    public void onScanning() {
        Log.d("trf", "onScanning");
        StateHelper.setCommReady(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress();
                Toast.makeText(getContext(), R.string.trf_conn_connecting, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as onScanning, but without the toast.
     */
    @Override
    public void onReadyingCommunication() {
        Log.d("trf", "onReadyingCommunication");
        StateHelper.setCommReady(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
    }

    /**
     * On success it marks the link ready, updates the menu and note on the main thread, and starts
     * syncData directly from the callback thread, since syncData posts its own UI work. On failure
     * it marks the link not ready and shows the disconnected UI.
     */
    @Override
    public void onReadyCommunicationSuccess(boolean success) {
        super.onReadyCommunicationSuccess(success);
        Log.d("trf", "onReadyCommunicationSuccess::  success:" + success);
        if (success) {
            StateHelper.setCommReady(true);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOptionsMenu != null) {
                        mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.top_icon01);
                    }
                    setConnUi(true);
                    Toast.makeText(getContext(), R.string.trf_conn_connected, Toast.LENGTH_SHORT).show();
                }
            });
            syncData();
        } else {
            StateHelper.setCommReady(false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mOptionsMenu != null) {
                        mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.option_menu_disconnected);
                    }
                    cancelProgress();
                    setConnUi(false);
                    Toast.makeText(getContext(), R.string.trf_conn_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onConnectionStateChanged(boolean state) {
        Log.d("trf", "onConnectionStateChanged::  state:" + state);
    }

    /**
     * Only a drop while the stored state is ready is handled. Any running data sync or manual sync
     * is cancelled with its failure toast, the state is set to not ready, and a reconnect starts
     * at once. A drop while the state is already not ready does nothing here, so reconnect
     * attempts do not pile up.
     */
    @Override
    public void onCommunicationStateChanged(boolean state) {
        Log.d("trf", "onConnectionStateChanged::  state:" + state);
        if (!state) {
            if (StateHelper.isCommReady()) {
                if (mIsSyncingData) {
                    try {
                        mSyncDataTimer.cancel();
                    } catch (Exception e) {
                    }
                    mIsSyncingData = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getActivity(), getString(R.string.trf_sync_data_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                if (mIsSyncing) {
                    try {
                        mSyncTimer.cancel();
                    } catch (Exception e) {
                    }
                    mIsSyncing = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.comm_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                StateHelper.setCommReady(false);
                mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(), StateHelper.getRightAddress(), CONN_TIME_MILLIS);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        setConnUi(false);
                        if (mOptionsMenu != null) {
                            mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.option_menu_disconnected);
                        }
                        Toast.makeText(getContext(), R.string.trf_conn_disconnected, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Parses each packet from either insole through the library and dispatches on its type. Sync
     * replies merge counts and may complete a manual sync. Exercise data updates the live counts,
     * checks the goal and keeps both insoles in step. Health data writes past days to Realm during
     * syncData.
     */
    @Override
    public void onSDCPDataReceived(BelvirelBleService.Side side, byte[] data) {
        super.onSDCPDataReceived(side, data);
        Log.d("trf", "onSDCPDataReceived::");
        SIJNI_SDCP_Object sdcpobj = SmartInsoleLibrary.SIJNI_parseSDCP(data, data.length);
        SIJNI_BaseObj sdcpData_obj = (SIJNI_BaseObj) sdcpobj.mSDCPDataObj;
        Log.d("onReceiveData", " ");
        if (sdcpData_obj instanceof SIJNI_Obj_Sync_Resp) {
            SIJNI_Obj_Sync_Resp obj = (SIJNI_Obj_Sync_Resp) sdcpData_obj;

            Log.d("DBG SYNCREQ", "mText_Step : " + obj.mStep_Count + " cycle : " + obj.mPedal_Count);
            int temp_curr_walk_count, temp_curr_cycle_count;
            // These locals hide the per-side fields, so only the replying side has a nonzero value
            // and the max picks that side. The merged counter then only grows: with a current
            // count of 1200 and a side reporting 1150, it stays at 1200.
            int curr_walk_count_L = 0, curr_cycle_count_L = 0;
            int curr_walk_count_R = 0, curr_cycle_count_R = 0;
            if (side == BelvirelBleService.Side.LEFT_SIDE) {
                mAutoLeftSynced = true;
                curr_walk_count_L = (int) obj.mStep_Count;
                curr_cycle_count_L = (int) obj.mPedal_Count;
            } else if (side == BelvirelBleService.Side.RIGHT_SIDE) {
                mAutoRightSynced = true;
                curr_walk_count_R = (int) obj.mStep_Count;
                curr_cycle_count_R = (int) obj.mPedal_Count;
            }
            temp_curr_walk_count = curr_walk_count_L > curr_walk_count_R ? curr_walk_count_L : curr_walk_count_R;
            temp_curr_cycle_count = curr_cycle_count_L > curr_cycle_count_R ? curr_cycle_count_L : curr_cycle_count_R;
            synchronized (TrackingFragment.class) {
                curr_cycle_count = temp_curr_cycle_count > curr_cycle_count ? temp_curr_cycle_count : curr_cycle_count;
                curr_walk_count = temp_curr_walk_count > curr_walk_count ? temp_curr_walk_count : curr_walk_count;
                temp_walk = curr_walk_count;
                temp_cycle = curr_cycle_count;
                // A sync reply resets the motion state and all gauges, so the classifier starts again
                // from READY after the counts jump.
                stateExercise = ModeExercise.READY;

                setGage(0, 0, 0, 0, 0);
            }

            setStepsNGraphDataByHandler();
            setDistNCalDataByHandle();
            // After both sides have replied once, the merged counts go into exerCountMap for
            // ActivityDBAsync to store.
            if (mAutoLeftSynced && mAutoRightSynced) {
                mAutoLeftSynced = false;
                mAutoRightSynced = false;
                if (exerCountMap == null) {
                    exerCountMap = new HashMap<>();
                }
                exerCountMap.put("curr_cycle_count", (int) curr_cycle_count);
                exerCountMap.put("curr_walk_count", (int) curr_walk_count);
            }
            if (mIsSyncing) {
                if (side == BelvirelBleService.Side.LEFT_SIDE) {
                    mLeftSynced = true;
                } else if (side == BelvirelBleService.Side.RIGHT_SIDE) {
                    mRightSynced = true;
                }
            }
            Log.d("DBG SYNCREQ", "mLeftSynced : " + mLeftSynced + "mRightSynced : " + mRightSynced + " mIsSyncing : " + mIsSyncing);
            // Completes a manual sync only when both sides replied during it. The 10 s failure
            // timer is stopped, progress is hidden and the completion toast is shown.
            if (mIsSyncing && mLeftSynced && mRightSynced) {
                mLeftSynced = false;
                mRightSynced = false;
                if (mSyncTimer != null) {
                    try {
                        mSyncTimer.cancel();
                    } catch (Exception e) {
                    }
                    try {
                        mSyncTimer.purge();
                    } catch (Exception e) {
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        Toast.makeText(getActivity(), R.string.sync_manual_complete, Toast.LENGTH_LONG).show();
                    }
                });

                mIsSyncing = false;
            }

        } else if (sdcpData_obj instanceof SIJNI_Obj_Exercise_Data_Device_Resp) {
            SIJNI_Obj_Exercise_Data_Device_Resp obj = (SIJNI_Obj_Exercise_Data_Device_Resp) sdcpData_obj;
            // Each side's latest counts are kept in fields, and the merged value is the larger
            // side but never below the current counter. For example, left 500, right 520 and
            // current 510 give 520.
            int temp_curr_walk_count = 0;
            int temp_curr_cycle_count = 0;
            if (side == BelvirelBleService.Side.LEFT_SIDE) {
                curr_walk_count_L = (int) obj.mStep_Count;
                curr_cycle_count_L = (int) obj.mPedal_Count;
            } else {
                curr_walk_count_R = (int) obj.mStep_Count;
                curr_cycle_count_R = (int) obj.mPedal_Count;
            }
            temp_curr_walk_count = curr_walk_count_L > curr_walk_count_R ? curr_walk_count_L : curr_walk_count_R;
            temp_curr_cycle_count = curr_cycle_count_L > curr_cycle_count_R ? curr_cycle_count_L : curr_cycle_count_R;
            curr_walk_count = temp_curr_walk_count > curr_walk_count ? temp_curr_walk_count : curr_walk_count;
            curr_cycle_count = temp_curr_cycle_count > curr_cycle_count ? temp_curr_cycle_count : curr_cycle_count;

            Log.e("TracGoal", "curr_walk_count + curr_cycle_count:" + (curr_walk_count + curr_cycle_count) + "  Goal:" + mGoal);
            // Runs on every exercise packet at or over the goal. noticeGoal limits the work to
            // once per day through the record's success flag.
            if ((curr_walk_count + curr_cycle_count) >= mGoal) {
                Log.e("TracGoal", "notice!!");
                noticeGoal();
            }
            if (side == BelvirelBleService.Side.LEFT_SIDE) {
                mIsLeftOK = true;
            } else if (side == BelvirelBleService.Side.RIGHT_SIDE) {
                mIsRightOK = true;
            }
            // Until both sides have reported, the baselines follow the counters. ExerTimerTask
            // therefore sees no change, and the jump to the first readings is not taken as motion.
            if (mIsLeftOK && mIsRightOK) {
                if (exerCountMap == null) {
                    exerCountMap = new HashMap<>();
                }
                exerCountMap.put("curr_cycle_count", (int) curr_cycle_count);
                exerCountMap.put("curr_walk_count", (int) curr_walk_count);
                // The merged totals are the reference. For example, a merged walk of 1500 against
                // a right walk of 1350 is 150, over the threshold of 100. Both insoles then get a
                // set-health-data packet with the merged counts, not only the lagging one.
                boolean isRightRewriteNeeded = false;
                boolean isLeftRewriteNeeded = false;
                // right insole lags behind the merged counts
                isRightRewriteNeeded = ((curr_cycle_count + curr_walk_count - curr_cycle_count_R - curr_walk_count_R > REWRITE_THRESHOLD) ||
                        curr_cycle_count - curr_cycle_count_R > REWRITE_THRESHOLD || curr_walk_count - curr_walk_count_R > REWRITE_THRESHOLD);
                // left insole lags behind the merged counts
                isLeftRewriteNeeded = ((curr_cycle_count + curr_walk_count - curr_cycle_count_L - curr_walk_count_L > REWRITE_THRESHOLD) ||
                        curr_cycle_count - curr_cycle_count_L > REWRITE_THRESHOLD || curr_walk_count - curr_walk_count_L > REWRITE_THRESHOLD);
                if (isLeftRewriteNeeded || isRightRewriteNeeded) {
                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.LEFT_SIDE, makeSetHealthDataPacket((int) curr_walk_count, (int) curr_cycle_count));
                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.RIGHT_SIDE, makeSetHealthDataPacket((int) curr_walk_count, (int) curr_cycle_count));
                }
            } else {
                temp_walk = curr_walk_count;
                temp_cycle = curr_cycle_count;
            }
            Log.d("ExerTestRec", "walk: " + curr_walk_count
                    + "  walkTemp: " + temp_walk
                    + "  cycle: " + curr_cycle_count
                    + "  cycleTemp: " + temp_cycle);
            Log.d("ExerTestRec", "walkL: " + curr_walk_count_L
                    + "  walkR: " + curr_walk_count_R
                    + "  cycleL: " + curr_cycle_count_L
                    + "  cycleR: " + curr_cycle_count_R);

        } else if (sdcpData_obj instanceof SIJNI_Obj_Health_Data_Device_Resp) {
            SIJNI_Obj_Health_Data_Device_Resp healthDataObj = (SIJNI_Obj_Health_Data_Device_Resp) sdcpData_obj;
            // The device year is an offset from 2000, matching the mYearLastSync - 2000 that
            // syncData sends. A response is kept only while a data sync runs and only for the
            // requested year and month.
            int year = healthDataObj.mStart_Year + 2000;
            int month = healthDataObj.mStart_Month;
            if (mIsSyncingData && mYearLastSync == year && mMonthLastSync == month) {
                if (side == BelvirelBleService.Side.LEFT_SIDE) {
                    mSyncDataLeft = healthDataObj;
                } else {
                    mSyncDataRight = healthDataObj;
                }
            }
            // Once both sides' responses for the month are in, each day is written from the first
            // unsynced day to the month's end, or to yesterday in yesterday's month. For example,
            // a first unsynced day of 28 in a 30-day month writes days 28 to 30, and the next call
            // moves to the following month.
            if (mIsSyncingData && mSyncDataLeft != null && mSyncDataRight != null) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.set(mYearLastSync, mMonthLastSync - 1, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                int endIndex;
                if (mYearYesterday == year && mMonthYesterday == month) {
                    endIndex = mDayYesterday;
                } else {
                    endIndex = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                for (int i = mDayLastSync - 1; i < endIndex; i++) {
                    // Index i holds day i + 1 of the month in both HealthDataLists.
                    cal.set(Calendar.DAY_OF_MONTH, i + 1);
                    Log.e("SyncData", "Year:" + mYearLastSync + "  Month:" + mMonthLastSync + "  Day:" + (i + 1) + "  stepL:" + mSyncDataLeft.HealthDataList.get(i).getmStep_Count() + "  stepR:" + mSyncDataRight.HealthDataList.get(i).getmStep_Count() + "  cycleL:" + mSyncDataLeft.HealthDataList.get(i).getmPedal_Count() + "  cycleR:" + mSyncDataRight.HealthDataList.get(i).getmPedal_Count());
                    SIJNI_Obj_Health_Data_Device_Resp.HealthData healthDataLeft = mSyncDataLeft.HealthDataList.get(i);
                    SIJNI_Obj_Health_Data_Device_Resp.HealthData healthDataRight = mSyncDataRight.HealthDataList.get(i);
                    // 65535 is counted as no data
                    int stepL = healthDataLeft.getmStep_Count() == 65535 ? 0 : healthDataLeft.getmStep_Count();
                    int stepR = healthDataRight.getmStep_Count() == 65535 ? 0 : healthDataRight.getmStep_Count();
                    // Each day keeps the larger side's count, the same rule as the live merge.
                    int step = stepL > stepR ? stepL : stepR;
                    int cycleL = healthDataLeft.getmPedal_Count() == 65535 ? 0 : healthDataLeft.getmPedal_Count();
                    int cycleR = healthDataRight.getmPedal_Count() == 65535 ? 0 : healthDataRight.getmPedal_Count();
                    int cycle = cycleL > cycleR ? cycleL : cycleR;
                    Log.e("SyncData", "TimeStamp:" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime()) + "  Date:" + cal.getTime().toString() + "  step:" + step + "  cycle:" + cycle);
                    ActivityCount activityCount = new ActivityCount();
                    // Records are keyed by the "yyyy-MM-dd" timestamp and upserted, so a day
                    // fetched twice replaces its earlier values.
                    activityCount.setTimestamp(mDateFormat_Today.format(cal.getTime()));
                    activityCount.setDate(cal.getTime());
                    activityCount.setStep_count(step);
                    activityCount.setCycle_count(cycle);
                    // Each day opens and closes its own Realm and transaction. A failed day is
                    // logged and cancelled, but the last sync day still moves past it.
                    Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                    try {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(activityCount);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("Set ActivityCount", e.getMessage(), e);
                        realm.cancelTransaction();
                    }
                    realm.close();
                    // Moving the stored last sync day forward one day at a time makes the next
                    // syncData call start after the last written day.
                    StateHelper.setLastSyncDay(cal.getTimeInMillis());
                }
                // Loops back: syncData either requests the next month or, once yesterday is
                // reached, ends the sync and starts exercise reporting.
                syncData();
            }
        }
    }

    @Override
    public void onSDCPDataSent(BelvirelBleService.Side side, byte[] data) {
        Log.d("trf", "onSDCPDataSent::");
    }

    @Override
    public void onExerciseStateChanged(BelvirelBleService.Side side, boolean started) {
        Log.d("trf", "onExerciseStateChanged::  side:" + side + "  started:" + started);
    }

    @Override
    public void onError(BelvirelBleService.Side side, int error) {
        Log.d("trf", "onError::");
    }

    /**
     * Compares the stored last sync day with yesterday's midnight. If it is earlier, it arms a 15
     * s failure timer and requests the month holding the day after the last sync, and the reply
     * handler writes that month and calls back here. Otherwise it ends any running sync, refreshes
     * the seven-day chart from Realm and starts live exercise reporting, which also happens when
     * no sync was needed.
     */
    private void syncData() {
        Calendar calToday = Calendar.getInstance(Locale.getDefault());
        calToday.setTime(mToday);
        calToday.add(Calendar.DAY_OF_YEAR, -1);
        mYearYesterday = calToday.get(Calendar.YEAR);
        mMonthYesterday = calToday.get(Calendar.MONTH) + 1;
        mDayYesterday = calToday.get(Calendar.DAY_OF_MONTH);
        long lastSyncDayMillis = StateHelper.getLastSyncDay();
        long yesterdayMillis = calToday.getTimeInMillis();
        if (lastSyncDayMillis < yesterdayMillis) {
            // Progress and the toast appear only when a sync is starting, not on each month step.
            if (!mIsSyncingData) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        Toast.makeText(getActivity(), getString(R.string.trf_syncing_data), Toast.LENGTH_LONG).show();
                    }
                });
            }
            mIsSyncingData = true;
            // Cancelling the previous timer before arming a new one gives each month its own 15 s
            // window.
            try {
                mSyncDataTimer.cancel();
            } catch (Exception e) {
            }
            mSyncDataTimer = new Timer();
            mSyncDataTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mIsSyncingData = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress();
                            Toast.makeText(getActivity(), getString(R.string.trf_sync_data_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }, SYNCDATA_TIME_MILLIS);

            Calendar calLastSyncDay = Calendar.getInstance(Locale.getDefault());
            calLastSyncDay.setTimeInMillis(lastSyncDayMillis);
            // Moves to the day after the last synced day. For example, a last sync on day 30 of a
            // 30-day month gives day 1, and the month and year follow the roll-over.
            calLastSyncDay.add(Calendar.DAY_OF_YEAR, 1);
            mYearLastSync = calLastSyncDay.get(Calendar.YEAR);
            mMonthLastSync = calLastSyncDay.get(Calendar.MONTH) + 1;
            mDayLastSync = calLastSyncDay.get(Calendar.DAY_OF_MONTH);
            // Cleared so only responses to this request can fill both slots.
            mSyncDataLeft = null;
            mSyncDataRight = null;
            mFGBleServiceBinder.requestHealthData(mYearLastSync - 2000, mMonthLastSync);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelProgress();
                }
            });
            if (mIsSyncingData) {
                mIsSyncingData = false;
                try {
                    mSyncDataTimer.cancel();
                } catch (Exception e) {
                }
                // Saves yesterday's midnight under the device last-sync-day preference when a sync
                // finishes.
                MainActivity.mDevicePref.edit().putLong(getString(R.string.pref_device_last_sync_day), yesterdayMillis).commit();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                            Calendar calFrom = Calendar.getInstance(StateHelper.getCurrLocale());
                            calFrom.setTime(mToday);
                            calFrom.add(Calendar.DAY_OF_YEAR, -6);
                            // Rebuilds the past seven totals that the sync has just written. The
                            // new array replaces mSteps and is handed to the chart animator.
                            int[] steps = new int[8];

                            for (int i = 0; i < 7; i++) {
                                ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("timestamp", mDateFormat_Today.format(calFrom.getTime())).findFirst();
                                if (activityCount == null) {
                                    steps[i] = 0;
                                } else {
                                    steps[i] = activityCount.getStep_count() + activityCount.getCycle_count();
                                }
                                calFrom.add(Calendar.DAY_OF_YEAR, 1);
                            }

                            int avrg = 0;
                            for (int a : mSteps) {
                                avrg += a;
                            }
                            mSteps[mSteps.length - 1] = avrg / mSteps.length;
                            mSteps = steps;
                            mActChartAnimater.setValues(steps);
                            Toast.makeText(getActivity(), getString(R.string.trf_sync_data_complete), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Live exercise reporting starts only after the history is current, and onPause stops
            // it again.
            mFGBleServiceBinder.startExercise(true);
        }
    }

    /**
     * Writes the bitmap as a PNG into a Screenshots folder under the public Pictures directory,
     * named with the current time in ms, and returns a file Uri for both share paths. If that name
     * already exists, the file is deleted and a new name is taken from a fresh time reading.
     */
    private Uri createImageFile(Bitmap bitmap) throws IOException {
        // Create an image file name
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"/Screenshots/belviRel_activity" + Long.toString(System.currentTimeMillis()) + ".png");
        if (image.exists()) {
            image.delete();
            image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"/Screenshots/belviRel_activity" + Long.toString(System.currentTimeMillis()) + ".png");
        }
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(image);
    }

    /**
     * Reads the newest ActivityCount and the goal into a share card, then asks the server for the
     * user's rank with "getRank". The success handler builds its own card, adds the rank and
     * renders that card. If reading the first record throws, a no-data toast appears and no
     * request is sent.
     */
    private void share() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_activity_share, null);
        v.setBackgroundColor(Color.parseColor("#EAEAEA"));
        TextView note = ((TextView) v.findViewById(R.id.tracking_note));
        TextView share_count = ((TextView) v.findViewById(R.id.share_count));
        TextView share_step = ((TextView) v.findViewById(R.id.share_step));
        TextView share_cycle = ((TextView) v.findViewById(R.id.share_cycle));
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        try {
            note.setText(UserDataUtil.getNote());
        } catch (Exception e) {
            note.setText(getString(R.string.app_name));
        }
        RealmResults<ActivityCount> realmResults = realm.where(ActivityCount.class).findAll();
        realmResults.sort("date", Sort.DESCENDING);
        int step;
        int cycle;
        try {
            ActivityCount activityCount = realmResults.first();
            step = activityCount.getStep_count();
            cycle = activityCount.getCycle_count();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("NO DB", e.getMessage(), e);
            Toast.makeText(getActivity(), getString(R.string.no_activity_data), Toast.LENGTH_LONG).show();
            mLoadingDialog.cancel();
            realm.close();
            return;
        }
        realm.close();
        share_count.setText(Integer.toString(step + cycle));
        share_step.setText(Integer.toString(step));
        share_cycle.setText(Integer.toString(cycle));
        FrameLayout graph = (FrameLayout) v.findViewById(R.id.graph);
        DialChartRenderer dialChartRenderer = new DialChartRenderer();
        dialChartRenderer.setMode(DialChartRenderer.Mode.ACTIVITY, getActivity());
        DialChartView dialChartView = null;
        // Uses the same goal formula as onCreate, read fresh so a goal changed elsewhere is picked
        // up.
        int goal = (getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;
        try {
            dialChartView = new DialChartView(getActivity(), dialChartRenderer);
            dialChartView.setValue(goal, step + cycle);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("DIAL CHART", e.getMessage(), e);
        }
        graph.addView(dialChartView);

        RequestParams requestParams = new RequestParams();
        requestParams.put("user", Integer.toString(UserDataUtil.getUserId()));
        // The handler is bound to the main looper, so its callbacks may touch views and show
        // toasts.
        AsyncHttpClient.post("getRank", requestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 builds and shares the card. In every case the loading dialog is
                // cancelled at the end of onSuccess.
                if (statusCode == 200) {
                    Realm realm = null;
                    try {
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_activity_share, null);
                        v.setBackgroundColor(Color.parseColor("#EAEAEA"));
                        TextView note = ((TextView) v.findViewById(R.id.tracking_note));
                        TextView share_count = ((TextView) v.findViewById(R.id.share_count));
                        TextView share_step = ((TextView) v.findViewById(R.id.share_step));
                        TextView share_cycle = ((TextView) v.findViewById(R.id.share_cycle));
                        TextView rank = ((TextView) v.findViewById(R.id.share_rank));
                        realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                        try {
                            note.setText(UserDataUtil.getNote());
                        } catch (Exception e) {
                            note.setText(getString(R.string.app_name));
                        }
                        RealmResults<ActivityCount> realmResults = realm.where(ActivityCount.class).findAll();
                        realmResults.sort("date", Sort.DESCENDING);
                        int step;
                        int cycle;
                        try {
                            ActivityCount activityCount = realmResults.first();
                            step = activityCount.getStep_count();
                            cycle = activityCount.getCycle_count();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("NO DB", e.getMessage(), e);
                            Toast.makeText(getActivity(), getString(R.string.no_activity_data), Toast.LENGTH_LONG).show();
                            mLoadingDialog.cancel();
                            realm.close();
                            return;
                        }
                        share_count.setText(Integer.toString(step + cycle));
                        share_step.setText(Integer.toString(step));
                        share_cycle.setText(Integer.toString(cycle));
                        String ranks = new String(responseBody);
                        // When the body starts with a tab, every tab in it is removed, not just
                        // the first one.
                        if (ranks.startsWith("\t")) {
                            ranks = ranks.replace("\t", "");
                        }
                        rank.setText(ranks);
                        FrameLayout graph = (FrameLayout) v.findViewById(R.id.graph);
                        DialChartRenderer dialChartRenderer = new DialChartRenderer();
                        dialChartRenderer.setMode(DialChartRenderer.Mode.ACTIVITY, getActivity());
                        DialChartView dialChartView = null;
                        int goal = (getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;
                        try {
                            dialChartView = new DialChartView(getActivity(), dialChartRenderer);
                            dialChartView.setValue(goal, step + cycle);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("DIAL CHART", e.getMessage(), e);
                        }
                        graph.addView(dialChartView);
                        // The card is never attached to a window. It is measured with unspecified
                        // sizes, laid out at its own measured size and drawn through the drawing
                        // cache, and the bitmap is copied out before the cache is turned off.
                        v.setDrawingCacheEnabled(true);
                        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                        v.buildDrawingCache(true);
                        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                        v.setDrawingCacheEnabled(false);
                        Log.d("share", bitmap.getHeight() + "x" + bitmap.getWidth() + " " + bitmap.getByteCount());
                        try {
                            Uri selectedImage = createImageFile(bitmap);
                            // An SNS id starting with "F-" takes the Facebook share path: the PNG
                            // is uploaded and the returned body becomes the last path segment of
                            // the image URL in the share dialog. Any other id sends the PNG
                            // through an ACTION_SEND chooser started with request code 200, which
                            // onActivityResult uses to run the share mission.
                            if(UserDataUtil.getSnsID().startsWith("F-")) {
                                File image = new File(selectedImage.getPath());
                                RequestParams picParams = new RequestParams();
                                picParams.put("img", image);
                                AsyncHttpClient.post("https://img-host.example/uploadImg", picParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        try {
                                            String body = new String(responseBody);
                                            Log.d("HTTP", body);
                                            ShareLinkContent content = new ShareLinkContent.Builder()
                                                    .setContentTitle(getString(R.string.share_title))
                                                    .setContentDescription(getString(R.string.share_desc))
                                                    .setContentUrl(Uri.parse("http://product-site.example"))
                                                    .setImageUrl(Uri.parse("https://img-host.example/pic/" + body))
                                                    .build();
                                            if (MainActivity.shareDialog.canShow(content)) {
                                                Log.d("FB", "Share DIALOG SHOW");
                                                ShareDialog.show(TrackingFragment.this, content);
                                            } else {
                                                Log.d("FB", "Share DIALOG NO SHOW");
                                            }
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // An upload failure is only logged through the handler;
                                        // the user sees no message.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Crashlytics.logException(error);
                                                Log.e("HTTP", error.getMessage(), error);
                                            }
                                        });
                                    }
                                });
                            } else {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Feet Guider");
                                intent.putExtra(Intent.EXTRA_TEXT, "http://product-site.example");
                                intent.putExtra(Intent.EXTRA_TITLE, "http://product-site.example");
                                intent.setType("image/png");
                                intent.putExtra(Intent.EXTRA_STREAM, selectedImage);
                                startActivityForResult(intent, 200);
                            }
                        } catch (Exception e) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Crashlytics.logException(e);
                                    Log.e("FILE", e.getMessage(), e);
                                    Toast.makeText(getActivity(), "FILE ERROR", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        realm.close();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("SHARE", e.getMessage(), e);
                        if (realm != null) {
                            realm.close();
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "SHARE ERROR", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                try {
                    mLoadingDialog.cancel();
                } catch (Exception e) {

                }
            }

            // Logs the rank request failure and cancels the loading dialog, so nothing is shared
            // and the screen stays as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Crashlytics.logException(error);
                        }
                    });
                } catch (Exception e) {

                }
                try {
                    mLoadingDialog.cancel();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Sums step counts of records dated from a start day onward, stopping at the first record
     * dated today. It divides the sum by the number of all ActivityCount records and rounds down
     * to hundreds, so 41000 over 7 records gives 5857, then 5800. With no records, the division by
     * zero is caught and 6000 is returned.
     */
    private int getWeekAvrg(Date todayDate) {
        int week_avrg = 0;
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        RealmQuery<ActivityCount> activityCounts = realm.where(ActivityCount.class);
        Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
        Calendar today = Calendar.getInstance(StateHelper.getCurrLocale());
        today.setTimeInMillis(todayDate.getTime());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Day -6 is resolved leniently from day 0, the last day of the previous month, so the
        // start lands six days before that day.
        calendar.set(Calendar.DAY_OF_MONTH, -6);
        RealmResults<ActivityCount> realmResults_week = activityCounts.greaterThanOrEqualTo("date", calendar.getTime()).findAll();
        for (ActivityCount activityCount : realmResults_week) {
            if (activityCount.getDate().getTime() == today.getTime().getTime()) break;
            week_avrg += activityCount.getStep_count();
        }
        long l = week_avrg;
        try {
            week_avrg = (int) (l / activityCounts.count());
            week_avrg -= week_avrg % 100;
        } catch (java.lang.ArithmeticException e) {
            Crashlytics.logException(e);
            Log.e("Devide by ZERO", e.getMessage(), e);
            week_avrg = 6000;
        }
        realm.close();
        return week_avrg;
    }

    /**
     * Finds the views, wires the goal button, and adds first versions of the bar and dial charts
     * from the onCreate data. Bike settings are read before setDistNCalData needs them. The
     * setStepsNGraphData call at the end replaces the plain bar chart with an animated one on its
     * first run.
     */
    private void initUI(View view) {
        mLoadingDialog = new LoadingDialog(getActivity());
        view.findViewById(R.id.note).setVisibility(View.VISIBLE);
        mText_UserNote = (TextView) view.findViewById(R.id.tracking_note);
        mText_Step = (TextView) view.findViewById(R.id.track_today_total_walk);
        mText_Distance = (TextView) view.findViewById(R.id.track_today_total_distance);
        mText_Cal = (TextView) view.findViewById(R.id.track_today_total_kcal);
        mImage_Indicator = (GifImageView) view.findViewById(R.id.indicator);
        mImage_StateReady = (ImageView) view.findViewById(R.id.track_move_state_ready);
        ImageButton set_goal = (ImageButton) view.findViewById(R.id.track_set_goal);
        // Gives a short vibration and opens GoalFragment. The new goal is read from preferences on
        // the next setStepsNGraphData call.
        set_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                MainActivity.setFrag(getFragmentManager(), StateHelper.moveNextPage(GoalFragment.newInstance()));
            }
        });
        mBarGraph = (FrameLayout) view.findViewById(R.id.tracking_graph);
        mDialGraph = (FrameLayout) view.findViewById(R.id.goal_graph);

        BarChartRenderer renderer = new BarChartRenderer();
        renderer.setMode(BarChartRenderer.Mode.ACTIVITY, getActivity());
        BarChartView chart = new BarChartView(getActivity(), mSteps, mLable, renderer);
        chart.setOnBarClickListener(this);
        mBarGraph.addView(chart);

        DialChartRenderer dialChartRenderer = new DialChartRenderer();
        dialChartRenderer.setMode(DialChartRenderer.Mode.ACTIVITY, getActivity());
        try {
            mDialChartView = new DialChartView(getContext(), dialChartRenderer);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("DIAL CHART", e.getMessage(), e);
        }
        // The dial starts with the walk count only; setStepsNGraphData later sets it to steps plus
        // pedal counts.
        mDialChartView.setValue(mGoal, (int) curr_walk_count);
        mDialGraph.addView(mDialChartView);


        // The wheel diameter defaults to 20 inches converted to centimetres.
        wheelDia = MainActivity.mDefaultPref.getFloat(getString(R.string.pref_bike_wheel), (float) MetricConvertHelper.calcInchToCm(20));
        chainRing = MainActivity.mDefaultPref.getInt(getString(R.string.pref_bike_chain), 40);
        sprocket = MainActivity.mDefaultPref.getInt(getString(R.string.pref_bike_sprocket), 20);
        mProgressBar = (FrameLayout) view.findViewById(R.id.TracProgressBar);
        mProgressBar.setVisibility(View.GONE);
        mText_Step.setText(Float.toString(curr_cycle_count + curr_walk_count));
        setDistNCalData();
        setStepsNGraphData();

    }

    /**
     * Tapping a bar only gives 40 ms of haptic feedback.
     */
    @Override
    public void onClick(View v, int index, int value, String label) {
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
    }

    /**
     * Shows today's combined walking and cycling distance and the calories burned, both truncated
     * to one decimal, so 3.47 shows as "3.4 ". Calories add the walking and cycling values to a
     * basal share prorated by the current hour: 1500 kcal a day at hour 15 adds 1500 * 15 / 24 =
     * 937.5. Must run on the main thread; setDistNCalDataByHandle posts it there.
     */
    private void setDistNCalData() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        double basalMetaboolism;
        if (isMale)
            basalMetaboolism = Calculator.calcMaleBasalMetabolismKCal(weight, height, age);
        else
            basalMetaboolism = Calculator.calcFemaleBasalMetabolismKCal(weight, height, age);
        basalMetaboolism = c.get(Calendar.HOUR_OF_DAY) * basalMetaboolism / 24.0;

        double dist = DistanceHelper.getWalkDistanceInKm((int) curr_walk_count, avrgWalkStep);
        // The cycle distance is divided by 100000 before it is added to the walking distance.
        double distCycle = Calculator.calcDistanceCycle(curr_cycle_count, wheelDia, chainRing, sprocket) / 100000.0;
        mText_Distance.setText(Double.toString(((int) ((dist + distCycle) * 10)) / 10.0) + " ");
        double cal = DistanceHelper.getKCalMKSWalk(dist, weight);
        double calCycle = DistanceHelper.getKCalMKSCycle(distCycle, weight);
        mText_Cal.setText(Double.toString(((int) ((cal + calCycle + basalMetaboolism) * 10)) / 10.0) + " ");

        Log.d("Distance", "mText_Step : " + avrgWalkStep + " dist : " + Double.toString(dist) + " mText_Cal : " + cal);
    }

    /**
     * Wrapper for callers off the main thread, such as BLE callbacks and the exercise timer.
     */
    private void setDistNCalDataByHandle() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setDistNCalData();
            }
        });
    }

    /**
     * Overwrites all five gauges at once; a sync reply calls it with zeros.
     */
    private void setGage(int ready, int walkNrun, int walk, int run, int cycle) {
        walkNrunGage = walkNrun;
        walkGage = walk;
        runGage = run;
        cycleGage = cycle;
        readyGage = ready;
    }

    /**
     * Builds a set-health-data packet with command 0x33 and a 4-byte payload holding the given
     * step and pedal counts. The library fills mSDCPPacket, which is returned.
     */
    private byte[] setHealthDataManually(int step, int cycle) {
        SIJNI_SDCP_Object object = new SIJNI_SDCP_Object();
        object.mCmd = 0x33;
        object.mLength = 4;
        SIJNI_Obj_Set_Health_Data dat = new SIJNI_Obj_Set_Health_Data();
        dat.mStep_Count = step;
        dat.mPedal_Count = cycle;
        object.mSDCPDataObj = dat;
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(object);
        Log.d("DEVICE CLEAR", ByteArrayHelper.byttArrtoStr(object.mSDCPPacket));
        return object.mSDCPPacket;
    }

    /**
     * Posts setStepsNGraphData to the fragment's handler for callers on other threads.
     */
    public void setStepsNGraphDataByHandler() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setStepsNGraphData();
            }
        });
    }

    /**
     * Refreshes today's number, the dial and the bar chart from the static counters and the
     * current goal. A negative total shows as 0. Slot 6 of mSteps gets today's total, and slot 7
     * gets the sum of all eight slots divided by 8. Any exception is logged and the screen keeps
     * its last values.
     */
    public void setStepsNGraphData() {

        try {

            // The goal is re-read on every refresh, so a change made in GoalFragment shows up
            // without recreating this fragment.
            mGoal = (getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;
            Log.d("setStepsNGraphData", "mGoal : " + mGoal + " step : " + curr_walk_count + " cycle : " + curr_cycle_count);
            if (curr_walk_count + curr_cycle_count < 0) {
                mText_Step.setText(Integer.toString(0));
            } else {
                mText_Step.setText(Integer.toString((int) (curr_walk_count + curr_cycle_count)));
            }
            mSteps[6] = (int) (curr_walk_count + curr_cycle_count);
            int avrg = 0;
            for (int a : mSteps) {
                avrg += a;
            }
            mSteps[7] = avrg / mSteps.length;


            if (mDialChartView == null) {
                DialChartRenderer dialChartRenderer = new DialChartRenderer();
                dialChartRenderer.setMode(DialChartRenderer.Mode.ACTIVITY, getActivity());
                mDialChartView = new DialChartView(getActivity(), dialChartRenderer);
                mDialGraph.removeAllViews();
                mDialGraph.addView(mDialChartView);
            }
            // When pedal counts alone reach the goal, the dial is forced full with 100 of 100.
            if (mGoal <= curr_cycle_count) {
                mDialChartView.setValue(100, 100);
            } else {
                mDialChartView.setValue(mGoal, (int) curr_walk_count + (int) curr_cycle_count);
            }

            // The first call replaces the plain chart from initUI with an animated chart. The
            // animator gets the handler so its steps run on the main thread, and later calls only
            // pass it new values.
            if (mActChartAnimater == null) {
                ActBarChartRenderer renderer = new ActBarChartRenderer();
                renderer.setMode(ActBarChartRenderer.ActMode.ACTIVITY, getActivity());
                ActBarChartView barChartView = new ActBarChartView(getActivity(), mSteps, mLable, mGoal, renderer);
                mActChartAnimater = new ActChartAnimater(mHandler, barChartView);
                barChartView.setOnBarClickListener(this);
                mBarGraph.removeAllViews();
                mBarGraph.addView(barChartView);
                mActChartAnimater.initChart();
                mActChartAnimater.animateChart();
            } else {
                mActChartAnimater.setValues(mSteps, mLable, mGoal);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("DIAL CHART", e.getMessage(), e);
        }

    }

    /**
     * Shows the animated GIF for the given state, or the static ready image for READY. If a GIF
     * asset cannot be loaded, the static image is shown instead so the area is never empty.
     */
    void setImageByHandler(final ModeExercise state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case WALK:
                        mImage_StateReady.setVisibility(View.GONE);
                        try {
                            mImage_Indicator.setImageDrawable(new GifDrawable(getActivity().getAssets(), "walk.gif"));
                            mImage_Indicator.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("GIF", e.getMessage(), e);
                            mImage_StateReady.setVisibility(View.VISIBLE);
                        }
                        break;
                    case RUN:
                        mImage_StateReady.setVisibility(View.GONE);
                        try {
                            mImage_Indicator.setImageDrawable(new GifDrawable(getActivity().getAssets(), "run.gif"));
                            mImage_Indicator.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("GIF", e.getMessage(), e);
                            mImage_StateReady.setVisibility(View.VISIBLE);
                        }
                        break;
                    case CYCLE:
                        mImage_StateReady.setVisibility(View.GONE);
                        try {
                            mImage_Indicator.setImageDrawable(new GifDrawable(getActivity().getAssets(), "cycle.gif"));
                            mImage_Indicator.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("GIF", e.getMessage(), e);
                            mImage_StateReady.setVisibility(View.VISIBLE);
                        }
                        break;
                    case READY:
                        mImage_Indicator.setVisibility(View.GONE);
                        mImage_StateReady.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Zeroes all shared counters and baselines; ActivityDBAsync calls it at the start of a new
     * day.
     */
    public static void clearData() {
        curr_walk_count = 0;
        curr_cycle_count = 0;
        temp_walk = 0;
        temp_cycle = 0;
    }

    /**
     * The NullPointerException is caught because callbacks may arrive before initUI has set
     * mProgressBar.
     */
    public void showProgress() {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (java.lang.NullPointerException e) {
            Crashlytics.logException(e);
            Log.e("NPE", e.getMessage(), e);
        }
    }

    public void cancelProgress() {
        try {
            mProgressBar.setVisibility(View.GONE);
        } catch (java.lang.NullPointerException e) {
            Log.e("NPE", e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Always posts to the handler, so BLE threads may call it; each runnable catches its own view
     * errors.
     */
    public void setConnUi(boolean isConnected) {
        if (isConnected) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mText_UserNote.setText(note);
                        mText_UserNote.setTextColor(Color.parseColor("#000000"));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

        } else {
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mText_UserNote.setText(R.string.disconnected);
                            mText_UserNote.setTextColor(Color.parseColor("#e82b2b"));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                });
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Posts today's merged counts to "updateRank" as one [date, count] pair in a steps array and
     * one in a cycles array, with the date formatted in a fixed time zone. Both response callbacks
     * ignore the result. Runs from onDestroy.
     */
    private void uploadUserActivity() {
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getContext()));
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        DateFormat dateFormat_Today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat_Today.setTimeZone(TimeZone.getDefault());
        getContext().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE);

        long todayTimeMillis = mToday.getTime();
        long monthMillis = 1000l * 60 * 60 * 24 * 30;
        long lastRankDate = todayTimeMillis - monthMillis;
        if (todayTimeMillis - lastRankDate < -monthMillis) {
            lastRankDate = todayTimeMillis - monthMillis;
        }
        Calendar calLastRankDate = Calendar.getInstance(StateHelper.getCurrLocale());
        calLastRankDate.setTimeInMillis(lastRankDate);
        Calendar calToday = Calendar.getInstance(StateHelper.getCurrLocale());
        calToday.setTimeInMillis(todayTimeMillis);
        Calendar calMonthAgo = Calendar.getInstance(StateHelper.getCurrLocale());

        calMonthAgo.setTimeInMillis(todayTimeMillis - monthMillis);
        Log.e("UpUserAct", "todayTimeMillis:" + todayTimeMillis + "   monthMillis:" + monthMillis + "  MonthAgoMillis:" + calMonthAgo.getTimeInMillis());
        Log.e("UpUserAct", "today:" + dateFormat_Today.format(calToday.getTime()) + "   month ago:" + dateFormat_Today.format(calMonthAgo.getTime()) + "  last:" + dateFormat_Today.format(calLastRankDate.getTime()));
        Log.e("UpUserAct", Locale.getDefault().toString() + ":" + dateFormat_Today.format(calToday.getTime()) + "   Asia/Seoul:" + sdf.format(calToday.getTime()));
        Log.e("UpUserAct", "CurrTime london:" + dateFormat_Today.format(Calendar.getInstance().getTime()) + "   CurrTime Seoul:" + sdf.format(Calendar.getInstance().getTime()));
        RealmResults<ActivityCount> realmResults = null;
        try {
            Date date = sdf.parse(sdf.format(calLastRankDate.getTime()));
            Log.e("LAST RANK NOW", sdf.format(date));
            realmResults = realm.where(ActivityCount.class).greaterThanOrEqualTo("date", date).findAll();
            realmResults.sort("date", Sort.DESCENDING);
        } catch (Exception e) {

        }
        long currTimeMillis = System.currentTimeMillis();
        JSONArray stepArr = new JSONArray();
        JSONArray cycleArr = new JSONArray();
        try {
            JSONArray stepTemp = new JSONArray();
            Date localDate = new Date(currTimeMillis);
            // Each array holds a single entry such as [date, walk count], and the counts come from
            // the float fields.
            stepTemp.put(sdf.format(localDate));
            stepTemp.put(curr_walk_count);
            stepArr.put(stepTemp);
            JSONArray cycleTemp = new JSONArray();
            cycleTemp.put(sdf.format(localDate));
            cycleTemp.put(curr_cycle_count);
            cycleArr.put(cycleTemp);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("JSON", e.getMessage(), e);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("user", UserDataUtil.getUserId());
        requestParams.put("steps", stepArr.toString());
        requestParams.put("cycles", cycleArr.toString());
        AsyncHttpClient.post("updateRank", requestParams, new AsyncHttpResponseHandler(Looper.getMainLooper()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        realm.close();
    }

    // Stores today's counts and classifies the current motion from the step/pedal deltas since the last tick
    class ExerTimerTask extends TimerTask {

        /**
         * Each second it queues ActivityDBAsync with exerCountMap, updates the gauges from the
         * change since the last tick once both sides report, picks the state, refreshes the UI and
         * moves the baselines. A change under 2.5 steps, or any tick while mWalkFilter is above 0,
         * counts as a walk; otherwise it counts as a run. For example, once the filter is used up,
         * 2 steps raise walkGage and 3 steps raise runGage.
         */
        @Override
        public void run() {
            try {
                TrackingFragment.ActivityDBAsync activityDBAsync = new TrackingFragment.ActivityDBAsync();
                activityDBAsync.execute(exerCountMap);
            } catch (Exception e) {
            }
            synchronized (TrackingFragment.class) {
            if (mIsLeftOK && mIsRightOK) {
                // Needs more than one new step and a step change at least as large as the pedal
                // change; a tie goes to walking.
                if (curr_walk_count > temp_walk + 1 && (curr_walk_count - temp_walk) >= (curr_cycle_count - temp_cycle)) {
                    if (walkNrunGage < 5 * periodDiv)
                        walkNrunGage++;

                    if (temp_walk + (2.5 / periodDiv) > curr_walk_count || mWalkFilter > 0) {
                        if (walkGage < 5 * periodDiv)
                            walkGage++;
                        if (runGage > 0) runGage--;
                        mWalkFilter--;
                    } else {
                        if (walkGage > 0) walkGage--;
                        if (runGage < 4 * periodDiv) runGage++;
                        mWalkFilter--;
                    }

                } else if (curr_cycle_count > temp_cycle && (curr_walk_count - temp_walk) < (curr_cycle_count - temp_cycle)) {
                    // A pedal change larger than the step change raises the cycle gauge, capped at
                    // 5.
                    if (cycleGage < 5 * periodDiv)
                        cycleGage++;
                } else {
                    // With no movement, the ready gauge rises to its cap of 4 while the cycle and
                    // walk-or-run gauges decay by one.
                    if (readyGage < 4 * periodDiv)
                        readyGage++;
                    if (cycleGage > 0)
                        cycleGage--;
                    if (walkNrunGage > 0)
                        walkNrunGage--;
                }
                // Walk-or-run wins ties against cycle, and inside it walk wins ties against run.
                // Once readyGage reaches 4, none of the branches applies and the previous state
                // stays.
                if (walkNrunGage >= cycleGage && walkNrunGage > 0) {
                    readyGage = 0;
                    if (walkGage >= runGage) {
                        stateExercise = ModeExercise.WALK;
                    } else {
                        stateExercise = ModeExercise.RUN;
                    }
                } else if (cycleGage > walkNrunGage && cycleGage > 0) {
                    stateExercise = ModeExercise.CYCLE;
                    readyGage = 0;
                } else if (readyGage <= 3) {
                    stateExercise = ModeExercise.READY;
                    cycleGage = 0;
                    walkNrunGage = 0;
                    runGage = 0;
                    walkGage = 0;
                    mWalkFilter = (int) (3 * periodDiv);
                }
                // The image only changes when the state changes, so the GIF is not reloaded every
                // second.
                if (preStateExercise != stateExercise) {
                    setImageByHandler(stateExercise);
                    preStateExercise = stateExercise;
                }
            }
            setStepsNGraphDataByHandler();
            setDistNCalDataByHandle();
            // The next tick's baselines are set after the UI refresh is posted.
            temp_walk = curr_walk_count;
            temp_cycle = curr_cycle_count;
            }
            Log.d("ExerTest timer", "run" + runGage + "  walk:" + walkGage + "  cycleGage:" + cycleGage + "  readyGage:" + readyGage + " Mode:" + stateExercise);
        }
    }

    /**
     * Marks today's record as having reached the goal, posts a notification, and reports mission 5
     * when the last reported goal day differs from today. The success flag on the record stops
     * repeat runs, because onSDCPDataReceived calls this on every packet at or over the goal. With
     * no record, a new one is stored for today with the flag set; an existing one is copied with the
     * flag true and upserted.
     */
    private void noticeGoal() {
        String msg = getString(R.string.noti_goal);
        NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        goalCalendar = Calendar.getInstance();
        goalCalendar.setTimeInMillis(System.currentTimeMillis());
        goalCalendar.set(Calendar.HOUR_OF_DAY, 0);
        goalCalendar.set(Calendar.MINUTE, 0);
        goalCalendar.set(Calendar.SECOND, 0);
        goalCalendar.set(Calendar.MILLISECOND, 0);
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getContext()));
        try {
            ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("date", goalCalendar.getTime()).findFirst();
            if (activityCount == null || !activityCount.isSuccessGoal()) {
                if (activityCount == null) {
                    Log.e("TestNoticeGoal2", "");
                    activityCount = new ActivityCount();
                    activityCount.setTimestamp(mDateFormat_Today.format(goalCalendar.getTime()));
                    activityCount.setDate(goalCalendar.getTime());
                    activityCount.setSuccessGoal(true);
                } else {
                    Log.e("TestNoticeGoal3", "");
                    activityCount = new ActivityCount(activityCount.getTimestamp(), activityCount.getDate(), activityCount.getStep_count(), activityCount.getCycle_count(),
                            activityCount.getShock_l(), activityCount.getShock_r(), activityCount.getGoal(), true);
                }

                try {
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(activityCount);
                    realm.commitTransaction();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    realm.cancelTransaction();
                }
                // The notification depends on the achievement preference, which defaults to on;
                // the flag and the mission request do not.
                if (MainActivity.mDefaultPref.getBoolean(getString(R.string.pref_noti_achievement), true)) {
                    Notification notificationCompat = new NotificationCompat.Builder(getContext())
                            .setTicker("Feet Guider")
                            .setContentTitle("Feet Guider")
                            .setContentText(msg)
                            .setLights(getResources().getColor(R.color.colorPrimary), 500, 500)
                            .setWhen(System.currentTimeMillis() + 500)
                            .setSmallIcon(BelvirelGcmListenerService.getNotificationIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(
                                    getResources(), R.drawable.ic_launcher))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .build();
                    // The fixed id 1414 makes a later goal notification replace the earlier one.
                    nm.notify(1414, notificationCompat);
                }
                Log.e("TestNoticeGoal4", "last_Goal:" + MainActivity.mDefaultPref.getLong(getString(R.string.pref_last_goal), 0) + "  goalToday" + goalCalendar.getTimeInMillis());
                // pref_last_goal is only written by goalHandler after a successful response.
                if (MainActivity.mDefaultPref.getLong(getString(R.string.pref_last_goal), 0) != goalCalendar.getTimeInMillis()) {
                    RequestParams rq = new RequestParams();
                    rq.put("missionID", 5);
                    rq.put("date", new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale()).format(goalCalendar.getTime()));
                    AsyncHttpClient.post("mission/complete", rq, goalHandler);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            realm.close();
        }

    }

    /**
     * Reports mission 3 when the stored "lastShare" differs from the computed day. Setting day 0
     * makes the lenient Calendar resolve to the last day of the previous month, and with the time
     * zeroed the compared value is that day's midnight.
     */
    class ShareMissionAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Log.d("lastShare", new SimpleDateFormat("yyyy-MM-dd hh:mm ss SS", Locale.KOREA).format(calendar.getTime()));
            if (getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getLong("lastShare", 0) != calendar.getTimeInMillis()) {
                RequestParams rq = new RequestParams();
                rq.put("missionID", 3);
                rq.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(calendar.getTime()));
                AsyncHttpClient.post("mission/complete", rq, asyncHttpResponseHandler);
            }
            return null;
        }
    }

    /**
     * On success it stores goalCalendar's midnight as the last goal day, which noticeGoal checks
     * before its next mission request. goalCalendar is the value noticeGoal set most recently.
     */
    private AsyncHttpResponseHandler goalHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d("HTTP", new String(responseBody));
            SharedPreferences.Editor editor = MainActivity.mDefaultPref.edit();
            editor.putLong(getString(R.string.pref_last_goal), goalCalendar.getTimeInMillis());
            editor.commit();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Log.d("HTTP", new String(responseBody));
            } catch (NullPointerException e) {
                Crashlytics.logException(e);
                Log.e("HTTP", e.getMessage(), e);
            }
            Crashlytics.logException(error);
            Log.e("HTTP", error.getMessage(), error);
        }
    };

    /**
     * Shared between noticeGoal and goalHandler; it stays null until noticeGoal first runs.
     */
    private Calendar goalCalendar;

    /**
     * Runs on every exercise tick. In the first ten seconds after local midnight it clears the
     * counters, re-reads the goal and moves mToday to the new day, and because the timer fires
     * each second this window is hit several times. Otherwise, once exerCountMap exists, it
     * updates today's record by its midnight "date" or creates it with a timestamp string.
     */
    private class ActivityDBAsync extends AsyncTask<HashMap<String, Integer>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, Integer>... params) {
            HashMap<String, Integer> map = params[0];
            Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
            long currTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
            calendar.setTimeInMillis(currTimeMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            // Midnight plus 10 s is the roll-over limit. SECOND is then set back to 0, so calendar
            // holds exact midnight for the record date.
            calendar.set(Calendar.SECOND, 10);
            calendar.set(Calendar.MILLISECOND, 0);
            long initTimeMillis = calendar.getTimeInMillis();
            calendar.set(Calendar.SECOND, 0);
            Log.d("ActivityDBAsync", "InitMillis:" + initTimeMillis + "CurrMillis:" + currTimeMillis + " dd:" + (initTimeMillis - currTimeMillis));
            if (initTimeMillis >= currTimeMillis) {
                clearData();
                curr_walk_count_L = curr_walk_count_R = curr_cycle_count_L = curr_cycle_count_R = 0;
                mGoal = (getActivity().getSharedPreferences(getString(R.string.pref_default), Context.MODE_PRIVATE).getInt(getString(R.string.pref_goal), 9) + 1) * 1000;
                mToday = calendar.getTime();
            } else {
                Log.d("ActivityDBAsync", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS z", StateHelper.getCurrLocale()).format(calendar.getTime()));
                if (map != null) {
                    if (realm.where(ActivityCount.class).equalTo("date", calendar.getTime()).count() > 0) {
                        ActivityCount activityCount = realm.where(ActivityCount.class).equalTo("date", calendar.getTime()).findFirst();
                        try {
                            // Unboxing both values before the transaction starts makes a missing
                            // key throw early.
                            map.get("curr_cycle_count").intValue();
                            map.get("curr_walk_count").intValue();
                            realm.beginTransaction();
                            activityCount.setCycle_count(map.get("curr_cycle_count"));
                            activityCount.setStep_count(map.get("curr_walk_count"));
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Set ActivityCount", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    } else {
                        Log.e("HealthData from map 2:", "Walk:" + String.valueOf(map.get("curr_walk_count")) + "  Cycle:" + String.valueOf(map.get("curr_cycle_count")));
                        try {
                            ActivityCount activityCount = new ActivityCount();
                            activityCount.setTimestamp(new SimpleDateFormat("yyyy-MM-dd", StateHelper.getCurrLocale()).format(calendar.getTime()));
                            activityCount.setDate(calendar.getTime());
                            activityCount.setCycle_count(map.get("curr_cycle_count"));
                            activityCount.setStep_count(map.get("curr_walk_count"));
                            realm.beginTransaction();
                            realm.copyToRealmOrUpdate(activityCount);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Set ActivityCount", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    }
                }
            }
            realm.close();
            return null;
        }
    }

    /**
     * States shown by the indicator; READY is also the starting state.
     */
    private enum ModeExercise {READY, WALK, RUN, CYCLE}
}
