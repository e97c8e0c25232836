package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belvirel.Helper.Objects.Bluetooth.DeviceInfo;
import com.belvirel.Helper.Parser.ByteArrayHelper;

import java.util.Timer;
import java.util.TimerTask;

public class CommunicationManager2 {

    /**
     * Command codes sit in byte 0 of a message; a device acknowledgement (0x10) echoes the
     * acknowledged command code in byte 2, and both positions are compared against these
     * constants.
     */
    public static final byte CODE_SDCP_CMD_PHONE_ACK = (byte)0x00;
    public static final byte CODE_SDCP_CMD_SYNC_REQ = (byte)0x01;
    public static final byte CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ = (byte)0x02;
    public static final byte CODE_SDCP_CMD_SYNC_RESP = (byte)0x11;
    public static final byte CODE_SDCP_CMD_DEVICE_ACK = (byte)0x10;
    public static final byte CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP = (byte)0x12;
    public static final byte CODE_SDCP_CMD_VER_REQ = (byte)0x20;
    public static final byte CODE_SDCP_CMD_VER_RESP = (byte)0x80;
    public static final byte CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ = (byte)0x31;
    public static final byte CODE_SDCP_CMD_SET_HEALTH_DATA = (byte)0x33;
    public static final byte CODE_SDCP_CMD_SET_STEP_GOAL = (byte)0x34;
    public static final byte CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ = (byte)0x32;

    /**
     * The cast makes values above 0x7f negative Java bytes, so they still compare equal to raw
     * packet bytes in the switch statements below.
     */
    public static final byte CODE_SDCP_CMD_SET_BATT_STATUS = (byte)0xc0;
    public static final byte CODE_SDCP_SET_GOAL_PUSH_STATUS = (byte)0xc4;
    public static final byte CODE_SDCP_CMD_SET_BAND_BT_SPD = (byte)0xbf;
    public static final byte CODE_SDCP_CMD_SET_CURRENT_TIME = (byte)0xa4;
    public static final byte CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP = (byte)0x72;
    public static final byte CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP = (byte)0x71;
    public static final byte CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ = (byte)0xe0;
    public static final byte CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP = (byte)0xf0;

    /**
     * Selects the characteristic used by the timer task: PACKET_SINGLE writes to the short
     * characteristic, while PACKET_SHORT and PACKET_LONG both write to the long one.
     */
    private static final int PACKET_SINGLE = 0;
    private static final int PACKET_SHORT = 1;
    private static final int PACKET_LONG = 2;

    /**
     * Per-side mState values: STATE_WATING_ACK after a single write, STATE_SENDING_LONG_PACKET
     * while fragments go out, STATE_REQ_WATING_RESP once a request is acknowledged and a response
     * is expected, and STATE_NON when idle.
     */
    public static final int STATE_NON = 0;
    private static final int STATE_WATING_ACK = 1;
    private static final int STATE_REQ_WATING_RESP = 2;

    public static final int STATE_SENDING_LONG_PACKET = 0x10;

    /**
     * Retry interval in milliseconds between repeated writes; the first write of a send is delayed
     * 1000 ms instead.
     */
    public static final int WAITING_TIME = 2000;

    /**
     * Values for mExerciseState. Writing a 0x31 packet sets REQUEST_STOP or REQUEST_START, its
     * acknowledgement turns these into STOPED or STARTED, and a 0x71 response sets REQUEST_DONE.
     * The initial value 0 equals STATE_NON.
     */
    private final static int STATE_EXERCISE_REQUEST_STOP = 1;
    private final static int STATE_EXERCISE_REQUEST_START = 2;
    private final static int STATE_EXERCISE_STARTED = 3;
    private final static int STATE_EXERCISE_STOPED = 4;
    private final static int STATE_EXERCISE_REQUEST_DONE = 5;

    /**
     * A frame is at most 20 bytes, so a fragment carries 18 message bytes plus a header byte and a
     * checksum byte. MAX_LONG_PACKET_LEN bounds outgoing messages and sizes the reassembly buffer.
     */
    private static final int MAX_SINGLE_PACKET_LEN = 20;
    private static final int MAX_SHORT_PACKET_LEN = 258;
    private static final int MAX_LONG_PACKET_LEN = 65539;

    /**
     * Receives every message that completes or is forwarded, through onSDCPDataReceived.
     */
    BelvirelBluetoothService mFitguiderBluetoothService;
    private CommunicationInfo mLeftCommunicationInfo;
    private CommunicationInfo mRightCommunicationInfo;

    /**
     * Side 0 and side 1 start with no device bound; setDeviceInfo must run before sending, because
     * the timer task and sendAck read mDeviceInfo.
     */
    public CommunicationManager2(BelvirelBluetoothService service) {
        mFitguiderBluetoothService = service;
        mLeftCommunicationInfo = new CommunicationInfo(0);
        mRightCommunicationInfo = new CommunicationInfo(1);
    }

