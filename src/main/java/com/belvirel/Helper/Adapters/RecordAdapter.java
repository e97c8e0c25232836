/*
 * Keeps an ordered list of BaseRecordItem objects with list-adapter-style accessors, but it
 * extends no adapter class and builds no views. add appends items and logs each item's toString,
 * and the other methods read items back or remove them by position.
 */
package com.belvirel.Helper.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.belvirel.Helper.Objects.BaseItem.BaseRecordItem;

import java.util.ArrayList;

public class RecordAdapter{
	private ArrayList<BaseRecordItem> mList;
	private Context mContext;

	public RecordAdapter(Context context) {
		this.mContext = context;
		mList = new ArrayList<BaseRecordItem>();
	}

	public int getCount() {
		return mList.size();
	}

	public BaseRecordItem getItem(int position) {
		BaseRecordItem item = mList.get(position);
		return item;
	}

	public long getItemId(int position) {
		BaseRecordItem item = mList.get(position);
		return item.hashCode();
	}

	public void add(BaseRecordItem item) {
		Log.d("MAKE BASERECORDITEM",item.toString());
		mList.add(item);

	}

	public void remove(int pos) {
		mList.remove(pos);
	}

	public String toString() {
		return "count : " + getCount();
	}

	public ArrayList<BaseRecordItem> getmList() {
		return mList;
	}

	/**
	 * Identity comparison: true only when the view and the object are the same instance.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
