/*
 * Translucent full-screen dialog that lists scanned Bluetooth devices for one side and reports the
 * user's pick through DeviceSelectCallback. Callers set the side, the device to avoid and the
 * callback before showing it. onCreate then builds the title from the side and attaches any
 * adapter already supplied. During a scan, updateAdapter and updateDevice swap in new adapters,
 * and setIsScanning switches the corner button between cancel and rescan. A list tap vibrates,
 * reports the device and cancels the dialog. A tap on the container only dismisses it, with no
 * callback.
 */
package com.belvirel.Dialogs;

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
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvirel.Helper.Adapters.DeviceScanAdapter;
import com.belvirel.R;

public class DeviceDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private DeviceSelectCallback deviceSelectCallback;
    private DeviceScanAdapter deviceScanAdapter;
    private ListView listView;
    private TextView title;
    private ImageView icon;
    private ImageButton cancel;
    /**
     * 1 selects the right-side title and 0 the left. Any other value leaves title_text null, which
     * shows an empty title.
     */
    private int side;
    private String avoidDeviceAddress;
    private BluetoothDevice avoidDevice;
    private String title_text;
    private BluetoothDevice selectedDevice;
    private static boolean isFirst = true;

    /**
     * Changed only once the views exist; see setIsScanning.
     */
    private boolean isScanning;

    public DeviceDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public DeviceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeviceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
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
        if (side == 1) {
            title_text = getContext().getString(R.string.bt_conn_R);
        } else if (side == 0) {
            title_text = getContext().getString(R.string.bt_conn_L);
        }

        title.setText(title_text);

        // An adapter supplied before the dialog is created is attached here. Later ones are
        // attached by updateAdapter.
        if (deviceScanAdapter != null) {
            listView.setAdapter(deviceScanAdapter);
        }

        findViewById(R.id.dialog_cont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public DeviceDialog setDeviceSelectCallback(DeviceSelectCallback deviceSelectCallback) {
        this.deviceSelectCallback = deviceSelectCallback;
        return this;
    }

    public DeviceDialog setSide(int side) {
        this.side = side;
        return this;
    }

    /**
     * Before onCreate, cancel is null, so the flag is not stored at all. A call made before show
     * is lost and isScanning stays false.
     */
    public void setIsScanning(boolean isScan) {

        Log.d("DEVICE DIALOG", "isScan" + isScan);
        if (cancel != null) {
            isScanning = isScan;
            if (isScanning) {
                cancel.setBackgroundResource(R.drawable.btn_device_cancel);
            } else {
                cancel.setBackgroundResource(R.drawable.btn_device_rescan);
            }
        }

    }

    /**
     * The avoided device is removed from the caller's adapter object itself. If the list view does
     * not exist yet, the adapter is only kept and is attached in onCreate.
     */
    public void updateAdapter(Context context, DeviceScanAdapter deviceScanAdapter) {
        Toast.makeText(getContext(), "Device Updated count : " + deviceScanAdapter.getCount(), Toast.LENGTH_SHORT).show();
        this.deviceScanAdapter = deviceScanAdapter;
        if (avoidDevice != null)
            this.deviceScanAdapter.remove(avoidDevice);
        if (listView != null) {
            listView.setAdapter(deviceScanAdapter);
            this.deviceScanAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list is copied into a new adapter, the scanned device is added with its rssi, and the
     * new adapter is then shown.
     */
    public void updateDevice(Context context, BluetoothDevice device, int rssi) {
        // Any exception is logged to Crashlytics and swallowed. This covers a NullPointerException
        // when no adapter or list view exists yet. Unlike updateAdapter, no avoided-device removal
        // happens here.
        try {
            Log.d("DeviceSelectDialog", "updateDevice " + device.getName() + " " + device.getAddress() + " " + rssi);
            DeviceScanAdapter messageDeviceScanAdapter = new DeviceScanAdapter(context);
            for (int i = 0; i < deviceScanAdapter.getCount(); i++) {
                messageDeviceScanAdapter.add(deviceScanAdapter.getItem(i), deviceScanAdapter.getRssi(i));
            }
            messageDeviceScanAdapter.add(device, rssi);
            // The old adapter is left as it is: its other holders keep their scan results.
            deviceScanAdapter.notifyDataSetInvalidated();
            deviceScanAdapter = messageDeviceScanAdapter;
            listView.setAdapter(deviceScanAdapter);
            deviceScanAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("updateDevice", e.getMessage(), e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Vibrating requires the VIBRATE permission.
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(40);////진동시간설정
        // The callback must already be set. The position indexes the adapter currently shown,
        // which is passed along with the chosen device.
        deviceSelectCallback.onDeviceSelected(deviceScanAdapter.getItem(position), side, deviceScanAdapter);
        // cancel() rather than dismiss(), so any OnCancelListener also fires before the dialog
        // closes.
        cancel();
    }

    @Override
    public void onClick(View v) {
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(40);////진동시간설정
        switch (v.getId()) {
            case R.id.device_button:
                Log.d("DEVICE DIALOG onClick", "isScan" + isScanning);
                // While scanning, the button aborts the scan and closes the dialog. Otherwise it
                // asks for a rescan and the dialog stays open.
                if (isScanning) {
                    deviceSelectCallback.onCanceled();
                    cancel();
                } else {
                    deviceSelectCallback.onRescanStart();
                }
                break;
        }
    }

    public DeviceDialog setAvoidDevice(BluetoothDevice device) {
        try {
            // avoidDevice is assigned before getAddress is called. A null argument therefore
            // clears the avoided device, and the resulting NullPointerException is only logged.
            this.avoidDevice = device;
            this.avoidDeviceAddress = device.getAddress();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("setAvoidDevice", e.getMessage(), e);
        }
        return this;
    }

    public interface DeviceSelectCallback {
        void onDeviceSelected(BluetoothDevice device, int side, DeviceScanAdapter deviceScanAdapter);

        void onRescanStart();

        void onCanceled();
    }
}
