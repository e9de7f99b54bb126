/*
 * Checks how JsonUtil.getResultJson turns a device reply into a JsonInfo, by comparing that
 * object's toString.
 */
package com.tortador.f25.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
	static String parsed(String reply) {
		// String.valueOf turns a null result into the text null instead of throwing.
		return String.valueOf(JsonUtil.getResultJson(reply));
	}

	@Test
	public void resultIsTextForWifiNameAndInitAndANumberOtherwise() {
		assertEquals("JsonInfo [type=Wifi_Name, result=Car 7]", parsed("{\"Type\":\"Wifi_Name\",\"Result\":\"Car 7\"}"));
		assertEquals("JsonInfo [type=Init, result=12]", parsed("{\"Type\":\"Init\",\"Result\":12}"));
		assertEquals("JsonInfo [type=Contrast, result=-2]", parsed("{\"Type\":\"Contrast\",\"Result\":-2}"));
		// A numeric Result sent as text, here "1", is still read as the number 1.
		assertEquals("JsonInfo [type=Rotate, result=1]", parsed("{\"Type\":\"Rotate\",\"Result\":\"1\"}"));
	}

	@Test
	public void badRepliesGiveNull() {
		assertNull(JsonUtil.getResultJson(null));
		// Null input, text where a number is expected, a missing key and a truncated reply all
		// give null.
		assertNull(JsonUtil.getResultJson("{\"Type\":\"Brightness\",\"Result\":\"high\"}"));
		assertNull(JsonUtil.getResultJson("{\"Type\":\"Brightness\"}"));
		assertNull(JsonUtil.getResultJson("{\"Result\":1}"));
		assertNull(JsonUtil.getResultJson("{\"Type\":\"Reset\",\"Res"));
	}
}
