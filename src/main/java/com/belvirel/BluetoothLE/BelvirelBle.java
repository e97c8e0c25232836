/*
 * Drives one Bluetooth LE device through two timed handshakes and relays packets to a registered
 * BelvirelBleCallback. checkDevice and readyCommunication each set mState, arm a Timer that
 * reports failure if the handshake is still running when it fires, and start a GATT connection.
 * The GATT callbacks then discover the service and enable notifications on the long, then the
 * short, device-to-phone characteristic, one descriptor write at a time, before creating a
 * CommunicationManager. From there doNext advances a sub-state: a sync request, then on a 0x11
 * reply either success (check) or an exercise-data request that finishes once exercise is reported
 * stopped. Once close has run, mStateClosed turns most public calls into logged no-ops.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Phone_Req;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

public class BelvirelBle {

	// 연결시 어떤 기기인지 확인 상태(상태별)
	private static final int STATE_CHECK_DEVICE = 1;
	// 연결시 어떤 기기인지 확인 상태(checkDevice)
	private static final int STATE_CD_NON = 0;
	/**
	 * mCheckDeviceState moves STARTED, then CONNECTED once both descriptors are written, then
	 * SYNCED on a 0x11 packet, then SUCCESS; the timeout puts it back to NON.
	 */
	private static final int STATE_CD_STARTED = 1;
	private static final int STATE_CD_CONNECTED = 2;
	private static final int STATE_CD_SYNCED = 3;
	private static final int STATE_CD_SUCCESS = 4;
	// 데이터 통신 준비 상태(상태별)
	private static final int STATE_READY_COMMUNICATION = 2;
	// 데이터 통신 준비 상태
	private static final int STATE_COMM_NON = 0;
	/**
	 * mCommunicationState moves STARTED, CONNECTED, SYNCED, EXER_STOPED, READIED; the values are
	 * only compared for equality, so the gap at 2 has no effect.
	 */
	private static final int STATE_COMM_STARTED = 1;
	private static final int STATE_COMM_CONNECTED = 3;
	private static final int STATE_COMM_SYNCED = 4;
	private static final int STATE_COMM_EXER_STOPED = 5;
	private static final int STATE_COMM_READIED = 6;
	// 기본 상태
	private static final int STATE_NON = 0;
	// 데이터 Sync 상태
	private static final int STATE_SYNC_DATA = 3;

	/**
	 * A new Timer is created per handshake; the old one is cancelled first so a stale timeout
	 * cannot fire into the new attempt.
	 */
	Timer mCheckDevTimer;
	Timer mReadyCommuTimer;
	/**
	 * Both handshakes start only from STATE_NON, so at most one runs at a time; success, timeout
	 * and disconnect return it to STATE_NON.
	 */
	private int mState;

	private int mCheckDeviceState;
	private int mCommunicationState;
	/**
	 * Set once by close; nothing in this class clears it.
	 */
	private boolean mStateClosed;
	private BluetoothGatt mGatt;
	private Context mContext;
	private BluetoothDevice mDevice;
	private DeviceInfo mDeviceInfo;
	private BelvirelBleCallback mBelvirelBleCallback;
	private CommunicationManager mCommunicationManager;
	private Handler mHandler;
	private BluetoothManager mBluetoothManager;

	/**
	 * Looked up after service discovery; the four characteristic UUIDs below are then fetched from
	 * within this service.
	 */
	public UUID mServiceUUID = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public UUID mShortPtoD = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public UUID mShortDtoP = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public UUID mLongPtoD = UUID
			.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");
	public UUID mLongDtoP = UUID
			.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

	/**
	 * Each callback forwards to a method of the outer class so the handshake logic shares its
	 * fields.
	 */
	private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
		@Override
		public synchronized void onConnectionStateChange(BluetoothGatt gatt,
				int status, int newState) {
			connectionStateChange(gatt, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			servicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			descriptorWrite(gatt, descriptor, status);
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// The value's first byte is read for logging, so the value must be non-empty for the
			// packet to reach receiveData.
			Log.d("BelvirelBle", "onCharChanged:: Dev:"
					+ gatt.getDevice().getAddress().toString() + "  char:"
					+ characteristic.getUuid() + 
					"  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:"+
					BelvirelUtil.byttArrtoStr(characteristic.getValue()));
			Log.d("RoutePacket", "Dev:"
					+ gatt.getDevice().getAddress().toString() + " onCharChanged:  char:"
					+ characteristic.getUuid() + 
					"  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:"+
					BelvirelUtil.byttArrtoStr(characteristic.getValue()));
			// mCommunicationManager is null until the second descriptor write completes and again
			// after disconnect or close, so notifications in those windows are dropped.
			if (mCommunicationManager != null)
				mCommunicationManager.receiveData(characteristic.getValue(),
						gatt, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d("BelvirelBle", "onCharWrite:: Dev:"
					+ gatt.getDevice().getAddress().toString() + "  char:"
					+ characteristic.getUuid() + 
					"  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:"+
					BelvirelUtil.byttArrtoStr(characteristic.getValue()));
			Log.d("RoutePacket", "Dev:"
					+ gatt.getDevice().getAddress().toString() + "  onCharWrite:  char:"
					+ characteristic.getUuid() + 
					"  Cmd:"+CommunicationManager.getStringCmd(characteristic.getValue()[0])+"  val:"+
					BelvirelUtil.byttArrtoStr(characteristic.getValue()));
			// Reports the bytes of each completed characteristic write to the caller.
			if (mBelvirelBleCallback != null)
				mBelvirelBleCallback
						.onSDCPDataSent(characteristic.getValue());
		}

	};

	private CommunicationCallback mCommunicationCallback = new CommunicationCallback() {
		@Override
		public void onSDCPDataReceived(byte[] packetSDCP) {
			Log.d("BelvirelBle",
					"onSDCPDataReceived: val:"
							+ BelvirelUtil.byttArrtoStr(packetSDCP));
			receivedData(packetSDCP);
		}

		@Override
		public void onExerciseStateChanged(boolean state) {
			Log.d("BelvirelBle", "onExerciseStateChanged: State:" + state);
			// Only the readyCommunication handshake reacts, and only after sync and only when
			// exercise turns off; every change is still forwarded below.
			if (mState == STATE_READY_COMMUNICATION
					&& mCommunicationState == STATE_COMM_SYNCED && !state) {
				mCommunicationState = STATE_COMM_EXER_STOPED;
				doNext();
			}
			if (mBelvirelBleCallback != null)
				mBelvirelBleCallback.onExerciseStateChanged(state);
		}

		@Override
		public void onError(int num) {
			Log.d("BelvirelBle", "onError: num:" + num);
		}
	};

	public BelvirelBle(Context context, BluetoothDevice device) {
		mContext = context;
		mDevice = device;
		mDeviceInfo = new DeviceInfo();
		// Main-looper handler; connectDevice posts connectGatt and connect through it.
		mHandler = new Handler(mContext.getMainLooper());
		mBluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public void registerCallback(BelvirelBleCallback belvirelBleCallback) {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call registerCallback: BelvirelBle is Closed");
		else {
			Log.d("BelvirelBle", "Call registerCallback");
			mBelvirelBleCallback = belvirelBleCallback;
		}
	}

	/**
	 * Starts the readiness handshake only from STATE_NON; for example readyCommunication(10000)
	 * reports onReadyCommunicationSuccess(false) after 10 s unless doNext reached EXER_STOPED
	 * first.
	 */
	public void readyCommunication(int millis) {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call Connect: BelvirelBle is Closed");
		else if (mState == STATE_NON) {
			Log.d("BelvirelBle", "Call readyCommunication:"+ " Device Name: "+ mDevice.getName()+"  Address:"+ mDevice.getAddress()+"  Millis:"+millis);
			mState = STATE_READY_COMMUNICATION;
			mCommunicationState = STATE_COMM_STARTED;

			if (mReadyCommuTimer != null) {
				try {
					mReadyCommuTimer.cancel();
				} catch (Exception e) {
				}
			}
			mReadyCommuTimer = new Timer();

			mReadyCommuTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Success and disconnect set mState away from STATE_READY_COMMUNICATION, so a
					// timer that fires late does nothing.
					if (mState == STATE_READY_COMMUNICATION) {
						mState = STATE_NON;
						mCommunicationState = STATE_COMM_NON;
						if (mBelvirelBleCallback != null)
							mBelvirelBleCallback
									.onReadyCommunicationSuccess(false);
					}
				}
			}, millis);

			connectDevice();
		}
	}

	public void disconnect() {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call Disconnect: BelvirelBle is Closed");
		else {
			Log.d("BelvirelBle", "Call Disconnect");
			disConnectDevice();
		}
	}

	public void close() {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call Close: BelvirelBle is Closed");
		else {
			// Marked closed first so repeated calls only log; the callback is dropped before the
			// GATT is torn down so its disconnect events reach no listener.
			mStateClosed = true;
			Log.d("BelvirelBle", "Call close");
			mBelvirelBleCallback = null;
			if (mGatt != null) {
				mGatt.disconnect();
				mGatt.close();
			}
			if (mCommunicationManager != null)
				mCommunicationManager.close();
			mCommunicationManager = null;
		}
	}

	/**
	 * Same pattern as readyCommunication: only from STATE_NON, timeout reports
	 * onCheckDeviceSuccess(false) and resets both states.
	 */
	public void checkDevice(int millis) {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call checkDevice: BelvirelBle is Closed");
		else if (mState == STATE_NON) {
			Log.d("BelvirelBle", "Call checkDevice");
			mState = STATE_CHECK_DEVICE;
			mCheckDeviceState = STATE_CD_STARTED;

			if (mCheckDevTimer != null) {
				try {
					mCheckDevTimer.cancel();
				} catch (Exception e) {

				}
			}
			mCheckDevTimer = new Timer();

			mCheckDevTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mState == STATE_CHECK_DEVICE) {
						if (mBelvirelBleCallback != null)
							mBelvirelBleCallback.onCheckDeviceSuccess(false);
						mState = STATE_NON;
						mCheckDeviceState = STATE_CD_NON;

					}
				}
			}, millis);

			connectDevice();
		}
	}

	/**
	 * Returns false when closed or not yet readied; otherwise the native library builds the SDCP
	 * packet into obj.mSDCPPacket, which is sent as is.
	 */
	public boolean sendHealthDataReq(int year, int month) {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call sendHealthDataReq: BelvirelBle is Closed");
		else if (isCommunicationReadied()) {
			Log.d("BelvirelBle", "Call syncHealthData");

			SIJNI_Obj_Health_Data_Phone_Req packet = new SIJNI_Obj_Health_Data_Phone_Req(year, month);
			SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(packet);
			SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);
			return sendData(obj.mSDCPPacket);
		}
		return false;
	}
	
	public boolean sendMonthImpulseDataReq(int year, int month){
		if (mStateClosed)
			Log.d("BelvirelBle", "Call sendMonthImpulseDataReq: BelvirelBle is Closed");
		else if (isCommunicationReadied()) {
			// Five bytes: command, fixed 0x02, year, month, checksum; year and month are cast to
			// byte, so only their low 8 bits are sent (300 becomes 44).
			byte[] packet = new byte[5];
			
			packet[0] = (byte) 0xE1;
			packet[1] = (byte) 0x02;
			packet[2] = (byte) year;
			packet[3] = (byte) month;
			
			byte checksum = (byte) 0x00;
			// Same checksum as putChecksumAtLast: for year 0x10 and month 0x05 it is
			// 0xE1+0x02+0x10+0x05 = 0xF8.
			for (int i = 0; i < packet.length - 1; i++) {
				checksum = (byte) (packet[i] + checksum);
			}
			packet[packet.length - 1] = checksum;
			
			return sendData(packet);
		}
		return false;
	}

	public boolean isClosed() {
		return mStateClosed;
	}

	public boolean isConnected() {
		// Queries the connection state of the device held in mDeviceInfo rather than mDevice.
		return mBluetoothManager.getConnectionState(mDeviceInfo.getmDevice(),
				BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED;
	}
	public boolean isCommunicationReadied() {
		// Stays true after mState returns to STATE_NON; a disconnect resets it.
		return mCommunicationState == STATE_COMM_READIED;
	}

	public boolean isReadyingCommunication() {
		return mState == STATE_READY_COMMUNICATION;
	}

	public boolean isExerciseStarted() {
		if (mStateClosed)
			Log.d("BelvirelBle", "Call isExerciseStarted: BelvirelBle is Closed");
		else if (mCommunicationManager != null)
			return mCommunicationManager.isExerciseStarted();
		return false;
	}

	/**
	 * Each event handler sets the sub-state before calling here, so this dispatch decides the next
	 * step from mState and that sub-state alone.
	 */
	private void doNext() {
		switch (mState) {
		case STATE_CHECK_DEVICE:
			switch (mCheckDeviceState) {
			case STATE_CD_CONNECTED:
				// Sync request with side 0x00; the handshake then waits for a 0x11 packet in
				// receivedData.
				sendSyncReq((byte)0x00);
				break;
			case STATE_CD_SYNCED:
				if (mCheckDevTimer != null) {
					try {
						mCheckDevTimer.cancel();
					} catch (Exception e) {
					}
				}
				// Returning to STATE_NON makes the pending timeout a no-op and allows a new
				// handshake.
				mState = STATE_NON;
				mCheckDeviceState = STATE_CD_SUCCESS;
				if (mBelvirelBleCallback != null)
					mBelvirelBleCallback.onCheckDeviceSuccess(true);
				break;
			}
			break;
		case STATE_READY_COMMUNICATION:
			switch (mCommunicationState) {
			case STATE_COMM_CONNECTED:
				sendSyncReq((byte)0x00);
				break;
			case STATE_COMM_SYNCED:
				// The handshake then waits for CommunicationManager to report exercise stopped,
				// which sets EXER_STOPED and calls back here.
				sendExerDataReq(false);
				break;
			case STATE_COMM_EXER_STOPED:
				mState = STATE_NON;
				// READIED is what isCommunicationReadied and the two request senders check.
				mCommunicationState = STATE_COMM_READIED;
				try{
					mReadyCommuTimer.cancel();
				} catch(Exception e){
				}
				if (mBelvirelBleCallback != null)
					mBelvirelBleCallback.onReadyCommunicationSuccess(true);
				break;
			}
			break;
		}
	}

	private synchronized void connectionStateChange(BluetoothGatt gatt,
			int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTING) {
			Log.e("BelvirelBle", "connectionStateChange: Connecting, side :  "
					+ gatt.getDevice().getAddress());
		} else if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.e(
					"BelvirelBle",
					"connectionStateChange: Connected, side :  "
							+ gatt.getDevice().getAddress());
			// DeviceInfo keeps the GATT that the discovery and descriptor steps use.
			mDeviceInfo.registerGatt(gatt);
			if (mBelvirelBleCallback != null)
				mBelvirelBleCallback.onConnectionStateChanged(true);
			// Continues in servicesDiscovered.
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
			Log.e("BelvirelBle",
					"connectionStateChange: Disconnecting, side :  "
							+ gatt.getDevice().getAddress());

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.e("BelvirelBle",
					"connectionStateChange: Disconnected, side :  "
							+ gatt.getDevice().getAddress());
			// A disconnect invalidates readiness and the manager, which a reconnect rebuilds after
			// descriptor setup.
			mCommunicationState = STATE_COMM_NON;
			if (mCommunicationManager != null){
				mCommunicationManager.close();
				mCommunicationManager = null;
			}
			if (mBelvirelBleCallback != null){
				mBelvirelBleCallback.onConnectionStateChanged(false);
				mBelvirelBleCallback.onCommunicationStateChanged(false);
				
				// A readiness attempt fails immediately here instead of waiting for its timeout.
				if (mState == STATE_READY_COMMUNICATION){
					try{
						mReadyCommuTimer.cancel();
					} catch(Exception e){}
					mBelvirelBleCallback.onReadyCommunicationSuccess(false);
				}
			}
			// A device check keeps its state so its own timeout reports the failure.
			if (mState != STATE_CHECK_DEVICE)
				mState = STATE_NON;
		}
	}

	private void servicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.d("BelvirelBle", "onServicesDescovered: status:Success : "
					+ status);
			BluetoothGattService currService = gatt
					.getService(mServiceUUID);
			// Stored even when null so DeviceInfo reflects the lookup result.
			mDeviceInfo.setmService(currService);
			if (currService != null) {
				mDeviceInfo.setmCharShortDtoP(currService
						.getCharacteristic(mShortDtoP));
				mDeviceInfo.setmCharShortPtoD(currService
						.getCharacteristic(mShortPtoD));
				mDeviceInfo
						.setmCharLongDtoP(currService
								.getCharacteristic(mLongDtoP));
				mDeviceInfo.setmCharLongPtoD(currService
						.getCharacteristic(mLongPtoD));

				// Android GATT serves one request at a time, so only this descriptor is written
				// now; the short characteristic's descriptor follows in descriptorWrite. If this
				// characteristic is absent no write happens and the handshake waits for its
				// timeout.
				if (mDeviceInfo.getmCharLongDtoP() != null) {
					gatt.setCharacteristicNotification(mDeviceInfo.getmCharLongDtoP(), true);
					mDeviceInfo.getmCharLongDtoP().getDescriptors().get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(mDeviceInfo.getmCharLongDtoP().getDescriptors().get(0));
				}

				if (mDeviceInfo.getmCharLongPtoD() != null) {
					gatt.setCharacteristicNotification(mDeviceInfo.getmCharLongPtoD(), true);
				}
				
				// Marks the long descriptor write as pending so descriptorWrite knows which step
				// finished.
				mDeviceInfo.setmDescriptorState(2);
			}
			else
				Log.d("BelvirelBle",
						"onServicesDescovered: Not found service");
		} else
			Log.d("BelvirelBle",
					"onServicesDescovered: status:No Success : " + status);
	}

	private void descriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		Log.d("BelvirelBle", "onDescriptorWrite:: status:" + status);

		// The step runs whatever the status value is.
		if (mDeviceInfo.getmDescriptorState() == 2) {

			if (mDeviceInfo.getmCharShortDtoP() != null) {
				gatt.setCharacteristicNotification(
						mDeviceInfo.getmCharShortDtoP(), true);
				mDeviceInfo
						.getmCharShortDtoP()
						.getDescriptors()
						.get(0)
						.setValue(
								BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(mDeviceInfo.getmCharShortDtoP()
						.getDescriptors().get(0));
			}

			if (mDeviceInfo.getmCharShortPtoD() != null) {
				gatt.setCharacteristicNotification(
						mDeviceInfo.getmCharShortPtoD(), true);
			}

			mDeviceInfo.setmDescriptorState(3);
		} else if (mDeviceInfo.getmDescriptorState() == 3) {
			// Created only after both subscriptions, so sendData returns false before this point.
			mCommunicationManager = new CommunicationManager(mDeviceInfo,
					mCommunicationCallback);
			// Whichever handshake is still in its STARTED sub-state advances; otherwise only the
			// manager is set up.
			if (mState == STATE_CHECK_DEVICE
					&& mCheckDeviceState == STATE_CD_STARTED) {
				mCheckDeviceState = STATE_CD_CONNECTED;
				doNext();
			} else if (mState == STATE_READY_COMMUNICATION
					&& mCommunicationState == STATE_COMM_STARTED) {
				mCommunicationState = STATE_COMM_CONNECTED;
				doNext();
			}
		}
	}

	private void connectDevice() {
		Log.d("BelvirelBle", "connectDevice");
		try {
			if (mCommunicationManager != null){
				mCommunicationManager.close();
				mCommunicationManager = null;
			}
			// Clears cached service and characteristics so a reconnect rediscovers them.
			mDeviceInfo.clear();
			// mGatt is assigned inside the posted runnable, so it stays null until the main looper
			// runs it; later calls reuse the same GATT with connect.
			if (mGatt == null) 
				mHandler.post(new Runnable() {
	
					@Override
					public void run() {
						mGatt = mDevice.connectGatt(mContext, false,
								mBluetoothGattCallback);
					}
				});
			else 
				mHandler.post(new Runnable() {
	
					@Override
					public void run() {
						mGatt.connect();
					}
				});
		} catch (Exception e) {
		}
	}

	private void disConnectDevice() {
		Log.d("BelvirelBle", "disConnectDevice");
		try {
			// Only disconnects, keeping mGatt for connectDevice to reconnect.
			if (mGatt != null)
				mGatt.disconnect();
			if (mCommunicationManager != null)
				mCommunicationManager.close();
			mCommunicationManager = null;
		} catch (Exception e) {
			Log.e("BelvirelBle", "disConnectDevice" + e.getMessage(), e);
		}
	}

	private void sendSyncReq(byte side) {
		Log.d("BelvirelBle", "sendSyncReq");

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Eleven bytes: command 0x01, length, year, month, date, hour, minute, second, day of
		// week, side, checksum.
		byte packet[] = new byte[11];

		packet[0] = (byte) 0x01;
		// Length counts bytes between the length byte and checksum: 11 - 3 = 8.
		packet[1] = (byte) (packet.length - 3);
		// The year goes as an offset from 2000, and Calendar months are 0-based, hence the +1.
		packet[2] = (byte) (c.get(c.YEAR) - 2000);
		packet[3] = (byte) (c.get(c.MONTH) + 1);
		packet[4] = (byte) c.get(c.DATE);
		packet[5] = (byte) c.get(c.HOUR_OF_DAY);
		packet[6] = (byte) c.get(c.MINUTE);
		packet[7] = (byte) c.get(c.SECOND);
		packet[8] = (byte) c.get(c.DAY_OF_WEEK);
		packet[9] = (byte) side;
		putChecksumAtLast(packet);
		Log.d("BelvirelBle", "sendSyncReq : side:" + side);
		sendData(packet);
	}

	public void sendExerDataReq(boolean mode) {
		Log.d("BelvirelBle", "sendExerDataReq");

		// Five bytes: command, length 2, mode flag, 0x00, checksum; for mode false the checksum is
		// 0x31+0x02 = 0x33.
		byte packet[] = new byte[5];

		packet[0] = (byte) 0x31;
		packet[1] = (byte) (packet.length - 3);
		if (mode)
			packet[2] = (byte) 0x01;
		else
			packet[2] = (byte) 0x00;
		packet[3] = (byte) 0x00;
		putChecksumAtLast(packet);

		// Unlike the public request senders above, this does not check closed or readied state and
		// drops sendData's result.
		sendData(packet);
	}

	public void sendUpgradeInitReq() {
		Log.d("BelvirelBle", "sendUpgradeInitReq");

		byte packet[] = new byte[4];

		packet[0] = (byte) 0x02;
		packet[1] = (byte) 0x01;
		packet[2] = (byte) 0x00;
		// Checksum here is 0x02+0x01+0x00 = 0x03.
		putChecksumAtLast(packet);

		sendData(packet);
	}

	public boolean sendData(byte packet[]) {
		Log.d("BelvirelBle", "sendData");
		// False when no manager exists: before descriptor setup completes, or after disconnect or
		// close.
		if (mCommunicationManager != null)
			return mCommunicationManager.sendData(packet);
		return false;
	}

	private void receivedData(byte[] packet) {
		// Only the first byte is inspected, so an empty packet throws; 0x11 is the reply that
		// advances either handshake's sync step.
		switch (packet[0]) {
		case 0x11:
			if (mState == STATE_CHECK_DEVICE
					&& mCheckDeviceState == STATE_CD_CONNECTED) {
				mCheckDeviceState = STATE_CD_SYNCED;
				doNext();
			}
			if (mState == STATE_READY_COMMUNICATION
					&& mCommunicationState == STATE_COMM_CONNECTED) {
				mCommunicationState = STATE_COMM_SYNCED;
				doNext();
			}
			break;
		}
		// Every packet, including 0x11, is forwarded after any state change.
		if (mBelvirelBleCallback != null)
			mBelvirelBleCallback.onSDCPDataReceived(packet);
	}

	/**
	 * Sums every byte except the last, wrapping through the byte cast, writes the sum into the
	 * last slot and returns the same array; a zero-length array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] putChecksumAtLast(byte[] packet) {
		byte checksum = (byte) 0x00;
		for (int i = 0; i < packet.length - 1; i++) {
			checksum = (byte) (packet[i] + checksum);
		}
		packet[packet.length - 1] = checksum;
		return packet;
	}

}
