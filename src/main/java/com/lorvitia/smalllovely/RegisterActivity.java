/*
 * Lists the devices saved in the local database, scans for one new BLE device to register, and
 * connects, switches or opens a screen when a saved row is tapped. The search button or a granted
 * location permission calls scanLeDevice(true), which starts a 5 second scan. The first
 * advertisement that passes the scan-record filter is saved through DbFactory and opens
 * FirstEditInfoActivity. Taps call BleService.connect. The service is given this activity as its
 * BleCallback, and its connectState, connectTimeOut, disConnect and callPhone callbacks drive the
 * dialogs, as does the GATT-connected broadcast. The MyApplication flags isConnected, isAraming,
 * isChangeConnect and isChangedFail are shared by all these paths, and each path reads what the
 * others wrote.
 */
package com.lorvitia.smalllovely;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvitia.smalllovely.adapter.RegisterListItemAdapter;
import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.db.DbFactory;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenu;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuCreator;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuItem;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuListView;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.util.RxCountDown;
import com.lorvitia.smalllovely.util.Utils;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, BleCallback{
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private final static int REQUEST_ENABLE_BT = 1;//请求启动蓝牙
    private Button title_bar_left_btn;
    private Button title_bar_right_btn;
    private DbFactory mDbFactory;
    /**
     * Holds at most one device, because addDevice only adds to an empty list. The scan callback
     * clears it after handling a match, so the next scan can take a new device.
     */
    private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    /**
     * Delay in milliseconds before mStopScanRunnable ends a scan that found nothing.
     */
    private static final long SCAN_PERIOD = 5 * 1000;
    private SwipeMenuListView mListView;
    private RegisterListItemAdapter mRegisterListItemAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by scanLeDevice. mStopScanRunnable acts only while this is true, so a scan that already
     * ended on a match is not stopped again and shows no search-fail dialog.
     */
    private boolean mScanning;
    /**
     * onPause and onKeyDown call stopLeScan only while this is false. Every path that starts a
     * scan sets it to false first.
     */
    private boolean isStop;
    private BleService mBleService;
    /**
     * True while the call alert is showing. The alert's confirm button then leaves isAraming as it
     * is. disConnect sets it back to false before it shows the lost alert.
     */
    private boolean isCallPhone;
    Dialog mDialog;
    private Handler mHandler;
    private String mDeviceAddress;
    private Dialog mConnectingDialog, mConnectFailDialog, mSearchingDialog, mSearchFailDialog;
    /**
     * Cleared each time the connecting dialog is shown and set by connectTimeOut, so it marks a
     * timeout of the latest attempt only.
     */
    public boolean isTimeOut;
    /**
     * Runs the 1 second auto-dismiss of the fail dialogs. The show methods replace it with a new
     * Handler each time, so removeCallbacks on this field reaches only callbacks posted on the
     * newest instance.
     */
    Handler myHandler = new Handler();
    /**
     * Posted 1000 ms after the connect-fail dialog shows, so the dialog closes by itself.
     */
    public Runnable dismissConnectFailDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissConnectFailDialog();
        }
    };

    /**
     * Posted 1000 ms after the search-fail dialog shows, so the dialog closes by itself.
     */
    public Runnable dismissSearchFailDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissSearchFailDialog();
        }
    };

    /**
     * 启动扫描
     */
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    };
    /**
     * 扫描超时后停止扫描，未搜到设备时显示搜索失败弹框
     **/
    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs SCAN_PERIOD after scanLeDevice(true). The scan callback removes it on a match,
            // so it only reaches this point when no match came in time.
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                dismissSearchingDialog();
                if (mBluetoothDevices.size() == 0) {
                    showSearchFailDialog();
                }

            }
        }
    };
    /**
     * One dialog shared by the incoming-call alert and the lost-device alert. Its text view is
     * rewritten before each show, and initAlertDialog builds it in onCreate.
     */
    Dialog alertDialog;
    TextView t_cancel, t_confirm, device_del_info_name_tv;
    private TextView activity_edit_info_name_tv;
    VoiceManager voiceManager;
    /**
     * Schedules the timed auto-dismiss of alertDialog through runnable and runnable2.
     */
    private Handler handler = new Handler();

    /**
     * Posted 28000 ms after the call alert shows. It closes the alert and stops the countdown and
     * the voice.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (alertDialog != null) alertDialog.dismiss();
            unSubscribe();
        }
    };

    /**
     * callPhone and stopCallPhone reach the alert only through messages, so the dialog work runs
     * on the thread whose looper this Handler was built on, the one that constructed the activity.
     * What 1 shows the call alert and what 0 ends it.
     */
    Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                activity_edit_info_name_tv
                        .setText(mBleService.mCurrentDeviceName
                                + " "
                                + getResources().getString(
                                R.string.call_phone));
                // The alert and its 28 s timer start only when the alert is not already showing.
                // Any earlier pending runnable is removed first, so only one timer is live.
                if (alertDialog != null && !alertDialog.isShowing()) {
                    isCallPhone = true;
                    alertDialog.show();
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28000);
                }
                // Checked apart from the dialog state, so a paused activity posts a notification
                // even when the alert was already up.
                if (isPause) {
                    showIntentActivityNotify(mBleService.mCurrentDeviceName
                            + " "
                            + getResources().getString(R.string.call_phone));
                }
            } else if (msg.what == 0) {
                unSubscribe();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }
    };
    /**
     * The countdown started by CountDownTime. unSubscribe cancels it.
     */
    Subscription subscribe;
    /**
     * True between onPause and onResume. While true, alerts also post a notification, since the
     * dialog may not be seen.
     */
    public boolean isPause;
    SweetAlertDialog disableBluetoothDialog;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Posted 27000 ms after the lost-device alert shows. Besides closing it, it sets isAraming
     * back to true, which keeps disConnect from raising the alert again.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {

            if (alertDialog != null) alertDialog.dismiss();
            unSubscribe();
            LogUtil.e(TAG, "***************15S自动消失逻辑");
            MyApplication.getInstance().isAraming = true;
        }
    };
    /**
     * Row chosen from the Delete swipe item. Both show_del_dialog and the confirm click read it.
     */
    int mPosition;
    /**
     * Set to 1 when the GATT-connected broadcast arrives, or in onResume when the app says it is
     * connected. The row tap treats any other value as not connected.
     */
    int serviceState = 0;

    /**
     * Fills the delete prompt with the row's name through the R.string.del_device format, then
     * shows mDialog. Its textView3 and textView4 views are handled in onClick.
     */
    public void show_del_dialog() {
        // The name comes from the row at mPosition, so this must be called only after mPosition
        // is set to a valid position.
        device_del_info_name_tv.setText(String.format(
                getResources().getString(R.string.del_device),
                ((DeviceBean) mRegisterListItemAdapter.getItem(mPosition))
                        .getName()));
        mDialog.show();
    }

    /**
     * 添加设备到ListView
     *
     * @param device 设备
     * @param rssi   信号强度
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        // Adds the device only when it is new and the list is empty. For example, if device A is
        // stored and B is then seen, B is ignored. The rssi argument is not used here.
        if (!mBluetoothDevices.contains(device)) {
            if (mBluetoothDevices.size() == 0) {
                mBluetoothDevices.add(device);
            } else {
                return;
            }

        }
    }

    /**
     * Builds the four progress and result dialogs and the delete prompt once. The show and dismiss
     * helpers below check these fields for null before use.
     */
    private void initDialog() {
        //连接设备弹框
        mConnectingDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectingDialog.setContentView(R.layout.connect_ing_dialog);
        //连接失败弹框
        mConnectFailDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectFailDialog.setContentView(R.layout.connect_fail_dialog);
        //搜索设备弹框
        mSearchingDialog = new Dialog(this, R.style.MyDialogStyle);
        mSearchingDialog.setContentView(R.layout.search_ing_dialog);
        //搜索失败弹框
        mSearchFailDialog = new Dialog(this, R.style.MyDialogStyle);
        mSearchFailDialog.setContentView(R.layout.search_fail_dialog);
        mDialog = new Dialog(this, R.style.MyDialogStyle);
        mDialog.setContentView(R.layout.notice_del_device_dialog);
        t_cancel = (TextView) mDialog.findViewById(R.id.textView3);
        t_confirm = (TextView) mDialog.findViewById(R.id.textView4);
        device_del_info_name_tv = (TextView) mDialog
                .findViewById(R.id.device_del_info_name_tv);
        t_cancel.setOnClickListener(this);
        t_confirm.setOnClickListener(this);
    }

    /**
     * Resets isTimeOut when a new connect attempt begins. A dialog that is already showing is left
     * as it is.
     */
    public void showConnectingDialog() {
        if (mConnectingDialog != null && !mConnectingDialog.isShowing()) {
            isTimeOut = false;
            mConnectingDialog.show();
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so late callbacks don't touch a
     * dialog whose window is going away.
     */
    public void dismissConnectingDialog() {
        if (!isDestroyed() && !isFinishing()) {
            if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
                mConnectingDialog.dismiss();
            }
        }

    }

    public void showSearchingDialog() {
        if (mSearchingDialog != null && !mSearchingDialog.isShowing()) {
            mSearchingDialog.show();
        }
    }

    public void dismissSearchingDialog() {
        if (!isDestroyed() && !isFinishing()) {
            if (mSearchingDialog != null && mSearchingDialog.isShowing()) {
                mSearchingDialog.dismiss();
            }
        }
    }

    /**
     * Shows the failure for 1 s. The dismiss runnable is posted only when the dialog was actually
     * shown.
     */
    public void showConnectFailDialog() {
        if (mConnectFailDialog != null && !mConnectFailDialog.isShowing() && !isFinishing()) {
            mConnectFailDialog.show();
            myHandler = new Handler();
            myHandler.postDelayed(dismissConnectFailDialogRunnable, 1000);
        }
    }

    public void dismissConnectFailDialog() {
        if (!isDestroyed() && !isFinishing()) {
            if (mConnectFailDialog != null && mConnectFailDialog.isShowing()) {
                mConnectFailDialog.dismiss();
            }
        }
    }

    /**
     * Same pattern as showConnectFailDialog: shown at most once at a time and closed after 1000
     * ms.
     */
    public void showSearchFailDialog() {
        if (mSearchFailDialog != null && !mSearchFailDialog.isShowing() && !isFinishing()) {
            mSearchFailDialog.show();
            myHandler = new Handler();
            myHandler.postDelayed(dismissSearchFailDialogRunnable, 1000);
        }
    }

    /**
     * Checks only isDestroyed, not isFinishing, before dismissing.
     */
    public void dismissSearchFailDialog() {
        if (!isDestroyed() && mSearchFailDialog != null && mSearchFailDialog.isShowing()) {
            mSearchFailDialog.dismiss();
        }
    }

    /**
     * Must run before initData, which sets the adapter callbacks and menus on mListView. It also
     * builds the dialogs that those callbacks use.
     */
    private void initView() {
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
        mListView = (SwipeMenuListView) findViewById(R.id.device_lv);
        title_bar_left_btn.setOnClickListener(this);
        title_bar_right_btn.setOnClickListener(this);
        initDialog();
    }

    private void connectBle() {

    }

    /**
     * Takes the database and service from the application, loads every saved device into the
     * adapter, and creates the scan callback. It then configures the swipe menu and click handling
     * of the list.
     */
    private void initData() {
        mDbFactory = mApplication.mDbFactory;
        mBleService = mApplication.getmBleService();
        mRegisterListItemAdapter = new RegisterListItemAdapter(this);
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String recordStr = Utils.bytesToHexString(scanRecord);
                        // Characters 10 to 15 of the hex string must equal the constant below.
                        // Records from other devices fail this check and are ignored.
                        String subSceneRecord = recordStr.substring(10, 16);
                        if (subSceneRecord.equalsIgnoreCase("5848FF")) {// 过滤自己的设备
                            // A match ends the search at once. The stop timer is cancelled so no
                            // search-fail dialog follows, and the scan is stopped with mScanning
                            // cleared.
                            mHandler.removeCallbacks(mStopScanRunnable);
                            addDevice(device, rssi);
                            dismissSearchingDialog();
                            scanLeDevice(false);
                            if (mBluetoothDevices != null && mBluetoothDevices.size() > 0) {
                                // 保存第一次连接的设备
                                BluetoothDevice device1 = mBluetoothDevices.get(0);
                                String name = device1.getName();
                                // Inserts only when the address is not stored yet. A name that
                                // starts with the three letters below, in any case, is stored
                                // without them: "AMIkey" becomes "key". A null or shorter name is
                                // stored as it is.
                                if (mDbFactory.select(device1.getAddress()).getCount() == 0) {
                                    if (name != null && name.length() >= 3 && name.substring(0, 3).equalsIgnoreCase("AMI")) {
                                        mDbFactory.insert(device1.getAddress(), name.substring(3), "");
                                    } else {
                                        mDbFactory.insert(device1.getAddress(), name, "");
                                    }
                                }
                                LogUtil.i(TAG, "device.getAddress()==" + device1.getAddress());
                                // Opens the first-time edit screen for this address, whether or
                                // not the row already existed.
                                Intent intent = new Intent(RegisterActivity.this, FirstEditInfoActivity.class);
                                intent.putExtra("activity", "RegisterActivity");
                                intent.putExtra("address", device1.getAddress());
                                startActivity(intent);
                            }
                            // The list is reloaded to show any new row, and mBluetoothDevices is
                            // emptied so addDevice accepts the next scan's device.
                            mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                            mBluetoothDevices.clear();
                        }

                    }
                });
            }
        };
        // step 1:create SwipeMenuCreator,provide menuItem
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Menu items are numbered in the order they are added. Edit is index 0 and Delete
                // is index 1, which is what onMenuItemClick switches on.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                openItem.setWidth(Utils.dip2px(RegisterActivity.this, 60));
                openItem.setTitle(getResources().getString(R.string.Edit));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(Utils.dip2px(RegisterActivity.this, 60));
                deleteItem.setTitle(getResources().getString(
                        R.string.Delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // step 2. listener item click event
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // Index 0 opens EditInfoActivity for the row's address. Index 1 asks for
                // confirmation before deleting.
                switch (index) {
                    case 0:
                        DeviceBean deviceBean = (DeviceBean) mRegisterListItemAdapter
                                .getItem(position);
                        Intent intent = new Intent(RegisterActivity.this,
                                EditInfoActivity.class);
                        intent.putExtra("activity", "RegisterActivity");
                        intent.putExtra("address", deviceBean.getAddress());
                        startActivity(intent);

                        break;
                    case 1:
                        // The position is kept in mPosition because the delete happens later,
                        // when the confirm view in mDialog is clicked.
                        mPosition = position;
                        show_del_dialog();

                        break;
                    default:
                        break;
                }
                // Returning false lets the list close the swipe menu after the click.
                return false;
            }
        });
        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtil.i(TAG, "onItemClick");
                // A tap does nothing unless isBleOpened reports Bluetooth as on.
                if (isBleOpened()) {
                    final DeviceBean deviceBean = (DeviceBean) mRegisterListItemAdapter.getItem(position);
                    // Counts as not connected when the app flag is false, the service is missing,
                    // or serviceState is not 1.
                    if (!MyApplication.getInstance().isConnected || mBleService == null || serviceState!=1) {
                        //设备未连接
                        MyApplication.getInstance().isAraming = true;
                        // A plain connect, not a switch. A later disconnect shows no fail dialog,
                        // and refreshBluetoothAdapter leaves the adapter on.
                        MyApplication.getInstance().isChangeConnect = false;
                        mDeviceAddress = deviceBean.getAddress();
                        mBleService.setCallDisConnectListener(true);
                        showConnectingDialog();
                        // isChangedFail is set after a failed switch turned the adapter off. In
                        // that case the connect waits 2000 ms before it starts.
                        if (MyApplication.getInstance().isChangedFail) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG, "蓝牙主动连接2222222222222222");
                                    mBleService.connect(deviceBean.getAddress(), true, false);
                                }
                            }, 2000);
                        } else {
                            LogUtil.e(TAG, "蓝牙主动连接11111111111111111111");
                            mBleService.connect(deviceBean.getAddress(), true, false);
                        }
                        mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                    } else {
                        // A tapped address that differs from the current device starts a switch.
                        // The old link is dropped, isChangeConnect is set so failures take the
                        // switch path, and the new connect follows 500 ms later.
                        if (!deviceBean.getAddress().equals(mBleService.getCurrentDevice().getAddress())) {
                            // 切换连接设备
                            LogUtil.e(TAG, deviceBean.getAddress() + "***蓝牙切换连接***" + mBleService.getCurrentDevice().getAddress());
                            mBleService.toDisConnect(false);
                            LogUtil.e(TAG, "切换连接1");
                            MyApplication.getInstance().isChangeConnect = true;
                            MyApplication.getInstance().isAraming = true;
                            mDeviceAddress = deviceBean.getAddress();
                            mBleService.setCallDisConnectListener(false);
                            showConnectingDialog();
                            // The connect follows toDisConnect 500 ms later, without holding the
                            // UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBleService.connect(deviceBean.getAddress(), true, false);
                                }
                            }, 500);
                            mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                        } else {
                            //当前设备，跳转查找界面
                            LogUtil.e(TAG, "直接跳转");
                            Intent intent = new Intent(RegisterActivity.this, SearchActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });


    }

    /**
     * mHandler, initView and initData must run before anything that scans or uses mBleService. The
     * receiver registered here is unregistered in onDestroy. With no saved devices, the help
     * screen opens on top.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mHandler = new Handler();
        initView();
        initData();
        mBleService.registerBleCallback(this);
        initAlertDialog(this);

        mListView.setAdapter(mRegisterListItemAdapter);
        if (mDbFactory.selectAllDevices().size() == 0) {
            Intent intent = new Intent(this, RegisterHelpActivity.class);
            startActivity(intent);
        }
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Back clears every pending callback on the current myHandler. A running scan is stopped on
     * any key press while isStop is false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myHandler.removeCallbacksAndMessages(null);
        }
        if (!isStop) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        LogUtil.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Stops any scan and marks the activity paused, so alerts raised from now on also post a
     * notification.
     */
    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");
        if (!isStop) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        isPause = true;
        isStop = false;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "onRestart");
        super.onRestart();
    }

    /**
     * Reloads the list, and sets serviceState from the app's connected flag so the row tap
     * branches correctly after returning from another screen. The activity registers with the
     * service again. voiceManager is first obtained here and the alerts use it.
     */
    @Override
    protected void onResume() {
        mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
        isPause = false;
        if (MyApplication.getInstance().isConnected) {
            serviceState = 1;
        } else {
            serviceState = 0;
        }
        if (mBleService != null) {
            mBleService.registerBleCallback(this);
        }
        voiceManager = VoiceManager.getInstance(this);
        LogUtil.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Unregisters the receiver from onCreate and closes the alert. alertDialog is set to null, so
     * later handlers that check it skip the dialog.
     */
    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        unregisterReceiver(mGattUpdateReceiver);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();

    }

    /**
     * Called only from the confirm click, with mPosition. If the first stored LastMac entry has
     * this address, it is deleted too. A row in state 1 is the connected one: it is marked 0, the
     * service disconnects and the connection flags are cleared before the row is deleted.
     */
    private void delete(int position) {
        DeviceBean deviceBean = (DeviceBean) mRegisterListItemAdapter
                .getItem(position);
        if (mDbFactory != null) {
            List<LastMac> devices = DatabaseManager.getInstance().getQueryAll(
                    LastMac.class);
            if (devices.size() > 0
                    && deviceBean.getAddress().equals(devices.get(0).getAddress())) {
                DatabaseManager.getInstance().delete(devices.get(0));
            }
            // 如果要删除的设备为当前已连接设备
            if (deviceBean.getState() == 1) {
                mDbFactory.update(mBleService.getCurrentDevice().getAddress(), 0);
                //断开设备
                mBleService.disconnectTag();
                mBleService.toDisConnect(false);
                MyApplication.getInstance().isConnected = false;
                MyApplication.getInstance().isChangedFail = false;
            }

            mDbFactory.delete(deviceBean.getAddress());
        }

    }


    /**
     * 搜索BLE终端
     *
     * @param enable -true 扫描设备-false终止扫描
     */
    private void scanLeDevice(boolean enable) {
        // true posts the 5 second stop timer and starts scanning. false stops the scan and clears
        // mScanning but leaves any posted timer, which then finds mScanning false and does
        // nothing.
        if (enable) {
            mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Left title button closes the screen. Right title button starts a search when Bluetooth is
     * on. textView3 cancels the delete prompt and textView4 deletes the row at mPosition, then
     * reloads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                if (isBleOpened()) {
                    isStop = false;
                    scanLeDevice(true);
                    showSearchingDialog();
                }
                break;
            case R.id.textView3:
                mDialog.dismiss();
                break;
            case R.id.textView4:
                delete(mPosition);// 删除指定的设备配置
                mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                mDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        super.permissionFail(requestCode);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // The granted request code is shown as a toast. The location grant starts a scan, just like
        // the search button.
        Toast.makeText(this, String.valueOf(requestCode), Toast.LENGTH_SHORT).show();
        switch (requestCode) {
            case REQUEST_LOCATION:
                isStop = false;
                scanLeDevice(true);
                showSearchingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the state. The serviceState field is set elsewhere, by onResume, connectState and
     * the broadcast.
     */
    @Override
    public void serviceState(int state) {
        LogUtil.e(TAG, "服务状态serviceState=" + state);
    }

    /**
     * 获取电池电量百分比
     *
     * @param batteryInfo
     */
    @Override
    public void batteryInfo(int batteryInfo) {
    }

    /**
     * 获取设备信号强度
     *
     * @param rssiInfo
     */
    @Override
    public void rssiInfo(int rssiInfo) {
    }

    @Override
    public void takePhoto(int state) {
    }

    /**
     * 初始化报警弹出框
     *
     * @param context
     */
    private void initAlertDialog(Context context) {
        // The confirm button stops the countdown and voice. It sets isAraming to true unless this
        // was a call alert, and cancels both auto-dismiss runnables, since either alert may be the
        // one showing.
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        //RelativeLayout各个控件
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.e(TAG, "***************主动消失逻辑");
                unSubscribe();
                if (!isCallPhone) {
                    MyApplication.getInstance().isAraming = true;
                }
                alertDialog.dismiss();
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
    }

    /**
     * 计时
     *
     * @param time
     */
    private void CountDownTime(int time) {
        // Counts down from time with RxCountDown. Each tick cancels the countdown if the device
        // has reconnected. At completion, a still-disconnected device raises the lost alert with a
        // 27 s auto-dismiss, if the ANITLOAT_ONOFF preference allows it (default true).
        MyApplication.getInstance().isAraming = true;
        subscribe = RxCountDown.countdown(time)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .subscribe(new Subscriber<Integer>() {

                    @Override
                    public void onCompleted() {
                        if (!MyApplication.getInstance().isConnected) {
                            // 开启提示
                            LogUtil.e(TAG, "进丢失时");
                            if (PreferencesUtils.getBoolean(RegisterActivity.this,
                                    PreferencesUtils.ANITLOAT_ONOFF, true)) {
                                LogUtil.e(TAG, "丢失时的 = 1111");
                                activity_edit_info_name_tv
                                        .setText(getResources().getString(R.string.lose)
                                                + " "
                                                + mBleService.mCurrentDeviceName);
                                if (alertDialog != null && !alertDialog.isShowing()) {
                                    LogUtil.e(TAG, "丢失时的 = 2222");
                                    alertDialog.show();
                                    voiceManager.startVoice(-1);
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable2, 27000);
                                } else {
                                    LogUtil.e(TAG, "丢失时的 = 3333");
                                }
                                if (isPause) {
                                    showIntentActivityNotify(getResources().getString(
                                            R.string.lose)
                                            + " "
                                            + mBleService.mCurrentDeviceName);
                                }
                            } else {
                                LogUtil.e(TAG, "丢失时的 = 4444");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (MyApplication.getInstance().isConnected) {
                            unSubscribe();
                        }
                    }
                });

    }

    /**
     * Cancels the countdown and stops the voice. Both are null-checked because either may not
     * exist yet when an alert closes.
     */
    private void unSubscribe() {
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
        if (voiceManager != null) {
            voiceManager.stopVoice();
        }

    }

    @Override
    public void connectState(int state) {
        // State 1 means connected: the countdown and alert are cleared and the flags are set.
        // serviceState stays 0 here, and the GATT-connected broadcast sets it to 1. State 0 means
        // a disconnect, which shows the fail dialog only during a switch. State 2 only clears
        // isChangedFail.
        if (state == 1) {
            serviceState = 0;
            LogUtil.e(TAG, "连接成功");
            unSubscribe();
            MyApplication.getInstance().isAraming = true;
            MyApplication.getInstance().isConnected = true;
            MyApplication.getInstance().isChangedFail = false;
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                unSubscribe();
            }

        } else if (state == 0) {
            serviceState = 0;
            LogUtil.e(TAG, "设备断开");
            MyApplication.getInstance().isConnected = false;
            refreshBluetoothAdapter();
            dismissConnectingDialog();
            if (MyApplication.getInstance().isChangeConnect) {
                showConnectFailDialog();
            }
        } else if (state == 2) {
            //或者点击查找时手机连接的其他设备是自己的设备，设备断开连接后:提示断开
            LogUtil.e(TAG, "切换连接时上一个设备的断开");
            MyApplication.getInstance().isChangedFail = false;
        }

    }

    @Override
    public void callPhone() {
        // Handled in dialogHandler with what 1.
        dialogHandler.sendEmptyMessage(1);
    }

    @Override
    public void stopCallPhone() {
        // Handled in dialogHandler with what 0, which stops the countdown and voice and closes the
        // alert.
        dialogHandler.sendEmptyMessage(0);
    }

    @Override
    public void disConnect() {
        // 是否是切换连接,是切换连接不断开
        if (!MyApplication.getInstance().isChangeConnect && !MyApplication.getInstance().isAraming) {
            Log.e(TAG, "进入断开报警-还没开始报警");
            isCallPhone = false;
            MyApplication.getInstance().isAraming = true;
            if (PreferencesUtils.getBoolean(RegisterActivity.this,
                    PreferencesUtils.ANITLOAT_ONOFF, true)) {
                LogUtil.e(TAG, "丢失时的 = 1111");
                activity_edit_info_name_tv
                        .setText(getResources().getString(R.string.lose) + " "
                                + mBleService.mCurrentDeviceName);
                if (alertDialog != null && !alertDialog.isShowing()) {
                    LogUtil.e(TAG, "丢失时的 = 2222");
                    alertDialog.show();
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable2, 27000);
                } else {
                    LogUtil.e(TAG, "丢失时的 = 3333");
                }
                if (isPause) {
                    showIntentActivityNotify(getResources().getString(
                            R.string.lose)
                            + " " + mBleService.mCurrentDeviceName);
                }
            }
        }
    }

    @Override
    public void connectTimeOut() {
        //连接超时后，提示连接失败
        LogUtil.e(TAG, "***************connectTimeOut");
        // Marks the attempt timed out and not connected. isAraming goes back to false so a later
        // disconnect can alarm again. The switch cleanup runs, and then the connecting dialog
        // gives way to the fail dialog.
        isTimeOut = true;
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
        LogUtil.e(TAG, "***************connectTimeOut1");
        dismissConnectingDialog();
        showConnectFailDialog();
        serviceState = 0;
    }

    private void refreshBluetoothAdapter() {
        // After a failed switch, isChangedFail makes the next tap wait 2 s. The service
        // disconnects, the default adapter is disabled and a dialog asks the user to turn
        // Bluetooth back on. Outside a switch, the flag is cleared.
        if (MyApplication.getInstance().isChangeConnect) {
            MyApplication.getInstance().isChangedFail = true;
            //当前连接设备断开
            mBleService.disconnect();
            Log.e(TAG,"切换连接失败，关闭蓝牙，弹窗提示用户开启蓝牙");
            BluetoothAdapter.getDefaultAdapter().disable();
            showDisableBluetooth();
        }else {
            MyApplication.getInstance().isChangedFail = false;
        }
    }

    private void showDisableBluetooth() {
        // A single-button notice whose confirm only closes it.
        disableBluetoothDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.disable_bluetooth))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                });
        disableBluetoothDialog.show();
    }

    @Override
    public void onServicesDiscoverFail() {
        // Same handling as connectTimeOut, except isTimeOut is not set.
        LogUtil.e(TAG, "***************onServicesDiscoverFail");
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
        LogUtil.e(TAG, "***************onServicesDiscoverFail1");
        dismissConnectingDialog();
        showConnectFailDialog();
        serviceState = 0;
    }

    /**
     * 蓝牙广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Only the connected action does work. The other three registered actions are received and
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                //蓝牙建立连接
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e(TAG, "获取服务成功了");
                        // serviceState becomes 1 so the next tap on this device opens
                        // SearchActivity instead of reconnecting. The pending dismiss runnable is
                        // removed from both handlers, and the current device is marked state 1 in
                        // the database.
                        serviceState = 1;
                        dismissConnectingDialog();
                        myHandler.removeCallbacks(dismissConnectFailDialogRunnable);
                        BluetoothDevice device = mBleService.getCurrentDevice();
                        DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
                        MyApplication.getInstance().isAraming = false;
                        MyApplication.getInstance().isChangeConnect = false;
                        handler.removeCallbacks(dismissConnectFailDialogRunnable);
                        mDbFactory.update(mBleService.getCurrentDevice()
                                .getAddress(), 1);
                        // An address missing from the database leaves the user on this screen.
                        if (deviceBean != null) {
                            // get_Is_first_registe equal to 0 opens EditInfoActivity and keeps
                            // this screen. Any other value opens SearchActivity and finishes it.
                            if (deviceBean != null && deviceBean.get_Is_first_registe() == 0) {
                                //edit
                                Intent intent = new Intent(RegisterActivity.this, EditInfoActivity.class);
                                startActivity(intent);
                            } else {
                                //search
                                Intent intent = new Intent(RegisterActivity.this, SearchActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            mDbFactory.update(deviceBean.getAddress(), 1);
                        }
                    }
                });
            } else if ("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

            } else if ("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        // These four action strings must match the ones the receiver compares, or the broadcasts
        // are never delivered to it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

}
