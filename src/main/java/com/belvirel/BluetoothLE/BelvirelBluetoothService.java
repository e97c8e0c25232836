package com.belvirel.BluetoothLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Adapters.DeviceScanAdapter;
import com.belvirel.Helper.Callback.BluetoothCallback;
import com.belvirel.Helper.Callback.ScanBluetoothCallback;
import com.belvirel.Helper.ConfigManager;
import com.belvirel.Helper.Objects.Bluetooth.DeviceInfo;
import com.belvirel.Helper.Parser.ByteArrayHelper;
import com.belvirel.R;

import java.util.Calendar;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Belvirel BLE Service class.
 * With BLE Communication Manager.
 * When the application connect to Belvirel, it use this communication module.
 * And should register callback and BluetoothDevice instance at app side.
 * {@link com.belvirel.BluetoothLE.BelvirelBluetoothService.LocalBinder}
 */
public class BelvirelBluetoothService extends Service {

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int CONNECTING_TIME = 3000;

    /** The Constant STATE_DISCONNECTED. */
    public static final int STATE_DISCONNECTED = 0;
    
    /** The Constant STATE_CONNECTED_LEFT. */
    public static final int STATE_CONNECTED_LEFT = 1;
    
    /** The Constant STATE_CONNECTED_RIGHT. */
    public static final int STATE_CONNECTED_RIGHT = 2;
    
    
    /** The Constant STATE_CONNECTED_ALL. */
    public static final int STATE_CONNECTED_ALL = 3;
    
    /** The Constant STATE_COMMUNICATION_NOTREADY_ALL. */
    public static final int STATE_COMMUNICATION_NOTREADY_ALL = 0;
    
    /** The Constant STATE_COMMUNICATION_READY_LEFT. */
    public static final int STATE_COMMUNICATION_READY_LEFT = 1;
    
    /** The Constant STATE_COMMUNICATION_READY_RIGHT. */
    public static final int STATE_COMMUNICATION_READY_RIGHT = 2;
    
    /** The Constant STATE_COMMUNICATION_READY_ALL. */
    public static final int STATE_COMMUNICATION_READY_ALL = 3;
    
    /** The Constant STATE_DESCRIPTOR_NON. */
    public static final int STATE_DESCRIPTOR_NON = 0;
    
    /** The Constant STATE_DESCRIPTOR_WRITTEN_SHORT. */
    public static final int STATE_DESCRIPTOR_WRITTEN_SHORT = 1;
    
    /** The Constant STATE_DESCRIPTOR_WRITTEN_LONG. */
    public static final int STATE_DESCRIPTOR_WRITTEN_LONG = 2;
    
    /** The Constant STATE_DESCRIPTOR_WRITTEN_ALL. */
    public static final int STATE_DESCRIPTOR_WRITTEN_ALL = 3;
    
    /** The current firmware version of service. If the reported version differs, the service calls onUpgradeNeed() {@link com.belvirel.Helper.Callback.BluetoothCallback#onUpgradeNeed(int)} call back */
    private int mCurrFwVer = ConfigManager.mFirmVersion;

    /** The status upgrade is muted. */
    private boolean muteUpgrade = false;
    
    /** The Constant LEFT_SIDE. */
    public static final int LEFT_SIDE = 0;
    
    /** The Constant RIGHT_SIDE. */
    public static final int RIGHT_SIDE = 1;
    
    /** ConnectionState */
    private int mConnectionState;
    
    /** CommunicationState */
    private int mCommunicationState;
    
    /** set avoidance of multiple Init. */
    private boolean mIsInit = false;
    
    /** callback class for Bluetooth events */
    BluetoothCallback mBluetoothCallback;
    
    /** The is left conn. */
    private boolean isLeftConn;
    
    /** The is right conn. */
    private boolean isRightConn;
    
    /** The is connecting left. */
    private boolean mIsConnectingLeft = false;
    
    /** The is connecting right. */
    private boolean mIsConnectingRight = false;
    
    /** The connecting timer left. */
    private Timer mConnectingTimerLeft = null;
    
    /** The connecting timer right. */
    private Timer mConnectingTimerRight = null;

	/** The m exer start timer. */
	private Timer mExerStartTimer;
	
	/** The m exer stop timer. */
	private Timer mExerStopTimer;
	
	/** The m auto start on. */
	private boolean mIsAutoStartOn;
	
	/** The m is received exer left. */
	private boolean mIsReceivedExerLeft;
	
	/** The m is received exer right. */
	private boolean mIsReceivedExerRight;

	/** The UUID of belvirel service BLE communication */
    public UUID serviceUUID      = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    
    /** The shor t p to d. */
    public UUID shortPtoD        = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    
    /** The shor t d to p. */
    public UUID shortDtoP        = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    
    /** The long p to d. */
    public UUID longPtoD         = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
    
    /** The long d to p. */
    public UUID longDtoP         = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

    /** The m bluetooth adapter. */
    private BluetoothAdapter mBluetoothAdapter;
    
    /** The m bluetooth manager. */
    private BluetoothManager mBluetoothManager;
    
    /** The m handler. */
    private Handler mHandler;

    // Stops scanning after 5 seconds.
    /** The Constant SCAN_PERIOD. */
    private static final int SCAN_PERIOD = 5000;

    /** The scan callback */
    private ScanBluetoothCallback scanBluetoothCallback;;
    
    /** scan state flag */
    private boolean mScanning;
    
    /** The scan runable class */
    ScanRunnable scanRunable;

    /**
     * The Class ScanRunnable.
     */
    class ScanRunnable implements Runnable {
        @Override
        public void run() {
            // Checks mScanning so that a scan already stopped through scanLeDevice(false) is not
            // ended and reported a second time.
            if (mScanning) {
                mScanning = false;
                try {
                    scanRunable = null;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } catch(Exception e) {

                }
                if (scanBluetoothCallback != null) {
                    scanBluetoothCallback.onScanEnd(mLeDeviceListAdapter);
                }
            }
        }
    }

    /** The m le device list adapter. */
    private DeviceScanAdapter mLeDeviceListAdapter;

