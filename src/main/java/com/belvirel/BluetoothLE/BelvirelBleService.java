/*
 * A bound Android service that manages two BLE links, one per side, and takes them through
 * scanning, connecting and readiness for communication. Clients bind through LocalBinder, register
 * one callback, then call checkDevice or readyCommunication with the two devices or addresses.
 * readyCommunication records the addresses, arms a timeout Timer and sets mState to
 * STATE_SCANNING. doNext acts on mState: scanning repeats in SCAN_PERIOD windows until
 * onScanUpdated has seen both addresses, then connecting opens or reuses a BelvirelBle per side.
 * The per-side FGBleCallback instances move the state to STATE_CONNECTED once both sides report
 * ready, and results reach the client through BelvirelBleServiceCallback.
 */
package com.belvirel.BluetoothLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BelvirelBleService extends Service {

	/**
	 * onBind always returns this one instance, so every bound client shares the same LocalBinder
	 * and the same service state.
	 */
	private final IBinder mBinder = new LocalBinder();
	private BluetoothManager mBluetoothManager;

	/**
	 * Length of one scan window in milliseconds; when it ends, onScanEnd starts a new window for
	 * as long as mState is still STATE_SCANNING.
	 */
	private static final int SCAN_PERIOD = 2500;
	/**
	 * Holds the pending stop task so that an early stop in scanDevice(false) can remove it from
	 * the Handler.
	 */
	private ScanRunnable scanRunable;
	private Handler mHandler;
	private boolean mScanning;
	private BluetoothAdapter mBluetoothAdapter;

	private BelvirelBle mBelvirelBleLeft;
	private BelvirelBle mBelvirelBleRight;
	/**
	 * The timeout of the most recent readyCommunication call; the timeout task compares itself
	 * against this field, so a timer that has been replaced does nothing when it fires.
	 */
	private Timer mReadyCommuTimer;

	public static final int STATE_NON = 0;
	public static final int STATE_REGISTRATING = 1;
	public static final int STATE_SCANNING = 2;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_CONNECTED = 4;
	/**
	 * Read by doNext and the link callbacks to decide the next step; it holds one of the STATE_
	 * constants above.
	 */
	private int mState;

	private boolean mIsReconnect;
	private boolean mIsConnectedAll;
	/**
	 * Per-side readiness flags; once both are true the state moves to STATE_CONNECTED.
	 */
	private boolean mIsCommunicationReadiedLeft;
	private boolean mIsCommunicationReadiedRight;
	/**
	 * Reset by each checkDevice call and set as each side passes; the client hears success only
	 * when both are set.
	 */
	private boolean mIsCheckDeviceSuccessLeft;
	private boolean mIsCheckDeviceSuccessRight;
	/**
	 * The exercise state most recently requested; the two flags below record which sides have
	 * confirmed it.
	 */
	private boolean mIsExerciseStart;
	private boolean mIsExerSetLeft;
	private boolean mIsExerSetRight;

	/**
	 * Registered by readyCommunication and matched against scan results in onScanUpdated.
	 */
	private String mDeviceAddressLeft;
	private String mDeviceAddressRight;
	/**
	 * Devices found by the current scan; both are cleared each time scanning begins.
	 */
	private BluetoothDevice mDeviceLeft;
	private BluetoothDevice mDeviceRight;

	/**
	 * Every named scan report is appended here, duplicates included, and the list is cleared each
	 * time a scan window starts.
	 */
	ArrayList<DeviceScanResult> mDeviceScanResultList = new ArrayList<DeviceScanResult>();

	BelvirelBleServiceCallback mBelvirelBleServiceCallback;

	public static enum Side {
		LEFT_SIDE,
		RIGHT_SIDE
	}

	public class LocalBinder extends Binder {
		public BelvirelBleService getService() {
			return BelvirelBleService.this;
		}

		public void registerCallback(BelvirelBleServiceCallback belvirelBleServiceCallback) {
			regCallback(belvirelBleServiceCallback);
		}

		public void checkDevice(BluetoothDevice left, BluetoothDevice right, int timeMillis) {
			BelvirelBleService.this.checkDevice(left, right, timeMillis);
		}

		public void readyCommunication(String devAddrLeft, String devAddrRight, int timeMillis) {
			BelvirelBleService.this.readyCommunication(devAddrLeft, devAddrRight, timeMillis);
		}

		public void startExercise(boolean start) {
			BelvirelBleService.this.startExercise(start);
		}

		public void closeBle() {
			BelvirelBleService.this.closeBle();
		}

		/**
		 * Exceptions from the service method, such as a link that has not been created yet, are
		 * swallowed and reported as false.
		 */
		public boolean requestHealthData(int year, int month) {
			boolean result = false;
			try {
				result = BelvirelBleService.this.requestHealthData(year, month);
			} catch (Exception e) {
			}
			return result;
		}

		public boolean requestMonthImpulseData(int year, int month) {
			boolean result = false;
			try {
				result = BelvirelBleService.this.requestMonthImpulseData(year, month);
			} catch (Exception e) {
			}
			return result;
		}

		public boolean sendPacket(Side side, byte[] packet) {
			boolean result = false;
			try {
				result = BelvirelBleService.this.sendPacket(side, packet);
			} catch (Exception e) {
			}
			return result;
		}

		public boolean isCommunicationReadied() {
			return BelvirelBleService.this.isCommunicationReadied();
		}

		public boolean isCommunicationreadying() {
			return BelvirelBleService.this.isCommunicationreadying();
		}
	}

	// Life cycle Method of the Service Start
	@Override
	public void onCreate() {

		// Created on the thread that runs onCreate, so delayed starts, scan stops and timeout
		// handling all run on that thread.
		mHandler = new Handler();

		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		}

		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("BelvirelBleService", "onBind : " + this.getClass().getCanonicalName());
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("BelvirelBleService", "onUnbind : " + this.getClass().getCanonicalName());
		// Returning true asks Android to call onRebind, rather than onBind, when a client binds
		// again later.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("BelvirelBleService", "onDestroyService : " + this.getClass().getCanonicalName());
		// A null token removes every pending runnable: scan stops, delayed second-side starts and
		// posted timeouts.
		mHandler.removeCallbacksAndMessages(null);
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (mReadyCommuTimer != null) {
			mReadyCommuTimer.cancel();
			mReadyCommuTimer = null;
		}
		if (mBelvirelBleLeft != null) {
			try {
				mBelvirelBleLeft.close();
			} catch (Exception e) {
			}
		}

		if (mBelvirelBleRight != null) {
			try {
				mBelvirelBleRight.close();
			} catch (Exception e) {
			}
		}
	}

	private void regCallback(BelvirelBleServiceCallback belvirelBleServiceCallback) {
		mBelvirelBleServiceCallback = belvirelBleServiceCallback;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d("BelvirelBleService", "onLeScan:" + device.getName() + " " + device.getAddress() + " " + rssi);
			// Devices with no name are ignored. ArrayList.add always grows the list, so each named
			// report reaches onScanUpdated.
			if (device.getName() != null) {
				int len = mDeviceScanResultList.size();
				mDeviceScanResultList.add(new DeviceScanResult(device, rssi));
				if (len < mDeviceScanResultList.size()) {
					onScanUpdated(device, rssi);
				}
			}
		}
	};

	class ScanRunnable implements Runnable {
		// Stops the scan once the scan period has elapsed
		public void run() {

			// Skips the stop if the scan is no longer running.
			if (mScanning == true) {
				mScanning = false;
				try {
					scanDevice(false);
				} catch (Exception e) {

				}
			}
		}
	}

	private boolean requestHealthData(int year, int month) {
		boolean result = false;
		// Both links must exist and be ready; if a link is null, this throws, and the binder turns
		// that into false.
		if (mBelvirelBleLeft.isCommunicationReadied() && mBelvirelBleRight.isCommunicationReadied()) {
			mBelvirelBleLeft.sendHealthDataReq(year, month);
			mBelvirelBleRight.sendHealthDataReq(year, month);
			result = true;
		}
		return result;
	}

	private boolean requestMonthImpulseData(int year, int month) {
		boolean result = false;
		if (mBelvirelBleLeft.isCommunicationReadied() && mBelvirelBleRight.isCommunicationReadied()) {
			mBelvirelBleLeft.sendMonthImpulseDataReq(year, month);
			mBelvirelBleRight.sendMonthImpulseDataReq(year, month);
			result = true;
		}
		return result;
	}

	// Life cycle Method of the Service End

	private void checkDevice(final BluetoothDevice left, final BluetoothDevice right, final int timeMillis) {
		// Both devices must be non-null, because their addresses are read here.
		Log.d("BelvirelBleService", "checkDevice:  Address: Left:" + left.getAddress() + "  Right:" + right.getAddress() + "  TimeMillis:" + timeMillis);
		mIsCheckDeviceSuccessLeft = false;
		mIsCheckDeviceSuccessRight = false;

		// An open link to the same address is kept; a closed link, or one to another address, is
		// replaced with a new link that reports through the left callback.
		if (mBelvirelBleLeft == null || mBelvirelBleLeft.isClosed()) {
			mBelvirelBleLeft = new BelvirelBle(getApplicationContext(), left);
			mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
		} else {
			if (mBelvirelBleLeft.getDevice().getAddress().equals(left.getAddress())) {
			} else {
				mBelvirelBleLeft.close();
				mBelvirelBleLeft = new BelvirelBle(getApplicationContext(), left);
				mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
			}
		}

		if (mBelvirelBleRight == null || mBelvirelBleRight.isClosed()) {
			mBelvirelBleRight = new BelvirelBle(getApplicationContext(), right);
			mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
		} else {
			if (mBelvirelBleRight.getDevice().getAddress().equals(right.getAddress())) {
			} else {
				mBelvirelBleRight.close();
				mBelvirelBleRight = new BelvirelBle(getApplicationContext(), right);
				mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
			}
		}

		// The left check starts at once and the right one 2000 ms later. The delayed task checks
		// for null because a failed check on the left side clears both links.
		mBelvirelBleLeft.checkDevice(timeMillis);

		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mBelvirelBleRight != null)
					mBelvirelBleRight.checkDevice(timeMillis);
			}
		}, 2000);
	}

	private void readyCommunication(final String devAddrLeft, final String devAddrRight, final int timeMillis) {
		mDeviceLeft = null;
		mDeviceRight = null;

		// When the address changes, the old link is closed so it is not reused for the new device.
		if (mDeviceAddressLeft == null || !mDeviceAddressLeft.equals(devAddrLeft)) {
			mDeviceAddressLeft = devAddrLeft;
			if (mBelvirelBleLeft != null) {
				mBelvirelBleLeft.close();
				mBelvirelBleLeft = null;
			}
		}

		if (mDeviceAddressRight == null || !mDeviceAddressRight.equals(devAddrRight)) {
			mDeviceAddressRight = devAddrRight;
			if (mBelvirelBleRight != null) {
				mBelvirelBleRight.close();
				mBelvirelBleRight = null;
			}
		}

		// Cancelling the earlier timer leaves only one timeout pending at a time.
		if(mReadyCommuTimer!=null) 
			mReadyCommuTimer.cancel();
		final Timer readyCommuTimer = new Timer();
		mReadyCommuTimer = readyCommuTimer;
		mReadyCommuTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The Timer thread is released when the timeout fires, and the timeout is handled
				// on the Handler thread. If the state has not
				// reached STATE_CONNECTED when timeMillis expires, both links are closed and
				// failure is reported. Null links are tolerated through the caught exceptions.
				readyCommuTimer.cancel();
				mHandler.post(new Runnable() {
					public void run() {
						// Example: call A arms timer TA, then call B arms TB and stores it in the
						// field. When TA fires, the field holds TB, so nothing happens. A timeout
						// posted just before doNext reaches STATE_CONNECTED is also ignored
						// because of the state check.
						if (mReadyCommuTimer == readyCommuTimer && mState != STATE_CONNECTED) {
							mState = STATE_NON;

							try {
								mBelvirelBleLeft.close();
							} catch (Exception e) {

							}

							try {
								mBelvirelBleRight.close();
							} catch (Exception e) {

							}

							if (mBelvirelBleServiceCallback != null) {
								mBelvirelBleServiceCallback.onReadyCommunicationSuccess(false);
							}
						}
					}
				});
			}
		}, timeMillis);

		// Both devices were just cleared, so the first branch runs and the devices are found again
		// by the scan.
		if (mDeviceLeft == null || mDeviceRight == null) {
			mState = STATE_SCANNING;
			doNext();
		} else if (mDeviceLeft.getAddress().equals(mDeviceAddressLeft) && mDeviceRight.getAddress().equals(mDeviceAddressRight)) {
			mState = STATE_CONNECTING;
			doNext();
		} else {
			mState = STATE_SCANNING;
			doNext();
		}
	}

	/**
	 * The connecting step, reached from doNext with the devices found by the scan; without
	 * registered addresses it only logs.
	 */
	private void readyCommunication(BluetoothDevice left, BluetoothDevice right) {
		if (mDeviceAddressLeft == null || mDeviceAddressRight == null) {
			Log.d("BelvirelBleService", "registerDevice:  Not Register Devices");
		} else {
			Log.d("BelvirelBleService", "registerDevice:  Address : Left:" + mDeviceAddressLeft + "  Right:" + mDeviceAddressRight);

			mIsCommunicationReadiedLeft = false;
			mIsCommunicationReadiedRight = false;

			// A link that is already ready is kept and counted as ready. Any other link is closed
			// and replaced, so stale half-open links are not reused.
			if (mBelvirelBleLeft == null || mBelvirelBleLeft.isClosed()) {
				mBelvirelBleLeft = new BelvirelBle(getApplicationContext(), left);
				mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
			} else {
				if (mBelvirelBleLeft.isCommunicationReadied()) {
					mIsCommunicationReadiedLeft = true;
				} else {
					mBelvirelBleLeft.close();
					mBelvirelBleLeft = new BelvirelBle(getApplicationContext(), left);
					mBelvirelBleLeft.registerCallback(mFGBleCallbackLeft);
				}
			}

			if (mBelvirelBleRight == null || mBelvirelBleRight.isClosed()) {
				mBelvirelBleRight = new BelvirelBle(getApplicationContext(), right);
				mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
			} else {
				if (mBelvirelBleRight.isCommunicationReadied()) {
					mIsCommunicationReadiedRight = true;
				} else {
					mBelvirelBleRight.close();
					mBelvirelBleRight = new BelvirelBle(getApplicationContext(), right);
					mBelvirelBleRight.registerCallback(mFGBleCallbackRight);
				}
			}

			// Example: the left link is already ready and the right one is new. Only the right
			// side is asked, with a 20000 ms limit. When it reports success,
			// onReadyCommunicationSuccess sets the right flag, sees both flags set and moves to
			// STATE_CONNECTED.
			if (mIsCommunicationReadiedLeft && mIsCommunicationReadiedRight) {
				mState = STATE_CONNECTED;
				doNext();
			} else if (mIsCommunicationReadiedLeft) {
				mBelvirelBleRight.readyCommunication(20 * 1000);
			} else if (mIsCommunicationReadiedRight) {
				mBelvirelBleLeft.readyCommunication(20 * 1000);
			} else {
				mBelvirelBleLeft.readyCommunication(20 * 1000);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (mBelvirelBleRight != null)
							mBelvirelBleRight.readyCommunication(20 * 1000);
					}
				}, 2000);
			}
		}
	}

	/**
	 * The confirmation flags are reset so the exercise state is sent again when the state next
	 * reaches STATE_CONNECTED. onExerciseStateChanged sends the request again until each side
	 * reports the requested state.
	 */
	private void startExercise(final boolean start) {
		mIsExerciseStart = start;
		mIsExerSetLeft = false;
		mIsExerSetRight = false;

		try {
			if (mBelvirelBleLeft.isCommunicationReadied())
				mBelvirelBleLeft.sendExerDataReq(start);
		} catch (Exception e) {

		}
		try {
			if (mBelvirelBleRight.isCommunicationReadied())
				mBelvirelBleRight.sendExerDataReq(start);
		} catch (Exception e) {
		}
	}

	private void closeBle() {
		try {
			mBelvirelBleLeft.close();
		} catch (Exception e) {
		}
		try {
			mBelvirelBleRight.close();
		} catch (Exception e) {
		}
	}

	private void setReconnect(boolean state) {
		Log.d("BelvirelBleService", "setReconnect:  state:" + state);
		mIsReconnect = state;
	}

	private void connect() {
	}

	private void disconnect() {
	}

	private void connect(Side side) {
	}

	/**
	 * Does nothing when that side has no link.
	 */
	private void disconnect(Side side) {
		BelvirelBle currBelvirelBle = getBelvirelBle(side);
		if (currBelvirelBle != null)
			currBelvirelBle.disconnect();
	}

	/**
	 * Returns false when the side has no link or when sendData reports failure.
	 */
	private boolean sendPacket(Side side, byte[] packet) {
		BelvirelBle currBelvirelBle = getBelvirelBle(side);

		if (currBelvirelBle != null)
			if (currBelvirelBle.sendData(packet))
				return true;

		return false;
	}

	private boolean isConnected(Side side) {
		BelvirelBle currBelvirelBle = getBelvirelBle(side);

		if (currBelvirelBle != null)
			if (currBelvirelBle.isConnected())
				return true;

		return false;
	}

	/**
	 * True only when both links exist and are ready; a null link throws here and yields false.
	 */
	private boolean isCommunicationReadied() {
		Log.d("BelvirelBleService", "isCommunicationReadied");
		try {
			if (mBelvirelBleLeft.isCommunicationReadied() && mBelvirelBleRight.isCommunicationReadied())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	private boolean isCommunicationreadying() {
		Log.d("BelvirelBleService", "isCommunicationReadied");
		try {
			if (mBelvirelBleLeft.isReadyingCommunication() && mBelvirelBleRight.isReadyingCommunication())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Any value other than LEFT_SIDE selects the right link.
	 */
	private BelvirelBle getBelvirelBle(Side side) {
		return (side == Side.LEFT_SIDE) ? mBelvirelBleLeft : mBelvirelBleRight;
	}

	/**
	 * One callback per side, so each event from a link is tagged with its side before it is
	 * forwarded to the client.
	 */
	FGBleCallback mFGBleCallbackLeft = new FGBleCallback(Side.LEFT_SIDE);
	FGBleCallback mFGBleCallbackRight = new FGBleCallback(Side.RIGHT_SIDE);

	class FGBleCallback implements BelvirelBleCallback {
		Side mSide;

		public FGBleCallback(Side side) {
			mSide = side;
		}

		@Override
		public void onCheckDeviceSuccess(boolean state) {
			Log.d("BelvirelBleService", "onCheckDeviceSuccess: side:" + mSide + "  state:" + state);
			// A failure on either side closes and clears both links and reports false at once,
			// without waiting for the other side.
			if (state == false) {
				try {
					mBelvirelBleLeft.close();
				} catch (Exception e) {
				}

				mBelvirelBleLeft = null;

				try {
					mBelvirelBleRight.close();
				} catch (Exception e) {
				}

				mBelvirelBleRight = null;

				if (mBelvirelBleServiceCallback != null)
					mBelvirelBleServiceCallback.onCheckDeviceSuccess(false);
			} else {
				// A passed check closes only that side's link; checkDevice keeps no connection
				// open afterwards.
				if (mSide == Side.LEFT_SIDE) {
					try {
						mBelvirelBleLeft.close();
					} catch (Exception e) {
					}

					mBelvirelBleLeft = null;
					mIsCheckDeviceSuccessLeft = true;
				} else {
					try {
						mBelvirelBleRight.close();
					} catch (Exception e) {
					}

					mBelvirelBleRight = null;
					mIsCheckDeviceSuccessRight = true;
				}
			}
			// Success is reported only after both sides pass. A failure leaves the failing side's
			// flag false, so this cannot fire on that call.
			if (mIsCheckDeviceSuccessLeft && mIsCheckDeviceSuccessRight) {
				if (mBelvirelBleServiceCallback != null)
					mBelvirelBleServiceCallback.onCheckDeviceSuccess(true);
			}
		}

		@Override
		public void onReadyCommunicationSuccess(boolean state) {
			Log.d("BelvirelBleService", "onReadyCommunicationSuccess: side:" + mSide + "  state:" + state);

			// Ready reports are acted on only in STATE_CONNECTING. A false report does not end the
			// attempt; the readyCommunication timeout covers that case.
			if (mState == STATE_CONNECTING) {
				if (state == true) {
					if (mSide == Side.LEFT_SIDE) {
						mIsCommunicationReadiedLeft = true;
					} else {
						mIsCommunicationReadiedRight = true;
					}
				}

				if (mIsCommunicationReadiedLeft && mIsCommunicationReadiedRight) {
					mState = STATE_CONNECTED;
					doNext();
				}
			}
		}

		@Override
		public void onConnectionStateChanged(boolean state) {
			Log.d("BelvirelBleService", "onConnectionStateChanged: side:" + mSide + "  state:" + state);
		}

		@Override
		public void onCommunicationStateChanged(boolean state) {
			Log.d("BelvirelBleService", "onCommunicationStateChanged: side:" + mSide + "  state:" + state);
			// Losing communication on either side after connecting closes both links and returns
			// to STATE_NON. Losses before STATE_CONNECTED are only logged.
			if (state == false && mState == STATE_CONNECTED) {
				mBelvirelBleLeft.close();
				mBelvirelBleRight.close();
				mIsExerSetLeft = false;
				mIsExerSetRight = false;
				mIsCommunicationReadiedLeft = false;
				mIsCommunicationReadiedRight = false;
				mState = STATE_NON;
				if (mBelvirelBleServiceCallback != null)
					mBelvirelBleServiceCallback.onCommunicationStateChanged(state);
			}
		}

		@Override
		public void onSDCPDataSent(byte[] data) {
			if (mBelvirelBleServiceCallback != null)
				mBelvirelBleServiceCallback.onSDCPDataSent(mSide, data);
		}

		@Override
		public void onSDCPDataReceived(byte[] data) {
			try {
				if (mBelvirelBleServiceCallback != null)
					mBelvirelBleServiceCallback.onSDCPDataReceived(mSide, data);
			} catch (Exception e) {

			}
		}

		@Override
		public void onExerciseStateChanged(boolean started) {
			Log.d("BelvirelBleService", "onExerciseStateChanged: side:" + mSide + "  state:" + started);
			if (mSide == Side.LEFT_SIDE) {
				// Example: the request is start = true and the left side reports false. The
				// request is sent again, and this repeats until the reported state matches, which
				// sets the confirmation flag.
				if (mIsExerciseStart == started) {
					mIsExerSetLeft = true;
				} else {
					mBelvirelBleLeft.sendExerDataReq(mIsExerciseStart);
				}
			} else {
				if (mIsExerciseStart == started) {
					mIsExerSetRight = true;
				} else {
					mBelvirelBleRight.sendExerDataReq(mIsExerciseStart);
				}
			}
		}

		@Override
		public void onError(int error) {
			if (mBelvirelBleServiceCallback != null)
				mBelvirelBleServiceCallback.onError(mSide, error);
		}
	}

	/**
	 * Runs the action for the current mState. Callers set mState first, and each branch may lead
	 * back here through the scan or link callbacks.
	 */
	private void doNext() {
		switch (mState) {
		case STATE_SCANNING:
			mDeviceLeft = null;
			mDeviceRight = null;
			scanDevice(true);
			if (mBelvirelBleServiceCallback != null)
				mBelvirelBleServiceCallback.onScanning();
			break;

		case STATE_CONNECTING:
			// Stopping the scan calls onScanEnd, which does not start a new window because mState
			// is no longer STATE_SCANNING.
			scanDevice(false);
			readyCommunication(mDeviceLeft, mDeviceRight);
			if (mBelvirelBleServiceCallback != null)
				mBelvirelBleServiceCallback.onReadyingCommunication();
			break;

		case STATE_CONNECTED:
			try {
				// The exception is swallowed when no timer was ever created.
				mReadyCommuTimer.cancel();
			} catch (Exception e) {

			}
			// Only sides that have not yet confirmed the requested exercise state are sent the
			// request.
			if (!mIsExerSetLeft)
				mBelvirelBleLeft.sendExerDataReq(mIsExerciseStart);
			if (!mIsExerSetRight)
				mBelvirelBleRight.sendExerDataReq(mIsExerciseStart);
			if (mBelvirelBleServiceCallback != null) {
				mBelvirelBleServiceCallback.onReadyCommunicationSuccess(true);
				mBelvirelBleServiceCallback.onCommunicationStateChanged(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when a scan is started or stopped, and false when a start is requested while a
	 * scan is already running.
	 */
	private boolean scanDevice(boolean enable) {
		boolean result = false;
		if (enable) {
			if (mScanning == true) {
				Log.d("BelvirelBleService", "scanLeDevice: scan aleady Started");
			} else {
				Log.d("BelvirelBleService", "scanLeDevice:ScanStart");
				mBluetoothAdapter = mBluetoothManager.getAdapter();
				// The stop is scheduled SCAN_PERIOD ms ahead before scanning begins.
				mHandler.postDelayed(scanRunable = new ScanRunnable(), SCAN_PERIOD);
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);

				mDeviceScanResultList.clear();
				onScanStart(mDeviceScanResultList);
				result = true;
			}
		} else {
			Log.d("BelvirelBleService", "scanLeDevice:ScanStop");
			this.mScanning = false;
			if (scanRunable != null) {
				mHandler.removeCallbacks(scanRunable);
				scanRunable = null;
			}
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			onScanEnd(mDeviceScanResultList);
			result = true;
		}
		return result;
	}

	private void onScanStart(ArrayList<DeviceScanResult> deviceList) {
		Log.d("BelvirelBleService", "onScanStart: DeviceList size:" + deviceList.size());
	}

	private void onScanEnd(ArrayList<DeviceScanResult> deviceList) {
		Log.d("BelvirelBleService", "onScanEnd: DeviceList size:" + deviceList.size());
		// Restarting here makes scanning a loop of 2500 ms windows, which ends only when the state
		// leaves STATE_SCANNING.
		if (mState == STATE_SCANNING) {
			scanDevice(true);
		}
	}

	private void onScanUpdated(ArrayList<DeviceScanResult> deviceList) {
		
	}

	private void onScanUpdated(BluetoothDevice device, int rssi) {
		Log.d("BelvirelBleService", "onScanUpdated: Device Address:" + device.getAddress() + "  rssi:" + rssi);

		if (mState == STATE_SCANNING) {
			// Compares the 11 characters from index 6: for "AA:BB:CC:DD:EE:FF" that is
			// "CC:DD:EE:FF". A device whose last four octets match a registered address and whose
			// name ends in "-UPGRADE" triggers onUpdateNeed.
			if (device.getAddress().regionMatches(6, mDeviceAddressLeft, 6, 11) || device.getAddress().regionMatches(6, mDeviceAddressRight, 6, 11)) {
				if (device.getName().endsWith("-UPGRADE")) {
					mBelvirelBleServiceCallback.onUpdateNeed();
				}
			}
			// Only an exact address match selects the device for connecting.
			if (device.getAddress().equals(mDeviceAddressLeft)) {
				mDeviceLeft = device;
			}
			if (device.getAddress().equals(mDeviceAddressRight)) {
				mDeviceRight = device;
			}

			// Once both sides have been seen, the state moves to STATE_CONNECTING, which stops the
			// scan and opens the links.
			if (mDeviceLeft != null && mDeviceRight != null) {
				mState = STATE_CONNECTING;
				doNext();
			}
		}
	}
}
