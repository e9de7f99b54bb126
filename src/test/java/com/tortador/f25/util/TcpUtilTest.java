package com.tortador.f25.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tortador.f25.control.TachControlTest.device;
import static com.tortador.f25.control.TachControlTest.soon;

import android.app.Application;

import com.tortador.f25.control.TachControlTest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraCar;

@RunWith(RobolectricTestRunner.class)
public class TcpUtilTest {
	Application app = RuntimeEnvironment.getApplication();
	CameraCar car;

	@Before
	public void setUp() throws Exception {
		TachControlTest.setDhcpServer(app);
		car = CameraCar.start(System.getProperty("device.host"));
	}

	@After
	public void tearDown() {
		// closeSocket runs first so the open connection is shut before the static references to it
		// are dropped.
		TcpUtil.getInstance(app).closeSocket();
		ReflectionHelpers.setStaticField(TcpUtil.class, "socket", null);
		ReflectionHelpers.setStaticField(TcpUtil.class, "tcpUtil", null);
		car.close();
	}

	@Test
	public void tcpCommandsReachPort6868AndReturnTheReply() {
		TcpUtil tcp = TcpUtil.getInstance(app);
		assertTrue(tcp.createConnect());
		assertEquals("{\"Type\":\"Brightness\",\"Result\":3}", tcp.sConnetTCP(JsonUtil.creatJson("Brightness", 3)));
		// bConnetTCP is expected to return false for Wifi_Name even though the car does receive
		// the command.
		assertFalse(tcp.bConnetTCP(JsonUtil.creatJson("Wifi_Name", "Car 7")));
		assertEquals("{\"Type\":\"Init\",\"Result\":\"Car 7\"}", tcp.sConnetTCP(JsonUtil.creatJson("Init", 0)));
		// The car records what arrived on 6868: each command's value under Cmd, in the order it
		// was sent.
		assertEquals(Arrays.asList("{\"Type\":\"Brightness\",\"Cmd\":3}", "{\"Type\":\"Wifi_Name\",\"Cmd\":\"Car 7\"}",
				"{\"Type\":\"Init\",\"Cmd\":0}"), car.jsonReceived(6868));
	}

	@Test
	public void connectsOnceTheDeviceComesUpAndAgainAfterCloseSocket() throws Exception {
		car.close();
		TcpUtil tcp = TcpUtil.getInstance(app);
		// With the car closed nothing is listening, so createConnect returns false. The same
		// instance connects once the car is started again.
		assertFalse(tcp.createConnect());
		car = CameraCar.start(System.getProperty("device.host"));
		assertTrue(tcp.createConnect());
		assertEquals("{\"Type\":\"Brightness\",\"Result\":3}", tcp.sConnetTCP(JsonUtil.creatJson("Brightness", 3)));
		tcp.closeSocket();
		assertTrue(tcp.createConnect());
	}

	@Test
	public void aReplyInPartsIsReadWholeAndAClosedOrResetConnectionEndsTheWait() throws Exception {
		car.close();
		TcpUtil tcp = TcpUtil.getInstance(app);
		String init = JsonUtil.creatJson("Init", 0), name = JsonUtil.creatJson("Wifi_Name", "Car 7");
		device(6868, false, "");
		// device and soon come from TachControlTest. The assertions expect a connection that ends
		// without a reply to give null.
		assertNull(soon(() -> tcp.sConnetTCP(init)));
		device(6868, true, "{\"Type\":\"Wifi_Name\",|\"Result\":\"Car 7\"}", "{\"Type\":\"Init\",|\"Result\":\"Car 7\"}", "");
		assertFalse(soon(() -> tcp.bConnetTCP(name)));
		// The test expects each reply to come back whole, even though the device sends it in
		// parts.
		assertEquals("{\"Type\":\"Init\",\"Result\":\"Car 7\"}", soon(() -> tcp.sConnetTCP(init)));
		assertFalse(soon(() -> tcp.bConnetTCP(name)));
		device(6868, true, "");
		assertNull(soon(() -> tcp.sConnetTCP(init)));
	}

	@Test
	public void imgConnetUdpReturnsTheDevicesDatagramOrNullAfterTimeout() {
		TcpUtil.getInstance(app);
		byte[] data = TcpUtil.imgConnetUDP();
		// Only the first two bytes of the datagram are compared; after the car closes,
		// imgConnetUDP is expected to return null.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(data, 2));
		car.close();
		assertNull(TcpUtil.imgConnetUDP());
	}
}
