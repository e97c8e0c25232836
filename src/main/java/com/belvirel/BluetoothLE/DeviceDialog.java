/*
 * Full-screen translucent dialog that lists scanned devices for one foot side and reports the
 * user's choice through DeviceSelectCallback. The caller configures it with chained setters before
 * it is shown. onCreate then reads mSide and any adapter already supplied, and later updateAdapter
 * swaps in new scan results with the avoided device removed. The bottom button cancels while
 * scanning and requests a rescan otherwise, as driven by setIsScanning.
 */
package com.belvirel.BluetoothLE;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirel.R;

public class DeviceDialog extends Dialog
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Read only in onCreate to choose the title, so it must be set before the dialog is first
     * shown.
     */
    private BelvirelBleService.Side mSide;

    private ListView listView;
    private TextView title;
    private ImageView icon;
    private ImageButton cancel;

    private String title_text;

    private DeviceScanAdapter deviceScanAdapter;
    private String avoidDeviceAddress;
    private BluetoothDevice avoidDevice;
    private BluetoothDevice selectedDevice;

    private boolean isScanning;

    private static boolean isFirst = true;

    private DeviceSelectCallback deviceSelectCallback;

    public interface DeviceSelectCallback {
        void onDeviceSelected(BluetoothDevice device, BelvirelBleService.Side side, DeviceScanAdapter deviceList);
        void onCanceled();
        void onRescanStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("life DeviceDialog", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listView = (ListView) findViewById(R.id.dialog_list);
        title = (TextView) findViewById(R.id.dialog_title);
        icon = (ImageView) findViewById(R.id.dialog_icon);
        cancel = (ImageButton) findViewById(R.id.device_button);

        cancel.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // If mSide is neither side, the title keeps whatever text the layout defines.
        if (mSide == BelvirelBleService.Side.LEFT_SIDE) {
            title.setText(R.string.dsd_bt_conn_L);
        }
        if (mSide == BelvirelBleService.Side.RIGHT_SIDE) {
            title.setText(R.string.dsd_bt_conn_R);
        }

        // An adapter given through updateAdapter before onCreate is only stored there; it is
        // attached to the list here.
        if (deviceScanAdapter != null) {
            listView.setAdapter(deviceScanAdapter);
        }

        // Tapping this view calls dismiss, not cancel, so onCanceled is not called.
        findViewById(R.id.dialog_cont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public DeviceDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public DeviceDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeviceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeviceDialog setDeviceSelectCallback(DeviceSelectCallback deviceSelectCallback) {
        this.deviceSelectCallback = deviceSelectCallback;
        return this;
    }

    public DeviceDialog setSide(BelvirelBleService.Side FGside)
    {
        this.mSide = FGside;
        return this;
    }


    public void setIsScanning(boolean b) {
        Log.d("DEVICE DIALOG", "isScan" + b);
        // Before onCreate, cancel is null, so neither the flag nor the image changes. isScanning
        // then stays false and the button acts as rescan.
        if(cancel != null) {
            isScanning = b;
            if(isScanning) {
                cancel.setBackgroundResource(R.drawable.btn_device_cancel);
            } else {
                cancel.setBackgroundResource(R.drawable.btn_device_rescan);
            }
        }
    }

    public void updateAdapter(Context context, final DeviceScanAdapter adapter) {
        deviceScanAdapter = adapter;
        // The avoided device is removed from the caller's own adapter object, not from a copy.
        if(avoidDevice != null) {
            deviceScanAdapter.remove(avoidDevice);
        }
        if(listView != null) {
            listView.setAdapter(adapter);
            deviceScanAdapter.notifyDataSetChanged();
        }
    }

    public void updateDevice(Context context, BluetoothDevice device, int rssi) {
        // Exceptions, such as a null listView before onCreate or a null adapter before
        // updateAdapter, are logged and swallowed.
        try {
            Log.d("DeviceSelectDialog", "updateDevice " +
                    device.getName() + " " + device.getAddress() + " " + rssi);

            DeviceScanAdapter tmp = new DeviceScanAdapter(context);

            for (int i = 0; i < deviceScanAdapter.getCount(); i++) {
                tmp.add(deviceScanAdapter.getItem(i), deviceScanAdapter.getRssi(i));
            }
            tmp.add(device, rssi);

            // The old adapter is left as it is: its other holders keep their scan results.
            deviceScanAdapter.notifyDataSetInvalidated();
            deviceScanAdapter = tmp;

            listView.setAdapter(deviceScanAdapter);

            deviceScanAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("updateDevice", e.getMessage(), e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
        // deviceSelectCallback must be set, because it is called without a null check. cancel then
        // closes the dialog through its cancel path.
        deviceSelectCallback.onDeviceSelected(deviceScanAdapter.getItem(position), mSide, deviceScanAdapter);
        this.cancel();
    }

    @Override
    public void onClick(View v) {

        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);

        switch(v.getId()) {
            case R.id.device_button:
                Log.d("DEVICE DIALOG onClick", "isScan" + isScanning);
                // While scanning, the button reports onCanceled and closes the dialog. Otherwise
                // it reports onRescanStart and the dialog stays open.
                if(isScanning) {
                    deviceSelectCallback.onCanceled();
                    this.cancel();
                } else {
                    deviceSelectCallback.onRescanStart();
                }
                break;
            default:
        }
    }

    /**
     * With a null device, avoidDevice becomes null before getAddress throws. The error is logged,
     * and updateAdapter then removes nothing.
     */
    public DeviceDialog setAvoidDevice(BluetoothDevice device) {
        try {
            avoidDevice = device;
            avoidDeviceAddress = device.getAddress();
        } catch (Exception x) {
            Log.e("setAvoidDevice", x.getMessage(), x);
        }
        return this;
    }

}
