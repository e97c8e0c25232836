/*
 * A base fragment that ties a screen to the Bluetooth LE insole service: it registers itself as
 * the service callback while resumed and unregisters on pause. Connection events become short
 * toasts, posted through mHandler, and only while a subclass has turned the notice flag on. Each
 * received packet is parsed with SmartInsoleLibrary into a debug log line. Some packet types also
 * store firmware or impulse values in MainActivity.mDevicePref, raise a low-battery notification,
 * or start a firmware update once. Subclasses send commands with the make*Packet builders, which
 * each wrap one request object and return the encoded bytes.
 */
package com.belvirel.Helper.UI;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Activities.MainActivity;
import com.belvirel.Activities.SplashActivity;
import com.belvirel.BluetoothLE.BelvirelBleService;
import com.belvirel.BluetoothLE.BelvirelBleServiceCallback;
import com.belvirel.Helper.Parser.ByteArrayHelper;
import com.belvirel.Helper.State.ReflectionHelper;
import com.belvirel.Helper.State.StateHelper;
import com.belvirel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_BaseObj;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Device_Ack;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Exercise_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Health_Data_Phone_Req;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Impulse_Data_Phone_Req;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Month_Impulse_Data_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Set_Batt_Status;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Set_Goal_Push_Status;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Set_Health_Data;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Set_Step_Goal;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Sync_Req;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Sync_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Upgrade_Init_Device_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Upgrade_Init_Phone_Req;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_Obj_Ver_Resp;
import so.scworks.smartinsolejnilibrary.SDCPCmdObject.SIJNI_SDCP_Object;
import so.scworks.smartinsolejnilibrary.SmartInsoleLibrary;

public abstract class BTBaseFragment extends BaseFragment implements BelvirelBleServiceCallback
{
    /**
     * Created in onCreate, so posted runnables run on the thread that ran onCreate; toasts and
     * startDFU go through it instead of running inside the callback.
     */
    protected Handler mHandler;
    protected BelvirelBleService.LocalBinder mFGBleServiceBinder;
    /**
     * Starts false, so no connection toasts appear until a subclass calls setNoticeVisible(true).
     */
    private boolean mNoticeVisible;

    /**
     * Called once from onCreate; the result is used without a null check in onResume and onPause,
     * so it must not be null.
     */
    protected abstract BelvirelBleService.LocalBinder getBinder();

    /**
     * Static, so it is shared by every instance; while true, a firmware mismatch seen in a sync
     * response does not start an update.
     */
    public static boolean isDeviceSelecting = false;