    /**
     * Binds a device to a side and clears every transfer field, including a pending retry timer,
     * so that nothing from the previous device is retried against the new one. Any index other
     * than 0 selects the right side, through getCommunicationInfo. Returns true in every case.
     */
    public boolean setDeviceInfo(DeviceInfo deviceInfo, int mCommunicationInfoIndex) {
        CommunicationInfo mCommunicationInfo = getCommunicationInfo(mCommunicationInfoIndex);
        mCommunicationInfo.mDeviceInfo = deviceInfo;
        mCommunicationInfo.mCurrentLen = 0;
        mCommunicationInfo.mCurrentPacket = null;
        mCommunicationInfo.mSendPacket = null;
        mCommunicationInfo.mState = STATE_NON;
        // Exceptions from cancel are swallowed so the reset still completes.
        if(mCommunicationInfo.mTimer != null) {
            try {
                mCommunicationInfo.mTimer.cancel();
            }
            catch(Exception e) {
            }
            mCommunicationInfo.mTimer = null;
        }
        mCommunicationInfo.mSendPacketLen = 0;
        mCommunicationInfo.mCount = 0;
        mCommunicationInfo.mExerciseState = 0;
        mCommunicationInfo.misCommunicating = false;
        return true;
    }

    /**
     * The packet must be non-empty, because byte 0 is read at once. The send offset and the
     * reassembly buffer are reset before a path is chosen.
     */
    public boolean sendSDCPPacket(byte[] packet, int mCommunicationInfoIndex) {
        if(packet[0] == 1)
            Log.d("WhereSyncReq",  "1 side:" + mCommunicationInfoIndex);
        boolean success = false;
        int len = packet.length;
        CommunicationInfo mCommunicationInfo = getCommunicationInfo(mCommunicationInfoIndex);
        mCommunicationInfo.mSendPacket = packet;
        mCommunicationInfo.mCurrentLen = 0;
        mCommunicationInfo.mSendPacketLen = 0;
        mCommunicationInfo.mCurrentPacket = null;
        // Example: a 5-byte request is written whole and waits for an acknowledgement. A 100-byte
        // message is instead fragmented, and sendNext queues its first 18 bytes. A message longer
        // than 65539 bytes returns false with nothing scheduled, although mSendPacket has already
        // been replaced.
        if (mCommunicationInfo.mSendPacket.length <= MAX_SINGLE_PACKET_LEN) {
            mCommunicationInfo.mState = STATE_WATING_ACK;
            setIsCommunicating(mCommunicationInfoIndex, true, 1);
            success = sendEventPacket(packet, mCommunicationInfoIndex, PACKET_SINGLE);
        } else if (mCommunicationInfo.mSendPacket.length <= MAX_LONG_PACKET_LEN) {
            mCommunicationInfo.mState = STATE_SENDING_LONG_PACKET;
            setIsCommunicating(mCommunicationInfoIndex, true, 2);
            success = sendNext(mCommunicationInfoIndex);
        } else {
            // Error, Packet length is over than MAX_LONG_PACKET_LEN
        }
        return success;
    }