    /** The m le scan callback. */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // run() is called instead of start(), so this body runs on the scan callback thread
            // itself.
            Thread childThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("FGBluetoothService", "onLeScan:" + device.getName() + " " + device.getAddress() + " " + rssi);
                    // Only devices whose name begins with the configured prefix are listed.
                    // Devices without a name are ignored.
                    if (device.getName() != null && !device.getName().isEmpty() && device.getName().startsWith(getString(R.string.device_start_withs))) {
                        int len = mLeDeviceListAdapter.size();
                        mLeDeviceListAdapter.add(device, rssi);
                        int afterLen = mLeDeviceListAdapter.size();
                        // Listeners are notified only when the adapter grew, so repeated
                        // advertisements from a known device add no updates.
                        if (len < afterLen) {
                            mLeDeviceListAdapter.notifyDataSetChanged();
                            scanBluetoothCallback.onScanUpdated(mLeDeviceListAdapter);
                            scanBluetoothCallback.onScanUpdated(device, rssi);
                        }
                    }
                }
            });
            childThread.run();

        }
    };

    /**
     * Scan ble device.
     *
     * @param enable the enable
     * @param scanBluetoothCallback the scan bluetooth callback
     * @return true, if successful
     * @throws BLEServiceParamWrongException the bLE service param wrong exception
     */
    private boolean scanLeDevice(final boolean enable, ScanBluetoothCallback scanBluetoothCallback) throws BLEServiceParamWrongException{
        // A callback is required even when stopping.
        if (scanBluetoothCallback == null) {
            Log.d("FGBluetoothService", "scanLeDevice:ScanBluetoothCallback is null");
            throw new BLEServiceParamWrongException("FGBluetoothService::scanLeDevice::ScanBluetoothCallback is null");
        }

        if (enable) {
            // A second start while scanning returns false and keeps the first callback.
            if (mScanning) {
                Log.d("FGBluetoothService", "scanLeDevice: scan aleady Started");
                return false;
            } else {
                Log.d("FGBluetoothService", "scanLeDevice:ScanStart");
                this.scanBluetoothCallback = scanBluetoothCallback;

                // The scan stops automatically after SCAN_PERIOD (5000 ms) unless it is stopped
                // earlier.
                mHandler.postDelayed(scanRunable = new ScanRunnable(),
                        SCAN_PERIOD);
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                mLeDeviceListAdapter.clear();
                if (scanBluetoothCallback != null) {
                    scanBluetoothCallback.onScanStart(mLeDeviceListAdapter);
                }
                return true;
            }


        } else {
            Log.d("FGBluetoothService", "scanLeDevice:ScanStop");
            mScanning = false;


            // Removes the pending auto-stop, so onScanEnd is not reported again for this scan.
            if (scanRunable != null) {
                mHandler.removeCallbacks(scanRunable);
                scanRunable = null;
            }


            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            if (scanBluetoothCallback != null) {
                scanBluetoothCallback.onScanEnd(mLeDeviceListAdapter);
            }

            return true;
        }
    }

    /**
     * Gets the device.
     *
     * @param side the side
     * @return the device
     */
    private BluetoothDevice getDevice(int side) {
        if (side == LEFT_SIDE) {
            return mLeftDeviceInfo.getmDevice();
        } else {
            return mRightDeviceInfo.getmDevice();
        }
    }
    
    /** The left device information. */
    DeviceInfo mLeftDeviceInfo;
    
    /** The right device information DeviceInfo. */
    DeviceInfo mRightDeviceInfo;

    /** communication Manager. */
    private CommunicationManager2 mCommunicationManager;

    /** the left device connection callback */
    FitGuiderGattCallback mLeftFitGuiderGattCallback;
    
    /** the right device connection callback */
	FitGuiderGattCallback mRightFitGuiderGattCallback;

    private static BelvirelBluetoothService mStartedService = null;

    /**
     * @method onStartCommand
     * This method is called although the serivce was launched first or not.
     * initialize BLE Adapter, device list and communciation manager class.
     * and FGBluetoothService is singletone class with mStartedService variable
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command builds the handler, adapter and state and the GATT
        // callbacks. Every start command sets the static instance.
        mStartedService = this;
        Log.d("FGBluetoothService", "onStartService");
        if (mIsInit) {
            return super.onStartCommand(intent, flags, startId);
        }
        mIsInit = true;

        mHandler = new Handler();
        mConnectionState = STATE_DISCONNECTED;
        mCommunicationState = BelvirelBluetoothService.STATE_COMMUNICATION_NOTREADY_ALL;

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mLeDeviceListAdapter = new DeviceScanAdapter(getApplicationContext());

        mCommunicationManager = new CommunicationManager2(this);

        mRightFitGuiderGattCallback = new FitGuiderGattCallback(RIGHT_SIDE);
        mLeftFitGuiderGattCallback = new FitGuiderGattCallback(LEFT_SIDE);

        return super.onStartCommand(intent, flags, startId);
    }

    /** The Constant TAG. */
    private static final String TAG = "FGBluetoothService";


    private int mBindCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Counts bindings so that mIsBound is cleared only when the last client unbinds.
        mBindCount++;

        if (!mIsBound) {
            mIsBound = true;
            Log.d(TAG, "onBindService : BindCount:" + mBindCount + "  IsBound:" + "false");
        } else {
            Log.d(TAG, "onBindService : BindCount:" + mBindCount + "  IsBound:" + "true");
        }

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBindCount--;
        if (mBindCount == 0)
            mIsBound = false;

        Log.d(TAG, "onUnBindService BindCount:" + mBindCount + "  isBound:" + mIsBound);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStartedService = null;
        mIsBound = false;
        Log.d(TAG, "onDestroyService : " + getClass().getCanonicalName());
        Log.d(getClass().getCanonicalName(), "Service EXIT");

        try {
            // The connection state is checked bit by bit, so each connected side is disconnected
            // before any GATT is closed.
            if ((mConnectionState & STATE_CONNECTED_LEFT) == STATE_CONNECTED_LEFT
                    && mLeftDeviceInfo.getmGatt() != null) {
                mLeftDeviceInfo.getmGatt().disconnect();
            }
            if ((mConnectionState & STATE_CONNECTED_RIGHT) == STATE_CONNECTED_RIGHT
                    && mRightDeviceInfo.getmGatt() != null) {
                mRightDeviceInfo.getmGatt().disconnect();
            }
            if (mLeftDeviceInfo != null && mLeftDeviceInfo.getmGatt() != null) {
                mLeftDeviceInfo.getmGatt().close();
            }
            if (mRightDeviceInfo != null && mRightDeviceInfo.getmGatt() != null) {
                mRightDeviceInfo.getmGatt().close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mExerStartTimer != null) {
            mExerStartTimer.cancel();
        }
        if (mExerStopTimer != null) {
            mExerStopTimer.cancel();
        }

        try{
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            // Sender threads are stopped only if they are still marked running.
            if (mStateSendMsgQRThread == SendMsgQThread.STATE_RUNNING
                    && mSendMsgQRThread != null) {
                mSendMsgQRThread.stop();
            }
            if (mStateSendMsgQLThread == SendMsgQThread.STATE_RUNNING
                    && mSendMsgQLThread != null) {
                mSendMsgQLThread.stop();
            }

        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private boolean mIsBound;

    /**
     * LocalBinder Class.
     * @method getService()
     * make rebinding for belvirel service.
     * @method regCallback(BluetoothCallback)
     * register callback class object for bluetooth events
     * @method getBLEDevice(int side)
     * return BluetoothDevice object as LEFT/RIGHT side
     * @method startDeviceScan(ScanBluetoothCallback scanBluetoothCallback)
     * start device BLE SCAN and with regstering ScanBluetoothCallback .
     * @method stopDeviceScan(ScanBluetoothCallback scanBluetoothCallback)
     * stop device BLE SCAN.
     * @method startConnProcess(String devAddressLeft, String devAddressRight)
     * it was not implemented, if development, you can fill
     * @method connectToDevice(BluetoothDevice device, int side)
     * connect to the device as LEFT/RIGHT side
     * @method disconnToDevice(int side)
     * disconnect to the device as LEFT/RIGHT side
     * @method sendDataToDevice(byte[] data, int side)
     * send BLE data array to the device as LEFT/RIGHT side
     * @method isDeviceConnecting(int side)
     * get connection state from the device as LEFT/RIGHT side
     * @method isDeviceConneted(int side)
     * get connected state from the device as LEFT/RIGHT side
     * @method isDeviceCommuReady(int side)
     * get communication ready state from the device as LEFT/RIGHT side
     * @method startExer()
     * send exer start command to the devices.
     * @method stopExer()
     * send exer stop command to the devices.
     * @method upgradeInitReq(final int side)
     * send BLE data for send upgrade init message to the devices
     */
    public class LocalBinder extends Binder {
        /** 
         * get belvirel service. 
         * @return BelvirelBluetoothService */
        public BelvirelBluetoothService getService() { return BelvirelBluetoothService.this; }

        /** 
         * register callback class object for bluetooth events
         * @param bluetoothCallback */
        public void regCallback(BluetoothCallback bluetoothCallback) {
            registerCallback(bluetoothCallback);
        }

        /**
         * @param side
         * @return BluetoothDevice */
        public BluetoothDevice getBLEDevice(int side) {
            return getDevice(side);
        }

        /** 
         * start device BLE SCAN and with regstering ScanBluetoothCallback 
         * @param scanBluetoothCallback */
        public void startDeviceScan(ScanBluetoothCallback scanBluetoothCallback) throws BLEServiceParamWrongException{
            scanLeDevice(true, scanBluetoothCallback);
        }

        /**
         * stop device BLE SCAN.  
         * @param scanBluetoothCallback */
        public void stopDeviceScan(ScanBluetoothCallback scanBluetoothCallback) throws BLEServiceParamWrongException{
            scanLeDevice(false, scanBluetoothCallback);
        }

        /**
         * it was not implemented, if development, you can fill
         * @param devAddressLeft
         * @param devAddressRight */
        public void startConnProcess(String devAddressLeft, String devAddressRight) {
            startConnectProcess(devAddressLeft, devAddressRight);
        }

        /**
         * connect to the device as LEFT/RIGHT side
         * @param device
         * @param side */
        public void connectToDevice(BluetoothDevice device, int side) throws BLEServiceParamWrongException{
            connectDevice(device, side);
        }

        /**
         * disconnect to the device as LEFT/RIGHT side
         * @param side */
        public void disconnToDevice(int side) throws BLEServiceParamWrongException{
            disConnectDevice(side);
        }

        /**
         * send BLE data array to the device as LEFT/RIGHT side
         * @param data
         * @param side */
        public void sendDataToDevice(byte[] data, int side) {
            // Data is dropped and only logged until the side has finished the sync handshake.
            if (isCommuReady(side)) {
                sendData(data, side);
            } else {
                Log.d(TAG, "SendData : Communication Not Ready, side:" + side);
            }
        }

        /**
         * get connection state from the device as LEFT/RIGHT side
         * @param side
         * @return boolean */
        public boolean isDeviceConnecting(int side) throws BLEServiceParamWrongException{
            return isConnecting(side);
        }

        /**
         * get connected state from the device as LEFT/RIGHT side
         * @param side
         * @return boolean */
        public boolean isDeviceConneted(int side)throws BLEServiceParamWrongException {
            if (side != LEFT_SIDE && side != RIGHT_SIDE) {
                throw new BLEServiceParamWrongException("FGBluetoothService::isConnected:: not correct side, side:"+side);
            } else {
                return isConnected(side);
            }
        }

        /**
         * get communication ready state from the device as LEFT/RIGHT side
         * @param side
         * @return boolean */
        public boolean isDeviceCommuReady(int side)throws BLEServiceParamWrongException {
            if (side != LEFT_SIDE && side != RIGHT_SIDE) {
                throw new BLEServiceParamWrongException("FGBluetoothService::isCommuReady:: not correct side, side:"+side);
            } else {
                return isCommuReady(side);
            }
        }

        /**
         * send exer start command to the devices.
         * send BLE data for send exer startcommand to the devices */
        public void startExer() {
            exerStart(true);
        }

        /**
         * send exer stop command to the devices.
         * send BLE data for send exer stopcommand to the devices */
        public void stopExer() {
            exerStart(false);
        }
        
        
        /**
         * send BLE data for send upgrade init message to the devices
         * @param side */
        public void upgradeInitReq(final int side) {
            sendUpgradeInitReq(side);
        }

        public void resetConnection(BluetoothDevice device, int side) throws BLEServiceParamWrongException, BLEServiceSameDeviceException{
            try {
                // Disconnects first and then connects. connectDevice closes the old GATT itself,
                // so this also works when the side was not connected.
                disConnectDevice(side);
                setCommuStateReady(side, false);
                connectDevice(device, side);
            } catch (BLEServiceParamWrongException e) {
                throw new BLEServiceParamWrongException("in resetConnection - " + e.getMessage());
            }
        }
        
        public void muteUpgrade(boolean mute) {
            setMuteUpgrade(mute);
        }

    }

    /**
     * Register callback class object for bluetooth events
     * @param bluetoothCallback */
    public void registerCallback(BluetoothCallback bluetoothCallback) {
        mBluetoothCallback = bluetoothCallback;
    }



    /**
     * connect BLE device as LEFT/RIGHT side
     * @param device
     * @param side
     * @return boolean true if a new connection was started */
    private boolean connectDevice(BluetoothDevice device, int side)throws BLEServiceParamWrongException {
        try {
            if (device == null) {
                Log.d(TAG, "connectDevice: inputed BluetoothDevice is null");
                throw new BLEServiceParamWrongException("FGBluetoothService::connectDevice::inputed BluetoothDevice is null");
            }

            if (side != LEFT_SIDE && side != RIGHT_SIDE) {
                Log.d(TAG, "connectDevice:please input correct side, side:" + side);
                throw new BLEServiceParamWrongException("FGBluetoothService::connectDevice::please input correct side");
            }
            DeviceInfo curDeviceInfo = getDeviceInfo(side);


            // A reconnect to the same address is skipped only when that side is already
            // communication-ready. Otherwise the old GATT is closed and every per-side state is
            // reset before connecting again.
            if (curDeviceInfo != null && curDeviceInfo.getmDevice().getAddress().equals(device.getAddress())
                    && isCommuReady(side)) {
                Log.d(TAG, "connectDevice: Device Communication already Readied. Device:" + device.getAddress() + "side : " + side);
                return false;
            } else {
                try {
                    // curDeviceInfo may still be null on the first connect for this side. The
                    // resulting exception is deliberately ignored.
                    curDeviceInfo.getmGatt().close();
                } catch(Exception e) {

                }


                setConnecteState(side, false);
                setCommuStateReady(side, false);
                setSyncState(side, SYNCSTATE_NON);

                if (side == LEFT_SIDE) {
                    Log.d(TAG, "ConnectDevice2: mac :" + device.getAddress() + " name : "+ device.getName() + " side : " + side);
                    // autoConnect is false, so this is a direct connect attempt. The new
                    // DeviceInfo replaces the old one for this side right away.
                    mLeftDeviceInfo = new DeviceInfo(device.connectGatt(this, false, mLeftFitGuiderGattCallback));
                } else {
                    Log.d(TAG, "ConnectDevice3: mac :" + device.getAddress() + " name : "+ device.getName() + " side : " + side);
                    mRightDeviceInfo = new DeviceInfo(device.connectGatt(this, false, mRightFitGuiderGattCallback));
                }
                setConnectingState(side, true);
                setConnectingTimer(side);
                return true;
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);

            return false;
        }
    }


    /**
     * disconnect BLE device as LEFT/RIGHT side
     * @param side
     * @return boolean the disconnect state */
    private boolean disConnectDevice(int side) throws BLEServiceParamWrongException{
        if (side != LEFT_SIDE && side != RIGHT_SIDE) {
            Log.d(TAG, "disConnectDevice:please input correct side, side:" + side);
            throw new BLEServiceParamWrongException("FGBluetoothService::disConnectDevice::please input correct side, side:"+side);
        } else {
            boolean result = true;

            DeviceInfo currDeivceInfo = getDeviceInfo(side);


            if (currDeivceInfo != null && currDeivceInfo.getmDevice() != null) {
                Log.d(TAG, "disConnectDevice: side:" + side + "  isConnected:" + isConnected(side));
            }

            try {
                // disconnect is only called while the side is marked connected. Otherwise the
                // method returns false.
                if (currDeivceInfo != null && currDeivceInfo.getmDevice() != null
                        && isConnected(side)) {
                    currDeivceInfo.getmGatt().disconnect();
                } else {
                    result = false;
                }


            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e("disConnectDevice", e.getMessage(), e);
                result = false;
            }

            return result;
        }
    }


    /**
     * connection states change and output to callback
     * @param gatt
     * @param side
     * @param newState */
    private void connectionStateChange(BluetoothGatt gatt, int side, int newState) {

        DeviceInfo currDeviceInfo = getDeviceInfo(side);

        if (LEFT_SIDE == side) Log.d("connectionStateChange", "Left: " + newState);
        if (RIGHT_SIDE == side) Log.d("connectionStateChange", "Right: " + newState);

        if (currDeviceInfo == null) {
            Log.d(TAG, "connectionStateChange: currDeviceInfo is null");
        } else {

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "connectionStateChange: Connected, side :" + side + "  " + gatt.getDevice().getAddress());
                // Service discovery starts as soon as the link is up. The rest of the setup
                // continues from onServicesDiscovered.
                gatt.discoverServices();

                boolean wasConnected = isConnected(side);
                setConnecteState(side, true);
                mBluetoothCallback.onConnectionStateChanged(mConnectionState);

                // The per-side connected callback fires only when the side was not marked
                // connected before.
                if (!wasConnected) {
                    mBluetoothCallback.onConnectionStateChanged(side, true);
                }
                setConnectingState(side, false);
                cancleConnectingTimer(side);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "connectionStateChange: Disconnected, side :" + side + "  " + gatt.getDevice().getAddress());
                // Per-side disconnect callbacks fire only when the side was marked connected.
                if (isConnected(side)) {
                    setConnecteState(side, false);
                    mBluetoothCallback.onConnectionStateChanged(mConnectionState);
                    mBluetoothCallback.onConnectionStateChanged(side, false);
                }
                Log.d(TAG, "connectionStateChange: Disconnected, onConnecteStateChanged: side:" + side + "  state:" + getConnectionStateString());

                if (isCommuReady(side)) {
                    setCommuStateReady(side, false);
                }

                mBluetoothCallback.onCommunicationStateChanged(mCommunicationState);
                mBluetoothCallback.onCommunicationStateChanged(side, false);
                Log.d(TAG, "connectionStateChange: Disconnected, onCommunicationStateChanged: side:" + side + "  state:" + getCommReadyStateString());

                // Any disconnect switches the exer loop to the stop sequence.
                exerTimerStart(false);

            }

        }

    }













    /** The Constant SYNCSTATE_NON. */
    private static final int SYNCSTATE_NON = 0;
    
    /** The Constant SYNCSTATE_REQUESTED. */
    private static final int SYNCSTATE_REQUESTED = 1;
    
    /** The Constant SYNCSTATE_RESPONSED. */
    private static final int SYNCSTATE_RESPONSED = 2;

    /** The Constant SYNCSTATE_SYNCED. */
    private static final int SYNCSTATE_SYNCED = 3;


    /** Sync timers and sync states per side. */

    Timer commuSyncTimerR = null;
    Timer commuSyncTimerL = null;
    
    int commuSyncStateR = 0;
    int commuSyncStateL = 0;

    /**
     * send the time sync request with the current date and time to the device
     * @param side
     * @return */
    private boolean sendSyncReq(int side) {
        if (side != LEFT_SIDE && side != RIGHT_SIDE) {
            Log.d(TAG, "sendSyncReq : not correct side,, side:" + side);
            return false;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());

            int dataSize = 11;
            byte[] packet = new byte[dataSize];
            // The layout is command, length, eight payload bytes and a checksum: two-digit year,
            // month as 1 to 12 (Calendar counts from 0), day, hour, minute, second, day of week,
            // then the side (0 left, 1 right).
            packet[0] = 0x01;
            packet[1] = 0x08;
            // Example: the year 2024 is sent as 24.
            packet[2] = (byte) (c.get(Calendar.YEAR) - 2000);
            packet[3] = (byte) (c.get(Calendar.MONTH) + 1);
            packet[4] = (byte) c.get(Calendar.DAY_OF_MONTH);
            packet[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
            packet[6] = (byte) c.get(Calendar.MINUTE);
            packet[7] = (byte) c.get(Calendar.SECOND);
            packet[8] = (byte) c.get(Calendar.DAY_OF_WEEK);
            if (side == LEFT_SIDE) {
                packet[9] = 0;
            } else {
                packet[9] = 1;
            }
            packet = putChecksumAtLast(packet);

            Log.d(TAG, "sendSyncReq : side:" + side);
            return sendData(packet, side);
        }
    }

    /**
     * send the exer data start / stop request to the device
     * @param start
     * @param side
     * @return */
    private boolean sendExerDataReq(boolean start, int side) {
            // Five bytes: command 0x31, length 2, start flag (1 start, 0 stop), a zero byte, and
            // the checksum.
            int dataSize = 5;
            byte[] packet = new byte[dataSize];
            packet[0] = 0x31;
            packet[1] = 0x02;

            if (start) packet[2] = (byte) 0x01;
            else packet[2] = (byte) 0x00;
            packet[3] = (byte) 0x00;
            packet = putChecksumAtLast(packet);

            return sendData(packet, side);

    }


    /**
     * send the upgrade init request to the device
     * @param side
     * @return */
    private boolean sendUpgradeInitReq(int side) {
        // Four bytes: command 0x02, length 1, a zero byte, and the checksum.
        int dataSize = 4;
        byte[] packet = new byte[dataSize];
        packet[0] = 0x02;
        packet[1] = 0x01;
        packet[2] = 0x00;
        packet = putChecksumAtLast(packet);

        return sendData(packet, side);

    }

    /** The m send data QL. */
    private Queue<SendDataInfo> mSendDataQL = new LinkedBlockingQueue<SendDataInfo>();
    
    /** The m send data QR. */
    private Queue<SendDataInfo> mSendDataQR = new LinkedBlockingQueue<SendDataInfo>();

    /** The m send msg QL thread. */
    SendMsgQThread mSendMsgQLThread = null;
    
    /** The m state send msg QL thread. */
    private int mStateSendMsgQLThread = 0;
    
    /** The m send fail count l. */
    private int mSendFailCountL = 0;
    
    /** The m send msg QR thread. */
    SendMsgQThread mSendMsgQRThread = null;
    
    /** The m state send msg QR thread. */
    private int mStateSendMsgQRThread = 0;
    
    /** The m send fail count r. */
    private int mSendFailCountR = 0;

    /**
     * The Class SendMsgQThread.
     */
    public class SendMsgQThread extends Thread {
        /** The Constant STATE_DONE. */
        static final int STATE_DONE = 0;

        /**  The Constant STATE_RUNNING. */
        static final int STATE_RUNNING = 1;

        /** The m state. */
        private int mState = STATE_RUNNING;

        /**  list of data array sending */
        Queue<SendDataInfo> mSendDataQ;

        /** The m side. */
        private int mSide;

        /** The device fail count. */
        private int mFailCount;

        /**
         * Instantiates a new send msg Q thread.
         *
         * @param side the side
         * @param sendDataQ the send data Q
         */
        SendMsgQThread(int side, Queue<SendDataInfo> sendDataQ) {
            mSide = side;
            mSendDataQ = sendDataQ;
        }

        /** 
         * send the data arrays from the queue.
         * @see java.lang.Thread#run() */
        public void run() {
            mState = STATE_RUNNING;
            // Side 0 and 1 map to the left and right state fields that sendData reads to decide
            // whether a new sender thread is needed.
            if (mSide == 0 ) mStateSendMsgQLThread = STATE_RUNNING;
            if (mSide == 1 ) mStateSendMsgQRThread = STATE_RUNNING;

            Log.d("SendDataQ", "6 mSendDataQ size:" + mSendDataQ.size());

            SendDataInfo sendDataInfo;
            // Drains the queue and then exits. sendData starts a new thread once this one has
            // marked itself DONE.
            while(true) {
                synchronized (BelvirelBluetoothService.this) {
                    sendDataInfo = mSendDataQ.poll();
                    if (sendDataInfo == null) {
                        if (mSide == 0 ) mStateSendMsgQLThread = STATE_DONE;
                        if (mSide == 1 ) mStateSendMsgQRThread = STATE_DONE;
                        break;
                    }
                }

                Log.d("SendDataQ", "7");

                mFailCount = 0;

                // wait up to 33 x 300ms while the side is still busy
                while(mCommunicationManager.isCommunicating(sendDataInfo.getmSide()) && mFailCount < 33) {
                    try {
                        Thread.sleep(300);
                        mFailCount++;
                    } catch (Exception e) {

                    }

                    Log.d("send sleeping", "side:" +sendDataInfo.getmSide());
                }

                try {
                    // A fixed 500 ms gap before every packet, even when the side was idle, spaces
                    // out consecutive writes.
                    Thread.sleep(500);
                } catch (Exception e) {

                }


                if (mFailCount >= 33) {
                    mCommunicationManager.resetCommunicateStates(sendDataInfo.getmSide());
                }

                mCommunicationManager.sendSDCPPacket(sendDataInfo.getmData(),
                                                    sendDataInfo.getmSide());






            }

            mState = STATE_DONE;
        }

        /**
         * Gets the state.
         *
         * @return the state
         */
        public int getmState() {
            return mState;
        }
    }

    /**
     * private class SendDataInfo.
     * it has byte array data and side info for sending data array
     */
    private class SendDataInfo {
        
        /** The m data. */
        private byte[] mData;
        
        /** The m side. */
        private int mSide;

        /**
         * Instantiates a new send data info.
         *
         * @param data the data
         * @param side the side
         */
        public SendDataInfo(byte[] data, int side) {
            mData = data;
            mSide = side;
        }

        /**
         * Gets the data.
         *
         * @return the data
         */
        public byte[] getmData() {
            return mData;
        }

        /**
         * Gets the side.
         *
         * @return the side
         */
        public int getmSide() {
            return mSide;
        }
    }

    /**
     * store the data to the queue pair as a side
     * @param data
     * @param side
     * @return */
    private synchronized boolean sendData(byte[] data, int side) {
        if (side == LEFT_SIDE) {
            mSendDataQL.offer(new SendDataInfo(data, side));

            // One sender thread per side at a time. A new thread is only created when none exists
            // yet or the previous one has reported DONE.
            if (mSendMsgQLThread == null) {
                mSendMsgQLThread = new SendMsgQThread(side, mSendDataQL);
                mSendMsgQLThread.start();
            } else {
                if (mStateSendMsgQLThread == SendMsgQThread.STATE_DONE) {
                    mSendMsgQLThread = new SendMsgQThread(side, mSendDataQL);
                    mSendMsgQLThread.start();
                }
            }

        } else {
            mSendDataQR.offer(new SendDataInfo(data, side));

            if (mSendMsgQRThread == null) {
                mSendMsgQRThread = new SendMsgQThread(side, mSendDataQR);
                mSendMsgQRThread.start();
            } else {
                if (mStateSendMsgQRThread == SendMsgQThread.STATE_DONE) {
                    mSendMsgQRThread = new SendMsgQThread(side, mSendDataQR);
                    mSendMsgQRThread.start();
                }
            }

        }


        // Always returns true, because the data is only queued here and the send itself happens
        // later.
        return true;
    }

    /**
     * when receive data from devices, sync state request or feetdata check or action
     * @param data
     * @param side */
    public void onSDCPDataReceived(byte[] data, int side) {

        // Handshake order per side: the descriptor write sets REQUESTED and sends the time sync, a
        // 0x11 reply moves to RESPONSED, and a 0x10 reply whose third byte is 0x31 moves to SYNCED
        // and marks the side ready. Packets that arrive out of this order do not advance the
        // state.
        if (getSyncState(side) == SYNCSTATE_REQUESTED && data[0] == 0x11) {
            setSyncState(side, SYNCSTATE_RESPONSED);
            if (!isCommuReady(side)) {
                // The firmware version is the third byte, read as unsigned, so a raw byte 0xFA
                // gives 250 instead of -6.
                int curr_fw_ver = (int) data[2];
                curr_fw_ver = curr_fw_ver & 0xff;
                if (isUpgradeNeed(curr_fw_ver)) {
                    mBluetoothCallback.onUpgradeNeed(side);
                }
                // Sends a stop-exer request right after the sync reply. The 0x10/0x31 answer to
                // this request is what completes the handshake below.
                sendExerDataReq(false, side);
            }


        } else if (getSyncState(side) == SYNCSTATE_RESPONSED && data[0] == 0x10 && data[2] == 0x31) {
            setSyncState(side, SYNCSTATE_SYNCED);

            setCommuStateReady(side, true);
            mBluetoothCallback.onCommunicationStateChanged(mCommunicationState);
            mBluetoothCallback.onCommunicationStateChanged(side, true);

            // Auto start only runs the periodic start request once both sides are ready. Otherwise
            // the stop timer is armed.
            if (mIsAutoStartOn) {
                if (isCommuReady(0) && isCommuReady(1)) {
                    exerTimerStart(true);
                } else {
                    exerTimerStart(false);
                }
            } else {
                exerTimerStart(false);
            }
        } else if (data[0] == 0x71) {
            if (side == LEFT_SIDE) mIsReceivedExerLeft = true;
            if (side == RIGHT_SIDE) mIsReceivedExerRight = true;
        }


        // Packets are only passed to the app once the side is communication-ready. Handshake
        // packets received before that are consumed here.
        if (isCommuReady(side) && mBluetoothCallback != null) {
            Log.d("BluetoothCallback", " onSDCPDataReceived");
            mBluetoothCallback.onSDCPDataReceived(data, side);
        }

    }

    /**
     * called when sending BLE data failed as a side.
     * @param data
     * @param side */
    public void onSDCPDataSendFail(byte[] data, int side) {
    }

    /**
     * The Class ReadMsgQThread.
     */
    class ReadMsgQThread extends Thread {
        
        /**  The Constant STATE_DONE. */
        static final int STATE_DONE = 0;

        /**  The Constant STATE_RUNNING. */
        static final int STATE_RUNNING = 1;

        /** The m state. */
        private int mRunState;

        /** The charteractristic value. */
        Queue<CharChangeInfo> mValueQueue;

        /**
         * Instantiates a new read msg Q thread.
         *
         * @param valueQueue the value queue
         */
        ReadMsgQThread(Queue<CharChangeInfo> valueQueue) {
            mValueQueue = valueQueue;
        }

        /** 
         * read byte array data in the queue.
         * @see java.lang.Thread#run() */
        public void run() {

            mRunState = STATE_RUNNING;

            mStateReadQThread = STATE_RUNNING;

            CharChangeInfo charChangeInfo;

            while (true) {
                synchronized (BelvirelBluetoothService.this) {
                    charChangeInfo = mValueQueue.poll();
                    if (charChangeInfo == null) {
                        mStateReadQThread = STATE_DONE;
                        break;
                    }
                }

                Log.d(TAG, "receiveEventPacket::Dev:" + charChangeInfo.getmGatt().getDevice().getAddress().toString() + "  char:" + charChangeInfo.getmCharacteristic().getUuid() + "  Cmd:" + CommunicationManager.getStringCmd(charChangeInfo.getmPacket()[0]) + "  val:" + ByteArrayHelper.byttArrtoStr(charChangeInfo.getmPacket()) + "  Qsize:" + mValueQueue.size());

                mCommunicationManager.receiveEventPacket(charChangeInfo.getmPacket(),
                        charChangeInfo.getmGatt(), charChangeInfo.getmCharacteristic());

            }

            mRunState = STATE_DONE;
        }
    }

    /** The m read Q thread. */
    Thread mReadQThread = null;
    
    /** The m state read Q thread. */
    int mStateReadQThread = 0;
    
    /** The m read queue. */
    Queue<CharChangeInfo> mReadQueue = new LinkedBlockingQueue<CharChangeInfo>();

    /**
     * The Class CharChangeInfo.
     */
    private class CharChangeInfo {
        
        /** The m side. */
        private int mSide;
        
        /** The m gatt. */
        private BluetoothGatt mGatt;
        
        /** The m packet. */
        private byte[] mPacket;
        
        /** The m characteristic. */
        private BluetoothGattCharacteristic mCharacteristic;

        /**
         * Instantiates a new char change info.
         *
         * @param side the side
         * @param gatt the gatt
         * @param packet the packet
         * @param characteristic the characteristic
         */
        public CharChangeInfo(int side, BluetoothGatt gatt, byte[] packet, BluetoothGattCharacteristic characteristic) {
            mSide = side;
            mGatt = gatt;
            mPacket = packet;
            mCharacteristic = characteristic;
        }

        /**
         * Gets the side.
         *
         * @return the side
         */
        public int getmSide() {
            return mSide;
        }

        /**
         * Gets the gatt.
         *
         * @return the gatt
         */
        public BluetoothGatt getmGatt() {
            return mGatt;
        }

        /**
         * Gets the packet.
         *
         * @return the packet
         */
        public byte[] getmPacket() {
            return mPacket;
        }

        /**
         * Gets the characteristic.
         *
         * @return the characteristic
         */
        public BluetoothGattCharacteristic getmCharacteristic() {
            return mCharacteristic;
        }
    }


    /**
     * Receive event packet.
     *
     * @param side the side
     * @param packet the packet
     * @param gatt the gatt
     * @param characteristic the characteristic
     */
    public synchronized void receiveEventPacket(int side, byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // All incoming packets from both sides share one queue and one reader thread, so they are
        // handled in arrival order.
        mReadQueue.offer(new CharChangeInfo(side, gatt, packet, characteristic));
        if (mReadQThread == null) {
            mReadQThread = new ReadMsgQThread(mReadQueue);
            mReadQThread.start();
        } else {
            // Restarts the reader only after the previous one has finished draining.
            if (mStateReadQThread == ReadMsgQThread.STATE_DONE) {
                mReadQThread = new ReadMsgQThread(mReadQueue);
                mReadQThread.start();
            }
        }
    }






    /**
     *
     * @param side
     * convert the side argument as a DevieceInfo class
     * @return DeviceInfo - bluetoothDevice
     */
    private DeviceInfo getDeviceInfo(int side) {
        DeviceInfo deviceInfo;

        if (side == LEFT_SIDE) {
            deviceInfo = mLeftDeviceInfo;
        }
        else if (side == RIGHT_SIDE) {
            deviceInfo = mRightDeviceInfo;
        } else {
            Log.d(TAG, "getDeviceInfo : not correct side, side:"+side);
            deviceInfo = null;
        }

        return deviceInfo;
    }


    /**
     * For DeviceInfo class - set the connection state
     * @param side
     * @param state */
    private boolean setConnecteState(int side, boolean state) {
        boolean result = true;
        if (side == LEFT_SIDE) {
            // Connection state is a two-bit set: bit 1 is left and bit 2 is right, so both
            // together equal STATE_CONNECTED_ALL (3).
            if (state) mConnectionState = mConnectionState | STATE_CONNECTED_LEFT;
            else mConnectionState = mConnectionState & ~STATE_CONNECTED_LEFT;
        } else if (side == RIGHT_SIDE){
            if (state) mConnectionState = mConnectionState | STATE_CONNECTED_RIGHT;
            else mConnectionState = mConnectionState & ~STATE_CONNECTED_RIGHT;
        } else {
            Log.d(TAG, "setConnecteState : not correct side, side:"+side);
            result = false;
        }

        return result;
    }

    /**
     * get connection state by DeviceInfo
     * @param side
     * @return boolean */
    private boolean isConnected(int side) {
        boolean result = true;
        if (side == LEFT_SIDE) {
            // The mask is side+1, which is 1 for left and 2 for right, matching
            // STATE_CONNECTED_LEFT and STATE_CONNECTED_RIGHT as bit flags.
            if ((mConnectionState & (side+1)) != STATE_CONNECTED_LEFT) result = false;
        } else if (side == RIGHT_SIDE) {
            if ((mConnectionState & (side+1)) != STATE_CONNECTED_RIGHT) result = false;
        } else {
            Log.d(TAG, "isConnected : not correct side, side:"+side);
            result = false;
        }

        return result;
    }

    /**
     * For DeviceInfo class - set the communication state
     *  each state : STATE_COMMUNICATION_NOTREADY_ALL
     *              STATE_COMMUNICATION_READY_LEFT
     *              STATE_COMMUNICATION_READY_RIGHT
     *              STATE_COMMUNICATION_READY_ALL
     * @param side
     * @param ready
     * @return boolean */
    private boolean setCommuStateReady(int side, boolean ready) {
        boolean result = true;
        if (side == LEFT_SIDE) {
            // Same two-bit layout as the connection state: 1 means left ready, 2 means right
            // ready, 3 means both.
            if (ready) mCommunicationState = mCommunicationState | STATE_COMMUNICATION_READY_LEFT;
            else mCommunicationState = mCommunicationState & ~STATE_COMMUNICATION_READY_LEFT;
        } else if (side == RIGHT_SIDE) {
            if (ready) mCommunicationState = mCommunicationState | STATE_COMMUNICATION_READY_RIGHT;
            else mCommunicationState = mCommunicationState & ~STATE_COMMUNICATION_READY_RIGHT;
        } else {
            Log.d(TAG, "setCommuStateReady : not correct side, side:"+side);
            result = false;
        }

        return result;
    }

    /**
     * get device communication state as a side
     * @param side
     * @return boolean */
    private boolean isCommuReady(int side) {
        boolean result = true;
        if (side == LEFT_SIDE) {
            if ((mCommunicationState & STATE_COMMUNICATION_READY_LEFT) != STATE_COMMUNICATION_READY_LEFT) result = false;
        } else if (side == RIGHT_SIDE) {
            if ((mCommunicationState & STATE_COMMUNICATION_READY_RIGHT) != STATE_COMMUNICATION_READY_RIGHT) result = false;
        } else {
            Log.d(TAG, "setCommuStateReady : not correct side, side:"+side);
            result = false;
        }

        return result;
    }

    /**
     * get device connection status as String format.
     * @return String */
    private String getConnectionStateString(){
        // Values outside 0 to 2 are all reported as STATE_CONNECTED_ALL, so this string is only
        // exact while the field stays within 0 to 3.
        return (mConnectionState == BelvirelBluetoothService.STATE_DISCONNECTED) ? "STATE_DISCONNECTED"
                : (mConnectionState == BelvirelBluetoothService.STATE_CONNECTED_LEFT) ? "STATE_CONNECTED_LEFT"
                : (mConnectionState == BelvirelBluetoothService.STATE_CONNECTED_RIGHT) ? "STATE_CONNECTED_RIGHT"
                : "STATE_CONNECTED_ALL";
    }

    /**
     * get device communication ready status as String format.
     * @return String */
    private String getCommReadyStateString(){
        // Anything other than 0, 1 or 2 is printed as READY_ALL.
        return (mCommunicationState == BelvirelBluetoothService.STATE_COMMUNICATION_NOTREADY_ALL) ? "STATE_COMMUNICATION_NOTREADY_ALL"
                : (mCommunicationState == BelvirelBluetoothService.STATE_COMMUNICATION_READY_LEFT) ? "STATE_COMMUNICATION_READY_LEFT"
                : (mCommunicationState == BelvirelBluetoothService.STATE_COMMUNICATION_READY_RIGHT) ? "STATE_COMMUNICATION_READY_RIGHT"
                : "STATE_COMMUNICATION_READY_ALL";
    }

    /**
     * set device connection timer.
     * @param side */
    private void setConnectingTimer(int side) {

        // Any earlier timer for this side is cancelled first, so the connecting flag is cleared by
        // only one timer, CONNECTING_TIME (3000 ms) after the latest call.
        if (side == LEFT_SIDE) {
            if (mConnectingTimerLeft != null) {
                mConnectingTimerLeft.cancel();
            }
            mConnectingTimerLeft = new Timer();
            mConnectingTimerLeft.schedule(new TimerTask() {
                @Override
                public void run() {
                    setConnectingState(BelvirelBluetoothService.LEFT_SIDE, false);
                }
            }, CONNECTING_TIME);

        } else if (side == RIGHT_SIDE) {
            if (mConnectingTimerRight != null) {
                mConnectingTimerRight.cancel();
            }
            mConnectingTimerRight = new Timer();
            mConnectingTimerRight.schedule(new TimerTask() {
                @Override
                public void run() {
                    setConnectingState(BelvirelBluetoothService.RIGHT_SIDE, false);
                }
            }, CONNECTING_TIME);
        } else {
            Log.d(TAG, "setConnectingTimer : not correct side, side:"+side);
        }
    }

    /**
     * cancel connection timer.
     */
    private void cancleConnectingTimer(int side) {
        if (side == LEFT_SIDE) {
            if (mConnectingTimerLeft != null) {
                mConnectingTimerLeft.cancel();
            }
        } else if (side == RIGHT_SIDE) {
            if (mConnectingTimerRight != null) {
                mConnectingTimerRight.cancel();
            }
        } else {
            Log.d(TAG, "setConnectingTimer : not correct side, side:"+side);
        }
    }

    /**
     * For DeviceInfo class - set the pair connection state D
     * device includes device connection state and communication Ready state
     * @param side
     * @param state */
    private void setConnectingState(int side, boolean state) {
        if (side == LEFT_SIDE) {
            mIsConnectingLeft = state;
        } else if (side == RIGHT_SIDE) {
            mIsConnectingRight = state;

        } else {
            Log.d(TAG, "setConnectingState : not correct side, side:"+side);
        }
    }

    /**
     * For DeviceInfo class - get the pair connection state D
     * device includes device connection state and communication Ready state
     * @param side
     * @return boolean */
    private boolean isConnecting(int side) throws BLEServiceParamWrongException {
        if (side == LEFT_SIDE) {
            Log.d(TAG, "isConnecting : " + mIsConnectingLeft + "  side: Left");
            return mIsConnectingLeft;
        } else if (side == RIGHT_SIDE) {
            Log.d(TAG, "isConnecting : " + mIsConnectingRight + "  side: Right");
            return mIsConnectingRight;
        } else {
            Log.d(TAG, "setConnectingState : not correct side, side:"+side);
            throw new BLEServiceParamWrongException("FGBluetoothService::setConnectingState:: not correct side, side:"+side);
        }
    }

    /**
     * Gets the started service instance.
     *
     * @return the started service instance
     */
    public static BelvirelBluetoothService getStartedServiceInstance() {
        return mStartedService;
    }

    /**
     * Puts the sum of all preceding bytes into the last byte of the packet.
     *
     * @param packet the packet
     * @return the same packet
     */
    public byte[] putChecksumAtLast(byte[] packet) {
        byte checksum = 0;
        for (int i = 0; i < packet.length - 1; i++) {
            // Sums every byte except the last with byte wraparound, so the result is the low 8
            // bits of the total. Example: {0x02,0x01,0x00,_} gives checksum 0x03 in the last slot.
            // Callers must allocate one spare trailing byte, because whatever is there is
            // overwritten.
            checksum = (byte) (packet[i] + checksum);
        }
        packet[packet.length - 1] = checksum;
        return packet;
    }

    /**
     * The Class FitGuiderGattCallback.
     */
    private class FitGuiderGattCallback extends BluetoothGattCallback {

        /** The m side. */
        private int mSide;

        /**
         * Instantiates a new fit guider gatt callback.
         *
         * @param side the side
         */
        public FitGuiderGattCallback(int side) {
            mSide = side;
        }

        /** 
         * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int) */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            connectionStateChange(gatt, mSide, newState);

        }

        /** 
         * @see android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth.BluetoothGatt, int) */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String sSuccess = "no Success";
            String sSide = "\ubb65\ubbf8";

            if (mSide == LEFT_SIDE) sSide = "Left";
            else if (mSide == RIGHT_SIDE) sSide = "Right";

            if (status == BluetoothGatt.GATT_SUCCESS) sSuccess = "Success";

            Log.d(TAG, "onServicesDescovered: status:" + sSuccess + " : " + status + "  side:" + sSide);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                DeviceInfo currDeviceInfo = getDeviceInfo(mSide);
                BluetoothGattService currService = gatt.getService(serviceUUID);
                currDeviceInfo.setmService(currService);

                if (currService != null) {
                    currDeviceInfo.setmCharShortDtoP(currService.getCharacteristic(shortDtoP));
                    currDeviceInfo.setmCharShortPtoD(currService.getCharacteristic(shortPtoD));
                    currDeviceInfo.setmCharLongDtoP(currService.getCharacteristic(longDtoP));
                    currDeviceInfo.setmCharLongPtoD(currService.getCharacteristic(longPtoD));

                    if (currDeviceInfo.getmCharLongDtoP() != null) {
                        gatt.setCharacteristicNotification(currDeviceInfo.getmCharLongDtoP(), true);
                        // The first descriptor of the characteristic is assumed to be the
                        // notification configuration descriptor.
                        currDeviceInfo.getmCharLongDtoP().getDescriptors().get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(currDeviceInfo.getmCharLongDtoP().getDescriptors().get(0));
                    }
                    if (currDeviceInfo.getmCharLongPtoD() != null) {
                        gatt.setCharacteristicNotification(currDeviceInfo.getmCharLongPtoD(), true);
                    }

                    // This marker makes the next onDescriptorWrite continue with the short
                    // channel. If the service is missing, the marker is never set and the
                    // handshake stops here.
                    currDeviceInfo.setmDescriptorState(STATE_DESCRIPTOR_WRITTEN_LONG);
                }

            }
        }

        /** 
         * @see android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int) */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite:: status:" + status + "  side:" + mSide);

            DeviceInfo currDeviceInfo = getDeviceInfo(mSide);

            // Descriptor writes are chained, because only one GATT operation can be outstanding at
            // a time. The long-channel descriptor is written first, and its completion triggers
            // the short-channel write here.
            if (currDeviceInfo.getmDescriptorState() == STATE_DESCRIPTOR_WRITTEN_LONG) {

                if (currDeviceInfo.getmCharShortDtoP() != null) {
                    gatt.setCharacteristicNotification(currDeviceInfo.getmCharShortDtoP(), true);
                    currDeviceInfo.getmCharShortDtoP().getDescriptors().get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(currDeviceInfo.getmCharShortDtoP().getDescriptors().get(0));
                }

                if (currDeviceInfo.getmCharShortPtoD() != null) {
                    gatt.setCharacteristicNotification(currDeviceInfo.getmCharShortPtoD(), true);
                }

                // The communication manager receives the characteristics only after both channels
                // are set up.
                mCommunicationManager.setDeviceInfo(currDeviceInfo, mSide);

                currDeviceInfo.setmDescriptorState(STATE_DESCRIPTOR_WRITTEN_ALL);


                // The time sync request is sent one second later, after the second descriptor
                // write has had time to finish.
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        setSyncState(mSide, SYNCSTATE_REQUESTED);
                        sendSyncReq(mSide);
                    }
                }, 1000);
            }
        }

        /** 
         * call back when receive data from devices.
         * update the read data to subView
         * @see android.bluetooth.BluetoothGattCallback#onCharacteristicChanged(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic) */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "onCharChanged:: Dev:" + gatt.getDevice().getAddress().toString() + "  char:" + characteristic.getUuid() + "  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:" + ByteArrayHelper.byttArrtoStr(characteristic.getValue()));

            // Packet handling is moved off the GATT callback thread onto the shared read queue.
            receiveEventPacket(mSide, characteristic.getValue(), gatt, characteristic);
        }

        /** 
         * @see android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int) */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
			Log.d(TAG, "onCharWrite:: Dev:" + gatt.getDevice().getAddress().toString() + "  char:" + characteristic.getUuid() + "  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:" + ByteArrayHelper.byttArrtoStr(characteristic.getValue()));

            mBluetoothCallback.onSDCPDataSend(characteristic.getValue(), mSide);

        }

    }

    /**
     * Thrown when a parameter such as the side or device is wrong.
     */
    public class BLEServiceParamWrongException extends Exception {
        String mMessage;

        public BLEServiceParamWrongException(String msg) {
            mMessage = msg;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Thrown when the same device is used again.
     */
    public class BLEServiceSameDeviceException extends Exception {
        String mMessage;

        public BLEServiceSameDeviceException(String msg) {
            mMessage = msg;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Connect device process. Not implemented.
     *
     * @param devAddressLeft the dev address left
     * @param devAddressRight the dev address right
     */
    private void startConnectProcess(String devAddressLeft, String devAddressRight) {
    }

    
    private boolean isUpgradeNeed(int fwVer) {
    		// An update is reported whenever the reported version differs from the configured one,
    		// whether higher or lower, unless it has been muted.
    		return (muteUpgrade) ? false :  (fwVer != mCurrFwVer) ? true : false;
    }
    
    private void setMuteUpgrade(boolean m) {
    		muteUpgrade = m; 
    }


	/**
	 * Gets the sync state.
	 *
	 * @param status the side
	 * @return the sync state
	 */
	private int getSyncState(int status) {
		// Any side value other than LEFT_SIDE reads the right-side state.
		return (status == LEFT_SIDE) ? commuSyncStateL : commuSyncStateR;
	}
	
	/**
	 * Sets the sync state.
	 *
	 * @param s the side
	 * @param status the status
	 */
	private void setSyncState(int s, int status) {
		// Any side value other than LEFT_SIDE writes the right-side state.
		if (s == LEFT_SIDE) commuSyncStateL = status;
		else commuSyncStateR = status;
	}


	/** The m is stop count. */
	private int mIsStopCount;


    /**
     * start / stop - belvirel device
     * @param start
     */
    public void exerStart(boolean start) {
        // Remembers the request, so a later handshake completion on both sides restarts the start
        // loop by itself.
        mIsAutoStartOn = start;
        exerTimerStart(start);
    }


    /**
     * Timer for every 3 seconds
     * @param start */
    private synchronized void exerTimerStart(boolean start) {


        // Both timers are cancelled first, so at most one of the start and stop loops runs at a
        // time.
        if (mExerStopTimer != null) {
            try {
                mExerStopTimer.cancel();
            } catch (Exception e) {
            }
        }


        if (mExerStartTimer != null) {
            try {
                mExerStartTimer.cancel();
            } catch (Exception e) {
            }
        }

        if (start) {
            mIsReceivedExerRight = false;
            mIsReceivedExerLeft = false;

            mExerStartTimer = new Timer();
            mExerStartTimer.schedule(new TimerTask() {
                public void run() {
                    // Once both sides are ready and have reported exer data in the last period,
                    // the task cancels itself. The code below still runs once more in that final
                    // run.
                    if (isCommuReady(0) && mIsReceivedExerLeft && isCommuReady(1) && mIsReceivedExerRight) {
                        try {
                            cancel();
                        } catch (Exception e) {

                        }
                    }

                    if (isCommuReady(0)) {
                        if (!mIsReceivedExerLeft) {
                            sendExerDataReq(true, 0);


                        }
                    }

                    // The flag is cleared each period, so a start request is sent again unless a
                    // new 0x71 packet arrives within the next 3000 ms.
                    mIsReceivedExerLeft = false;


                    if (isCommuReady(1)) {
                        if (!mIsReceivedExerRight) {
                            sendExerDataReq(true, 1);
                        }
                    }
                    mIsReceivedExerRight = false;
                }
            }, 500,	3000);

        } else {
            mIsStopCount = 0;

            mExerStopTimer = new Timer();
            mExerStopTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The stop task ends once neither side has reported exer data since the last
                    // check.
                    if (!mIsReceivedExerLeft && !mIsReceivedExerRight) {
                        try {
                            cancel();
                        } catch (Exception e) {}
                    }
                    // Runs alternate: one run sends stop to any side still reporting and sets the
                    // count to 1. The next run only clears the flags, so stop requests go out at
                    // most every other period.
                    if (mIsStopCount == 1) {
                        mIsReceivedExerLeft = false;
                        mIsReceivedExerRight = false;
                        mIsStopCount = 0;
                    } else {
                        if (isCommuReady(0)) {
                            if (mIsReceivedExerLeft) {
                                sendExerDataReq(false, 0);
                            }
                        }
                        mIsReceivedExerLeft = false;

                        if (isCommuReady(1)) {
                            if (mIsReceivedExerRight) {
                                sendExerDataReq(false, 1);
                            }
                        }
                        mIsReceivedExerRight = false;
                        mIsStopCount = 1;
                    }

                }
            }, 500,	3000);
        }
    }

}
