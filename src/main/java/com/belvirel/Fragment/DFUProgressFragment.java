/*
 * Runs a firmware upload to one side's Bluetooth device through the Nordic DFU library and shows
 * its progress. A small state machine in mState moves from STATE_START to STATE_SCANED when a scan
 * finds the exact MAC, then to STATE_INITING once communication is ready and an upgrade request is
 * sent. When the device is seen again with a name ending in "UPGRADE", it moves to STATE_INITED
 * and DFU starts. The BLE scanner callbacks and connection callbacks drive these steps, while a
 * 30-second Timer and onDestroy can move the state to STATE_ERROR. Connection work is delegated to
 * the static FragmentBluetoothCallback, which must be set first.
 */
package com.belvirel.Fragment;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirel.Activities.MainActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.BluetoothLE.OldBLEScanner;
import com.belvirel.Helper.Adapters.DeviceScanAdapter;
import com.belvirel.Helper.Callback.BluetoothCallback;
import com.belvirel.Helper.Callback.FragmentBluetoothCallback;
import com.belvirel.Helper.Callback.ScanBluetoothCallback;
import com.belvirel.Helper.DFU.DfuService;
import com.belvirel.Helper.UI.BTBaseFragment;
import com.belvirel.R;

import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Receives connection and communication events through BluetoothCallback and scan results through
 * ScanBluetoothCallback, and reacts to both only for its own mSide.
 */
public class DFUProgressFragment extends BTBaseFragment implements BluetoothCallback, ScanBluetoothCallback {
    private static final String TAG = "DFUProgressFragment";

    private static final String EXTRA_URI = "uri";
    public int SELECT_FILE_REQ = 0;
    public int SELECT_INIT_FILE_REQ = 1;

    /**
     * Bundle keys used only by onSaveInstanceState.
     */
    private static final String DATA_FILE_TYPE = "file_type";
    private static final String DATA_FILE_TYPE_TMP = "file_type_tmp";
    private static final String DATA_FILE_PATH = "file_path";
    private static final String DATA_FILE_STREAM = "file_stream";
    private static final String DATA_INIT_FILE_PATH = "init_file_path";
    private static final String DATA_INIT_FILE_STREAM = "init_file_stream";
    private static final String DATA_DEVICE = "device";
    private static final String DATA_STATUS = "status";

    /**
     * Argument keys: onCreate reads the side and the target MAC from the fragment arguments under
     * these names.
     */
    public static final String DEVICE_MAC = "BelviRel_Device_Mac";
    public static final String SIDE = "BelviRel_Side";

    private TextView mTextDeviceInfo;
    private TextView mTextLabelDeviceInfo;
    private TextView mTextPercentage;
    private TextView mTextUploading;

    private int mFileType;
    private int mFileTypeTmp;
    private String mFilePath;
    private Uri mFileStreamUri;
    private String mInitFilePath;
    private Uri mInitFileStreamUri;

    private BluetoothDevice mDevice;
    private ProgressBar mProgressBar;
    private boolean mStatusOk;

    private int mSide;
    private String mDeviceMac;

    private BluetoothDevice mSelectedDevice;

    private Timer mInitingTimer;

    /**
     * Read and written from the main thread and from the Timer thread; markInited, onInitTimeout
     * and onDestroy change it inside synchronized blocks on this instance.
     */
    private int mState;
    OldBLEScanner mBLEScanner;

    /**
     * Normal order is START, SCANED, INITING, INITED; onScanEnd can send INITING back to START,
     * and onScanUpdated can reset any state except INITED to SCANED.
     */
    private static final int STATE_START            = 0;
    private static final int STATE_SCANED           = 1;
    private static final int STATE_INITING          = 2;
    private static final int STATE_INITED           = 3;
    /**
     * 255 marks a terminal state reached through onInitTimeout or onDestroy. No code path leaves it.
     */
    private static final int STATE_ERROR            = 255;

    /**
     * Both listeners are static, so every instance shares them and the last setter call wins.
     */
    private static DfuEventListener mDfuEventListener;
    private static FragmentBluetoothCallback mFragmentBluetoothCallback;
    /**
     * onDfuError also arrives with a null address, zeros and a null message when the 30-second
     * init timer expires before STATE_INITED.
     */
    public static interface DfuEventListener {
        void onDfuComplete(String address);
        void onDfuError(String address, int error, int errorType, String message);
    }

