/*
 * Lists Bluetooth devices found in a scan. Each row shows the name with a leading "AMI" removed,
 * the RSSI number and a signal icon picked from it. Devices and their RSSI values sit in two
 * parallel lists where index i of one matches index i of the other. add and update both keep that
 * pairing, and getView reads both at the same position. sizeToLevelOfSingle maps an RSSI to a
 * level from 0 to 5 that selects one of six drawables.
 */
package com.lorvitia.smalllovely.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitia.smalllovely.R;

import java.util.ArrayList;

public class SearchListItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();
	/**
	 * RSSI values by position, at the same index as the matching device in mBluetoothDevices.
	 */
	private ArrayList<Integer> mRssis = new ArrayList<Integer>();
	
	public SearchListItemAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	//刷新列表
	public void update(ArrayList<BluetoothDevice> mBluetoothDevice, ArrayList<Integer> mRssi) {
		// Both lists are replaced together and must be the same length, since getView reads mRssis
		// at every device position.
		mBluetoothDevices = mBluetoothDevice;
		mRssis = mRssi;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBluetoothDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mBluetoothDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
    		convertView = mLayoutInflater.inflate(R.layout.search_list_item, null);  
    		viewHolder = new ViewHolder();
    		viewHolder.mName = (TextView) convertView.findViewById(R.id.search_list_item_device_name_tv);
    		viewHolder.mRssiTv = (TextView) convertView.findViewById(R.id.search_list_item_device_rssi_tv);
    		viewHolder.mRssiIv = (ImageView) convertView.findViewById(R.id.search_list_item_device_rssi_iv);
    		convertView.setTag(viewHolder);  
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();  
    	}

		BluetoothDevice device = (BluetoothDevice) getItem(position);
		//设备名称，去掉"AMI"前缀
		if(device.getName() != null && device.getName().length() >= 3
				&& device.getName().substring(0, 3).equalsIgnoreCase("AMI")) {
			viewHolder.mName.setText(device.getName().substring(3));
		} else {
			viewHolder.mName.setText(device.getName());
		}
		viewHolder.mRssiTv.setText(String.valueOf(mRssis.get(position)));
		
		//信号强度图标的显示
		int signal_level = sizeToLevelOfSingle(mRssis.get(position));
		
		// Exactly one of these checks matches, because sizeToLevelOfSingle only returns 0 to 5.
		if(signal_level == 0) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi0);
		} 
		if(signal_level == 1) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi1);
		} 
		if(signal_level == 2) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi2);
		} 
		if(signal_level == 3) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi3);
		} 
		if(signal_level == 4) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi4);
		} 
		if(signal_level == 5) {
			viewHolder.mRssiIv.setImageResource(R.drawable.rssi5);
		} 

		return convertView;
	}
	
	/**
	 * A new device is appended and its RSSI is inserted at the index it just got, which is the end
	 * of the list, so the pairing holds. A device already present, matched by equals, only has its
	 * RSSI replaced in place. Nothing is redrawn here.
	 */
	public void add(BluetoothDevice device, int rssi) {
		if(!mBluetoothDevices.contains(device)) {
			mBluetoothDevices.add(device);
			mRssis.add(mBluetoothDevices.indexOf(device), rssi);
		} else {
			mRssis.set(mBluetoothDevices.indexOf(device), rssi);
		}
	}
	
	public void clear() {
		mBluetoothDevices.clear();
		mRssis.clear();
	}
	
	/**
	 * 
	 * 显示列表视图的holder
	 *
	 */
	class ViewHolder {
		public TextView mName;
		public TextView mRssiTv;
		public ImageView mRssiIv;
	}
	
	//信号强度转换函数
	public  int sizeToLevelOfSingle( int signalSize )
	{
		int level = 0;

		// Taking the absolute value turns dBm readings such as -75 into 75, so a larger number
		// means a weaker signal.
		signalSize = Math.abs(signalSize);

		// Thresholds are strict: 91 and up gives 0, 71 to 90 gives 1, 61 to 70 gives 2, 51 to 60
		// gives 3, 31 to 50 gives 4, and 30 or less gives 5. For example -75 gives 1 and -45 gives
		// 4.
		if( signalSize > 90 )
		{
			level = 0;	
		}
		else if( signalSize > 70 )
		{
			level = 1;
		}
		else if( signalSize > 60 )
		{
			level = 2;
		}
		else if( signalSize > 50 )
		{
			level = 3;
		}
		else if( signalSize > 30 )
		{
			level = 4;
		}
		else
		{
			level = 5;
		}
			return level;
	}

}