    /**
     * Schedules the write rather than making it directly: the first attempt runs after 1000 ms and
     * each later attempt runs 2000 ms after the previous one. Returns true for side 0 or 1
     * whatever the write outcome, and false for any other index.
     */
    public boolean sendEventPacket(final byte[] packet, int mCommunicationInfoIndex, int packetType) {
        CommunicationInfo mCommunicationInfo;
        if(mCommunicationInfoIndex == 0) {
            mCommunicationInfo = mLeftCommunicationInfo;
        }
        else if(mCommunicationInfoIndex == 1) {
            mCommunicationInfo = mRightCommunicationInfo;
        }
        else {
            return false;
        }
        // A new non-daemon Timer is created for each attempt and stored in mTimer, so cancelling
        // mTimer stops only the newest pending attempt.
        Timer timer = new Timer(false);

        // One attempt of a write. It carries the side, packet and type so that it can reschedule a
        // copy of itself for the next retry.
        class TT extends TimerTask {
            private byte[] mPacket;
            private int mPacketType;
            private CommunicationInfo mCommunicationInfo;
            private int mSide;

            public TT(int side, CommunicationInfo communicationInfo, byte[] packet, int packetType) {
                mCommunicationInfo = communicationInfo;
                mPacket = packet;
                mPacketType = packetType;
                mSide = side;
            }

            public void run() {
                // Locks the same monitor as the synchronized receive methods, so an attempt cannot
                // interleave with processing of an incoming acknowledgement.
                synchronized (CommunicationManager2.this) {
                // mCount is zeroed only by an acknowledgement or a reset, not by a new send. If a
                // previous send ended without an acknowledgement, the next one starts with a
                // higher count and gets fewer attempts.
                mCommunicationInfo.mCount++;

                if(mPacket[0] == 1)
                    Log.d("WhereSyncReq",  "7 side:" + mSide);

                if(mCommunicationInfo.mDeviceInfo != null) {
                    switch (mPacketType) {
                        case PACKET_SINGLE:
                            // A null mTimer means an acknowledgement already cleared this send
                            // while the task waited for the lock, so no write is made. On this
                            // path the communicating flag is left as it is.
                            if (mCommunicationInfo.mTimer != null) {
                                // For an exercise request (0x31), byte 2 chooses the expected
                                // transition: 0 records a stop request and any other value records
                                // a start request. The packet must therefore be at least 3 bytes.
                                if(mPacket[0] == 0x31) {
                                    if (mPacket[2] == 0x00) {
                                        Log.d("FGBS Exercise Req", "Stop Packet[0]:" + Integer.toHexString(mPacket[0]) + "  Packet[2]:" + Integer.toHexString(mPacket[2]) + "  side:" + mSide);
                                        mCommunicationInfo.mExerciseState = STATE_EXERCISE_REQUEST_STOP;
                                    } else {
                                        Log.d("FGBS Exercise Req", "Start Packet[0]:" + Integer.toHexString(mPacket[0]) + "  Packet[2]:" + Integer.toHexString(mPacket[2]) + "  side:" + mSide);
                                        mCommunicationInfo.mExerciseState = STATE_EXERCISE_REQUEST_START;
                                    }
                                }
                                // The shared characteristic object receives the value before the
                                // write is queued; the result of writeCharacteristic is not
                                // checked.
                                mCommunicationInfo.mDeviceInfo.getmCharShortPtoD().setValue(mPacket);
                                Log.d("CharWrite", "Dev:" + mCommunicationInfo.mDeviceInfo.getmGatt().getDevice().getAddress() + "   val:" + ByteArrayHelper.byttArrtoStr(mCommunicationInfo.mDeviceInfo.getmCharShortPtoD().getValue()));
                                mCommunicationInfo.mDeviceInfo.getmGatt().writeCharacteristic(mCommunicationInfo.mDeviceInfo.getmCharShortPtoD());
                                // Example starting from mCount 0: runs 1 and 2 write and
                                // reschedule, and run 3 writes once more and then clears the
                                // communicating flag. That makes three writes in total before
                                // giving up.
                                if(mCommunicationInfo.mCount < 3) {
                                    Log.d("Timer", "Count:" + mCommunicationInfo.mCount + "  Dev:" + mCommunicationInfo.mDeviceInfo.getmDevice().getAddress());
                                    Timer newTimer = new Timer(false);
                                    newTimer.schedule(new TT(mSide, mCommunicationInfo, mPacket, mPacketType), WAITING_TIME);
                                    mCommunicationInfo.mTimer = newTimer;
                                } else {
                                    setIsCommunicating(mSide, false, 3);
                                }
                            }
                            break;
                        case PACKET_SHORT:
                        case PACKET_LONG:
                            // Fragments follow the same retry rule. Here, however, a null timer
                            // also clears the communicating flag.
                            if (mCommunicationInfo.mTimer != null) {
                                mCommunicationInfo.mDeviceInfo.getmCharLongPtoD().setValue(mPacket);
                                Log.d("CharWrite", "Dev:" + mCommunicationInfo.mDeviceInfo.getmGatt().getDevice().getAddress() + "   val:" + ByteArrayHelper.byttArrtoStr(mCommunicationInfo.mDeviceInfo.getmCharShortPtoD().getValue()));
                                mCommunicationInfo.mDeviceInfo.getmGatt().writeCharacteristic(mCommunicationInfo.mDeviceInfo.getmCharLongPtoD());
                                if(mCommunicationInfo.mCount < 3) {
                                    Log.d("Timer", "Count:" + mCommunicationInfo.mCount + "  Dev:" + mCommunicationInfo.mDeviceInfo.getmDevice().getAddress());
                                    Timer newTimer = new Timer(false);
                                    newTimer.schedule(new TT(mSide, mCommunicationInfo, mPacket, mPacketType), WAITING_TIME);
                                    mCommunicationInfo.mTimer = newTimer;
                                } else {
                                    setIsCommunicating(mSide, false, 4);
                                }
                            } else {
                                setIsCommunicating(mSide, false, 6);
                            }
                            break;
                        default:
                            setIsCommunicating(mSide, false, 5);
                            Log.d("TimerError","mPacketType : " + mPacketType);
                            break;
                    }
                } else {
                    setIsCommunicating(mSide, false, 7);
                    Log.d("TimerError","mCommunicationInfo.mDeviceInfo : null");
                }
                }
            }
        }

        // Replacing the timer under the lock ensures that at most one pending attempt per side
        // stays reachable through mTimer.
        synchronized (this) {
            if (mCommunicationInfo.mTimer != null) {
                mCommunicationInfo.mTimer.cancel();
            }
            timer.schedule(new TT(mCommunicationInfoIndex,mCommunicationInfo, packet, packetType), 1000);
            mCommunicationInfo.mTimer = timer;
        }
        return true;
    }

