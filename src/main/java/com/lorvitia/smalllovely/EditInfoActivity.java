/*
 * Screen for editing a Bluetooth device's stored name and icon. onCreate takes the BLE service and
 * database from MyApplication, builds the alert dialog, registers itself as the BLE callback, and
 * initView loads the saved name and icon. Tapping the icon offers the camera or the album; either
 * result is cropped to a square, framed, saved as a PNG named after the device address, and
 * remembered in picPath. The right title button writes the name and picPath to the database. BLE
 * callbacks post messages to dialogHandler, which shows a shared dialog with looping voice for
 * call or lost-device alerts and stops it later through delayed runnables.
 */
package com.lorvitia.smalllovely;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditInfoActivity extends BaseActivity implements ActionSheet.ActionSheetListener, View.OnClickListener, BleCallback {

	private static final String TAG = EditInfoActivity.class.getSimpleName();
	
	private BleService mBleService;
	
	private Button title_bar_right_btn, title_bar_left_btn;
	
	private ImageView mDeviceIv;
	
	private EditText mDeviceNameTv;
	
	private DbFactory mDbFactory;
	
	private MyApplication mApplication;
	
	/**
	 * Square edge in pixels, used both for the crop output and for the framed bitmap.
	 */
	private static final int ICON_SIZE = 240;
	
	/**
	 * Corner radius passed to PhotoUtil.createFramedPhoto.
	 */
	private static final int ICON_RAIDUS = 16;
	
	/**
	 * Camera capture target, replaced in doTakePhoto and deleted after every crop result.
	 */
	private File mFile = new File("");
	
	/**
	 * Icon path written to the database on save; it is filled from the stored icon in initView or
	 * from a new crop, and stays "" when neither happens.
	 */
	private String picPath = "";
	
	//请求相机
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000;
	
	//剪切
	private static int PHOTO_REQUEST_CUT = 1002;
	
	//请求相册
    private static final int ALBUM_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    
    //数据类型
	private static String DATA_TYPE = "image/*";
	
	//调用照相机返回图片文件
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()+"/" +
			"small_lovely/Camera");
	
	//图片文件夹
	private static final String PIC_PATH = Environment.getExternalStorageDirectory()+"/" +
			"small_lovely/";
	
	/**
	 * Reset on every onCreate. A rename saved with no connected device goes to
	 * FirstEditInfoActivity's fields, which SearchActivity reads.
	 */
	public static boolean isNeedEditName = false;
	public static String editName;
	String activity;
	
	/**
	 * True from onPause until onRestart; while true, alerts also raise a notification through
	 * showIntentActivityNotify.
	 */
	public boolean isPause;
	/**
	 * Capture output URI; it is set only when external storage is present, and onActivityResult
	 * crops only when it is non-null.
	 */
	Uri uri;
	/**
	 * Assigned when an alert is shown and used by runnable and runnable2 to stop the voice.
	 */
	VoiceManager voiceManager;
	 /**
	  * Runs the delayed runnable and runnable2 that end an alert.
	  */
	 private Handler handler = new Handler();
	/**
	 * Device address from the "address" extra, overwritten after initView by the connected
	 * device's address; later saves and the icon file name use it.
	 */
	String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) getApplication();
		mBleService = mApplication.mBleService;
		isNeedEditName = false;
		// The dialog and its text view must exist before registering the callback, because a
		// callback can post an alert message straight away.
		initAlertDialog(this);
		mBleService.registerBleCallback(this);
		mDbFactory = mApplication.mDbFactory;
		Intent intent = getIntent();
		activity = intent.getStringExtra("activity");
		address = intent.getStringExtra("address");
		setContentView(R.layout.activity_edit_info);
		initView();
		// initView has already run; it reads the connected device itself, so this override only
		// affects later saves and the crop file name.
		if (mBleService.getCurrentDevice() != null) {
			address = mBleService.getCurrentDevice().getAddress();
		}
		mApplication.addActivity(this);
	}
	
	/**
	 * Loads the saved name and icon from the database. With a connected device its address is
	 * used, otherwise the "address" extra. selectDevice must return a non-null bean for either
	 * address.
	 */
	public void initView() {
		title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
		title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
		mDeviceIv = (ImageView) findViewById(R.id.activity_edit_info_device_iv);
		mDeviceNameTv = (EditText) findViewById(R.id.activity_edit_info_name_et);
		// All three branches load the same way and differ only in the address: the connected
		// device's, or else the extra. The last branch also skips the mDbFactory null check.
		if (mBleService != null) {
			BluetoothDevice device = mBleService.getCurrentDevice();
			if (device != null) {
				if (mDbFactory != null) {
					DeviceBean mDeviceBean = mDbFactory.selectDevice(device
							.getAddress());
					String name = mDeviceBean.getName();
					mDeviceNameTv.setText(name);
					// picPath is taken from the stored icon so that saving without a new photo
					// keeps the old icon.
					if (mDeviceBean.getIcon_path() != null && mDeviceBean.getIcon_path().length() > 0) {
						Bitmap image = PhotoUtil.getRoundedBitmap(mDeviceBean.getIcon_path());
						picPath = mDeviceBean.getIcon_path();
						mDeviceIv.setImageBitmap(image);
					}
				}
			} else {
				if (mDbFactory != null) {
					DeviceBean mDeviceBean = mDbFactory.selectDevice(address);
					String name = mDeviceBean.getName();
					mDeviceNameTv.setText(name);
					if (mDeviceBean.getIcon_path() != null && mDeviceBean.getIcon_path().length() > 0) {
						Bitmap image = PhotoUtil.getRoundedBitmap(mDeviceBean.getIcon_path());
						picPath = mDeviceBean.getIcon_path();
						mDeviceIv.setImageBitmap(image);
					}
				}
			}
		} else {
			DeviceBean mDeviceBean = mDbFactory.selectDevice(address);
			String name = mDeviceBean.getName();
			mDeviceNameTv.setText(name);
			if (mDeviceBean.getIcon_path() != null && mDeviceBean.getIcon_path().length() > 0) {
				Bitmap image = PhotoUtil.getRoundedBitmap(mDeviceBean.getIcon_path());
				picPath = mDeviceBean.getIcon_path();
				mDeviceIv.setImageBitmap(image);
			}
		}
		title_bar_left_btn.setOnClickListener(this);
		title_bar_right_btn.setOnClickListener(this);
		mDeviceIv.setOnClickListener(this);
	}
	
	public boolean hasSdcard(){
		// True only when the external storage root exists as a directory.
		return Environment.getExternalStorageDirectory().isDirectory();
	}
	
	public void doGetPhoto() {
		// Without CAMERA permission, both permissions are requested under code 1000 and the picker
		// is not opened, so the user must tap again once access is granted.
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Permission code 1000 matches the capture request code, but permission results reach
			// onRequestPermissionsResult and activity results reach onActivityResult, so they stay
			// apart.
			MPermissions.requestPermissions(EditInfoActivity.this, 1000, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(DATA_TYPE);
			startActivityForResult(intent, ALBUM_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
	
	public void doTakePhoto() {
		// The same pattern as doGetPhoto, keyed on WRITE_EXTERNAL_STORAGE.
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			MPermissions.requestPermissions(EditInfoActivity.this, 1000, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without storage no EXTRA_OUTPUT is set and uri keeps its previous value.
			if (hasSdcard()) {
				PHOTO_DIR.mkdirs();
				// The name comes from getPhotoFileName, for example IMG_ followed by
				// yyyyMMdd_HHmmss and .jpg.
				mFile = new File(PHOTO_DIR, getPhotoFileName());
				uri = Uri.fromFile(mFile);
				//指定照片保存路径（SD卡）
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("camerasensortype", 1); 
				intent.putExtra("autofocus", true);
			}
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
	
	
	@Override
	@PermissionGrant(1000)
	public void requestSdcardSuccess() {
		Toast.makeText(this, "GRANT ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	@PermissionDenied(1000)
	public void requestSdcardFailed() {
		Toast.makeText(this, "DENY ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// MPermissions passes the result to the proxy, which calls the annotated grant or denial
		// method.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	public String getPhotoFileName() {
		Log.i(TAG, "getPhotoFileName");
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, and the name has one-second resolution, so two
		// captures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
		
		// A successful capture crops the file written to uri.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){  
        	//拍照
        	if (uri != null) {
        		crop(uri);
        	}
            
        } else if (requestCode == ALBUM_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){  
        	//相册
        	if(data==null) { 
                return; 
            } 
        	Uri imageUri = data.getData();
			Log.d(TAG, "get photo imageUri: " + imageUri.getPath());
        	crop(imageUri);
        	
        }else if (requestCode == PHOTO_REQUEST_CUT){
        	//剪切
        	
            if(data != null){ 
            	// The bitmap comes back in the "data" extra because crop asked for return-data.
            	Bitmap bitmap = data.getParcelableExtra("data"); 
				Bitmap temp = PhotoUtil.createFramedPhoto(ICON_SIZE, ICON_SIZE, bitmap, ICON_RAIDUS);
                mDeviceIv.setImageBitmap(temp); 
                // Colons are stripped for the file name, so "12:34:56:78:9A:BC" becomes PIC_PATH +
                // "123456789ABC.png"; a new icon for the same device overwrites the same file, and
                // it reaches the database only when the user saves.
                String tempAddress = address.replaceAll(":", "");
				picPath = PIC_PATH + tempAddress + ".png";
                  
                saveBitmap(tempAddress+".png", PIC_PATH, temp);
            
            } 
            
            // Removes the capture file now that the cropped bitmap has been kept.
            try {
        		mFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	public void saveBitmap(String picName, String picPath, Bitmap image) {
		// Saves a bitmap as a PNG in the given folder, replacing any existing file of the same
		// name.
		Log.e(TAG, "saveBitmap");
		File folderFile = new File(picPath);
		if (!folderFile.exists()) {
			// mkdir creates only the last folder level; PIC_PATH sits directly under the storage
			// root, so one level is enough.
			folderFile.mkdir();
			Log.i(TAG, "make dir");
		}
		File f = new File(picPath, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 90 has no effect on the output.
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
	
	public void updateImage(Uri imageUri) {
		
		String[] filePathColumns = {MediaStore.Images.Media.DATA};
        // Looks up the file path for the URI in the MediaStore DATA column and only logs it.
        Cursor c = getContentResolver().query(imageUri, filePathColumns, null, null, null);
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(filePathColumns[0]);
        // This local picPath hides the field, so the field is left unchanged.
        String picPath = c.getString(columnIndex);

        c.close();
        
        Log.d(TAG, "photo path: " + picPath);
  
        mDeviceIv.setImageURI(imageUri);
	}
	
	 /** 
     * 裁剪图片方法实现 
     * @param uri 
     */  
    private void crop(Uri uri) {  
        
        // Asks a crop activity for a 1:1 image of ICON_SIZE pixels, returned as a bitmap extra
        // rather than a file; the result arrives in onActivityResult under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, DATA_TYPE);
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", ICON_SIZE);  
        intent.putExtra("outputY", ICON_SIZE);  
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", false);  
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
    }  
	
	/**
	 * 显示ActionSheet
	 */
	public void showActionSheet() {
		// Button index 0 is "take new photo" and index 1 is the album, which is how
		// onOtherButtonClick maps them.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle(getResources().getString(R.string.cancel))
			.setOtherButtonTitles(
					getResources().getString(R.string.edit_info_take_new_photo_label), 
					getResources().getString(R.string.edit_info_get_album_label))
			.setCancelableOnTouchOutside(true)
			.setListener(this)
			.show();
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        
        if (index == 0) {
        	//拍照
        	doTakePhoto();
        }else if (index == 1) {
        	//相册
        	doGetPhoto();
        }
		
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	
	public void updateDeviceInfo() {
		// An empty trimmed name only shows a toast and leaves the screen open.
		BluetoothDevice device = mBleService.getCurrentDevice();
		String deviceName = mDeviceNameTv.getText().toString().trim();
        if (TextUtils.isEmpty(deviceName)) {
        	Toast.makeText(this, getString(R.string.name_null), Toast.LENGTH_SHORT).show();
        } else {
        	LogUtil.i(TAG, "device != null===" + (device != null));
        	// When connected, the name is sent to the device, stored under the device's address,
        	// and copied into the service. Otherwise it is stored under the extra address and
        	// handed to FirstEditInfoActivity's static fields.
        	if (device != null) {
				mBleService.editTagName(deviceName);
				mDbFactory.update(device.getAddress(), mDeviceNameTv.getText().toString().trim(), picPath);
				mBleService.mCurrentDeviceName = deviceName;
			} else {
				mDbFactory.update(address, mDeviceNameTv.getText().toString().trim(), picPath);
				FirstEditInfoActivity.isNeedEditName = true;
				FirstEditInfoActivity.editName = deviceName;
				FirstEditInfoActivity.editAddress = address;
			}
			finish();
        }
	}

	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}
	@Override
	protected void onRestart() {
		// Registers this activity as the BLE callback again when it returns to the foreground.
		mBleService.registerBleCallback(this);
		isPause = false;
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared dialog and cancels the pending 28-second dismissal.
		alertDialog.dismiss();
		alertDialog =null;
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_btn:
			finish();
			break;
			
		case R.id.title_bar_right_btn:
			updateDeviceInfo();
			break;
			
		case R.id.activity_edit_info_device_iv:
			if (isCameraOpened()) {
				// The theme is set before the sheet is built so that the sheet uses the iOS 7
				// style.
				setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void connectState(int state) {
		// State 1 means connected: the failure flags are cleared and any showing alert is closed
		// along with its voice. State 0 raises the lost alert unless a connection change is in
		// progress.
		if (state == 1) {
			MyApplication.getInstance().isConnected = true;
			MyApplication.getInstance().isChangedFail=false;
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				VoiceManager.stopVoice();
			}
		} else if (state == 0) {
			MyApplication.getInstance().isConnected = false;
			if (!MyApplication.getInstance().isChangeConnect) {
				// The alert goes through dialogHandler so that its UI work runs on the thread that
				// created the activity.
				dialogHandler.sendEmptyMessage(4);
			}
		}
		
	}

	@Override
	public void serviceState(int state) {
		// Clears both flags whatever the state value is.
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
	public void takePhoto(int state) {
		
	}
	
	Dialog alertDialog;
	
	  
	private void initAlertDialog(Context context) {
		// This local manager is used by the confirm button and is separate from the voiceManager
		// field.
		final VoiceManager voiceManager = VoiceManager.getInstance(context);
		alertDialog = new Dialog(context, R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        // The dialog's own text view, reused by handleMessage for both alert texts.
        activity_edit_info_name_tv = (TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				voiceManager.stopVoice();
				alertDialog.dismiss();
				// Cancels the 28-second call timeout and the lost alert's voice stop.
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnable2);
				
			}
		});
        
	}
	private TextView activity_edit_info_name_tv;
	   @Override
	    public void callPhone() {
		   // Message 1 shows the call alert and message 0 stops it; both are handled in
		   // dialogHandler.
		   dialogHandler.sendEmptyMessage(1);
	    }
	   
	   @Override
	    public void stopCallPhone() {
		   dialogHandler.sendEmptyMessage(0);
	    }
	   Handler dialogHandler = new Handler() {
		   public void handleMessage(Message msg){
			   // Message 1 sets the call text, shows the dialog only when it is hidden, loops the
			   // voice, and restarts the 28-second runnable that closes the alert. A notification
			   // is added while the activity is paused.
			   if (msg.what==1) {
				   activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName+" "+getResources().getString(R.string.call_phone));
				   if (alertDialog != null && ! alertDialog.isShowing()) {
					   alertDialog.show();
					   voiceManager = VoiceManager.getInstance(EditInfoActivity.this);
					   voiceManager.startVoice(-1);
					   handler.removeCallbacks(runnable);
					   handler.postDelayed(runnable, 28*1000);
					}
				   if (isPause) {
					   showIntentActivityNotify(mBleService.mCurrentDeviceName+" "+getResources().getString(R.string.call_phone));
				   }
			   }else if(msg.what==0){
				   
				   // Message 0 acts only after an earlier alert has assigned voiceManager.
				   if (voiceManager != null) {
					   if (alertDialog != null)
						   alertDialog.dismiss();
					    voiceManager.stopVoice();
				   }
					
				}else if (msg.what==4) {
					// Message 4 is skipped when the ANITLOAT_ONOFF preference is false; it
					// defaults to true.
					if (! PreferencesUtils.getBoolean(EditInfoActivity.this, PreferencesUtils.ANITLOAT_ONOFF, true)) {

				    } else {
					   activity_edit_info_name_tv.setText(getResources().getString(R.string.lose)+ " " +mBleService.mCurrentDeviceName);
					   if (alertDialog != null && ! alertDialog.isShowing()) {
						   alertDialog.show();
						   voiceManager = VoiceManager.getInstance(EditInfoActivity.this);
						   voiceManager.startVoice(-1);
						   handler.removeCallbacks(runnable);
						   // After 15 seconds runnable2 stops the voice but leaves the lost dialog
						   // open until the user confirms.
						   handler.postDelayed(runnable2, 15*1000);
					   }
					   if (isPause) {
						   showIntentActivityNotify(getResources().getString(R.string.lose)+ " " +mBleService.mCurrentDeviceName);
					   }
				}
			}
		}
	};
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			
			// Ends a call alert: closes the dialog and stops the voice.
			alertDialog.dismiss();
			voiceManager.stopVoice();
		}
	};
	 private Runnable runnable2 =new Runnable() {
		 
			@Override
			public void run() {
				
				// Ends a lost alert's sound only.
				voiceManager.stopVoice();
			}
		};
	
	@Override
	public void disConnect() {
		
	}

	@Override
	public void connectTimeOut() {
		// A timeout marks the device as disconnected and clears the change-failed flag.
		MyApplication.getInstance().isConnected =false; 

		MyApplication.getInstance().isChangedFail=false;
		
	}

	@Override
	public void onServicesDiscoverFail() {
		// A service discovery failure is treated the same way as a timeout.
		MyApplication.getInstance().isConnected =false; 
		MyApplication.getInstance().isChangedFail=false;
		
	}

}
