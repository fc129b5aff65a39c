/*
 * Main screen of the app. It opens the feature screens, starts the Bluetooth service through the
 * application object, and reconnects to the last stored device: two seconds after creation, and
 * then every five seconds while Bluetooth is on and a stored address exists. As the service's
 * BleCallback it receives connection, battery, disconnect and incoming-call events. For a lost
 * device or a call it shows one shared alert dialog with sound, which handler runnables close
 * after a set time. Alert state lives in flags on the MyApplication singleton (isAraming,
 * isConnected, isChangeConnect, isChangedFail), which this class reads and writes alongside the
 * service.
 */
package com.lorvitia.smalllovely;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.db.DbFactory;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.GraphicsUtil;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.util.RxCountDown;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

/**
 * Receives BleCallback events once registered with the service, which happens both in onResume and
 * in ConnectLastRunnable.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener, BleCallback
{

    private static final String TAG = IndexActivity.class.getSimpleName();
    private DbFactory mDbFactory;
    private BleService mBleService;
    private ImageButton activity_index_register_ib;
    private ImageButton activity_index_take_pic_ib;
    private ImageButton activity_index_search_ib;
    private ImageButton activity_index_memo_ib;
    private ImageButton activity_index_help_ib;
    private Dialog mDialog;
    Button quitBtn;
    Button cancelBtn;
    private MyApplication mApplication;
    /**
     * Time of the last back press. It starts at 0, so the first press is always outside the window
     * and only shows the toast.
     */
    private long mExitTime;
    /**
     * Posted on the application's main-thread handler rather than this activity's. It must be
     * removed in onDestroy and onClick, or it keeps reconnecting and registering the receiver
     * after the user leaves.
     */
    private ConnectLastRunnable mConnectLastRunnable;
    /**
     * Window in milliseconds within which a second back press quits the app.
     */
    private static final int INTERVAL = 2 * 1000;
    SweetAlertDialog disableBluetoothDialog;
    /**
     * Countdown subscription; unSubscribe cancels it together with any playing sound.
     */
    Subscription subscribe;
    private static final String ADDSTR = "addstr";
    private static final String CONECT_ADD = "connectadd";
    private LinearLayout ll_video_tips;

    /**
     * Double-press exit. Example: a press at t=10000 shows the toast and stores 10000. A press at
     * 11500 gives a difference of 1500, which is at most 2000, so the app exits. A press at 12500
     * instead gives 2500, so the toast shows again and the stored time resets.
     */
    private void exit()
    {
        if ((System.currentTimeMillis() - mExitTime) > INTERVAL)
        {
            Toast.makeText(this, getResources().getString(R.string.quit_label_2), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        }
        else
        {
            mApplication.exit();
        }

    }

    /**
     * Binds the five menu buttons and builds the quit dialog. It routes every click to onClick and
     * then scales the tiles to the screen.
     */
    public void initView()
    {

        ll_video_tips = (LinearLayout) findViewById(R.id.ll_video_tips);

        //如果是英文版的话，那么就显示视频的信息
        if("inumen".equals("smalllovely")){
            if(MyApplication.getInstance().isChinese()){
                ll_video_tips.setVisibility(View.GONE);
            }else{
                ll_video_tips.setVisibility(View.VISIBLE);
            }
        }


        activity_index_register_ib = (ImageButton) findViewById(R.id
                .activity_index_register_ib);
        activity_index_take_pic_ib = (ImageButton) findViewById(R.id
                .activity_index_take_pic_ib);
        activity_index_search_ib = (ImageButton) findViewById(R.id
                .activity_index_search_ib);
        activity_index_memo_ib = (ImageButton) findViewById(R.id
                .activity_index_memo_ib);
        activity_index_help_ib = (ImageButton) findViewById(R.id
                .activity_index_help_ib);


        // The quit dialog's buttons live in its own content view, so setContentView must run
        // before the findViewById calls on the dialog.
        mDialog = new Dialog(this, R.style.MyDialogStyle);
        mDialog.setContentView(R.layout.quit_dialog);

        quitBtn = (Button) mDialog.findViewById(R.id.quit_btn);
        cancelBtn = (Button) mDialog.findViewById(R.id.cancel_btn);

        quitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        ll_video_tips.setOnClickListener(this);
        activity_index_register_ib.setOnClickListener(this);
        activity_index_take_pic_ib.setOnClickListener(this);
        activity_index_search_ib.setOnClickListener(this);
        activity_index_memo_ib.setOnClickListener(this);
        activity_index_help_ib.setOnClickListener(this);
        // Runs last because it resizes views that must already be inflated.
        correctView();
    }


    /**
     * Scales each tile's container from a 1080x1920 design to the real screen. It multiplies
     * before it divides to keep integer precision. Example: on a 720x1280 screen the width is
     * 720*318/1080 = 212 and the height is 1280*318/1920 = 212.
     */
    public void correctView()
    {
        // Runs before any scaled size reads GraphicsUtil.SCREEN_WIDTH or SCREEN_HEIGHT.
        GraphicsUtil.initDisplayConfig(this);

        FrameLayout activity_index_register_rl = (FrameLayout) findViewById(R.id
                .activity_index_register_rl);
        // The cast requires the tile's parent to be a RelativeLayout; any other parent gives a
        // ClassCastException.
        RelativeLayout.LayoutParams rlp_activity_index_register_rl = (RelativeLayout
                .LayoutParams) activity_index_register_rl
                .getLayoutParams();
        rlp_activity_index_register_rl.topMargin = GraphicsUtil.SCREEN_HEIGHT * 180 / 1920;
        rlp_activity_index_register_rl.width = GraphicsUtil.SCREEN_WIDTH * 318 / 1080;
        rlp_activity_index_register_rl.height = GraphicsUtil.SCREEN_HEIGHT * 318 / 1920;
        activity_index_register_rl.setLayoutParams(rlp_activity_index_register_rl);


        FrameLayout activity_index_memo_rl = (FrameLayout) findViewById(R.id
                .activity_index_memo_rl);
        RelativeLayout.LayoutParams rlp_activity_index_memo_rl = (RelativeLayout
                .LayoutParams) activity_index_memo_rl
                .getLayoutParams();
        // A negative top margin pulls the tile upward. On a 1280-high screen this is
        // 1280*(-24)/1920 = -16.
        rlp_activity_index_memo_rl.topMargin = GraphicsUtil.SCREEN_HEIGHT * (-24) / 1920;
        rlp_activity_index_memo_rl.width = GraphicsUtil.SCREEN_WIDTH * 318 / 1080;
        rlp_activity_index_memo_rl.height = GraphicsUtil.SCREEN_HEIGHT * 318 / 1920;
        activity_index_memo_rl.setLayoutParams(rlp_activity_index_memo_rl);

        FrameLayout activity_index_take_pic_rl = (FrameLayout) findViewById(R.id
                .activity_index_take_pic_rl);
        RelativeLayout.LayoutParams rlp_activity_index_take_pic_rl = (RelativeLayout
                .LayoutParams) activity_index_take_pic_rl
                .getLayoutParams();
        rlp_activity_index_take_pic_rl.topMargin = GraphicsUtil.SCREEN_HEIGHT * 144 / 1920;
        // Only the side tiles get a horizontal margin: left here, right for the search tile.
        rlp_activity_index_take_pic_rl.leftMargin = GraphicsUtil.SCREEN_WIDTH * 132 / 1080;
        rlp_activity_index_take_pic_rl.width = GraphicsUtil.SCREEN_WIDTH * 318 / 1080;
        rlp_activity_index_take_pic_rl.height = GraphicsUtil.SCREEN_HEIGHT * 318 / 1920;
        activity_index_take_pic_rl.setLayoutParams(rlp_activity_index_take_pic_rl);
        FrameLayout activity_index_search_rl = (FrameLayout) findViewById(R.id
                .activity_index_search_rl);

        RelativeLayout.LayoutParams rlp_activity_index_search_rl = (RelativeLayout
                .LayoutParams) activity_index_search_rl
                .getLayoutParams();
        rlp_activity_index_search_rl.topMargin = GraphicsUtil.SCREEN_HEIGHT * 144 / 1920;
        rlp_activity_index_search_rl.rightMargin = GraphicsUtil.SCREEN_WIDTH * 126 / 1080;
        rlp_activity_index_search_rl.width = GraphicsUtil.SCREEN_WIDTH * 318 / 1080;
        rlp_activity_index_search_rl.height = GraphicsUtil.SCREEN_HEIGHT * 318 / 1920;
        activity_index_search_rl.setLayoutParams(rlp_activity_index_search_rl);


        FrameLayout activity_index_help_rl = (FrameLayout) findViewById(R.id
                .activity_index_help_rl);
        RelativeLayout.LayoutParams rlp_activity_index_help_rl = (RelativeLayout
                .LayoutParams) activity_index_help_rl
                .getLayoutParams();
        rlp_activity_index_help_rl.topMargin = GraphicsUtil.SCREEN_HEIGHT * (-24) / 1920;
        rlp_activity_index_help_rl.width = GraphicsUtil.SCREEN_WIDTH * 318 / 1080;
        rlp_activity_index_help_rl.height = GraphicsUtil.SCREEN_HEIGHT * 318 / 1920;
        activity_index_help_rl.setLayoutParams(rlp_activity_index_help_rl);
    }


    /**
     * Order matters. The application fields must be read before initView and the alert dialog use
     * them. The activity registers itself with the application so that mApplication.exit can reach
     * it. The reconnect attempt is posted 2000 ms after the service is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mApplication = (MyApplication) getApplication();
        mDbFactory = mApplication.mDbFactory;
        setContentView(R.layout.activity_index);
        mApplication.addActivity(this);
        initView();
        initAlertDialog(this);
        //开启Service
        mApplication.startService();
        mConnectLastRunnable = new ConnectLastRunnable();
        MyApplication.getInstance().getMainThreadHandler().postDelayed(mConnectLastRunnable, 2000);



    }


    /**
     * Covers the four custom GATT actions. The receiver using this filter is registered only
     * inside ConnectLastRunnable.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }


    /**
     * REQUEST_ENABLE_BT comes from the base class. If the user declines to turn Bluetooth on, the
     * screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_ENABLE_BT)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                LogUtil.d(TAG, "open bluetooth failed");
                finish();
            }
            else
            {
                LogUtil.d(TAG, "open bluetooth success");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true for back so the default finish never happens. Because of short-circuiting,
     * super is called only for other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        LogUtil.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /**
     * The guard makes a repeat call harmless while the dialog is already up.
     */
    public void showQuitDialog()
    {
        if (mDialog != null && !mDialog.isShowing())
        {
            mDialog.show();
        }

    }

    /**
     * Does nothing when the dialog is absent or already hidden.
     */
    public void dismissQuitDialog()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }


    @Override
    public void onLowMemory()
    {
        LogUtil.d(TAG, "onLowMemory");
        super.onLowMemory();
    }


    @Override
    protected void onPause()
    {
        LogUtil.d(TAG, "onPause");
        // The alert paths read isPause to decide whether to also post a notification while the
        // screen is hidden.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        LogUtil.d(TAG, "onRestart");
        super.onRestart();
    }

    /**
     * voiceManager is assigned here, so it is null until the first onResume; unSubscribe checks
     * for that. The callback is registered again on each resume as long as the service exists.
     */
    @Override
    protected void onResume()
    {
        isPause = false;
        voiceManager = VoiceManager.getInstance(this);
        if (mApplication.mBleService != null)
        {
            LogUtil.e(TAG, "registerBleCallback");
            mBleService = mApplication.mBleService;
            mApplication.mBleService.registerBleCallback(this);
        }
        super.onResume();

    }

    @Override
    protected void onStart()
    {
        LogUtil.d(TAG, "onStart");
        super.onStart();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * which happens when ConnectLastRunnable never ran with Bluetooth on. That exception is
     * swallowed.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            unregisterReceiver(mGattUpdateReceiver);
        }
        catch (IllegalArgumentException e)
        {

        }
        LogUtil.d(TAG, "onDestroy");
        MyApplication.getInstance().getMainThreadHandler().removeCallbacks(mConnectLastRunnable);
        super.onDestroy();
        // Dismissing here avoids leaking the dialog's window once the activity is gone.
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }

    }

    /**
     * Any click first cancels the pending reconnect, so using the menu ends the automatic
     * reconnect loop.
     */
    @Override
    public void onClick(View v)
    {
        MyApplication.getInstance().getMainThreadHandler().removeCallbacks(mConnectLastRunnable);
        switch (v.getId())
        {
            case R.id.activity_index_register_ib:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.activity_index_memo_ib:
                startActivity(new Intent(this, MemoActivity.class));
                break;
            case R.id.activity_index_take_pic_ib:
                startActivity(new Intent(this, TakePicActivity.class));
                break;
            case R.id.activity_index_search_ib:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.activity_index_help_ib:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.ll_video_tips:
                // Opens a fixed web page in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=mG5sUq1i6vg");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
                break;

            // The quit dialog is dismissed before the application exit so its window is not left
            // attached.
            case R.id.quit_btn:
                dismissQuitDialog();
                mApplication.exit();
                break;

            case R.id.cancel_btn:
                dismissQuitDialog();
                break;


            default:
                break;
        }

    }


    /**
     * GATT 状态广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        // Only the connected action does any work; the other three branches are empty.
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final String action = intent.getAction();
            if ("com.samllLovely.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
            {
                // The database and flag updates run on the UI thread, the same thread as the
                // reconnect runnable that also touches these flags.
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Log.e(TAG, "获取服务成功了");
                        // A connection ends the five-second reconnect chain.
                        MyApplication.getInstance().getMainThreadHandler().removeCallbacks(mConnectLastRunnable);
                        BluetoothDevice device = mBleService.getCurrentDevice();
                        DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
                        // Clearing isAraming re-arms disConnect, so the next drop can raise the
                        // loss alert.
                        MyApplication.getInstance().isAraming = false;
                        MyApplication.getInstance().isChangeConnect = false;
                        // Marks the connected device's stored row with status value 1, keyed by
                        // the address found via the service's current device.
                        mDbFactory.update(deviceBean.getAddress(), 1);

                    }
                });
            }
            else if ("com.samllLovely.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))//断开连接
            {


            }
            else if ("com.samllLovely.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))// 在服务发现中，对服务班定通知
            {


            }
            else if ("com.samllLovely.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
            {

            }

        }
    };


    /**
     * One reconnect attempt. It reposts itself for as long as Bluetooth is on and stored addresses
     * exist.
     */
    public class ConnectLastRunnable implements Runnable
    {

        @Override
        public void run()
        {
            // With the adapter off, nothing happens and the chain is not rescheduled, so it stops.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
                mBleService = mApplication.mBleService;
                if (mBleService != null)
                {
                    mBleService.registerBleCallback(IndexActivity.this);
                }
                // Reads every stored LastMac row, but only the first address is used.
                List<LastMac> devices = DatabaseManager.getInstance()
                        .getQueryAll(LastMac.class);
                if (devices.size() > 0)
                {
                    // Setting isAraming before connecting makes disConnect skip the loss alert
                    // while the automatic reconnect is under way.
                    MyApplication.getInstance().isAraming = true;
                    MyApplication.getInstance().isChangeConnect = false;
                    // An unbound service is tried again on the next run.
                    if (mBleService != null)
                    {
                        mApplication.getmBleService().setCallDisConnectListener(true);
                        mApplication.getmBleService().connect(devices.get(0).getAddress(), true, false);
                    }
                    // Reschedules after 5000 ms even when this attempt connected nothing. The
                    // chain ends only via removeCallbacks in the receiver, onClick or onDestroy,
                    // or when a check above fails.
                    MyApplication.getInstance().getMainThreadHandler().postDelayed(this, 1000 * 5);

                }

            }

        }
    }

    @Override
    public void serviceState(int state)
    {

    }

    /**
     * Depends on mBleService having been set by onResume, ConnectLastRunnable or callPhone. The
     * sign is dropped before storing, so -85 is saved as 85. Nothing is stored when the service
     * has no current device.
     */
    @Override
    public void batteryInfo(int batteryInfo)
    {
        BluetoothDevice device = mBleService.getCurrentDevice();

        if (device != null)
        {
            mDbFactory.updateBattery(device.getAddress(), Math.abs(batteryInfo));
        }
    }

    @Override
    public void rssiInfo(int rssiInfo)
    {

    }

    @Override
    public void takePhoto(int state)
    {

    }

    /**
     * State 1 cancels any countdown and sound, marks the device connected and closes an open
     * alert. State 0 marks it disconnected and applies the isChangeConnect handling. State 2 only
     * clears isChangedFail. Any other value is ignored.
     */
    @Override
    public void connectState(int state)
    {
        if (state == 1)//连接
        {
            unSubscribe();
            MyApplication.getInstance().isAraming = true;
            MyApplication.getInstance().isConnected = true;
            MyApplication.getInstance().isChangedFail = false;
            if (alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
                unSubscribe();
            }
        }
        else if (state == 0)
        {
            MyApplication.getInstance().isConnected = false;
            refreshBluetoothAdapter();
        }
        else if (state == 2)
        {
            MyApplication.getInstance().isChangedFail = false;
        }


    }

    /**
     * 倒计时结束时若仍未连接，则弹出丢失报警
     */
    private void CountDownTime(int time)
    {
        MyApplication.getInstance().isAraming = true;
        subscribe = RxCountDown.countdown(time).doOnSubscribe(new Action0()
        {
            @Override
            public void call()
            {
                //在doOnSubscribe前，可以做一些初始化的工作。
            }
        })
                .subscribe(new Subscriber<Integer>()
                {
                    @Override
                    public void onCompleted()
                    {
                        if (!MyApplication.getInstance().isConnected)
                        {
                            LogUtil.e(TAG, "进丢失时");
                            if (PreferencesUtils.getBoolean(IndexActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true))
                            {
                                LogUtil.e(TAG, "丢失时的 = 1111");
                                activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " +
                                        mBleService.mCurrentDeviceName);

                                if (alertDialog != null && !alertDialog.isShowing())
                                {
                                    LogUtil.e(TAG, "丢失时的 = 2222");
                                    alertDialog.show();
                                    // 启动声音
                                    voiceManager.startVoice(-1);
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable2, 15000);
                                }
                                else
                                {
                                    LogUtil.e(TAG, "丢失时的 = 3333");
                                }

                                if (isPause)
                                {
                                    showIntentActivityNotify(getResources().getString(R.string.lose) + " " +
                                            mBleService.mCurrentDeviceName);
                                }
                            }
                            else
                            {
                                LogUtil.e(TAG, "丢失时的 = 4444");
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                    }


                    @Override
                    public void onNext(Integer integer)
                    {
                        if (MyApplication.getInstance().isConnected)
                        {
                            unSubscribe();
                        }
                    }
                });
    }

    /**
     * When isChangeConnect is set, a disconnect or failure is treated as a failed change: the
     * failure flag is set, the service disconnects, the adapter is switched off and the user is
     * told. Otherwise the failure flag is only cleared.
     */
    private void refreshBluetoothAdapter()
    {
        if (MyApplication.getInstance().isChangeConnect)
        {
            MyApplication.getInstance().isChangedFail = true;
            mBleService.disconnect();
            // While the adapter is off, later ConnectLastRunnable runs do nothing and do not
            // reschedule.
            BluetoothAdapter.getDefaultAdapter().disable();
            showDisableBluetooth();
        }
        else
        {
            MyApplication.getInstance().isChangedFail = false;
        }
    }




    /**
     * A single confirm button that only dismisses the dialog; the Bluetooth state is not touched
     * here.
     */
    private void showDisableBluetooth()
    {
        disableBluetoothDialog=new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.disable_bluetooth))
                .setConfirmText(getString(R.string.ok))
                .showCancelButton(false)
                .setConfirmClickListener(new SweetAlertDialog
                        .OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismiss();

                    }

                });
        disableBluetoothDialog.show();
    }



    /**
     * Shared stop path for every alert: it cancels the countdown and silences the sound, skipping
     * either one when it is null.
     */
    private void unSubscribe()
    {
        if (subscribe != null)
        {
            subscribe.unsubscribe();
        }

        if (voiceManager != null)
        {
            // 停止声音
            voiceManager.stopVoice();
        }
    }


    /**
     * Built during activity construction, so its runnables run on the main thread. It carries the
     * alert auto-close timers.
     */
    private Handler handler = new Handler();

    /**
     * Auto-close for the incoming-call alert, posted 28000 ms after that alert shows.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (alertDialog != null)
            {
                alertDialog.dismiss();
            }
            unSubscribe();

        }
    };


    // 定义对话框
    Dialog alertDialog;
    /**
     * One dialog serves both the loss alert and the call alert. Its dismiss listener and its
     * confirm button run the same cleanup, so every way of closing it stops the sound and cancels
     * both auto-close timers.
     */
    private void initAlertDialog(Context context)
    {
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Runs on every dismissal, including those from the timers and from stopCallPhone.
                unSubscribe();
                //如果不是来电就
                if (!isCallPhone)
                {
                    MyApplication.getInstance().isAraming = true;
                }
                alertDialog.dismiss();
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id
                .add_sure_btn);
        // Label text is set right before each show, so it reflects whichever alert is being
        // raised.
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);
        confirmBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                unSubscribe();
                //如果不是来电就
                if (!isCallPhone)
                {
                    MyApplication.getInstance().isAraming = true;
                }
                alertDialog.dismiss();
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });

    }

    /**
     * Refreshes the service reference, then hands off to dialogHandler, whose handleMessage runs
     * on the main thread whatever thread calls this.
     */
    @Override
    public void callPhone()
    {
        mBleService = mApplication.mBleService;
        dialogHandler.sendEmptyMessage(1);//正常的电话报警
    }

    @Override
    public void stopCallPhone()
    {
        dialogHandler.sendEmptyMessage(0);
    }

    // 来电报警的显示与关闭
    Handler dialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName+" "+getResources()
                        .getString(R.string.call_phone));

                if (alertDialog != null && !alertDialog.isShowing())
                {
                    // isCallPhone is set only when the dialog is really shown. The dismiss paths
                    // then leave isAraming unchanged for a call.
                    isCallPhone = true;
                    alertDialog.show();
                    LogUtil.e(TAG, "alertDialog.show()");
                    voiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28000);//到时自动关闭
                }
                else
                {
                    LogUtil.e(TAG, "alertDialog == null && alertDialog.isShowing()");
                }
                // When the screen is paused, a notification carries the same text, since the
                // dialog may not be seen.
                if (isPause)
                {
                    LogUtil.e(TAG, "isPause1111111111111");
                    showIntentActivityNotify(mBleService.mCurrentDeviceName+" "+getResources()
                            .getString(R.string.call_phone));
                }
            }
            else if (msg.what == 0)
            {
                // Dismissing fires the dismiss listener, which also removes both pending timers.
                unSubscribe();
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                }

            }
        }
    };
    /**
     * True after a call alert and false after a loss alert; it decides whether dismissal sets
     * isAraming.
     */
    private boolean isCallPhone;
    VoiceManager voiceManager;
    private TextView activity_edit_info_name_tv;

    /**
     * Auto-close for the loss alert, posted 27000 ms after it shows from disConnect. It leaves
     * isAraming true so no repeat alert follows until a connection or failure clears it.
     */
    private Runnable runnable2 = new Runnable()
    {
        @Override
        public void run()
        {
            if (alertDialog != null)
            {
                alertDialog.dismiss();
            }
            unSubscribe();
            LogUtil.e(TAG, "***************15S自动消失逻辑");
            MyApplication.getInstance().isAraming = true;

        }
    };
    public boolean isPause;

    @Override
    protected void onStop()
    {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }


    /**
     * Raises the loss alert only when neither isChangeConnect nor isAraming is set. isAraming is
     * set at once, so further disconnect callbacks are ignored until the connected broadcast,
     * connectTimeOut or onServicesDiscoverFail clears it. Example: with both flags false the alert
     * shows; a second drop right after does nothing.
     */
    @Override
    public void disConnect()
    {
        if (!MyApplication.getInstance().isChangeConnect && !MyApplication.getInstance().isAraming)
        {
            Log.e(TAG,"进入断开报警-还没开始报警");
            isCallPhone = false;
            MyApplication.getInstance().isAraming = true;
            // The alert toggle defaults to on when the preference was never saved.
            if (PreferencesUtils.getBoolean(IndexActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true))
            {
                LogUtil.e(TAG, "丢失时的 = 1111");
                // Label fallback: with no service, only the loss text is shown. With no stored
                // name, the current device's own name is used.
                if(MyApplication.getInstance().getmBleService() == null){
                    activity_edit_info_name_tv.setText(getResources().getString(R.string.lose));
                }else{
                    if(MyApplication.getInstance().getmBleService().mCurrentDeviceName != null){
                        activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " +
                                MyApplication.getInstance().getmBleService().mCurrentDeviceName);
                    }else{
                        activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " +
                                MyApplication.getInstance().getmBleService().getCurrentDevice().getName());
                    }
                }
                if (alertDialog != null && !alertDialog.isShowing())
                {
                    LogUtil.e(TAG, "丢失时的 = 2222");
                    alertDialog.show();
                    voiceManager.startVoice(-1);
                    // Cancels a pending call-alert timer so it cannot close this loss alert early.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable2, 27000);
                }
                else
                {
                    LogUtil.e(TAG, "丢失时的 = 3333");
                }

                if (isPause)
                {
                    LogUtil.e(TAG, "isPause2222222222222");
                    showIntentActivityNotify(getResources().getString(R.string.lose) + " " +
                            mBleService.mCurrentDeviceName);
                }
            }
        }
    }

    /**
     * Handled like a disconnect. isAraming is then cleared, so a later disConnect can raise the
     * alert.
     */
    @Override
    public void connectTimeOut()
    {
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
    }

    /**
     * Same handling as a connect timeout, for a failed service discovery.
     */
    @Override
    public void onServicesDiscoverFail()
    {
        MyApplication.getInstance().isConnected = false;
        refreshBluetoothAdapter();
        MyApplication.getInstance().isAraming = false;
    }
}
