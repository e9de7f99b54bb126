/*
 * Models one Wi-Fi network as a list entry, built from a saved configuration, from a scan result
 * or from a Bundle, and reduced to ssid, bssid, a security class, networkId and a signal value.
 * Later scans and connection info are merged in through the two update methods. compareTo uses
 * that state to order a list: the connected entry first, then entries heard in a scan, then saved
 * ones, then stronger signal, then name. An mRssi of Integer.MAX_VALUE marks "no signal reading"
 * and a networkId of -1 marks "not saved". saveWifiState and the Bundle constructor form a round
 * trip.
 */
package com.tortador.f25.wifi;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.leo.jg270.Controler.jgremoter.R;

public class AccessPoint implements Comparable<AccessPoint> {
	static final String TAG = "Settings.AccessPoint";
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	enum PskType {
		UNKNOWN, WPA, WPA2, WPA_WPA2
	}

	String ssid;
	String bssid;
	int security;
	int networkId;
	boolean wpsAvailable = false;

	PskType pskType = PskType.UNKNOWN;
	private final Context mContext;
	private WifiConfiguration mConfig;
	private int mRssi;
	private WifiInfo mInfo;
	private DetailedState mState;
	ScanResult mScanResult;

	private static final String KEY_CONFIG = "key_config";
	private static final String KEY_SCANRESULT = "key_scanresult";
	private static final String KEY_WIFIINFO = "key_wifiinfo";
	private static final String KEY_DETAILEDSTATE = "key_detailedstate";

