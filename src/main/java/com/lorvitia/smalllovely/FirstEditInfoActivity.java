/*
 * Lets the user set the name and a round icon for the device whose MAC arrives in the "address"
 * extra, loading both from DbFactory and writing them back when the right title button is tapped.
 * Tapping the icon opens an action sheet; camera and album results both go through the system
 * crop, which returns a 240x240 bitmap that is framed, shown and saved as a PNG named after the
 * address. The activity also registers as the BleService callback: call, stop and disconnect
 * events go through dialogHandler to a shared alarm dialog with voice playback, delayed stop
 * timers and a notification while paused. Saved results are published in static fields.
 */
package com.lorvitia.smalllovely;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DbFactory;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PhotoUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.view.ActionSheet;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首次设置设备信息
 */
public class FirstEditInfoActivity extends BaseActivity implements ActionSheet.ActionSheetListener,
        View.OnClickListener,BleCallback {

    /**
     * Static fields set by updateDeviceInfo after a successful save; isNeedEditName is reset to
     * false in onCreate.
     */
    public static String editAddress;
    public static String editName;
    private static final String TAG = FirstEditInfoActivity.class.getSimpleName();

    private Button title_bar_right_btn;
    private Button title_bar_left_btn;
    private ImageView mDeviceIv;
    private EditText mDeviceNameTv;

    /**
     * Timestamped camera output file, deleted once a crop result returns.
     */
    private File mFile = new File("");
    /**
     * Stays empty unless a crop result has been saved, so updateDeviceInfo then writes an empty
     * icon path.
     */
    private String picPath = "";

    /**
     * Request codes are distinct so onActivityResult can tell camera, album and crop results
     * apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000;
    private static final int ALBUM_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    private static int PHOTO_REQUEST_CUT = 1002;
    private static String DATA_TYPE = "image/*";

    /**
     * Camera shots go to a subfolder; cropped icons are saved directly in PIC_PATH.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory() + "/small_lovely/Camera");
    private static final String PIC_PATH = Environment
            .getExternalStorageDirectory() + "/small_lovely/";

    /**
     * Square crop size and corner radius used when framing the cropped bitmap.
     */
    private static final int ICON_SIZE = 240;
    private static final int ICON_RAIDUS = 16;
    private MyApplication mApplication;
    private DbFactory mDbFactory;
    private BleService mBleService;
    private TextView activity_edit_info_name_tv;
    /**
     * Runs the alarm stop timers; dialogHandler only dispatches BLE events.
     */
    private Handler handler = new Handler();



    public static boolean isNeedEditName = false;

    String activity;
    String address;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The BLE service and database come from the application object and are shared with other
        // screens.
        mApplication = (MyApplication) getApplication();
        mBleService = mApplication.mBleService;
        isNeedEditName = false;
        initNotify();
        initAlertDialog(this);
        // Registered before the layout is set; onRestart registers again.
        mBleService.registerBleCallback(this);
        mDbFactory = mApplication.mDbFactory;
        Intent intent = getIntent();
        activity = intent.getStringExtra("activity");
        // address must be read before initView, which looks up the device by it.
        address = intent.getStringExtra("address");
        setContentView(R.layout.activity_edit_info);;
        initView();
        mApplication.addActivity(this);//添加到Activity管理列表
    }

    /**
     * Shows the stored name, and the stored icon only when its path is non-empty, then wires the
     * three clickable views to onClick.
     */
    public void initView() {
        title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        mDeviceIv = (ImageView) findViewById(R.id.activity_edit_info_device_iv);
        mDeviceNameTv = (EditText) findViewById(R.id.activity_edit_info_name_et);

        DeviceBean deviceBean ;
        deviceBean = mDbFactory.selectDevice(address);

        String name = deviceBean.getName();
        mDeviceNameTv.setText(name);

        if(deviceBean.getIcon_path() != null && deviceBean.getIcon_path().length() > 0){
            Bitmap image = PhotoUtil.getRoundedBitmap(deviceBean.getIcon_path());
            mDeviceIv.setImageBitmap(image);
        }

        title_bar_left_btn.setOnClickListener(this);
        title_bar_right_btn.setOnClickListener(this);
        mDeviceIv.setOnClickListener(this);
    }

    // 判断是否存在sd卡
    public boolean hasSdcard() {
        // Treats external storage as present when its root path is a directory.
        if (Environment.getExternalStorageDirectory().isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    // 通过系统album来获取到我们的图片，并设置相应的图片格式为image/*
    public void doGetPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(DATA_TYPE);
        startActivityForResult(intent, ALBUM_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // 拍摄图片后存放在拍摄文件目录下
    public void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without external storage no EXTRA_OUTPUT is set, so uri keeps its old value and the crop
        // step runs only if uri is non-null.
        if (hasSdcard()) {
            PHOTO_DIR.mkdirs();
            mFile = new File(PHOTO_DIR, getPhotoFileName());
            uri = Uri.fromFile(mFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Extra keys passed to the camera app as they stand; apps that do not know them ignore
            // them.
            intent.putExtra("camerasensortype", 1);
            intent.putExtra("autofocus", true);
        }
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // 获取时间命名的照片地址
    public String getPhotoFileName() {
        Log.i(TAG, "getPhotoFileName");
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal, so a shot at 09:30:00 gets IMG_ plus the date, then
        // _093000.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss"); // 照片命名
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode
                + " resultCode : " + resultCode);
        // Camera results carry no URI in data, so the crop uses the URI stored in doTakePhoto.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                && resultCode == RESULT_OK) {
            if (uri != null) {
                crop(uri);        // 直接打开裁剪过的图片
            }
        } else if (requestCode == ALBUM_IMAGE_ACTIVITY_REQUEST_CODE
                && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // picPath is set only once the crop returns data; the raw URI path is not a file.
            Log.d(TAG, "get photo imageUri: " + imageUri.getPath());
            crop(imageUri);           // 直接打开裁剪过的图片
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                Bitmap temp = PhotoUtil.createFramedPhoto(ICON_SIZE,
                        ICON_SIZE, (Bitmap) bitmap, ICON_RAIDUS);
                mDeviceIv.setImageBitmap(temp);

                // Colons are stripped for the file name: AA:BB:CC:DD:EE:FF becomes
                // AABBCCDDEEFF.png under PIC_PATH.
                String temp_address = address.replaceAll(":","");
                picPath = PIC_PATH + temp_address + ".png";
                // 把图片保存到指定的路径下面
                saveBitmap(temp_address + ".png", PIC_PATH, temp);
            }

            try {
                mFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 保存图片
    public void saveBitmap(String picName, String picPath, Bitmap image) {
        Log.e(TAG, "saveBitmap");
        File folderFile = new File(picPath);
        // 不存在就创建
        if (!folderFile.exists()) {
            folderFile.mkdir();
            Log.i(TAG, "make dir");
        }
        File f = new File(picPath, picName);
        // 存在就删除
        if (f.exists()) {
            f.delete();
        }
        try {
            // Exceptions are only logged, so a failed write still leaves picPath set by the
            // caller.
            FileOutputStream out = new FileOutputStream(f);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "have been saved!");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    // 获取图片的绝对路径，并存放在头像处
    public void updateImage(Uri imageUri) {
        // find the photo path
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(imageUri,
                filePathColumns, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
        cursor.moveToFirst();
        String picPath = cursor.getString(columnIndex);
        cursor.close();
        Log.d(TAG, "photo path: " + picPath);

        // 把原图显示到头像处
        mDeviceIv.setImageURI(imageUri);
    }

    // 裁剪图片的剪切方法
    private void crop(Uri uri) {
        // Uses the camera app's crop action; return-data true makes the small result come back as
        // the "data" extra that onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, DATA_TYPE);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//设置输出格式
        intent.putExtra("noFaceDetection", false);// 人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    // menu
    public void showActionSheet() {
        // Button order sets the indexes seen in onOtherButtonClick: take photo is 0 and album is
        // 1.
        ActionSheet
                .createBuilder(this, this.getSupportFragmentManager())
                .setCancelButtonTitle(
                        this.getResources().getString(R.string.cancel))
                .setOtherButtonTitles(
                        this.getResources().getString(
                                R.string.edit_info_take_new_photo_label),
                        this.getResources().getString(
                                R.string.edit_info_get_album_label))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // 分别对应start的position的下标
        if (index == 0) {
            doTakePhoto();
        } else if (index == 1) {
            doGetPhoto();
        }
    }

    // 最终保存也可以根据MAC地址来存放和读取
    public void updateDeviceInfo() {
        // The current device is only used in the log line below.
        BluetoothDevice device = mBleService.getCurrentDevice();
        String deviceName = mDeviceNameTv.getText().toString().trim();
        // Whitespace is trimmed, so a name of only spaces counts as empty and the screen stays
        // open.
        if (TextUtils.isEmpty(deviceName)) {
            Toast.makeText(this, getString(R.string.name_null),
                    Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.i(TAG, "device != null===" + (device != null));
            // Updates the row for this address with the trimmed name and picPath.
            mDbFactory.update(address,mDeviceNameTv.getText().toString().trim(),picPath);

            isNeedEditName = true;
            editName =  deviceName;
            editAddress = address;
            finish();
        }
    }

    @Override
    protected void onPause() {
        // isPause decides whether alarms also post a notification; onRestart clears it.
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity; later handler
        // messages see null.
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onRestart() {

        mBleService.registerBleCallback(this);
        isPause = false;
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // The image tap opens the action sheet only when isCameraOpened returns true, and the
        // theme is set first so the sheet uses that style.
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.title_bar_right_btn:
                updateDeviceInfo();
                break;
            case R.id.activity_edit_info_device_iv:
                if (isCameraOpened()) {
                    this.setTheme(R.style.ActionSheetStyleIOS7);
                    showActionSheet();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void serviceState(int state) {
        // Clears both application flags whatever state is reported.
        MyApplication.getInstance().isAraming = false;
        MyApplication.getInstance().isChangeConnect = false;
    }

    @Override
    public void batteryInfo(int batteryInfo) {


    }

    @Override
    public void rssiInfo(int rssiInfo) {

    }

    @Override
    public void takePhoto( int state) {


    }


    Dialog alertDialog;

    /**
     * Builds the alarm dialog once per activity; its confirm button stops the voice, closes the
     * dialog and cancels both pending stop timers.
     */
    private void initAlertDialog(Context context) {
        final VoiceManager voiceManager = VoiceManager.getInstance(context);
        alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceManager.stopVoice();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                handler.removeCallbacks(runnable);
                handler.removeCallbacks(runnable2);
            }
        });

    }


    /**
     * Posted 28 s after a call alarm starts; closes the dialog and stops the voice.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            VoiceManager.stopVoice();

        }
    };

    /**
     * Posted 15 s after a loss alarm starts; stops only the voice, leaving the dialog open.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            VoiceManager.stopVoice();
        }
    };


    @Override
    public void connectState(int state) {
        // State 1 marks the link connected and closes any alarm still showing; state 0 marks it
        // disconnected.
        if(state == 1){
            MyApplication.getInstance().isConnected = true;
            MyApplication.getInstance().isChangedFail = false;
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.dismiss();
                VoiceManager.stopVoice();
            }

        }else if(state == 0){
            MyApplication.getInstance().isConnected = false;

            // No loss alarm is raised while isChangeConnect is set.
            if(!MyApplication.getInstance().isChangeConnect){
                dialogHandler.sendEmptyMessage(4);
            }
        }
    }


    @Override
    public void disConnect() {

    }

    /**
     * Runs BLE events on the main thread so the dialog and text view can be updated: 1 comes from
     * callPhone, 0 from stopCallPhone and 4 from a disconnect.
     */
    Handler dialogHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName+" "+getResources().getString(R.string.call_phone));

                // Voice and the timer start only when the dialog was not showing, so repeated
                // calls do not restart them; removeCallbacks first keeps only one timer pending.
                if(alertDialog != null && !alertDialog.isShowing()){
                    alertDialog.show();
                    voiceManager = VoiceManager.getInstance(FirstEditInfoActivity.this);
                    VoiceManager.startVoice(-1);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 28000);
                }
                if(isPause)
                    showIntentActivityNotify(mBleService.mCurrentDeviceName+" "+getResources().getString(R.string.call_phone));
            }
            else if(msg.what == 0){
                // Checks voiceManager, so a stop request before any alarm has started does
                // nothing; alertDialog is null after onDestroy, when only the voice stops.
                if(voiceManager != null){
                    if(alertDialog != null)
                        alertDialog.dismiss();
                    VoiceManager.stopVoice();
                }
            }
            else if(msg.what == 4){

                // The loss alarm depends on a stored preference that defaults to true.
                if(PreferencesUtils.getBoolean(FirstEditInfoActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true)){

                    activity_edit_info_name_tv.setText(getResources().getString(R.string.lose)+" "+mBleService.mCurrentDeviceName);

                    // Clears the pending call timer, then schedules the 15 s voice stop.
                    if(alertDialog != null && !alertDialog.isShowing()){
                        alertDialog.show();
                        voiceManager = VoiceManager.getInstance(FirstEditInfoActivity.this);
                        VoiceManager.startVoice(-1);
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable2, 15000);
                    }

                    if(isPause)
                        //判断没找到
                        showIntentActivityNotify(getResources().getString(R.string.lose)+" "+mBleService.mCurrentDeviceName);

                }

            }


        }

    };

    /**
     * Set when an alarm starts; the stop message needs it to be non-null.
     */
    VoiceManager voiceManager;
    NotificationCompat.Builder mBuilder;
    /**
     * A fixed id, so each new alert replaces the previous notification.
     */
    int notifyId = 107;
    public boolean isPause;
    /**
     * Creates the shared builder with defaults; showIntentActivityNotify overwrites title, text,
     * ticker and content intent before each post.
     */
    private void initNotify(){
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("\u5a34\ufffd\u7487\ufffd\ufffd\ufffd\u7039\ufffd")
                .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
                .setTicker("\u5a34\ufffd\u7487\ufffd\ufffd\ufffd\ufffd\u30e6\ufffd\u30e5\ufffd\ufffd")//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE)//使用默认的振动效果
                .setSmallIcon(R.drawable.ic_launcher);

    }


    @Override
    public void showIntentActivityNotify(String info){

        // Auto-cancel removes the notification when tapped; tapping opens SearchActivity with
        // FLAG_ACTIVITY_SINGLE_TOP.
        mBuilder.setAutoCancel(true)//点击后让通知将消失
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(info)
                .setTicker(getResources().getString(R.string.click_jump));//通知首次出现在通知栏，带上升动画效果的
        Intent resultIntent = new Intent(this,SearchActivity.class);
        resultIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notifyId, mBuilder.build());
    }


    @Override
    public void callPhone() {
        // BLE callbacks only post messages; all UI work happens in dialogHandler.
        dialogHandler.sendEmptyMessage(1);
    }

    @Override
    public void stopCallPhone() {
        dialogHandler.sendEmptyMessage(0);
    }


    @Override
    public void connectTimeOut() {

        // Timeout and failed service discovery both leave the device marked disconnected and clear
        // isChangedFail.
        MyApplication.getInstance().isConnected = false;
        MyApplication.getInstance().isChangedFail = false;
    }


    @Override
    public void onServicesDiscoverFail() {

        MyApplication.getInstance().isConnected = false;
        MyApplication.getInstance().isChangedFail = false;
    }
}
