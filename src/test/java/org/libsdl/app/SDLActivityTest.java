package org.libsdl.app;

import static com.leo.jg270.Controler.common.LaunchersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.leo.jg270.Controler.common.FVPCarView;
import com.leo.jg270.Controler.common.ImageButton;
import com.leo.jg270.Controler.jgremoter.R;
import com.tortador.f25.app.MediaActivity;
import com.tortador.f25.model.DevMountInfo;
import com.tortador.f25.sdl.SDLJoystickHandler;
import com.tortador.f25.sdl.SDLSurface;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.CameraCar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SDLActivityTest {
	private CameraCar car;
	private ActivityController<SDLActivity> controller;
	private FVPCarView view;
	private File storage;
	private boolean turned;

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.100.2"));
		// A Wi-Fi connection with an address is in place before the activity starts.
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		storage = new File(ctx.getCacheDir(), "card");
		storage.mkdirs();
		shadowOf(ctx.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
				"card", storage, "card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).build());
		// All three counts are 100000 blocks, so the card reports room for the photo and the
		// video.
		ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
		forgetStorage();
	}

	/** DevMountInfo keeps the storage it found in static fields. */
	private static void forgetStorage() {
		for (String field : new String[] {"INSTANCE", "internalPath", "externalPath"}) {
			ReflectionHelpers.setStaticField(DevMountInfo.class, field, null);
		}
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		if (car != null) car.close();
		forgetStorage();
	}

	private void start() {
		controller = Robolectric.buildActivity(SDLActivity.class).setup();
		view = find(controller.get().getWindow().getDecorView(), FVPCarView.class);
	}

	@Test
	public void drivesTheCarAndSavesPhotoAndVideo() throws Exception {
		car = CameraCar.start("127.0.0.1");
		start();
		// The connection counts as ready once the car has received KK and native playback has a
		// position past 0.
		await(() -> car.received().contains("KK") && SDLActivity.nativeGetCurrentPosition() > 0);
		// pwV is read by reflection; the test waits for it to reach 0.5 before touching anything.
		await(() -> (float) ReflectionHelpers.getField(view, "pwV") == 0.5f);

		tap("ctrl");
		drag("car_fb", 0, -1);
		drag("car_lr", -1, 0);
		drag("car_lr", 1, 0);
		tap("31");
		tap("32");
		tap("btntrimleft");
		tap("gsensor");
		shadowOf(controller.get().getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setValues(new float[] {6, -3, 9})
						.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
		tap("trun_round");
		tap("31");
		tap("trun_round");
		// These are the commands in the order the taps, drags and the sensor event send them, with
		// KK and GB already removed by commands().
		String expected = "1020" + "1020" + "1222" + "1020" + "1020" + "1221" + "1020" + "1020" + "1122" + "1020"
				+ "3130" + "3230" + "t\u001a" + "1020" + "1121" + "1221" + "3130";
		await(() -> commands().length() >= expected.length());
		assertEquals(expected, commands());

		tap("photo");
		tap("video");
		tap("video");
		File[] saved = new File(storage, "FVP").listFiles();
		// Sorting by path checks the photo and the video in a fixed order.
		Arrays.sort(saved);
		assertEquals(2, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		assertTrue(saved[1].getName().endsWith(".mp4") && saved[1].length() > 0);
		// Idling runs anything queued on the main looper before the toasts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.take_picture_success)));
		assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.saved_recorded_file)));

		tap("review");
		assertEquals(MediaActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

		List<MotionEvent> joystick = new ArrayList<>();
		// Swapping in this static handler records what the surface passes on. add returns true,
		// which becomes the dispatch result.
		ReflectionHelpers.setStaticField(SDLActivity.class, "mJoystickHandler", new SDLJoystickHandler() {
			public boolean handleMotionEvent(MotionEvent e) {
				return joystick.add(e);
			}
		});
		MotionEvent axis = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		// In this test, the joystick source is what routes the generic motion event to the
		// handler.
		axis.setSource(InputDevice.SOURCE_JOYSTICK);
		assertTrue(find(view.getRootView(), SDLSurface.class).dispatchGenericMotionEvent(axis));
		assertEquals(1, joystick.size());
	}

	@Test
	public void tellsWhenCarAndStreamCannotBeReached() {
		start();
		// No car was started, so both the camera and the car connection fail, and each failure
		// shows a toast.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("Can't connect camera!"));
		assertTrue(ShadowToast.showedToast("Please connect your car at first!"));
	}

	private String commands() {
		// KK and GB are removed so that only the commands produced by the taps and drags are
		// compared.
		return car.received().replace("KK", "").replace("GB", "");
	}

	/** Taps a button where the user sees it: turned round, the screen shows it mirrored. */
	private void tap(String cmd) {
		ImageButton b = view.getButton(cmd);
		// While turned, the point is mirrored on both axes: x becomes width minus centerX and y
		// becomes height minus centerY.
		float x = turned ? view.getWidth() - b.rect.centerX() : b.rect.centerX();
		float y = turned ? view.getHeight() - b.rect.centerY() : b.rect.centerY();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// turned is flipped after the tap, so the trun_round tap itself lands where the button was
		// before turning.
		turned ^= cmd.equals("trun_round");
	}

	/** Drags a ball to the end of its range in direction (dx, dy), then lets it go. */
	private void drag(String cmd, int dx, int dy) {
		ImageButton b = view.getButton(cmd);
		float x = b.rect.centerX(), y = b.rect.centerY();
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The move is an eighth of the view's width or height in the given direction.
		touch(MotionEvent.ACTION_MOVE, x + dx * view.getWidth() / 8f, y + dy * view.getHeight() / 8f);
		touch(MotionEvent.ACTION_UP, x + dx * view.getWidth() / 8f, y + dy * view.getHeight() / 8f);
	}

	private void touch(int action, float x, float y) {
		// The down and event times are both 0; only the action and the position change between
		// calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void await(BooleanSupplier done) {
		// Waits up to 8 s, idling the main looper and rechecking every 20 ms, and fails with timed
		// out after that.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
