/*
 * Home screen of the wristband companion. onCreate shows the accessibility prompt when
 * notification forwarding is on but its service is inactive, starts MainService when SMS or
 * notification forwarding is on, wires each tile to onClick and checks for an update. onClick
 * dispatches by view id to Bluetooth toggling, the find-watch command sent through MainService, or
 * other screens. The back key quits only when pressed twice within two seconds, tracked by the
 * isExit flag that a Timer clears.
 */
package com.jalrarel.btnotification;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrarel.activity.NewSettingsActivity;
import com.jalrarel.base.BaseActivity;
import com.jalrarel.data.PreferenceData;
import com.jalrarel.service.MainService;
import com.jalrarel.updateapp.UpdateUtils;
import com.jalrarel.util.CommUtil;
import com.jalrarel.util.ToastUtils;
import com.ruanan.btnotification.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能手环主界面
 */
public class MainActivity extends BaseActivity implements  View.OnClickListener{
	private BluetoothAdapter mBluetoothAdapter;
	private ImageView mainLogo;
	private LinearLayout findWath;//查找手环
	private LinearLayout smartPushMessage;//智能消息推送
	private LinearLayout appMessageNotification;//应用信息通知
	private LinearLayout sideFuncSet;//侧边功能设置
	private LinearLayout blueToothPair;//蓝牙配对
	private LinearLayout upateVertion;//本地更新


	private Boolean isExit = false;
	/**
	 * Compared with getBTState; the -1 returned without an adapter never matches it.
	 */
	private final int BLUETOOTH_DISABLE_CONNECT = BluetoothAdapter.STATE_OFF;
	/**
	 * Request code that lets onActivityResult tell the enable dialog apart from other results.
	 */
	private final int OPEN_BLUETOOTH = 1; // OPEN BT
	/**
	 * The startup update check passes this value and the update tile passes its negation.
	 */
	private Boolean isClient = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (PreferenceData.isNotificationServiceEnable()) { // 通知开启
			if (!MainService.isNotificationServiceActived()) {
				CommUtil.showAccessibilityPrompt(context);
			}
		}

		// Call forwarding alone does not start the service here.
		if (PreferenceData.isSmsServiceEnable() || PreferenceData.isNotificationServiceEnable()) {
			startMainService();
		}
		
