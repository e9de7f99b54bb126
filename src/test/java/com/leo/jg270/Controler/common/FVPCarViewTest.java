/*
 * Drives FVPCarView's button handlers directly on an 800×480 layout, with sendCMD overridden to
 * collect each command string instead of sending it. The tests cover the commands the forward/back
 * and left/right balls send as they move, tilt control through controlByGSensor, the trim codes,
 * and how power readings map onto the bar. Every test starts from the state layOut leaves: no
 * toolkit, ctrl already released, and an empty list.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FVPCarViewTest {
	private final List<String> sent = new ArrayList<>();
	private FVPCarView view;

	@Before
	public void layOut() {
		// The anonymous subclass catches every command here, so no connection is ever opened.
		view = new FVPCarView(RuntimeEnvironment.getApplication()) {
			@Override
			public void sendCMD(String cmd) {
				sent.add(cmd);
			}
		};
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		// No toolkit exists before connecting. Releasing ctrl puts the view into the state the
		// ball tests start from, and whatever that sends is cleared.
		assertNull(view.rc);
		release("ctrl");
		sent.clear();
	}

	private void release(String cmd) {
		view.doReleaseButton(view.getButton(cmd), null);
	}

	/** Holds the forward/back ball so that its bottom is at fraction f of its travel from the range's bottom. */
	private void moveFb(ImageButton ball, float f) {
		// Centre y = range.bottom − h/2 − f·(range.height() − h), so f = 0 rests the ball on the
		// range's bottom and f = 1 puts its top at the range's top.
		RectF range = view.getButton("car_range_fb").rect;
		float h = ball.rect.height();
		view.doMoveButton(ball, new PointF(ball.rect.centerX(), range.bottom - h / 2 - f * (range.height() - h)));
	}

	@Test
	public void ballBandsAndLatchedCommands() {
		ImageButton fb = view.getButton("car_fb");
		view.doPressButton(fb, new PointF(fb.rect.centerX(), fb.rect.centerY()));
		moveFb(fb, 0.7f);
		moveFb(fb, 0.65f);
		moveFb(fb, 0.5f);
		// Two pixels of travel above the middle: a small move just past 0.5.
		moveFb(fb, 0.5f + 2 / (view.getButton("car_range_fb").rect.height() - fb.rect.height()));
		moveFb(fb, 0.3f);
		ImageButton lr = view.getButton("car_lr");
		view.doPressButton(lr, new PointF(lr.rect.centerX(), lr.rect.centerY()));
		release("car_fb");
		// Eight events give seven commands, so not every press, move or release sends one.
		assertEquals(Arrays.asList("1020", "1222", "1020", "1121", "1020", "1121", "1020"), sent);
	}

	@Test
	public void tiltJumpsStraightBetweenEndsAndGSensorOffDropsTheHeldCommand() {
		release("gsensor");
		// The first release of gsensor turns tilt control on. Tilting x from 0 to 6 and back must
		// give the listed commands.
		for (float x : new float[] {0, 6, 0}) view.controlByGSensor(x, 0, 0);
		assertEquals(Arrays.asList("1020", "1222", "1020", "1222", "1121", "1222"), sent);
		// The second release turns tilt control off again, after which releasing car_lr sends only
		// the single "1020".
		release("gsensor");
		ImageButton lr = view.getButton("car_lr");
		view.doPressButton(lr, new PointF(lr.rect.centerX(), lr.rect.centerY()));
		sent.clear();
		release("car_lr");
		assertEquals(Arrays.asList("1020"), sent);
	}

	@Test
	public void trimCodeIs25MinusAngleOver5WithinPlusMinus60() {
		// Thirteen left presses take the code from 26 up to 37 ('%'), where it stays at the ±60
		// limit. Twenty-five right presses then bring it down through 25 at the twelfth press to
		// 13 ('\r'), where it stays.
		for (int i = 0; i < 13; i++) release("btntrimleft");
		for (int i = 0; i < 25; i++) release("btntrimright");
		assertEquals("t\u001a", sent.get(0));
		assertEquals("t%", sent.get(11));
		assertEquals("t%", sent.get(12));
		assertEquals("t\u0019", sent.get(24));
		assertEquals("t\r", sent.get(36));
		assertEquals("t\r", sent.get(37));
	}

	@Test
	public void powerMapsReadings512To720OntoTheBar() {
		// The bar is (reading − 512) / 208, capped just below 1. For example, 616 gives 104 / 208
		// = 0.5, 720 gives 0.999 and 512 gives 0. "s700" and "abc" do not parse and leave the
		// previous 0.5 in place.
		float[] expected = {0.5f, 0.5f, 0.5f, 0.999f, 0f};
		String[] readings = {"616", "s700", "abc", "720", "512"};
		for (int i = 0; i < readings.length; i++) {
			view.setPower(readings[i]);
			assertEquals(readings[i], expected[i], (float) ReflectionHelpers.getField(view, "pwV"), 1e-6f);
		}
	}
}
