/*
 * Runs in the background to turn Wi-Fi on and join a network whose name and password arrive by
 * broadcast, then reports the outcome by broadcast. Credentials from handleWifiSetEvent are kept
 * in newSsid/newPwd. When Wi-Fi reports enabled, a scan starts and canCnnectWifi is armed, and the
 * next scan-results event calls conectWifi. That method looks the SSID up in the scan list, adds
 * the network and starts the one-second timer. The outcome comes from one of three places: a
 * CONNECTED event with an IP sends success with the elapsed seconds, an INACTIVE supplicant leads
 * checkState to report a wrong password, and the timer reports a timeout after TIMEOUT seconds.
 */
package com.tortador.f25.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiApService extends Service {
	/**
	 * SET_WIFI and STOP are received by this service; SUCCESS, FAILURE and NETWORK_CHANGE are sent
	 * by it.
	 */
	public static String COM_WIFI_SERVICE_SET_WIFI = "COM.LZ.BD.SET_WIFI";
	public static String COM_WIFI_SERVICE_STOP = "COM.WIFI.SERVICE.STOP";
	public static String COM_WIFI_SERVICE_SETWIFI_SUCCESS = "COM.WIFI.SERVICE.SETWIFI.SUCCESS";
	public static String COM_WIFI_SERVICE_SETWIFI_FAILURE = "COM.WIFI.SERVICE.SETWIFI.FAILURE";
	public static String COM_WIFI_SERVICE_NETWORK_CHANGE = "COM.WIFI.SERVICE.NETWORK.CHANGE";

	private String TAG = "WifiApService";
	private WifiControl mWifiHandle;
	private BroadcastReceiver mreceiver;
	private BroadcastReceiver wifiSetReceiver;
	private IntentFilter wifiSetIntentFilter;
	private IntentFilter mintentFilter;
	private AtomicBoolean isConected = new AtomicBoolean(false);
	private String newSsid = "";
	private String newPwd = "";
	/**
	 * Armed on each Wi-Fi enabled event and cleared by the next scan-results event, so stored
	 * credentials are applied automatically only on the first scan after enabling.
	 */
	private boolean canCnnectWifi = false;
	/**
	 * Set by the first completed scan and never cleared, after which checkState no longer starts
	 * scans.
	 */
	private boolean scanDownFlag = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "############# start ################");

		mWifiHandle = new WifiControl(WifiApService.this);
		mintentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mintentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mintentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mintentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mintentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		mreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleWifiEvent(context, intent);
			}
		};
		wifiSetIntentFilter = new IntentFilter(COM_WIFI_SERVICE_SET_WIFI);
		wifiSetIntentFilter.addAction(COM_WIFI_SERVICE_STOP);
		wifiSetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleWifiSetEvent(context, intent);
			}
		};
		// The timer starts at creation and keeps reposting itself until onDestroy removes it; it
		// counts only while startRecordTime is set.
		handler.postDelayed(runnable, 1000);
		registerReceiver(mreceiver, mintentFilter);
		// Set-wifi and stop are for the app itself: not exported to other apps (the flag came with
		// SDK 33; before it, only senders holding the app's signature permission get through).
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(wifiSetReceiver, wifiSetIntentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wifiSetReceiver, wifiSetIntentFilter, getPackageName() + ".WIFI_SET", null);
		}
		mWifiHandle.openWifi();

	}

	@Override
	public void onDestroy() {
		// Removing the callbacks stops the self-reposting runnable; unregistering both receivers
		// is required because both were registered in onCreate.
		handler.removeCallbacks(runnable);
		unregisterReceiver(mreceiver);
		unregisterReceiver(wifiSetReceiver);
		Log.d(TAG, "MyWifiService stop");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Credentials are always stored. If Wi-Fi is already on, the connect runs at once against the
	 * current scan list; otherwise Wi-Fi is turned on, and connecting waits for the enabled event,
	 * a scan and the scan-results event.
	 */
	protected void handleWifiSetEvent(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(COM_WIFI_SERVICE_SET_WIFI)) {
			newSsid = intent.getStringExtra("wifi_name");
			newPwd = intent.getStringExtra("wifi_password");
			Log.d(TAG, "###### in receive bd COM_WIFI_SERVICE_SET_WIFI, accept ssid = " + newSsid);
			if (mWifiHandle.isWifiOpen()) {
				conectWifi(newSsid, newPwd);
			} else {
				mWifiHandle.openWifi();
			}
		} else if (action.equals(COM_WIFI_SERVICE_STOP)) {
			stopSelf();
		}
	}

	/**
	 * Access-point state changes are read with the same extra key and land in the same switch as
	 * station Wi-Fi states.
	 */
	private void handleWifiEvent(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			handleWifiStatechange(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			handleWifiStatechange(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
		} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			Log.d(TAG, "........scan done.........");
			scanDownFlag = true;
			// Both strings must be non-empty, so an empty password never triggers a connect from
			// here. The flag is cleared whether or not a connect ran.
			if (canCnnectWifi == true && !TextUtils.isEmpty(newSsid) && !TextUtils.isEmpty(newPwd)) {
				conectWifi(newSsid, newPwd);
			}
			canCnnectWifi = false;
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			Log.d(TAG, "........SupplicantState:" + state);
			// An inactive supplicant is the cue to inspect the saved configuration for a failure
			// reason.
			if (state == SupplicantState.INACTIVE) {
				checkState();
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			isConected.set(info.isConnected());
			conectionStateHandle(info.getDetailedState());
		}
	}

	/**
	 * Without a configuration a scan is started, unless a scan has already completed. For a
	 * disabled configuration, only an authentication failure stops the timer and sends FAILURE
	 * with "password_wrong"; the other reasons are only logged.
	 */
	private void checkState() {
		WifiConfiguration mConfig = mWifiHandle.getConfig();
		if (mConfig == null) {
			if (!scanDownFlag) {
				mWifiHandle.startScan();
			}
		} else if (mConfig != null) {
			if (mConfig.status == WifiConfiguration.Status.DISABLED) {
				// Disable reasons: none, no internet (DNS failure), DHCP failure, authentication failure
				switch (mConfig.getNetworkSelectionStatus().getNetworkSelectionDisableReason()) {
				case WifiConfiguration.NetworkSelectionStatus.DISABLED_AUTHENTICATION_FAILURE:
					Log.e(TAG, "*******************connection failed!*******" + mConfig.SSID + " passwordWrong*****");
					startRecordTime = false;
					sendRetrunBD(COM_WIFI_SERVICE_SETWIFI_FAILURE, "password_wrong");
					break;
				case WifiConfiguration.NetworkSelectionStatus.DISABLED_DHCP_FAILURE:
					Log.e(TAG, "DHCP_FAILURE");
				case WifiConfiguration.NetworkSelectionStatus.DISABLED_NO_INTERNET_TEMPORARY:
					Log.e(TAG, "DNS_FAILURE");
					break;
				case WifiConfiguration.NetworkSelectionStatus.DISABLED_NONE:
					Log.e(TAG, "UNKNOWN_REASON");
					break;
				}
			}
		}
	}

	/**
	 * Only CONNECTED acts, and only with a nonzero IP and an assigned netid. Success carries
	 * recTime as an int "value"; for example, a connection after 7 ticks sends 7. A NETWORK_CHANGE
	 * broadcast with no extra follows.
	 */
	private void conectionStateHandle(DetailedState detailedState) {
		Log.d(TAG, "........network detailedState:" + detailedState);
		switch (detailedState) {
		case OBTAINING_IPADDR:
			Log.d(TAG, "........obtaining ip.........");
			break;
		case CONNECTED:
			WifiInfo info = mWifiHandle.getWifiInfo();
			int netid = info.getNetworkId();
			int ip = info.getIpAddress();
			String localmac = info.getMacAddress();
			String apmac = info.getBSSID();
			String ssid = info.getSSID();
			Log.d(TAG, "........very good!connected!!!!!!........." + recTime + "s\n" + "netid:" + netid + " ssid:" + ssid + "\nip:" + mWifiHandle.intToIp(ip)
					+ "\nlocalmac:" + localmac + "\napmac:" + apmac);
			if (ip != 0 && netid != -1) {
				startRecordTime = false;
				Intent bdintent = new Intent();
				bdintent.setAction(COM_WIFI_SERVICE_SETWIFI_SUCCESS);
				bdintent.putExtra("value", recTime);
				sendBroadcast(bdintent);
				sendRetrunBD(COM_WIFI_SERVICE_NETWORK_CHANGE, null);
			}
			break;
		}
	}

	private void handleWifiStatechange(int state) {
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLING:
			Log.d(TAG, "........wifi disabling.........");
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			Log.d(TAG, "........wifi disabled.........");
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			Log.d(TAG, "........wifi enabling.........");
			break;
		// Enabling starts the scan and arms canCnnectWifi so the scan-results event can connect.
		case WifiManager.WIFI_STATE_ENABLED:
			Log.d(TAG, "........wifi enabled.........");
			mWifiHandle.startScan();
			canCnnectWifi = true;
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			Log.d(TAG, "........wifi state unknown.........");
			break;
		// Soft AP states
		case 12:
			Log.d(TAG, "........ap enabling.........");
			break;
		case 13:
			sendRetrunBD(COM_WIFI_SERVICE_NETWORK_CHANGE, null);
			break;
		case 10:
			Log.d(TAG, "........ap disabling.........");
			break;
		case 11:
			Log.d(TAG, "........ap disabled.........");
			break;
		case 14:
			Log.d(TAG, "........ap failed.........");
			break;
		default:
			Log.d(TAG, "........wifi state error:" + state);
			break;
		}
	}

	/**
	 * type stays 0 when no scan entry has this SSID. The first match decides: "[WEP" gives 2,
	 * "[WPA-" or "[WPA2-" gives 3, anything else gives 1. For example, "[WPA2-PSK-CCMP][ESS]"
	 * gives 3. Entries with empty SSIDs are skipped.
	 */
	private void conectWifi(String name, String password) {
		int type = 0;
		List<ScanResult> wifiList = mWifiHandle.getScanResultList();
		for (ScanResult scanResult : wifiList) {
			if (scanResult.SSID == null || scanResult.SSID.length() == 0)
				continue;
			Log.i(TAG, "list.SSID: " + scanResult.SSID);
			if (scanResult.SSID.equals(name)) {
				boolean hasWep = scanResult.capabilities.contains("[WEP");
				boolean hasWpa = scanResult.capabilities.contains("[WPA-");
				boolean hasWpa2 = scanResult.capabilities.contains("[WPA2-");
				if (hasWep) {
					type = 2;
				} else if (hasWpa || hasWpa2) {
					type = 3;
				} else {
					type = 1;// null
				}
				break;
			}
		}
		if (type != 0) {
			Log.d(TAG, "########start connection#########\"" + name + "\"###type:" + type);
			WifiConfiguration config = mWifiHandle.CreateWifiInfo(name, password, type);
			// If adding the network fails, FAILURE is sent with "password_wrong" and Wi-Fi is
			// opened again.
			if (!mWifiHandle.addNetwork(config)) { // 创建网络指令失败
				Log.e(TAG, "*******************connection failed!*******passwordWrong**************");
				startRecordTime = false;
				sendRetrunBD(COM_WIFI_SERVICE_SETWIFI_FAILURE, "password_wrong");
				mWifiHandle.openWifi();
			} else { // 创建网络指令成功，开启时间记录
				// Counting restarts from zero, so the success value and the timeout both measure
				// from this point.
				recTime = 0;
				startRecordTime = true;
			}
		} else {
			// An SSID absent from the scan list sends FAILURE with "unknown_ssid".
			Log.e(TAG, "*******************connection failed!*******unknownSSID(" + name + ")**************");
			startRecordTime = false;
			sendRetrunBD(COM_WIFI_SERVICE_SETWIFI_FAILURE, "unknown_ssid");
			mWifiHandle.openWifi();
		}
	}

	private void sendRetrunBD(String name, String value) {
		Intent bdintent = new Intent();
		bdintent.setAction(name);
		// The "value" extra is added only when a value is given; NETWORK_CHANGE is sent without
		// it.
		if (value != null)
			bdintent.putExtra("value", value);
		sendBroadcast(bdintent);
	}

	Handler handler = new Handler();
	/**
	 * Seconds counted since a network was added, advanced by the runnable while startRecordTime is
	 * set.
	 */
	protected int recTime;
	protected int TIMEOUT = 120;
	protected boolean startRecordTime = false;
	// Ticks once per second; reports a failure when a pending connection reaches TIMEOUT seconds.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reposting comes first, so the tick continues every second even when nothing is being
			// counted.
			handler.postDelayed(this, 1000);
			// Counting stops at TIMEOUT. startRecordTime is not cleared on timeout, so recTime
			// stays at 120 and later ticks do nothing until the next connect resets it. Trace: 119
			// becomes 120, the check below runs once, and the next tick fails the recTime <
			// TIMEOUT test.
			if (recTime < TIMEOUT && startRecordTime == true) {
				recTime++;
				Log.d(TAG, recTime + "");
				// A timeout is reported only if no Wi-Fi network is available at that tick; in
				// that case the attempt is disconnected and FAILURE is sent with "timeout".
				if (recTime == TIMEOUT && mWifiHandle.isWifiNetworkAvailable() == false) {
					Log.e(TAG, "*******************connection failed!*******timeout (2 minutes)**************");
					mWifiHandle.disconnectWifi(0);
					sendRetrunBD(COM_WIFI_SERVICE_SETWIFI_FAILURE, "timeout");
				}
			}
		}
	};
}
