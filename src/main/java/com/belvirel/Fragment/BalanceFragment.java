/*
 * Shows the balance screen as a two-page pager and keeps the per-foot impulse counts in step with
 * two insole devices over Bluetooth LE. Lifecycle and BLE callbacks drive a connect-then-sync
 * loop: once the service reports communication ready, startSync asks each side for its current
 * count, onSDCPDataReceived stores the pair in preferences and Realm, and syncImpulseData then
 * walks month by month from the last synced day up to yesterday, writing one Realm row per day.
 * The sync flag, the timeout Timer and the last-sync and yesterday date fields are state shared by
 * these methods and the Timer thread. The share menu renders an off-screen summary view to a PNG
 * and shares it, and returning from the send intent posts a mission request.
 */
package com.belvirel.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ImpulseData;
import com.belvirel.Dialogs.LoadingDialog;
import com.belvirel.Helper.Clients.AsyncHttpClient;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.Helper.Util.UserDataUtil;
import com.belvirel.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_BaseObj;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Month_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

/**
 * Registers itself as the BLE service callback in onCreate, so every connection and data event
 * below arrives here; it also listens to its own pager's page changes.
 */
public class BalanceFragment extends BTBaseFragment
        implements ViewPager.OnPageChangeListener{
    /**
     * Minimum left-minus-right difference for share to call one side dominant. With left 7 and
     * right 4 the difference is 3, which picks the left text. With left 4 and right 5 the
     * difference is -1, neither direction reaches 2, so the neutral text is used.
     */
    public static final int BALANCE_Th = 2;

    /**
     * Timeout passed to readyCommunication on every connect attempt, 20 000 ms.
     */
    private static final int CONN_TIME_MILLIS = 20 * 1000;
    /**
     * How long a sync round waits for device replies before the Timer clears the sync flag and
     * shows the failure toast, 15 000 ms.
     */
    private static final int SYNCDATA_TIME_MILLIS = 15 * 1000;

    /**
     * True while a current-count request or a month catch-up is in flight. startSync refuses to
     * start another round while it is set, and month replies are ignored unless it is set. It is
     * written from the Timer thread and from BLE callbacks as well as from handler runnables.
     */
    private boolean mIsSyncingImpulseData;
    /**
     * Timeout timer for the current sync round. It is replaced each round and cancelled when a
     * round ends, when communication drops, or in onDestroy. It is null before the first round,
     * which the surrounding try blocks absorb.
     */
    private Timer mSyncDataTimer;

    /**
     * Start of the month being requested, with months counted 1 to 12. syncImpulseData sets it to
     * the day after the stored last-sync day, and each month reply is checked against its year and
     * month.
     */
    private int mYearLastSync;
    private int mMonthLastSync;
    private int mDayLastSync;
    /**
     * Yesterday's date, also with 1-based months. In the month that contains yesterday, it caps
     * the day loop so that month data is written only up to yesterday.
     */
    private int mYearYesterday;
    private int mMonthYesterday;
    private int mDayYesterday;

    /**
     * Month replies from each side for the month being synced. Both must be non-null before any
     * day is written, and syncImpulseData clears them before each new request.
     */
    private SIJNI_Obj_Month_Impulse_Data_Device_Resp mSyncDataLeft;
    private SIJNI_Obj_Month_Impulse_Data_Device_Resp mSyncDataRight;

    /**
     * Latest per-foot counts. They are static, so every instance shares them, and they are read
     * through getImpulseDataLeft and getImpulseDataRight. onCreate seeds them from today's Realm
     * row.
     */
    private static float mLeftImpulse;
    private static float mRightImpulse;

    /**
     * Kept from onCreateOptionsMenu so the connection callbacks can swap the sync item's icon. It
     * is null until the menu exists, which is why every use checks for null first.
     */
    private Menu mOptionsMenu;

    /**
     * Set when each side's current count arrives; the pair is saved only once both are true.
     */
    private boolean mIsGetLeft;
    private boolean mIsGetRight;
    /**
     * Progress bar shown while connecting and syncing. It is null before onCreateView, and
     * showProgress and cancelProgress catch the resulting exception.
     */
    private View mBalanProgress;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager viewPager;
    /**
     * Backing list for the pager adapter. Page 0 is the graph and page 1 the current balance, in
     * the order onCreateView adds them.
     */
    private ArrayList<Fragment> fragments;
    private CirclePageIndicator circlePageIndicator;
    private CurrentBalanceFragment mCurrentBalanceFragment;
    private BalanceGraphFragment mBalanceGraphFragment;
    private LoadingDialog mLoadingDialog;

    /**
     * Today's date from StateHelper, refreshed in onCreate. It keys the row that current counts
     * are written to, and yesterday is computed from it.
     */
    public static SimpleDateFormat mDateFormatToday;
    public static Date mDateToday;
    /**
     * Readiness flags for the two child pages. This class only resets and reads them, and every
     * call into a child page is guarded by the matching flag.
     */
    public static boolean mIsCBFragmentCreated;
    public static boolean mIsBGFragmentCreated;

    private boolean mWasCalled;

    /**
     * Default preferences, holding the lastShare time written after a successful mission request.
     */
    private SharedPreferences preferences;
    /**
     * The month key that ShareMissionAsync computes and posts; the mission response handler stores
     * its time as lastShare, so the next share in the same month posts nothing.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("create", "BalanceFragment onCreate");
        if (getArguments() != null) {

        }
        // Registering first means connection and data callbacks reach this fragment from the
        // moment it is created.
        mFGBleServiceBinder.registerCallback(this);

        mDateToday = StateHelper.getTodayDate();
        mDateFormatToday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        mIsCBFragmentCreated = false;
        mIsBGFragmentCreated = false;
        mCurrentBalanceFragment = new CurrentBalanceFragment();
        mBalanceGraphFragment = new BalanceGraphFragment();
        preferences = getActivity().getSharedPreferences(
                getString(R.string.pref_default), Context.MODE_PRIVATE);

        // Zero is the fallback if today has no row yet.
        mLeftImpulse = 0;
        mRightImpulse = 0;

        // Looks up today's row by its date field. If none exists, one is created with zero counts
        // and a timestamp equal to mDateToday's time, so later timestamp lookups for today find
        // it. If one exists, its counts seed the static fields.
        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
        ImpulseData impulseData = realm.where(ImpulseData.class).equalTo("date", StateHelper.getTodayDate()).findFirst();

        if (impulseData == null) {
            try {
                realm.beginTransaction();
                impulseData = realm.createObject(ImpulseData.class);
                impulseData.setTimestamp(mDateToday.getTime());
                impulseData.setDate(mDateToday);
                impulseData.setShock_l(0);
                impulseData.setShock_r(0);
                realm.commitTransaction();
            } catch (Exception e) {
                // The open transaction is cancelled on failure so the Realm instance can still be
                // closed below.
                realm.cancelTransaction();
                Crashlytics.logException(e);
                Log.e(this.getClass().getCanonicalName(), e.getMessage(), e);
            }

        } else {
            try {
                mLeftImpulse = impulseData.getShock_l();
                mRightImpulse = impulseData.getShock_r();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(this.getClass().getCanonicalName(), e.getMessage(), e);
            }

        }
        // Each method here opens its own Realm instance and closes it when done; none is kept in a
        // field.
        realm.close();

        fragments = new ArrayList<>();
        // The adapter reads the fragments list directly, so pages exist only after onCreateView
        // fills it.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        // Mirrors the service's current state into StateHelper, so onResume starts from the
        // matching branch.
        if (mFGBleServiceBinder.isCommunicationReadied()){
            StateHelper.setCommReady(true);
        }else{
            StateHelper.setCommReady(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_balance, container, false);

        MainActivity.setTitle(getString(R.string.title_fragment_Balance));

        Log.d("create", "BalanceFragment onCreateView");
        viewPager = (ViewPager) view.findViewById(R.id.balance_viewpager);
        // Page changes are only logged, in onPageSelected.
        viewPager.addOnPageChangeListener(this);

        // The graph is added first, so it is page 0 and the current balance is page 1; the
        // indicator follows the same pager.
        fragments.add(mBalanceGraphFragment);
        fragments.add(mCurrentBalanceFragment);
        viewPager.setAdapter(fragmentPagerAdapter);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.balance_indicator);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.colorAccent));
        circlePageIndicator.setViewPager(viewPager);

        mBalanProgress = view.findViewById(R.id.progressbar);
        // Hidden at first; onResume decides whether to show it.
        mBalanProgress.setVisibility(View.GONE);
        mLoadingDialog = new LoadingDialog(getContext());


        setNoticeVisible(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("create", "BalanceFragment onResume");
        // Three cases. On the first communication of the session, a connect attempt starts. If the
        // service is already ready, the progress is hidden and a sync starts. Otherwise the UI is
        // put into its disconnected state, and a reconnect is requested if StateHelper still said
        // ready.
        if (StateHelper.isFirstComm()) {
            showProgress();

            StateHelper.setFirstComm(false);
            mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(),StateHelper.getRightAddress(),CONN_TIME_MILLIS);
        } else {

            if (mFGBleServiceBinder.isCommunicationReadied()) {
                // The toast appears only on the change to ready, not on every resume.
                if (!StateHelper.isCommReady()) {
                    StateHelper.setCommReady(true);
                    Toast.makeText(getActivity(), R.string.trf_conn_connected, Toast.LENGTH_LONG)
                            .show();
                }
                cancelProgress();
                setConnUi(true);
                startSync();

                if ( mOptionsMenu != null ) {
                    MenuItem item = mOptionsMenu.findItem(R.id.action_menual_sync);
                    item.setIcon(R.drawable.top_icon01);
                }
            } else {
                // A connect attempt is already running, so this branch only shows progress and
                // waits for onReadyCommunicationSuccess.
                if (mFGBleServiceBinder.isCommunicationreadying()) {
                    showProgress();
                    Toast.makeText(getActivity(), R.string.trf_conn_connecting, Toast.LENGTH_LONG).show();
                } else {
                    // The service is idle while StateHelper still says ready, so a reconnect is
                    // requested. If it says not ready, no attempt is made and the progress is
                    // hidden.
                    if (StateHelper.isCommReady()) {
                        mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(),StateHelper.getRightAddress(), CONN_TIME_MILLIS);
                    } else {
                        cancelProgress();
                    }
                }

                // Whatever branch ran above, the flag stays cleared until
                // onReadyCommunicationSuccess sets it.
                StateHelper.setCommReady(false);
                setConnUi(false);

                if ( mOptionsMenu != null ) {
                    MenuItem item = mOptionsMenu.findItem(R.id.action_menual_sync);
                    item.setIcon(R.drawable.option_menu_disconnected);
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mSyncDataTimer is null if no round ever started; the empty catch covers that case, and
        // the next one covers a missing progress view.
        try {
            mSyncDataTimer.cancel();
        } catch (Exception e) {
            ;
        }

        try {
            cancelProgress();
        } catch (Exception e) {
            ;
        }


    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_with_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
        // Only the disconnected icon is set here; the connected icon is the menu's default and
        // also comes from the callbacks.
        if (!mFGBleServiceBinder.isCommunicationReadied()) {
            mOptionsMenu.findItem(R.id.action_menual_sync).setIcon(R.drawable.option_menu_disconnected);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch ( item.getItemId() ) {
            case R.id.action_share:

                // The dialog is shown first and share runs 500 ms later on the handler. Every path
                // out of share dismisses or cancels the dialog.
                mLoadingDialog.show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        share();
                    }
                }, 500);
                break;

            case R.id.action_menual_sync:
                // When connected, the sync item starts a sync. Otherwise it starts a connect
                // attempt, and that attempt's success callback starts the sync.
                if (mFGBleServiceBinder.isCommunicationReadied()) {
                    startSync();
                } else {
                    mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(),StateHelper.getRightAddress(), CONN_TIME_MILLIS);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a round by asking both sides for their current counts; the replies arrive in
     * onSDCPDataReceived. The flag is set before sending, so a second call during the round does
     * nothing. If sending throws, the flag is cleared and no timer is scheduled.
     */
    public void startSync() {
        if (mFGBleServiceBinder.isCommunicationReadied()) {
            if (!mIsSyncingImpulseData) {

                mIsSyncingImpulseData = true;
                mIsGetLeft = false;
                mIsGetRight = false;

                try {
                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.LEFT_SIDE,
                            makeImpulseDataReqPacket());
                    mFGBleServiceBinder.sendPacket(BelvirelBleService.Side.RIGHT_SIDE,
                            makeImpulseDataReqPacket());

                    showProgress();

                    Toast.makeText(getActivity(), R.string.trf_syncing_data, Toast.LENGTH_SHORT)
                            .show();

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("ERR", e.getMessage(), e);
                    mIsSyncingImpulseData = false;
                    return;
                }

                // If the two replies do not both arrive within 15 s, the task clears the flag,
                // hides the progress and posts the failure toast. onSDCPDataReceived cancels the
                // timer once both counts are in.
                mSyncDataTimer = new Timer();
                mSyncDataTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // This runs on the Timer's own thread, so the UI work is posted through
                        // mHandler.
                        mIsSyncingImpulseData = false;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.trf_sync_data_fail),
                                            Toast.LENGTH_SHORT).show();

                                    cancelProgress();
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    Log.e("ERR", e.getMessage(), e);
                                }
                            }
                        });
                    }
                }, SYNCDATA_TIME_MILLIS);
            }

        } else {

            // When not connected, only a prompt toast is shown; connecting is left to the menu or
            // to onResume.
            try {
                Toast.makeText(getActivity(), R.string.plz_try_after_conn,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("ERR", e.getMessage(), e);
            }

        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("PageSelected", "position:" + position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The service is scanning for the devices, so the state is marked not ready and progress is
     * shown. UI calls are posted through mHandler, as in every callback here.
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
     * On success the flag is set, then the icon, child pages and toast are updated, and startSync
     * runs inside the same runnable. On failure the UI is reset to disconnected and no retry is
     * made here.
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
                        MenuItem item = mOptionsMenu.findItem(R.id.action_menual_sync);

                        item.setIcon(R.drawable.top_icon01);
                    }
                    setConnUi(true);

                    Toast.makeText(getContext(), R.string.trf_conn_connected, Toast.LENGTH_SHORT).show();

                    startSync();
                }
            });
        } else {

            StateHelper.setCommReady(false);

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mOptionsMenu != null) {
                        MenuItem item = mOptionsMenu.findItem(R.id.action_menual_sync);

                        item.setIcon(R.drawable.option_menu_disconnected);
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
     * Acts only when communication drops while StateHelper still says ready. A sync in flight is
     * abandoned: its timer is cancelled, the flag cleared and a failure toast posted. The state is
     * then marked not ready and a reconnect is requested at once, with progress and the
     * disconnected UI shown while it runs.
     */
    @Override
    public void onCommunicationStateChanged(boolean state) {
        Log.d("BA", "CommunicationStateChanged state:" + state);
        if (!state&&StateHelper.isCommReady()) {
            if (mIsSyncingImpulseData) {
                try {
                    mSyncDataTimer.cancel();
                } catch (Exception e) { ; }

                mIsSyncingImpulseData = false;

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.trf_sync_data_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }


            if (mIsSyncingImpulseData) {
                try {
                    mSyncDataTimer.cancel();
                } catch (Exception e) { ; }

                mIsSyncingImpulseData = false;

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.comm_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // Cleared before reconnecting, so a further drop event during the attempt fails the
            // isCommReady check and is not handled again.
            StateHelper.setCommReady(false);

            mFGBleServiceBinder.readyCommunication(StateHelper.getLeftAddress(),StateHelper.getRightAddress(),
                    CONN_TIME_MILLIS);
            mHandler.post(new Runnable() {

                @Override
                    public void run() {
                        showProgress();
                        setConnUi(false);

                        if ( mOptionsMenu != null ) {
                            MenuItem item = mOptionsMenu.findItem(R.id.action_menual_sync);
                            item.setIcon(R.drawable.option_menu_disconnected);
                        }
                    Toast.makeText(getContext(), R.string.trf_conn_disconnected,
                            Toast.LENGTH_LONG).show();

                }
            });
        }

    }

    /**
     * Two kinds of reply arrive here from either side. A first byte of -15 takes the month branch,
     * which drives the day-by-day catch-up. Anything else is parsed by the library and handled
     * only if it is a current-count reply.
     */
    @Override
    public void onSDCPDataReceived(BelvirelBleService.Side side, byte[] data) {
        super.onSDCPDataReceived(side, data);
        byte cmd = data[0];

        // month impulse data response
        if (cmd == -15) {
            SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(data);
            SIJNI_Obj_Month_Impulse_Data_Device_Resp monthImpulseDataObj =
                    (SIJNI_Obj_Month_Impulse_Data_Device_Resp) obj.mSDCPDataObj;

            // The reply's year is stored as an offset from 2000, the same offset that
            // syncImpulseData subtracts when requesting. A reply is kept only during a sync and
            // only if its year and month match the requested month, so replies for any other month
            // are dropped.
            int year = monthImpulseDataObj.mYear+2000;
            int month = monthImpulseDataObj.mMonth;
            Log.d("balance","onReceiveData Month_Impulse: year:"+year+"  month:"+month);
            Log.d("balance","onReceiveData LastSync: year:"+mYearLastSync+"  month:"+mMonthLastSync+
                    "  day:"+mDayLastSync);

            if (mIsSyncingImpulseData&&(mYearLastSync==year)&&(mMonthLastSync==month)){
                if (side==BelvirelBleService.Side.LEFT_SIDE){
                    mSyncDataLeft = monthImpulseDataObj;

                } else {
                    mSyncDataRight = monthImpulseDataObj;
                }
            }

            Log.d("balance","onReceiveData LastSync: year:"+mYearLastSync+"  month:"+mMonthLastSync+
                    "  day:"+mDayLastSync);

            // Once both sides' replies for the month are in, each day from mDayLastSync to the end
            // index is written. The loop index is zero-based into the reply's day list, so day d
            // uses entry d-1.
            if (mIsSyncingImpulseData&&(mSyncDataLeft!=null)&&(mSyncDataRight!=null)){
                int impulseL;
                int impulseR;
                SIJNI_Obj_Month_Impulse_Data_Device_Resp.ImpulseData impulseDataL ;
                SIJNI_Obj_Month_Impulse_Data_Device_Resp.ImpulseData impulseDataR ;

                // The calendar is set to midnight in the synced month, so each day's timeInMillis
                // matches the timestamp key used to find and update rows.
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.set(Calendar.YEAR, mYearLastSync);
                cal.set(Calendar.MONTH, mMonthLastSync-1);

                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND,0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                int endIndex;
                // In yesterday's month the loop ends at yesterday; in earlier months it runs to
                // the month's last day. Example: with the last sync on 30 January and today 3
                // February, a January round writes only day 31, then a February round writes days
                // 1 and 2.
                if ((mYearYesterday==year)&&(mMonthYesterday==month)){
                    endIndex = mDayYesterday;
                } else {
                    endIndex = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                }

                for (int i = mDayLastSync-1; i<endIndex; i++){
                    cal.set(Calendar.DAY_OF_MONTH, i+1);
                    Log.d("SyncData","Year:"+mYearLastSync+"  Month:"+mMonthLastSync+"  Day:"+(i+1)
                            +"  impulseL:"+mSyncDataLeft.mImpulseDataList.get(i).getImpulse()+
                            "  impulseR:"+mSyncDataRight.mImpulseDataList.get(i).getImpulse());

                     impulseDataL = mSyncDataLeft.mImpulseDataList.get(i);
                     impulseDataR= mSyncDataRight.mImpulseDataList.get(i);
                    // A count of 65535 is stored as zero, on either side.
                    if (impulseDataL.getImpulse()==65535){
                        impulseL = 0;
                    } else {
                        impulseL = impulseDataL.getImpulse();
                    }
                    if (impulseDataR.getImpulse()==65535){
                        impulseR = 0;
                    } else {
                        impulseR = impulseDataR.getImpulse();
                    }
                    Log.d("SyncData","TimeStamp:"+(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).
                            format(cal.getTime()))+
                            "  Date:"+cal.getTime().toString()+
                            "  impulseL:"+impulseL+
                            "  impulseR:"+impulseR);
                    Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));

                    // Rows are matched by exact midnight timestamp. A missing day gets a new row;
                    // an existing row has both counts overwritten, so writing a day again does not
                    // duplicate it.
                    ImpulseData impulseData = realm.where(ImpulseData.class)
                            .equalTo("timestamp", cal.getTimeInMillis()).findFirst();
                    if (impulseData == null){
                        ImpulseData impulse = new ImpulseData();
                        impulse.setTimestamp(cal.getTime().getTime());
                        impulse.setDate(cal.getTime());
                        impulse.setShock_l(impulseL);
                        impulse.setShock_r(impulseR);
                        try {
                            realm.beginTransaction();
                            realm.copyToRealm(impulse);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.d("Set Impulse", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    } else {
                        try {
                            realm.beginTransaction();
                            impulseData.setShock_l(impulseL);
                            impulseData.setShock_r(impulseR);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.d("Set Impulse", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    }
                    realm.close();
                    // The last-sync marker moves forward with every day written, so the next
                    // syncImpulseData call starts after the last day stored.
                    StateHelper.setLastImpulseSyncDay(cal.getTimeInMillis());
                }
                // After the loop, cal holds the last day written, and that value is also saved in
                // the device preferences.
                MainActivity.mDevicePref.edit().putLong(
                        getString(R.string.pref_device_impulse_last_sync_day),
                        cal.getTimeInMillis()).commit();

                // syncImpulseData then checks again, and either requests the next month or ends
                // the round.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        syncImpulseData();
                    }
                });
            }

        } else {
            // Non-month replies go through the library parser, and only current-count replies are
            // acted on.
            SIJNI_SDCP_Object sdcpobj = SmartInsoleLibrary
                    .SIJNI_parseSDCP(data, data.length);
            SIJNI_BaseObj sdcpData_obj = (SIJNI_BaseObj) sdcpobj.mSDCPDataObj;

            if (sdcpData_obj instanceof SIJNI_Obj_Impulse_Data_Device_Resp) {
                SIJNI_Obj_Impulse_Data_Device_Resp impulseDataObj = (SIJNI_Obj_Impulse_Data_Device_Resp) sdcpData_obj;
                Log.d("Balance | onReceiveData", "side : "+side+" Impulse : "+impulseDataObj.mData);

                if (side == BelvirelBleService.Side.LEFT_SIDE) {
                    mIsGetLeft = true;
                    // 65535 keeps the previous value instead of overwriting it.
                    mLeftImpulse = (impulseDataObj.mData==65535)? mLeftImpulse:impulseDataObj.mData;
                } else if (side == BelvirelBleService.Side.RIGHT_SIDE) {
                    mIsGetRight = true;
                    mRightImpulse = (impulseDataObj.mData==65535)? mRightImpulse:impulseDataObj.mData;
                }

                // With both sides in, the timeout is cancelled and the pair is saved twice: to
                // device preferences, which share reads, and to today's row keyed by mDateToday's
                // timestamp. The current-balance page is refreshed if it exists, and then the
                // month catch-up starts.
                if (mIsGetLeft && mIsGetRight) {

                    mSyncDataTimer.cancel();

                    SharedPreferences.Editor editor = getActivity()
                            .getSharedPreferences(getString(R.string.pref_device),
                                    Context.MODE_PRIVATE)
                            .edit();
                    editor.putInt(getString(R.string.pref_impulse_l), (int) mLeftImpulse);
                    editor.putInt(getString(R.string.pref_impulse_r), (int) mRightImpulse);
                    editor.commit();
                    Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(getActivity()));
                    ImpulseData impulseData = realm.where(ImpulseData.class)
                            .equalTo("timestamp", mDateToday.getTime()).findFirst();
                    if (impulseData == null) {
                        ImpulseData impulse = new ImpulseData();

                        impulse.setTimestamp(mDateToday.getTime());
                        impulse.setDate(mDateToday);
                        impulse.setShock_l((int) mLeftImpulse);
                        impulse.setShock_r((int) mRightImpulse);
                        try {
                            realm.beginTransaction();
                            realm.copyToRealm(impulse);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Set Impulse", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    } else {
                        try {
                            realm.beginTransaction();
                            impulseData.setShock_l((int) mLeftImpulse);
                            impulseData.setShock_r((int) mRightImpulse);
                            realm.commitTransaction();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Log.e("Set Impulse", e.getMessage(), e);
                            realm.cancelTransaction();
                        }
                    }
                    realm.close();

                    if (mIsCBFragmentCreated){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentBalanceFragment.setData();
                            }
                        });
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            syncImpulseData();
                        }
                    });
                }
            }
        }
    }
    /**
     * Decides whether past days still need syncing by comparing the stored last-sync day with
     * yesterday (today minus one day). If the stored day is earlier, it keeps the flag set,
     * restarts the 15 s timeout, moves the start to the next day, clears both month replies and
     * requests that month 1 s later. Otherwise it cancels the timeout, hides the progress and, if
     * a round was running, ends it with a graph refresh and a completion toast.
     */
    private void syncImpulseData() {
        Log.d("syncImpulseData", "syncImpulseData");
        Calendar calYesterday = Calendar.getInstance(Locale.getDefault());
        calYesterday.setTime(mDateToday);
        calYesterday.add(Calendar.DAY_OF_YEAR,-1);
        Calendar calLastSync = Calendar.getInstance(Locale.getDefault());
        calLastSync.setTimeInMillis(StateHelper.getLastImpulseSyncDay());

        long lastSyncDayMillis = calLastSync.getTimeInMillis();
        long yesterdayMillis = calYesterday.getTimeInMillis();

        mYearLastSync = calLastSync.get(Calendar.YEAR);
        mMonthLastSync = calLastSync.get(Calendar.MONTH) + 1;
        mDayLastSync = calLastSync.get(Calendar.DAY_OF_MONTH);

        mYearYesterday = calYesterday.get(Calendar.YEAR);
        mMonthYesterday = calYesterday.get(Calendar.MONTH) + 1;
        mDayYesterday = calYesterday.get(Calendar.DAY_OF_MONTH);
        Log.d("SyncData 1","Year:"+mYearLastSync+"  Month:"+mMonthLastSync+"  Day:"+mDayLastSync);

        if ((lastSyncDayMillis) < yesterdayMillis) {
            // Progress is shown here only when no round was already running, since startSync shows
            // it itself.
            if (!mIsSyncingImpulseData) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }
            mIsSyncingImpulseData = true;
            try {
                mSyncDataTimer.cancel();
            } catch (Exception e) { ; }
            // Each month request gets a fresh 15 s window. The old timer is cancelled first, so
            // only one timeout can fire.
            mSyncDataTimer = new Timer();
            mSyncDataTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mIsSyncingImpulseData = false;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            cancelProgress();

                            Toast.makeText(getActivity(), getString(R.string.trf_sync_data_fail),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }, SYNCDATA_TIME_MILLIS);

            Calendar calLastSyncDay = Calendar.getInstance(Locale.getDefault());
            calLastSyncDay.setTimeInMillis(lastSyncDayMillis);
            // Adding to DAY_OF_YEAR carries across month and year ends, so 31 December becomes 1
            // January of the next year.
            calLastSyncDay.add(Calendar.DAY_OF_YEAR, 1);

            mYearLastSync = calLastSyncDay.get(Calendar.YEAR);
            mMonthLastSync = calLastSyncDay.get(Calendar.MONTH) + 1;
            mDayLastSync = calLastSyncDay.get(Calendar.DAY_OF_MONTH);

            Log.d("SyncData 2","Year:"+mYearLastSync+"  Month:"+mMonthLastSync+"  Day:"+mDayLastSync);
            mSyncDataLeft = null;
            mSyncDataRight = null;
            // The request is posted 1 s later. The year is sent as an offset from 2000 and the
            // month as 1 to 12.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFGBleServiceBinder.requestMonthImpulseData(mYearLastSync-2000,
                            mMonthLastSync);
                }
            }, 1000);

        } else {
            try {
                mSyncDataTimer.cancel();
            } catch (Exception e) { ; }
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    cancelProgress();
                }
            });

            if (mIsSyncingImpulseData) {
                mIsSyncingImpulseData = false;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // The graph is told to reload only if it exists; any exception here,
                        // including from the toast, is swallowed.
                        try{
                            if (mIsBGFragmentCreated){
                                mBalanceGraphFragment.notifyDataChanged();
                            }
                            Toast.makeText(getActivity(),
                                    getString(R.string.trf_sync_data_complete), Toast.LENGTH_LONG)
                                    .show();
                        } catch (Exception e){
                            ;
                        }

                    }
                });
            }
        }
    }
    /**
     * Both progress helpers log and swallow failures, which covers calls made before the view
     * exists or after it is gone.
     */
    void showProgress(){
        try {
            mBalanProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }
    }

    void cancelProgress(){
        try{
            mBalanProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("ERR", e.getMessage(), e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", requestCode +" "+ resultCode);

        // Request code 200 is the one share uses for its send intent, so returning from that
        // intent starts the mission request.
        if (requestCode == 200) {
            new ShareMissionAsync().execute(new Void[]{null,null});
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Posts the share mission request from a background thread. It builds a key date and posts
     * only if the stored lastShare differs from it; the response handler then writes lastShare.
     */
    class ShareMissionAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // DATE 0 rolls back to the last day of the previous month, at midnight after the lines
            // below; on 15 March it gives 28 or 29 February.
            calendar.set(Calendar.DATE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Log.d("lastShare", new SimpleDateFormat("yyyy-MM-dd hh:mm ss SS", Locale.KOREA)
                    .format(calendar.getTime()));

            SharedPreferences preferences = getActivity().getSharedPreferences
                    (getString(R.string.pref_default), Context.MODE_PRIVATE);

            if (preferences.getLong("lastShare",0) != calendar.getTimeInMillis()) {
                RequestParams rq = new RequestParams();
                rq.put("missionID",3);
                rq.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(calendar.getTime()));
                // Posted with the fragment's response handler, which records lastShare and closes
                // the loading dialog.
                AsyncHttpClient.post("mission/complete", rq, asyncHttpResponseHandler);
            }
            return null;
        }
    }


/**
 * Response handler for the mission request. Both outcomes cancel the loading dialog opened from
 * the share menu.
 */
AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Log.d("HTTP", new String(responseBody));
        // On success, lastShare is set from the fragment's calendar field and committed before the
        // dialog closes.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastShare",calendar.getTimeInMillis());
        editor.commit();
        mLoadingDialog.cancel();
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
            error) {
        // responseBody may be null on failure. The catch logs that case, and the error is still
        // logged and the dialog cancelled.
        try{
            Log.d("HTTP",new String(responseBody));
        } catch (NullPointerException e)  {
            Crashlytics.logException(e);
            Log.e("HTTP",e.getMessage(),e);
        }

        Crashlytics.logException(error);
        Log.e("HTTP",error.getMessage(),error);
        mLoadingDialog.cancel();

    }
};

    /**
     * Writes the bitmap as a full-quality PNG in the Screenshots folder under the public Pictures
     * directory, with a millisecond timestamp in the name, and returns a file Uri. If that name
     * already exists, the file is deleted and a new timestamp is taken.
     */
    private Uri createImageFile(Bitmap bitmap) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), "/Screenshots/belviRel_balance" +
                Long.toString(System.currentTimeMillis()) + ".png");
        if (file.exists()) {
            file.delete();
            file = new File(Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_PICTURES), "/Screenshots/belviRel_balance" + Long.toString
                    (System.currentTimeMillis())
                    + ".png");
        }

        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * Builds the share image off-screen and shares it. The side text compares the counts from
     * device preferences, which onSDCPDataReceived writes after both sides reply, with 0 for a
     * count never stored.
     */
    private void share () {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                .fragment_balance_share,null);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheEnabled(true);

        TextView text = (TextView)view.findViewById(R.id.balance_share_text);
        ImageView image = (ImageView) view.findViewById(R.id.balance_share_avarter);

        Realm.getInstance(StateHelper.getRealmConfiguration(getActivity())).close();

        SharedPreferences devicePref = getActivity().getSharedPreferences(getString(R.string
                .pref_device), Context.MODE_PRIVATE);
        int leftImpulse = devicePref.getInt(getString(R.string.pref_impulse_l), 0);
        int rightImpulse = devicePref.getInt(getString(R.string.pref_impulse_r), 0);

        float impulses = (leftImpulse-rightImpulse);
        if (impulses >=BALANCE_Th){
            text.setText(UserDataUtil.getName() +getString(R.string.balance_text1)+getString(R
                    .string.balance_text_left)+getString(R.string.balance_text2));

            image.setBackgroundResource(R.drawable.balance_shar_avartar_left);
        } else if (-impulses >= BALANCE_Th){
            text.setText(UserDataUtil.getName() + getString(R.string.balance_text1)+getString(R
                    .string.balance_text_right)+getString(R.string.balance_text2));
            image.setBackgroundResource(R.drawable.balance_shar_avartar_right);
        } else {
            text.setText(getString(R.string.balance_text_norm_1) + UserDataUtil.getName() +
                    getString(R
                            .string.balance_text_norm_2));
        }

        // The view is measured with unspecified specs so it takes its natural size, then laid out
        // at that size before the drawing cache is captured. The bitmap is copied before the cache
        // is disabled.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0,  view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache

        SharedPreferences oAuth = getActivity().getSharedPreferences(getString(R.string
                .pref_social_login_data), Context.MODE_PRIVATE);

        Log.d("SHARE",oAuth.getString(getString(R.string.pref_userID),""));
        try {
            Uri uri = createImageFile(b);

            // SNS IDs starting with "F-" upload the image, then share a link through the Facebook
            // share dialog, with the image URL built from the upload's response body. Other IDs
            // get a system send intent with the PNG attached.
            if (UserDataUtil.getSnsID().startsWith("F-")) {
                File file = new File(uri.getPath());

                RequestParams picParams = new RequestParams();
                picParams.put("img", file);
                AsyncHttpClient.post("https://insole-app.example/uploadImg", picParams,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[]
                                    responseBody) {
                                try {
                                    String str = new String(responseBody);
                                    Log.d("HTTP", str
                                    );
                                    ShareLinkContent content = new ShareLinkContent.Builder()
                                            .setContentTitle(getString(R.string.share_title))
                                            .setContentDescription(getString(R.string.share_desc))
                                            .setContentUrl(Uri.parse("http://insole-home.example"))
                                            .setImageUrl(Uri.parse("https://insole-app.example/pic/" + str
                                            ))
                                            .build();


                                    if (MainActivity.shareDialog.canShow(content)) {
                                        Log.d("FB", "Share DIALOG SHOW");
                                        ShareDialog.show(BalanceFragment.this,
                                                content);
                                    } else {
                                        Log.d("FB", "Share DIALOG NO SHOW");
                                    }
                                } catch (Exception e){
                                    Crashlytics.logException(e);
                                }

                                mLoadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, final byte[]
                                    responseBody, final Throwable error) {
                                // The failure is handled through mHandler; success and failure
                                // both dismiss the loading dialog.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Crashlytics.logException(error);
                                        Log.d("HTTP", error.getMessage(), error);
                                        mLoadingDialog.dismiss();
                                    }
                                });
                            }
                        });
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feet Guider");
                intent.putExtra(Intent.EXTRA_TEXT, "http://insole-home.example");
                intent.putExtra(Intent.EXTRA_TITLE, "http://insole-home.example");
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Request code 200 is matched in onActivityResult to post the mission.
                startActivityForResult(intent, 200);
                mLoadingDialog.dismiss();
            }

        } catch (Exception e){
            // A failure writing the file or starting the upload shows a toast and dismisses the
            // dialog.
            Crashlytics.logException(e);
            Log.e("FILE",e.getMessage(),e);

            Toast.makeText(getActivity(),"FILE ERROR",Toast.LENGTH_SHORT).show();
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Passes the connection state only to child pages whose created flag is set.
     */
    private void setConnUi(boolean state) {
        if (mIsBGFragmentCreated) mBalanceGraphFragment.setConnUi(state);
        if (mIsCBFragmentCreated) mCurrentBalanceFragment.setConnUi(state);
    }

    /**
     * Static, so it can be called without an instance of this fragment; it returns the shared
     * field that onCreate and the count replies update.
     */
    public static float getImpulseDataLeft() {
        return mLeftImpulse;
    }

    public static float getImpulseDataRight() {
        return mRightImpulse;
    }


    /**
     * Back closes the current-balance page's help page first.
     */
    @Override
    public boolean onBackPressed() {
        return mIsCBFragmentCreated && mCurrentBalanceFragment.onBackPressed();
    }

    public static void onBGFragmentCreated() {
    }

    public static void onCBFragmentCreated() {
    }

}
