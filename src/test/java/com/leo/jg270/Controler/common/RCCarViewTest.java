/*
 * End-to-end tests of RCCarView on the screen RcScreen opens, talking over the network to a
 * standin.ToyCar on the loopback host, plus unit checks on a bare view whose toolkit is a
 * recording proxy. They cover two-finger driving with both balls, the vibration pattern, the
 * camera, trim and turn-round buttons, tilt driving, the battery bar, the live MJPEG picture,
 * pausing and resuming the stream, and saving photos and recordings. Networked tests start with
 * drive, and tearDown closes the screen and the toy and waits for their threads, so no sender or
 * reader runs on into the next test.
 */
package com.leo.jg270.Controler.common;

import static com.leo.jg270.Controler.common.RcScreen.commands;
import static com.leo.jg270.Controler.common.RcScreen.tap;
import static com.leo.jg270.Controler.common.RcScreen.touch;
import static com.leo.jg270.Controler.common.RcScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.leo.jg270.Singleton;
import com.leo.jg270.communicate.MjpegInputStream;
import com.leo.jg270.communicate.IToolkit;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;

import standin.ToyCar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RCCarViewTest {
	private ToyCar toy;
	private RcScreen s;

	/**
	 * Must be the first call in each networked test: it sets toy and s, which tearDown then
	 * closes.
	 */
	private RCCarView drive() throws Exception {
		toy = ToyCar.start("127.0.0.1");
		s = new RcScreen("10.10.1.2");
		return s.view;
	}

	@After
	public void tearDown() throws Exception {
		RcScreen.close(s, toy);
	}

	/**
	 * Waits up to 300 × 10 ms for enough characters to arrive, then compares the whole string, so
	 * extra commands fail the test just as missing ones do.
	 */
	private void expect(String cmds) throws InterruptedException {
		for (int i = 0; i < 300 && commands(toy).length() < cmds.length(); i++) {
			Thread.sleep(10);
		}
		assertEquals(cmds, commands(toy));
	}

	@Test
	public void drivesWithBothBallsCameraTrimAndTurnRound() throws Exception {
		RCCarView v = drive();
		tap(v, "ctrl");
		RectF fb = v.getButton("car_range_fb").rect, lr = v.getButton("car_range_lr").rect;
		float fx = fb.centerX(), ly = lr.centerY();
		// Finger 0 holds the forward/back ball and finger 1 the left/right ball; both move to one
		// end, then the other, and are lifted one at a time.
		touch(v, MotionEvent.ACTION_DOWN, 0, fx, fb.centerY());
		touch(v, MotionEvent.ACTION_POINTER_DOWN, 1, fx, fb.centerY(), lr.centerX(), ly);
		touch(v, MotionEvent.ACTION_MOVE, 0, fx, fb.top, lr.left, ly);
		touch(v, MotionEvent.ACTION_MOVE, 0, fx, fb.bottom, lr.right, ly);
		touch(v, MotionEvent.ACTION_POINTER_UP, 1, fx, fb.bottom, lr.right, ly);
		touch(v, MotionEvent.ACTION_UP, 0, fx, fb.bottom);
		// commands has already dropped the keep-alive pairs, so this is only what ctrl and the two
		// balls sent.
		String driven = "1020" + "10201020" + "11211221" + "12221122" + "10201222" + "1020";
		expect(driven);
		// Releasing the ball puts it back exactly where it was laid out.
		assertEquals(v.getButton("car_fb").orgRect, v.getButton("car_fb").rect);
		// Vibration pattern: 10 ms, 30, 10, 30.
		assertArrayEquals(new long[] {10, 30, 10, 30}, shadowOf((Vibrator)
				v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		tap(v, "31");
		tap(v, "32");
		tap(v, "btntrimleft");
		tap(v, "btntrimright");
		// After trun_round the screen is drawn upside down, and tap mirrors its point to match, so
		// the last tap on 31 must still reach the same button and send 3130 again. Trim left then
		// right gives t with 24, then back to 25.
		tap(v, "trun_round");
		assertTrue(v.isTurnRound);
		tap(v, "31");
		expect(driven + "31303230" + "t" + (char) 24 + "t" + (char) 25 + "3130");
	}

	@Test
	public void tiltingDrivesWithGSensorOn() throws Exception {
		RCCarView v = drive();
		tap(v, "ctrl");
		tap(v, "gsensor");
		Sensor acc = s.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Four readings in turn: level, tilted along x, then tilted both ways with y reversed.
		for (float[] xyz : new float[][] {{0, 0, 0}, {6, 0, 0}, {3, -3, 0}, {3, 3, 0}}) {
			shadowOf(s.sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, xyz).build());
		}
		// Tilting also moves the left/right ball on screen, to the right of where it was laid out.
		assertTrue(v.getButton("car_lr").rect.left > v.getButton("car_lr").orgRect.left);
		expect("10201020" + "112110201121" + "1222" + "10201221" + "1122");
	}

	@Test
	public void batteryBarFollowsTheToysReplies() throws Exception {
		RCCarView v = drive();
		// Waits for the first reading from the toy to reach the bar, then checks the value it maps
		// to.
		waitFor(() -> power(v) > 0);
		assertEquals(0.496f, power(v), 0.001f);
	}

	private static float power(RCCarView v) {
		try {
			// pwV is private, so it is read by reflection; a lookup failure becomes an
			// AssertionError so the test fails instead of erroring.
			Field f = RCCarView.class.getDeclaredField("pwV");
			f.setAccessible(true);
			return f.getFloat(v);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void showsTheLiveVideo() throws Exception {
		RCCarView v = drive();
		// curBm2 holds the latest decoded frame. The first one must be 320 pixels wide, and a
		// different bitmap object arriving shows frames keep coming.
		waitFor(() -> v.curBm2 != null);
		Bitmap first = v.curBm2;
		assertEquals(320, first.getWidth());
		waitFor(() -> v.curBm2 != first);
	}

	@Test
	public void videoStopsOnPauseOrWhenTheStreamEndsAndRestartsOnResume() throws Exception {
		RCCarView v = drive();
		waitFor(() -> v.curBm2 != null);
		// Pausing closes the stream, so reading it throws; resuming must bring new frames. Closing
		// the toy ends the stream, and the read thread must then exit within two seconds.
		s.controller.pause();
		MjpegInputStream paused = v.mIn;
		assertThrows(IOException.class, paused::read);
		Bitmap last = v.curBm2;
		s.controller.resume();
		waitFor(() -> v.curBm2 != last);
		toy.close();
		v.readThread.join(2000);
		assertFalse(v.readThread.isAlive());
	}

	private static List<File> files(String ext) {
		// listFiles returns null when the folder does not exist yet, so that case gives an empty
		// list.
		File[] f = new File(Singleton.SAVE_ROOT_PATH).listFiles((d, n) -> n.endsWith(ext));
		return f == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(f));
	}

	private static File saved(String ext, List<File> before) {
		// Exactly one file with the extension must be new since before; it is deleted when the JVM
		// exits.
		List<File> now = files(ext);
		now.removeAll(before);
		assertEquals(1, now.size());
		now.get(0).deleteOnExit();
		return now.get(0);
	}

	@Test
	public void photoSavesTheFrameAndAddsItToTheMediaStore() throws Exception {
		RCCarView v = drive();
		waitFor(() -> v.curBm2 != null);
		List<File> before = files(".jpeg");
		tap(v, "photo");
		byte[] jpg = Files.readAllBytes(saved(".jpeg", before).toPath());
		// The bytes are read low first, so 0xD8FF means the file starts FF D8, the JPEG
		// start-of-image marker.
		assertEquals(0xD8FF, (jpg[0] & 0xFF) | (jpg[1] & 0xFF) << 8);
		ShadowContentResolver cr = shadowOf(v.getContext().getContentResolver());
		// The photo is inserted into external images, and nothing is deleted.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cr.getInsertStatements().get(0).getUri());
		assertTrue(cr.getDeleteStatements().isEmpty());
	}

	@Test
	public void videoRecordsTheStreamUntilPressedAgain() throws Exception {
		RCCarView v = drive();
		waitFor(() -> v.mIn != null);
		List<File> before = files(".mjpg");
		tap(v, "video");
		// The recording file appears as soon as recording starts and grows while frames arrive.
		assertTrue(v.getButton("video").isPress);
		File mjpg = saved(".mjpg", before);
		waitFor(() -> mjpg.length() > 0);
		tap(v, "video");
		assertFalse(v.getButton("video").isPress);
		long size = mjpg.length();
		Bitmap last = v.curBm2;
		waitFor(() -> v.curBm2 != last);
		// After the second tap frames keep arriving, but the file size no longer changes, and the
		// file ends FF D9, so its last frame is complete.
		assertEquals(size, mjpg.length());
		byte[] data = Files.readAllBytes(mjpg.toPath());
		assertEquals(0xD8FF, (data[0] & 0xFF) | (data[1] & 0xFF) << 8);
		assertEquals(0xD9FF, (data[data.length - 2] & 0xFF) | (data[data.length - 1] & 0xFF) << 8);
	}

	/** A screen laid out before any toolkit exists, then given one that records what is sent. */
	private static RCCarView bare(List<String> sent) {
		// Laid out without a prior measure, and before any toolkit exists, the wifi button is
		// hidden.
		RCCarView v = new RCCarView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 800, 480);
		assertFalse(v.getButton("wifi").isShow);
		// The proxy records each send argument and answers true to any boolean method and null to
		// everything else.
		v.rc = (IToolkit) Proxy.newProxyInstance(IToolkit.class.getClassLoader(), new Class<?>[] {IToolkit.class},
				(p, m, a) -> {
					if (m.getName().equals("send")) sent.add((String) a[0]);
					return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		return v;
	}

	@Test
	public void ballsSendOnceOnEnteringABandAndIgnoreJitter() {
		List<String> sent = new ArrayList<>();
		RCCarView v = bare(sent);
		ImageButton fb = v.getButton("car_fb"), lr = v.getButton("car_lr");
		RectF track = v.getButton("car_range_fb").rect;
		// Free travel of the ball along the track: ballAt(0) puts it at the bottom and ballAt(1)
		// at the top.
		float range = track.height() - fb.rect.height();
		Function<Float, PointF> ballAt = pos -> new PointF(fb.rect.centerX(),
				track.bottom - fb.rect.height() / 2 - range * pos);
		// Before ctrl is released, pressing the ball neither moves it nor sends anything.
		v.doPressButton(fb, ballAt.apply(0.9f));
		assertEquals(fb.orgRect, fb.rect);
		assertTrue(sent.isEmpty());
		// Releasing ctrl and the ball, then clearing the list, gives a clean start for the move
		// sequence.
		v.doReleaseButton(v.getButton("ctrl"), null);
		v.doReleaseButton(fb, null);
		sent.clear();
		v.doPressButton(fb, ballAt.apply(0.5f));
		// Small steps such as 0.5 to 0.52 must send nothing; only crossing into another band sends
		// a command.
		for (float pos : new float[] {0.5f, 0.52f, 0.7f, 0.9f, 0.5f, 0.55f, 0.3f, 0.2f, 0.9f, 0.1f}) {
			v.doMoveButton(fb, ballAt.apply(pos));
		}
		assertEquals(Arrays.asList("1020", "1121", "1020", "1020", "1222", "1121", "1222"), sent);

		// Holds the left/right ball at its left edge while the forward/back ball is still held.
		v.doPressButton(lr, new PointF(lr.rect.left, lr.rect.centerY()));
		v.doMoveButton(fb, ballAt.apply(0.5f));
		// Pushes the finger 11 pixels past the top of the track; on release the ball must still
		// return to orgRect.
		v.doMoveButton(fb, new PointF(fb.rect.centerX(), track.top - 11));
		v.doReleaseButton(fb, null);
		assertEquals(Arrays.asList("1020", "1121", "1020", "1020", "1222", "1121", "1222", "1221", "1020", "1221", "1020",
				"1221"), sent);
		assertEquals(fb.orgRect, fb.rect);
	}

	@Test
	public void trimStopsAtSixtyEitherWay() {
		List<String> sent = new ArrayList<>();
		RCCarView v = bare(sent);
		List<String> want = new ArrayList<>();
		for (int i = 1; i <= 13; i++) {
			v.doReleaseButton(v.getButton("btntrimleft"), null);
			// Left press i sends t with 25 − min(i, 12): 24 for the first press, 13 for the
			// twelfth and again for the thirteenth.
			want.add("t" + (char) (25 - Math.min(i, 12)));
		}
		for (int i = 1; i <= 25; i++) {
			v.doReleaseButton(v.getButton("btntrimright"), null);
			// Right presses continue from 13: 13 + min(i, 24) gives 14 for the first press, 37 for
			// the twenty-fourth and again for the twenty-fifth. Every press sends, even at the
			// limit.
			want.add("t" + (char) (13 + Math.min(i, 24)));
		}
		assertEquals(want, sent);
	}

	@Test
	public void setPowerParsesTheReadingAndClamps() {
		RCCarView v = bare(new ArrayList<>());
		// 300 gives 0, 600 is capped at 0.999 and 417 gives 0.496. Null, empty, "5s" and "4l7"
		// must all leave that last value unchanged.
		v.setPower("300");
		assertEquals(0f, power(v), 0f);
		v.setPower("600");
		assertEquals(0.999f, power(v), 0.0001f);
		v.setPower("417");
		for (String bad : new String[] {null, "", "5s", "4l7"}) {
			v.setPower(bad);
		}
		assertEquals(0.496f, power(v), 0.001f);
	}
}
