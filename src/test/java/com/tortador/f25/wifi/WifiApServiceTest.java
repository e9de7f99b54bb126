/*
 * Checks WifiApService, which joins a Wi-Fi network on request and reports the outcome by
 * broadcast. A test sends COM.LZ.BD.SET_WIFI with a name and password, and the service adds a
 * configuration that matches the scan result's security. System Wi-Fi broadcasts then lead to
 * SUCCESS or FAILURE broadcasts carrying a reason, and a 120 second timer covers a join that never
 * settles. Each test creates the service after turning Wi-Fi off and setting three scan results:
 * one open, one WEP and one WPA2.
 */
package com.tortador.f25.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.NetworkSelectionStatus;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiApServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	ServiceController<WifiApService> service;

	@Before
	public void setUp() {
		// Wi-Fi starts off so the first test can show that creating the service turns it on.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Open", "02:00:00:00:00:01", "[ESS]", -50, 2412),
				ShadowScanResult.newInstance("Wep", "02:00:00:00:00:02", "[WEP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Car", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		service = Robolectric.buildService(WifiApService.class).create();
	}

	WifiConfiguration join(String ssid) {
		app.sendBroadcast(new Intent("COM.LZ.BD.SET_WIFI").putExtra("wifi_name", ssid).putExtra("wifi_password", "pass1234"));
		shadowOf(Looper.getMainLooper()).idle();
		List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
		// The newest configuration is the one just added; an empty list means nothing was added.
		return configs.isEmpty() ? null : configs.get(configs.size() - 1);
	}

	void systemSends(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the service's receiver before the test
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> results() {
		List<String> l = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().startsWith("COM.WIFI.SERVICE.SETWIFI"))
				l.add(i.getAction().substring(25) + " " + i.getExtras().get("value"));
		return l;
	}

	@Test
	public void joinsTheNetworkAndReportsTheConnection() throws Exception {
		assertTrue(wifi.isWifiEnabled());
		WifiConfiguration config = join("Car");
		assertEquals("\"Car\"", config.SSID);
		assertEquals("\"pass1234\"", config.preSharedKey);
		// getLastEnabledNetwork().first is the network id the service enabled.
		assertEquals(config.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.100.2"));
		shadowOf(info).setNetworkId(config.networkId);
		shadowOf(wifi).setConnectionInfo(info);
		// With the connection info pointing at the new network, a CONNECTED network state is
		// expected to be reported as SUCCESS 0.
		systemSends(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
		assertEquals(Arrays.asList("SUCCESS 0"), results());

		systemSends(new Intent("COM.WIFI.SERVICE.STOP"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void securityTypeFollowsTheScanResult() {
		WifiConfiguration open = join("Open");
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(open.wepKeys[0]);
		assertNull(open.preSharedKey);
		WifiConfiguration wep = join("Wep");
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"pass1234\"", wep.wepKeys[0]);
		WifiConfiguration wpa = join("Car");
		assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertNull(wpa.wepKeys[0]);
	}

	@Test
	public void failuresAreReportedWithTheirReason() {
		// Elsewhere is not among the scan results, so no network is added and unknown_ssid is
		// reported.
		assertNull(join("Elsewhere"));

		WifiConfiguration config = join("Car");
		config.status = WifiConfiguration.Status.DISABLED;
		config.getNetworkSelectionStatus().setNetworkSelectionDisableReason(NetworkSelectionStatus.DISABLED_AUTHENTICATION_FAILURE);
		// A disabled configuration with an authentication failure, seen on INACTIVE, is expected
		// to be reported as password_wrong.
		systemSends(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.INACTIVE));

		join("Car");
		// At 119 s no timeout has fired yet; one more second reaches 120 and adds FAILURE timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertEquals(Arrays.asList("FAILURE unknown_ssid", "FAILURE password_wrong"), results());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// When adding the network fails, the reason given is also password_wrong.
		shadowOf(wifi).setAddNetworkFailure();
		join("Car");
		assertEquals(Arrays.asList("FAILURE unknown_ssid", "FAILURE password_wrong", "FAILURE timeout", "FAILURE password_wrong"), results());
	}

	@Test
	public void setWifiIsTheAppsOwnApOnIsANetworkChangeAndNoClockAfterDestroy() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.intentFilter.hasAction("COM.LZ.BD.SET_WIFI"))
				assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags);
		systemSends(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_AP_STATE_ENABLED));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("COM.WIFI.SERVICE.NETWORK.CHANGE", sent.get(sent.size() - 1).getAction());

		join("Car");
		// After destroy, 120 s pass with no result at all, so the timer started by the join goes
		// away with the service.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(Arrays.asList(), results());
	}
}