	/**
	 * Checks key management in a fixed order: WPA_PSK wins over WPA_EAP/IEEE8021X, so a
	 * configuration allowing both counts as PSK. With neither, a key in WEP slot 0 means WEP;
	 * otherwise the network is open.
	 */
	static int getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return SECURITY_PSK;
		}
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	/**
	 * Plain substring tests in order WEP, PSK, EAP; for example "[WPA2-PSK-CCMP][ESS]" contains
	 * "PSK" and gives SECURITY_PSK.
	 */
	private static int getSecurity(ScanResult result) {
		if (result.capabilities.contains("WEP")) {
			return SECURITY_WEP;
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_PSK;
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_EAP;
		}
		return SECURITY_NONE;
	}

	/**
	 * PSK is split further by pskType. A concise open network yields "", so a short label shows
	 * nothing, and any unexpected security value falls back to the open-network text.
	 */
	public String getSecurityString(boolean concise) {
		String ret = "";
		switch (security) {
		case SECURITY_EAP:
			ret = concise ? mContext.getString(R.string.wifi_security_short_eap)
					: mContext.getString(R.string.wifi_security_eap);
			break;
		case SECURITY_PSK:
			switch (pskType) {
			case WPA:
				ret = concise ? mContext.getString(R.string.wifi_security_short_wpa)
						: mContext.getString(R.string.wifi_security_wpa);
				break;
			case WPA2:
				ret = concise ? mContext.getString(R.string.wifi_security_short_wpa2)
						: mContext.getString(R.string.wifi_security_wpa2);
				break;
			case WPA_WPA2:
				ret = concise ? mContext.getString(R.string.wifi_security_short_wpa_wpa2)
						: mContext.getString(R.string.wifi_security_wpa_wpa2);
				break;
			case UNKNOWN:
			default:
				ret = concise ? mContext.getString(R.string.wifi_security_short_psk_generic)
						: mContext.getString(R.string.wifi_security_psk_generic);
				break;
			}
			break;
		case SECURITY_WEP:
			ret = concise ? mContext.getString(R.string.wifi_security_short_wep)
					: mContext.getString(R.string.wifi_security_wep);
			break;
		case SECURITY_NONE:
		default:
			ret = concise ? "" : mContext.getString(R.string.wifi_security_none);
			break;
		}
		return ret;
	}

	/**
	 * "WPA-PSK" is not a substring of "WPA2-PSK", so the two flags are independent:
	 * "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives WPA_WPA2 and "[WPA2-PSK-CCMP]" alone gives WPA2.
	 */
	private static PskType getPskType(ScanResult result) {
		boolean wpa = result.capabilities.contains("WPA-PSK");
		boolean wpa2 = result.capabilities.contains("WPA2-PSK");
		if (wpa2 && wpa) {
			return PskType.WPA_WPA2;
		} else if (wpa2) {
			return PskType.WPA2;
		} else if (wpa) {
			return PskType.WPA;
		} else {
			Log.w(TAG, "Received abnormal flag string: " + result.capabilities);
			return PskType.UNKNOWN;
		}
	}

	/**
	 * The state is stored by name only when set; the Bundle constructor restores it with
	 * DetailedState.valueOf.
	 */
	public void saveWifiState(Bundle savedState) {
		savedState.putParcelable(KEY_CONFIG, mConfig);
		savedState.putParcelable(KEY_SCANRESULT, mScanResult);
		savedState.putParcelable(KEY_WIFIINFO, mInfo);
		if (mState != null) {
			savedState.putString(KEY_DETAILEDSTATE, mState.toString());
		}
	}

	AccessPoint(Context context, WifiConfiguration config) {
		mContext = context;
		loadConfig(config);
	}

	AccessPoint(Context context, ScanResult result) {
		mContext = context;
		loadResult(result);
	}

	/**
	 * The configuration is loaded first and the scan result second, so when both are present the
	 * scan result's ssid, bssid, security, networkId and signal replace the configuration's. The
	 * saved WifiInfo and state are then applied through update.
	 */
	AccessPoint(Context context, Bundle savedState) {
		mContext = context;

		mConfig = savedState.getParcelable(KEY_CONFIG);
		if (mConfig != null) {
			loadConfig(mConfig);
		}
		mScanResult = savedState.getParcelable(KEY_SCANRESULT);
		if (mScanResult != null) {
			loadResult(mScanResult);
		}
		mInfo = savedState.getParcelable(KEY_WIFIINFO);
		if (savedState.containsKey(KEY_DETAILEDSTATE)) {
			mState = DetailedState.valueOf(savedState.getString(KEY_DETAILEDSTATE));
		}
		update(mInfo, mState);
	}

	/**
	 * Saved SSIDs carry surrounding quotes, which are stripped. Integer.MAX_VALUE as mRssi makes
	 * getLevel return -1 and sorts this entry after any entry heard in a scan.
	 */
	private void loadConfig(WifiConfiguration config) {
		ssid = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
		bssid = config.BSSID;
		security = getSecurity(config);
		networkId = config.networkId;
		mRssi = Integer.MAX_VALUE;
		mConfig = config;
	}

	/**
	 * networkId -1 marks the entry as not saved. WPS is reported only for non-EAP networks whose
	 * capabilities mention it.
	 */
	private void loadResult(ScanResult result) {
		ssid = result.SSID;
		bssid = result.BSSID;
		security = getSecurity(result);
		wpsAvailable = security != AccessPoint.SECURITY_EAP
				&& result.capabilities.contains("WPS");
		if (security == SECURITY_PSK)
			pskType = getPskType(result);
		networkId = -1;
		mRssi = result.level;
		mScanResult = result;
	}

	public int getSecurity() {
		return security;
	}

	/**
	 * mInfo is compared by reference. The XOR tests are negative only when the two signs differ:
	 * scan levels are negative dBm while the marker Integer.MAX_VALUE is positive, and a saved
	 * networkId is non-negative while -1 is negative, so a differing sign means exactly one side
	 * is reachable or saved.
	 */
	@Override
	public int compareTo(AccessPoint another) {
		if (!(another instanceof AccessPoint))
			return 1;
		// Active one goes first.
		if (mInfo != another.mInfo)
			return (mInfo != null) ? -1 : 1;
		// Reachable one goes before unreachable one.
		if ((mRssi ^ another.mRssi) < 0)
			return (mRssi != Integer.MAX_VALUE) ? -1 : 1;
		// Configured one goes before unconfigured one.
		if ((networkId ^ another.networkId) < 0)
			return (networkId != -1) ? -1 : 1;
		// Sort by signal strength.
		int difference = WifiManager.compareSignalLevel(another.mRssi, mRssi);
		if (difference != 0)
			return difference;
		// Sort by ssid.
		return ssid.compareToIgnoreCase(another.ssid);
	}

	/**
	 * A result belongs to this entry when both SSID and security class match. Only a stronger
	 * level replaces mRssi, so the entry keeps its best reading. The return value tells whether
	 * the result was merged.
	 */
	boolean update(ScanResult result) {
		if (ssid.equals(result.SSID) && security == getSecurity(result)) {
			if (WifiManager.compareSignalLevel(result.level, mRssi) > 0)
				mRssi = result.level;
			if (security == SECURITY_PSK)
				pskType = getPskType(result);
			return true;
		}
		return false;
	}

	/**
	 * Connection info is taken only for a saved entry whose networkId matches the connected one.
	 * Otherwise any earlier connection is cleared so the entry stops sorting first, while mRssi
	 * keeps the last connected reading.
	 */
	void update(WifiInfo info, DetailedState state) {
		if (info != null && networkId != -1 && networkId == info.getNetworkId()) {
			mRssi = info.getRssi();
			mInfo = info;
			mState = state;
		} else if (mInfo != null) {
			mInfo = null;
			mState = null;
		}
	}

	/**
	 * Maps the reading to 0..3 using four levels; -1 means no reading.
	 */
	int getLevel() {
		if (mRssi == Integer.MAX_VALUE)
			return -1;
		return WifiManager.calculateSignalLevel(mRssi, 4);
	}

	WifiConfiguration getConfig() {
		return mConfig;
	}

	WifiInfo getInfo() {
		return mInfo;
	}

	DetailedState getState() {
		return mState;
	}

	/**
	 * "\"Home\"" becomes "Home". A one-character string or one without quotes at both ends is
	 * returned unchanged.
	 */
	static String removeDoubleQuotes(String string) {
		int length = string.length();
		if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
			return string.substring(1, length - 1);
		}
		return string;
	}

	static String convertToQuotedString(String string) {
		return "\"" + string + "\"";
	}

	public String getTitle() {
		return ssid;
	}

	/**
	 * Valid only for open networks and throws otherwise. An existing configuration is kept; a new
	 * one gets the quoted SSID and no key management.
	 */
	protected void generateOpenNetworkConfig() {
		if (security != SECURITY_NONE)
			throw new IllegalStateException();
		if (mConfig != null)
			return;
		mConfig = new WifiConfiguration();
		mConfig.SSID = AccessPoint.convertToQuotedString(ssid);
		mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	}
}