		initView();
		initEvent();
        // 检查版本
        UpdateUtils.checkAppUpdate(isClient, context);
	}

	/***
	 * 初始化页面
	 */
	private void initView() {
		findWath = findViewById(R.id.findwatch);
		smartPushMessage = findViewById(R.id.pushmessage);
		appMessageNotification = findViewById(R.id.appnotification);
		sideFuncSet = findViewById(R.id.sidefuncset);
		blueToothPair = findViewById(R.id.bluetoothpair);
		upateVertion = findViewById(R.id.update);
		mainLogo = findViewById(R.id.mainLogo);

		// Null on devices without Bluetooth, which is why the callers check it before use.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/***
	 * 初始化控件的事件
	 */
	private void initEvent() {
		findWath.setOnClickListener(this);
		smartPushMessage.setOnClickListener(this);
		appMessageNotification.setOnClickListener(this);
		sideFuncSet.setOnClickListener(this);
		blueToothPair.setOnClickListener(this);
		upateVertion.setOnClickListener(this);
		mainLogo.setOnClickListener(this);
	}

	/***
	 * 做打开蓝牙的判断处理
	 */
	private void OpenBT() {
		if (mBluetoothAdapter == null) {
			Toast.makeText(context, getResources().getString(R.string.no_found_drivers), Toast.LENGTH_SHORT).show();
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's choice comes back through onActivityResult with OPEN_BLUETOOTH.
			startActivityForResult(intent, OPEN_BLUETOOTH);
		}
	}
	/***
	 * 关闭蓝牙
	 */
	private void CloseBT() {
		mBluetoothAdapter.disable();
	}
	/***
	 * 蓝牙状态值获取，无蓝牙适配器时返回 -1
	 */
	private int getBTState() {
		return mBluetoothAdapter == null ? -1 : mBluetoothAdapter.getState();
	}
	/***
	 * 开启主服务
	 */
	private void startMainService() {
		Intent startServiceIntent = new Intent(context, MainService.class);
		startService(startServiceIntent);
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        if (requestCode == OPEN_BLUETOOTH) {
	            if (resultCode == Activity.RESULT_OK) {
	                Toast.makeText(context, getString(R.string.bluetooth_has_been_open), Toast.LENGTH_SHORT).show();
	            } else if (resultCode == Activity.RESULT_CANCELED) {
	                Toast.makeText(context, getString(R.string.do_not_allow_the_bluetooth), Toast.LENGTH_SHORT).show();
	            }
	        } else {
	            // Any other request code that returns RESULT_OK shows the Bluetooth-closed
	            // message.
	            if (resultCode == Activity.RESULT_OK) {
	                Toast.makeText(context, getString(R.string.bluetooth_has_been_closed), Toast.LENGTH_SHORT).show();
	            }
	        }
	    }



	/**
	 * 跳转推送
	 */
	public void toIntentPhoneServer () {
		Intent intent = new Intent(context, PhoneServerActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转应用通知
	 */
	public void toIntentAppNotice() {
		Intent intent = new Intent(context, AppNoticationActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转系统无障碍设置
	 */
	public void toIntentSystemBlue() {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		startActivity(intent);
	}
	/**
	 * 跳转系统本地蓝牙设置
	 */
	public void toIntentBuleToothSettings() {
		if(getBTState() == BLUETOOTH_DISABLE_CONNECT) {
			// Turns the adapter on directly when it is off, then opens the system Bluetooth
			// settings.
			mBluetoothAdapter.enable();
		}
		startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mainLogo:
			openOrCloseBT();
			break;
		case R.id.findwatch:
			findWatch();
			break;
		case R.id.pushmessage:
			toIntentPhoneServer(); //手机推送
			break;
		case R.id.appnotification:
			toIntentAppNotice(); //应用通知
			break;
		case R.id.sidefuncset:
			Intent intent = new Intent(context,NewSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.bluetoothpair:
			toIntentBuleToothSettings(); //系统蓝牙
			break;
		case R.id.update:
            UpdateUtils.checkAppUpdate(!isClient, context);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开或者关闭 蓝牙
	 */
	private void openOrCloseBT() {
		if (mBluetoothAdapter == null) {
			ToastUtils.showShortToast(context, this.getResources().getString(R.string.no_found_drivers));
		}else{
			// Any state other than off, including turning on or turning off, takes the close
			// branch.
			if(getBTState() == BLUETOOTH_DISABLE_CONNECT){
				OpenBT();
			}else{
				ToastUtils.showShortToast(context, this.getResources().getString(R.string.bluetooth_has_been_closed));
				CloseBT();
			}
		}
	}


	// 激活手表//查找
	private void findWatch() {
		// Concatenation gives the literal text "6 0 ", which is sent unchanged.
		String findWatchCommand = 6 + " 0 ";
		if (mBluetoothAdapter == null) {
				ToastUtils.showShortToast(context, this.getResources().getString(R.string.no_found_drivers));
		} else {
			if(getBTState() == BLUETOOTH_DISABLE_CONNECT) {
				// With Bluetooth off, the user is sent to the settings screen and no command is
				// sent.
				toIntentBuleToothSettings();
			} else {//蓝牙开启传递进入指令
				try {
					// getInstance returns null when the service is not running; the resulting
					// exception is caught and shown as a disconnected message.
					MainService.getInstance().sendCAPCResult(findWatchCommand);
				} catch (NullPointerException e) {
					e.printStackTrace();
					ToastUtils.showShortToast(context, getString(R.string.disconnected));
				}
			}
		}
	}

	/**
	 * 点返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press goes to exitBy2Click, and false is returned for all keys.
			exitBy2Click();
		}
		return false;
	}
	
	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press sets the flag and schedules a task that clears it after 2000 ms; a
		// second press while it is still set finishes the activity. Each first press creates a new
		// Timer.
		if (isExit == false) {
			isExit = true; // 准备退出
			ToastUtils.showShortToast(context, getString(R.string.again_according_to_exit_the_program));

			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