    /**
     * Static guard so that onUpdateNeed and the sync-response check start the update at most once;
     * nothing in this class sets it back to false.
     */
    public static boolean isUpdateNeedShowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mFGBleServiceBinder = this.getBinder();
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering in onResume and passing null in onPause means only a resumed fragment
        // receives service events.
        mFGBleServiceBinder.registerCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mFGBleServiceBinder.registerCallback(null);
    }

    protected void setNoticeVisible(boolean visible)
    {
        mNoticeVisible = visible;
    }

    protected boolean isNoticeVisible()
    {
        return mNoticeVisible;
    }

    @Override
    public void onCheckDeviceSuccess(boolean success) {
    }

    @Override
    public void onScanning() {
        // A disconnected fragment gets no toast, because posting is skipped when the notice flag
        // is off.
        if(isNoticeVisible())
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.trf_conn_connecting, Toast.LENGTH_SHORT).show();
                }
            });
    }

    @Override
    public void onReadyingCommunication() {
        if(isNoticeVisible())
        {

        }
    }

    @Override
    public void onReadyCommunicationSuccess(boolean success) {
        // StateHelper's comm-ready flag is only changed here while notices are visible; with
        // notices off, the result is ignored.
        if(isNoticeVisible())
        {
            if(success)
            {
                StateHelper.setCommReady(true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.trf_conn_connected, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else
            {
                StateHelper.setCommReady(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.trf_conn_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {

    }

    @Override
    public void onCommunicationStateChanged(boolean ready) {
        if(isNoticeVisible())
        {
            // Only a loss of communication is handled; ready == true changes nothing here.
            if(!ready)
            {
                StateHelper.setCommReady(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.trf_conn_disconnected, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onSDCPDataReceived(BelvirelBleService.Side side, byte[] data) {
        // Accumulates the human-readable text that is logged at the end; it stays empty for packet
        // types that no branch matches.
        String data_temp = "";

        Log.d("BTBaseFragment", "onReceiveData");

        // The parsed object is used for type dispatch and for the command name in the final log
        // line, even on the raw-packet path below.
        SIJNI_SDCP_Object sdcpobj = SmartInsoleLibrary.SIJNI_parseSDCP(data, data.length);

        SIJNI_BaseObj sdcpData_obj = (SIJNI_BaseObj) sdcpobj.mSDCPDataObj;

        // Month impulse data is rebuilt from the raw packet instead of the parsed object
        if((data[0]&0xFF) == 0xF1) {
            // Re-parses the same bytes through the object constructor, and its data object is cast
            // directly to the month-impulse type.
            SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(data);
            SIJNI_Obj_Month_Impulse_Data_Device_Resp monthImpulseDataObj = (SIJNI_Obj_Month_Impulse_Data_Device_Resp)obj.mSDCPDataObj;
            Vector<SIJNI_Obj_Month_Impulse_Data_Device_Resp.ImpulseData> list = monthImpulseDataObj.mImpulseDataList;

            Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
            // Calendar months are zero-based, so device month 3 becomes index 2 (March), starting
            // on day 1.
            calendar.set(monthImpulseDataObj.mYear, monthImpulseDataObj.mMonth-1, 1);

            SimpleDateFormat sim = new SimpleDateFormat("yy-MM-dd", StateHelper.getCurrLocale());
            for(SIJNI_Obj_Month_Impulse_Data_Device_Resp.ImpulseData d : list) {
                data_temp += sim.format(calendar.getTime()) + " | ";
                data_temp += "Impulse : " + d.getImpulse() + "\n";

                // Each list entry stands for one consecutive day, so the date moves forward by one
                // for every entry.
                calendar.add(Calendar.DATE, 1);
            }
        } else {
            if (sdcpData_obj instanceof SIJNI_Obj_Set_Batt_Status) {
                SIJNI_Obj_Set_Batt_Status obj = (SIJNI_Obj_Set_Batt_Status) sdcpData_obj;
                noticeBatt(obj.mBatt_Info, side);
            } else if (sdcpData_obj instanceof SIJNI_Obj_Device_Ack) {
                SIJNI_Obj_Device_Ack obj = (SIJNI_Obj_Device_Ack) sdcpData_obj;
                data_temp += "CMD : " + ReflectionHelper.getClass(obj.mCmd) + " ";
                data_temp += "Status : " + obj.mStatus + " side : " + side + "\n";
            } else if (sdcpData_obj instanceof SIJNI_Obj_Sync_Resp) {
                SIJNI_Obj_Sync_Resp obj = (SIJNI_Obj_Sync_Resp) sdcpData_obj;
                // The firmware number is split into decimal digits: raw 123 prints as 1.2.3
                // (123/100=1, (123%100)/10=2, 123%10=3).
                data_temp += "FW Ver : raw : " + obj.mFw_Ver + " parsed : " + obj.mFw_Ver / 100 + "." + (obj.mFw_Ver % 100) / 10 + "." + obj.mFw_Ver % 10 + " ";
                data_temp += "HW Ver : " + obj.mHw_Ver + " ";
                data_temp += "S/N : " + obj.mSerialNo + " ";
                // The battery byte is an offset in hundredths of a volt above 1.8; for example, 70
                // gives 1.8 + 0.70 = 2.5.
                data_temp += "Batt : " + (1.8 + ((float) obj.mBatt_Info / 100f)) + " ";
                data_temp += "Step GOAL : " + obj.mStep_Goal + " ";
                data_temp += "Step COUNT : " + obj.mStep_Count + " ";
                data_temp += "Pedal COUNT : " + obj.mPedal_Count + " ";
                data_temp += "side : " + side + "\n";

                // Stores the device firmware number under a separate key for each side; any side
                // other than LEFT_SIDE is written to the right-side key.
                SharedPreferences.Editor editor = MainActivity.mDevicePref.edit();
                if(side == BelvirelBleService.Side.LEFT_SIDE)
                    editor.putInt(getString(R.string.pref_device_ver_l), obj.mFw_Ver);
                else
                    editor.putInt(getString(R.string.pref_device_ver_r), obj.mFw_Ver);
                editor.commit();

                // The check runs only when a server version is known, no device selection is in
                // progress, and no update has been started yet.
                if(!isDeviceSelecting && !isUpdateNeedShowed && StateHelper.getServerFirmVersion().length() > 0) {
                    // Server version "x.y.z" compared as the number xyz
                    String version = "";
                    for(int i = 0; i < StateHelper.getServerFirmVersion().length(); i++)
                        if(StateHelper.getServerFirmVersion().charAt(i) != '.')
                            version += StateHelper.getServerFirmVersion().charAt(i);
                    int firmVer = Integer.parseInt(version);
                    // Any difference, older or newer, triggers the update; for example, server
                    // "1.2.4" becomes 124, which does not equal device 123.
                    if(obj.mFw_Ver != firmVer) {
                        isUpdateNeedShowed = true;
                        // Records the device's current version in dotted form, built the same way
                        // as the log text above.
                        StateHelper.setDFUFirmVersion(obj.mFw_Ver / 100 + "." + (obj.mFw_Ver % 100) / 10 + "." + obj.mFw_Ver % 10);

                        // Posted so that the activity call runs on the handler's thread rather
                        // than inside the data callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.getInstance().startDFU();
                            }
                        });
                    }
                }

                noticeBatt(obj.mBatt_Info, side);
            } else if (sdcpData_obj instanceof SIJNI_Obj_Exercise_Data_Device_Resp) {
                SIJNI_Obj_Exercise_Data_Device_Resp obj = (SIJNI_Obj_Exercise_Data_Device_Resp) sdcpData_obj;
                data_temp += "Step : " + obj.mStep_Count + " ";
                data_temp += "Pedal : " + obj.mPedal_Count + "\n";
            } else if (sdcpData_obj instanceof SIJNI_Obj_Health_Data_Device_Resp) {
                SIJNI_Obj_Health_Data_Device_Resp obj = (SIJNI_Obj_Health_Data_Device_Resp) sdcpData_obj;

                Vector<SIJNI_Obj_Health_Data_Device_Resp.HealthData> list = obj.HealthDataList;

                Calendar calendar = Calendar.getInstance(StateHelper.getCurrLocale());
                calendar.set(obj.mStart_Year, obj.mStart_Month - 1, 1);

                SimpleDateFormat sim = new SimpleDateFormat("yy-MM-dd", StateHelper.getCurrLocale());
                for (SIJNI_Obj_Health_Data_Device_Resp.HealthData d : list) {
                    data_temp += sim.format(calendar.getTime()) + " | ";
                    data_temp += "Step : " + d.mStep_Count + " ";
                    data_temp += "Pedal : " + d.mPedal_Count + "\n";

                    calendar.add(Calendar.DATE, 1);
                }

            } else if (sdcpData_obj instanceof SIJNI_Obj_Impulse_Data_Device_Resp) {
                SIJNI_Obj_Impulse_Data_Device_Resp obj = (SIJNI_Obj_Impulse_Data_Device_Resp) sdcpData_obj;
                data_temp += "Impulse : " + obj.mData + "\n";

                SharedPreferences.Editor editor = MainActivity.mDevicePref.edit();
                // Readings of 10000 or more are logged but not stored, so the saved value for that
                // side keeps its previous value.
                if (obj.mData < 10000) {
                    if (side == BelvirelBleService.Side.LEFT_SIDE)
                        editor.putInt(getString(R.string.pref_impulse_l), obj.mData);
                    if (side == BelvirelBleService.Side.RIGHT_SIDE)
                        editor.putInt(getString(R.string.pref_impulse_r), obj.mData);

                    editor.commit();
                }

            } else if (sdcpData_obj instanceof SIJNI_Obj_Upgrade_Init_Device_Resp) {
                data_temp += "UPGRADE!!!!!!!!\n";
            } else if (sdcpData_obj instanceof SIJNI_Obj_Ver_Resp) {
                SIJNI_Obj_Ver_Resp obj = (SIJNI_Obj_Ver_Resp) sdcpData_obj;
                data_temp += "VER : " + obj.mDev_Ver + "\n";
            } else if (sdcpData_obj instanceof SIJNI_Obj_Set_Batt_Status) {
                SIJNI_Obj_Set_Batt_Status obj = (SIJNI_Obj_Set_Batt_Status) sdcpData_obj;
                data_temp += "BATT : " + (1.8 + ((double) obj.mBatt_Info / 100.0)) + "\n";
                noticeBatt(obj.mBatt_Info, side);
            } else if (sdcpData_obj instanceof SIJNI_Obj_Set_Goal_Push_Status) {
                try {
                    SIJNI_Obj_Set_Goal_Push_Status obj = (SIJNI_Obj_Set_Goal_Push_Status) sdcpData_obj;
                    data_temp += "GOAL : " + obj.mStep_Goal + " ";
                    data_temp += "STEP : " + obj.mStep_Count + " ";
                    // A step goal of 0 throws ArithmeticException here; the catch records it to
                    // Crashlytics and the log, and the rest of the method still runs.
                    data_temp += "% : " + ((obj.mStep_Count * 100) / obj.mStep_Goal) + "%\n";
                } catch(Exception e) {
                    Crashlytics.logException(e);
                    Log.e("ERR", e.getMessage(), e);
                }
            }
        }

        // A side that is neither LEFT_SIDE nor RIGHT_SIDE gets no prefix.
        if(side == BelvirelBleService.Side.LEFT_SIDE)
            data_temp = "LEFT " + data_temp;
        if(side == BelvirelBleService.Side.RIGHT_SIDE)
            data_temp = "RIGHT " + data_temp;

        Log.d("DBG COMM | RECV", "parsed : " + ReflectionHelper.getClass(sdcpobj.mCmd) + " " + data_temp);
        Log.d("DBG COMM | RECV", "raw : " + ByteArrayHelper.byttArrtoStr(data));
    }

    @Override
    public void onSDCPDataSent(BelvirelBleService.Side side, byte[] data) {
    }

    @Override
    public void onExerciseStateChanged(BelvirelBleService.Side side, boolean started) {

    }

    @Override
    public void onUpdateNeed() {

        // Shares its guard with the sync-response check, so only the first of the two paths starts
        // the update.
        if(!isUpdateNeedShowed) {
            isUpdateNeedShowed = true;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().startDFU();
                }
            });
        }
    }

    @Override
    public void onError(BelvirelBleService.Side side, int error) {

    }

    private void noticeBatt(double batt_info, BelvirelBleService.Side side)
    {
        // Same voltage formula as the sync log: values below 70 give under 2.5 V and raise the
        // notice, while 70 gives exactly 2.5 and does not.
        double battVol = 1.8 + ((double) batt_info / 100.0);

        if(battVol < 2.5)
        {
            String s;
            if(side == BelvirelBleService.Side.LEFT_SIDE)
                s = getString(R.string.left);
            else
                s = getString(R.string.right);

            NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens SplashActivity; FLAG_UPDATE_CURRENT reuses any
            // existing pending intent with request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder = new Notification.Builder(getContext());
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setTicker("Feet Guider");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(getString(R.string.batt_low_title));
            mBuilder.setContentText(s + " " + getString(R.string.batt_low_message));
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            // A fixed notification id means a later low-battery notice for either side replaces
            // the earlier one instead of adding a second.
            nm.notify(111, mBuilder.build());
        }
    }

    protected byte[] makeSyncReqPacket(BelvirelBleService.Side side)
    {
        int footSide;

        // Every side other than LEFT_SIDE is encoded as 1.
        if(side == BelvirelBleService.Side.LEFT_SIDE)
            footSide = 0;
        else
            footSide = 1;

        Calendar c = Calendar.getInstance(StateHelper.getCurrLocale());
        c.setTimeInMillis(System.currentTimeMillis());

        // Sends the current local time: the year as an offset from 2000, the month shifted to
        // 1–12, and the day of week as Calendar's 1 (Sunday) to 7.
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(new SIJNI_Obj_Sync_Req(
                c.get(Calendar.YEAR)-2000,
                c.get(Calendar.MONTH)+1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND),
                c.get(Calendar.DAY_OF_WEEK),
                footSide));

        // Fills obj.mSDCPPacket in place, so this call must come before the field is read.
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);

        return obj.mSDCPPacket;
    }

    protected byte[] makeSetHealthDataPacket(int totalPedal, int totalStep)
    {
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(new SIJNI_Obj_Set_Health_Data(totalPedal, totalStep));
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);

        // Cloning leaves the packet held by obj unchanged while the bytes are reordered.
        byte[] data = obj.mSDCPPacket.clone();

        //LSB To MSB
        byte temp = data[2];
        // Swaps the two bytes of each 16-bit field at offsets 2–3 and 4–5; for example, bytes
        // [0x34, 0x12] at offsets 2 and 3 become [0x12, 0x34].
        data[2] = data[3];
        data[3] = temp;

        temp = data[4];
        data[4] = data[5];
        data[5] = temp;

        return data;
    }

    protected byte[] makeImpulseDataReqPacket()
    {
        // Uses the no-argument constructor, so the command byte and length are set by hand before
        // encoding.
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object();
        obj.mCmd = (byte) 0x32;
        obj.mLength = 0x01;
        obj.mSDCPDataObj = new SIJNI_Obj_Impulse_Data_Phone_Req();

        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);
        return obj.mSDCPPacket;
    }

    protected byte[] makeUpgradeInitReqPacket()
    {
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(new SIJNI_Obj_Upgrade_Init_Phone_Req((byte) 0x00));

        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);

        return obj.mSDCPPacket;
    }

    protected byte[] makeGetHealthDataPhoneReqPacket(int startYear, int StartMonth)
    {
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(new SIJNI_Obj_Health_Data_Phone_Req(startYear, StartMonth));

        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);

        return obj.mSDCPPacket;
    }

    protected byte[] makeSetGoalPacket(int step_goal)
    {
        SIJNI_SDCP_Object obj = new SIJNI_SDCP_Object(new SIJNI_Obj_Set_Step_Goal(step_goal));
        SmartInsoleLibrary.SIJNI_makeSDCPPacket(obj);

        return obj.mSDCPPacket;
    }
}
