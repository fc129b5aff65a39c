/*
 * Lists the stored tag devices, narrowed to the one the BLE service currently holds, and reacts to
 * the service's callbacks with connection flags and alert dialogs. In onCreate the activity gets
 * the service, database factory and Bluetooth objects from the application and registers itself as
 * the service's BleCallback. It also builds the swipe menu (edit or delete a record) and a
 * floating action menu that opens other screens. Connection state is kept in flags on
 * MyApplication (isConnected, isAraming, isChangeConnect, isChangedFail), which the callbacks read
 * and write. A lost-device or call-phone event shows one shared dialog, starts the voice and posts
 * a delayed runnable that closes it again.
 */
package com.lorvitia.smalllovely;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitia.smalllovely.adapter.MemoListItemAdapter;
import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.bean.LastMac;
import com.lorvitia.smalllovely.callback.BleCallback;
import com.lorvitia.smalllovely.db.DatabaseManager;
import com.lorvitia.smalllovely.db.DbFactory;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenu;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuCreator;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuItem;
import com.lorvitia.smalllovely.swipemenulistview.SwipeMenuListView;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.PreferencesUtils;
import com.lorvitia.smalllovely.util.RxCountDown;
import com.lorvitia.smalllovely.util.Utils;
import com.lorvitia.smalllovely.util.ViewUtils;
import com.lorvitia.smalllovely.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public class MemoActivity extends BaseActivity implements View.OnClickListener,
		BleCallback {
	private static final String TAG = MemoActivity.class.getSimpleName();
	private SwipeMenuListView mListView;
	private MemoListItemAdapter mMemoListItemAdapter;
	/**
	 * Every device record read from the database. It is re-read after a delete, and initShowList
	 * filters it into showList.
	 */
	private ArrayList<DeviceBean> mDeviceBeans;
	/**
	 * Holds the same DeviceBean objects as mDeviceBeans, so a state set on a record is visible
	 * through showList once the adapter is updated.
	 */
	private ArrayList<DeviceBean> showList;
	private ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private DbFactory mDbFactory;
	private BleService mBleService;
	private MyApplication mApplication;
	private boolean isStop;
	private Button title_bar_left_btn;
	private CheckBox cb_anitlost;

	/**
	 * Created with no Looper argument during construction, so it runs on the thread that built the
	 * activity. Message 100 carries the scanned BluetoothDevice in its Bundle under the key
	 * "device".
	 */
	private Handler mScanHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Once the activity is finishing, results are dropped and the views are not touched.
			if (!isFinishing()) {
				switch (msg.what) {
				case 100:
					Bundle data = msg.getData();
					BluetoothDevice device = data
							.getParcelable("device");
					// 在设备记录中找到扫描到的设备，标记其状态
					if (!mBluetoothDevices.contains(device)) {
						// Each record whose address matches the scanned device gets state 1, the
						// value that delete() treats as connected.
						int size = mDeviceBeans.size();
						for (int i = 0; i < size; i++) {
							DeviceBean deviceBean = mDeviceBeans.get(i);
							if (deviceBean.getAddress().equals(
									device.getAddress())) {
								deviceBean.setState(1);
								mDeviceBeans.set(i, deviceBean);
							}
						}
					} else {
						int size = mDeviceBeans.size();
						for (int i = 0; i < size; i++) {
							DeviceBean deviceBean = mDeviceBeans.get(i);
							if (deviceBean.getAddress().equals(
									device.getAddress())) {
								deviceBean.setState(1);
								mDeviceBeans.set(i, deviceBean);
							}
						}
					}
					// The adapter gets showList, not mDeviceBeans, so a marked record only shows
					// up if initShowList put it there.
					mMemoListItemAdapter.update(showList);
					ViewUtils.setListViewHeight(mListView);
					mListView.invalidate();
					break;
				default:
					break;
				}
			}
		}
	};
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Stops the LE scan with the same callback object that started it, then rebuilds showList and
	 * lets the list take touches and focus again.
	 */
	private Runnable mStopScanRunnable = new Runnable() {
		@Override
		public void run() {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isStop = false;

			initShowList();

			mMemoListItemAdapter.update(showList);

			ViewUtils.setListViewHeight(mListView);
			mListView.setEnabled(true);
			mListView.setFocusableInTouchMode(true);
			mListView.setClickable(true);
			mListView.setActivated(true);
			mListView.setFocusable(true);
		}
	};

	/**
	 * Starts LE scanning with mLeScanCallback. Stopping needs that same instance, so the callback
	 * must be built before this runs.
	 */
	private Runnable mScanRunnable = new Runnable() {

		@Override
		public void run() {
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	};

	Dialog alertDialog;
	private TextView activity_edit_info_name_tv;
	/**
	 * Set to 1 when serviceState(1) reports that the services are ready, and back to 0 on any
	 * connectState call, failed discovery or timeout.
	 */
	private int serviceState;
	/**
	 * True while the dialog is showing a call-phone alert. The confirm button then leaves
	 * isAraming as it is.
	 */
	private boolean isCallPhone;

	/**
	 * 启动Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		showList = new ArrayList<DeviceBean>();
		mApplication = (MyApplication) getApplication();
		// The service is used here with no null check, so onCreate needs the application to have
		// created it already. onResume registers again, with a check.
		mBleService = mApplication.getmBleService();
		mBleService.registerBleCallback(this);
		mDbFactory = mApplication.mDbFactory;
		mBluetoothAdapter = mApplication.mBluetoothAdapter;
		mBluetoothManager = mApplication.mBluetoothManager;

		// Built before setContentView because the dialog has its own layout. This also sets
		// activity_edit_info_name_tv, which every alert path writes to.
		initAlertDialog(MemoActivity.this);

		setContentView(R.layout.activity_memo);
		mApplication.addActivity(this);
		mMemoListItemAdapter = new MemoListItemAdapter(this);

		title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
		title_bar_left_btn.setOnClickListener(this);

		cb_anitlost = (CheckBox) findViewById(R.id.cb_anitlost);
		// A preference that was never saved reads as true, so the anti-lost feature starts
		// switched on.
		cb_anitlost.setChecked(PreferencesUtils.getBoolean(this,
				PreferencesUtils.ANITLOAT_ONOFF, true));
		cb_anitlost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle saves the choice and passes it to the service straight away, so the
				// two never disagree.
				if (isChecked) {
					PreferencesUtils.putBoolean(MemoActivity.this,
							PreferencesUtils.ANITLOAT_ONOFF, true);
					mBleService.openMeno(true);
				} else {
					PreferencesUtils.putBoolean(MemoActivity.this,
							PreferencesUtils.ANITLOAT_ONOFF, false);
					mBleService.openMeno(false);

				}
			}
		});
		// 默认开启找回丢失功能
		mBleService.openMeno(PreferencesUtils.getBoolean(this,
				PreferencesUtils.ANITLOAT_ONOFF, true));

		mListView = (SwipeMenuListView) findViewById(R.id.device_lv);
		mListView.setAdapter(mMemoListItemAdapter);

		// initShowList needs both mDeviceBeans and mBleService, so the records must be loaded
		// before it runs.
		mDeviceBeans = mDbFactory.selectAllDevices();
		initShowList();
		mMemoListItemAdapter.update(showList);

		ViewUtils.setListViewHeight(mListView);

		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Each byte becomes two hex characters, so characters 10 to 15 are bytes 5, 6 and
				// 7 of the scan record. Only devices whose three bytes equal the fixed value are
				// passed on.
				String advertisingStr = Utils.bytesToHexString(scanRecord);
				String companyName = advertisingStr.substring(10, 16);
				if (companyName.equalsIgnoreCase("584852")) {
					LogUtil.d(TAG, "address=" + device.getAddress());
					// The device goes to mScanHandler, so the list update runs on that handler's
					// thread and not on the scan callback's.
					Message msg = mScanHandler.obtainMessage();
					Bundle data = msg.getData();
					data.putParcelable("device", device);
					msg.setData(data);
					msg.what = 100;
					mScanHandler.sendMessage(msg);
				}
			}
		};

		// The order of addMenuItem calls sets the index seen in onMenuItemClick: edit is 0, delete
		// is 1.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				openItem.setWidth(Utils.dip2px(MemoActivity.this, 60));
				// set item title
				openItem.setTitle(getResources().getString(R.string.Edit));
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(Utils.dip2px(MemoActivity.this, 60));
				// set item title
				deleteItem.setTitle(getResources().getString(R.string.Delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// edit
					DeviceBean deviceBean = (DeviceBean) mMemoListItemAdapter
							.getItem(position);
					Intent intent = new Intent(MemoActivity.this,
							EditInfoActivity.class);
					// EditInfoActivity is told which screen called it and which device address to
					// edit.
					intent.putExtra("activity", "MemoActivity");
					intent.putExtra("address", deviceBean.getAddress());
					startActivity(intent);
					break;
				case 1:
					// delete
					delete(position);
					// After the delete, the records are re-read from the database and showList is
					// rebuilt, so the list matches storage.
					mDeviceBeans = mDbFactory.selectAllDevices();
					initShowList();
					mMemoListItemAdapter.update(showList);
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

		// item long click
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

		// Four sub-buttons hang off this button. The first opens registration, the second only
		// closes the menu, the third opens the camera and the fourth opens search.
		final ImageView fabIconNew = new ImageView(this);
		fabIconNew.setImageDrawable(getResources().getDrawable(
				R.drawable.findtag_icon_add));

		final FloatingActionButton rightLowerButton = new FloatingActionButton.Builder(
				this).setContentView(fabIconNew).build();

		SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
		ImageView rlIcon1 = new ImageView(this);
		ImageView rlIcon2 = new ImageView(this);
		ImageView rlIcon3 = new ImageView(this);
		ImageView rlIcon4 = new ImageView(this);

		rlIcon1.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_btn_register));
		rlIcon2.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_btn_antilost));
		rlIcon3.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_btn_camera));
		rlIcon4.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_btn_search));

		final FloatingActionMenu rightLowerMenu = new FloatingActionMenu.Builder(
				this).addSubActionView(rLSubBuilder.setContentView(rlIcon1).build())
				.addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
				.addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
				.addSubActionView(rLSubBuilder.setContentView(rlIcon4).build())
				.attachTo(rightLowerButton).build();

		rlIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("rlIcon1", "onClick1");
				Intent intent = new Intent(MemoActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				rightLowerMenu.close(true);
			}
		});

		rlIcon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("rlIcon1", "onClick2");
				rightLowerMenu.close(true);
			}
		});

		rlIcon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("rlIcon1", "onClick3");
				rightLowerMenu.close(true);
				// The camera screen opens only while the application-wide isConnected flag is
				// true. Otherwise a toast is shown.
				if (mBleService != null) {
					if (MyApplication.getInstance().isConnected) {
						Intent intent = new Intent(MemoActivity.this,
								CameraActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(MemoActivity.this,
								"device is not connect!", Toast.LENGTH_LONG)
								.show();

					}
				}
			}
		});
		rlIcon4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("rlIcon1", "onClick4");
				Intent intent = new Intent(MemoActivity.this,
						SearchActivity.class);
				startActivity(intent);
				rightLowerMenu.close(true);
			}
		});

		// Listen menu open and close events to animate the button content view
		rightLowerMenu
				.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
					@Override
					public void onMenuOpened(FloatingActionMenu menu) {
						Log.d("FloatingActionMenu", "onMenuOpened");
						// Opening the menu turns the plus icon from 0 to 45 degrees, and closing
						// it turns the icon back.
						fabIconNew.startAnimation(createHintSwitchAnimation(false));
					}

					@Override
					public void onMenuClosed(FloatingActionMenu menu) {
						Log.d("FloatingActionMenu", "onMenuClosed");
						fabIconNew.startAnimation(createHintSwitchAnimation(true));
					}
				});

	}

	/**
	 * Clears showList, then adds each record whose name and address both equal the service's
	 * current device. When the current name is empty the list stays empty. For example, with
	 * records A and B and the service holding B by that name, showList becomes [B]. A non-empty
	 * name requires getCurrentDevice() to be non-null.
	 */
	private void initShowList() {
		showList.clear();
		if (!TextUtils.isEmpty(mBleService.mCurrentDeviceName)) {
			for (int i = 0; i < mDeviceBeans.size(); i++) {
				if (mDeviceBeans.get(i).getName()
						.equals(mBleService.mCurrentDeviceName)
						&& mDeviceBeans
								.get(i)
								.getAddress()
								.equals(mBleService.getCurrentDevice()
										.getAddress())) {
					showList.add(mDeviceBeans.get(i));
				}
			}
		}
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

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		LogUtil.d(TAG, "onPause");
		// While isPause is true, the alert paths also call showIntentActivityNotify, because the
		// dialog may be hidden.
		isPause = true;
		super.onPause();
	}

	/**
	 * 重新启动
	 */
	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "onRestart");
		super.onRestart();
	}

	/**
	 * 恢复显示
	 */
	@Override
	protected void onResume() {
		// Pushes the current showList to the adapter without reading the database again.
		mMemoListItemAdapter.update(showList);
		isPause = false;
		// voiceManager is first set here. Until then unSubscribe starts the voice-stop step only
		// after this point.
		voiceManager = VoiceManager.getInstance(this);
		if (mBleService != null) {
			mBleService.registerBleCallback(this);
		}
		LogUtil.d(TAG, "onResume");
		super.onResume();
	}

	/**
	 * 启动
	 */
	@Override
	protected void onStart() {
		LogUtil.d(TAG, "onStart");
		super.onStart();
	}

	/**
	 * 停止
	 */
	@Override
	protected void onStop() {
		LogUtil.d(TAG, "onStop");
		super.onStop();

	}

	/**
	 * 销毁Activity
	 */
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		super.onDestroy();
		// The dialog is dismissed and dropped on destroy, and runnable2 is removed so it does not
		// run against a closed screen.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		handler.removeCallbacks(runnable2);

	}

	/**
	 * Removes the record shown at this adapter position in three steps. It clears the stored
	 * last-connected row if it holds this address. If the record is in state 1, it disconnects
	 * first. Then it deletes the record itself.
	 */
	private void delete(int position) {
		DeviceBean deviceBean = (DeviceBean) mMemoListItemAdapter
				.getItem(position);
		if (mDbFactory != null) {
			// 移除>>1.数据库移除记录 lastMac 已有记录
			List<LastMac> data = DatabaseManager.getInstance().getQueryAll(
					LastMac.class);
			// Only the first LastMac row is compared with the device's address.
			if (data.size() > 0) {
				String lastMac = data.get(0).getAddress();
				LastMac mLastMac = data.get(0);
				if (deviceBean.getAddress().equals(lastMac)) {
					DatabaseManager.getInstance().delete(mLastMac);
				}
			}

			// 移除>>2.移除设备记录，如果已连接先断开连接
			if (deviceBean.getState() == 1) {
				// Before disconnecting, the service's current device is marked 0 in the database
				// and the application flags are cleared, so other screens see no connection.
				mDbFactory.update(mBleService.getCurrentDevice().getAddress(),
						0);
				mBleService.disconnectTag();
				mBleService.toDisConnect(false);

				MyApplication.getInstance().isConnected = false;
				MyApplication.getInstance().isChangedFail = false;
			}

			mDbFactory.delete(deviceBean.getAddress());
		}
	}

	/**
	 * When expanded is true the rotation runs from 45 to 0 degrees, otherwise from 0 to 45. It
	 * turns about the view's centre (0.5, 0.5) for 100 ms. fillAfter keeps the end angle, so the
	 * icon stays turned.
	 */
	private static Animation createHintSwitchAnimation(boolean expanded) {
		Animation animation = new RotateAnimation(expanded ? 45f : 0f,
				expanded ? 0f : 45f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void connectState(int state) {
		// serviceState is reset on every call. A state other than 0, 1 or 2 changes nothing else.
		serviceState = 0;
		if (state == 1) {
			// On connect, the countdown and voice stop and any open alert is dismissed.
			unSubscribe();
			// isAraming stays true until serviceState(1) sets it false. While it is true,
			// disConnect raises no alert.
			MyApplication.getInstance().isAraming = true;
			MyApplication.getInstance().isConnected = true;
			MyApplication.getInstance().isChangedFail = false;
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
					unSubscribe();
				}
			}
		} else if (state == 0) {
			MyApplication.getInstance().isConnected = false;
			// Only a disconnect during a connection switch goes on to turn the adapter off. See
			// refreshBluetoothAdapter.
			refreshBluetoothAdapter();
		} else if (state == 2) {
			MyApplication.getInstance().isChangedFail = false;
		}
	}

	@Override
	public void rssiInfo(int rssiInfo) {

	}

	@Override
	public void batteryInfo(int batteryInfo) {

	}

	@Override
	public void takePhoto(int state) {

	}

	/**
	 * State 1 marks the current device as connected (1) in the database and ends the switch phase.
	 * deviceBean is null if the address has no record, and then there is no row to mark.
	 */
	@Override
	public void serviceState(int state) {
		if (state == 1) {
			serviceState = 1;
			BluetoothDevice device = mBleService.getCurrentDevice();
			DeviceBean deviceBean = mDbFactory.selectDevice(device.getAddress());
			MyApplication.getInstance().isAraming = false;
			MyApplication.getInstance().isChangeConnect = false;
			if (deviceBean != null)
				mDbFactory.update(deviceBean.getAddress(),
						1);
		}
	}

	/**
	 * The confirm button stops the countdown and voice, closes the dialog and cancels both
	 * auto-close runnables. isAraming is set true only when the alert was not a call-phone alert.
	 */
	private void initAlertDialog(Context context) {
		alertDialog = new Dialog(context, R.style.MyDialogStyle);
		alertDialog.setContentView(R.layout.notice_add_device_dialog);
		RelativeLayout confirmBtn = (RelativeLayout) alertDialog
				.findViewById(R.id.add_sure_btn);
		activity_edit_info_name_tv = (TextView) alertDialog
				.findViewById(R.id.activity_edit_info_name_tv);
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

	VoiceManager voiceManager;
	Subscription subscribe;
	private Handler handler = new Handler();
	/**
	 * Auto-closes the call-phone alert that dialogHandler schedules after 28000 ms. Unlike
	 * runnable2, it leaves isAraming unchanged.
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
	public boolean isPause;

	/**
	 * Sets isAraming, then counts down. Each tick unsubscribes once isConnected is true. If the
	 * countdown completes while still disconnected and the feature is on, it shows the same lost
	 * alert as disConnect.
	 */
	private void CountDownTime(int countTime) {
		MyApplication.getInstance().isAraming = true;
		subscribe = RxCountDown.countdown(countTime)
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {

					}
				}).subscribe(new Subscriber<Integer>() {
					@Override
					public void onCompleted() {
						if (!MyApplication.getInstance().isConnected) {
							LogUtil.e(TAG, "进丢失时");
							if (PreferencesUtils.getBoolean(MemoActivity.this,
									PreferencesUtils.ANITLOAT_ONOFF, true)) {
								LogUtil.e(TAG, "丢失时的 = 1111");
								activity_edit_info_name_tv.setText(getResources()
										.getString(R.string.lose)
										+ " "
										+ mBleService.mCurrentDeviceName);
								if (alertDialog != null && !alertDialog.isShowing()) {
									LogUtil.e(TAG, "丢失时的 = 2222");
									alertDialog.show();
									VoiceManager.startVoice(-1);
									// Cancels any pending call-phone auto-close and schedules
									// runnable2 to close this lost alert after 27000 ms.
									handler.removeCallbacks(runnable);
									handler.postDelayed(runnable2, 27000);
								} else {
									LogUtil.e(TAG, "丢失时的 = 3333");

								}
								if (isPause) {
									showIntentActivityNotify(getResources()
											.getString(R.string.lose)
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
	 * Stops the countdown and the voice. Unsubscribing twice in a row is harmless here because the
	 * field is never cleared.
	 */
	private void unSubscribe() {
		// subscribe不为空,取消订阅
		if (subscribe != null) {
			subscribe.unsubscribe();
		}
		if (voiceManager != null) {
			VoiceManager.stopVoice();
		}
	}

	/**
	 * Acts only while a connection switch is in progress. It then marks the switch failed,
	 * disconnects the service and turns off the Bluetooth adapter, which switches off the radio
	 * for the whole device. In any other case it just clears the failure flag.
	 */
	private void refreshBluetoothAdapter() {
		// 切换失败情况下 断开服务连接，提示用户打开蓝牙
		if (MyApplication.getInstance().isChangeConnect) {
			MyApplication.getInstance().isChangedFail = true;
			mBleService.disconnect();
			Log.e(TAG, "切换连接失败，关闭蓝牙，弹窗提示用户开启蓝牙");
			BluetoothAdapter.getDefaultAdapter().disable();
		} else {
			MyApplication.getInstance().isChangedFail = false;
		}
	}

	/**
	 * callPhone and stopCallPhone post here, so the dialog is always handled on this handler's
	 * thread. Message 1 shows the call-phone alert, and message 0 stops the voice and closes the
	 * dialog.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity_edit_info_name_tv.setText(mBleService.mCurrentDeviceName + " "
						+ getResources().getString(R.string.call_phone));
				if (alertDialog != null) {
					if (!alertDialog.isShowing()) {
						// Marks the alert as a call-phone alert, so confirming it does not set
						// isAraming.
						isCallPhone = true;
						alertDialog.show();
						VoiceManager.startVoice(-1);
						handler.removeCallbacks(runnable);
						// Any earlier call-phone timer is removed before a new 28000 ms one is
						// posted, so only one stays pending.
						handler.postDelayed(runnable, 28000);
					}
				}
				if (isPause) {
					showIntentActivityNotify(mBleService.mCurrentDeviceName + " "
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

	@Override
	public void callPhone() {
		dialogHandler.sendEmptyMessage(1);
	}

	@Override
	public void stopCallPhone() {
		dialogHandler.sendEmptyMessage(0);
	}

	@Override
	public void disConnect() {
		// Ignored while a connection switch is in progress. Otherwise it alerts only when
		// isAraming is false, then sets it true, so repeated disconnect calls raise a single
		// alert.
		if (!MyApplication.getInstance().isChangeConnect) {
				if (!MyApplication.getInstance().isAraming) {
					Log.e(TAG, "进入断开报警-还没开始报警");

					// 还没开始报警
					isCallPhone = false;
					// Set before the preference check, so even with the feature off, later
					// disconnects stay quiet until serviceState(1) clears the flag.
					MyApplication.getInstance().isAraming = true;
					if (PreferencesUtils.getBoolean(MemoActivity.this,
							PreferencesUtils.ANITLOAT_ONOFF, true)) {
						LogUtil.e(TAG, "丢失时的 = 1111");
						activity_edit_info_name_tv.setText(getResources()
								.getString(R.string.lose)
								+ " "
								+ mBleService.mCurrentDeviceName);
						if (alertDialog != null && !alertDialog.isShowing()) {
							LogUtil.e(TAG, "丢失时的 = 2222");
							alertDialog.show();
							VoiceManager.startVoice(-1);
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
					}

				}
			
		}
	}

	@Override
	public void onServicesDiscoverFail() {
		// A failed discovery and a timeout reset the same state. isAraming goes false, so the next
		// disConnect can raise an alert.
		MyApplication.getInstance().isConnected = false;
		refreshBluetoothAdapter();
		MyApplication.getInstance().isAraming = false;
		serviceState = 0;
	}

	@Override
	public void connectTimeOut() {
		MyApplication.getInstance().isConnected = false;
		refreshBluetoothAdapter();
		MyApplication.getInstance().isAraming = false;
		serviceState = 0;
	}

	/**
	 * Auto-closes the lost alert 27000 ms after it is shown. It sets isAraming true, so disConnect
	 * stays quiet until serviceState(1) clears the flag.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			alertDialog.dismiss();
			unSubscribe();
			LogUtil.e(TAG, "***************15S自动消失逻辑");
			MyApplication.getInstance().isAraming = true;
		}
	};
}
