/*
 * Runs a camera preview on a SurfaceView and saves each captured JPEG under DCIM/Camera on
 * external storage. The surface callbacks drive the Camera: surfaceCreated opens the camera for
 * currentCameraId, surfaceChanged applies sizes, flash and focus through initCamera and starts the
 * preview, and surfaceDestroyed stops and releases it. A capture can start from the centre button,
 * from the BLE takePhoto callback (the activity registers with BleService), or from message 7777
 * on mCameraHandler. inTakingPicture blocks overlapping captures until jpegCallback writes the
 * file, stores its path in shared preferences and refreshes the album thumbnail. mIsCamera turns
 * the surface callbacks off while the picker and viewer loop in onActivityResult runs.
 */
package com.lorvitia.smalllovely;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.util.CameraParam;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PhotoUtil;
import com.lorvitia.smalllovely.util.SharePreferenceAgent;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Implements BleCallback so that the BLE service's takePhoto event triggers a capture here; the
 * other BLE events are ignored or only clear application connection flags.
 */
public class CameraActivity extends BaseActivity implements OnClickListener, SurfaceHolder.Callback, BleCallback {

	private static final String	TAG	= CameraActivity.class.getSimpleName();
	private static final int PERMISSION_CAMERA  = 1022;

	public RelativeLayout	container;
	private Button			title_bar_left_btn;
	private Button			title_bar_right_btn;
	private Button			bottom_bar_left_btn;
	private Button			bottom_bar_center_btn;
	private Button			bottom_bar_right_btn;

	/**
	 * Flash button press counter; changeFlashMode uses count % 3 to pick auto (0), on (1) or off
	 * (2), so the starting value 0 matches the "auto" default of mflash_mode.
	 */
	public int				count					= 0;

	/**
	 * The code also treats -1 as the default camera: surfaceCreated then calls Camera.open()
	 * without an id, and initCamera applies the back-camera settings.
	 */
	private int				currentCameraId			= 1;		// id 0 is back camera or 1 is front camera

	private SurfaceView		mSurfaceView;
	private SurfaceHolder	mSurfaceHolder;
	private Camera			mCamera;
	private Handler 			mHandler;
	/**
	 * Set from a capture request until its JPEG arrives or the camera is released, so repeated
	 * triggers in that time are ignored.
	 */
	private boolean			inTakingPicture;
	/**
	 * Set for 500 ms after a switch so that repeated taps on the switch button within that time
	 * are ignored.
	 */
	private boolean			inSwitchCamera;
	private MyApplication	mApplication;
	private List<Size>		mSupportPreviewSizes;
	private List<Size>		mSupportPictureSizes;
	private CameraParam		mCameraParam;
	private String 			mCaptureFilePath;
	private File				mFileDirectory;
	/**
	 * Request codes for the image picker and viewer round trips handled in onActivityResult.
	 */
	private int				ACTION_VIEW_BACK			= 101;
	private int				ACTION_VIEW_BACK_IMAGE		= 110;
	private int				ACTION_PICK					= 100;
	/**
	 * True while the user is in the picker or viewer; the surface callbacks then neither open,
	 * configure nor release the camera.
	 */
	private boolean			mIsCamera					= false;
	private int				take_photo_check_status		= 1;



	private Handler mCameraHandler;
	/**
	 * Filled once in initData and used as the modulus when switchCamera steps to the next camera
	 * id.
	 */
	private int numCamera;
	/**
	 * Path of the last saved photo; showSmallPic reads it from preferences, jpegCallback updates
	 * it, and goToAlbum opens it.
	 */
	protected String mImagePath;
	private BleService mBleService;

	public Intent mIntent;
	private WakeLock wakeLock;

