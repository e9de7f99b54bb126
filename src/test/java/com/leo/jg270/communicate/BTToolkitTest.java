/*
 * Tests BTToolkit on Robolectric's Bluetooth shadows. checkEquipment follows the adapter's enabled
 * state, connect opens a socket to the given MAC, and the bytes written are read back from the
 * shadow socket's output sink. The socket field is read by reflection, so tests can see when a
 * reconnect replaces it. Tests cover which sends reach the socket, reconnecting after a failed
 * write only when auto-connect is on, and the byte shift done by lock and unlock.
 */
package com.leo.jg270.communicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BTToolkitTest {
	private static final String MAC = "00:11:22:33:44:55";
	private BTToolkit bt;

	@Before
	public void setUp() {
		bt = new BTToolkit(RuntimeEnvironment.getApplication());
	}

	private BluetoothSocket socket() {
		return ReflectionHelpers.getField(bt, "socket");
	}

	private static String received(BluetoothSocket s) throws Exception {
		// Reads every byte written so far; available() on the sink gives the count, so a single
		// read drains it.
		InputStream in = shadowOf(s).getOutputStreamSink();
		byte[] buf = new byte[in.available()];
		in.read(buf);
		return new String(buf);
	}

	private BluetoothSocket connect() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(bt.checkEquipment());
		DeviceInfo info = new DeviceInfo();
		info.mac = MAC;
		bt.connect(info);
		assertTrue(bt.isConnect());
		return socket();
	}

	@Test
	public void connectsAndSends() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertFalse(bt.checkEquipment());

		BluetoothSocket s = connect();
		assertEquals(MAC, s.getRemoteDevice().getAddress());
		assertTrue(s.isConnected());
		bt.send("A1B");
		bt.send("");
		bt.send("1121");
		bt.unLockSend("g");
		// Only the even-length "1121" and the unLockSend text arrive; "A1B" and the empty string
		// send nothing.
		assertEquals("1121g", received(s));
	}

	@Test
	public void failedWriteReconnectsWithAutoConnect() throws Exception {
		BluetoothSocket first = connect();
		// Closing the sink makes later writes on this socket fail.
		shadowOf(first).getOutputStreamSink().close();
		// Without auto-connect, a failed write keeps the same socket and isConnect stays true.
		bt.send("ss");
		assertTrue(bt.isConnect());
		assertEquals(first, socket());

		bt.enableAutoCon(true);
		bt.send("ss");
		BluetoothSocket second = socket();
		assertNotSame(first, second);
		bt.send("1222");
		// The failed "ss" is not resent on the new socket; only later sends arrive there.
		assertEquals("1222", received(second));
	}

	@Test
	public void lockAndUnlockShiftBytesByTheKey() {
		// Each character code is shifted by the key and written in decimal: for A, 65 + 2 = 67,
		// and for 1, 49 + 2 = 51.
		assertEquals("6751", bt.lock("A1", 2));
		assertEquals("6549", bt.unlock("C3", 2));
		assertEquals(bt.lock("A1", 0), bt.unlock("C3", 2));
		// 127 + 1 comes out as -128, so the shifted value wraps as a signed byte.
		assertEquals("-128", bt.lock("\u007f", 1));
	}
}
