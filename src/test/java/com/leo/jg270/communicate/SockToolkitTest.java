/*
 * Checks that SockToolkit can connect, close and connect again with the same DeviceInfo. It also
 * checks that a sent command reaches the ToyCar exactly as sent, and that isConnect turns false by
 * itself once the toy closes its end.
 */
package com.leo.jg270.communicate;

import static com.leo.jg270.Controler.common.RcScreen.waitFor;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ToyCar;

@RunWith(RobolectricTestRunner.class)
public class SockToolkitTest {

	@Test
	public void connectsAgainAfterCloseAndClosesWhenTheToyHangsUp() throws Exception {
		ToyCar toy = ToyCar.start("127.0.0.1");
		SockToolkit rc = new SockToolkit(null);
		DeviceInfo info = new DeviceInfo("127.0.0.1", "8150", "8196", "");
		try {
			rc.connect(info);
			rc.close();
			assertFalse(rc.isConnect());
			rc.connect(info);
			rc.send("KK");
			waitFor(() -> toy.received().equals("KK"));
			toy.close();
			waitFor(() -> !rc.isConnect());
		} finally {
			rc.close();
			toy.close();
		}
	}
}
