/*
 * Hosts the app's screens (BaseFragment) in one container under a navigation drawer. The screens reach it
 * through its static members: the two preference files, the bound BLE service's binder, the share dialog,
 * setTitle and setFrag. BelvirelBleService is bound first and the home screen (TrackingFragment) is shown from
 * onServiceConnected, because every BTBaseFragment takes the binder in onCreate.
 */
package com.belvirel.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.Fragment.BalanceFragment;
import com.belvirel.Fragment.BicycleSettingFragment;
import com.belvirel.Fragment.DeviceSelectFragment;
import com.belvirel.Fragment.ExerciseFragment;
import com.belvirel.Fragment.NoticeFragment;
import com.belvirel.Fragment.PointFragment;
import com.belvirel.Fragment.RankingFragment;
import com.belvirel.Fragment.RecordFragment;
import com.belvirel.Fragment.SettingFragment;
import com.belvirel.Fragment.TrackingFragment;
import com.belvirel.Helper.Adapters.NaviItemAdapter;
import com.belvirel.Helper.Handler.BackButtonPressHandler;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BaseActivity;
import com.belvirel.Helper.UI.BaseFragment;
import com.belvirel.R;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * These are assigned in onCreate and read by the screens, so they hold null until the first
     * MainActivity has been created.
     */
    public static SharedPreferences mDefaultPref;
    public static SharedPreferences mDevicePref;
    /**
     * This is null until onServiceConnected runs. checkDeviceReg and startDFU use it without a
     * null check, so they may only run once the service has connected.
     */
    public static BelvirelBleService.LocalBinder mFGBleServiceBinder;
    /**
     * Built in onCreate after the Facebook SDK is initialized, for the latest MainActivity.
     */
    public static ShareDialog shareDialog;
    private static MainActivity mMainActivity;

    /**
     * Time limit of the reconnection that checkDeviceReg starts, as the screens give it.
     */
    private static final int CONN_TIME_MILLIS = 20000;

    /**
     * What each drawer row opens, by position: a BaseFragment class, or TutorialActivity.
     */
    private final ArrayList<Class<?>> mScreens = new ArrayList<>();
    private NaviItemAdapter mNaviAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private BackButtonPressHandler mBackButtonPress;

    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy,
     * and the unbind needs that same object.
     */
    private ServiceConnection mBleServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mFGBleServiceBinder = (BelvirelBleService.LocalBinder) service;
            // The container already holds a fragment when the activity was recreated with its
            // saved fragments or when the service connects again. Home is shown only into an empty
            // container, so it does not replace the current screen.
            if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null)
                setFrag(getSupportFragmentManager(), StateHelper.putCurrentPage(TrackingFragment.newInstance()));
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.e("MainActivity", "onServiceDisconnected");
        }
    };

    /**
     * Returns null until onCreate has run.
     */
    public static MainActivity getInstance()
    {
        return mMainActivity;
    }

    public static void setTitle(String title)
    {
        // Needs a created MainActivity, because mMainActivity is read without a null check.
        mMainActivity.getSupportActionBar().setTitle(title);
    }

    public static void setFrag(FragmentManager fragmentManager, BaseFragment fragment)
    {
        // replace drops whatever the container held, and commit schedules the change for later
        // main-thread work. Nothing is added to the back stack, which is why onBackPressed moves
        // between pages itself.
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored first, so that the static helpers work for anything this onCreate starts.
        mMainActivity = this;
        mDefaultPref = getSharedPreferences(getString(R.string.pref_default), MODE_PRIVATE);
        mDevicePref = getSharedPreferences(getString(R.string.pref_device), MODE_PRIVATE);
        // Must come after the two getSharedPreferences calls, because loadSavedState reads through
        // the static fields.
        loadSavedState();
        // The SDK is initialized before the ShareDialog is built, as the SDK requires.
        FacebookSdk.sdkInitialize(getApplicationContext());
        shareDialog = new ShareDialog(this);
        // The layout is set before the drawer views are looked up and before the service connects
        // and fills main_container.
        setContentView(R.layout.activity_main);
        mBackButtonPress = new BackButtonPressHandler(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.main_drawer);
        mNaviAdapter = new NaviItemAdapter(this);
        // Order matters: a row's position in the drawer is its index in mScreens, which
        // onItemClick reads back.
        addScreen(R.drawable.ic_navi_tracking, R.string.title_fragment_Tracking, TrackingFragment.class);
        addScreen(R.drawable.ic_navi_balance, R.string.title_fragment_Balance, BalanceFragment.class);
        addScreen(R.drawable.ic_navi_record, R.string.title_fragment_Record, RecordFragment.class);
        addScreen(R.drawable.ic_navi_exercise, R.string.title_fragment_Exercise, ExerciseFragment.class);
        addScreen(R.drawable.ic_navi_ranking, R.string.title_fragment_Ranking, RankingFragment.class);
        addScreen(R.drawable.ic_navi_point, R.string.title_fragment_point, PointFragment.class);
        addScreen(R.drawable.ic_navi_notice, R.string.title_fragment_notice, NoticeFragment.class);
        addScreen(R.drawable.ic_navi_setting, R.string.title_fragment_Setting, SettingFragment.class);
        addScreen(R.drawable.ic_navi_device, R.string.title_fragment_device, DeviceSelectFragment.class);
        addScreen(R.drawable.ic_navi_bicycle, R.string.title_fragment_BicycleSetting, BicycleSettingFragment.class);
        addScreen(R.drawable.ic_navi_tutorial, R.string.title_tutorial, TutorialActivity.class);
        mDrawerList.setAdapter(mNaviAdapter);
        mDrawerList.setOnItemClickListener(this);
        // The toggle listens to the drawer, so the action bar icon follows it; syncState in
        // onPostCreate sets how it first looks.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The service is bound last, and home appears only from onServiceConnected, so the
        // container stays empty until then.
        bindService(new Intent(this, BelvirelBleService.class), mBleServiceConn, BIND_AUTO_CREATE);
    }

    /**
     * The paired insoles, their last sync days and the user's server id, as saved by the sign-up, pairing and
     * sync screens; read here, because pairing ends by opening this activity.
     */
    private void loadSavedState()
    {
        // Missing keys give empty addresses and a sync day of 0; SplashActivity and checkDeviceReg
        // treat an empty address as unpaired.
        StateHelper.setLeftAddress(mDevicePref.getString(getString(R.string.pref_device_l), ""));
        StateHelper.setRightAddress(mDevicePref.getString(getString(R.string.pref_device_r), ""));
        StateHelper.setLastSyncDay(mDevicePref.getLong(getString(R.string.pref_device_last_sync_day), 0));
        StateHelper.setLastImpulseSyncDay(mDevicePref.getLong(getString(R.string.pref_device_impulse_last_sync_day), 0));
        StateHelper.setUserID(mDefaultPref.getString(getString(R.string.pref_userID), ""));
        StateHelper.setFirstComm(true);
    }

    private void addScreen(int icon, int title, Class<?> screen)
    {
        // The adapter row and the mScreens entry are added together, which keeps their positions
        // in step; a new row needs both.
        mNaviAdapter.add(icon, title);
        mScreens.add(screen);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The drawer closes on every pick, the tutorial included.
        mDrawerLayout.closeDrawer(mDrawerList);
        Class<?> screen = mScreens.get(position);
        if (screen == TutorialActivity.class)
        {
            // first is passed as false here, while SplashActivity passes true on the first run.
            startActivity(new Intent(this, TutorialActivity.class).putExtra("first", false));
            return;
        }
        // A page opened from the drawer sits on top of home: leaving it (back or another pick) pops it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.main_container);
        // On Balance, picking Record calls movePrevPage and then moveNextPage(Record). On home,
        // picking Record calls only moveNextPage. On Balance, picking Tracking calls movePrevPage
        // and shows home as it is.
        if (current != null && !(current instanceof TrackingFragment))
            StateHelper.movePrevPage();
        // instantiate builds the screen by class name through its public no-argument constructor.
        // The cast holds because every entry other than TutorialActivity is a BaseFragment.
        BaseFragment page = (BaseFragment) Fragment.instantiate(this, screen.getName());
        if (page instanceof TrackingFragment)
            setFrag(fragmentManager, page);
        else
            setFrag(fragmentManager, StateHelper.moveNextPage(page));
    }

    /**
     * The screen may use the back press itself; else a page other than home is left for home, and on home a
     * second press within two seconds closes the app.
     */
    @Override
    public void onBackPressed()
    {
        // An open drawer takes the back press before the screen does.
        if (mDrawerLayout.isDrawerOpen(mDrawerList))
        {
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }
        BaseFragment current = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        // A screen that returns true has used the press, so nothing else happens.
        if (current != null && current.onBackPressed())
            return;
        // With no back stack, this is the step that returns from any page other than home to home.
        if (current != null && !(current instanceof TrackingFragment))
        {
            StateHelper.movePrevPage();
            setFrag(getSupportFragmentManager(), TrackingFragment.newInstance());
        }
        else
        {
            mBackButtonPress.onBackPressed();
        }
    }

    /**
     * Called when the insole screen closes: with a pair saved, connects to it; with none, pairing starts over.
     */
    public void checkDeviceReg()
    {
        // Read from the preferences and not from StateHelper, because the insole screen may have
        // saved a new pair.
        String left = mDevicePref.getString(getString(R.string.pref_device_l), "");
        String right = mDevicePref.getString(getString(R.string.pref_device_r), "");
        // One missing side counts as unpaired. ConnectionActivity is opened and this activity
        // finishes, so back does not lead to a screen without insoles.
        if (left.isEmpty() || right.isEmpty())
        {
            startActivity(new Intent(this, ConnectionActivity.class));
            finish();
            return;
        }
        StateHelper.setLeftAddress(left);
        StateHelper.setRightAddress(right);
        // A connection starts only when none is ready or under way, so closing the insole screen
        // twice does not start a second attempt; it uses the 20-second limit.
        if (!mFGBleServiceBinder.isCommunicationReadied() && !mFGBleServiceBinder.isCommunicationreadying())
            mFGBleServiceBinder.readyCommunication(left, right, CONN_TIME_MILLIS);
    }

    /**
     * Hands the paired insoles to the firmware update screen and lets go of them first.
     */
    public void startDFU()
    {
        // Missing keys give empty strings here.
        StateHelper.setLeftDFUAddress(mDevicePref.getString(getString(R.string.pref_device_l), ""));
        StateHelper.setRightDFUAddress(mDevicePref.getString(getString(R.string.pref_device_r), ""));
        StateHelper.setLeftDFUName(mDevicePref.getString(getString(R.string.pref_device_l_name), ""));
        StateHelper.setRightDFUName(mDevicePref.getString(getString(R.string.pref_device_r_name), ""));
        mFGBleServiceBinder.closeBle();
        startActivity(new Intent(this, DFUActivity.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state, so the toggle icon matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle takes the home button tap and opens or closes the drawer; other items go to
        // the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unbindService(mBleServiceConn);
    }
}
