/*
 * Wraps WifiManager and ConnectivityManager calls and remembers the id of the last network added.
 * CreateWifiInfo builds a configuration, addNetwork registers it and connects, and the id kept
 * from that call lets getConfig find the stored entry.
 */
package com.tortador.f25.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin helper over WifiManager for WifiApService: Wi-Fi on, scanning, and joining one network.
 */
public class WifiControl {
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;
	// The network added last by addNetwork, -1 while there is none.
	private int mNetId = -1;

	public WifiControl(Context context) {
		// The application context outlives any activity, so the manager holds no reference to an
		// activity.
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public boolean isWifiOpen() {
		return mWifiManager.isWifiEnabled();
	}

	/**
	 * The stored configuration of the network added last, or null.
	 */
	public WifiConfiguration getConfig() {
		// getConfiguredNetworks can return null, which is handled as no match.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (config.networkId == mNetId) {
					return config;
				}
			}
		}
		return null;
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * WifiInfo gives the address lowest byte first: 0x0164A8C0 is 192.168.100.1.
	 */
	public String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + ((ip >> 24) & 0xFF);
	}

	public List<ScanResult> getScanResultList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * type: 1 open, 2 WEP, 3 WPA/WPA2 with a pre-shared key.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password,
			int type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID in double quotes; without them it is read as
		// hex.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			// Quoted as well, so the key is taken as ASCII text rather than hex digits.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		// Any type other than 1, 2 or 3 leaves key management unset.
		return config;
	}

	/**
	 * Adds the network and connects to it; false when either step is refused.
	 */
	public boolean addNetwork(WifiConfiguration config) {
		// Kept even when it is -1, so after a refused add getConfig finds nothing.
		mNetId = mWifiManager.addNetwork(config);
		// enableNetwork with true also disables the other stored networks, so this one is the one
		// tried.
		return mNetId != -1 && mWifiManager.enableNetwork(mNetId, true);
	}

	public boolean isWifiNetworkAvailable() {
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, which getNetworkInfo returns when the type isn't supported, counts
		// as not connected.
		return info != null && info.isConnected();
	}

	public void disconnectWifi(int netId) {
		// Disabling first keeps the system from rejoining that network right after the disconnect.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}
}
