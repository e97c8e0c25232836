/*
 * Walks the user through choosing a left and a right BLE device, registering the pair through a
 * bound BelvirelBleService, and then moving on to the main screen. If either device's name ends
 * with the upgrade suffix, it moves to the firmware-update screen instead. The select button
 * clears both choices, opens a left-side DeviceDialog and starts a scan. Choosing the left device
 * opens a right-side dialog seeded with the list already found, and choosing the right device
 * switches the screen to a connect prompt. The connect button starts registration through the
 * service binder, and the result comes back through onCheckDeviceSuccess, which acts only while
 * mStateSelect's sibling mStateReg says a registration is running. UI changes are posted to
 * mHandler, which is created in onCreate and so runs on the main thread.
 */
package com.belvirel.Activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.BluetoothLE.BleScanCallback;
import com.belvirel.BluetoothLE.BleScanner;
import com.belvirel.BluetoothLE.DeviceDialog;
import com.belvirel.BluetoothLE.DeviceScanAdapter;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.Handler.BackButtonPressHandler;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseActivity;
import com.belvirel.R;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own scan callback, device-dialog callback, click listener for both buttons, and
 * button listener for the Bluetooth-off dialog.
 */
public class ConnectionActivity extends BTBaseActivity
        implements BleScanCallback, DialogInterface.OnClickListener, DeviceDialog.DeviceSelectCallback, View.OnClickListener {


    /**
     * Selection progress values kept in mStateSelect; onCreate resets it to 0, which equals NON.
     */
    static public final int NON = 0;
    static public final int RIGHT_SELECTING = 1;
    static public final int RIGHT_SELECTED = 2;
    static public final int LEFT_SELECTING = 3;
    static public final int LEFT_SELECTED = 4;
    /**
     * Static so the service binder outlives this instance; it stays null until onServiceConnected
     * runs, and startReg calls checkDevice on it.
     */
    public static BelvirelBleService.LocalBinder mFGBleServiceBinder;
    /**
     * Scan length handed to every startLeScan call, both the first left scan and any rescan.
     */
    private static final int SCAN_PERIOD = 10000;
    /**
     * Time limit passed with the device pair to checkDevice.
     */
    private static final int REGISTRATION_TIME = 20000;
    /**
     * Name suffix checked on both chosen devices when connecting; a match routes to the upgrade
     * dialog instead of registration.
     */
    private static final String UPGRADE_STRING = "-UPGRADE";
    /**
     * Set in onCreate and returned by getInstance, so the service connection and the left dialog
     * can reach this activity.
     */
    private static ConnectionActivity mConnectionActivity = null;
    /**
     * Registration progress values kept in mStateReg; STATE_NON is 0, matching onCreate's reset,
     * and failReg falls back to STATE_ALL_SELECTED.
     */
    private static final int STATE_NON = 0;
    private static final int STATE_ALL_SELECTED = 1;
    private static final int STATE_REGISTRATING = 2;
    private static final int STATE_RESTRATION_COMPLETE = 3;
    /**
     * True while a rescan requested from the right-side dialog is running, so the scan callbacks
     * also update that dialog; onScanEnd clears it.
     */
    private boolean mIsRightRecanning;
    private BleScanner mBleScanner;
    private DeviceDialog mDialogScan;
    private GifImageView mButtonScan;
    private FrameLayout mButtonRegDevice;
    private TextView mTextRegExplain;
    private AlertDialog mDialogRegFail;
    private BluetoothDevice mLeftDevice = null;
    private BluetoothDevice mRightDevice = null;
    private Context mContext;
    private int mStateReg;
    private int mStateSelect;
    private Handler mHandler;
    private Intent btServiceIntent;
    /**
     * Keeps the binder when binding completes and registers this activity with it through
     * getInstance.
     */
    private ServiceConnection btServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFGBleServiceBinder = (BelvirelBleService.LocalBinder) service;
            mFGBleServiceBinder.registerCallback(getInstance());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e("ConnectionActivity", "onServiceDisconnected");
        }

    };
    private BackButtonPressHandler mBackButtonPress;
    /**
     * Handles the upgrade dialog's buttons. On OK it stores both devices' addresses and names in
     * StateHelper, unbinds the service, and opens DFUActivity after half a second.
     */
    DialogInterface.OnClickListener mStartDFUOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(40);
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    StateHelper.setLeftDFUAddress(mLeftDevice.getAddress());
                    // A name with the suffix has the suffix cut off before storing;
                    // for example, the 15-character name ABCDEFG-UPGRADE is stored as ABCDEFG.
                    if (mLeftDevice.getName().endsWith(UPGRADE_STRING))
                        StateHelper.setLeftDFUName(mLeftDevice.getName().substring(0, mLeftDevice.getName().length() - UPGRADE_STRING.length()));
                    else
                        StateHelper.setLeftDFUName(mLeftDevice.getName());

                    StateHelper.setRightDFUAddress(mRightDevice.getAddress());
                    if (mRightDevice.getName().endsWith(UPGRADE_STRING))
                        StateHelper.setRightDFUName(mRightDevice.getName().substring(0, mRightDevice.getName().length() - UPGRADE_STRING.length()));
                    else
                        StateHelper.setRightDFUName(mRightDevice.getName());
                    // Unbinds before the delayed screen switch, because the activity finishes
                    // right after starting DFUActivity.
                    unbindService(btServiceConn);
                    dialog.dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(ConnectionActivity.getInstance(), DFUActivity.class));
                            ConnectionActivity.this.finish();
                        }
                    }, 500);
                    break;
                default:
                    // Any button id other than neutral, negative or positive throws.
                    throw new IllegalStateException("what the button?");
            }
        }
    };

    public static ConnectionActivity getInstance() {
        return mConnectionActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before connToService, so that getInstance inside onServiceConnected returns
        // this activity and not null.
        mConnectionActivity = this;
        mHandler = new Handler();
        mContext = this;
        // Binding is asynchronous, so mFGBleServiceBinder is filled in later by the connection
        // callback.
        connToService();
        // Both state fields start at zero, which is NON and STATE_NON.
        mStateSelect = 0;
        mStateReg = 0;
        setContentView(R.layout.activity_connection);

        mBleScanner = new BleScanner(this, this);
        mBleScanner.setStartWith("FG");
        mBackButtonPress = new BackButtonPressHandler(this);
        mTextRegExplain = (TextView) findViewById(R.id.device_text);
        mButtonScan = (GifImageView) findViewById(R.id.bt_select);
        mButtonRegDevice = (FrameLayout) findViewById(R.id.bt_connect);
        // A GIF that fails to load is logged and reported, and the view keeps whatever image it
        // had; every GIF switch below follows the same pattern.
        try {
            mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "select.gif"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("SET GIF", e.getMessage(), e);
        }
        mTextRegExplain.setText(R.string.device_select);
        // When Bluetooth is off, shows a dialog whose buttons go to onClick(DialogInterface, int);
        // OK opens the system Bluetooth settings.
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBtAdapter.isEnabled()) {
            Log.d("Bluetooth", "OFF");
            AlertDialog mDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_bluetooth)
                    .setMessage(R.string.plz_on_bluetooth)
                    .setNegativeButton(R.string.cancel, this)
                    .setPositiveButton(R.string.ok, this)
                    .create();
            mDialog.show();
        }
        // Built once here and shown by failReg on each failed registration.
        mDialogRegFail = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.ok, null)
                .setView(R.layout.dialog_conn_fail)
                .create();
        mButtonRegDevice.setOnClickListener(this);
        mButtonScan.setOnClickListener(this);
    }

    private void connToService() {
        btServiceIntent = new Intent(this, BelvirelBleService.class);
        bindService(btServiceIntent, btServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(40);
        switch (v.getId()) {
            case R.id.bt_connect:

                // Registration needs both sides chosen; otherwise only a toast is shown.
                if (mLeftDevice == null || mRightDevice == null) {
                    Toast.makeText(mContext, getString(R.string.plz_select_devices), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("DSF", "Left - Address:" + mLeftDevice.getAddress() + "  Name:" + mLeftDevice.getName() +
                            "Right - Address:" + mRightDevice.getAddress() + "  Name:" + mRightDevice.getName());
                    // An upgrade suffix on either name takes precedence over registration.
                    if (mLeftDevice.getName().endsWith(UPGRADE_STRING) || mRightDevice.getName().endsWith(UPGRADE_STRING)) {
                        upgradeNeed();
                    } else {
                        startReg();
                    }
                }
                break;
            case R.id.bt_select:
                // Restarts selection from scratch: both choices are cleared, the excluded address
                // is reset to an empty string, and the left dialog opens while a new scan starts.
                mStateSelect = LEFT_SELECTING;
                mRightDevice = null;
                mLeftDevice = null;
                mBleScanner.setDeviceNotScan("");
                Log.d("SelectFragment", "new Device Dialog");
                // getInstance is this same activity here; it serves as both the dialog's context
                // and its select callback.
                mDialogScan = new DeviceDialog(getInstance())
                        .setDeviceSelectCallback(getInstance())
                        .setSide(BelvirelBleService.Side.LEFT_SIDE);
                mDialogScan.show();
                Log.d("SelectFragment", "startLeScan");
                mBleScanner.startLeScan(SCAN_PERIOD);
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, BelvirelBleService.Side side, DeviceScanAdapter adapter) {
        // After the left pick, the right dialog is built at once but shown through a post, which
        // is also where the state becomes RIGHT_SELECTING. Meanwhile the scanned list is copied
        // into a new adapter and the left device is marked to avoid, so the right dialog starts
        // with devices already found, without scanning.
        if (side == BelvirelBleService.Side.LEFT_SIDE) {
            mLeftDevice = device;
            // Tells the scanner to skip the left device's address in later scans, such as a rescan
            // for the right side.
            mBleScanner.setDeviceNotScan(device.getAddress());
            mStateSelect = LEFT_SELECTED;
            mDialogScan = new DeviceDialog(this)
                    .setDeviceSelectCallback(this)
                    .setSide(BelvirelBleService.Side.RIGHT_SIDE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStateSelect = RIGHT_SELECTING;
                    mDialogScan.show();
                    mDialogScan.setIsScanning(false);
                }
            });
            DeviceScanAdapter adap = new DeviceScanAdapter(mContext);
            adapter.copy(adap);
            mDialogScan.setAvoidDevice(device);
            mDialogScan.updateAdapter(mContext, adap);
        }
        // The right pick completes selection; the post swaps in the connect GIF and prompt.
        if (side == BelvirelBleService.Side.RIGHT_SIDE) {
            mRightDevice = device;
            mStateSelect = RIGHT_SELECTED;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "connect.gif"));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Log.e("SET GIF", e.getMessage(), e);
                    }
                    mTextRegExplain.setText(R.string.device_connect);
                }
            });
        }
        // Any selection stops the scan, and exceptions from stopping are ignored.
        try {
            mBleScanner.stopLeScan();
        } catch (Exception ignored) {
        }

    }

    /**
     * Cancelling either dialog drops both choices, clears the excluded address, stops scanning and
     * restores the select GIF.
     */
    @Override
    public void onCanceled() {
        mStateSelect = NON;
        mRightDevice = null;
        mLeftDevice = null;
        mBleScanner.setDeviceNotScan("");
        mBleScanner.stopLeScan();
        try {
            mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "select.gif"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("SET GIF", e.getMessage(), e);
        }
    }

    @Override
    public void onRescanStart() {
        Log.d("DEVICE DIALOG", "RESCAN");
        // onScanStart only pushes lists in LEFT_SELECTING, so the flag is what lets a rescan
        // refresh the right-side dialog.
        if (mStateSelect == RIGHT_SELECTING) {
            mIsRightRecanning = true;
        }
        mBleScanner.startLeScan(SCAN_PERIOD);
    }

    @Override
    public void onDestroy() {
        try {
            unbindService(btServiceConn);
        } catch (IllegalArgumentException ignored) {
        }
        super.onDestroy();
    }

    /**
     * The state is set before checkDevice so that onCheckDeviceSuccess accepts the answer. Both
     * buttons are disabled on the main thread, so no new selection or second request can start
     * while the check runs.
     */
    private void startReg() {
        mStateReg = STATE_REGISTRATING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mButtonScan.setEnabled(false);
                mButtonRegDevice.setEnabled(false);
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "connecting.gif"));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }
                mTextRegExplain.setText(R.string.device_connecting);
            }
        });
        mFGBleServiceBinder.checkDevice(mLeftDevice, mRightDevice, REGISTRATION_TIME);
    }

    /**
     * Going back to STATE_ALL_SELECTED makes onCheckDeviceSuccess ignore any further result until
     * the next startReg. The buttons are re-enabled and the failure dialog is shown.
     */
    private void failReg() {
        mStateReg = STATE_ALL_SELECTED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mButtonScan.setEnabled(true);
                mButtonRegDevice.setEnabled(true);
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "connect.gif"));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }
                mTextRegExplain.setText(R.string.device_connect);
                mDialogRegFail.show();
            }
        });

    }

    /**
     * Saves the pair and a starting sync time, resets today's activity record, then shows the
     * connected state and opens MainActivity.
     */
    private void successReg() {
        mStateReg = STATE_RESTRATION_COMPLETE;
        // Sync time is midnight at the start of yesterday: at 15:20 on the 10th, it goes back one
        // day to the 9th and is truncated to 00:00:00.000. The same value is stored as both
        // last-sync days.
        Calendar calSyncTime = Calendar.getInstance();
        calSyncTime.setTimeInMillis(System.currentTimeMillis());
        calSyncTime.add(Calendar.DAY_OF_YEAR, -1);
        calSyncTime.set(Calendar.HOUR_OF_DAY, 0);
        calSyncTime.set(Calendar.MINUTE, 0);
        calSyncTime.set(Calendar.SECOND, 0);
        calSyncTime.set(Calendar.MILLISECOND, 0);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.pref_device), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.pref_device_l), mLeftDevice.getAddress());
        editor.putString(getString(R.string.pref_device_r), mRightDevice.getAddress());
        editor.putString(getString(R.string.pref_device_l_name), mLeftDevice.getName());
        editor.putString(getString(R.string.pref_device_r_name), mRightDevice.getName());
        editor.putLong(getString(R.string.pref_device_last_sync_day), calSyncTime.getTimeInMillis());
        editor.putLong(getString(R.string.pref_device_impulse_last_sync_day), calSyncTime.getTimeInMillis());

        // commit writes synchronously, so the preferences are saved before MainActivity is
        // started.
        editor.commit();

        // Today's midnight is the key for the Realm lookup and the date of the new record.
        Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);

        Realm realm = Realm.getInstance(StateHelper.getRealmConfiguration(this));
        ActivityCount activityCount = realm.where(ActivityCount.class)
                .equalTo("date", calToday.getTime())
                .findFirst();
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calToday.getTime());
        // Today's record is replaced with zero counts; if one already exists, only its goal and
        // goal-success flag carry over.
        if (activityCount == null) {
            activityCount = new ActivityCount(name, calToday.getTime(), 0, 0, (byte) 0, (byte) 0, 0, false);
        } else {
            activityCount = new ActivityCount(name, calToday.getTime(), 0, 0, (byte) 0, (byte) 0, activityCount.getGoal(), activityCount.isSuccessGoal());
        }
        // If the write fails, the transaction is cancelled, and the Realm is closed in either
        // case.
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(activityCount);
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
        }
        realm.close();
        // On the main thread it shows the connected state, unbinds the service, and after 1.5
        // seconds opens MainActivity and finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getAssets(), "connected.gif"));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.e("SET GIF", e.getMessage(), e);
                }
                mTextRegExplain.setText(R.string.device_connected);
                unbindService(btServiceConn);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mContext, MainActivity.class));
                        ConnectionActivity.this.finish();
                    }
                }, 1500);
            }
        });

    }

    /**
     * Shows a dialog that can't be dismissed by back or outside touch; OK goes through
     * mStartDFUOnClickListener, and Deny just closes it, leaving the selection as it was.
     */
    private void upgradeNeed() {
        android.app.AlertDialog upgradeNeedDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.no_bluetooth)
                .setTitle(R.string.dfu_upgrade_needed_title)
                .setCancelable(false)
                .setMessage(R.string.dfu_upgrade_device_selected_message)
                .setPositiveButton(R.string.ok, mStartDFUOnClickListener)
                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        upgradeNeedDialog.show();
    }

    @Override
    public void onScanStart(final DeviceScanAdapter deviceList) {
        Log.i("onScanStart", "Start");
        Log.d("SelectFragment", "onScanStart");
        // A list is pushed into the current dialog only during left selection or a right-side
        // rescan; the first scan is never shown in the right dialog, which got its copied list
        // instead.
        if (mStateSelect == LEFT_SELECTING || mIsRightRecanning) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDialogScan.updateAdapter(ConnectionActivity.getInstance(), deviceList);
                    mDialogScan.setIsScanning(true);
                }
            });
        }
    }

    @Override
    public void onScanEnd(final DeviceScanAdapter deviceList) {
        Log.i("onScanEnd", "End");
        // Posting at the front of the queue makes the scanning indicator stop before other pending
        // UI work.
        if (mIsRightRecanning) {
            mIsRightRecanning = false;
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mDialogScan.setIsScanning(false);
                }
            });
        }
        // The left dialog's scanning indicator is also turned off when the scan ends during left
        // selection.
        if (mStateSelect == LEFT_SELECTING) {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mDialogScan.setIsScanning(false);
                }
            });
        }
    }

    /**
     * Both update callbacks only log; list changes reach the dialog through the adapter passed at
     * onScanStart.
     */
    @Override
    public void onScanUpdated(DeviceScanAdapter deviceList) {
        Log.i(getClass().getCanonicalName(), "updateDevice1 " + deviceList.toString());
    }

    @Override
    public void onScanUpdated(BluetoothDevice device, int rssi) {
        Log.i(getClass().getCanonicalName(), "updateDevice2 " + device.getName() + " " + device.getAddress() + " " + rssi);
    }

    @Override
    public void onCheckDeviceSuccess(boolean state) {
        // A result arriving outside registration, for example after failReg, is ignored.
        if (mStateReg == STATE_REGISTRATING) {
            if (!state) {
                failReg();
            } else {
                successReg();
            }
        }
    }

    /**
     * Handles the Bluetooth-off dialog: Cancel closes it, and OK opens the system Bluetooth
     * settings and then closes it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(40);
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Intent setting = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(setting);
                dialog.dismiss();
                break;
            default:
                throw new IllegalStateException("what the button?");
        }
    }

    /**
     * Back presses are handled entirely by BackButtonPressHandler, and super.onBackPressed is
     * never called here.
     */
    @Override
    public void onBackPressed() {
        mBackButtonPress.onBackPressed();
        Log.i("BackButton", "Pressed, exit");
    }


}
