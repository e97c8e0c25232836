/*
 * Holds up to four quick-menu entries for a list view. Each entry is a map from the key res_title
 * to a string resource id. addItem turns one of the TYPE_ constants into such an entry, first
 * dropping the oldest entry when four are already held. getView shows the entry's title in a row
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.belvirel.Helper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainPageAdapter extends BaseAdapter {
	public static final int TYPE_MISSION = -4;
	public static final int TYPE_RECORD = -2;
	public static final int TYPE_EXERCISE = -1;
	public static final int TYPE_BALANCE = -3;
	
	public static final int TYPE_MUSIC = -5;
	public static final int TYPE_RANKING = -6;
	public static final int TYPE_NOTICE = -7;
	public static final int TYPE_BATTERY = -8;
	public static final int TYPE_ALARM = -9;
	
	private static final String RES_ICON = "res_icon";
	private static final String RES_TITLE = "res_title";
	
	private ArrayList<HashMap<String, Integer>> mList;
	
	private Context context;
	
	public MainPageAdapter(Context context) {
		this.context = context;
		// The initial capacity of 4 matches the cap that addItem enforces.
		this.mList = new ArrayList<HashMap<String, Integer>>(4);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).hashCode();
	}

	@Override
	public HashMap<String, Integer> getItem(int position) {
		HashMap<String, Integer> item = mList.get(position);
		
		return item;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	class ViewHolder {
		ImageView icon;
		TextView title;
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {
		Context context = parent.getContext();
		View v = null;
		ViewHolder holder = null;
		
		HashMap<String, Integer> item = mList.get(position);
		
		if(convertedView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_devicescan, parent, false);
			holder.icon = (ImageView) v.findViewById(R.id.quick_menu_image);
			holder.title = (TextView) v.findViewById(R.id.quick_menu_title);
			v.setTag(holder);
		} else {
			v = convertedView;
			holder = (ViewHolder) v.getTag();
		}
		
		// The stored value is a string resource id, so setText(int) looks up the text instead of
		// showing the number.
		holder.title.setText(item.get(RES_TITLE));
		
		return v;
	}
	
	public boolean addItem(int type) {
		// Oldest-out cap: with four entries held, adding a fifth first removes index 0, so the
		// list keeps the four most recent. This removal happens before the type is checked, so an
		// unknown type still drops the oldest entry and then returns false.
		if(mList.size() >= 4) {
			mList.remove(0);
		}
		
		HashMap<String, Integer> item = new HashMap<String, Integer>();
		
		switch(type) {
			case TYPE_EXERCISE :
				item.put(RES_TITLE, R.string.quick_exercise);
				break;
			case TYPE_BALANCE :
				item.put(RES_TITLE, R.string.quick_balance);
				break;
			case TYPE_MISSION :
				item.put(RES_TITLE, R.string.quick_mission);
				break;
			case TYPE_RECORD :
				item.put(RES_TITLE, R.string.quick_record);
				break;
			case TYPE_MUSIC :
				item.put(RES_TITLE, R.string.quick_music);
				break;
			case TYPE_RANKING :
				item.put(RES_TITLE, R.string.quick_ranking);
				break;
			case TYPE_NOTICE :
				item.put(RES_TITLE, R.string.quick_notice);
				break;
			case TYPE_BATTERY :
				item.put(RES_TITLE, R.string.quick_battery);
				break;
			case TYPE_ALARM :
				item.put(RES_TITLE, R.string.quick_alarm);
				break;
			// Any value outside the TYPE_ constants adds nothing.
			default :
				return false;
		}
		
		mList.add(item);
		
		return true;
	}
}
