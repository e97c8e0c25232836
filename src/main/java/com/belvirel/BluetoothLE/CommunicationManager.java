/*
 * Runs a framed request and acknowledge protocol with one Bluetooth LE device over its GATT
 * characteristics. sendData queues outgoing byte arrays. A sender thread waits until the previous
 * exchange has ended, then writes either one packet of up to 20 bytes on the short characteristic
 * or a run of checksummed chunks on the long characteristic. receiveData queues incoming
 * notifications for a reader thread, which passes each one through receiveEventPacket; that method
 * rebuilds chunked transfers and then dispatches them in receiveSDCPPacket. Both threads and the
 * retry timers share one CommunicationInfo holding the send buffer, the reassembly buffer, the
 * protocol state, the retry timer and an isCommunicating flag, and results reach the
 * CommunicationCallback.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One instance serves one DeviceInfo. After close(), sendData returns false and receiveData drops
 * its input.
 */
public class CommunicationManager {
    /**
     * Command codes are the first byte of every packet. A device ACK (16) carries the acknowledged
     * command at index 2. A phone ACK built by sendAck has the layout [0, 2, cmd, status,
     * checksum].
     */
    public static final byte CODE_SDCP_CMD_SYNC_REQ = 1;
    public static final byte CODE_SDCP_CMD_SYNC_RESP = 17;
    public static final byte CODE_SDCP_CMD_VER_REQ = 32;
    public static final byte CODE_SDCP_CMD_VER_RESP = -128;
    public static final byte CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ = 2;
    public static final byte CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP = 18;
    public static final byte CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ = 50;
    public static final byte CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP = 114;
    public static final byte CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ = -32;
    public static final byte CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP = -16;
    public static final byte CODE_SDCP_CMD_MONTH_IMPULSE_DATA_PHONE_REQ = -31;
    public static final byte CODE_SDCP_CMD_MONTH_IMPULSE_DATA_DEVICE_RESP = -15;
    public static final byte CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ = 49;
    public static final byte CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP = 113;
    public static final byte CODE_SDCP_CMD_DEVICE_ACK = (byte) 16;
    public static final byte CODE_SDCP_CMD_PHONE_ACK = (byte) 0;
    public static final byte CODE_SDCP_CMD_SET_BATT_STATUS = (byte) -64;
    public static final byte CODE_SDCP_CMD_SET_BAND_BT_SPD = (byte) -65;
    private static final int MAX_SHORT_PACKET_LEN = 258;
    /**
     * Upper size bound for an outgoing payload in sendSDCPPacket, which sends nothing for anything
     * longer. It is also the size of the reassembly buffer allocated in receiveEventPacket.
     */
    private static final int MAX_LONG_PACKET_LEN = 65539;
    public static final byte CODE_SDCP_CMD_SET_HEALTH_DATA = (byte) 51;
    public static final byte CODE_SDCP_CMD_SET_STEP_GOAL = (byte) 52;
    public static final byte CODE_SDCP_CMD_SET_CURRENT_TIME = (byte) -92;
    /**
     * STATE_NON (0) is also used as a plain zero for lengths, counters and loop starts. mState
     * takes NON, WATING_ACK (1), REQ_WATING_RESP (2) or SENDING_LONG_PACKET (16).
     */
    public static final int STATE_NON = 0;
    public static final int STATE_SENDING_LONG_PACKET = 16;
    private static final int STATE_WATING_ACK = 1;
    private static final int STATE_REQ_WATING_RESP = 2;
    /**
     * Values for the packetType argument of sendEventPacket: SINGLE (0) writes to the short
     * characteristic, SHORT (1) and LONG (2) write to the long one.
     */
    private static final int PACKET_LONG = 2;
    private static final int PACKET_SHORT = 1;
    /**
     * Matches the literal 20 that sendSDCPPacket uses to choose a single packet and that sendNext
     * uses as its chunk size (18 payload bytes plus marker and checksum).
     */
    private static final int MAX_SINGLE_PACKET_LEN = 20;
    private static final int ERROR_CHECKSUM = 1;
    private static final int PACKET_SINGLE = 0;
    /**
     * Matches the literal 2500 ms retry delay used by the timers in sendEventPacket.
     */
    public static final int WAITING_TIME = 2500;
    /**
     * Exercise states: sending an exercise request sets REQUEST_START or REQUEST_STOP, and the
     * device ACK for it turns these into STARTED or STOPED.
     */
    private static final int STATE_EXERCISE_STARTED = 1;
    private static final int STATE_EXERCISE_STOPED = 0;
    private static final int STATE_EXERCISE_REQUEST_DONE = 3;
    private static final int STATE_EXERCISE_REQUEST_START = 4;
    private static final int STATE_EXERCISE_REQUEST_STOP = 5;
    public static final byte CODE_SDCP_SET_GOAL_PUSH_STATUS = (byte) -60;
    private CommunicationCallback mCommunicationCallback;
    /**
     * Set only by close(), and checked by sendData and receiveData before they queue anything.
     */
    private boolean mStateClosing = false;
    private DeviceInfo mDeviceInfo;

