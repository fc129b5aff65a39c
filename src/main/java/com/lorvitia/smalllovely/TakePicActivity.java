/*
 * Lists the Bluetooth LE tags stored in mDbFactory and lets the user connect to one before moving
 * on to CameraActivity, or edit or delete a row through a swipe menu. A tap does one of three
 * things: it opens the camera when the chosen tag is already connected, it switches tags by
 * disconnecting and reconnecting 500 ms later, or it starts a fresh connect. BleService then
 * reports back through the BleCallback methods. On success these close the connecting dialog and
 * route to EditInfoActivity or CameraActivity; on failure they show a short-lived failure dialog.
 * The same callbacks drive an alert dialog with voice for a lost tag or a phone-call request, and
 * runnables on the shared handler close that alert after a set time. Flags on MyApplication
 * (isConnected, isAraming, isChangeConnect, isChangedFail) are shared with the service and decide
 * which path each callback takes.
 */
package com.lorvitia.smalllovely;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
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
import com.zhy.m.permission.MPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

/**
 * The Runnable implementation has an empty run, so passing this activity as a task does nothing.
 */
public class TakePicActivity extends BaseActivity implements View.OnClickListener, BleCallback, Runnable {
    private static final String TAG = TakePicActivity.class.getSimpleName();
    Dialog mDialog;
    /**
     * Row index picked from the swipe menu's Delete item; show_del_dialog and the confirm button
     * both read it.
     */
    int mPosition;
    TextView t_cancel, t_confirm;
    /**
     * Only ever assigned false, so onKeyDown and onPause stop the LE scan every time they run.
     */
    private boolean isStop;
    private Button title_bar_left_btn;
    private Button title_bar_right_btn;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Devices gathered during one scan window; mStopScanRunnable writes them to the database and
     * then clears the list.
     */
    private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    private SwipeMenuListView mListView;
    private RegisterListItemAdapter mRegisterListItemAdapter;
    private DbFactory mDbFactory;
    private BleService mBleService;
    private MyApplication mApplication;
    /**
     * Status dialogs are built once in initDialog; the show and dismiss helpers below check
     * isShowing, so repeated calls change nothing.
     */
    private Dialog mConnectingDialog;
    private Dialog mConnectFailDialog;
    private Dialog mSearchingDialog;
    private Dialog mSearchFailDialog;
    TextView device_del_info_name_tv;
    /**
     * 提示弹出框
     */
    Dialog alertDialog;
    private TextView activity_edit_info_name_tv;
    /**
     * Set true by connectTimeOut and reset to false each time the connecting dialog opens.
     */
    public boolean isTimeOut;
    private SweetAlertDialog disableBluetoothDialog;


    /**
     * 删除确认
     */
    public void show_del_dialog() {
        // mPosition must still point at a row; if the list shrank since the swipe, getItem may
        // fail or name another device.
        device_del_info_name_tv.setText(String.format(getResources().getString(R.string.del_device), ((DeviceBean) mRegisterListItemAdapter.getItem(mPosition)).getName()));
        mDialog.show();
    }

    /**
     * BluetoothDevice.equals compares hardware addresses, so a tag that advertises many times
     * during one scan is kept once.
     */
    public void addDevice(BluetoothDevice device) {
        if (!mBluetoothDevices.contains(device)) {
            mBluetoothDevices.add(device);
        }
    }

    /**
     * Builds the four status dialogs and the delete confirmation; the confirmation's cancel and
     * confirm views send their clicks to onClick as textView3 and textView4.
     */
    private void initDialog() {
        mConnectingDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectingDialog.setContentView(R.layout.connect_ing_dialog);

        mConnectFailDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectFailDialog.setContentView(R.layout.connect_fail_dialog);

        mSearchingDialog = new Dialog(this, R.style.MyDialogStyle);
        mSearchingDialog.setContentView(R.layout.search_ing_dialog);

        mSearchFailDialog = new Dialog(this, R.style.MyDialogStyle);
        mSearchFailDialog.setContentView(R.layout.search_fail_dialog);

        mDialog = new Dialog(this, R.style.MyDialogStyle);
        mDialog.setContentView(R.layout.notice_del_device_dialog);

        t_cancel = (TextView) mDialog.findViewById(R.id.textView3);
        t_confirm = (TextView) mDialog.findViewById(R.id.textView4);
        device_del_info_name_tv = (TextView) mDialog.findViewById(R.id.device_del_info_name_tv);

        t_cancel.setOnClickListener(this);
        t_confirm.setOnClickListener(this);
    }

