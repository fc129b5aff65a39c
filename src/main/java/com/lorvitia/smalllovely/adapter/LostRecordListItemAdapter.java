/*
 * List adapter for lost-location records. update swaps in a new list and refreshes the list view,
 * and getView fills a new or recycled row through the holder kept in the row's tag.
 */
package com.lorvitia.smalllovely.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.bean.LostLoactionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per lost-location record: the tag's name, the time and the place.
 */
public class LostRecordListItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount is 0 before the first update.
	 */
	private List<LostLoactionBean> mRecords = new ArrayList<LostLoactionBean>();

	public LostRecordListItemAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	//刷新列表
	public void update(List<LostLoactionBean> records) {
		// Keeps the caller's list itself, so the list must not be null, or getCount throws.
		mRecords = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since a record has no numeric key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and has its three text views looked up; a recycled row reuses
		// the holder in its tag and skips findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.lost_record_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mName = (TextView) convertView.findViewById(R.id.lost_record_item_name_tv);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.lost_record_item_time_tv);
			viewHolder.mPlace = (TextView) convertView.findViewById(R.id.lost_record_item_place_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LostLoactionBean record = mRecords.get(position);
		viewHolder.mName.setText(record.getName());
		viewHolder.mTime.setText(record.getTime());
		viewHolder.mPlace.setText(record.getLocation_address());
		return convertView;
	}

	class ViewHolder {
		public TextView mName;
		public TextView mTime;
		public TextView mPlace;
	}
}
