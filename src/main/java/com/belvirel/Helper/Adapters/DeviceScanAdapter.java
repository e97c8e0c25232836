/*
 * Keeps the Bluetooth devices found by a scan for an Android list view, with each device's signal
 * strength stored at the same index in a second list. add appends a device and its RSSI only if
 * the device is not already listed, so a device reported again keeps its first reading. getView
 * fills each row with the device name, address and a signal icon. If filling a row throws a
 * NullPointerException, getView logs it to Crashlytics and drops that device through
 * remove(BluetoothDevice), which also notifies the view. The two lists must always be changed
 * together so their indexes stay aligned.
 */
package com.belvirel.Helper.Adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvirel.R;

import java.util.ArrayList;

public class DeviceScanAdapter extends BaseAdapter{
	private ArrayList<BluetoothDevice> mList;
	/**
	 * Parallel to mList: mRssiList.get(i) is the RSSI recorded when mList.get(i) was added.
	 */
	private ArrayList<Integer> mRssiList;
	private Context mContext;
	public DeviceScanAdapter(Context context) {
		this.mContext = context;
		mList = new ArrayList<BluetoothDevice>();
		mRssiList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		// Returns null instead of throwing for a position outside the list; in getView a null
		// device then fails inside the try block and is handled there.
		BluetoothDevice item = null;

		try {
			item = mList.get(position);
		} catch(Exception e) {
			// never mind
		}
		return item;
	}

	public long getItemId(int position) {
		BluetoothDevice item = mList.get(position);
		return item.hashCode();
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {
		Log.d("DeviceScanAdapter", "getView");
		View v;
		ViewHolder holder;
		Context context = parent.getContext();
		if(convertedView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_devicescan, parent, false);
			holder.deviceName = (TextView) v.findViewById(R.id.device_name);
			holder.deviceMac = (TextView) v.findViewById(R.id.device_mac);
			holder.deviceRssi = (ImageView) v.findViewById(R.id.device_rssi);
			v.setTag(holder);
		} else {
			v = convertedView;
			holder = (ViewHolder) v.getTag();
		}

		BluetoothDevice item = getItem(position);

		try {
			holder.deviceName.setText(item.getName());
			holder.deviceMac.setText(item.getAddress());
			int rssi = mRssiList.get(position);
			Log.i("RSSI",rssi+ "dB");
			// Thresholds in dBm: above -50 uses ic_antena_3, above -80 uses ic_antena_2, anything
			// lower uses ic_antena_1; e.g. -65 fails the first test and passes the second, so it
			// gets ic_antena_2.
			if (rssi>-50){
				holder.deviceRssi.setBackgroundResource(R.drawable.ic_antena_3);
			}else if(rssi>-80){
				holder.deviceRssi.setBackgroundResource(R.drawable.ic_antena_2);
			}else{
				holder.deviceRssi.setBackgroundResource(R.drawable.ic_antena_1);
			}
		}catch( NullPointerException e){
			Crashlytics.logException(e);
			Log.e("DEVICE ERROR",e.getMessage(),e);
			
			try{
				// remove also calls notifyDataSetChanged, so the list view redraws without this
				// row.
				this.remove(item);
			}catch(Exception ef){
				Crashlytics.logException(ef);
				Log.e("DEVICE ERROR",ef.getMessage(),ef);
			}
		}

		return v;
	}

	public void add(BluetoothDevice item, int rssi) {
		mContext.getSharedPreferences(
				mContext.getString(R.string.pref_device),
				Context.MODE_PRIVATE);

		try {
			Log.d("DeviceScanAdapter", item.getName());
		} catch(Exception e) {
			// the device name may be null
		}

		// The duplicate check uses BluetoothDevice.equals, so a repeat sighting leaves the stored
		// RSSI unchanged.
		if(mList.contains(item) == false) {
			{
					mList.add(item);
					mRssiList.add(rssi);
			}
		}
	}

	public int getRssi(int position){
		int rssi = mRssiList.get(position);
		return rssi;
	}

	/**
	 * Removes by index from both lists but does not notify the view; the caller must call
	 * notifyDataSetChanged.
	 */
	public void remove(int pos) {
		mList.remove(pos);
		mRssiList.remove(pos);
	}

	public boolean remove(BluetoothDevice item) {
		try {
			int index = mList.indexOf(item);
			// indexOf returns -1 when the device is absent; then nothing is removed, but the
			// method still notifies and returns true.
			if(index >= 0 && index < mList.size()) {
				mList.remove(index);
				mRssiList.remove(index);
			}

			mList.trimToSize();
			mRssiList.trimToSize();
			this.notifyDataSetChanged();

			return true;
		} catch(Exception e) {
			Crashlytics.logException(e);
			Log.e("Device REMOVE",e.getMessage(),e);
			
		}

		return false;
	}

	public String toString() {
		for(BluetoothDevice bd : mList) {
			Log.d("device", "name : " + bd.getName() + " MAC : " + bd.getAddress());
		}
		return "count : " + getCount();
	}
	public ArrayList<BluetoothDevice> getmList() {
		return mList;
	}

	public ArrayList<Integer> getmRssiList() {
		return mRssiList;
	}

	public boolean contains(BluetoothDevice item) {
		return mList.contains(item);
	}

	public void clear() {
		mList.clear();
		mRssiList.clear();
	}

	public int size() {
		return mList.size();
	}
	
	/**
	 * Appends this adapter's devices to the given adapter through its add, so devices it already
	 * holds are skipped and keep their stored RSSI.
	 */
	public void copy(DeviceScanAdapter adapter) {
		for(int i = 0; i < mList.size(); i++) {
			adapter.add(mList.get(i), mRssiList.get(i));
		}
	}
	class ViewHolder {
		TextView deviceName;
		TextView deviceMac;
		ImageView deviceRssi;
	}
}
