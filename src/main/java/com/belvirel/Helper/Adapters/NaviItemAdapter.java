/*
 * Backs a navigation list in which each NaviItem holds an icon resource, a text resource and two
 * optional badges, notice and event, each with a visibility flag and a count. The add overloads
 * build items from raw values, and the two-argument form turns both badges off. getView binds the
 * item at a position to a recycled row. It shows a badge's count only when that badge's flag is
 * set and hides the badge otherwise. mList is exposed through getmList, and getCount and getView
 * read it directly, so changes made through it reach the rows.
 */
package com.belvirel.Helper.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirel.R;

import java.util.ArrayList;

public class NaviItemAdapter extends BaseAdapter{
	private ArrayList<NaviItem> mList;
	private Context mContext;
	
	public NaviItemAdapter(Context context) {
		this.mContext = context;
		mList = new ArrayList<NaviItem>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NaviItem getItem(int position) {
		NaviItem item = mList.get(position);

		return item;
	}

	@Override
	public long getItemId(int position) {
		NaviItem item = mList.get(position);
		return item.hashCode();
	}
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView text;
		FrameLayout notice_badge;
		FrameLayout event_badge;
		TextView notice_count;
		TextView event_count;
	}
	
	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {
		Context context = parent.getContext();
		View v = null;
		ViewHolder holder = null;
		
		
		// A null convertedView means there is no row to reuse, so one is inflated and its
		// ViewHolder stored as the tag. Otherwise the tag from the earlier inflation is reused.
		if(convertedView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_navi_list, parent, false);
			holder.icon = (ImageView) v.findViewById(R.id.navi_item_icon);
			holder.text = (TextView) v.findViewById(R.id.navi_item_text);
			holder.notice_badge = (FrameLayout) v.findViewById(R.id.navi_item_notice_badge_shw);
			holder.event_badge = (FrameLayout) v.findViewById(R.id.navi_item_event_badge_shw);
			holder.notice_count = (TextView) v.findViewById(R.id.navi_item_notice_badge);
			holder.event_count = (TextView) v.findViewById(R.id.navi_item_event_badge);
			v.setTag(holder);
		} else {
			v = convertedView;
			holder = (ViewHolder) v.getTag();
		}

		NaviItem item = getItem(position);

			holder.text.setText(item.getText());
			holder.icon.setBackgroundResource(item.getIcon());
			// Each badge's visibility is set on both branches because a recycled row keeps the
			// state of the item it showed before; without the GONE branch the row could show a
			// stale badge.
			if(item.isNotice) {
				holder.notice_badge.setVisibility(View.VISIBLE);
				holder.notice_count.setText(Integer.toString(item.getNoticeCount()));
			} else {
				holder.notice_badge.setVisibility(View.GONE);
			}

			if(item.isEvent) {
				holder.event_badge.setVisibility(View.VISIBLE);
				holder.event_count.setText(Integer.toString(item.getEventCount()));
			} else {
				holder.event_badge.setVisibility(View.GONE);
			}
		
		return v;
	}
	public void add(NaviItem item) {
		mList.add(item);
	}
	/**
	 * The argument order differs from the NaviItem constructor, which takes both counts before
	 * both flags; this overload reorders them.
	 */
	public void add(int icon, int text,boolean isNotice, int noticecount, boolean isEvent, int eventcount) {
		mList.add(new NaviItem(icon,text,noticecount,eventcount,isNotice,isEvent));
	}
	public void add(int icon, int text) {
		mList.add(new NaviItem(icon,text,0,0,false,false));
	}
	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
	 */
	public void remove(int pos) {
		mList.remove(pos);
	}
	public String toString() {
		return "count : " + getCount();
	}
	public ArrayList<NaviItem> getmList() {
		return mList;
	}
	
	/**
	 * Plain holder for one row's data; icon and text are resource ids passed to
	 * setBackgroundResource and setText(int).
	 */
	private class NaviItem {
		private int icon;
		private int text;
		private int noticeCount;
		private int eventCount;
		private boolean isNotice;
		private boolean isEvent;
		
		public NaviItem(int icon,int text,int noticeCount,int eventCount,boolean isNotice, boolean isEvent) {
			this.icon = icon;
			this.text = text;
			this.noticeCount = noticeCount;
			this.eventCount = eventCount;
			this.isNotice = isNotice;
			this.isEvent = isEvent;
		}
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
		public int getText() {
			return text;
		}
		public void setText(int text) {
			this.text = text;
		}
		public int getNoticeCount() {
			return noticeCount;
		}
		public void setNoticeCount(int noticeCount) {
			this.noticeCount = noticeCount;
		}
		public int getEventCount() {
			return eventCount;
		}
		public void setEventCount(int eventCount) {
			this.eventCount = eventCount;
		}
		public boolean isNotice() {
			return isNotice;
		}
		public void setIsNotice(boolean isNotice) {
			this.isNotice = isNotice;
		}
		public boolean isEvent() {
			return isEvent;
		}
		public void setIsEvent(boolean isEvent) {
			this.isEvent = isEvent;
		}
	}
}
