/*
 * Bridges Java to a native library for SDCP packets. It publishes packet size limits and command
 * codes, and declares native calls that build a packet from an SIJNI_SDCP_Object and parse raw
 * bytes back into one. The library loads once, when the class is initialized, so it is present
 * before any native call can run.
 */
package so.scworks.smartinsolejnilibrary;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;

public class SmartInsoleLibrary {

    public static final int SDCP_SINGLE_PACKET_MAX_DATA_LEN = 17;
    /**
     * Each maximum total length is the data limit plus framing bytes: 17 + 3 = 20, 255 + 3 = 258,
     * and for long packets 65535 + 4 = 65539.
     */
    public static final int SDCP_SINGLE_PACKET_MAX_LEN = SDCP_SINGLE_PACKET_MAX_DATA_LEN + 3;
    public static final int SDCP_SHORT_PACKET_MAX_DATA_LEN = 255;
    public static final int SDCP_SHORT_PACKET_MAX_LEN = SDCP_SHORT_PACKET_MAX_DATA_LEN + 3;
    public static final int SDCP_LONG_PACKET_MAX_DATA_LEN = 65535;
    public static final int SDCP_LONG_PACKET_MAX_LEN = SDCP_LONG_PACKET_MAX_DATA_LEN + 4;

    /**
     * Every command code fits in one byte, from 0x00 to 0xF1.
     */
    public static final int CODE_SDCP_CMD_PHONE_ACK     = 0x00;
    public static final int CODE_SDCP_CMD_SYNC_REQ      = 0x01;
    public static final int CODE_SDCP_CMD_UPGRADE_INIT_PHONE_REQ = 0x02;
    public static final int CODE_SDCP_CMD_DEVICE_ACK    = 0x10;
    public static final int CODE_SDCP_CMD_SYNC_RESP     = 0x11;
    public static final int CODE_SDCP_CMD_UPGRADE_INIT_DEVICE_RESP = 0x12;
    public static final int CODE_SDCP_CMD_VER_REQ       = 0x20;
    public static final int CODE_SDCP_CMD_EXERCISE_DATA_PHONE_REQ = 0x31;
    public static final int CODE_SDCP_CMD_IMPULSE_DATA_PHONE_REQ = 0x32;
    public static final int CODE_SDCP_CMD_SET_HEALTH_DATA = 0x33;
    public static final int CODE_SDCP_CMD_SET_STEP_GOAL = 0x34;
    public static final int CODE_SDCP_CMD_EXERCISE_DATA_DEVICE_RESP = 0x71;
    public static final int CODE_SDCP_CMD_IMPULSE_DATA_DEVICE_RESP = 0x72;
    public static final int CODE_SDCP_CMD_VER_RESP      = 0x80;
    public static final int CODE_SDCP_CMD_SET_CURRENT_TIME = 0xA4;
    public static final int CODE_SDCP_CMD_SET_BAND_BT_SPD = 0xBF;
    public static final int CODE_SDCP_CMD_SET_BATT_STATUS = 0xC0;
    public static final int CODE_SDCP_CMD_SET_GOAL_PUSH_STATUS = 0xC4;
    public static final int CODE_SDCP_CMD_HEALTH_DATA_PHONE_REQ = 0xE0;
    public static final int CODE_SDCP_CMD_MONTH_IMPULSE_DATA_PHONE_REQ = 0xE1;
    public static final int CODE_SDCP_CMD_HEALTH_DATA_DEVICE_RESP = 0xF0;
    public static final int CODE_SDCP_CMD_MONTH_IMPULSE_DATA_DEVICE_RESP = 0xF1;

    public static native java.lang.String hello_JNI()  ;
    public static native int SIJNI_makeSDCPPacket(SIJNI_SDCP_Object packetObject);
    /**
     * The byte count is passed beside the array rather than taken from its length.
     */
    public static native SIJNI_SDCP_Object SIJNI_parseSDCP(final byte[] packet, final int packet_size);
    static {
        // On Android this loads libSmartInsoleJNIAPI.so; if the library cannot be found,
        // UnsatisfiedLinkError is thrown on first use of the class.
        System.loadLibrary("SmartInsoleJNIAPI");
    }

}