    @Override
    protected BelvirelBleService.LocalBinder getBinder() {
        // Uses the binder held statically by MainActivity, not one bound by this fragment.
        return MainActivity.mFGBleServiceBinder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 if SIDE is missing, which setGUI shows as the left device.
        mSide = getArguments().getInt(SIDE);
        mDeviceMac = getArguments().getString(DEVICE_MAC);
        // Registered here and unregistered in onDestroy, so progress events reach this instance
        // for its whole lifetime, even while no view exists.
        DfuServiceListenerHelper.registerProgressListener(getContext(), mDfuProgressListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_dfu_progress, container, false);
        setGUI(view);
        mBLEScanner = new OldBLEScanner(getContext(), this);

        // When communication is already up, a device whose name ends in "UPGRADE" is simply
        // disconnected so the scan can find it again and trigger DFU; otherwise the upgrade
        // request is sent at once. Both branches enter STATE_INITING.
        if (isCommuReady()){
            if (getDevice().getName().endsWith("UPGRADE")){
                mState = STATE_INITING;
                disconnDevice();
            } else {
                mState = STATE_INITING;
                sendUpgradeInitReq();
            }
        } else {
            mState = STATE_START;
            disconnDevice();
        }

        // The 30-second init deadline covers every retry below; a 10-second scan starts and is
        // restarted from onScanEnd.
        startInitingTimer(30 * 1000);
        mBLEScanner.startLeScan(10 * 1000);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed and the timer cancelled before the state is forced to
        // STATE_ERROR, which makes a late markInited return false and stops DFU from starting.
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), mDfuProgressListener);
        cancelInitingTimer();
        synchronized (this) {
            mState = STATE_ERROR;
        }
        if (mBLEScanner != null) {
            mBLEScanner.stopLeScan();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(DATA_FILE_TYPE, mFileType);
        outState.putInt(DATA_FILE_TYPE_TMP, mFileTypeTmp);
        outState.putString(DATA_FILE_PATH, mFilePath);
        outState.putParcelable(DATA_FILE_STREAM, mFileStreamUri);
        outState.putString(DATA_INIT_FILE_PATH, mInitFilePath);
        outState.putParcelable(DATA_INIT_FILE_STREAM, mInitFileStreamUri);
        outState.putParcelable(DATA_DEVICE, mDevice);
        outState.putBoolean(DATA_STATUS, mStatusOk);
    }

    private void setGUI(View view){
        mTextLabelDeviceInfo = (TextView) view.findViewById(R.id.tv_deviceinfo_label);
        mTextPercentage = (TextView) view.findViewById(R.id.tv_dfu_percentage);
        mTextUploading = (TextView) view.findViewById(R.id.tv_dfu_uploading);
        mProgressBar = (ProgressBar) view.findViewById(R.id.dfu_progressBar);
        // Any side other than 0 is labelled as the right device.
        if (mSide == 0)
            mTextLabelDeviceInfo.setText("Updating LeftDeivce...");
        else
            mTextLabelDeviceInfo.setText("Updating RightDeivce...");
        mTextUploading.setText(R.string.dfu_initing);
    }

    /**
     * Starts the DFU Service
     */
    void startDFU() {
        Log.d(getClass().getCanonicalName() + " side:"+mSide, "startDFU:");
        try {
            // The DFU service connects by address on its own; keep-bond false means the bond is
            // not kept after the update.
            final DfuServiceInitiator starter = new DfuServiceInitiator(mDevice.getAddress())
                    .setDeviceName(mDevice.getName())
                    .setKeepBond(false);
            Log.d(getClass().getCanonicalName() + " side:"+mSide, "startDFU: Address:" +mDevice.getAddress() + "  Name:" + mDevice.getName());
            // The firmware image is a raw resource bundled with the app, and no init packet is
            // sent.
            starter.setBinOrHex(4, R.raw.btop_f100_app_v1_1_0).setInitFile(null, null);
            starter.start(getActivity(), DfuService.class);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Bluetooth Callback -----------------------------------------------------------------------
    @Override
    public void onConnectionStateChanged(int state) {
    }

    @Override
    public void onCommunicationStateChanged(int state){
        // do nothing
    }

    @Override
    public void onCommunicationStateChanged(int side, boolean state) {
        Log.d(getClass().getCanonicalName() + " side:"+mSide, "onCommunicationStateChanged:" +
                "  side:" + side +
                "  state:" + state);
        // Events for the other side are ignored because both sides share the same callback source.
        if (side == mSide) {
            if (state){
                // A connection that becomes ready after the exact-MAC match sends the upgrade
                // request and scans again, so the rebooted "UPGRADE" advertisement can be seen.
                if (mState == STATE_SCANED){
                    mState = STATE_INITING;
                    sendUpgradeInitReq();
                    mBLEScanner.startLeScan(10 * 1000);
                }
            } else {
                // On loss of communication before INITED, the scan is restarted so the device can
                // be found again; in INITED or ERROR nothing happens.
                if ((mState == STATE_START) ||
                    (mState == STATE_SCANED) ||
                    (mState == STATE_INITING)){
                    mBLEScanner.startLeScan(10 * 1000);
                }
            }
        }
    }

    @Override
    public void onSDCPDataReceived(byte[] sdcpData, int side) {
        // do nothing
    }

    @Override
    public void onSDCPDataSend(byte[] data, int side) {
    }

    @Override
    public void onConnectionStateChanged(int side, boolean state) {
        // do nothing
    }

    @Override
    public void onUpgradeNeed(int side) {
        // do nothing
    }

    @Override
    public void onScanEnd(DeviceScanAdapter deviceList){
        Log.d(TAG + mSide, "onScanEnd");
        // A scan that ended without a match in START just scans again for another 10 seconds.
        if (mState == STATE_START){
            mBLEScanner.startLeScan(10 * 1000);
        } else if (mState == STATE_INITING){
            if (isCommuReady()){
                sendUpgradeInitReq();
            } else {
                disconnDevice();
                mState = STATE_START;
                mBLEScanner.startLeScan(10 * 1000);
            }
        }
    }
    @Override
    public void onScanStart(DeviceScanAdapter deviceList){
    }

    @Override
    public void onScanUpdated(DeviceScanAdapter deviceList) {

    }

    @Override
    public void onScanUpdated(BluetoothDevice device, int rssi) {
        Log.d(TAG + mSide, "onScanUpdated");
        String endString = "UPGRADE";
        Log.d(TAG + mSide, "11111111111111" + "  Address:" + device.getAddress() + "  Name:" + device.getName());
        // Compares 11 characters from index 6 of both strings; for "AA:BB:CC:DD:EE:FF" that is
        // "CC:DD:EE:FF", so the first two octets may differ, and a shorter mDeviceMac gives false.
        if (device.getAddress().regionMatches(6, mDeviceMac, 6, 11)
                && (device.getName() != null && device.getName().endsWith(endString))
                && markInited()){
            Log.d(TAG + mSide, "222222222222" + "  Address:" + device.getAddress() + "  Name:" + device.getName());
            cancelInitingTimer();
            // The text change is posted to the main looper because this callback may not run on
            // the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    mTextUploading.setText(R.string.dfu_init_completed);
                }
            });
            mDevice = device;
            // The scan stops before DFU starts so no further scan results arrive while the upload
            // runs.
            mBLEScanner.stopLeScan();
            startDFU();
        }
        // This check is skipped once the branch above has started DFU. Otherwise an exact address
        // match moves the state back to STATE_SCANED and reconnects.
        if (mState != STATE_INITED && device.getAddress().equals(mDeviceMac)){
            mState = STATE_SCANED;
            mBLEScanner.stopLeScan();
            mDevice = device;
            connDevice();
        }
        Log.d(TAG + mSide, "4444444444444444" + "  Address:" + device.getAddress() + "  Name:" + device.getName());
    }

    // Self Callback -----------------------------------------------------------------------
    boolean connDevice(){
        Log.d(TAG + mSide, "connDevice");
        if (mDevice == null) {
            return false;
        }
        // mFragmentBluetoothCallback must have been set through setFragmentBluetoothCallback
        // before any of these helpers run.
        mFragmentBluetoothCallback.connDevice(mDevice, mSide);
        return true;
    }

    void disconnDevice(){
        Log.d(TAG + mSide, "disconnDevice");
        mFragmentBluetoothCallback.disconnDevice(mSide);
    }

    boolean isConnected(){
        Log.d(TAG + mSide, "isConnected");
        return mFragmentBluetoothCallback.isConnected(mSide);
    }

    boolean isCommuReady(){
        Log.d(TAG + mSide, "isCommuReady");
        return mFragmentBluetoothCallback.isCommReady(mSide);
    }

    BluetoothDevice getDevice(){
        Log.d(TAG + mSide, "getDevice");
        return mFragmentBluetoothCallback.getBLEDevice(mSide);
    }

    void sendUpgradeInitReq(){
        Log.d(TAG + ":" + mSide, "sendUpgradeInitReq");
        mFragmentBluetoothCallback.sendUpgradeInitReq(mSide);
    }

    /**
     * Static setter; the listener applies to all instances, including one created later.
     */
    public static void setDfuCompleteListener(DfuEventListener dfuEventListener) {
        mDfuEventListener = dfuEventListener;
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView already calls
     * isCommuReady and disconnDevice.
     */
    public static void setFragmentBluetoothCallback(FragmentBluetoothCallback fragmentBluetoothCallback) {
        mFragmentBluetoothCallback = fragmentBluetoothCallback;
    }

    // DFU Listener ---------------------------------------------------------------------------
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.i(getActivity().getClass().getCanonicalName(), "onDeviceConnecting:");
            mProgressBar.setIndeterminate(true);
            mTextPercentage.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.i(getActivity().getClass().getCanonicalName(), "onDfuProcessStarting:");
            mProgressBar.setIndeterminate(true);
            mTextPercentage.setText(R.string.dfu_status_starting);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.i(getActivity().getClass().getCanonicalName(), "onEnablingDfuMode:");
            mProgressBar.setIndeterminate(true);
            mTextPercentage.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.i("" + getActivity().getClass().getCanonicalName(), "onFirmwareValidating:");
            mProgressBar.setIndeterminate(true);
            mTextPercentage.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.i("" + getActivity().getClass().getCanonicalName(), "onDeviceDisconnecting:");
            mProgressBar.setIndeterminate(true);
            mTextPercentage.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.i("" + getActivity().getClass().getCanonicalName(), "onDfuCompleted:");
            mTextPercentage.setText(R.string.dfu_status_completed);
            // After 200 ms the DFU notification is cancelled and the completion is reported with
            // the device address.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                    if (mDfuEventListener != null) {
                        mDfuEventListener.onDfuComplete(deviceAddress);
                    }
                }
            }, 200);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.i( "" + getActivity().getClass().getCanonicalName(), "onDfuAborted:");
            mTextPercentage.setText(R.string.dfu_status_aborted);
            // An abort only cancels the notification; mDfuEventListener is not told.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed,
                                      final float avgSpeed, final int currentPart, final int partsTotal) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(percent);
            mTextPercentage.setText(percent + "%");
            // With partsTotal 2 and currentPart 1 the part-numbered text is used; a single-part
            // upload gets the plain uploading text.
            if (partsTotal > 1)
                mTextUploading.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            else
                mTextUploading.setText(R.string.dfu_status_uploading);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // The toast shows first; the error is passed on 200 ms later, after the notification
            // is cancelled.
            showErrorMessage(message);
            Log.i("" + getActivity().getClass().getCanonicalName(), "onError: "+" \n"+message);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(283);
                    if (mDfuEventListener != null) {
                        mDfuEventListener.onDfuError(deviceAddress, error, errorType, message);
                    }
                }
            }, 200);
        }
    };

    private void showErrorMessage(final String message) {
        showToast("Upload failed: " + message);
    }

    private void showToast(final int messageResId) {
        Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels any earlier timer before scheduling a new one, so only one timeout is ever pending;
     * the task runs on the Timer's own thread.
     */
    private void startInitingTimer(int timeout) {
        if (mInitingTimer != null){
            try{
                mInitingTimer.cancel();
            } catch (Exception ex){

            }
        }
        mInitingTimer = new Timer();
        mInitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onInitTimeout();
            }
        }, timeout);
    }

    /**
     * Synchronized with onInitTimeout and onDestroy, so either DFU starts or the error path wins,
     * never both.
     */
    private synchronized boolean markInited() {
        if (mState == STATE_ERROR) {
            return false;
        }
        mState = STATE_INITED;
        return true;
    }

    private void cancelInitingTimer() {
        if (mInitingTimer != null){
            try{
                mInitingTimer.cancel();
            } catch (Exception ex){
            }
        }
    }

    /**
     * Runs on the Timer thread; returns quietly when init already finished, otherwise marks the
     * fragment failed, stops scanning and reports the error.
     */
    private void onInitTimeout(){
        synchronized (this) {
            if (mState == STATE_INITED){
                return;
            }
            mState = STATE_ERROR;
        }
        mBLEScanner.stopLeScan();
        if (mInitingTimer != null){
            try{
                mInitingTimer.cancel();
            } catch (Exception ex){
            }
        }
        if (mDfuEventListener != null) {
            // With no address, error codes or message here, a listener can tell this init timeout
            // apart from a library error.
            mDfuEventListener.onDfuError(null, 0, 0, null);
        }
    }

}
