/*
 * Lets the user pick a left and a right Bluetooth LE device from scan dialogs, checks them through
 * the BLE service, and on success stores them as the registered pair before moving on to the
 * tracking screen. Pressing bt_select opens the left DeviceDialog and starts a scan. Picking a
 * left device excludes it from later scans and opens a right dialog filled from the left list.
 * Pressing bt_connect then either offers a firmware upgrade or calls checkDevice, whose answer
 * arrives in onCheckDeviceSuccess. The two state ints, the chosen devices and mDialogScan are
 * shared by the scan and dialog callbacks, and all view changes are posted through mHandler.
 */
package com.belvirel.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.DFUActivity;
import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BleScanCallback;
import com.belvirel.BluetoothLE.BleScanner;
import com.belvirel.BluetoothLE.DeviceDialog;
import com.belvirel.BluetoothLE.DeviceScanAdapter;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.BluetoothLE.BelvirelBleService.Side;
import com.belvirel.DataBase.ActivityCount;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.R;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Receives four kinds of events: scanner results, clicks on the two buttons, clicks in the
 * Bluetooth-off dialog, and picks or cancels from DeviceDialog. Registering with the service
 * binder in onCreate is what routes onCheckDeviceSuccess here.
 */
public class DeviceSelectFragment extends BTBaseFragment implements BleScanCallback,
        View.OnClickListener, DialogInterface.OnClickListener, DeviceDialog.DeviceSelectCallback {

    /**
     * Only STATE_REGISTRATING lets onCheckDeviceSuccess act. startReg sets it, failReg drops it
     * back to STATE_ALL_SELECTED, and successReg sets STATE_RESTRATION_COMPLETE.
     */
    private int mStateReg;
    private static final int STATE_NON = 0;
    private static final int STATE_ALL_SELECTED = 1;
    private static final int STATE_REGISTRATING = 2;
    private static final int STATE_RESTRATION_COMPLETE = 3;

    /**
     * LEFT_SELECTING makes onScanStart and onScanEnd drive the open dialog. RIGHT_SELECTING only
     * matters to onRescanStart, which uses it to set mIsRightRescanning.
     */
    private int mStateSelect;
    private static final int NON = 0;
    private static final int RIGHT_SELECTING = 1;
    private static final int RIGHT_SELECTED = 2;
    private static final int LEFT_SELECTING = 3;
    private static final int LEFT_SELECTED = 4;

    private FrameLayout mButtonRegDevice;
    private GifImageView mButtonScan;
    private TextView mTextRegButton;
    private TextView mTextRegExplain;
    private AlertDialog mDialogRegFail;

    /**
     * These are filled by onDeviceSelected. bt_select and onCanceled clear both, and registration
     * refuses to start unless both are non-null.
     */
    private BluetoothDevice mLeftDevice = null;
    private BluetoothDevice mRightDevice = null;

    private BleScanner mBleScanner;
    private Handler mHandler;

    /**
     * Starts true and is cleared in onCreate when either stored address is empty. While true,
     * bt_connect unregisters the pair and bt_select is refused with a toast.
     */
    public boolean mIsReg = true;

    private static final int REQUEST_ENABLE_BT = 400;
    private MainActivity mMainActivity;
    /**
     * Set only when the user rescans inside the right dialog. It lets onScanStart refill that
     * dialog even though mStateSelect is not LEFT_SELECTING, and onScanEnd clears it.
     */
    private boolean mIsRightRescanning;

    /**
     * Passed unchanged to every startLeScan call.
     */
    private static final int SCAN_PERIOD = 10000;
    /**
     * A device whose name ends with this suffix sends bt_connect to the firmware upgrade dialog
     * instead of registration.
     */
    private static final String UPGRADE_STRING = "UPGRADE";

    /**
     * Handed to checkDevice as its time limit.
     */
    private static final int REGISTRATION_TIME = 20000;
    private OnFragmentInteractionListener mListener;
    private DeviceDialog mDialogScan;

    /**
     * Supplies the binder that MainActivity holds statically.
     */
    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        return MainActivity.mFGBleServiceBinder;
    }

    /**
     * The argument bundle stays empty, and nothing in this class reads it.
     */
    public static DeviceSelectFragment newInstance() {
        DeviceSelectFragment fragment = new DeviceSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = MainActivity.getInstance();
        // Without this registration the service's check result would never reach
        // onCheckDeviceSuccess, and registration would hang in STATE_REGISTRATING.
        mFGBleServiceBinder.registerCallback(this);
        // A no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread. That lets scanner and service callbacks post view updates safely.
        mHandler = new Handler();
        mStateSelect = STATE_NON;
        mStateReg = STATE_NON;

        mBleScanner = new BleScanner(getContext(), this);
        mBleScanner.setStartWith("FG");
        // Inherited flag raised for the fragment's lifetime and lowered again in onDestroy.
        isDeviceSelecting = true;

        // A registration counts only if both addresses are stored. If either one is empty, the
        // user has to pick both devices again.
        if (MainActivity.mDevicePref.getString(getString(R.string.pref_device_r), "").isEmpty()
                || MainActivity.mDevicePref.getString(getString(R.string.pref_device_l), "").isEmpty())
            mIsReg = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_select, container, false);
        MainActivity.setTitle(getString(R.string.title_fragment_device));

        mButtonRegDevice = (FrameLayout) view.findViewById(R.id.bt_connect);
        mButtonScan = (GifImageView) view.findViewById(R.id.bt_select);
        mTextRegButton = (TextView) view.findViewById(R.id.bt_conn_text);
        mTextRegExplain = (TextView) view.findViewById(R.id.device_text);

        // Every GIF load failure is logged to Crashlytics and leaves the previous image in place,
        // so a missing asset never stops the screen from working.
        try {
            mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "select.gif"));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Log.e("SET GIF", ex.getMessage(), ex);
        }

        mTextRegExplain.setText(R.string.device_select);

        // A stored pair shows the connected state, and the main button becomes a disconnect
        // button.
        if (mIsReg) {
            try {
                mButtonScan.setImageDrawable(new GifDrawable(getActivity().getAssets(), "connected.gif"));
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                Log.e("SET GIF", ex.getMessage(), ex);
            }

            mTextRegButton.setText(R.string.disconn);
            mTextRegExplain.setText(R.string.device_connected);

        } else {
            try {
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getActivity().getAssets(), "select.gif"));
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    Log.e("SET GIF", ex.getMessage(), ex);
                }
                mTextRegButton.setText(R.string.connect);
                mTextRegExplain.setText(R.string.device_select);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                Log.e("SET GIF", ex.getMessage(), ex);
            }
        }

        // When Bluetooth is off, a dialog is shown. Its OK button opens the system Bluetooth
        // settings through onClick(DialogInterface, int).
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Log.d("Bluetooth", "OFF");
            AlertDialog noBTDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.no_bluetooth)
                    .setMessage(R.string.plz_on_bluetooth)
                    .setNegativeButton(R.string.cancel, this)
                    .setPositiveButton(R.string.ok, this)
                    .create();
            noBTDialog.show();
        }

        // Built once here and shown again on every failed registration by failReg.
        mDialogRegFail = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.ok, null)
                .setView(R.layout.dialog_conn_fail)
                .create();

        // Both buttons share onClick(View), which tells them apart by view id.
        mButtonRegDevice.setOnClickListener(this);
        mButtonScan.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //ble bluetooth setting activity end
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any result other than RESULT_OK for REQUEST_ENABLE_BT finishes the host
                // activity.
                if (resultCode != Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A 40 ms vibration gives touch feedback for both buttons.
        vibrator.vibrate(40);
        switch (v.getId()) {
            case R.id.bt_connect:
                // Unregistering writes empty strings for both stored addresses, which makes the
                // check in onCreate report no registration next time. It also clears the scanner's
                // exclusion, closes the BLE link and resets the button text and image.
                if (mIsReg) {
                    try {
                        SharedPreferences devicePref = getActivity()
                                .getSharedPreferences(getString(R.string.pref_device)
                                        , Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = devicePref.edit();
                        editor.putString(getString(R.string.pref_device_l), "");
                        editor.putString(getString(R.string.pref_device_r), "");
                        editor.commit();
                        mBleScanner.setDeviceNotScan("");
                        mFGBleServiceBinder.closeBle();
                        try {
                            mButtonScan.setImageDrawable(new GifDrawable(getActivity().getAssets(), "select.gif"));
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            Log.e("SET GIF", ex.getMessage(), ex);
                        }
                        mTextRegButton.setText(R.string.connect);
                        mTextRegExplain.setText(R.string.device_connect);
                        Toast.makeText(getActivity(), "등록 해제되었습니다.", Toast.LENGTH_SHORT).show();
                        mIsReg = false;
                    } catch (Exception ex) {

                    }
                } else {
                    // Both sides must be picked first. A single picked device only triggers a
                    // toast.
                    if (mLeftDevice == null || mRightDevice == null)
                        Toast.makeText(getContext(), getString(R.string.plz_select_devices), Toast.LENGTH_SHORT).show();
                    else {

                        Log.d("DSF", "Left - Address:" + mLeftDevice.getAddress() + "  Name:" + mLeftDevice.getName() +
                                "Right - Address:" + mRightDevice.getAddress() + "  Name:" + mRightDevice.getName());

                        // If either name carries the upgrade suffix, registration is never
                        // started. The user can only accept the upgrade or dismiss the dialog.
                        if (mLeftDevice.getName().endsWith(UPGRADE_STRING) || mRightDevice.getName().endsWith(UPGRADE_STRING)) {
                            upgradeNeed();
                        } else {
                            startReg();
                        }
                    }
                }
                break;
            case R.id.bt_select:
                if (mIsReg) {
                    Toast.makeText(getActivity(), getString(R.string.plz_device_disconn), Toast.LENGTH_LONG).show();
                } else {
                    // Each press starts a fresh selection from the left side, dropping earlier
                    // picks and the excluded address. Because the state is LEFT_SELECTING, the
                    // scan results arriving in onScanStart fill this dialog.
                    mStateSelect = LEFT_SELECTING;
                    mRightDevice = null;
                    mLeftDevice = null;
                    mBleScanner.setDeviceNotScan("");

                    Log.d("SelectFragment", "new Device Dialog");
                    mDialogScan = new DeviceDialog(getContext())
                            .setDeviceSelectCallback(this)
                            .setSide(Side.LEFT_SIDE);

                    mDialogScan.show();

                    Log.d("SelectFragment", "startLeScan");
                    mBleScanner.startLeScan(SCAN_PERIOD);

                }
                break;
        }
    }

    @Override
    public void onDeviceSelected(BluetoothDevice device, Side side, DeviceScanAdapter adapter) {
        // Excluding the left address from later scans keeps it from showing up as a candidate for
        // the right side.
        if (side == Side.LEFT_SIDE) {
            mLeftDevice = device;
            mBleScanner.setDeviceNotScan(device.getAddress());
            mStateSelect = LEFT_SELECTED;
            mDialogScan = new DeviceDialog(getContext())
                    .setDeviceSelectCallback(this)
                    .setSide(Side.RIGHT_SIDE);
            // Posting defers showing the right dialog until the current dialog callback has
            // returned. RIGHT_SELECTING is set in the same runnable, so plain scan results no
            // longer refill the dialog.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStateSelect = RIGHT_SELECTING;
                    mDialogScan.show();
                    mDialogScan.setIsScanning(false);
                }
            });

            // The right dialog gets a fresh adapter, filled through copy from the left dialog's
            // list, with the left device marked to avoid. It can therefore list the remaining
            // devices without a new scan, which is why its spinner is turned off.
            DeviceScanAdapter adap = new DeviceScanAdapter(getContext());
            adapter.copy(adap);
            mDialogScan.setAvoidDevice(device);
            mDialogScan.updateAdapter(getContext(), adap);
        }

        // Picking the right device only updates the screen. The user must press bt_connect to
        // start registration.
        if (side == Side.RIGHT_SIDE) {
            mRightDevice = device;
            mStateSelect = RIGHT_SELECTED;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "connect.gif"));
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        Log.e("SET GIF", ex.getMessage(), ex);
                    }
                    mTextRegExplain.setText(R.string.device_connect);
                }
            });
        }

        // The running scan is stopped after either pick, and any failure while stopping it is
        // ignored.
        try {
            mBleScanner.stopLeScan();
        } catch (Exception e2) {
        }
    }

    /**
     * Cancelling either dialog discards both picks, so the user always starts again from the left
     * side.
     */
    @Override
    public void onCanceled() {
        mStateSelect = NON;
        mRightDevice = null;
        mLeftDevice = null;
        mBleScanner.setDeviceNotScan("");
        mBleScanner.stopLeScan();

        try {
            mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "select.gif"));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Log.e("SET GIF", ex.getMessage(), ex);
        }
    }

    @Override
    public void onRescanStart() {
        Log.d("DEVICE DIALOG", "RESCAN");
        // During right selection, rescan results only reach the dialog through this flag. During
        // left selection, LEFT_SELECTING already routes them there.
        if (mStateSelect == RIGHT_SELECTING)
            mIsRightRescanning = true;
        mBleScanner.startLeScan(SCAN_PERIOD);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posting checkDeviceReg lets it run after the fragment has been torn down.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.checkDeviceReg();
            }
        });
        isDeviceSelecting = false;
    }

    /**
     * The state is set before checkDevice so the result is accepted whenever it arrives. Both
     * buttons are disabled while checking, which stops a second start or a new selection
     * mid-check.
     */
    private void startReg() {
        mStateReg = STATE_REGISTRATING;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mButtonScan.setEnabled(false);
                mButtonRegDevice.setEnabled(false);
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "connecting.gif"));
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    Log.e("SET GIF", ex.getMessage(), ex);
                }
                mTextRegExplain.setText(R.string.device_connecting);


            }
        });
        mFGBleServiceBinder.checkDevice(mLeftDevice, mRightDevice, REGISTRATION_TIME);
    }

    /**
     * Falling back to STATE_ALL_SELECTED keeps both chosen devices, so the user can press
     * bt_connect again without picking them anew.
     */
    private void failReg() {
        mStateReg = STATE_ALL_SELECTED;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mButtonScan.setEnabled(true);
                mButtonRegDevice.setEnabled(true);
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "connect.gif"));
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    Log.e("SET GIF", ex.getMessage(), ex);
                }
                mTextRegExplain.setText(R.string.device_connect);
                mDialogRegFail.show();
            }
        });
    }

    /**
     * Runs on the thread that delivered onCheckDeviceSuccess. Preferences and Realm are written
     * directly there, and only the view changes are posted to mHandler.
     */
    private void successReg() {
        mStateReg = STATE_RESTRATION_COMPLETE;

        // Gives midnight at the start of the previous day. For example, at 14:30 on any day the
        // stored value is 00:00:00.000 of the day before.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(System.currentTimeMillis());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);

        SharedPreferences devicePref = getContext().getSharedPreferences(getString(R.string.pref_device)
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = devicePref.edit();

        editor.putString(getString(R.string.pref_device_l), mLeftDevice.getAddress());
        editor.putString(getString(R.string.pref_device_r), mRightDevice.getAddress());
        editor.putString(getString(R.string.pref_device_l_name), mLeftDevice.getName());
        editor.putString(getString(R.string.pref_device_r_name), mRightDevice.getName());

        // Both sync markers get this same midnight value.
        editor.putLong(getString(R.string.pref_device_last_sync_day), yesterday.getTimeInMillis());
        editor.putLong(getString(R.string.pref_device_impulse_last_sync_day), yesterday.getTimeInMillis());

        // commit writes synchronously, so the stored pair is in place before StateHelper and the
        // next screen use it.
        editor.commit();
        StateHelper.setFirstComm(true);
        StateHelper.setLeftAddress(mLeftDevice.getAddress());
        StateHelper.setRightAddress(mRightDevice.getAddress());

        Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);

        Realm mRealm = Realm.getInstance(StateHelper.getRealmConfiguration(getContext()));

        // The query matches only a record whose date is exactly today's local midnight. A record
        // saved with any other time of day is not found, and a zeroed one is written instead.
        ActivityCount activityCount = mRealm.where(ActivityCount.class).equalTo("date", calToday.getTime()).findFirst();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calToday.getTime());

        // Reset today's counts, keeping any existing goal
        if (activityCount == null) {
            activityCount = new ActivityCount(today, calToday.getTime(), 0, 0, (byte) 0, (byte) 0, 0, false);
        } else {
            activityCount = new ActivityCount(today, calToday.getTime(), 0, 0, (byte) 0, (byte) 0, activityCount.getGoal(), activityCount.isSuccessGoal());
        }

        // copyToRealmOrUpdate replaces any stored record that has the same primary key. Cancelling
        // on failure keeps the Realm from being closed while still inside a transaction.
        try {
            mRealm.beginTransaction();
            mRealm.copyToRealmOrUpdate(activityCount);
            mRealm.commitTransaction();
        } catch (Exception e) {
            mRealm.cancelTransaction();
        }

        mRealm.close();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mButtonScan.setImageDrawable(new GifDrawable(getContext().getAssets(), "connected.gif"));
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    Log.e("SET GIF", ex.getMessage(), ex);
                }
                mTextRegExplain.setText(R.string.device_connected);

                // The connected image stays visible for 1500 ms before the screen switches to
                // TrackingFragment.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.setFrag(getFragmentManager(), TrackingFragment.newInstance());
                    }
                }, 1500);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Denying only closes it and keeps both
     * picks, so the user can reselect or try again.
     */
    private void upgradeNeed() {
        android.app.AlertDialog upgradeNeedDialog = new android.app.AlertDialog.Builder(getContext())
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
                }).create();

        upgradeNeedDialog.show();
    }

    /**
     * On OK, the addresses and names of both devices are stored for the upgrade. A name with the
     * upgrade suffix has the suffix cut off before storing. After 500 ms it launches
     * DFUActivity and finishes the host activity.
     */
    DialogInterface.OnClickListener mStartDFUOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(40);
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    StateHelper.setLeftDFUAddress(mLeftDevice.getAddress());
                    if (mLeftDevice.getName().endsWith(UPGRADE_STRING))
                        StateHelper.setLeftDFUName(mLeftDevice.getName().replaceFirst("-?" + UPGRADE_STRING + "$", ""));
                    else StateHelper.setLeftDFUName(mLeftDevice.getName());
                    StateHelper.setRightDFUAddress(mRightDevice.getAddress());
                    if (mRightDevice.getName().endsWith(UPGRADE_STRING))
                        StateHelper.setRightDFUName(mRightDevice.getName().replaceFirst("-?" + UPGRADE_STRING + "$", ""));
                    else StateHelper.setRightDFUName(mRightDevice.getName());
                    dialog.dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getContext(), DFUActivity.class));
                            getActivity().finish();
                        }
                    }, 500);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                default:
                    throw new IllegalStateException("what the button?");
            }
        }
    };

    /**
     * Handles only the Bluetooth-off dialog. OK opens the system Bluetooth settings, Cancel closes
     * the dialog, and any other button value throws.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent setting = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(setting);
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;

            default:
                throw new IllegalStateException("what the button?");
        }
    }

    /**
     * Does nothing while mListener is null, and onDetach always sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback contract for forwarding a Uri through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //===================Ble==============================//
    @Override
    public void onScanStart(final DeviceScanAdapter deviceList) {
        Log.i("onScanStart", "Start");
        Log.d("SelectFragment", "onScanStart");
        // Scan results refresh the open dialog only during left selection or a right-side rescan.
        // During plain right selection the dialog keeps the copied list it was given.
        if (mStateSelect == LEFT_SELECTING || mIsRightRescanning) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDialogScan.updateAdapter(getContext(), deviceList);
                    mDialogScan.setIsScanning(true);
                }
            });
        }
    }

    /**
     * postAtFrontOfQueue makes the spinner stop run ahead of runnables already waiting on the main
     * thread. The rescan flag is cleared right away so later scans no longer feed the right
     * dialog.
     */
    @Override
    public void onScanEnd(DeviceScanAdapter deviceList) {
        Log.i("onScanEnd", "End");
        if (mIsRightRescanning) {
            mIsRightRescanning = false;
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mDialogScan.setIsScanning(false);
                }
            });
        }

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
     * Both onScanUpdated overloads only log, and the dialog lists change solely through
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

    /**
     * A result outside STATE_REGISTRATING is ignored, for example one arriving after success has
     * already been handled. False calls failReg and true calls successReg.
     */
    @Override
    public void onCheckDeviceSuccess(boolean state) {
        if (mStateReg == STATE_REGISTRATING) {
            if (!state) {
                failReg();
            } else {
                successReg();
            }
        }
    }
}