	// takes a photo when message 7777 asks for it
	private void initCameraHandler() {
		mCameraHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops capture requests that arrive while the activity is finishing.
				if (isFinishing())
					return;
				if (msg.what == 7777) {
					// Only a bundle value of 1 under "take_pic" starts a capture; any other value
					// is ignored.
					int state = msg.getData().getInt("take_pic");
					if (state == 1)
						takePhoto();
				}
			}
		};
	}

	/**
	 * Must run after setContentView, and before initData, which registers callbacks on the
	 * mSurfaceHolder found here.
	 */
	private void initView() {
		container = (RelativeLayout) findViewById(R.id.container);
		title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
		title_bar_right_btn = (Button) findViewById(R.id.title_bar_right_btn);
		bottom_bar_left_btn = (Button) findViewById(R.id.bottom_bar_left_btn);
		bottom_bar_center_btn = (Button) findViewById(R.id.bottom_bar_center_btn);
		bottom_bar_right_btn = (Button) findViewById(R.id.bottom_bar_right_btn);
		title_bar_left_btn.setOnClickListener(this);
		title_bar_right_btn.setOnClickListener(this);
		bottom_bar_left_btn.setOnClickListener(this);
		bottom_bar_center_btn.setOnClickListener(this);
		bottom_bar_right_btn.setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.activity_camera_sv);
		mSurfaceHolder = mSurfaceView.getHolder();
	}

	/**
	 * Needs the application's mBleService to be set, since it registers this activity for BLE
	 * callbacks.
	 */
	private void initData() {
		mApplication = (MyApplication) getApplication();
		mBleService = mApplication.mBleService;
		mHandler = new Handler();
		mCameraParam = CameraParam.getInstance();
		initCameraHandler();
		mBleService.registerBleCallback(this);
		// Ends with a slash so jpegCallback can append a file name directly.
		mCaptureFilePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		mFileDirectory = new File( mCaptureFilePath );
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Stores the camera count that switchCamera uses to cycle through the ids.
		numCamera = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numCamera; i++)
			Camera.getCameraInfo(i, info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		// Tells other components that the camera screen is being entered; onPause and onDestroy
		// send the matching "activity_camera_out".
		mIntent = new Intent("activity_camera_in");
		sendBroadcast(mIntent);
		super.onCreate(savedInstanceState);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held from onResume and released in onPause, so the screen stays on while the activity
		// is in front.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		setContentView(R.layout.activity_camera);
		initView();
		initData();
		mApplication.addActivity(this);

		// Runs after initView because it sets the background of bottom_bar_right_btn.
		showSmallPic();

		// ask for permission to camera
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		// The result comes back through onRequestPermissionsResult, which MPermissions dispatches
		// to requestSdcardSuccess or requestSdcardFailed.
		if(permission != PackageManager.PERMISSION_GRANTED)
		{ 
			// ask for camera and storage permissions
			MPermissions.requestPermissions(this, PERMISSION_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
			}
		} 
	}

	/**
	 * Keeps a picker and viewer loop going: a picked image opens in a viewer, leaving the viewer
	 * reopens the picker, and cancelling the picker clears mIsCamera so the camera works again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if (requestCode == ACTION_PICK && data != null) {
			mIsCamera = true;
			String path = data.getData().toString();
			Intent intent = new Intent("android.intent.action.VIEW");
			// Documents-provider URIs carry an encoded id; index + 3 skips the three-character
			// percent escape. For example, "...document/image%3A42" gives "42", which is appended
			// to the media store images URI.
			if (path.contains("content://com.android.providers.media.documents/document/image")) {
				int index = path.indexOf("%");
				int leng = path.length();
				String last = path.substring((index + 3), leng);
				Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last);
				intent.setData(contentUri);
			} else
				intent.setData(data.getData());
			startActivityForResult(intent, ACTION_VIEW_BACK_IMAGE);
		} else if (requestCode == ACTION_PICK && data == null)
			mIsCamera = false;
		else if (requestCode == ACTION_VIEW_BACK)
			mIsCamera = false;
		else if (requestCode == ACTION_VIEW_BACK_IMAGE) {
			mIsCamera = true;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			// Below API 16 the picker is not reopened, so mIsCamera stays true.
			if (Build.VERSION.SDK_INT >= 16)
				startActivityForResult(intent, ACTION_PICK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	public void onLowMemory() {
		LogUtil.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	protected void onPause() {
		LogUtil.d(TAG, "onPause");
		mIntent = new Intent("activity_camera_out");
		sendBroadcast(mIntent);
		// Guarded because releasing a wake lock that is not held throws.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onPause();
	}

	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		mIntent = new Intent("activity_camera_in");
		sendBroadcast(mIntent);
		// Reapplies the camera parameters and restarts the preview if a camera is still open; it
		// does nothing when mCamera is null.
		initCamera();
		super.onRestart();
	}

	protected void onResume() {
		LogUtil.d(TAG, "onResume");
		super.onResume();
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}

	protected void onStart() {
		LogUtil.d(TAG, "onStart");
		super.onStart();
	}

	protected void onStop() {
		LogUtil.d(TAG, "onStop");
		super.onStop();
	}

	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		mIntent = new Intent("activity_camera_out");
		sendBroadcast(mIntent);
		// Pending capture messages are removed so that no photo is taken after destruction.
		mCameraHandler.removeMessages(7777);
		mCameraHandler = null;
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Each press advances the flash mode (count 1 gives on, 2 off, 3 auto), and initCamera
		// then pushes it to the camera.
		case R.id.title_bar_left_btn:
			count++;
			changeFlashMode();
			initCamera();
			break;
		case R.id.title_bar_right_btn:
			switchCamera();
			// Hides the flash button while the front camera (id 1) is active.
			if (currentCameraId == 1)
				title_bar_left_btn.setVisibility(View.INVISIBLE);
			else
				title_bar_left_btn.setVisibility(View.VISIBLE);
			break;
		case R.id.bottom_bar_left_btn:
			finish();
			break;
		case R.id.bottom_bar_right_btn:
			goToAlbum();
			break;
		case R.id.bottom_bar_center_btn:
			takePhoto();
			break;
		}
	}

	@Override
	public void serviceState(int statue) {}

	@Override
	public void connectState(int statue) {}

	@Override
	public void callPhone() {}

	@Override
	public void batteryInfo(int battery) {}

	@Override
	public void rssiInfo(int rssi) {}

	/**
	 * The action value is ignored; every BLE shutter event tries a capture.
	 */
	@Override
	public void takePhoto(int action) {
		takePhoto();
	}

	@Override
	public void stopCallPhone() {}

	@Override
	public void disConnect() {}
	
	@Override
	public void connectTimeOut() {
		// A timeout or a failed service discovery clears the application's connection flags.
		MyApplication.getInstance().isConnected = false;
		MyApplication.getInstance().isChangedFail = false;
    }
	
	@Override
	public void onServicesDiscoverFail() {
		MyApplication.getInstance().isConnected = false;
		MyApplication.getInstance().isChangedFail = false;
    }

	@Override
	public void permissionFail(int requestCode) {
		super.permissionFail(requestCode);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		// Codes 3 and 4 retry the capture or the album view once permission is granted; other
		// codes are passed only to the base class.
		switch (requestCode) {
		case 3:
			this.takePhoto();
			break;
		case 4:
			this.goToAlbum();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		// Skipped while the picker or viewer loop is active, so no camera is opened behind it.
		if (!mIsCamera) {
			try {
				if (currentCameraId != -1) {
					Log.d(TAG, "surfaceCreated --- "+currentCameraId);
					mCamera = Camera.open(currentCameraId);
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						mCamera.setDisplayOrientation(90);
					mCamera.setPreviewDisplay(mSurfaceHolder);
				} else {
					Log.d(TAG, "surfaceCreated +++ "+currentCameraId);
					mCamera = Camera.open();
					if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						mCamera.setDisplayOrientation(90);
					mCamera.setPreviewDisplay(mSurfaceHolder);
				}
			} catch (Exception exception) {
				// On an open failure, a missing camera permission triggers a new request; any
				// other cause shows a failure message. The activity finishes in both cases.
				boolean res = checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
				if (!res) {
					Toast.makeText(this, getResources().getString(R.string.camera_no_permission),
							Toast.LENGTH_SHORT).show();
					MPermissions.requestPermissions(this, PERMISSION_CAMERA, Manifest.permission.CAMERA);
					finish();
				} else {
					Toast.makeText(this, getResources().getString(R.string.camera_open_fail), Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				// Releases a camera that opened but failed later, for example in
				// setPreviewDisplay, so it is not left held.
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
		if (!mIsCamera) {
			// initCamera also starts the preview; when mCamera is null neither step runs.
			initCamera();
			if (mCamera != null)
				mCamera.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		if (!mIsCamera) {
			stopCamera();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
				// Cleared here because a capture whose JPEG never arrives would otherwise block
				// all later captures.
				inTakingPicture = false;
			}
		}
	}

	/**
	 * Picks the preview size from the display size (height passed before width), sets the picture
	 * size and JPEG rotation for the current camera, and sets flash and continuous focus when
	 * supported. It then restarts the preview; any exception is swallowed, which leaves the old
	 * parameters and preview as they were.
	 */
	private void initCamera() {
		Log.d(TAG, "initCamera");
		if(mCamera != null){

			try {
				mSupportPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
				mSupportPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
				Display mDisplay = getWindowManager().getDefaultDisplay();
				int dw = mDisplay.getWidth();
				int dh = mDisplay.getHeight();
				mCameraParam.getPictureSize(mSupportPictureSizes, dh, dw);
				Size preSize = mCameraParam.getOptimalPreviewSize(mSupportPreviewSizes, dh, dw);
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPreviewSize(preSize.width, preSize.height);
				// Back or default camera: 2336x4160 if the camera lists it, rotation 90. Front
				// camera: 1836x3246 if listed, rotation 270. When a size is not listed, the camera
				// keeps its own default picture size.
				if (currentCameraId == 0 || currentCameraId == -1) {
					boolean isOk = mCameraParam.checkPictureSize(mSupportPictureSizes, 2336, 4160);
					Log.i(TAG, "currentCameraId ++ back" + currentCameraId);
					if (isOk)
						parameters.setPictureSize(2336, 4160);
					parameters.setRotation(90);
				} else if (currentCameraId == 1) {
					Log.i(TAG, "currentCameraId -- front" + currentCameraId);
					boolean isOk = mCameraParam.checkPictureSize(mSupportPictureSizes, 1836, 3246);
					if (isOk)
						parameters.setPictureSize(1836, 3246);
					parameters.setRotation(270);
				}
				// A mode the camera does not list would make setParameters refuse them all.
				if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mflash_mode))
					parameters.setFlashMode(mflash_mode);
				if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Only stops the preview; callers release the camera themselves.
	 */
	private void stopCamera() {
		Log.d(TAG, "stopCamera");
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception exception) {
				Log.d(TAG, "stopCamera error!");
			}
		}
	}

	/**
	 * Acts on the field mCamera rather than the argument: it sets portrait rotation and reapplies
	 * the parameters.
	 */
	public void setCamera(Camera camera) {
		mCamera.setDisplayOrientation(90);
		if (mCamera != null)
			initCamera();
	}

	/**
	 * If the preview cannot be attached to the surface, the camera is released and mCamera is left
	 * null.
	 */
	public void switchCamera(Camera camera) {
		setCamera(camera);
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException ioexception) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * The old camera is released before the next one is opened, because Camera.open fails on a
	 * camera that is still held.
	 */
	public void switchCamera() {
		if (!inSwitchCamera) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inSwitchCamera = false;
				}
			}, 500);
			inSwitchCamera = true;
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				inTakingPicture = false;
			}
			// -1 is mapped to 0, so the next camera opened is id 1.
			if (currentCameraId == -1)
				currentCameraId = 0;
			// With two cameras, id 0 goes to 1 and id 1 goes back to 0; with one camera, the id
			// stays 0.
			mCamera = Camera.open((currentCameraId+1)%numCamera);
			currentCameraId = (currentCameraId+1)%numCamera;
			switchCamera(mCamera);
			mCamera.startPreview();
		}
	}

	/**
	 * Applied by initCamera only when the camera lists this mode.
	 */
	public String mflash_mode = "auto";

	public void changeFlashMode() {
		if (count % 3 == 0) {
			mflash_mode = Parameters.FLASH_MODE_AUTO;
			title_bar_left_btn.setBackgroundResource(R.drawable.flash_auto);
		} else if (count % 3 == 1) {
			mflash_mode = Parameters.FLASH_MODE_ON;
			title_bar_left_btn.setBackgroundResource(R.drawable.flash_on);
		} else if (count % 3 == 2) {
			mflash_mode = Parameters.FLASH_MODE_OFF;
			title_bar_left_btn.setBackgroundResource(R.drawable.flash_off);
		}
	}

	/**
	 * Loads the last saved photo as the album button's background. inSampleSize 4 decodes a
	 * quarter of the width and height, so about a sixteenth of the pixels.
	 */
	public void showSmallPic(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		opts.inTempStorage = new byte[1024 * 1024];
		mImagePath = SharePreferenceAgent.getValueFromSP(this.getApplication(), "take_photo_path", "");

		// Stored paths shorter than seven characters, including the empty default, are skipped and
		// the button background is left unchanged.
		if( mImagePath.length() >= 7) {
			Log.i(TAG, "pic path: " + mImagePath);
			Bitmap bitmap = BitmapFactory.decodeFile(mImagePath, opts);
			bitmap = PhotoUtil.loadBitmap(mImagePath, bitmap, true);
			bottom_bar_right_btn.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * Opens the last saved photo in an image viewer through a file URI; nothing happens when there
	 * is no path or the API level is below 16.
	 */
	public void goToAlbum() {
		if ( mImagePath != null && mImagePath.length() != 0) {
			File file = new File(mImagePath);
			Uri uri = Uri.fromFile(file);
			if (Build.VERSION.SDK_INT >= 16) {
				Log.i(TAG, "goToAlbum");
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(uri, "image/*");
				startActivity(it);
			}
		}
	}

	private String getTime(String format) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	/**
	 * Without camera permission, it asks for camera and storage and takes no photo. With
	 * permission, it captures only when no capture is pending and a camera is open.
	 */
	public void takePhoto() {
		Log.d(TAG, "takePhoto");
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if(permission != PackageManager.PERMISSION_GRANTED) {
			MPermissions.requestPermissions(this, PERMISSION_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				return;
			}
		} else {
			if (!inTakingPicture) {
				if (mCamera != null) {
					inTakingPicture = true;
					mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
				}
			}
		}
	}

	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			System.out.println("this is onShtter");
		}
	};

	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Keeps mCamera pointing at the camera that delivered the raw data.
			mCamera = camera;
			System.out.println("this is onPictureTaken");
		}
	};

	private AutoFocusCallback	autoFocusCallback	= new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mCamera = camera;
			}
			System.out.println("\u9477\ue044\u59e9\ufffd?\ufffd\u572d\ufffd?? 1");
		}
	};
	private AutoFocusMoveCallback autoFocusMoveCallback = new AutoFocusMoveCallback() {
		@Override
		public void onAutoFocusMoving(boolean start, Camera camera) {
			if (start) {
				mCamera = camera;
			}
			System.out.println("\u9477\ue044\u59e9\ufffd?\ufffd\u572d\ufffd?? 2");
		}
	};
	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Cleared first so that the next capture is allowed even if saving this one fails.
			inTakingPicture = false;
			// If the camera was released while the capture was pending, the image is dropped.
			if (mCamera == null)
				return;
			Log.i(TAG, "isTakingPicture = true");
			// The name is 14 timestamp digits followed by one random digit (0–9); SimpleDateFormat
			// copies digits literally. Two shots in the same second collide only when they draw
			// the same digit.
			String pathImage = mCaptureFilePath
					+ getTime("yyyyMMddHHmmss" + (int) (Math.random() * 10)) + ".jpg";
			File file = new File(pathImage);
			FileOutputStream fos = null;
			boolean recycleFlag = false;
			Bitmap cacheBitmap = null;
			try {
				if (!mFileDirectory.exists() && !mFileDirectory.isDirectory()) {
					mFileDirectory.mkdirs();
				}
				// The media scan broadcast and the mImagePath update happen only when the file is
				// new, and before its bytes are written.
				if (!file.exists()) {
					file.createNewFile();
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(pathImage));
					mediaScanIntent.setData(uri);
					mImagePath = pathImage;
					sendBroadcast(mediaScanIntent);
				}

				fos = new FileOutputStream(file);
				Log.i(TAG, "image size: byte length:" + data.length + "     " + (data.length) / (1024 * 1024) + " MB");
				fos.write(data);
				// The path is stored only once the bytes are written, so a failed write leaves the
				// last good photo for showSmallPic in finally.
				SharePreferenceAgent.putValueToSP(CameraActivity.this.getApplication(), "take_photo_path", mImagePath);
				fos.close();
				Log.i(TAG, "write success");
			} catch (Exception error) {
				error.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (recycleFlag) {
						cacheBitmap.recycle();
					}
					 // The preview stops after takePicture, so it is restarted here; this sits in
					 // finally so it runs even when the save fails.
					 mCamera.startPreview();
				} catch (Exception error) {
					error.printStackTrace();
				}
				// Reloads the thumbnail from the stored path, which still points at the last good
				// photo if this save failed.
				showSmallPic();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// MPermissions dispatches the result to the proxy, which calls requestSdcardSuccess or
		// requestSdcardFailed for code 1022.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	@PermissionGrant(PERMISSION_CAMERA)
	public void requestSdcardSuccess() {
		Toast.makeText(this, "GRANT ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
	}

	@Override
	@PermissionDenied(PERMISSION_CAMERA)
	public void requestSdcardFailed() {
		Toast.makeText(this, "DENY ACCESS SDCARD!", Toast.LENGTH_SHORT).show();
	}

}
