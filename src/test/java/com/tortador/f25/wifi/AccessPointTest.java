/*
 * Checks AccessPoint built from scan results, saved configurations and a live connection: the
 * security type and its names, the sort order, and saving to and restoring from a Bundle. The
 * helpers build a scan result, a saved WPA-PSK configuration with the SSID in quotes, and an
 * active point. The active point is the same saved configuration updated with a connected WifiInfo
 * that carries its network id.
 */
package com.tortador.f25.wifi;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Parcel;

import static com.leo.jg270.Controler.jgremoter.R.string.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private ScanResult result(String ssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = caps;
		r.level = level;
		return r;
	}

	private AccessPoint configured(String ssid, int networkId) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		c.networkId = networkId;
		c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return new AccessPoint(ctx, c);
	}

	private AccessPoint active(String ssid, int networkId) {
		AccessPoint ap = configured(ssid, networkId);
		ap.update(new WifiInfo.Builder().setNetworkId(networkId).setRssi(-45).build(), DetailedState.CONNECTED);
		return ap;
	}

	@Test
	public void securityAndItsNamesFromCapabilities() {
		String[] caps = {"[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", "[WPA2-PSK-CCMP][WPS]", "[WPA-PSK-TKIP]",
				"[RSN-PSK-CCMP]", "[WEP][ESS]", "[WPA2-EAP-CCMP][WPS]", "[ESS]"};
		int[] security = {AccessPoint.SECURITY_PSK, AccessPoint.SECURITY_PSK, AccessPoint.SECURITY_PSK, AccessPoint.SECURITY_PSK,
				AccessPoint.SECURITY_WEP, AccessPoint.SECURITY_EAP, AccessPoint.SECURITY_NONE};
		int[][] names = {{wifi_security_short_wpa_wpa2, wifi_security_wpa_wpa2}, {wifi_security_short_wpa2, wifi_security_wpa2},
				{wifi_security_short_wpa, wifi_security_wpa}, {wifi_security_short_psk_generic, wifi_security_psk_generic},
				{wifi_security_short_wep, wifi_security_wep}, {wifi_security_short_eap, wifi_security_eap},
				{0, wifi_security_none}};
		for (int i = 0; i < caps.length; i++) {
			AccessPoint ap = new AccessPoint(ctx, result("net", caps[i], -50));
			assertEquals(caps[i], security[i], ap.getSecurity());
			// An open network has an empty short name, marked by the 0 in names.
			assertEquals(names[i][0] == 0 ? "" : ctx.getString(names[i][0]), ap.getSecurityString(true));
			assertEquals(ctx.getString(names[i][1]), ap.getSecurityString(false));
			// Only index 1 is expected to offer WPS. Index 5 also lists [WPS] but is EAP, and the
			// test expects false for it.
			assertEquals(i == 1, ap.wpsAvailable);
		}
	}

	@Test
	public void orderIsActiveReachableConfiguredSignalName() {
		AccessPoint savedInRange = configured("yank", 2);
		// update with a matching scan result returns true and puts the saved point in range at
		// -80.
		assertTrue(savedInRange.update(result("yank", "[WPA2-PSK-CCMP]", -80)));
		// The expected order is the connected point, then saved and in range, then unsaved by
		// stronger signal, then a saved point out of range last. Alpha and beta are both at -60,
		// so the name decides between them.
		List<AccessPoint> expected = Arrays.asList(active("zeta", 1), savedInRange,
				new AccessPoint(ctx, result("xray", "[ESS]", -30)), new AccessPoint(ctx, result("Alpha", "[ESS]", -60)),
				new AccessPoint(ctx, result("beta", "[ESS]", -60)), configured("able", 3));
		List<AccessPoint> list = new ArrayList<>(expected);
		// Reversing first makes the sort do real work instead of receiving the list already in
		// order.
		Collections.reverse(list);
		Collections.sort(list);
		assertEquals(expected, list);
	}

	@Test
	public void savedStateRoundTrip() {
		for (AccessPoint ap : new AccessPoint[] {active("home", 7),
				new AccessPoint(ctx, result("cafe", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][WPS]", -55))}) {
			Bundle out = new Bundle();
			ap.saveWifiState(out);
			Parcel p = Parcel.obtain();
			out.writeToParcel(p, 0);
			p.setDataPosition(0);
			// The Bundle goes through a Parcel and back, so the restore works from marshalled data
			// rather than the same object.
			AccessPoint back = new AccessPoint(ctx, p.readBundle(getClass().getClassLoader()));
			p.recycle();
			assertEquals(ap.getTitle(), back.getTitle());
			assertEquals(ap.getSecurityString(false), back.getSecurityString(false));
			assertEquals(ap.networkId, back.networkId);
			assertEquals(ap.getLevel(), back.getLevel());
			assertEquals(ap.getState(), back.getState());
		}
	}
}
