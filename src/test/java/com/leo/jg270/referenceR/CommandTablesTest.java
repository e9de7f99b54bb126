/*
 * Checks the command constants of the vehicle classes: every drive move must be non-empty and of
 * even length. HelicopterCMD.getCMD must map a heading angle to one of four fly commands, with
 * angles outside 0 to 360 giving the empty string.
 */
package com.leo.jg270.referenceR;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommandTablesTest {

	@Test
	public void vehiclesHaveFourDistinctSendableMoves() {
		for (Set<String> moves : new Set[] {Set.of(BoatCMD.CMD_FORWARD, BoatCMD.CMD_BACK, BoatCMD.CMD_LEFT, BoatCMD.CMD_RIGHT),
				Set.of(CarCMD.CMD_FORWARD, CarCMD.CMD_BACK, CarCMD.CMD_LEFT, CarCMD.CMD_RIGHT),
				Set.of(TankCMD.CMD_FORWARD, TankCMD.CMD_BACK, TankCMD.CMD_LEFT, TankCMD.CMD_RIGHT)}) {
			// Even length matters because the toolkits drop odd-length strings, as their tests
			// show.
			for (String m : moves) assertTrue(m, m.length() > 0 && m.length() % 2 == 0);
		}
		assertEquals(BoatCMD.CMD_FORWARD, CarCMD.CMD_BACK);
	}

	@Test
	public void getCMDRangeEdgesAndWrap() {
		float[] angles = {45, 90, 134.9f, 135, 224.9f, 225, 314.9f, 315, 359.9f, 360, 0, 39.9f, 40, 44.9f, -1, 360.1f};
		String f = HelicopterCMD.CMD_FLY_F, r = HelicopterCMD.CMD_FLY_R, b = HelicopterCMD.CMD_FLY_B,
				l = HelicopterCMD.CMD_FLY_L;
		// The bands are: 45 up to 135 is forward, 135 up to 225 is right, 225 up to 315 is back,
		// and 315 to 360 plus 0 up to 45 is left. Below 0 or above 360 gives the empty string.
		String[] expected = {f, f, f, r, r, b, b, l, l, l, l, l, l, l, "", ""};
		for (int i = 0; i < angles.length; i++) {
			assertEquals("angle " + angles[i], expected[i], HelicopterCMD.getCMD(angles[i]));
		}
	}
}