    /**
     * Only the shared state is created here; the queues exist already and the worker threads are
     * started lazily by the first send or receive.
     */
    public CommunicationManager(DeviceInfo mDeviceInfo, CommunicationCallback mCommunicationCallback) {
        this.mDeviceInfo = mDeviceInfo;
        this.mCommunicationCallback = mCommunicationCallback;
        this.mCommunicationInfo = new CommunicationInfo();
    }

    /**
     * Cancels the pending retry timer, interrupts both workers and empties both queues. The timer
     * or either thread may still be null, in which case that call throws, and each step has its
     * own try so the remaining steps still run.
     */
    public void close() {
        this.mStateClosing = true;
        try {
            this.mCommunicationInfo.mTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.mReadQThread.interrupt();
        } catch (Exception e2) {
        }
        try {
            this.mSendQThread.interrupt();
        } catch (Exception e3) {
        }
        try {
            this.mReadQueue.clear();
        } catch (Exception e4) {
        }
        try {
            this.mSendQueue.clear();
        } catch (Exception e5) {
        }
    }

    /**
     * Queues a notification, then makes sure a reader is running. It starts one if none exists or
     * if the last one reported STATE_DONE (1). The offer and the check both happen under the queue
     * lock, and the reader polls and sets DONE under the same lock, so a queued packet is either
     * picked up by the running reader or causes a new one to start.
     */
    public void receiveData(byte[] packet, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!this.mStateClosing) {
            synchronized (this.mReadQueue) {
                this.mReadQueue.offer(new ReadDataInfo(gatt,packet,characteristic));
                if (this.mReadQThread == null) {
                    this.mReadQThread = new ReadMsgQThread(this.mReadQueue);
                    this.mReadQThread.start();
                    return;
                }
                int runState = this.mReadQThread.getRunState();
                if (runState == 1) {
                    this.mReadQThread = new ReadMsgQThread(this.mReadQueue);
                    this.mReadQThread.start();
                }
            }
        }
    }

    /**
     * The same queue-and-ensure-worker pattern as receiveData. The result is false only while
     * closing; true means the payload was queued, not that it was delivered.
     */
    public boolean sendData(byte[] data) {
        if (this.mStateClosing) {
            return false;
        }
        synchronized (this.mSendQueue) {
            this.mSendQueue.offer(new SendDataInfo(data));
            if (this.mSendQThread == null) {
                this.mSendQThread = new SendMsgQThread(this.mSendQueue);
                this.mSendQThread.start();
            } else {
                int runState = this.mSendQThread.getRunState();
                if (runState == 1) {
                    this.mSendQThread = new SendMsgQThread(this.mSendQueue);
                    this.mSendQThread.start();
                }
            }
        }
        return true;
    }

    /**
     * Wraps one outgoing payload while it waits in mSendQueue.
     */
    private class SendDataInfo {
        private byte[] mData;

        public SendDataInfo(byte[] data){
            this.mData = data;
        }

        public byte[] getData() {
            return mData;
        }
    }

    /**
     * One notification as delivered. receiveEventPacket uses the characteristic to decide between
     * short-packet handling and chunk reassembly.
     */
    private class ReadDataInfo{
        private BluetoothGatt mGatt;
        private byte[] mPacket;
        private BluetoothGattCharacteristic mCharacteristic;

        public ReadDataInfo(BluetoothGatt mGatt, byte[] mPacket, BluetoothGattCharacteristic mCharacteristic) {
            this.mGatt = mGatt;
            this.mPacket = mPacket;
            this.mCharacteristic = mCharacteristic;
        }

        public BluetoothGatt getGatt() {
            return mGatt;
        }

        public byte[] getPacket() {
            return mPacket;
        }

        public BluetoothGattCharacteristic getmCharacteristic() {
            return mCharacteristic;
        }
    }

    /**
     * Drains the read queue one item at a time and exits with STATE_DONE when the queue is empty.
     * Items are handled strictly in arrival order, because each is processed synchronously in
     * receiveEventPacket before the next poll.
     */
    private class ReadMsgQThread extends Thread{
        static final int STATE_NON = 0;
        static final int STATE_RUNNING = 2;
        static final int STATE_DONE = 1;
        /**
         * Written by this worker and read by receiveData under the queue lock. 0 means started but
         * not yet run, 2 running, 1 finished.
         */
        private int mRunState = 0;
        LinkedBlockingQueue<ReadDataInfo> mValueQueue;

        ReadMsgQThread(LinkedBlockingQueue<ReadDataInfo> valueQueue) {
            mValueQueue = valueQueue;
        }

        public void run() {
            this.mRunState = STATE_RUNNING;
            while (true) {
                ReadDataInfo charChangeInfo;
                synchronized (mValueQueue) {
                    charChangeInfo = mValueQueue.poll();
                    if (charChangeInfo == null) {
                        this.mRunState = STATE_DONE;
                        return;
                    }
                }
                Log.d("FGBluetoothService", "receiveEventPacket::Dev:" + charChangeInfo.getGatt().getDevice().getAddress().toString()
                        + "  char:"+charChangeInfo.getmCharacteristic().getUuid() +"  Cmd:"+ getStringCmd(charChangeInfo.getPacket()[0])+"  val:"+
                        BelvirelUtil.byttArrtoStr(charChangeInfo.getPacket())+"  Qsize:"+mValueQueue.size());
                // Runs on this reader thread while holding the manager lock, so it is serialized
                // with the retry timer tasks.
                CommunicationManager.this.receiveEventPacket(charChangeInfo.getPacket(), charChangeInfo.getGatt(), charChangeInfo.getmCharacteristic());
            }
        }

        public int getRunState() {
            return this.mRunState;
        }
    }

    /**
     * For each queued payload it polls isCommunicating every 100 ms and gives up after 100 polls,
     * about 10 seconds. It then pauses 250 ms, clears all protocol state if the wait ran out, and
     * hands the payload to sendSDCPPacket.
     */
    private class SendMsgQThread extends Thread{
        static final int STATE_NON = 0;
        static final int STATE_RUNNING = 2;
        static final int STATE_DONE = 1;
        LinkedBlockingQueue<SendDataInfo> mSendDataQ;
        private int mRunState = 0;
        /**
         * Counts 100 ms polls for the current payload; reaching 100 marks the previous exchange as
         * abandoned.
         */
        private int mFailCount;

        SendMsgQThread( LinkedBlockingQueue<SendDataInfo> sendDataQ) {
            mSendDataQ = sendDataQ;
        }

        public void run(){
            this.mRunState = STATE_RUNNING;
            while (true) {
                SendDataInfo sendDataInfo;
                synchronized (this.mSendDataQ) {
                    sendDataInfo = this.mSendDataQ.poll();
                    if (sendDataInfo == null) {
                        this.mRunState = STATE_DONE;
                        return;
                    }
                }
                this.mFailCount = 0;
                // Example: if an exchange never ends and the flag stays true, the count reaches
                // 100 after roughly 10 s and the loop breaks.
                while (isCommunicating()) {
                    if (this.mFailCount >= 100) {
                        break;
                    }
                    try {
                        // An interrupt, as sent by close(), makes the sleep throw, and the thread
                        // returns without sending the rest of the queue.
                        Thread.sleep(100);
                        this.mFailCount++;
                    } catch (Exception e) {
                        return;
                    }
                }
                try {
                    Thread.sleep(250);
                } catch (Exception e2) {
                    return;
                }
                // The timed-out exchange is discarded: buffers, retry timer, exercise state and
                // the flag are reset so the new payload starts from STATE_NON.
                if (this.mFailCount >= 100) {
                    resetCommunicateStates();
                }

                CommunicationManager.this.sendSDCPPacket(sendDataInfo.getData());
            }
        }

        public int getRunState() {
            return this.mRunState;
        }
    }

    /**
     * Shared by the sender thread, the reader thread and the timer threads of the retry tasks.
     */
    private CommunicationInfo mCommunicationInfo;
    private LinkedBlockingQueue<ReadDataInfo> mReadQueue = new LinkedBlockingQueue<>();
    private ReadMsgQThread mReadQThread = null;
    private LinkedBlockingQueue<SendDataInfo> mSendQueue = new LinkedBlockingQueue<>();
    private SendMsgQThread mSendQThread = null;

    /**
     * Starts one exchange. It clears any earlier retry timer, raises isCommunicating, loads the
     * payload, then routes by length. Up to 20 bytes go as one short-characteristic write in state
     * WATING_ACK. 21 to 65539 bytes go chunk by chunk through sendNext in state
     * SENDING_LONG_PACKET. Anything longer lowers the flag and returns false without writing.
     */
    private boolean sendSDCPPacket(byte[] packet) {
        boolean result = false;

        Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  sendSDCPPacket 1:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                BelvirelUtil.byttArrtoStr(packet));
        // Runs under the manager lock used by the retry tasks. A task firing now sees mTimer no
        // longer equal to its own timer and returns without resending the old packet.
        synchronized (this) {
            if (this.mCommunicationInfo.mTimer != null) {
                this.mCommunicationInfo.mTimer.cancel();
            }
            this.mCommunicationInfo.mTimer = null;
            this.mCommunicationInfo.mCount = 0;
        }
        // Raised before any write so the sender thread holds back the next queued payload until an
        // ACK, a response, a failure or exhausted retries lower it.
        setIsCommunicating(true,1);
        this.mCommunicationInfo.mSendPacket = packet;
        this.mCommunicationInfo.mSendPacketLen = 0;
        this.mCommunicationInfo.mCurrentPacket = null;
        this.mCommunicationInfo.mCurrentLen = 0;
        if (this.mCommunicationInfo.mSendPacket.length <= 20) {
            this.mCommunicationInfo.mState = STATE_WATING_ACK;
            // For an exercise request, byte 2 equal to 0 means stop and anything else means start.
            // The pending request is recorded so the device ACK handled in receiveSDCPPacket can
            // confirm it. Such a packet needs at least three bytes.
            if (packet[0] == CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ) {
                Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  sendSDCPPacket 2:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                        BelvirelUtil.byttArrtoStr(packet));
                if (packet[2] == STATE_NON) {
                    this.mCommunicationInfo.setmExerciseState(STATE_EXERCISE_REQUEST_STOP);
                } else {
                    this.mCommunicationInfo.setmExerciseState(STATE_EXERCISE_REQUEST_START);
                }
            }
            result = sendEventPacket(packet, 0);
        } else if (this.mCommunicationInfo.mSendPacket.length <= MAX_LONG_PACKET_LEN) {
            Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  sendSDCPPacket 3:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                    BelvirelUtil.byttArrtoStr(packet));
            this.mCommunicationInfo.mState = STATE_SENDING_LONG_PACKET;
            // Sends only the first chunk; each later chunk is sent from receiveSDCPPacket when the
            // device ACKs the previous one.
            result = sendNext();
        } else {
            Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  sendSDCPPacket 4:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                    BelvirelUtil.byttArrtoStr(packet));
            setIsCommunicating(false,2);
        }
        return result;
    }

    /**
     * Writes the packet to the characteristic chosen by packetType, then arms a 2500 ms retry
     * timer and records it in mTimer as the current one. Any packetType other than 0, 1 or 2
     * writes nothing but still arms the timer. The return value is true in every case.
     */
    private boolean sendEventPacket(byte[] packet, int packetType) {
        Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress() + "  sendEventPacket 1:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                BelvirelUtil.byttArrtoStr(packet));
        if (packetType == 0) {
            this.mDeviceInfo.getmCharShortPtoD().setValue(packet);
            this.mDeviceInfo.getmGatt().writeCharacteristic(this.mDeviceInfo.getmCharShortPtoD());
        } else if (packetType == 2 || packetType == 1) {
            this.mDeviceInfo.getmCharLongPtoD().setValue(packet);
            this.mDeviceInfo.getmGatt().writeCharacteristic(this.mDeviceInfo.getmCharLongPtoD());
        }
        // Non-daemon timer; each retry uses its own Timer and thread, which the task cancels once
        // it fires.
        Timer timer = new Timer(false);
        // Resends the packet until it is acknowledged or the retries run out
        class TW extends TimerTask {
            /**
             * Each task keeps the timer that scheduled it so run() can tell whether it is still
             * the current retry.
             */
            private CommunicationInfo mCommunicationInfo;
            private byte[] mPacket;
            private int mPacketType;
            private Timer mOwnTimer;

            public TW(CommunicationInfo currCommunicationInfo, byte[] packet, int packetType, Timer ownTimer) {
                this.mCommunicationInfo = currCommunicationInfo;
                this.mPacket = packet;
                this.mPacketType = packetType;
                this.mOwnTimer = ownTimer;
            }

            /**
             * Under the manager lock it stops if mTimer is no longer its own timer, which happens
             * after an ACK or a new send. Otherwise it resends while mCount is below 2. Trace:
             * write at 0 s, resend at 2.5 s (mCount 0 to 1), resend at 5 s (1 to 2), and at 7.5 s
             * it gives up, so a packet is written at most three times.
             */
            public void run() {
                Log.d("RoutePacket", "Dev:  sendEventPacket 2:  Cmd:" + getStringCmd(this.mPacket[0])+"  val:"+
                        BelvirelUtil.byttArrtoStr(this.mPacket));
                Log.d("RoutePacket", "Dev:" + mDeviceInfo.getmDevice().getAddress());
                // Cancelling here ends this one-shot timer's thread; a resend uses a fresh Timer.
                this.mOwnTimer.cancel();
                synchronized (CommunicationManager.this) {
                    if (this.mCommunicationInfo.mTimer != this.mOwnTimer) {
                        return;
                    }
                    if (this.mCommunicationInfo.mCount < 2) {
                        if (this.mPacketType == PACKET_SINGLE) {
                            mDeviceInfo.getmCharShortPtoD().setValue(this.mPacket);
                            mDeviceInfo.getmGatt().writeCharacteristic(mDeviceInfo.getmCharShortPtoD());
                        } else if (this.mPacketType == PACKET_LONG || this.mPacketType == PACKET_SHORT) {
                            mDeviceInfo.getmCharLongPtoD().setValue(this.mPacket);
                            mDeviceInfo.getmGatt().writeCharacteristic(mDeviceInfo.getmCharLongPtoD());
                        }
                        Timer timer = new Timer(false);
                        timer.schedule(new TW(this.mCommunicationInfo, this.mPacket, this.mPacketType, timer), 2500);
                        this.mCommunicationInfo.mTimer = timer;
                    } else {
                        // Giving up only lowers the flag. mState, the send buffer and mTimer keep
                        // their values until the next sendSDCPPacket or reset.
                        setIsCommunicating(false,3);
                    }
                    this.mCommunicationInfo.mCount++;
                }
            }
        };

        timer.schedule(new TW(this.mCommunicationInfo, packet, packetType, timer), 2500);
        // From here until an ACK handler clears mTimer, this timer counts as the current retry for
        // the packet just written.
        this.mCommunicationInfo.mTimer = timer;
        return true;
    }

    /**
     * Cuts the next chunk of mSendPacket starting at mSendPacketLen. The frame is [marker, up to
     * 18 payload bytes, checksum], where the marker is 1 for a middle chunk and -1 for the last
     * one. Example for 40 bytes: [1, bytes 0-17, sum], then [1, bytes 18-35, sum], then [-1, bytes
     * 36-39, sum], a 6-byte frame.
     */
    private boolean sendNext() {
        int len;
        byte[] packet;
        if (this.mCommunicationInfo.mSendPacket.length == STATE_NON) {
            len = 18;
            packet = new byte[20];
            packet[0] = (byte) -1;
        } else if (this.mCommunicationInfo.mSendPacket.length - this.mCommunicationInfo.mSendPacketLen <= 18) {
            len = this.mCommunicationInfo.mSendPacket.length - this.mCommunicationInfo.mSendPacketLen;
            packet = new byte[(len + 2)];
            packet[0] = (byte) -1;
        } else {
            len = 18;
            packet = new byte[20];
            packet[0] = (byte) 1;
        }
        // The checksum starts from the marker, so it covers every byte before it, as isError
        // expects.
        byte checkSum = packet[0];
        for (int i = 0; i < len; i++) {
            packet[i + 1] = this.mCommunicationInfo.mSendPacket[this.mCommunicationInfo.mSendPacketLen + i];
            checkSum = (byte) (this.mCommunicationInfo.mSendPacket[this.mCommunicationInfo.mSendPacketLen + i] + checkSum);
        }
        // The checksum directly follows the payload, so the last chunk is only len + 2 bytes long.
        packet[len + 1] = checkSum;
        // Advancing the offset here is what lets the ACK handler in receiveSDCPPacket decide
        // between another chunk and waiting for the response.
        this.mCommunicationInfo.mSendPacketLen += len;
        return sendEventPacket(packet, 2);
    }

    /**
     * Confirms a device message with a phone ACK. It is written once, with no retry timer and no
     * change to isCommunicating. Example: cmd 17, status 0 gives checksum 0 + 2 + 17 + 0 = 19.
     */
    private void sendAck(byte cmd, byte status) {
        byte[] in_packet = new byte[5];
        in_packet[0] = (byte) 0;
        in_packet[1] = (byte) 2;
        in_packet[2] = cmd;
        in_packet[3] = status;
        // last byte is the checksum of the preceding bytes
        in_packet[4] = (byte) (in_packet[0] + in_packet[1] + in_packet[2] + in_packet[3]);
        this.mDeviceInfo.getmCharShortPtoD().setValue(in_packet);
        this.mDeviceInfo.getmGatt().writeCharacteristic(this.mDeviceInfo.getmCharShortPtoD());
    }

    /**
     * Handles one complete packet. A checksum failure reports ERROR_CHECKSUM and lowers the flag.
     * A device ACK is matched by its byte 2 against the first byte (the command) of the
     * outstanding send packet, and then moves the current exchange forward. Any other first byte
     * is a device message, which is handled by its command code.
     */
    private void receiveSDCPPacket(byte[] packet) {
        Log.d("BelvirelBle", "receiveSDCPPacket: Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  Cmd:" + getStringCmd(packet[0])+"  val:"+
                BelvirelUtil.byttArrtoStr(packet));
        Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  receiveSDCPPacket 1:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                BelvirelUtil.byttArrtoStr(packet));
        if (!isError(packet)) {
            if (packet[0] == CODE_SDCP_CMD_DEVICE_ACK) {
                Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  receiveSDCPPacket 2:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                        BelvirelUtil.byttArrtoStr(packet));
                // An ACK whose echoed command differs from the command being sent ends the
                // exchange by lowering the flag.
                if (this.mCommunicationInfo.mSendPacket == null || packet[2] != this.mCommunicationInfo.mSendPacket[0]) {
                    if (this.mCommunicationInfo.mSendPacket[0] != packet[2]) {
                        setIsCommunicating(false,17);
                    }
                } else if (this.mCommunicationInfo.mState == STATE_SENDING_LONG_PACKET) {
                    this.mCommunicationInfo.mTimer.cancel();
                    this.mCommunicationInfo.mTimer = null;
                    this.mCommunicationInfo.mCount = 0;
                    this.mCommunicationInfo.mCurrentPacket = null;
                    this.mCommunicationInfo.mCurrentLen = 0;
                    if (this.mCommunicationInfo.mSendPacketLen < this.mCommunicationInfo.mSendPacket.length) {
                        sendNext();
                    } else {
                        this.mCommunicationInfo.mState = STATE_REQ_WATING_RESP;
                    }
                } else {
                    Log.d("RoutePacket", "Dev:" + this.mDeviceInfo.getmDevice().getAddress().toString() + "  receiveSDCPPacket 3:  Cmd:" + getStringCmd(packet[0])+"  val:"+
                            BelvirelUtil.byttArrtoStr(packet));
                    // Short-packet ACKs are sorted by the command they confirm. Set commands and
                    // the exercise request are complete once acknowledged. Request commands expect
                    // a separate device response, so the exchange stays open in REQ_WATING_RESP.
                    // An unknown command just lowers the flag.
                    switch (packet[2]) {
                        case CODE_SDCP_CMD_SET_HEALTH_DATA /*51*/:
                        case CODE_SDCP_CMD_SET_STEP_GOAL /*52*/:
                        case CODE_SDCP_CMD_SET_CURRENT_TIME /*-92*/:
                        case CODE_SDCP_CMD_SET_BAND_BT_SPD /*-65*/:
                            break;
                        case CODE_SDCP_CMD_SYNC_REQ /*1*/:
                        case CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ /*2*/:
                        case CODE_SDCP_CMD_VER_REQ /*32*/:
                        case CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ /*50*/:
                        case CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ /*-32*/:
                        case CODE_SDCP_CMD_MONTH_IMPULSE_DATA_PHONE_REQ /*-31*/:
                            // The flag stays raised, so the sender thread keeps waiting until the
                            // matching response arrives in the branch below.
                            if (this.mCommunicationInfo.mState == STATE_WATING_ACK) {
                                try {
                                    this.mCommunicationInfo.mTimer.cancel();
                                } catch (Exception e) {
                                }
                                this.mCommunicationInfo.mTimer = null;
                                this.mCommunicationInfo.mCount = 0;
                                this.mCommunicationInfo.mState = STATE_REQ_WATING_RESP;
                                this.mCommunicationInfo.mCurrentPacket = null;
                                this.mCommunicationInfo.mCurrentLen = 0;
                                return;
                            }
                            return;
                        // Turns the pending start or stop into the confirmed state and tells the
                        // callback; it then falls through to the completion block below.
                        case CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ /*49*/:
                            if (this.mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_REQUEST_START) {
                                Log.d("FGBS Exercise Ack", "Started  ExerciseState:" + this.mCommunicationInfo.getmExerciseState() + "  side:");
                                this.mCommunicationInfo.setmExerciseState(STATE_EXERCISE_STARTED);
                                mCommunicationCallback.onExerciseStateChanged(true);
                            } else if (this.mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_REQUEST_STOP) {
                                Log.d("FGBS Exercise Ack", "Stoped  ExerciseState:" + this.mCommunicationInfo.getmExerciseState() + "  side:");
                                this.mCommunicationInfo.setmExerciseState(STATE_EXERCISE_STOPED);
                                mCommunicationCallback.onExerciseStateChanged(false);
                            }
                            break;
                        default:
                            setIsCommunicating(false,24);
                            return;
                    }
                    // Ends the exchange only if it was still waiting for this ACK, so a repeated
                    // ACK after completion is not forwarded twice. The ACK packet itself is passed
                    // to the callback.
                    if (this.mCommunicationInfo.mState == STATE_WATING_ACK) {
                        try {
                            this.mCommunicationInfo.mTimer.cancel();
                        } catch (Exception e2) {
                        }
                        this.mCommunicationInfo.mTimer = null;
                        this.mCommunicationInfo.mCount = 0;
                        this.mCommunicationInfo.mSendPacket = null;
                        this.mCommunicationInfo.mSendPacketLen = 0;
                        this.mCommunicationInfo.mCurrentPacket = null;
                        this.mCommunicationInfo.mCurrentLen = 0;
                        this.mCommunicationInfo.mState = STATE_NON;
                        setIsCommunicating(false, 244);
                        mCommunicationCallback.onSDCPDataReceived(packet);
                    }
                }
            } else {
                // Device responses are acknowledged at once with status 0. If a request is waiting
                // (REQ_WATING_RESP), the exchange ends and the packet goes to the callback. In any
                // other state the packet is acknowledged but not forwarded.
                switch (packet[0]) {
                    case CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP /*-16*/:
                    case CODE_SDCP_CMD_MONTH_IMPULSE_DATA_DEVICE_RESP /*-15*/:
                    case CODE_SDCP_CMD_VER_RESP /*-128*/:
                        sendAck(packet[0], (byte) 0);
                        if (this.mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            this.mCommunicationInfo.mSendPacket = null;
                            this.mCommunicationInfo.mSendPacketLen = 0;
                            this.mCommunicationInfo.mCurrentPacket = null;
                            this.mCommunicationInfo.mCurrentLen = 0;
                            this.mCommunicationInfo.mState = STATE_NON;
                            setIsCommunicating(false,10);
                            mCommunicationCallback.onSDCPDataReceived(packet);
                            return;
                        }
                        return;
                    case CODE_SDCP_CMD_SYNC_RESP /*17*/:
                        sendAck(packet[0], (byte) 0);
                        if (this.mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            this.mCommunicationInfo.mSendPacket = null;
                            this.mCommunicationInfo.mSendPacketLen = 0;
                            this.mCommunicationInfo.mCurrentPacket = null;
                            this.mCommunicationInfo.mCurrentLen = 0;
                            this.mCommunicationInfo.mState = STATE_NON;
                            setIsCommunicating(false, 10);
                            mCommunicationCallback.onSDCPDataReceived(packet);
                            return;
                        }
                        return;
                    case CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP /*18*/:
                        sendAck(packet[0], (byte) 0);
                        if (this.mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            this.mCommunicationInfo.mSendPacket = null;
                            this.mCommunicationInfo.mSendPacketLen = 0;
                            this.mCommunicationInfo.mCurrentPacket = null;
                            this.mCommunicationInfo.mCurrentLen = 0;
                            this.mCommunicationInfo.mState = STATE_NON;
                            setIsCommunicating(false, 10);
                            mCommunicationCallback.onSDCPDataReceived(packet);
                            return;
                        }
                        return;
                    // Exercise data is forwarded as it arrives, with no ACK and no change to the
                    // exchange state.
                    case CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP /*113*/:
                        mCommunicationCallback.onSDCPDataReceived(packet);
                        return;
                    case CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP /*114*/:
                        sendAck(packet[0], (byte) 0);
                        if (this.mCommunicationInfo.mState == STATE_REQ_WATING_RESP) {
                            this.mCommunicationInfo.mSendPacket = null;
                            this.mCommunicationInfo.mSendPacketLen = 0;
                            this.mCommunicationInfo.mCurrentPacket = null;
                            this.mCommunicationInfo.mCurrentLen = 0;
                            this.mCommunicationInfo.mState = STATE_NON;
                            setIsCommunicating(false, 10);
                            mCommunicationCallback.onSDCPDataReceived(packet);
                            return;
                        }
                        return;
                    // Goal and battery status messages are acknowledged and forwarded whatever the
                    // current exchange state.
                    case CODE_SDCP_SET_GOAL_PUSH_STATUS /*-60*/:
                        sendAck(packet[0], (byte) 0);
                        mCommunicationCallback.onSDCPDataReceived(packet);
                        return;
                    case CODE_SDCP_CMD_SET_BATT_STATUS /*-64*/:
                        sendAck(packet[0], (byte) 0);
                        mCommunicationCallback.onSDCPDataReceived(packet);
                        return;
                    // Unknown device commands are dropped without an ACK.
                    default:
                        return;
                }
            }
        } else {
            mCommunicationCallback.onError(ERROR_CHECKSUM);
            setIsCommunicating(false,16);
        }
    }

    /**
     * Serialized with the retry tasks by the manager lock. Packets from the short device-to-phone
     * characteristic go straight to receiveSDCPPacket. Long-characteristic packets are chunks:
     * each is checksum-checked, its marker and checksum are stripped, and the payloads are
     * appended until the end marker. Any exception here is swallowed, so a malformed packet is
     * dropped and the reader thread keeps going.
     */
    private synchronized void receiveEventPacket(byte[] packet,BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
        try {
            // The characteristics are matched by UUID string; notifications from any other
            // characteristic are ignored.
            if (characteristic.getUuid().toString().equals(this.mDeviceInfo.getmCharShortDtoP().getUuid().toString())) {
                Log.d("BelvirelBle", "receiveSDCPPacket 1: val:"+BelvirelUtil.byttArrtoStr(packet));
                receiveSDCPPacket(packet);
            } else if (characteristic.getUuid().toString().equals(this.mDeviceInfo.getmCharLongDtoP().getUuid().toString())) {
                // Checks the checksum of each chunk. The rebuilt packet is checked again in
                // receiveSDCPPacket against its own trailing checksum.
                if (!isError(packet)) {
                    int tmpLen;
                    // 0 starts a long packet, -1 ends it, anything else continues it
                    if (packet[0] == (byte) 0) {
                        // A start chunk always allocates a new buffer, discarding any incomplete
                        // earlier transfer.
                        this.mCommunicationInfo.mCurrentPacket = new byte[65539];
                        this.mCommunicationInfo.mCurrentLen = 0;
                        for (int i = 1; i < packet.length - 1; i++) {
                            this.mCommunicationInfo.mCurrentPacket[i - 1] = packet[i];
                            this.mCommunicationInfo.mCurrentLen++;
                        }
                    } else if (packet[0] == (byte) -1) {
                        // Appends at the current length. A continuation or end chunk with no
                        // earlier start finds a null buffer, and the exception is swallowed by the
                        // catch below.
                        tmpLen = this.mCommunicationInfo.mCurrentLen;
                        for (int i = 1; i < packet.length - 1; i++) {
                            this.mCommunicationInfo.mCurrentPacket[(i - 1) + tmpLen] = packet[i];
                            this.mCommunicationInfo.mCurrentLen++;
                        }
                        // Trims the 65539-byte buffer to the bytes actually received. Example: [0,
                        // a, b, cs] followed by [-1, c, cs] yields [a, b, c].
                        byte[] tmpData = new byte[this.mCommunicationInfo.mCurrentLen];
                        cloneLen(tmpData, this.mCommunicationInfo.mCurrentPacket, this.mCommunicationInfo.mCurrentLen);
                        receiveSDCPPacket(tmpData);
                    } else {
                        tmpLen = this.mCommunicationInfo.mCurrentLen;
                        for (int i = 1; i < packet.length - 1; i++) {
                            this.mCommunicationInfo.mCurrentPacket[(i - 1) + tmpLen] = packet[i];
                            this.mCommunicationInfo.mCurrentLen++;
                        }
                    }
                } else {
                    // A corrupt chunk ends the exchange, but the partial reassembly buffer is
                    // kept.
                    setIsCommunicating(false, 17);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the first destSize bytes from src to dest; both arrays need at least that many.
     */
    public static void cloneLen(byte[] dest, byte[] src, int destSize) {
        for (int i = STATE_NON; i < destSize; i++) {
            dest[i] = src[i];
        }
    }

    // The last byte must equal the sum of all preceding bytes
    private boolean isError(byte[] in_packet) {
        // Sums as int and narrows to byte, so the comparison is modulo 256. Example: [16, 2, 1,
        // 19] passes because 16 + 2 + 1 = 19. A one-byte packet passes only if that byte is 0.
        int checkSum = STATE_NON;
        int i = STATE_NON;
        while (i < in_packet.length - 1) {
            checkSum += in_packet[i];
            i++;
        }
        if (in_packet[i] != ((byte) checkSum)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a label for log lines. The parameter is int, so a byte argument is sign-extended and
     * matches the negative constants, for example 0x80 becomes -128. Code 0 is labelled as the
     * phone ACK.
     */
    public static String getStringCmd(int cmd) {
        switch (cmd) {
            case CODE_SDCP_CMD_SYNC_REQ /*1*/:
                return "SyncReq";
            case CODE_SDCP_CMD_SYNC_RESP /*17*/:
                return "SyncResp";
            case CODE_SDCP_CMD_VER_RESP /*-128*/:
                return "VerResp";
            case CODE_SDCP_CMD_DEVICE_ACK /*16*/:
                return "DeviceAck";
            case CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ /*2*/:
                return "UpgradeInitPhoneReq";
            case CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP /*18*/:
                return "UpgradeInitDeviceResp";
            case CODE_SDCP_CMD_VER_REQ /*32*/:
                return "VerReq";
            case CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ /*49*/:
                return "ExerciseDataPhoneReq";
            case CODE_SDCP_CMD_SET_HEALTH_DATA /*51*/:
                return "SetHealthData";
            case CODE_SDCP_CMD_SET_STEP_GOAL /*52*/:
                return "SetStepGoal";
            case CODE_SDCP_CMD_SET_CURRENT_TIME /*-92*/:
                return "SetCurrentTime";
            case CODE_SDCP_SET_GOAL_PUSH_STATUS /*-60*/:
                return "SetGoalPushStatus";
            case CODE_SDCP_CMD_SET_BATT_STATUS /*-64*/:
                return "SetBattStatus";
            case CODE_SDCP_CMD_SET_BAND_BT_SPD /*-65*/:
                return "SetBandBtSpd";
            case CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP /*113*/:
                return "ExerciseDataDeviceResp";
            case CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP /*114*/:
                return "ImpulseDataDeviceResp";
            case CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ /*50*/:
                return "ImpulseDataPhoneReq";
            case CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ /*-32*/:
                return "HealthDataPhoneReq";
            case CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP /*-16*/:
                return "HealthDataDeviceResp";
            case CODE_SDCP_CMD_MONTH_IMPULSE_DATA_PHONE_REQ /*-31*/:
                return "MonthImpulseDataPhoneReq";
            case CODE_SDCP_CMD_MONTH_IMPULSE_DATA_DEVICE_RESP /*-15*/:
                return "MonthImpulseDataDeviceResp";
            case STATE_NON /*0*/:
                return "PhoneAck";
            default:
                return "Not Defined Cmd";
        }
    }

    /**
     * mCurrentPacket and mCurrentLen hold incoming chunk reassembly. mSendPacket and
     * mSendPacketLen hold the outgoing payload and how much of it has been chunked. mTimer and
     * mCount track the retry of the last write, and misCommunicating gates the sender thread.
     * Fields are read and written directly by the enclosing manager.
     */
    private class CommunicationInfo {
        public byte[] mCurrentPacket = null;
        public int mCurrentLen = STATE_NON;
        public byte[] mSendPacket = null;
        public int mSendPacketLen = STATE_NON;
        public int mState = STATE_NON;
        public Timer mTimer = null;
        public int mCount = STATE_NON;
        private int mExerciseState = STATE_EXERCISE_STOPED;
        private boolean misCommunicating = false;

        public int getmExerciseState() {
            return mExerciseState;
        }

        public void setmExerciseState(int mExerciseState) {
            this.mExerciseState = mExerciseState;
        }

        public CommunicationInfo() {
        }

        /**
         * Returns every field to its constructed value, including the exercise state, so
         * isExerciseStarted is false after a reset. Any pending retry timer is cancelled.
         */
        public void resetStates(){
            this.mCurrentPacket = null;
            this.mCurrentLen = STATE_NON;
            this.mSendPacket = null;
            this.mSendPacketLen = STATE_NON;
            this.mState = STATE_NON;
            try {
                if (this.mTimer != null) {
                    this.mTimer.cancel();
                }
            } catch (Exception e) {
            }
            this.mTimer = null;
            this.mCount = STATE_NON;
            this.mExerciseState = STATE_EXERCISE_STOPED;
            this.misCommunicating = false;
        }
    }

    /**
     * The debug code only appears in the log line and identifies which path changed the flag.
     */
    private void setIsCommunicating(boolean isCommunicating, int debug /*only for internal debug purpose*/) {
        Log.e("CommunicationManager","SetIsCommunicating: state:"+isCommunicating+" debug:"+debug);
        this.mCommunicationInfo.misCommunicating = isCommunicating;
    }

    /**
     * Polled by SendMsgQThread to decide when the next queued payload may go out.
     */
    public boolean isCommunicating() {
        return mCommunicationInfo.misCommunicating;
    }

    /**
     * Also called by the sender thread after a wait of about 10 s for an exchange that never
     * ended.
     */
    public void resetCommunicateStates(){
        mCommunicationInfo.resetStates();
    }

    /**
     * True only after the device has acknowledged an exercise start request and before a stop
     * acknowledgement or a reset.
     */
    public boolean isExerciseStarted() {
        return mCommunicationInfo.getmExerciseState() == STATE_EXERCISE_STARTED;
    }
}
