/*
 * Runs RemoteControlActivity through the RcScreen helper, with and without a ToyCar listening. It
 * checks the wifi indicator, the keep-alive traffic the toy receives and the alert messages shown.
 * The screen size is fixed by @Config, so layout-dependent positions are the same on every run.
 * tearDown closes the screen and the toy, either of which may be null. Further tests check that
 * pausing ends the background connect work and leaves no sensor listener, and that the menu opens
 * the system wifi settings.
 */
package com.leo.jg270.Controler.jgremoter;

import static com.leo.jg270.Controler.common.RcScreen.commands;
import static com.leo.jg270.Controler.common.RcScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.view.Menu;

import com.leo.jg270.Controler.common.RcScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import standin.ToyCar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RemoteControlActivityTest {
	private ToyCar toy;
	private RcScreen s;

	@After
	public void tearDown() throws Exception {
		RcScreen.close(s, toy);
	}

	/**
	 * Collects the message text of every dialog shown so far, in order, so tests can check which
	 * alerts appeared and in what sequence.
	 */
	private static List<String> messages() {
		List<String> m = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			m.add(shadowOf((AlertDialog) d).getMessage().toString());
		}
		return m;
	}

	@Test
	public void connectsLightsTheLampAndKeepsAlive() throws Exception {
		toy = ToyCar.start("127.0.0.1");
		s = new RcScreen("10.10.1.2");
		assertTrue(s.view.getButton("wifi").isShow);
		// KK, GB, KK is the start of the keep-alive pattern, and commands(toy) must report nothing
		// beyond it.
		waitFor(() -> toy.received().startsWith("KKGBKK"));
		assertEquals("", commands(toy));
		assertTrue(messages().isEmpty());
	}

	@Test
	public void tellsTheUserWhenTheToyOrItsCameraCannotBeReached() throws Exception {
		s = new RcScreen("10.10.1.2");
		// With nothing listening, the activity finishes after showing both alerts.
		waitFor(() -> s.activity.isFinishing());
		assertFalse(s.view.getButton("wifi").isShow);
		assertEquals(Arrays.asList("Please connect your toy at first!", "Can't connect camara!"), messages());

		RcScreen.close(s, null);
		// With the other address the screen stays open and adds only the toy alert; the two
		// earlier alerts remain in the shown-dialog list.
		s = new RcScreen("192.168.0.5");
		assertFalse(s.activity.isFinishing());
		assertEquals(Arrays.asList("Please connect your toy at first!", "Can't connect camara!",
				"Please connect your toy at first!"), messages());
	}

	@Test
	public void pauseEndsTheConnectThreadAndNothingStartsAfterIt() throws Exception {
		toy = ToyCar.start("127.0.0.1");
		s = new RcScreen("10.10.1.2");
		// The activity's monitor is held during pause, resume and pause, so any code synchronized
		// on the activity waits until all three calls are done.
		synchronized (s.activity) {
			s.controller.pause().resume().pause();
		}
		waitFor(() -> !connecting());
		// After the final pause, no sensor listener may remain registered.
		assertTrue(shadowOf(s.sensors).getListeners().isEmpty());
	}

	/**
	 * Returns true while any thread is running code of a class nested in RemoteControlActivity,
	 * found by the "$" prefix in its stack frames' class names.
	 */
	private static boolean connecting() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().startsWith(RemoteControlActivity.class.getName() + "$"))
					return true;
		return false;
	}

	@Test
	public void menuOpensTheWifiSettings() throws Exception {
		s = new RcScreen("192.168.0.5");
		Menu menu = new RoboMenu(s.activity);
		s.activity.onCreateOptionsMenu(menu);
		assertTrue(s.activity.onOptionsItemSelected(menu.findItem(R.id.scan)));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(s.activity).getNextStartedActivity().getAction());
	}
}
