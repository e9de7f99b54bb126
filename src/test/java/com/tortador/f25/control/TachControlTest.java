/*
 * Exercises TachControl and TcpService over real sockets against the host named by the device.host
 * property. setUp points the Wi-Fi DHCP server at that host and starts a CameraCar there. The
 * tests send commands and compare the JSON the CameraCar received on port 4646 with the replies
 * handed to the client controller callback. device() replaces the CameraCar with a scripted server
 * for one connection, and soon() bounds calls that could block. tearDown closes the control and
 * clears its singleton so each test builds a new one.
 */
package com.tortador.f25.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraCar;

@RunWith(RobolectricTestRunner.class)
public class TachControlTest {
	static final String HOST = System.getProperty("device.host");
	Application app = RuntimeEnvironment.getApplication();
	CameraCar car;

	/** Points the phone's Wi-Fi DHCP server at the device. */
	public static void setDhcpServer(Context app) throws Exception {
		byte[] b = InetAddress.getByName(HOST).getAddress();
		DhcpInfo dhcp = new DhcpInfo();
		// The first octet goes into the lowest byte and the fourth into bits 24 to 31. & 0xff
		// undoes sign extension: an octet of 200 is held as the byte -56 and would otherwise set
		// every upper bit.
		dhcp.serverAddress = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/**
	 * A device on port for one connection (the stand-in stopped): answers each request line with the
	 * next reply, in parts with a pause after each "|", then closes, resetting the connection if reset.
	 */
	public static void device(int port, boolean reset, String... replies) throws Exception {
		ServerSocket ss = new ServerSocket();
		// Reuse lets a test bind port 4646 again right after an earlier connection on it closed.
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(HOST, port));
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				// The listening socket closes once a client is accepted, so a later connect
				// attempt finds no server.
				ss.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				for (String reply : replies) {
					// Each reply waits for one request line; an empty reply writes nothing, so
					// that request goes unanswered.
					in.readLine();
					for (String part : reply.split("\\|")) {
						s.getOutputStream().write(part.getBytes());
						Thread.sleep(200);
					}
				}
				// With reset true, a zero linger makes the close at the end of the try block send
				// a reset instead of a normal shutdown.
				s.setSoLinger(reset, 0);
			} catch (Exception e) {
			}
		});
		// A daemon thread, so a server still waiting for a client cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** The call's result, failing when it takes over 10 s (it may never end). */
	public static <T> T soon(Callable<T> call) throws Exception {
		FutureTask<T> f = new FutureTask<>(call);
		Thread t = new Thread(f);
		t.setDaemon(true);
		t.start();
		// A timeout throws TimeoutException and fails the test, while the daemon thread is left
		// running.
		return f.get(10, TimeUnit.SECONDS);
	}

	@Before
	public void setUp() throws Exception {
		setDhcpServer(app);
		car = CameraCar.start(HOST);
	}

	@After
	public void tearDown() {
		// Clearing controlSingleton makes the next getControl build a new instance instead of
		// returning this closed one.
		TachControl.getControl(app).close();
		ReflectionHelpers.setStaticField(TachControl.class, "controlSingleton", null);
		car.close();
	}

	@Test
	public void commandsReachDeviceAndRepliesReachController() {
		TachControl control = TachControl.getControl(app);
		control.entry();
		// entry() only asks for TcpService to be started; Robolectric does not run it, so the test
		// creates it.
		assertEquals(TcpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(TcpService.class).create();
		List<String> replies = new ArrayList<>();
		control.setClientController(replies::add);

		// The levels are sent shifted: brightness 6 goes out as Cmd 2 and contrast 3 as Cmd -1,
		// while rotate(true) sends 1.
		assertTrue(control.brightness(6));
		assertTrue(control.contrast(3));
		assertTrue(control.reset());
		assertTrue(control.rotate(true));
		assertTrue(control.setWifiName("Car 7"));
		control.close();
		// init succeeds after close, so a closed control can connect again; its reply carries the
		// Wi-Fi name set just before.
		assertTrue(control.init());
		assertEquals(Arrays.asList("{\"Type\":\"Brightness\",\"Cmd\":2}", "{\"Type\":\"Contrast\",\"Cmd\":-1}",
				"{\"Type\":\"Reset\",\"Cmd\":0}", "{\"Type\":\"Rotate\",\"Cmd\":1}",
				"{\"Type\":\"Wifi_Name\",\"Cmd\":\"Car 7\"}", "{\"Type\":\"Init\",\"Cmd\":0}"), car.jsonReceived(4646));
		assertEquals(Arrays.asList("{\"Type\":\"Brightness\",\"Result\":2}", "{\"Type\":\"Contrast\",\"Result\":-1}",
				"{\"Type\":\"Reset\",\"Result\":0}", "{\"Type\":\"Rotate\",\"Result\":1}",
				"{\"Type\":\"Wifi_Name\",\"Result\":\"Car 7\"}", "{\"Type\":\"Init\",\"Result\":\"Car 7\"}"), replies);

		car.close();
		control.close();
		// With the CameraCar and the connection both gone, a command returns false.
		assertFalse(control.brightness(4));
	}

	@Test
	public void imgConnetUdpReturnsTheDevicesDatagramOrNullAfterTimeout() {
		Robolectric.buildService(TcpService.class).create();
		byte[] data = TcpService.imgConnetUDP();
		// Only the first two bytes of the datagram are checked; once the CameraCar is closed the
		// call returns null.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(data, 2));
		car.close();
		assertNull(TcpService.imgConnetUDP());
	}

	@Test
	public void aReplyInPartsArrivesWholeAndAResetOrClosedConnectionFailsAndReconnects() throws Exception {
		// Frees port 4646 for the scripted servers below.
		car.close();
		TachControl control = TachControl.getControl(app);
		TcpService service = Robolectric.buildService(TcpService.class).create().get();
		List<String> replies = new ArrayList<>();
		control.setClientController(replies::add);
		// The Init reply arrives in two parts 200 ms apart and must reach the controller whole;
		// the next request gets no reply and a reset, so reset() returns false.
		device(4646, true, "{\"Type\":\"Init\",|\"Result\":\"Car 7\"}", "");
		assertTrue(soon(control::init));
		assertFalse(soon(control::reset));
		device(4646, false, "{\"Type\":\"Reset\",\"Result\":0}", "");
		assertTrue(soon(control::reset));
		// A normal close after the one reply also makes the next command fail.
		assertFalse(soon(control::reset));

		// One reply holds a complete Reset reply followed by an Init reply split in two. reset()
		// succeeds, and ReceiveThread, run inline within soon's 10 s limit, delivers the trailing
		// Init reply.
		device(4646, false, "{\"Type\":\"Reset\",\"Result\":0}|{\"Type\":\"Init\",|\"Result\":1}");
		assertTrue(soon(control::reset));
		soon(() -> {
			service.new ReceiveThread().run();
			return null;
		});
		// Every reply reached the controller exactly once in arrival order, including the replies
		// to calls that returned true.
		assertEquals(Arrays.asList("{\"Type\":\"Init\",\"Result\":\"Car 7\"}", "{\"Type\":\"Reset\",\"Result\":0}",
				"{\"Type\":\"Reset\",\"Result\":0}", "{\"Type\":\"Init\",\"Result\":1}"), replies);
	}
}
