/*
 * Opens RemoteControlActivity for the tank module as a real screen, on a phone whose Wi-Fi address
 * and accelerometer are faked through Robolectric shadows, and closes it again. The constructor
 * records the loopers that existed beforehand, so close can quit only the ones the screen created.
 * waitFor, commands, touch and tap are the helpers the tests use to wait on background threads,
 * read what the toy received, and deliver one- or two-finger touches where the buttons are drawn.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.leo.jg270.Controler.jgremoter.AsynSendCMD;
import com.leo.jg270.Controler.jgremoter.RemoteControlActivity;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ToyCar;

/** The toy screen as SelectTonPage opens it, on a phone with the given Wi-Fi address and an accelerometer. */
public class RcScreen {
	public final ActivityController<RemoteControlActivity> controller;
	public final RemoteControlActivity activity;
	public final RCCarView view;
	public final SensorManager sensors;
	/**
	 * Snapshot of every looper that existed before the screen opened; close leaves these alone.
	 */
	private final Set<Looper> loopers = new HashSet<>(ShadowLooper.getAllLoopers());

	/** Resumes the screen, waits for its connect thread to finish its work, then lays it out. */
	public RcScreen(String phoneIp) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(phoneIp));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added before the activity resumes, so the screen finds an accelerometer when it
		// registers its listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent intent = new Intent(app, RemoteControlActivity.class).putExtra("ModuleCode", "tank");
		controller = Robolectric.buildActivity(RemoteControlActivity.class, intent).create().start().resume();
		activity = controller.get();
		view = LaunchersTest.find(activity.getWindow().getDecorView(), RCCarView.class);
		// A registered sensor listener is taken as the sign that the connect work is done; only
		// then is the window made visible and laid out.
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());
		controller.visible();
		// Runs the main-thread work queued by visible, so the view has its size before any test
		// touches it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the screen, then the toy, and waits for the threads they ran. */
	public static void close(RcScreen s, ToyCar toy) throws InterruptedException {
		if (s != null) {
			s.controller.pause().stop().destroy();
			for (Looper l : ShadowLooper.getAllLoopers()) {
				// Quits only loopers created since the screen opened, skipping the main looper and
				// HandlerThreads, and waits up to two seconds for each thread to end.
				if (!s.loopers.contains(l) && l != Looper.getMainLooper() && !(l.getThread() instanceof HandlerThread)) {
					l.quit();
					l.getThread().join(2000);
				}
			}
		}
		if (toy != null) {
			toy.close();
		}
		// Waits up to three seconds for each command sender and frame reader still alive, so none
		// of them runs on into the next test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AsynSendCMD || t instanceof RCBaseImageView.ReadDataThread) {
				t.join(3000);
			}
		}
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds plus idle time. Each round idles the main
		// looper so posted work can make the condition true; a further failed check fails with
		// "timed out".
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the toy received, keep-alive pairs left out. */
	public static String commands(ToyCar toy) {
		StringBuilder b = new StringBuilder();
		String r = toy.received();
		// Reads two characters at a time and drops KK and GB pairs, so "KK1020GB" gives "1020". An
		// odd last character is dropped too.
		for (int i = 0; i + 1 < r.length(); i += 2) {
			String pair = r.substring(i, i + 2);
			if (!pair.equals("KK") && !pair.equals("GB")) b.append(pair);
		}
		return b.toString();
	}

	/** Fingers 0..n-1 at the given x,y pairs; index is the finger that goes down or up. */
	public static void touch(View v, int action, int index, float... xy) {
		// Pointer ids equal their index, so pair i of xy is finger i.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// The finger index goes into the action's pointer bits; for example, ACTION_POINTER_DOWN
		// (5) for finger 1 becomes 5 | 1 << 8 = 0x105. Times, meta state, button state, device,
		// edge flags, source and flags are all zero, and precision is 1.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A finger pressing and releasing the button where the screen shows it. */
	public static void tap(BaseImageView v, String cmd) {
		float x = v.getButton(cmd).rect.centerX(), y = v.getButton(cmd).rect.centerY();
		// rect holds positions as laid out, so on a turned-round screen the point is mirrored in
		// both axes, x to width − x and y to height − y, to land where the button is actually
		// drawn.
		if (v.isTurnRound) {
			x = v.getWidth() - x;
			y = v.getHeight() - y;
		}
		touch(v, MotionEvent.ACTION_DOWN, 0, x, y);
		touch(v, MotionEvent.ACTION_UP, 0, x, y);
	}
}
