/*
 * Fills register list rows from a list of DeviceBean entries, each with the device name, a
 * connection-state icon and a rounded photo loaded from the icon path. update swaps in the
 * caller's list and redraws. getView binds one entry per position onto a recycled row whose child
 * views are cached in a ViewHolder tag.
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

public class RegisterListItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<DeviceBean> mDevices = new ArrayList<DeviceBean>();
	
	public RegisterListItemAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	//刷新列表
	public void update(ArrayList<DeviceBean> mBluetoothDevice) {
		// Stores the given list by reference, so clear empties the caller's list too.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Child views are inflated and cached only for a new row; reused rows take the holder from
		// the tag.
		if (convertView == null) {
    		convertView = mLayoutInflater.inflate(R.layout.register_list_item, null);  
    		viewHolder = new ViewHolder();
    		viewHolder.mName = (TextView) convertView.findViewById(R.id.register_list_item_name_tv);
    		viewHolder.mIconIv = (ImageView) convertView.findViewById(R.id.register_list_item_icon_iv);
    		viewHolder.mStateIv = (ImageView) convertView.findViewById(R.id.register_list_item_conn_state_iv);
    		convertView.setTag(viewHolder);  
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();  
    	}
		
		DeviceBean device = (DeviceBean) getItem(position);
		
		//显示名称
		viewHolder.mName.setText(device.getName());
		//设备的连接状态
		if(device.getState() == 0) {
			// State 0 sets the disconnected icon and 1 the connected icon; for any other value the
			// image is left as it was and the view stays visible.
			viewHolder.mStateIv.setImageResource(R.drawable.search_disconnect);
		} 
		if(device.getState() == 1) {
			viewHolder.mStateIv.setImageResource(R.drawable.search_connect);
		}
		
		//头像
		viewHolder.mIconIv.setImageResource(R.drawable.icon_user);
		// With no path the default icon just set stays; if decoding returns null the default is
		// set again, otherwise the rounded bitmap replaces it.
		if(device.getIcon_path() != null && device.getIcon_path().length()>0) {
			Bitmap image = PhotoUtil.getRoundedBitmap(device.getIcon_path());
			if(image == null) {
				viewHolder.mIconIv.setImageResource(R.drawable.icon_user);
			} else {
				viewHolder.mIconIv.setImageBitmap(image);
			}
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
