/*
 * Lists Bluetooth devices found by a scan, each with its latest signal strength, in a wrap-content
 * popup, and reports the user's choice back. The scanner feeds results as what-1000 messages
 * through the Handler returned by getHandler, and the popup merges them into two parallel lists
 * that it passes to the adapter. Picking a row sends what 1001 with the device under
 * "current_device" to the handler given to registerHandler. Releasing a touch on the root view
 * sends the same message with a null device, and either way the popup is dismissed and the adapter
 * cleared.
 */
package com.lorvitia.smalllovely.view;

import android.bluetooth.BluetoothDevice;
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
import com.lorvitia.smalllovely.adapter.SearchListItemAdapter;

import java.util.ArrayList;

public class SearchListPopWindow extends PopupWindow {
    private View mView;
    private ListView mDeviceLv;
    private Context mContext;
    private SearchListItemAdapter mAdapter;

    private Handler mSendHandler;
    private Handler mReceiverHandler;
    /**
     * Stays index-aligned with mRssis: the handler below either adds to both lists or updates an
     * existing position in place.
     */
    private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    private ArrayList<Integer> mRssis = new ArrayList<>();

    public SearchListPopWindow(Context context) {
        super(context);
        mContext = context;

        // The receiving handler is created first, so getHandler can return it as soon as the
        // constructor finishes.
        initHandler();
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

        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    Message msg = mSendHandler.obtainMessage();
                    msg.what = 1001;
                    Bundle b = msg.getData();
                    // This path differs from a row pick only by the null value under
                    // "current_device".
                    b.putParcelable("current_device", null);

                    msg.setData(b);
                    mSendHandler.sendMessage(msg);
                    mAdapter.clear();
                }
                return true;
            }
        });
    }

    private void initData() {
        mAdapter = new SearchListItemAdapter(mContext);
        mDeviceLv.setAdapter(mAdapter);
    }


    private void initHandler() {
        // A Handler built without a Looper binds to the Looper of the constructing thread, so the
        // popup must be built on a thread that has one, such as the main thread, and results are
        // handled on that thread.
        mReceiverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    Bundle b = msg.getData();
                    BluetoothDevice bluetoothDevice = b.getParcelable("device");
                    int rssi = b.getInt("rssi");
                    // Devices are matched with equals, which for BluetoothDevice compares hardware
                    // addresses, so a repeat only replaces its RSSI: with [A, B] and [-60, -70], B
                    // at -55 gives [-60, -55], while a new C at -80 is appended to both lists.
                    if (mBluetoothDevices.contains(bluetoothDevice)) {
                        mRssis.set(mBluetoothDevices.indexOf(bluetoothDevice), rssi);
                    } else {
                        mBluetoothDevices.add(bluetoothDevice);
                        mRssis.add(rssi);
                    }
                    mAdapter.update(mBluetoothDevices, mRssis);
                }

                super.handleMessage(msg);
            }
        };
    }


    /**
     * Must be set before any touch or row pick, since both paths post through it.
     */
    public void registerHandler(Handler handler) {
        mSendHandler = handler;
    }

    public Handler getHandler() {
        return mReceiverHandler;
    }

    private void setOnListener() {
        mDeviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Message msg = mSendHandler.obtainMessage();
                msg.what = 1001;
                Bundle b = msg.getData();
                // Reads the item before clear() below empties the adapter, which holds the scan
                // lists kept here, so they are emptied too.
                b.putParcelable("current_device", (BluetoothDevice) mAdapter.getItem(i));

                msg.setData(b);
                mSendHandler.sendMessage(msg);
                mAdapter.clear();
                dismiss();
            }
        });
    }
}
