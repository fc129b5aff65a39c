/*
 * Shows a list of DeviceBean entries in a wrap-content popup and reports the user's choice to a
 * Handler supplied by the caller. The constructor inflates the layout, then attaches the adapter,
 * then the click listener. updateData replaces the adapter contents, and picking a row sends a
 * message with what 1001 carrying the chosen address under "current_device_address". Picking a row
 * and releasing a touch on the root view both dismiss the popup and empty the adapter, so the next
 * showing stays blank until updateData is called again.
 */
package com.lorvitia.smalllovely.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.adapter.DeviceListItemAdapter;
import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.util.ViewUtils;

import java.util.ArrayList;

public class DeviceListPopWindow extends PopupWindow {
    private View mView;
    private ListView mDeviceLv;
    private Context mContext;
    private DeviceListItemAdapter mAdapter;

    private Handler mSendHandler;
    private Handler mReceiverHandler;

    private ArrayList<DeviceBean> mDeviceBeans = new ArrayList<>();

    public DeviceListPopWindow(Context context) {
        super(context);
        mContext = context;

        initView();
        initData();
        setOnListener();
    }

    private void initView() {
        mView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.search_list_dialog, null);
        mDeviceLv = (ListView) mView.findViewById(R.id.search_list_dialog_lv);

        setContentView(mView);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popwindowAniBottom);
        setBackgroundDrawable(null);

        // A release on the content view that reaches this listener closes the popup. Returning
        // true consumes every event, so the view keeps receiving the gesture up to its ACTION_UP.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    mAdapter.clear();
                }
                return true;
            }
        });
    }

    private void initData() {
        mAdapter = new DeviceListItemAdapter(mContext);
        mDeviceLv.setAdapter(mAdapter);
    }


    /**
     * Must be called before a row is picked, since the click listener posts through this handler.
     */
    public void registerHandler(Handler handler) {
        mSendHandler = handler;
    }

    public void updateData(ArrayList<DeviceBean> deviceBeans) {
        this.mDeviceBeans = deviceBeans;
        mAdapter.update(mDeviceBeans);

        // Runs after update so the list is sized against the new rows rather than the previous
        // ones.
        ViewUtils.setListViewHeight(mDeviceLv);

        mDeviceLv.invalidate();
    }

    private void setOnListener() {
        mDeviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // obtainMessage sets this handler as the message's target, and getData creates an
                // empty Bundle when the message has none.
                Message msg = mSendHandler.obtainMessage();
                msg.what = 1001;
                Bundle b = msg.getData();
                b.putString("current_device_address", ((DeviceBean) mAdapter.getItem(i)).getAddress());

                msg.setData(b);
                mSendHandler.sendMessage(msg);
                mAdapter.clear();
                dismiss();
            }
        });

    }
}
