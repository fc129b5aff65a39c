/*
 * Binds a list of DeviceBean entries to rows of the memo list item layout, showing the plain name
 * and a rounded photo from the icon path. Like the other list adapters, it takes a whole list
 * through update and recycles rows with a tagged ViewHolder. The state still picks a delete or
 * tick image, but the state icon is set to GONE for every value, so only the name and photo
 * appear.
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

public class MemoListItemAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<DeviceBean> mDevices = new ArrayList<DeviceBean>();
	
	public MemoListItemAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	//刷新列表
	public void update(ArrayList<DeviceBean> mBluetoothDevice) {
		// Keeps a reference to the caller's list; getCount and getItem read straight from it at
		// each redraw.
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
		
		// Only a new row is inflated and has its child views looked up; recycled rows get their
		// holder back from the tag.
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
		viewHolder.mName.setText(device.getName());
		//状态图标
		if(device.getState() == 0) {
			viewHolder.mStateIv.setImageResource(R.drawable.icon_memo_delete);
			viewHolder.mStateIv.setVisibility(View.GONE);
		} else if(device.getState() == 1) {
			viewHolder.mStateIv.setImageResource(R.drawable.icon_memo_tick);
			viewHolder.mStateIv.setVisibility(View.GONE);
		} else {
			viewHolder.mStateIv.setVisibility(View.GONE);
		}
		
		//头像
		viewHolder.mIconIv.setImageResource(R.drawable.icon_user);
		// The row was reset to the default icon first, so it shows that fallback when the path is
		// empty or PhotoUtil returns null.
		if(device.getIcon_path() != null && device.getIcon_path().length()>0) {
			Bitmap image = PhotoUtil.getRoundedBitmap(device.getIcon_path());
			if(image != null)
				viewHolder.mIconIv.setImageBitmap(image);
		}
		return convertView;
	}
	
	public void clear() {
		// Empties the shared list in place; the rows change when the list is next redrawn.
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