    /**
     * Builds the next frame of mSendPacket, starting at mSendPacketLen, and queues it for the long
     * characteristic. The frame layout is a header byte, up to 18 message bytes and a checksum
     * byte. Any exception is swallowed and reported as false.
     */
    public boolean sendNext(int mCommunicationInfoIndex) {
        boolean success = false;
        byte[] packet;
        try {

            CommunicationInfo mCommunicationInfo;
            if(mCommunicationInfoIndex == 0) {
                mCommunicationInfo = mLeftCommunicationInfo;
            }
            else if(mCommunicationInfoIndex == 1) {
                mCommunicationInfo = mRightCommunicationInfo;
            }
            else {
                return success;
            }

            int len;
            byte checksum;
            if(mCommunicationInfo.mSendPacket.length == 0) {
                len = (MAX_SINGLE_PACKET_LEN - 2);
                packet = new byte[MAX_SINGLE_PACKET_LEN];
                packet[0] = (byte) 0xff;
            } else if(mCommunicationInfo.mSendPacket.length - mCommunicationInfo.mSendPacketLen <= (MAX_SINGLE_PACKET_LEN - 2)) {
                len = mCommunicationInfo.mSendPacket.length - mCommunicationInfo.mSendPacketLen;
                packet = new byte[len + 2];
                packet[0] = (byte) 0xff;
            } else {
                len = (MAX_SINGLE_PACKET_LEN - 2);
                packet = new byte[MAX_SINGLE_PACKET_LEN];
                packet[0] = (byte) 0x01;
            }

            // The checksum is the header plus every payload byte, summed in byte arithmetic so it
            // wraps modulo 256.
            checksum = packet[0];
            for(int i = 0 ; i < (len) ; i ++) {
                packet[i + 1] = mCommunicationInfo.mSendPacket[mCommunicationInfo.mSendPacketLen + i];
                checksum += mCommunicationInfo.mSendPacket[mCommunicationInfo.mSendPacketLen + i];
            }
            packet[len + 1] = checksum;
            // The offset advances before the frame is acknowledged. receiveSDCPPacket compares it
            // with the message length to decide whether another frame is due.
            mCommunicationInfo.mSendPacketLen += len;

            success = sendEventPacket(packet, mCommunicationInfoIndex, PACKET_LONG);
        }
        catch(Exception e) {
        }

        return success;
    }

    /**
     * Writes a 5-byte acknowledgement [0x00, 2, cmd, ack, checksum] at once, with no timer, retry
     * or state change. The side must already have a device bound.
     */
    public void sendAck(byte cmd, byte ack, int mCommunicationInfoIndex) {
        CommunicationInfo mCommunicationInfo;
        if(mCommunicationInfoIndex == 0) {
            mCommunicationInfo = mLeftCommunicationInfo;
        }
        else if(mCommunicationInfoIndex == 1) {
            mCommunicationInfo = mRightCommunicationInfo;
        }
        else {
            return;
        }

        byte[] packet = new byte[5];
        packet[0] = CODE_SDCP_CMD_PHONE_ACK;
        packet[1] = 2;
        packet[2] = cmd;
        packet[3] = ack;
        // Example: cmd 0x80 and ack 0x00 give 0x00+0x02+0x80+0x00 = 0x82, which satisfies the same
        // rule isError checks on incoming messages.
        packet[4] = (byte)(packet[0] + packet[1] + packet[2] + packet[3]);

        mCommunicationInfo.mDeviceInfo.getmCharShortPtoD().setValue(packet);
        mCommunicationInfo.mDeviceInfo.getmGatt().writeCharacteristic(mCommunicationInfo.mDeviceInfo.getmCharShortPtoD());
    }

