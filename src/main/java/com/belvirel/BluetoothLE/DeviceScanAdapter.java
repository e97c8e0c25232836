/*
 * Backs a list view of scanned Bluetooth devices, keeping each device and its signal strength in
 * two parallel lists that share an index. add appends to both lists and skips a device already
 * present, so the first RSSI recorded for a device is the one kept. getView reuses row views
 * through a ViewHolder, fills in the name and address, and picks one of three antenna icons from
 * the RSSI.
 */
package com.belvirel.BluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirel.R;

import java.util.ArrayList;

public class DeviceScanAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * mList and mRssiList stay aligned by index, so every add, remove and clear changes both
	 * together.
	 */
	private ArrayList<BluetoothDevice> mList;
	private ArrayList<Integer> mRssiList;

	class ViewHolder {
		TextView deviceName;
		TextView deviceMac;
		ImageView deviceRssi;
	}

	public DeviceScanAdapter(final Context mContext) {
		this.mContext = mContext;
		this.mList = new ArrayList<BluetoothDevice>();
		this.mRssiList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BluetoothDevice getItem(final int pos) {
		// An out-of-range position yields null here instead of an exception.
		BluetoothDevice device = null;
		try {
			device = mList.get(pos);
		} catch (Exception e) {
		}
		return device;
	}

	@Override
	public long getItemId(int pos) {
		// Unlike getItem, a bad position throws here.
		return mList.get(pos).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("DeviceScanAdapter", "getView");
		ViewHolder row;
		Context context = parent.getContext();
		// A new row is inflated once and its views are cached in the tag, so a recycled row skips
		// the findViewById lookups.
		if (convertView == null) {
			row = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_devicescan, parent, false);

			row.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			row.deviceMac = (TextView) convertView.findViewById(R.id.device_mac);
			row.deviceRssi = (ImageView) convertView
					.findViewById(R.id.device_rssi);
			convertView.setTag(row);
		} else {
			row = (ViewHolder) convertView.getTag();
		}

		final BluetoothDevice device = getItem(position);
		try {
			row.deviceName.setText(device.getName());
			row.deviceMac.setText(device.getAddress());
			final int rssi = mRssiList.get(position);
			// Signal strength icon: strong, medium, weak
			if(rssi > -50){
				row.deviceRssi.setBackgroundResource(R.drawable.ic_antena_3);
			}else if(rssi <= -50 && rssi > -80){
				row.deviceRssi.setBackgroundResource(R.drawable.ic_antena_2);
			}else{
				row.deviceRssi.setBackgroundResource(R.drawable.ic_antena_1);
			}
		} catch (final NullPointerException e) {
			// A null device or a missing view lands here; the device is then dropped through
			// remove(device), which also refreshes the list.
			Log.e("DEVICE ERROR", e.getMessage(), e);
			try {
				remove(device);
			} catch (Exception ex) {
				Log.e("DEVICE ERROR", ex.getMessage(), ex);
			}
		}

		return convertView;
	}

	/**
	 * Adds a device
	 * 
	 * @param device
	 * @param rssi 
	 * @return <code>true</code> if the device was added; <code>false</code> if
	 *         the device is already in the list
	 */
	public boolean add(BluetoothDevice device, int rssi) {
		try {
			// Any exception from logging is swallowed, so logging never prevents the add.
			Log.d("DeviceScanAdapter", device.getName());
		} catch (final Exception e) {
		}
		
		final boolean isNew = !mList.contains(device);
		if (isNew) {
			mList.add(device);
			mRssiList.add(rssi);
		}
		return isNew;
	}
	public int getRssi(int index){
		return mRssiList.get(index);
	}

	public void remove(int pos) {
		// Unlike remove(device), this does not call notifyDataSetChanged.
		mList.remove(pos);
		mRssiList.remove(pos);
	}
	
	public boolean remove(BluetoothDevice device) {
		try {
			final int index = mList.indexOf(device);
			
			// When the device is absent, indexOf gives -1, so nothing is removed, yet the list is
			// still refreshed and true is returned.
			if (index >= 0 && index < mList.size()) {
				mList.remove(index);
				mRssiList.remove(index);
			}
			mList.trimToSize();
			mRssiList.trimToSize();
			notifyDataSetChanged();
		} catch (Exception e) {
			final String message = e.getMessage();
			Log.e("Device REMOVE", message, e);
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		for(BluetoothDevice device : mList){
			Log.d("device", "name : "+ device.getName() + " MAC : "+device.getAddress());
		}
		return "count : " + getCount();
	}

	/**
	 * Returns the live list; editing it without editing mRssiList breaks the index pairing.
	 */
	public ArrayList<BluetoothDevice> getmList() {
		return mList;
	}

	public ArrayList<Integer> getmRssiList() {
		return mRssiList;
	}

	public boolean contains(BluetoothDevice device) {
		return mList.contains(device);
	}
	public void clear(){
		// The view is not notified here.
		mList.clear();
		mRssiList.clear();
	}
	public int size(){
		return mList.size();
	}
	public void copy(DeviceScanAdapter adapter){
		// The target's add skips devices it already has, so those keep their existing RSSI.
		for(int i = 0 ; i < mList.size() ; i++){
			adapter.add(mList.get(i), mRssiList.get(i));
		}
	}
}
