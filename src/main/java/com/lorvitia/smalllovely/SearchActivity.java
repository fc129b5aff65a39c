/*
 * Drives the main screen for the one BLE tag that the application's BleService holds. It shows the
 * tag's battery level and name, a signal gauge with a percentage and a sweeping scan image, and it
 * raises alarm dialogs when the tag disconnects or asks the phone to ring. Service callbacks reach
 * views through Handlers on the main thread, and the GATT-connected broadcast marks the link as
 * usable. While connected and in front, GetRSSIRunnable posts message 1 to mReceiverHandler every
 * 3 s; the reading returns through rssiInfo, mBleHandler and updateRssi to updateRssiProgress, and
 * message 1001 on the same handler connects or switches to an address. State is shared with other
 * screens through MyApplication's isConnected, isChangeConnect, isAraming and isChangedFail flags,
 * and onCreate must run first because it registers the callback and receiver and builds every
 * dialog.
 */
package com.lorvitia.smalllovely;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DbFactory;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.GPSUtils;
import com.lorvitia.smalllovely.util.GraphicsUtil;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PhotoUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.util.RxCountDown;
import com.lorvitia.smalllovely.util.Utils;
import com.lorvitia.smalllovely.view.DeviceListPopWindow;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

/**
 * Serves as its own click listener for the title bar, find-tag, go-home and list buttons and the
 * add-device confirm button. It is also the BleCallback registered with the service in onCreate
 * and again in each onResume.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, BleCallback {
    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so both message kinds run there. Message 1001
     * takes an address under current_device_address and connects or switches to it. Message 1,
     * sent by GetRSSIRunnable and the scan timer, asks the service for a fresh RSSI reading.
     */
    Handler mReceiverHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 1001 does nothing unless isBleOpened reports Bluetooth on. With a usable
            // link (connected, service present, serviceState 1), a different address starts a
            // switch and the same address is ignored. Without one, the screen is cleared and a
            // fresh connect starts.
            if (msg.what == 1001) {
                if (isBleOpened()) {
                    String current_device_address = msg.getData().getString("current_device_address");
                    if (MyApplication.getInstance().isConnected && mBleService != null && serviceState == 1) {
                        // Compares the requested address against the device the service currently
                        // holds; only a different address leads to a switch.
                        if (!current_device_address.equals(mBleService.getCurrentDevice().getAddress())) {
                            LogUtil.e(TAG, "切换连接0");
                            mBleService.toDisConnect(false);
                            LogUtil.e(TAG, "切换连接1");
                            // Cleared at once, so find-tag presses and further switches are
                            // refused until the GATT-connected broadcast sets it back to 1.
                            serviceState = 0;
                            // isChangeConnect true marks the coming drop as part of a switch.
                            // disConnect then raises no alarm, and connectState(0) and
                            // refreshBluetoothAdapter treat a drop as a failed switch. isAraming
                            // true also keeps disConnect from alarming.
                            MyApplication.getInstance().isChangeConnect = true;
                            MyApplication.getInstance().isAraming = true;
                            mBleService.setCallDisConnectListener(false);
                            LogUtil.e(TAG, "切换连接2");
                            showConnectingDialog();
                            LogUtil.e(TAG, "切换连接3");
                            // The new connect follows the disconnect request half a second later,
                            // while the UI thread goes on and draws the connecting dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.e(TAG, "切换连接4");
                                    // Runs only after the delay. DisconnectDisplay hides the
                                    // battery, name and percentage views and also stops the RSSI
                                    // polling loop before the new connect starts.
                                    DisconnectDisplay();
                                    LogUtil.e(TAG, "切换连接5");
                                    mBleService.connect(current_device_address, true, false);
                                    LogUtil.e(TAG, "切换连接6");
                                }
                            }, 500);
                        } else {
                            LogUtil.e(TAG, "已经连接不做处理");
                        }
                    } else {
                        // Taken when no link is usable. isChangeConnect is cleared, so a drop
                        // during this connect is handled as a plain connect, not as a failed
                        // switch.
                        LogUtil.e(TAG, "蓝牙主动连接0");
                        DisconnectDisplay();
                        LogUtil.e(TAG, "蓝牙主动连接1");
                        serviceState = 0;
                        MyApplication.getInstance().isChangeConnect = false;
                        mBleService.setCallDisConnectListener(true);
                        MyApplication.getInstance().isAraming = true;
                        showConnectingDialog();
                        LogUtil.e(TAG, "蓝牙主动连接2");
                        // refreshBluetoothAdapter sets isChangedFail after a failed switch has
                        // turned the adapter off, and connectState 1 or 2 clears it. While it is
                        // set, the connect is posted 2000 ms later instead of starting at once.
                        if (MyApplication.getInstance().isChangedFail) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    LogUtil.e(TAG, "蓝牙主动连接3");
                                    mBleService.connect(current_device_address, true, false);
                                }
                            }, 2000);
                        } else {
                            LogUtil.e(TAG, "蓝牙主动连接4");
                            mBleService.connect(current_device_address, true, false);
                        }
                    }
                }
            } else if (msg.what == 1) {
                // Reads RSSI only while a link exists. The value comes back later through
                // rssiInfo, not through this handler.
                if (mBleService != null && MyApplication.getInstance().isConnected) {
                    LogUtil.e(TAG, "*****************eadRssi********************");
                    mBleService.readRssi();
                }
            }
        }
    };
    /**
     * Filled from Utils.density in onCreate; updateRssiProgress multiplies the gauge margin by it.
     */
    int density = 0;
    /**
     * Two-slot history of gauge percentages, [previous, latest], shifted by swap on each reading.
     * updateRssi animates from one slot to the other. The starting pair is the history used before
     * any reading has arrived.
     */
    float[] values = {99.9f, 98.6f};
    /**
     * Applies each intermediate percentage from the updateRssi worker thread on the main thread.
     * Values of 100 or more go through unchanged, and updateRssiProgress caps only the shown text
     * at 100.
     */
    Handler rssiUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            float rssi = msg.getData().getFloat("rssi");
            if (rssi >= 100) {
                updateRssiProgress(rssi);
            } else {
                updateRssiProgress(rssi);
            }
        }
    };
    int counter = 0;
    /**
     * Main-thread side of the service callbacks: what 11 carries a battery percentage in arg1 and
     * what 22 a raw RSSI. Messages that arrive once the activity is finishing are dropped, so no
     * view is touched during teardown.
     */
    Handler mBleHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                if (msg.what == 11) {
                    // A negative reading is shown by its magnitude; for example -57 becomes 57%.
                    updateBattery(Math.abs(msg.arg1));
                } else if (msg.what == 22) {
                    updateRssi(msg.arg1);
                } else if (msg.what == 4) {
                }
            }
        }
    };
    /**
     * Alarm dialog built by initAlertDialog and shown by disConnect, CountDownTime and
     * dialogHandler. It is closed by its button, by runnable or runnable2 timing out, by
     * dialogHandler message 0, or by connectState(1).
     */
    Dialog alertDialog;
    private Button activity_search_go_home_btn;
    private MyApplication mApplication;
    private BleService mBleService;
    private TextView txt_center;
    private TextView title_device_name_tv;
    private TextView titlebar_center_tv;
    private ImageView titlebar_center_iv;
    private TextView right_value_tv;
    private ImageView search_overlay_iv;
    private LinearLayout center_ll;
    private ImageButton activity_search_find_tag_btn;
    private ImageView activity_search_scan_iv;
    private ImageView center_iv;
    private Button activity_search_show_list_btn;
    private Button title_bar_left_btn;
    private Button title_bar_right_btn;
    private RelativeLayout activity_search_rl;
    private DeviceListPopWindow mDeviceListPopWindow;
    private Dialog mConnectingDialog;
    private Dialog mConnectFailDialog;
    Dialog mAddDeviceDialog;
    private RelativeLayout mAddBtn;
    private DbFactory mDbFactory;
    RotateAnimation rotateAnimation;
    ArrayList<DeviceBean> mDeviceBeans;
    TimerTask scanTimerTask;
    Timer scanTimer;
    /**
     * Formats with exactly one decimal and no forced integer digit, rounding half to even: 87.46
     * gives 87.5 and 0.5 gives .5.
     */
    static DecimalFormat decimalFormat = new DecimalFormat(".0");
    private Handler delayHandler = new Handler();
    /**
     * Timeout for the call-phone alarm, posted 28 s after dialogHandler shows it. It closes the
     * dialog, which also runs the dismiss listener when the dialog is showing, and stops the
     * countdown and the voice.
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
     * Timeout for the disconnect alarm, posted 27 s after disConnect or CountDownTime shows it.
     * Beyond what runnable does, it leaves isAraming true, so the same drop does not alarm again.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            unSubscribe();
            LogUtil.e(TAG, "***************15S自动消失逻辑");
            MyApplication.getInstance().isAraming = true;
        }
    };
    private VoiceManager voiceManager;
    SweetAlertDialog disableBluetoothDialog;
    /**
     * True between onPause and onResume. While it is set, alarms also post a status-bar notice,
     * and the GATT-connected path does not restart RSSI polling.
     */
    public boolean isPause;
    private TextView activity_edit_info_name_tv;
    /**
     * True when the alarm on screen came from callPhone. Closing the dialog sets isAraming true
     * only when this is false, so closing a call-phone alarm leaves isAraming as it was.
     * disConnect resets it to false.
     */
    private boolean isCallPhone;
    /**
     * True while the disconnected look is shown, so updateRssiProgress hides the percentage even
     * if gauge steps still arrive. Each run of GetRSSIRunnable or the scan timer sets it false
     * again.
     */
    private boolean isDefaultDisplay;
    /**
     * Becomes 1 only after the GATT-connected broadcast, or in onCreate when the application
     * already reports a connection. Every connectState callback, both failure callbacks and a 1001
     * switch reset it to 0. Find-tag presses and device switches require 1.
     */
    int serviceState = 0;
    private HandlerThread mHandlerThread;

    public void showConnectingDialog() {
        if (mConnectingDialog != null && !mConnectingDialog.isShowing()) {
            mConnectingDialog.show();
        }
    }

    public void dismissConnectingDialog() {
        if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
            mConnectingDialog.dismiss();
        }
    }

    /**
     * Shown only while the activity is alive and the dialog is not already up. It replaces the
     * connecting dialog and closes itself 500 ms later through dismissConnectFailDialogRunnable,
     * unless the GATT-connected broadcast cancels that pending close first.
     */
    public void showConnectFailDialog() {
        if (mConnectFailDialog != null && !mConnectFailDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dismissConnectingDialog();
            mConnectFailDialog.show();
            handler.postDelayed(dismissConnectFailDialogRunnable, 500);
        }
    }

    public void dismissConnectFailDialog() {
        if (mConnectFailDialog != null && mConnectFailDialog.isShowing()) {
            mConnectFailDialog.dismiss();
        }
    }

    /**
     * Main-thread handler for the alarm timeouts runnable and runnable2 and for the fail-dialog
     * close. The removeCallbacks calls on it cancel only posts made on this same handler.
     */
    Handler handler = new Handler();
    public Runnable dismissConnectFailDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissConnectFailDialog();
        }
    };

    /**
     * Builds three dialogs on the shared MyDialogStyle. Clicks on the add-device dialog's button
     * go to onClick, where add_sure_btn closes it. The connecting and fail dialogs have no button
     * and are closed only by code.
     */
    private void initDialog() {
        //添加设备提示弹窗
        mAddDeviceDialog = new Dialog(this, R.style.MyDialogStyle);
        mAddDeviceDialog.setContentView(R.layout.notice_add_device_dialog);
        mAddBtn = (RelativeLayout) mAddDeviceDialog.findViewById(R.id.add_sure_btn);
        mAddBtn.setOnClickListener(this);
        //连接中弹窗
        mConnectingDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectingDialog.setContentView(R.layout.connect_ing_dialog);
        //链接失败弹窗
        mConnectFailDialog = new Dialog(this, R.style.MyDialogStyle);
        mConnectFailDialog.setContentView(R.layout.connect_fail_dialog);
    }

    public void showAddDeviceDialog() {
        if (mAddDeviceDialog != null && !mAddDeviceDialog.isShowing()) {
            mAddDeviceDialog.show();
        }
    }

    public void dismissAddDeviceDialog() {
        if (mAddDeviceDialog != null && mAddDeviceDialog.isShowing()) {
            mAddDeviceDialog.dismiss();
        }
    }

    /**
     * Starts a java.util.Timer that sends message 1 to mReceiverHandler at once and then every
     * 3000 ms from the timer's own thread; the Handler moves the RSSI read back to the main
     * thread. Any previous timer is cancelled first, so two never run together.
     */
    private void startScanTimer() {
        if (scanTimer != null && scanTimerTask != null) {
            scanTimerTask.cancel();
            scanTimer.cancel();
            scanTimer = null;
            scanTimerTask = null;
        }
        scanTimer = new Timer();
        scanTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed() && mReceiverHandler != null) {
                    isDefaultDisplay = false;
                    LogUtil.e(TAG, "获取信号值********发送消息");
                    mReceiverHandler.sendEmptyMessage(1);
                }
            }
        };
        scanTimer.schedule(scanTimerTask, 0, 3000);
    }

    /**
     * Cancels both the task and the timer and drops the references. A cancelled Timer cannot be
     * scheduled again, so a later startScanTimer must build fresh ones.
     */
    public void stopScanTimer() {
        if (scanTimer != null && scanTimerTask != null) {
            scanTimerTask.cancel();
            scanTimerTask = null;
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * Ends the polling loop by removing its pending post. GetRSSIRunnable reposts only when it
     * runs, so with nothing pending the loop stops. When the runnable is still null,
     * removeCallbacks removes nothing.
     */
    public void removeGetRSSIRunnable() {
        if (mReceiverHandler != null) {
            //移除定时任务 mGetRSSIRunnable
            LogUtil.e(TAG, "获取信号值********发送消息移除");
            mReceiverHandler.removeCallbacks(mGetRSSIRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Cleared on entry, so disConnect can raise a disconnect alarm on this screen.
        MyApplication.getInstance().isAraming = false;
        density = Utils.density(this);
        mApplication = (MyApplication) getApplication();
        // The service comes from the application and is used just below without a null check, so
        // the application must already hold it when this screen opens.
        mBleService = mApplication.getmBleService();
        // Built before setContentView because the alarm dialog has its own layout. It also assigns
        // activity_edit_info_name_tv from that dialog; the alarm paths later write the tag name
        // into it.
        initAlertDialog(this);
        mDbFactory = mApplication.mDbFactory;
        // From here on the service can call this activity's BleCallback methods; onResume
        // registers it again each time the screen returns.
        mBleService.registerBleCallback(this);
        // 绑定广播接收器
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        setContentView(R.layout.activity_search);
        mApplication.addActivity(this);
        mDeviceListPopWindow = new DeviceListPopWindow(this);
        // The popup receives mReceiverHandler, the handler whose message 1001 connects or switches
        // to a device address.
        mDeviceListPopWindow.registerHandler(mReceiverHandler);
        initDialog();
        titlebar_center_tv = (TextView) findViewById(R.id.titlebar_center_tv);
        titlebar_center_iv = (ImageView) findViewById(R.id.titlebar_center_iv);
        title_device_name_tv = (TextView) findViewById(R.id.title_device_name_tv);
        activity_search_rl = (RelativeLayout) findViewById(R.id.activity_search);
        // The background is a bitmap read through PhotoUtil and wrapped in a BitmapDrawable.
        activity_search_rl.setBackground(new BitmapDrawable(PhotoUtil.readBitMap(this, R.drawable.bg)));
        search_overlay_iv = (ImageView) findViewById(R.id.search_bg_iv);
        activity_search_go_home_btn = (Button) findViewById(R.id.activity_search_go_home_btn);
        activity_search_go_home_btn.setOnClickListener(this);
        center_ll = (LinearLayout) findViewById(R.id.center_ll);
        right_value_tv = (TextView) findViewById(R.id.right_value);
        txt_center = (TextView) findViewById(R.id.center_ll_text);
        activity_search_show_list_btn = (Button) findViewById(R.id.activity_search_show_list_btn);
        activity_search_show_list_btn.setOnClickListener(this);
        activity_search_find_tag_btn = (ImageButton) findViewById(R.id.activity_search_find_tag_btn);
        activity_search_find_tag_btn.setOnClickListener(this);
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        title_bar_left_btn.setOnClickListener(this);
        title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
        title_bar_right_btn.setOnClickListener(this);
        title_bar_right_btn.setVisibility(View.INVISIBLE);
        activity_search_scan_iv = (ImageView) findViewById(R.id.activity_search_scan_iv);

        // The screen starts in the disconnected look, with battery, name and percentage hidden and
        // polling stopped. This call must come after the findViewById calls because it touches
        // those views.
        DisconnectDisplay();
        BluetoothDevice device = mBleService.getCurrentDevice();
        // Shows the last stored battery level and name for the current device. Any failure, such
        // as no stored row for the address, is swallowed, and the title views stay hidden.
        if (device != null && mDbFactory != null) {
            try {
                DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
                updateBattery(deviceBean.getBattery());
            } catch (Exception e) {

            }

        }
        setCallBtnAlpha();

        // Mirrors the application flag, so find-tag works at once when the link already existed
        // before this screen opened.
        if (MyApplication.getInstance().isConnected) {
            serviceState = 1;
        } else {
            serviceState = 0;
        }

        // Starts the endless scan sweep on activity_search_scan_iv.
        animation();
        LogUtil.e(TAG, "首次进页面请求信号值");
        // mGetRSSIRunnable is created here, after DisconnectDisplay has already called
        // removeCallbacks with null. It posts itself again every 3 s until it is removed.
        mGetRSSIRunnable = new GetRSSIRunnable();
        mReceiverHandler.post(mGetRSSIRunnable);//立即启动定时任务

        // Floating action button with four sub-buttons, in this order: RegisterActivity,
        // MemoActivity, CameraActivity, and a fourth that only closes the menu.
        ImageView fabIconNew = new ImageView(this);
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.findtag_icon_add));
        FloatingActionButton rightLowerButton = new FloatingActionButton.Builder(this)
                .setContentView(fabIconNew)
                .build();

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
        ImageView rlIcon1 = new ImageView(this);
        ImageView rlIcon2 = new ImageView(this);
        ImageView rlIcon3 = new ImageView(this);
        ImageView rlIcon4 = new ImageView(this);
        // Set 4 default icons for right LowerButton - 3rd Menu below left
        rlIcon1.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_register));
        rlIcon2.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_antilost));
        rlIcon3.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_camera));
        rlIcon4.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_search));
        final FloatingActionMenu rightLowerMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(rLSubBuilder.setContentView(rlIcon1).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon4).build())
                .attachTo(rightLowerButton)
                .build();

        rlIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("rlIcon1", "onClick1");
                Intent intent = new Intent(SearchActivity.this, RegisterActivity.class);
                SearchActivity.this.startActivity(intent);
                // This screen finishes right after starting RegisterActivity, so Back from there
                // does not return here.
                SearchActivity.this.finish();
                rightLowerMenu.close(true);
            }
        });

        rlIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("rlIcon1", "onClick2");
                Intent intent = new Intent(SearchActivity.this, MemoActivity.class);
                SearchActivity.this.startActivity(intent);
                rightLowerMenu.close(true);
            }
        });

        rlIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("rlIcon1", "onClick3");
                rightLowerMenu.close(true);
                // The camera needs a link. This checks the service's own isConnected field rather
                // than the application flag, and without a link it shows the add-device dialog
                // instead.
                if (mBleService.isConnected) {
                    Intent intent = new Intent(SearchActivity.this, CameraActivity.class);
                    SearchActivity.this.startActivity(intent);
                } else {
                    showAddDeviceDialog();
                }
            }
        });

        rlIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("rlIcon1", "onClick4");
                rightLowerMenu.close(true);
            }
        });

        // Listen menu open and close events to animate the button content view
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees clockwise
                LogUtil.d("FloatingActionMenu", "onMenuOpened");
                // On open, the main icon turns from 0 to 45 degrees and the list button fades from
                // opaque to clear; onMenuClosed plays both in reverse. fillAfter keeps each end
                // state after the animation.
                fabIconNew.startAnimation(createHintSwitchAnimation(false));
                activity_search_show_list_btn.startAnimation(createHintAnimation(true));
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                // Rotate the icon of rightLowerButton 45 degrees counter-clockwise
                LogUtil.d("FloatingActionMenu", "onMenuClosed");
                fabIconNew.startAnimation(createHintSwitchAnimation(true));
                activity_search_show_list_btn.startAnimation(createHintAnimation(false));
            }
        });
        // Runs once, after the first layout pass, when real sizes are known. The listener removes
        // itself on its first call, so later layouts do not resize the views again.
        ViewTreeObserver vto = activity_search_rl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activity_search_rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //在布局完成之后获取控件的尺寸
                GraphicsUtil.initDisplayConfig(SearchActivity.this);
                Log.e("with", GraphicsUtil.SCREEN_WIDTH + "");
                Log.e("with", GraphicsUtil.SCREEN_HEIGHT + "");
                Log.e("with", activity_search_rl.getWidth() + "");
                Log.e("with", activity_search_rl.getHeight() + "");
                //适配activity_search_rl
                FrameLayout.LayoutParams rlp_activity_search = (FrameLayout.LayoutParams) activity_search_rl.getLayoutParams();
                // Pins the root layout to the size it was just measured at.
                rlp_activity_search.width = activity_search_rl.getWidth();
                rlp_activity_search.height = activity_search_rl.getHeight();
                activity_search_rl.setLayoutParams(rlp_activity_search);
                // Replaces GraphicsUtil's screen size with the root layout's measured size, so
                // correctView scales against the area actually available.
                GraphicsUtil.SCREEN_WIDTH = activity_search_rl.getWidth();
                GraphicsUtil.SCREEN_HEIGHT = activity_search_rl.getHeight();

                //适配imageView1、v_sb_ll 、连接按钮
                correctView();
            }
        });
    }


    /**
     * Changes only the look: 0.7 alpha when disconnected, 1 when connected. The button still
     * receives clicks, and onClick gates the find-tag request on serviceState.
     */
    private void setCallBtnAlpha() {
        if (MyApplication.getInstance().isConnected) {
            activity_search_find_tag_btn.setAlpha(1f);
        } else {
            activity_search_find_tag_btn.setAlpha(0.7f);
        }
    }

    //适配imageView1、v_sb_ll、连接按钮
    public void correctView() {

        // Scales four views from a 1080 x 1920 design to the measured size. It multiplies before
        // dividing so integer math keeps precision, and results are truncated: a 2340-pixel height
        // gives imageView1 a top margin of 2340*279/1920 = 340 and a height of 2340*1100/1920 =
        // 1340. It must run after GraphicsUtil's sizes are set, as the layout listener does.
        ImageView imgView1 = ((ImageView) findViewById(R.id.imageView1));
        RelativeLayout.LayoutParams rlp_image1 = (RelativeLayout.LayoutParams) imgView1.getLayoutParams();
        rlp_image1.topMargin = GraphicsUtil.SCREEN_HEIGHT * 279 / 1920;
        rlp_image1.height = GraphicsUtil.SCREEN_HEIGHT * 1100 / 1920;
        imgView1.setLayoutParams(rlp_image1);
        Log.e("with", GraphicsUtil.SCREEN_WIDTH + "");
        Log.e("with", GraphicsUtil.SCREEN_HEIGHT + "");
        Log.e("with", activity_search_rl.getWidth() + "");
        Log.e("with", activity_search_rl.getHeight() + "");
        RelativeLayout.LayoutParams rlp_activity_search_scan_iv = (RelativeLayout.LayoutParams) activity_search_scan_iv.getLayoutParams();
        rlp_activity_search_scan_iv.topMargin = GraphicsUtil.SCREEN_HEIGHT * 274 / 1920;
        rlp_activity_search_scan_iv.height = GraphicsUtil.SCREEN_HEIGHT * 1100 / 1920;
        activity_search_scan_iv.setLayoutParams(rlp_activity_search_scan_iv);
        LinearLayout v_sb_ll = (LinearLayout) findViewById(R.id.v_sb_ll);
        RelativeLayout.LayoutParams rlp_v_sb_ll = (RelativeLayout.LayoutParams) v_sb_ll.getLayoutParams();
        rlp_v_sb_ll.height = GraphicsUtil.SCREEN_HEIGHT * 830 / 1920;
        // The negative margin moves v_sb_ll up; with a height of 2340 it is -42120/1920, truncated
        // toward zero to -21.
        rlp_v_sb_ll.topMargin = GraphicsUtil.SCREEN_HEIGHT * -18 / 1920;
        v_sb_ll.setLayoutParams(rlp_v_sb_ll);
        RelativeLayout.LayoutParams rlp_activity_search_find_tag_btn = (RelativeLayout.LayoutParams) activity_search_find_tag_btn.getLayoutParams();
        // Width follows screen width and height follows screen height, so the button is square
        // only when the aspect matches 1080 x 1920; a width of 1440 gives 1440*245/1080 = 326.
        rlp_activity_search_find_tag_btn.width = GraphicsUtil.SCREEN_WIDTH * 245 / 1080;
        rlp_activity_search_find_tag_btn.height = GraphicsUtil.SCREEN_HEIGHT * 245 / 1920;
        activity_search_find_tag_btn.setLayoutParams(rlp_activity_search_find_tag_btn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeGetRSSIRunnable();
            finish();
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
        // Polling stops while another screen is on top; onResume restarts it.
        if (mReceiverHandler != null) {
            //移除定时任务 mGetRSSIRunnable
            mReceiverHandler.removeCallbacks(mGetRSSIRunnable);
        }
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "onRestart");
        super.onRestart();

    }

    /**
     * These four strings must match the actions compared in mGattUpdateReceiver; only the
     * connected action does any work there.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");

        // Removing before posting keeps exactly one loop running; two loops would each repost
        // every 3 s and double the RSSI reads.
        if (mReceiverHandler != null) {
            //移除定时任务 mGetRSSIRunnable
            mReceiverHandler.removeCallbacks(mGetRSSIRunnable);//移除任务
            mReceiverHandler.post(mGetRSSIRunnable);//立即启动定时任务
        }

        isPause = false;
        // The alarm paths call startVoice on this without a null check, so they rely on onResume
        // having run at least once.
        voiceManager = VoiceManager.getInstance(this);

        if (mBleService != null) {
            mBleService.registerBleCallback(this);
        }
        super.onResume();

        // Applies a name edit made on FirstEditInfoActivity. When its static fields hold a
        // pending, non-empty name for the current device's address, the name is sent to the tag
        // and cached on the service. The pending flag is then cleared, so the name is sent only
        // once.
        BluetoothDevice device = mBleService.getCurrentDevice();
        if (device != null && FirstEditInfoActivity.isNeedEditName && !TextUtils.isEmpty(FirstEditInfoActivity.editName) && device.getAddress().equals(FirstEditInfoActivity.editAddress)) {
            mBleService.editTagName(FirstEditInfoActivity.editName);
            mBleService.mCurrentDeviceName = FirstEditInfoActivity.editName;
            FirstEditInfoActivity.isNeedEditName = false;
        }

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
        // The receiver is unregistered first. The alarm dialog is then closed and dropped; if it
        // was showing, its dismiss listener stops any countdown and voice.
        unregisterReceiver(mGattUpdateReceiver);
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    /**
     * Shows the percentage and matching icon, stores the level for the current device, then reads
     * the device back from the database for its name. The name lookup dereferences the current
     * device and the returned row directly, so it expects a current device with a stored row; the
     * onCreate and receiver callers wrap it in try blocks.
     */
    public void updateBattery(int battery) {
        LogUtil.e(TAG, "battery***" + battery);
        titlebar_center_tv.setVisibility(View.VISIBLE);
        titlebar_center_tv.setText(battery + "%");
        setBatteryIcon(battery);
        BluetoothDevice device = mBleService.getCurrentDevice();
        if (device != null) {
            mDbFactory.updateBattery(device.getAddress(), battery);
        }
        DeviceBean deviceBean = mDbFactory.selectDevice(mBleService.getCurrentDevice().getAddress());
        title_device_name_tv.setVisibility(View.VISIBLE);
        title_device_name_tv.setText("" + deviceBean.getName());

    }

    /**
     * Maps a percentage to six icons: 90 and up, 80-89, 60-79, 40-59, 20-39, and everything below
     * 20, negative values included. For example, 85 picks battery4. Below 20 a toast appears on
     * every call, so each new low reading repeats it.
     */
    public void setBatteryIcon(int level) {
        titlebar_center_iv.setVisibility(View.VISIBLE);
        if (level >= 90)                                // level = 5
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery5);
        } else if (level >= 80 && level < 90)           // level = 4
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery4);
        } else if (level >= 60 && level < 80)           // level = 3
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery3);
        } else if (level >= 40 && level < 60)           // level = 2
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery2);
        } else if (level >= 20 && level < 40)           // level = 1
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery1);
        } else                                            // level = 0
        {
            titlebar_center_iv.setImageResource(R.drawable.findtag_battery0);
        }

        if (level < 20) {
            // 报警处理
            Toast.makeText(this, "device battery is low power!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anchored to the title bar area at bottom-center with a 300-pixel offset, then filled with
     * mDeviceBeans, which onClick reloads from the database just before this call.
     */
    public void showDevicePopWindow() {
        LogUtil.i(TAG, "showSearchDevicePopWindow");
        if (mDeviceListPopWindow != null) {
            mDeviceListPopWindow.showAtLocation((View) findViewById(R.id.titlebar_center_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300);
            mDeviceListPopWindow.updateData(mDeviceBeans);
        } else {
            mDeviceListPopWindow = new DeviceListPopWindow(this);
            mDeviceListPopWindow.showAtLocation((View) findViewById(R.id.titlebar_center_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 300);
            mDeviceListPopWindow.updateData(mDeviceBeans);
        }
    }

    /**
     * With expanded true the view fades from opaque to clear, and with false from clear to opaque,
     * over 300 ms; fillAfter keeps the final alpha.
     */
    private static Animation createHintAnimation(boolean expanded) {
        Animation animation;
        animation = new AlphaAnimation(expanded ? 1f : 0f, !expanded ? 1f : 0f);
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * With expanded false the view turns from 0 to 45 degrees, and with true from 45 back to 0,
     * about its center in 100 ms.
     */
    private static Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? 45 : 0, !expanded ? 45 : 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    private void animation() {

        // Sweeps from -60 to 30 degrees around the image's bottom-center every 3 s and restarts
        // from -60 on each cycle, without end.
        rotateAnimation = new RotateAnimation(-60, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        activity_search_scan_iv.startAnimation(rotateAnimation);
    }

    /**
     * Places the gauge marker by its bottom margin: iStrength = (int)(101 - progress), and the
     * margin is (int)((iStrength - 1) * density * 1.85 + 10). With density 3, 80% gives
     * 20*3*1.85+10 = 121 px, and 100% gives 10 px. The cap to 100 comes after the margin is set,
     * so it affects only the text.
     */
    public void updateRssiProgress(float progress) {
        LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int iStrength = (int) ((100f - progress) + 1f);
        paramsStrength.gravity = Gravity.BOTTOM;
        int heightStrength = (int) ((iStrength - 1) * density * 1.85 + 10);
        paramsStrength.bottomMargin = heightStrength;
        center_ll.setLayoutParams(paramsStrength);
        if (progress >= 100) {
            progress = 100;
        }
        if (!isDefaultDisplay) {
            txt_center.setVisibility(View.VISIBLE);
            txt_center.setText(decimalFormat.format(progress) + "%");
        } else {
            txt_center.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns one raw RSSI into a gauge animation. It converts the reading to a percentage, shifts
     * the history and splits the change into steps. A new background thread then sends each step
     * to rssiUpdateHandler, sleeping 3000/|count| ms between steps, so one walk lasts about one
     * polling period. With no change (count 0) neither loop runs and the gauge stays where it is.
     */
    public void updateRssi(final int rssi_) {
        Log.i(TAG, " callback rssi" + "  time: " + System.currentTimeMillis() + "         current rssi: " + rssi_ + "     " + int2FloatRssi(rssi_) + "%");
        new Thread() {
            public void run() {
                if (values[0] == 99.9f) {
                    swap(int2FloatRssi(rssi_));
                    // count is positive when the percentage fell and negative when it rose, and ff
                    // is the size of each step; each loop sends |count|+1 values, the first being
                    // the starting value.
                    int count = countOfValueChange(values[0], values[1]);
                    float sub = Math.abs(values[0] - values[1]);
                    float ff = sub / Math.abs(count);
                    if (count > 0) {
                        for (int i = 0; i <= count; i++) {
                            Message rssi_msg = rssiUpdateHandler.obtainMessage();
                            Bundle data = rssi_msg.getData();
                            // A drop (count > 0) walks down from the larger value. For example,
                            // 90.0 → 89.5 gives count 5 and ff 0.1, so the steps are 90.0, 89.9 …
                            // 89.5, ending on the read value.
                            data.putFloat("rssi", maxNumber(values) - i * ff);
                            rssi_msg.setData(data);
                            rssiUpdateHandler.sendMessage(rssi_msg);
                            try {
                                Thread.sleep(3000 / Math.abs(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (count < 0) {
                        // A rise walks up from the smaller value. Large changes are cut to three
                        // steps: 50.0 to 80.0 gives count -3 and ff 10, so the gauge shows 50, 60,
                        // 70 and 80, one second apart.
                        for (int i = 0; i <= -count; i++) {
                            Message rssi_msg = rssiUpdateHandler.obtainMessage();
                            Bundle data = rssi_msg.getData();
                            data.putFloat("rssi", minNumber(values) + i * ff);
                            rssi_msg.setData(data);
                            rssiUpdateHandler.sendMessage(rssi_msg);
                            try {
                                Thread.sleep(3000 / Math.abs(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    swap(int2FloatRssi(rssi_));
                    int count = countOfValueChange(values[0], values[1]);
                    float sub = Math.abs(values[0] - values[1]);
                    float ff = sub / Math.abs(count);
                    if (count > 0) {
                        for (int i = 0; i <= count; i++) {
                            Message rssi_msg = rssiUpdateHandler.obtainMessage();
                            Bundle data = rssi_msg.getData();
                            data.putFloat("rssi", maxNumber(values) - i * ff);
                            rssi_msg.setData(data);
                            rssiUpdateHandler.sendMessage(rssi_msg);
                            try {
                                Thread.sleep(3000 / Math.abs(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (count < 0) {
                        for (int i = 0; i <= -count; i++) {
                            Message rssi_msg = rssiUpdateHandler.obtainMessage();
                            Bundle data = rssi_msg.getData();
                            data.putFloat("rssi", minNumber(values) + i * ff);
                            rssi_msg.setData(data);
                            rssiUpdateHandler.sendMessage(rssi_msg);
                            try {
                                Thread.sleep(3000 / Math.abs(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }.start();
    }

    /**
     * Drops the older reading: after swap(v), values holds [old latest, v].
     */
    public void swap(float value) {
        values[0] = values[1];
        values[1] = value;
    }

    public static float maxNumber(float[] values) {
        return values[0] > values[1] ? values[0] : values[1];
    }

    public static float minNumber(float[] values) {
        return values[0] < values[1] ? values[0] : values[1];
    }

    /**
     * Counts 0.1-point steps from preRssi to rssi, truncated toward zero: positive for a drop,
     * negative for a rise. Any change of more than 10 steps becomes 3 steps, so large jumps move
     * in three coarse moves and small ones 0.1 at a time. For example, 80 to 50 gives 300, which
     * is cut to 3.
     */
    public static int countOfValueChange(float preRssi, float rssi) {
        int count = ((int) ((preRssi - rssi) / 0.1));
        if (count > 10) {
            count = 3;
        } else if (count < -10) {
            count = -3;
        }
        return count;

    }

    /**
     * Maps an RSSI in dBm to a 0-100 percentage with one decimal; the band is chosen by magnitude.
     * Below 40 gives 100. From 40 to 84 the result is 100 - (rssi + 40)^2 / 132.25, so -60 gives
     * 97.0 and -84 gives 85.4. From 85 to 110 it is (rssi + 110) * 3.388, so -85 gives 84.7 and
     * -110 gives 0. Anything weaker gives 0.
     */
    public static float int2FloatRssi(int rssi1_) {
        int temp_rssi = Math.abs(rssi1_);
        float f = 0f;
        if (temp_rssi < 40) {
            f = 100f;
        } else if (temp_rssi < 85) {
            // BigDecimal rounds half up to one decimal before the value is read back as a float.
            String value = String.valueOf(new BigDecimal(100d + ((Math.pow(rssi1_ + 40, 2d) / -132.25d)) * 1d).setScale(1,
                    BigDecimal.ROUND_HALF_UP).floatValue());
            f = Float.valueOf(value);
            if (f > 100) {
                f = 100f;
            }
        } else if (temp_rssi >= 85 && temp_rssi <= 110) {
            f = new BigDecimal((rssi1_ + 110) * 3.388d).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (f > 100) {
                f = 100f;
            }
        } else {
            f = 0f;
        }
        return f;

    }

    /**
     * Confirm opens the system location settings; cancel only closes the dialog, and the map
     * screen is not opened.
     */
    private void showGPSDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.open_gps))
                .setCancelText(getString(R.string.unopen))
                .setConfirmText(getString(R.string.open))
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        sDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.activity_search_find_tag_btn:
                // Find-tag requires serviceState 1, which only the GATT-connected broadcast or an
                // existing connection at onCreate sets, not merely a connection callback.
                if (mBleService != null && serviceState == 1) {
                    mBleService.findTag();
                }
                break;
            case R.id.activity_search_go_home_btn:
                // The lost-location map requires GPS to be on; with it off, the user is asked to
                // open location settings instead. isChinese chooses between LostLoctionActivity
                // and GoogleLostMap.
                if (GPSUtils.isOPen(this)) {
                    if (MyApplication.getInstance().isChinese()) {
                        Intent intent = new Intent(this, LostLoctionActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, GoogleLostMap.class);
                        startActivity(intent);
                    }
                } else {
                    showGPSDialog();
                }
                break;
            case R.id.activity_search_show_list_btn:
                // The device list is read fresh from the database on each press, so added or
                // changed devices appear.
                mDeviceBeans = mDbFactory.selectAllDevices();
                showDevicePopWindow();
                break;
            case R.id.add_sure_btn:
                dismissAddDeviceDialog();
                break;
        }

    }

    @Override
    public void serviceState(int state) {

    }

    /**
     * @param batteryInfo return value %
     */
    @Override
    public void batteryInfo(int batteryInfo) {
        LogUtil.e(TAG, "读取电量返回***" + batteryInfo);
        // Forwarded as message 11 through mBleHandler, so the view update runs on the main looper
        // whatever thread calls this.
        Message msg = mBleHandler.obtainMessage();
        msg.what = 11;
        msg.arg1 = batteryInfo;
        mBleHandler.sendMessage(msg);
    }

    /**
     * Forwarded as message 22 through mBleHandler; updateRssi then starts the gauge animation on
     * the main thread.
     */
    @Override
    public void rssiInfo(int rssiInfo) {
        Message msg = mBleHandler.obtainMessage();
        msg.what = 22;
        msg.arg1 = rssiInfo;
        mBleHandler.sendMessage(msg);
    }

    @Override
    public void takePhoto(int state) {

    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Only the connected action does any work; the other three registered actions are received
        // and ignored.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtil.e(TAG, "服务获取到");
                        dismissConnectingDialog();
                        setCallBtnAlpha();
                        // Setting serviceState to 1 here is what enables find-tag presses and
                        // device switching.
                        serviceState = 1;
                        isDefaultDisplay = false;
                        txt_center.setVisibility(View.VISIBLE);
                        // isAraming false arms disConnect's alarm for this link, and
                        // isChangeConnect false ends any switch, so a later drop counts as a plain
                        // disconnect.
                        MyApplication.getInstance().isAraming = false;
                        MyApplication.getInstance().isChangeConnect = false;
                        // One second later the battery is read and polling restarts, unless the
                        // screen is paused; in that case onResume restarts polling.
                        mReceiverHandler.postDelayed(new Runnable() {
                            public void run() {
                                LogUtil.e(TAG, "服务获取到--读取电量");
                                mBleService.readBattery();
                                LogUtil.e(TAG, "服务获取到--获取信号值");
                                isDefaultDisplay = false;
                                if (!isPause) {
                                    //移除定时任务 mGetRSSIRunnable
                                    mReceiverHandler.removeCallbacks(mGetRSSIRunnable);//移除任务
                                    mReceiverHandler.post(mGetRSSIRunnable);//立即启动定时任务
                                }
                            }
                        }, 1000);
                        // Fallback 8 s after the connect. A battery icon still GONE means no
                        // battery reply has been shown yet, so the stored level is used. A
                        // percentage still INVISIBLE restarts polling.
                        mReceiverHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (titlebar_center_iv.getVisibility() == View.GONE) {
                                    BluetoothDevice device = mBleService.getCurrentDevice();
                                    if (device != null && mDbFactory != null) {
                                        try {
                                            DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
                                            updateBattery(deviceBean.getBattery());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                if (txt_center.getVisibility() == View.INVISIBLE) {
                                    isDefaultDisplay = false;
                                    LogUtil.e(TAG, "服务获取到--获取信号值再次获取");
                                    if (!isPause) {
                                        //移除定时任务 mGetRSSIRunnable
                                        mReceiverHandler.removeCallbacks(mGetRSSIRunnable);//移除任务
                                        mReceiverHandler.post(mGetRSSIRunnable);//立即启动定时任务
                                    }
                                }
                            }
                        }, 8000);
                        // Cancels any pending automatic close of the fail dialog.
                        handler.removeCallbacks(dismissConnectFailDialogRunnable);

                        // 状态更新到数据库
                        mDbFactory.update(mBleService.getCurrentDevice().getAddress(), 1);
                    }
                });


            } else if ("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

            } else if ("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

            }
        }
    };

    /**
     * Builds the alarm dialog. Its dismiss listener and its confirm button run the same cleanup:
     * stop the countdown and voice, set isAraming true unless it was a call-phone alarm, and
     * cancel both pending timeouts. Any path that closes a showing dialog therefore runs this
     * cleanup.
     */
    private void initAlertDialog(final Context context) {
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unSubscribe();
                if (!isCallPhone) {
                    MyApplication.getInstance().isAraming = true;
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // Both timeouts are cancelled, so a stale one cannot close a later alarm.
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
        alertDialog.setContentView(R.layout.notice_add_device_dialog);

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
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
    }

    Subscription subscribe;

    /**
     * Runs an RxCountDown of the given length, and each tick stops it early once the application
     * reports a connection. On completion, if still disconnected and ANITLOAT_ONOFF is on (default
     * true), it shows the same alarm as disConnect, with a 27 s timeout and a status-bar notice
     * when paused. Errors are ignored.
     */
    private void CountDownTime(int time) {
        // Kept in a field so unSubscribe can cancel the countdown from any alarm-closing path.
        subscribe = RxCountDown.countdown(time)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        //已连接时不需要弹窗
                        if (!MyApplication.getInstance().isConnected) {
                            LogUtil.e(TAG, "进丢失时");
                            if (PreferencesUtils.getBoolean(SearchActivity.this,
                                    PreferencesUtils.ANITLOAT_ONOFF, true)) {
                                LogUtil.e(TAG, "丢失时的 = 1111");
                                activity_edit_info_name_tv.setText(getResources()
                                        .getString(R.string.lose)
                                        + " " + mBleService.mCurrentDeviceName);
                                if (alertDialog != null && !alertDialog.isShowing()) {
                                    LogUtil.e(TAG, "丢失时的 = 2222");
                                    alertDialog.show();
                                    voiceManager.startVoice(-1);
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable2, 27 * 1000);
                                } else {
                                    LogUtil.e(TAG, "丢失时的 = 3333");
                                }
                                //判断是否需要状态栏提醒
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
                        // Each tick checks the application flag, so a reconnect during the
                        // countdown cancels it before any alarm.
                        if (MyApplication.getInstance().isConnected) {
                            unSubscribe();
                        }
                    }
                });

    }

    /**
     * Cancels the countdown and stops any alarm voice; when either is missing, that step does
     * nothing.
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
        // Every state clears serviceState, and only the GATT-connected broadcast sets it back to
        // 1. State 0 is a drop, 1 a connection and 2 a state that also stops polling; any other
        // value only clears serviceState.
        serviceState = 0;
        if (state == 0) {
            LogUtil.e(TAG, "断开连接 = " + state);
            txt_center.setVisibility(View.INVISIBLE);
            MyApplication.getInstance().isConnected = false;
            setCallBtnAlpha();
            isDefaultDisplay = true;
            //--移除定时任务 mGetRSSIRunnable
            removeGetRSSIRunnable();
            // refreshBluetoothAdapter leaves isChangeConnect as it was, so the check below still
            // sees a switch in progress and shows the fail dialog.
            refreshBluetoothAdapter();
            if (MyApplication.getInstance().isChangeConnect) {
                showConnectFailDialog();
            }
        } else if (state == 1) {
            // A connection ends any alarm: the countdown and voice stop, and isAraming stays true
            // until the GATT-connected broadcast sets it false.
            unSubscribe();
            MyApplication.getInstance().isAraming = true;
            MyApplication.getInstance().isChangedFail = false;
            MyApplication.getInstance().isConnected = true;

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                unSubscribe();
            }
        } else if (state == 2) {
            //--移除定时任务 mGetRSSIRunnable
            removeGetRSSIRunnable();
            // State 2 stops polling and dims the find-tag button but leaves isConnected as it was.
            MyApplication.getInstance().isChangedFail = false;
            activity_search_find_tag_btn.setAlpha(0.7f);
        }
    }

    /**
     * 手机端打电话报警
     */
    @Override
    public void callPhone() {
        // Forwarded through dialogHandler, so the alarm dialog is shown on the main thread.
        dialogHandler.sendEmptyMessage(1);
    }

    /**
     * 停止手机端打电话报警
     */
    @Override
    public void stopCallPhone() {
        // Message 0 closes whatever alarm is showing, whether it came from a disconnect or from a
        // call request.
        dialogHandler.sendEmptyMessage(0);
    }

    /**
     * 断开连接报警
     */
    @Override
    public void disConnect() {
        // Alarms only when no switch is in progress and isAraming is false. isAraming is set
        // before anything else, and in this class only onCreate, the GATT-connected broadcast,
        // connectTimeOut and onServicesDiscoverFail clear it, so repeated disconnect callbacks
        // raise one alarm. With ANITLOAT_ONOFF off the flag is still set, but nothing is shown.
        if (!MyApplication.getInstance().isChangeConnect && !MyApplication.getInstance().isAraming) {
            Log.e(TAG, "进入断开报警-还没开始报警");
            isCallPhone = false;
            MyApplication.getInstance().isAraming = true;
            if (PreferencesUtils.getBoolean(this, PreferencesUtils.ANITLOAT_ONOFF, true)) {
                LogUtil.e(TAG, "丢失时的 = 1111");
                activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " "
                        + mBleService.mCurrentDeviceName);
                if (alertDialog != null && !alertDialog.isShowing()) {
                    LogUtil.e(TAG, "丢失时的 = 2222");
                    alertDialog.show();
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    // Closes itself 27 s later through runnable2; any pending call-phone timeout
                    // is cancelled first.
                    handler.postDelayed(runnable2, 27 * 1000);
                } else {
                    LogUtil.e(TAG, "丢失时的 = 3333");
                }
                //判断是否需要状态栏提醒
                if (isPause) {
                    showIntentActivityNotify(getResources().getString(R.string.lose) + " "
                            + mBleService.mCurrentDeviceName);
                }
            }
        }
    }

    /**
     * Message 1 shows the call-phone alarm with the tag name, starts the voice and closes it after
     * 28 s through runnable. When paused, the notice is posted even if the dialog was already up.
     * Message 0 stops the voice and closes the dialog, which runs its dismiss listener.
     */
    Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                if (alertDialog != null && !alertDialog.isShowing()) {
                    isCallPhone = true;
                    alertDialog.show();
                    LogUtil.e(TAG, "alertDialog.show()--Search");
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28 * 1000);
                }
                if (isPause) {
                    LogUtil.e(TAG, "isPause--Search");
                    showIntentActivityNotify(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                }
            } else if (msg.what == 0) {
                unSubscribe();
                //执行消失逻辑
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        }
    };

    Handler alarmHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * A connect that timed out. The application is marked disconnected, a failed switch turns
     * Bluetooth off, the disconnected look returns and the fail dialog shows. isAraming is
     * cleared, so the next drop can alarm.
     */
    @Override
    public void connectTimeOut() {
        LogUtil.e(TAG, "***************connectTimeOut");
        MyApplication.getInstance().isConnected = false;
        setCallBtnAlpha();
        // Runs while isChangeConnect still holds its switch value, which decides whether the
        // adapter is turned off.
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
        DisconnectDisplay();
        LogUtil.e(TAG, "***************connectTimeOut1");
        MyApplication.getInstance().disMissCirclePop(false);
        showConnectFailDialog();
        serviceState = 0;

    }

    /**
     * During a switch, a failure sets isChangedFail, disconnects, turns the adapter off with
     * BluetoothAdapter.disable and tells the user; the next 1001 connect then waits 2 s. Outside a
     * switch, this only clears isChangedFail.
     */
    private void refreshBluetoothAdapter() {
        if (MyApplication.getInstance().isChangeConnect) {
            MyApplication.getInstance().isChangedFail = true;
            mBleService.disconnect();
            BluetoothAdapter.getDefaultAdapter().disable();
            LogUtil.e(TAG, "切换连接失败，关闭蓝牙，弹窗提示用户开启蓝牙");
            showDisableBluetooth();
        } else {
            MyApplication.getInstance().isChangedFail = false;
        }
    }

    /**
     * A new dialog is built on each call and replaces the field; an earlier one that is still open
     * is not closed here.
     */
    private void showDisableBluetooth() {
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
     * Handled the same way as connectTimeOut, for a link whose service discovery failed.
     */
    @Override
    public void onServicesDiscoverFail() {
        LogUtil.e(TAG, "***************onServicesDiscoverFail");
        MyApplication.getInstance().isConnected = false;
        setCallBtnAlpha();
        // Called before isAraming is cleared and while isChangeConnect still shows whether a
        // switch was under way.
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
        DisconnectDisplay();
        LogUtil.e(TAG, "***************onServicesDiscoverFail1");
        MyApplication.getInstance().disMissCirclePop(false);
        showConnectFailDialog();
        serviceState = 0;

    }

    /**
     * The battery icon goes GONE while the texts go INVISIBLE. The 8 s check after a GATT connect
     * relies on GONE to tell that no battery has been shown yet, and setBatteryIcon makes the icon
     * visible again.
     */
    private void DisconnectDisplay() {
        LogUtil.e(TAG, "DisconnectDisplay****************1");
        removeGetRSSIRunnable();
        isDefaultDisplay = true;
        LogUtil.e(TAG, "DisconnectDisplay****************2");
        titlebar_center_iv.setVisibility(View.GONE);
        txt_center.setVisibility(View.INVISIBLE);
        LogUtil.e(TAG, "DisconnectDisplay****************3");
        titlebar_center_tv.setVisibility(View.INVISIBLE);
        LogUtil.e(TAG, "DisconnectDisplay****************4");
        title_device_name_tv.setVisibility(View.INVISIBLE);
        LogUtil.e(TAG, "DisconnectDisplay****************5");
    }

    /**
     * Created once in onCreate and reused, so removeCallbacks on mReceiverHandler can find its
     * pending post; a second instance would not be removed by that call.
     */
    private GetRSSIRunnable mGetRSSIRunnable;

    //每3秒执行一次的内部类定义，定时获取信号值
    public class GetRSSIRunnable implements Runnable {
        /**
         * Each run sends message 1 unless the activity is finishing or destroyed, then reposts
         * itself on mReceiverHandler 3 s later regardless, so only removeCallbacks stops the loop.
         */
        @Override
        public void run() {
            if (isFinishing() || isDestroyed()) {
                LogUtil.e(TAG, "获取信号值********没有进入");
            } else {
                if (mReceiverHandler != null) {
                    // Clearing isDefaultDisplay lets the next gauge step show its percentage.
                    isDefaultDisplay = false;
                    LogUtil.e(TAG, "获取信号值********发送消息");
                    mReceiverHandler.sendEmptyMessage(1);
                }
            }
            mReceiverHandler.postDelayed(this, 3 * 1000);
        }
    }

}