    public void showConnectingDialog() {
        if (mConnectingDialog != null && !mConnectingDialog.isShowing()) {
            // A new connect attempt clears any earlier timeout mark.
            isTimeOut = false;
            mConnectingDialog.show();
        }
    }

    public void dismissConnectingDialog() {
        if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
            mConnectingDialog.dismiss();
        }
    }

    public void showSearchingDialog() {
        if (mSearchingDialog != null && !mSearchingDialog.isShowing()) {
            mSearchingDialog.show();
        }
    }

    public void dismissSearchingDialog() {
        if (mSearchingDialog != null && mSearchingDialog.isShowing()) {
            mSearchingDialog.dismiss();
        }
    }

    public void showConnectFailDialog() {
        // Skipped while the activity is finishing; otherwise the dialog is shown and closed 500 ms
        // later through handler, and serviceState(1) removes that pending close.
        if (mConnectFailDialog != null && !mConnectFailDialog.isShowing() && !this.isFinishing()) {
            mConnectFailDialog.show();
            handler.postDelayed(dismissConnectFailDialogRunnable, 500);
        }
    }

    public void dismissConnectFailDialog() {
        if (mConnectFailDialog != null && mConnectFailDialog.isShowing()) {
            mConnectFailDialog.dismiss();
        }
    }

    public void showSearchFailDialog() {
        // Uses the same 500 ms auto-close as the connect failure dialog.
        if (mSearchFailDialog != null && !mSearchFailDialog.isShowing() && !this.isFinishing()) {
            mSearchFailDialog.show();
            handler.postDelayed(dismissSearchFailDialogRunnable, 500);
        }
    }

    public void dismissSearchFailDialog() {
        if (mSearchFailDialog != null && mSearchFailDialog.isShowing()) {
            mSearchFailDialog.dismiss();
        }
    }

    private void initView() {
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
        mListView = (SwipeMenuListView) findViewById(R.id.device_lv);
        title_bar_left_btn.setOnClickListener(this);
        title_bar_right_btn.setOnClickListener(this);
        // The right title button, which starts a scan in onClick, is hidden when the screen opens.
        title_bar_right_btn.setVisibility(View.INVISIBLE);
        initDialog();
    }

    /**
     * Posted 500 ms after the matching failure dialog opens.
     */
    public Runnable dismissConnectFailDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissConnectFailDialog();
        }

    };

    public Runnable dismissSearchFailDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissSearchFailDialog();
        }

    };

    /**
     * Main-thread handler shared by the fail-dialog closes and the alert timers; a back key press
     * clears it and onDestroy removes runnable2.
     */
    Handler handler = new Handler();


    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts a legacy LE scan; results arrive in mLeScanCallback, which keeps only
            // matching advertisers.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    };

    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 3000 ms after the scan starts: stops it, closes the searching dialog, and shows
            // the search failure dialog when nothing matched.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            dismissSearchingDialog();
            if (mBluetoothDevices.size() == 0) {
                showSearchFailDialog();
            }
            BluetoothDevice device;
            String name;
            int size = mBluetoothDevices.size();
            for (int i = 0; i < size; i++) {
                device = mBluetoothDevices.get(i);
                name = device.getName();
                // A name starting with AMI, in any case, is stored without those three letters, so
                // AMIKey becomes Key, always with an empty third value; other names are kept as
                // they are and get a null third value for a new address or an empty one for an
                // address already stored.
                if (mDbFactory.select(device.getAddress()).getCount() == 0) {
                    // A null name or one shorter than three characters has no prefix.
                    if (name != null && name.length() >= 3 && (name.substring(0, 3)).equalsIgnoreCase("AMI")) {
                        mDbFactory.insert(device.getAddress(), name.substring(3), "");
                    } else {
                        mDbFactory.insert(device.getAddress(), name, null);
                    }
                } else {
                    if (name != null && name.length() >= 3 && (name.substring(0, 3)).equalsIgnoreCase("AMI")) {
                        mDbFactory.insert(device.getAddress(), name.substring(3), "");
                    } else {
                        mDbFactory.insert(device.getAddress(), name, "");
                    }
                }
            }
            // Reloads the list from the database, then empties the scan buffer so the next scan
            // starts fresh.
            mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
            mBluetoothDevices.clear();
        }

    };

    /**
     * Takes the shared database and BLE service from MyApplication, so both must already exist
     * when the activity is created.
     */
    private void initData() {
        mApplication = (MyApplication) getApplication();
        mDbFactory = mApplication.mDbFactory;
        mBleService = mApplication.mBleService;

        mRegisterListItemAdapter = new RegisterListItemAdapter(this);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
        // Only warns when Bluetooth is off; nothing here turns it on.
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "bluetooth is not open", 0).show();
        }

        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Hex characters 10 to 15 are the scan record's bytes 5 to 7, so only advertisers
                // whose three bytes there read 5848FF are collected; the record must hold at least
                // eight bytes for the substring to succeed.
                String RegID_Prefix = Utils.bytesToHexString(scanRecord);
                RegID_Prefix = RegID_Prefix .substring(10,16);
                if(RegID_Prefix.equalsIgnoreCase("5848FF")) {
                    addDevice(device);
                }
            }
        };

        // Menu item order sets the index passed to onMenuItemClick: Edit is 0 and Delete is 1,
        // each 60 dp wide after conversion to pixels.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                openItem.setWidth(Utils.dip2px(TakePicActivity.this, 60));
                openItem.setTitle(getResources().getString(R.string.Edit));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(Utils.dip2px(TakePicActivity.this, 60));
                deleteItem.setTitle(getResources().getString(R.string.Delete));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                DeviceBean deviceBean;
                switch (index) {
                    case 0:
                        // Edit opens EditInfoActivity for the row's address and names the caller
                        // in the activity extra.
                        deviceBean = (DeviceBean) mRegisterListItemAdapter.getItem(position);
                        Intent intent = new Intent(TakePicActivity.this, EditInfoActivity.class);
                        intent.putExtra("activity", "TakePicActivity");
                        intent.putExtra("address", deviceBean.getAddress());
                        startActivity(intent);
                        break;
                    case 1:
                        // Delete only asks for confirmation here; the row is removed when
                        // textView4 is clicked.
                        mPosition = position;
                        show_del_dialog();
                        break;
                    default:
                        break;
                }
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
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Three paths follow: the tapped tag is the connected one, another tag is
                // connected, or none is. The first two require serviceState to be 1, which is set
                // by serviceState(1) or by onResume when isConnected is true.
                final DeviceBean deviceBean = (DeviceBean) mRegisterListItemAdapter.getItem(position);
                if (isBleOpened()) {
                    if (MyApplication.getInstance().isConnected && mBleService != null && serviceState == 1) {
                        // Same tag as the live connection: there is no reconnect, and the activity
                        // goes straight to the camera once CAMERA is granted.
                        if (deviceBean.getAddress().equals(mBleService.getCurrentDevice().getAddress())) {
                            LogUtil.e(TAG, "直接跳转");
                            if (ActivityCompat.checkSelfPermission(TakePicActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // permissionSuccess opens the camera once request code 11 is
                                // granted.
                                MPermissions.requestPermissions(TakePicActivity.this, 11, Manifest.permission.CAMERA);
                                if (ActivityCompat.shouldShowRequestPermissionRationale(TakePicActivity.this, Manifest.permission.CAMERA)) {
                                }
                            } else {
                                Intent intent = new Intent(TakePicActivity.this, CameraActivity.class);
                                startActivity(intent);
                                // Finishing removes this list from the back stack behind
                                // CameraActivity.
                                TakePicActivity.this.finish();
                            }
                        } else {
                            LogUtil.e(TAG, deviceBean.getAddress() + "***蓝牙切换连接***" + mBleService.getCurrentDevice().getAddress());
                            // Switching tags sets isChangeConnect, so disConnect raises no lost
                            // alarm for the dropped tag, and a failed connect goes through the
                            // Bluetooth shutdown in refreshBluetoothAdapter.
                            mBleService.toDisConnect(false);
                            LogUtil.e(TAG, "切换连接1");
                            MyApplication.getInstance().isChangeConnect = true;
                            MyApplication.getInstance().isAraming = true;
                            mBleService.setCallDisConnectListener(false);
                            showConnectingDialog();
                            // The new connect follows the disconnect 500 ms later, without
                            // holding the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBleService.connect(deviceBean.getAddress(), true, false);
                                }
                            }, 500);

                            mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                        }

                    } else {
                        // No connection yet: setting isAraming true keeps disConnect quiet during
                        // the attempt, and setCallDisConnectListener gets true here, where the
                        // switch path passes false.
                        MyApplication.getInstance().isAraming = true;
                        MyApplication.getInstance().isChangeConnect = false;
                        mBleService.setCallDisConnectListener(true);
                        showConnectingDialog();
                        // After a failed switch, which turned Bluetooth off in
                        // refreshBluetoothAdapter, the connect waits 2000 ms; otherwise it starts
                        // at once.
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
                    }
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_pic);
        // initView runs first because initData attaches listeners to mListView and the dialogs
        // from initDialog must exist before any callback; the service callback is registered only
        // after initData has read mBleService.
        initView();
        initData();
        mBleService.registerBleCallback(this);
        mApplication.addActivity(this);
        initAlertDialog(this);
        // The adapter was created and filled in initData, so the list shows stored tags as soon as
        // it is attached.
        mListView.setAdapter(mRegisterListItemAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
        // Back clears every pending task on handler, including the alert and fail-dialog timers;
        // the 3000 ms scan stop posted in onClick sits on its own local Handler and is not
        // removed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacksAndMessages(null);
        }
        // Any key, not only back, stops the scan.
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

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");

        if (!isStop) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // While isPause is true, lost and call alerts also post a notification through
        // showIntentActivityNotify.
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
     * 1 while a service connection is reported, 0 otherwise; onItemClick treats the tag as
     * connected only when this is 1 and isConnected is set.
     */
    int serviceState = 0;


    @Override
    protected void onResume() {
        mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
        isPause = false;
        // Resyncs serviceState from the shared isConnected flag, so a connection made while away
        // counts as usable here.
        if (MyApplication.getInstance().isConnected) {
            serviceState = 1;
        } else {
            serviceState = 0;
        }
        // voiceManager is assigned only here, so the alert paths that call startVoice depend on a
        // resume having run first.
        voiceManager = VoiceManager.getInstance(this);

        if (mBleService != null) {
            // Registers the callback again on each resume, on top of the registration in onCreate.
            mBleService.registerBleCallback(this);
        }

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

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        // alertDialog is dismissed after super.onDestroy and then set to null; later callbacks
        // check for null before using it, and the lost alarm's timer, which does not, is dropped.
        alertDialog.dismiss();
        alertDialog = null;
        handler.removeCallbacks(runnable2);
    }

    /**
     * Called only from the confirm button with mPosition. When the row's state is 1, the current
     * device's row is set to 0 and it is disconnected before the row is deleted, so the shared
     * flags stop reporting a connection.
     */
    private void delete(int position) {
        DeviceBean deviceBean = (DeviceBean) mRegisterListItemAdapter.getItem(position);
        if (mDbFactory != null) {

            // Only the first LastMac record is compared, and it is removed when it holds the
            // deleted address.
            List<LastMac> devices = DatabaseManager.getInstance().getQueryAll(LastMac.class);
            if (devices.size() > 0) {
                if (deviceBean.getAddress().equals(devices.get(0).getAddress())) {
                    DatabaseManager.getInstance().delete(devices.get(0));
                }
            }

            if (deviceBean.getState() == 1) {
                mDbFactory.update(mBleService.getCurrentDevice().getAddress(), 0);
                mBleService.disconnectTag();
                mBleService.toDisConnect(false);
                MyApplication.getInstance().isConnected = false;
                MyApplication.getInstance().isChangedFail = false;
            }
            mDbFactory.delete(deviceBean.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                // Runs the scan start directly on the main thread, then posts the stop 3000 ms
                // later on a new local Handler.
                mScanRunnable.run();

                Handler handler = new Handler();
                handler.postDelayed(mStopScanRunnable, 3000);
                showSearchingDialog();
                isStop = false;
                break;
            case R.id.textView3:// 取消
                mDialog.dismiss();
                break;
            case R.id.textView4:// 确定
                // Deletes the row chosen by the swipe, reloads the list and closes the
                // confirmation.
                delete(mPosition);
                mRegisterListItemAdapter.update(mDbFactory.selectAllDevices());
                mDialog.dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void serviceState(int state) {
        LogUtil.d(TAG, "................serviceState=" + state);
        serviceState = state;
        if (state == 1) {
            dismissConnectingDialog();
            handler.removeCallbacks(dismissConnectFailDialogRunnable);
            Intent intent;
            BluetoothDevice device = mBleService.getCurrentDevice();
            // The current device must have a stored row, because its first-registration value
            // picks the next screen.
            DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
            MyApplication.getInstance().isAraming = false;
            MyApplication.getInstance().isChangeConnect = false;

            // A value of 0 opens EditInfoActivity and keeps this screen; any other value opens the
            // camera and finishes this one. Either way the row is then marked state 1.
            if (deviceBean.get_Is_first_registe() == 0) {
                intent = new Intent(this, EditInfoActivity.class);
                startActivity(intent);

            } else {
                intent = new Intent(this, CameraActivity.class);
                startActivity(intent);
                finish();
            }
            mDbFactory.update(deviceBean.getAddress(), 1);
        }
    }

    @Override
    public void batteryInfo(int batteryInfo) {

    }

    @Override
    public void rssiInfo(int rssiInfo) {

    }

    @Override
    public void takePhoto(int state) {

    }

    /**
     * 提示弹出框
     */
    private void initAlertDialog(Context context) {
        // Builds the alert used for both a lost tag and a call request; its button ends the
        // countdown and voice, closes the dialog and removes both auto-close timers.
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        RelativeLayout iWant_btn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);

        iWant_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(TAG, "***************主动消失逻辑");
                unSubscribe();
                // After a call alert isCallPhone is true and isAraming is left as it was; after a
                // lost alert it is set true, so disConnect stays quiet.
                if (!isCallPhone) {
                    MyApplication.getInstance().isAraming = true;
                }
                alertDialog.dismiss();
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
    }


    Subscription subscribe;
    public boolean isPause;
    /**
     * 语音管理
     */
    VoiceManager voiceManager;

    /**
     * The null checks let this run before any countdown or voice has been started.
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
        // Every connect-state report resets serviceState to 0, so only a later serviceState(1)
        // makes a tap count as connected.
        this.serviceState = 0;
        // 1 marks the link up and closes any alert; 0 marks it down, may turn Bluetooth off after
        // a failed switch, and shows the failure dialog; 2 only clears isChangedFail.
        if (state == 1) {
            unSubscribe();
            MyApplication.getInstance().isAraming = true;
            MyApplication.getInstance().isConnected = true;
            MyApplication.getInstance().isChangedFail = false;
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                unSubscribe();
            }
        } else if (state == 0) {
            MyApplication.getInstance().isConnected = false;
            refreshBluetoothAdapter();
            dismissConnectingDialog();
            showConnectFailDialog();
        } else if (state == 2) {
            MyApplication.getInstance().isChangedFail = false;
        }
    }

    /**
     * 延迟关闭提醒框
     */
    private Handler delayHandler = new Handler();
    /**
     * Auto-close for the call alert, posted 28000 ms after it opens; unlike runnable2 it leaves
     * isAraming alone.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            unSubscribe();
        }
    };

    /**
     * 倒计时
     */
    private void CountDownTime(int times) {
        // Starts a countdown of the given number of ticks, and any tick that finds isConnected set
        // ends it early. If the countdown completes while the tag is still disconnected, the lost
        // alert opens, provided the anti-lost preference is on; that preference defaults to true.
        MyApplication.getInstance().isAraming = true;
        subscribe = RxCountDown.countdown(times)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (!MyApplication.getInstance().isConnected) {
                            LogUtil.e(TAG, "进丢失时");
                            if (PreferencesUtils.getBoolean(TakePicActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true)) {
                                //语音提示
                                LogUtil.e(TAG, "丢失时的 = 1111");
                                activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
                                if (alertDialog != null && !alertDialog.isShowing()) {
                                    LogUtil.e(TAG, "丢失时的 = 2222");
                                    alertDialog.show();
                                    voiceManager.startVoice(-1);
                                    // Drops a pending call-alert close and schedules runnable2 to
                                    // close this lost alert after 27000 ms.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable2, 27000);
                                } else {
                                    LogUtil.e(TAG, "丢失时的 = 3333");
                                }
                                if (isPause) {
                                    showIntentActivityNotify(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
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

    // 自动关闭提醒框
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Closes the lost alert 27000 ms after it opened and sets isAraming true, so
            // disConnect raises no second alarm until a connect clears the flag.
            alertDialog.dismiss();
            unSubscribe();
            LogUtil.e(TAG, "***************15S自动消失逻辑");
            MyApplication.getInstance().isAraming = true;
        }
    };

    private void refreshBluetoothAdapter() {
        // Only a failed switch takes this path: Bluetooth is turned off and a dialog asks the user
        // to turn it back on, and isChangedFail makes the next tap wait 2000 ms before connecting.
        if (MyApplication.getInstance().isChangeConnect) {//判断从切换连接失败状态
            MyApplication.getInstance().isChangedFail = true;
            mBleService.disconnect();
            Log.e(TAG, "切换连接失败，关闭蓝牙，弹窗提示用户开启蓝牙");
            // close current bluetooth
            BluetoothAdapter.getDefaultAdapter().disable();
            showConnectFailDialog();
            showDisableBluetooth();
        } else {
            MyApplication.getInstance().isChangedFail = false;
        }
    }

    private void showDisableBluetooth() {
        // A new dialog is built on each call and kept in disableBluetoothDialog; its confirm
        // button only closes it.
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

    /**
     * True while the open alert is a call alert; disConnect resets it to false.
     */
    private boolean isCallPhone;


    /**
     * Handles alert changes on the main thread: message 1 opens the call alert with voice and a
     * 28000 ms close, and message 0 stops voice and countdown and closes the alert.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 语音提示
                activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                // If an alert is already open, only its text changes; no new voice or timer
                // starts.
                if (alertDialog != null && !alertDialog.isShowing()) {
                    isCallPhone = true;
                    alertDialog.show();
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28000);
                }
                if (isPause) {
                    showIntentActivityNotify(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                }


            } else if (msg.what == 0) {
                unSubscribe();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }
    };


    @Override
    public void callPhone() {
        // Runtime permission checks exist from API 23; older versions open the call alert
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Asked with code 1, which permissionSuccess turns into the alert once granted.
                MPermissions.requestPermissions(this, 1, Manifest.permission.CALL_PHONE);
                // The permission is requested through both MPermissions and ActivityCompat with
                // the same code 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                //判断是否需要 向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE))
                    return;
            } else {
                dialogHandler.sendEmptyMessage(1);
            }
        } else {
            dialogHandler.sendEmptyMessage(1);
        }

    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 1:
                dialogHandler.sendEmptyMessage(1);
                break;
            case 11:
                startActivity(new Intent(this, CameraActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void stopCallPhone() {
        // Message 0 closes the alert and stops voice on the main thread.
        dialogHandler.sendEmptyMessage(0);
    }

    @Override
    public void disConnect() {
        // No lost alarm is raised during a switch or while isAraming is set. In this class
        // isAraming is cleared only by serviceState(1), connectTimeOut and onServicesDiscoverFail.
        if (MyApplication.getInstance().isChangeConnect || MyApplication.getInstance().isAraming) {
            return;
        }
        Log.e(TAG, "进入断开报警-还没开始报警");
        isCallPhone = false;
        MyApplication.getInstance().isAraming = true;
        // The anti-lost preference defaults to true when it has never been saved.
        if (PreferencesUtils.getBoolean(this, PreferencesUtils.ANITLOAT_ONOFF, true)) {
            LogUtil.e(TAG, "丢失时的 = 1111");
            activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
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
                showIntentActivityNotify(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
            }
        }
    }

    @Override
    public void connectTimeOut() {
        // Timeout and service-discovery failure take the same path: the link is marked down,
        // failed-switch handling runs, isAraming is cleared, the failure dialog is shown and
        // serviceState is reset.
        isTimeOut = true;
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();

        MyApplication.getInstance().isAraming = false;
        LogUtil.e(TAG, "***************connectTimeOut1");
        dismissConnectingDialog();
        showConnectFailDialog();
        serviceState = 0;
    }

    @Override
    public void onServicesDiscoverFail() {
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
        dismissConnectingDialog();
        showConnectFailDialog();
        serviceState = 0;
    }

    @Override
    public void run() {
    }
}