    /**
     * Handles one complete message, whether it arrived whole on the short characteristic or was
     * reassembled from long-characteristic frames. It updates the side's state and forwards
     * results to the service.
     */
    public synchronized void receiveSDCPPacket(byte[] packet, int mCommunicationInfoIndex) {
        Log.d("FGBS Exercise recvPK", "0  val:" + ByteArrayHelper.byttArrtoStr(packet));
        // Used only for logging: it marks an acknowledgement of an exercise request. Byte 2 is
        // read only when byte 0 is 0x10.
        boolean showLog = (packet[0] == (byte)0x10 && packet[2] == CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ);

        if(showLog) {
            Log.d("FGBS Exercise recvPK", "1  side:" + mCommunicationInfoIndex);
        }

        CommunicationInfo mCommunicationInfo;
        if(mCommunicationInfoIndex == 0) {
            mCommunicationInfo = mLeftCommunicationInfo;
        }
        else if(mCommunicationInfoIndex == 1) {
            mCommunicationInfo = mRightCommunicationInfo;
        }
        else {
            // For an invalid side, setIsCommunicating only logs, so this path changes no state.
            setIsCommunicating(mCommunicationInfoIndex, false, 18);
            return;
        }

        if(showLog)
            Log.d("FGBS Exercise recvPk", "2  side:" + mCommunicationInfoIndex);

        // packet 받기
        boolean isError = isError(packet);
        if(!isError) {
            // Every valid device acknowledgement is forwarded here, before matching. A matched
            // acknowledgement that completes a send is forwarded again below, so the service can
            // see the same packet twice.
            if(packet[0] == CODE_SDCP_CMD_DEVICE_ACK) {
                mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
            }


            if(showLog) {
                Log.d("FGBS Exercise recvPK", "3  SendPacket:" + ByteArrayHelper.byttArrtoStr(mCommunicationInfo.mSendPacket) + " side:" + mCommunicationInfoIndex);
            }

            if(packet[0] == CODE_SDCP_CMD_DEVICE_ACK) {
                // Byte 2 of the acknowledgement must equal the first byte of the pending message.
                // For a fragmented message, that byte is the first byte of the whole message, not
                // of the current frame.
                if(mCommunicationInfo.mSendPacket != null && packet[2] == mCommunicationInfo.mSendPacket[0]) {
                    if(showLog) {
                        Log.d("FGBS Exercise recvPK", "4  side:" + mCommunicationInfoIndex);
                    }
                    if(mCommunicationInfo.mState == STATE_SENDING_LONG_PACKET) {
                        if(showLog) {
                            Log.d("FGBS Exercise recvPK", "5  side:" + mCommunicationInfoIndex);
                        }
                        // The old timer is cancelled before the next fragment is queued. Once the
                        // last fragment is ACKed, mState leaves STATE_SENDING_LONG_PACKET.
                        Log.d("Timer cancle", "canceled");
                        mCommunicationInfo.mTimer.cancel();
                        mCommunicationInfo.mTimer = null;
                        mCommunicationInfo.mCount = 0;
                        // Example: after the third frame of a 40-byte message, mSendPacketLen is
                        // 40. The side then waits for a response instead of sending again.
                        if (mCommunicationInfo.mSendPacketLen < mCommunicationInfo.mSendPacket.length) {
                            sendNext(mCommunicationInfoIndex);
                        } else {
                            mCommunicationInfo.mState = STATE_REQ_WATING_RESP;
                        }
                        mCommunicationInfo.mCurrentPacket = null;
                        mCommunicationInfo.mCurrentLen = 0;
                    } else {
                        // Setter commands fall through to the completion block below. Request
                        // commands only move from waiting for an acknowledgement to waiting for a
                        // response, keeping mSendPacket and the communicating flag.
                        switch (packet[2]) {
                            case CODE_SDCP_CMD_SET_CURRENT_TIME:
                            case CODE_SDCP_CMD_SET_BAND_BT_SPD:
                            case CODE_SDCP_CMD_SET_HEALTH_DATA:
                            case CODE_SDCP_CMD_SET_STEP_GOAL:
                                break;

                            case CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ:
                            case CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ:
                            case CODE_SDCP_CMD_VER_REQ:
                            case CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ:
                            case CODE_SDCP_CMD_SYNC_REQ:
                                // Both conditions must hold, so a repeated acknowledgement after
                                // the timer was cleared changes nothing.
                                if (mCommunicationInfo.mTimer != null && mCommunicationInfo.mState == STATE_WATING_ACK) {
                                    Log.d("Timer cancle", "canceled");
                                    mCommunicationInfo.mTimer.cancel();
                                    mCommunicationInfo.mTimer = null;
                                    mCommunicationInfo.mCount = 0;
                                    mCommunicationInfo.mState = STATE_REQ_WATING_RESP;
                                    mCommunicationInfo.mCurrentPacket = null;
                                    mCommunicationInfo.mCurrentLen = 0;
                                }
                                return;

                            case CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ:
                                // Only a pending start or stop request advances; every other
                                // exercise state is left unchanged. The break stops the stop check
                                // from running after a start has been recorded.
                                if(mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_REQUEST_START) {
                                    Log.d("FGBS Exercise Ack", "Started  ExerciseState:" + mCommunicationInfo.getmExerciseState() + "  side:" + mCommunicationInfoIndex);
                                    mCommunicationInfo.setmExerciseState(STATE_EXERCISE_STARTED);
                                    break;
                                }
                                if(mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_REQUEST_STOP) {
                                    Log.d("FGBS Exercise Ack", "Stoped  ExerciseState:" + mCommunicationInfo.getmExerciseState() + "  side:" + mCommunicationInfoIndex);
                                    mCommunicationInfo.setmExerciseState(STATE_EXERCISE_STOPED);
                                }
                                break;

                            default:
                                // An acknowledgement for an unlisted command ends the busy flag
                                // unless a response is still awaited; the timer and the pending
                                // message are not touched.
                                if (mCommunicationInfo.mState != STATE_REQ_WATING_RESP) {
                                    setIsCommunicating(mCommunicationInfoIndex, false, 24);
                                }
                                return;
                        }
                        // Completes the send: it clears the retry timer and all send state,
                        // returns to idle, clears the busy flag and forwards the acknowledgement.
                        if(mCommunicationInfo.mTimer != null && mCommunicationInfo.mState == STATE_WATING_ACK) {
                            Log.d("Timer cancle", "canceled");
                            mCommunicationInfo.mTimer.cancel();
                            mCommunicationInfo.mTimer = null;
                            mCommunicationInfo.mCount = 0;
                            mCommunicationInfo.mSendPacket = null;
                            mCommunicationInfo.mSendPacketLen = 0;
                            mCommunicationInfo.mCurrentPacket = null;
                            mCommunicationInfo.mCurrentLen = 0;
                            mCommunicationInfo.mState = STATE_NON;
                            setIsCommunicating(mCommunicationInfoIndex, false, 244);
                            mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
                        }
                    }
                } else {
                    // An unmatched acknowledgement, or one arriving with nothing pending, only
                    // clears the busy flag; the state and any timer remain.
                    setIsCommunicating(mCommunicationInfoIndex, false, 17);
                }
            } else {
                Log.d("FGBS Exercise recvPK", "7  side:" + mCommunicationInfoIndex);
                // Messages other than acknowledgements are dispatched by command code; codes not
                // listed here are dropped.
                switch(packet[0]) {
                    case CODE_SDCP_CMD_VER_RESP:
                    case CODE_SDCP_CMD_SYNC_RESP:
                    case CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP:
                    case CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP:
                        Log.d("CommunicationManager", "1");
                        // A response completes the pending request only while one is awaited; the
                        // code does not compare it with the command that was sent. In any other
                        // state it is dropped without an acknowledgement.
                        if(mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            Log.d("CommunicationManager", "2");
                            mCommunicationInfo.mSendPacket = null;
                            mCommunicationInfo.mSendPacketLen = 0;
                            mCommunicationInfo.mCurrentPacket = null;
                            mCommunicationInfo.mCurrentLen = 0;
                            mCommunicationInfo.mState = STATE_NON;
                            // The acknowledgement echoes the response code, with 0x00 as the ack
                            // byte.
                            sendAck(packet[0], CODE_SDCP_CMD_PHONE_ACK, mCommunicationInfoIndex);
                            setIsCommunicating(mCommunicationInfoIndex, false, 10);
                            mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
                        }
                        break;
                    case CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP:
                        if(mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            mCommunicationInfo.mSendPacket = null;
                            mCommunicationInfo.mSendPacketLen = 0;
                            mCommunicationInfo.mCurrentPacket = null;
                            mCommunicationInfo.mCurrentLen = 0;
                            mCommunicationInfo.mState = STATE_NON;
                            sendAck(packet[0], CODE_SDCP_CMD_PHONE_ACK, mCommunicationInfoIndex);
                            setIsCommunicating(mCommunicationInfoIndex, false, 11);
                            mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
                        }
                        break;
                    // Pushes from the device are acknowledged and forwarded in any state and do
                    // not change the send state.
                    case CODE_SDCP_CMD_SET_BATT_STATUS:
                    case CODE_SDCP_SET_GOAL_PUSH_STATUS:
                        sendAck(packet[0], CODE_SDCP_CMD_PHONE_ACK, mCommunicationInfoIndex);
                        mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
                        break;
                    case CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP:
                        // Moves to REQUEST_DONE from idle, stopped or started. It stays unchanged
                        // while a start or stop request is still unacknowledged. The response is
                        // forwarded in every case and is not acknowledged.
                        if(mCommunicationInfo.getmExerciseState() == STATE_NON) {
                            Log.d("FGBS Exercise Resp", "Non -> Done  ExerciseState:" + mCommunicationInfo.getmExerciseState() + "  side:" + mCommunicationInfoIndex);
                            mCommunicationInfo.setmExerciseState(STATE_EXERCISE_REQUEST_DONE);
                        } else if(mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_STOPED) {
                            Log.d("FGBS Exercise Resp", "Stoped -> Done  ExerciseState:" + mCommunicationInfo.getmExerciseState() + "  side:" + mCommunicationInfoIndex);
                            mCommunicationInfo.setmExerciseState(STATE_EXERCISE_REQUEST_DONE);
                        } else if(mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_STARTED) {
                            Log.d("FGBS Exercise Resp", "Started -> Done  ExerciseState:" + mCommunicationInfo.getmExerciseState() + "  side:" + mCommunicationInfoIndex);
                            mCommunicationInfo.setmExerciseState(STATE_EXERCISE_REQUEST_DONE);
                        }
                        mFitguiderBluetoothService.onSDCPDataReceived(packet, mCommunicationInfoIndex);
                        break;
                }
            }
        } else {
            setIsCommunicating(mCommunicationInfoIndex, false, 16);
            Log.d("CommManager", "CheckSum Error side:" + mCommunicationInfoIndex);
        }
    }

