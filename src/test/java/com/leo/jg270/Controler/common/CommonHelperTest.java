/*
 * Tests CommonHelper's device helpers: an HTTP POST to the car, a ping, the Wi-Fi address checks,
 * and the time-stamped photo and video names. The host comes from the device.host system property.
 * standin.CameraCar listens there for the success cases, the failure case binds its own server on
 * the same address, and the Wi-Fi checks use Robolectric's shadows instead of the network.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraCar;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {
	/**
	 * Null when the property is not set.
	 */
	static final String HOST = System.getProperty("device.host");

	@Test
	public void sendHttpPostPostsTheFormToTheDevice() throws Exception {
		try (CameraCar car = CameraCar.start(HOST)) {
			// A successful post returns an empty string, and the car records exactly one body, the
			// command form that was sent.
			assertEquals("", CommonHelper.sendHttpPost(CommonHelper.SYSCMD_RESET_BUG));
			assertEquals(Arrays.asList(CommonHelper.SYSCMD_RESET_BUG), car.httpBodies());
		}
	}

	@Test
	public void sendHttpPostFailsOnAnotherStatusOrNoDevice() throws Exception {
		// Binds port 80 on the device host, so the POST reaches a server that answers 500 with no
		// body; this needs the port free, which holds because the try-with-resources test closes
		// its CameraCar.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
		refusing.createContext("/", x -> {
			x.sendResponseHeaders(500, -1);
			x.close();
		});
		refusing.start();
		try {
			assertEquals("Failed", CommonHelper.sendHttpPost(CommonHelper.SYSCMD_RESET_BUG));
		} finally {
			refusing.stop(0);
		}
		// With the server stopped nothing answers, and the result only has to start with "Failed",
		// so extra text after it is allowed.
		assertTrue(CommonHelper.sendHttpPost(CommonHelper.SYSCMD_RESET_BUG).startsWith("Failed"));
	}

	@Test
	public void pingHostAnswersSuccessOrFailed() {
		assertEquals(CommonHelper.SUC, CommonHelper.pingHost(HOST));
		// An empty host must give FAL rather than throw.
		assertEquals(CommonHelper.FAL, CommonHelper.pingHost(""));
	}

	@Test
	public void deviceChecksFollowThePhonesWifiAddressAndSwitchWifiOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(info).setInetAddress(InetAddress.getByName("10.10.1.23"));
		assertTrue(CommonHelper.isConnectDevice(app));
		assertTrue(wifi.isWifiEnabled());
		assertFalse(CommonHelper.isHcConnectDevice(app));
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.100.5"));
		assertFalse(CommonHelper.isConnectDevice(app));
		assertTrue(CommonHelper.isHcConnectDevice(app));
	}

	@Test
	public void photoAndVideoNamesCarryTheTimeToTheMillisecond() {
		String photo, video;
		long before, after;
		// Repeats until both names and both clock reads fall within one millisecond, so a single
		// expected stamp fits both names.
		do {
			before = System.currentTimeMillis();
			photo = CommonHelper.getPhotoName();
			video = CommonHelper.getVideoName();
			after = System.currentTimeMillis();
		} while (before != after);
		// In SimpleDateFormat, SS is the millisecond field, so for example 7 ms prints "07" and
		// 345 ms prints "345", and no seconds appear in the stamp.
		String time = new SimpleDateFormat("yyyy-MM-dd HH_mm_SS").format(new Date(before));
		assertEquals(time + ".jpeg", photo);
		assertEquals(time + ".mjpg", video);
	}
}
