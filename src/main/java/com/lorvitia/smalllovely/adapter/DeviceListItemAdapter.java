/*
 * Shows a list of DeviceBean entries. Each row gives the search label plus the device name, a
 * connect or disconnect icon chosen from the state, and a rounded photo when an icon path is set.
 * A caller passes the whole list through update, which redraws the list, and getView then reads
 * each entry by position. Row views are recycled through a ViewHolder stored in the view tag.
 */
package com.lorvitia.smalllovely.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.util.PhotoUtil;

import java.util.ArrayList;

public class DeviceListItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<DeviceBean> mDevices = new ArrayList<DeviceBean>();
	
	public DeviceListItemAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	//刷新列表
	public void update(ArrayList<DeviceBean> mBluetoothDevice) {
		// The caller's list itself is kept, not copied, so the adapter and the caller share it and
		// clear empties that same list.
		mDevices = mBluetoothDevice;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A null convertView means no recycled row exists, so one is inflated and its child views
		// are cached in a holder on the tag; later reuse then skips the findViewById lookups.
		if (convertView == null) {
    		convertView = mLayoutInflater.inflate(R.layout.memo_list_item, null);  
    		viewHolder = new ViewHolder();
    		viewHolder.mName = (TextView) convertView.findViewById(R.id.memo_list_item_name_tv);
    		viewHolder.mIconIv = (ImageView) convertView.findViewById(R.id.memo_list_item_icon_iv);
    		viewHolder.mStateIv = (ImageView) convertView.findViewById(R.id.memo_list_item_conn_state_iv);
    		convertView.setTag(viewHolder);  
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();  
    	}
		
		DeviceBean device = (DeviceBean) getItem(position);
		
		//显示名称
		viewHolder.mName.setText(mContext.getResources().getString(R.string.search) + " " + device.getName());
		//设备的连接状态
		if(device.getState() == 0) {
			// State 0 shows the disconnected icon and 1 the connected icon; any other value hides
			// the icon with GONE so it takes no space in the row.
			viewHolder.mStateIv.setImageResource(R.drawable.search_disconnect);
			viewHolder.mStateIv.setVisibility(View.VISIBLE);
		} else if(device.getState() == 1) {
			viewHolder.mStateIv.setImageResource(R.drawable.search_connect);
			viewHolder.mStateIv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mStateIv.setVisibility(View.GONE);
		}
		
		//头像
		viewHolder.mIconIv.setImageResource(R.drawable.icon_user);
		// The default user icon was set just before, so a recycled row never keeps the previous
		// device's photo when this one has no path or the bitmap comes back null.
		if(device.getIcon_path() != null && device.getIcon_path().length()>0) {
			Bitmap image = PhotoUtil.getRoundedBitmap(device.getIcon_path());
			if(image != null)
				viewHolder.mIconIv.setImageBitmap(image);
		}
		return convertView;
	}
	
	public void clear() {
		mDevices.clear();
	}
	
	/**
	 * 
	 * 显示列表视图的holder
	 *
	 */
	class ViewHolder {
		public TextView mName;
		public ImageView mIconIv;
		public ImageView mStateIv;
	}

}