    /**
     * Entry point for characteristic notifications. The side is found by comparing the notifying
     * BluetoothGatt with each bound device's, left first, and notifications from unknown
     * connections are ignored. All exceptions are swallowed, so a bad frame is dropped silently.
     */
    public synchronized void receiveEventPacket(byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            Log.d("FGBS Exercise recvPKE", "1  val:" + ByteArrayHelper.byttArrtoStr(packet));
            CommunicationInfo mCommunicationInfo;
            DeviceInfo deviceInfo;
            int mCommunicationInfoIndex;
            if (mLeftCommunicationInfo.mDeviceInfo != null && mLeftCommunicationInfo.mDeviceInfo.getmGatt() != null && mLeftCommunicationInfo.mDeviceInfo.getmGatt().equals(gatt)) {
                Log.d("FGBS Exercise recvPKE", "2  val:" + ByteArrayHelper.byttArrtoStr(packet));
                mCommunicationInfo = mLeftCommunicationInfo;
                deviceInfo = mCommunicationInfo.mDeviceInfo;
                mCommunicationInfoIndex = 0;
            } else if (mRightCommunicationInfo.mDeviceInfo != null && mRightCommunicationInfo.mDeviceInfo.getmGatt() != null && mRightCommunicationInfo.mDeviceInfo.getmGatt().equals(gatt)) {
                Log.d("FGBS Exercise recvPKE", "3  val:" + ByteArrayHelper.byttArrtoStr(packet));
                mCommunicationInfo = mRightCommunicationInfo;
                deviceInfo = mCommunicationInfo.mDeviceInfo;
                mCommunicationInfoIndex = 1;
            } else {
                Log.d("FGBS Exercise recvPKE", "4  val:" + ByteArrayHelper.byttArrtoStr(packet));
                return;
            }
            // Short-characteristic packets are whole messages. Long-characteristic packets are
            // frames with a header byte, payload and checksum, and packets from any other
            // characteristic are ignored.
            if (characteristic.equals(deviceInfo.getmCharShortDtoP())) {
                Log.d("FGBS Exercise recvPKE", "5  val:" + ByteArrayHelper.byttArrtoStr(packet));
                receiveSDCPPacket(packet, mCommunicationInfoIndex);
            } else if (characteristic.equals(deviceInfo.getmCharLongDtoP())) {
                // Each frame carries its own checksum. On failure only the busy flag is cleared
                // and the partial buffer is kept.
                boolean isError = isError(packet);
                if (!isError) {
                    // Header 0x00 starts a new message, 0xff ends it and any other header appends.
                    // Example: [00 a b c s1], [01 d e s2] and [ff f s3] reassemble to the 6-byte
                    // message a b c d e f.
                    if (packet[0] == (byte) 0x00) {
                        // A fresh full-size buffer is allocated for each start frame. Payload
                        // written beyond it throws and is discarded by the outer catch.
                        mCommunicationInfo.mCurrentPacket = new byte[MAX_LONG_PACKET_LEN];
                        mCommunicationInfo.mCurrentLen = 0;
                        int start = 1;

                        for (int i = start; i < packet.length - 1; i++) {
                            mCommunicationInfo.mCurrentPacket[i - start] = packet[i];
                            mCommunicationInfo.mCurrentLen++;
                        }
                        Log.d("Len", "" + mCommunicationInfo.mCurrentLen);
                    } else if (packet[0] == (byte) 0xff) {
                        // Without a prior start frame, mCurrentPacket can be null. The resulting
                        // exception is caught by the outer catch and the frame is dropped.
                        int start = mCommunicationInfo.mCurrentLen;

                        for (int i = 1; i < packet.length - 1; i++) {
                            mCommunicationInfo.mCurrentPacket[i - 1 + start] = packet[i];
                            mCommunicationInfo.mCurrentLen++;
                        }

                        Log.d("Len", "" + mCommunicationInfo.mCurrentLen);

                        // The copy is trimmed to mCurrentLen so that receiveSDCPPacket treats the
                        // last reassembled byte as the message's own checksum.
                        byte[] intent_packet = new byte[mCommunicationInfo.mCurrentLen];

                        cloneLen(intent_packet, mCommunicationInfo.mCurrentPacket, mCommunicationInfo.mCurrentLen);

                        Log.d("cloned", "" + ByteArrayHelper.byttArrtoStr(intent_packet));

                        receiveSDCPPacket(intent_packet, mCommunicationInfoIndex);

                    } else {
                        int start = mCommunicationInfo.mCurrentLen;

                        for (int i = 1; i < packet.length - 1; i++) {
                            mCommunicationInfo.mCurrentPacket[i - 1 + start] = packet[i];
                            mCommunicationInfo.mCurrentLen++;
                        }

                        Log.d("Len", "" + mCommunicationInfo.mCurrentLen);
                    }
                } else {
                    setIsCommunicating(mCommunicationInfoIndex, false, 17);
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Maps 0 to the left side and every other index to the right side, unlike the explicit lookups
     * elsewhere that reject indexes other than 0 and 1.
     */
    private CommunicationInfo getCommunicationInfo(int mCommunicationInfoIndex) {
        if(mCommunicationInfoIndex == 0) {
            return mLeftCommunicationInfo;
        }
        else {
            return mRightCommunicationInfo;
        }
    }

    /**
     * Copies the first len bytes; both arrays must hold at least len bytes.
     */
    public static void cloneLen(byte[] to_clone, byte[] packet, int len) {
        for(int i = 0 ; i < len ; i ++) {
            to_clone[i] = packet[i];
        }
    }

    /**
     * Returns true when the last byte differs from the byte-wrapped sum of all earlier bytes.
     * Example: for [0x10, 0x02, 0x31, 0x00, 0x43], 0x10+0x02+0x31+0x00 = 0x43, so the message is
     * valid. A single-byte packet passes only if that byte is 0.
     */
    private boolean isError(byte[] packet) {
        byte checkSum = 0x00;
        int i;
        for(i = 0 ; i < packet.length -1 ; i++ ) {
            checkSum += packet[i];
        }

        Log.d("isError","checkSum : " + packet[packet.length-1] + " Sum:" + checkSum);

        if(packet[i] != checkSum) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a readable name for a command code. Cases written with a byte cast are negative
     * values, so a sign-extended byte such as (byte)0x80 = -128 matches, while the unsigned int
     * 128 returns "Not Defined Cmd".
     */
    public static String getStringCmd(int cmd) {
        String string = "Not Defined Cmd";
        switch (cmd) {
            case 0x00:
                string = "PhoneAck";
                break;
            case 0x01:
                string = "SyncReq";
                break;
            case 0x02:
                string = "UpgradeInitPhoneReq";
                break;
            case 0x11:
                string = "SyncResp";
                break;
            case 0x10:
                string = "DeviceAck";
                break;
            case 0x12:
                string = "UpgradeInitDeviceResp";
                break;
            case 0x20:
                string = "VerReq";
                break;
            case (byte) 0x80:
                string = "VerResp";
                break;
            case 0x31:
                string = "ExerciseDataPhoneReq";
                break;
            case 0x33:
                string = "SetHealthData";
                break;
            case 0x34:
                string = "SetStepGoal";
                break;
            case 0x71:
                string = "ExerciseDataDeviceResp";
                break;
            case (byte) 0xf0:
                string = "HealthDataDeviceResp";
                break;
            case (byte) 0xe0:
                string = "HealthDataPhoneReq";
                break;
            case (byte) 0xa4:
                string = "SetCurrentTime";
                break;
            case (byte) 0xbf:
                string = "SetBandBtSpd";
                break;
            case (byte) 0xc0:
                string = "SetBattStatus";
                break;
            case (byte) 0xc4:
                string = "SetGoalPushStatus";
                break;
            case 0x32:
                string = "ImpulseDataPhoneReq";
                break;
            case 0x72:
                string = "ImpulseDataDeviceResp";
                break;
        }
        return string;
    }

    /**
     * The debug number only appears in the log, to tell apart the paths that set the flag. A side
     * other than 0 or 1 is logged and ignored.
     */
    private void setIsCommunicating(int mCommunicationInfoIndex, boolean isCommunicating, int debug) {
        if(mCommunicationInfoIndex == 0) {
            mLeftCommunicationInfo.misCommunicating = isCommunicating;
            Log.i("CommunicationManager","SetIsCommunicating: Left, state:" + isCommunicating + " debug:" + debug);
        }
        else if(mCommunicationInfoIndex == 1) {
            mRightCommunicationInfo.misCommunicating = isCommunicating;
            Log.i("CommunicationManager","SetIsCommunicating: Right, state:" + isCommunicating + " debug:" + debug);
        } else {
            Log.i("CommunicationManager","SetIsCommunicating: not correct side. side:" + mCommunicationInfoIndex +" debug:" + debug);
        }
    }

    /**
     * Reports the busy flag for a side, or false for any side other than 0 or 1.
     */
    public boolean isCommunicating(int sideFlag) {
        boolean result = false;
        if(sideFlag == 0) {
            result = mLeftCommunicationInfo.misCommunicating;
        } else if(sideFlag == 1) {
            result = mRightCommunicationInfo.misCommunicating;
        } else {
            Log.d("CommunicationManager","isCommunicating: not correct side. side:" + sideFlag);
        }
        return result;
    }

    /**
     * Zero resets the left side and any other value resets the right side. Unlike setDeviceInfo,
     * the bound device is kept.
     */
    public void resetCommunicateStates(int sideFlag) {
        if(sideFlag == 0) {
            mLeftCommunicationInfo.resetStates();
        } else {
            mRightCommunicationInfo.resetStates();
        }
    }

    /**
     * Mutable per-side transfer state, read and written directly by the manager. mCurrentPacket
     * and mCurrentLen hold the reassembly buffer and its fill. mSendPacket and mSendPacketLen hold
     * the outgoing message and how many of its bytes have been framed. A non-null mTimer means an
     * attempt is pending, and mCount counts attempts since the last acknowledgement or reset.
     */
    private class CommunicationInfo {
        public byte[] mCurrentPacket;
        public int mCurrentLen;
        public byte[] mSendPacket;
        public int mSendPacketLen;
        public int mState;
        public Timer mTimer;
        public DeviceInfo mDeviceInfo;
        public int mCount;
        private int mSide;
        private int mExerciseState;
        private boolean misCommunicating;

        public int getmExerciseState() {
            return mExerciseState;
        }

        /**
         * Logs every exercise-state change with the side, then stores it.
         */
        public void setmExerciseState(int mExerciseState) {
            Log.d("FGBS Exercise setState", "State:" + mExerciseState + "  side:" + mSide);
            this.mExerciseState = mExerciseState;
        }

        public CommunicationInfo(int side) {
            mSide = side;
            mCurrentPacket = null;
            mCurrentLen = 0;
            mSendPacket = null;
            mSendPacketLen = 0;
            mDeviceInfo = null;
            mState = STATE_NON;
            mTimer = null;
            mCount = 0;
            mExerciseState = 0;
            misCommunicating = false;
        }

        /**
         * Clears all transfer and exercise state and cancels any pending attempt, swallowing
         * cancel failures. The bound device stays attached.
         */
        public void resetStates() {
            mCurrentPacket = null;
            mCurrentLen = 0;
            mSendPacket = null;
            mSendPacketLen = 0;
            mState = STATE_NON;
            try {
                if (mTimer != null) mTimer.cancel();
            }
            catch(Exception e) {
            }
            mTimer = null;
            mCount = 0;
            mExerciseState = 0;
            misCommunicating = false;
        }
    }




}
