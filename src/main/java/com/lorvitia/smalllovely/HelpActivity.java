/*
 * Shows a six-page swipeable help guide whose dot indicators follow the current page, and also
 * acts as a BLE callback so that phone-finder and disconnect events raise an alarm dialog with
 * voice. Page changes come from swiping, through onPageSelected, or from tapping a dot, through
 * onClick. Both end in setCurDot, which keeps currentIndex and the one disabled dot in step. BLE
 * callbacks only post message codes to dialogHandler, which fills and shows the shared dialog,
 * starts the voice and schedules timers on handler that stop it. isPause, set by onPause and
 * cleared by onResume, decides whether an alarm also posts a system notification.
 */
package com.lorvitia.smalllovely;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitia.smalllovely.adapter.HelpPagerAdapter;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.GraphicsUtil;
import com.lorvitia.smalllovely.util.GuideUtil;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class HelpActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, BleCallback {

    private static final int FINSH = 100;
    private static final String TAG = HelpActivity.class.getSimpleName();
    private Button title_bar_left_btn;
    private ViewPager mViewPager;
    private HelpPagerAdapter mAdapter;
    private ArrayList<View> views;
    private ImageView[] points;
    private int currentIndex;
    private TextView activity_edit_info_name_tv;
    private MyApplication mApplication;
    private BleService mBleService;
    /**
     * True from onPause until the next onResume; while it is true, dialogHandler also posts a
     * notification for each alarm.
     */
    public boolean isPause;
    Dialog alertDialog;
    NotificationCompat.Builder mBuilder;
    /**
     * Fixed id, so each notification from showIntentActivityNotify replaces the previous one
     * instead of stacking.
     */
    int notifyId = 106;
    VoiceManager voiceManager;
    /**
     * One image per help page; its length sets both the page count and how many dot views are read
     * from the layout, so the ll layout needs at least that many ImageView children.
     */
    private static int[] pics = {R.drawable.help_1, R.drawable.help_2,
            R.drawable.help_3, R.drawable.help_4, R.drawable.help_5,
            R.drawable.help_6
    };
    /**
     * Runs the delayed stop timers runnable and runnable2, apart from dialogHandler, which only
     * handles message codes.
     */
    private Handler handler = new Handler();

    /**
     * Presets the builder with default vibration and the launcher icon; showIntentActivityNotify
     * later overwrites the title, text, ticker and content intent before each notification.
     */
    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText("测试内容")
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))//关联PendingIntent
                .setTicker("测试通知来啦");
        mBuilder.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                .setSmallIcon(R.drawable.ic_launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The service comes from the application object and must already exist here, since it is
        // used without a null check.
        mApplication = (MyApplication) getApplication();
        mBleService = mApplication.mBleService;
        mBleService.registerBleCallback(this);
        setContentView(R.layout.activity_help);
        mApplication.addActivity(this);
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        initNotify();
        // The alarm dialog is built once and reused by every later alarm.
        initAlertDialog(this);
        title_bar_left_btn.setOnClickListener(this);
        GraphicsUtil.initDisplayConfig(this);
        views = new ArrayList<View>();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        Locale locale = getResources().getConfiguration().locale;
        // The language code of the first preferred system locale picks which per-language help
        // views GuideUtil builds.
        String language = getLocale().getLanguage();
        Log.e("系统语言", language);
        views = GuideUtil.getGuideUtilViews(this, pics, "help", language);
        mAdapter = new HelpPagerAdapter(views);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        // Each dot gets its page index as tag, so onClick can map a tapped dot back to a page.
        points = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) ll.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);
            points[i].setTag(i);
        }

        // Start on page 0; the single disabled dot marks the current page.
        currentIndex = 0;
        points[currentIndex].setEnabled(false);
    }

    private Locale getLocale() {
        Locale locale;
        // From Android N the user can list several languages, so the first entry of the default
        // LocaleList is taken; older versions have only Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "" + LocaleList.getDefault().get(0).getLanguage());
            locale = LocaleList.getDefault().get(0);
        } else {
            Log.e(TAG, "" + Locale.getDefault().getLanguage());
            locale = Locale.getDefault();
        }
        return locale;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "onKeyDown");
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
        // Set before super, so any alarm raised from now on also produces a notification.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LogUtil.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        // Registers again on each return to the front, so BLE events keep reaching this activity.
        if (mBleService != null) {
            mBleService.registerBleCallback(this);
        }
        isPause = false;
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
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the dots use this listener, so any other view here is a dot
        // whose tag holds its Integer page index.
        if (v.getId() == R.id.title_bar_left_btn) {
            finish();
        } else {
            int position = (Integer) v.getTag();
            // Moving the pager fires onPageSelected, which may already update the dot; the
            // equality check in setCurDot makes the second call a no-op.
            setCurView(position);
            setCurDot(position);
        }
    }

    /**
     * 设置当前第几页
     */
    private void setCurView(int position) {
        // Out-of-range indexes are ignored rather than passed to the pager.
        if (position < 0 || position >= pics.length) {
            return;
        }
        mViewPager.setCurrentItem(position);
    }

    /**
     * Moves the disabled marker from the old dot to the new one. For example, with currentIndex 0
     * and position 2, dot 2 is disabled, dot 0 is re-enabled and currentIndex becomes 2.
     * Out-of-range positions and the current page change nothing.
     */
    private void setCurDot(int position) {
        if (position < 0 || position > pics.length - 1 || currentIndex == position) {
            return;
        }
        points[position].setEnabled(false);
        points[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the dots through here, which keeps indicator and page in sync.
        setCurDot(position);
    }

    private void initAlertDialog(Context context) {

        final VoiceManager voiceManager = VoiceManager.getInstance(context);
        // One dialog with a custom style and layout; its name text view is kept in a field so
        // dialogHandler can rewrite the message before each show.
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);
        // Confirm stops the voice, closes the dialog and cancels both pending timers.
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VoiceManager.stopVoice();
                alertDialog.dismiss();
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });
    }

    /**
     * Timeout for the call alarm: posted 28 seconds after the dialog appears, it closes the dialog
     * and stops the voice unless the confirm button removed it first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            alertDialog.dismiss();
            VoiceManager.stopVoice();
        }

    };
    /**
     * Message codes: 1 starts the call alarm, 0 ends it, and 4 starts the lost-device alarm. BLE
     * callbacks send these codes instead of touching views, so the dialog work runs on this
     * handler's thread.
     */
    Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // The text is refreshed even when the dialog is already open, so a repeat request
                // updates the name without showing a second dialog.
                activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                if (alertDialog != null && !alertDialog.isShowing()) {

                    alertDialog.show();
                    voiceManager = VoiceManager.getInstance(HelpActivity.this);
                    VoiceManager.startVoice(-1);
                    // Removing the pending timeout before posting it again leaves only one
                    // 28-second timer, measured from the latest show.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28 * 1000);
                }
                // While paused, a notification is posted on every request, even if the dialog was
                // already showing.
                if (isPause) {
                    showIntentActivityNotify(mBleService.mCurrentDeviceName + " " + getResources().getString(R.string.call_phone));
                }
            } else if (msg.what == 0) {
                // voiceManager is only assigned when dialogHandler shows an alarm, so a stop
                // request that arrives before any alarm in this activity does nothing.
                if (voiceManager != null) {

                    alertDialog.dismiss();
                    VoiceManager.stopVoice();
                }
            } else if (msg.what == 4) {
                // Lost-device alarms follow the ANITLOAT_ONOFF preference, which counts as on when
                // it was never stored.
                if (PreferencesUtils.getBoolean(HelpActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true)) {
                    activity_edit_info_name_tv.setText(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
                    if (alertDialog != null && !alertDialog.isShowing()) {

                        alertDialog.show();
                        voiceManager = VoiceManager.getInstance(HelpActivity.this);
                        VoiceManager.startVoice(-1);
                        handler.removeCallbacks(runnable);
                        // This path schedules runnable2, which stops only the voice after 15
                        // seconds; the dialog stays until the confirm button or a reconnect in
                        // connectState closes it.
                        handler.postDelayed(runnable2, 15 * 1000);
                    }
                    if (isPause) {
                        showIntentActivityNotify(getResources().getString(R.string.lose) + " " + mBleService.mCurrentDeviceName);
                    }
                }

            }
        }
    };
    /**
     * Stops the voice but leaves the dialog open.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            VoiceManager.stopVoice();
        }

    };

    @Override
    public void connectState(int state) {
        // State 1 marks the app connected and ends any alarm still on screen. State 0 marks it
        // disconnected and raises the lost alarm unless isChangeConnect is set. Other values are
        // ignored.
        if (state == 1) {
            MyApplication.getInstance().isConnected = true;
            MyApplication.getInstance().isChangedFail = false;
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                VoiceManager.stopVoice();
            }

        } else if (state == 0) {
            MyApplication.getInstance().isConnected = false;
            if (!MyApplication.getInstance().isChangeConnect) {

                dialogHandler.sendEmptyMessage(4);
            }
        }

    }

    @Override
    public void disConnect() {
    }

    @Override
    public void callPhone() {
        // Call requests and their cancellation only post codes 1 and 0 to dialogHandler.
        dialogHandler.sendEmptyMessage(1);
    }

    @Override
    public void stopCallPhone() {
        dialogHandler.sendEmptyMessage(0);
    }

    @Override
    public void takePhoto(int state) {
    }

    @Override
    public void serviceState(int state) {
        // Clears both flags whatever state is reported.
        MyApplication.getInstance().isAraming = false;
        MyApplication.getInstance().isChangeConnect = false;

    }

    @Override
    public void connectTimeOut() {
        // A timeout leaves the same flags as a failed connection but raises no alarm.
        MyApplication.getInstance().isConnected = false;
        MyApplication.getInstance().isChangedFail = false;

    }

    @Override
    public void batteryInfo(int batteryInfo) {

    }

    @Override
    public void rssiInfo(int rssiInfo) {

    }

    @Override
    public void onServicesDiscoverFail() {
        MyApplication.getInstance().isConnected = false;
        MyApplication.getInstance().isChangedFail = false;

    }

    @Override
    public void showIntentActivityNotify(String info) {
        // Reuses the preset builder, so vibration, icon and priority carry over while the text and
        // target change on each call.
        mBuilder.setAutoCancel(true)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setContentText(info)
                .setTicker(getResources().getString(R.string.click_jump));
        Intent resultIntent = new Intent(this, SearchActivity.class);

        // Tapping opens SearchActivity; SINGLE_TOP reuses it when it is already on top instead of
        // stacking a copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent, updated in place on
        // each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }

}
