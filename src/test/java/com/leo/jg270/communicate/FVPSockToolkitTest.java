/*
 * Runs FVPSockToolkit against a CameraCar on the loopback address, checking which bytes the car
 * receives and that the toolkit notices when the car hangs up. Odd-length strings are dropped, and
 * so are int arrays of any length other than four. A four-int array sends one byte per value.
 */
package com.leo.jg270.communicate;

import static com.leo.jg270.Controler.common.RcScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraCar;

@RunWith(RobolectricTestRunner.class)
public class FVPSockToolkitTest {

	@Test
	public void sendsEvenLengthCommandsAndFourByteArraysOnly() throws Exception {
		CameraCar car = CameraCar.start("127.0.0.1");
		FVPSockToolkit rc = new FVPSockToolkit(null);
		try {
			rc.connect(new DeviceInfo("127.0.0.1", "6666", "8196", "7070"));
			assertTrue(rc.isConnect());
			rc.send("123");
			rc.send("");
			rc.send("1222");
			rc.send(new int[] {0x31, 0x32, 0x33});
			rc.send(new int[] {0x31, 0x32, 0x33, 0x1ff});
			rc.send("t\u001a");
			long end = System.currentTimeMillis() + 5000;
			// Waits up to five seconds for all 10 expected characters.
			while (car.received().length() < 10 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			// The 10 characters are 1222, then 0x31 0x32 0x33 0x1ff with only the low byte kept,
			// so 0x1ff arrives as 0xff, then t and 0x1a, all in send order.
			assertEquals("1222123\u00fft\u001a", car.received());
		} finally {
			rc.close();
			car.close();
		}
	}

	@Test
	public void closesWhenTheCarHangsUp() throws Exception {
		CameraCar car = CameraCar.start("127.0.0.1");
		FVPSockToolkit rc = new FVPSockToolkit(null);
		rc.connect(new DeviceInfo("127.0.0.1", "6666", "8196", "7070"));
		assertTrue(rc.isConnect());
		car.close();
		// isConnect turns false by itself after the car closes, with no send needed to notice.
		waitFor(() -> !rc.isConnect());
	}
}
