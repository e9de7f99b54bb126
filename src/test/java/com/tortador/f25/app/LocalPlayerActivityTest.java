/*
 * Tests LocalPlayerActivity, which plays 9S_SAVE.mp4 from external storage through SDLActivity
 * under a Robolectric shadow. ShadowSDLActivity.writeMp4 creates that file first; without it the
 * player shows a failure toast. Tests follow the play icon, time labels and progress bar to the
 * end of playback, check time formatting and count the player's polling threads. They also check
 * that the back button and system back finish the activity and release the wake lock.
 */
package com.tortador.f25.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.leo.jg270.Controler.jgremoter.R;
import com.tortador.f25.sdl.SDLSurface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.ShadowSDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerActivityTest {

	@Test
	public void playsTheSavedFileToItsEndAndBackCloses() throws Exception {
		ShadowSDLActivity.writeMp4(new File(Environment.getExternalStorageDirectory(), "9S_SAVE.mp4"), 1200);
		LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The loading dialog is dismissed once the file has opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("00:01", ((TextView) player.findViewById(R.id.end_tv)).getText().toString());
		ImageView play = player.findViewById(R.id.play_img);
		// While the file is playing, the button shows the pause icon.
		assertEquals(R.drawable.pause_src, shadowOf(play.getDrawable()).getCreatedFromResId());

		long end = System.currentTimeMillis() + 5000;
		// Playback has ended when the icon turns back to play; idling every 50 ms delivers the
		// updates posted to the main thread.
		while (shadowOf(play.getDrawable()).getCreatedFromResId() != R.drawable.play_src) {
			assertTrue("never ended", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// At the end, the progress bar and the elapsed label both reach the one-second total.
		assertEquals(1, ((SeekBar) player.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("00:01", ((TextView) player.findViewById(R.id.start_tv)).getText().toString());

		player.findViewById(R.id.back_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void fileThatCannotOpenGivesTheFailureToast() {
		Robolectric.buildActivity(LocalPlayerActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No file is written in this test, so opening fails; the dialog still closes and exactly
		// one toast appears.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void timeFormatGivesMinutesAndSeconds() {
		LocalPlayerActivity player = new LocalPlayerActivity();
		String[] expected = {"00:07", "00:45", "01:00", "01:01", "02:05", "12:05"};
		int[] seconds = {7, 45, 60, 61, 125, 725};
		for (int i = 0; i < seconds.length; i++) {
			// Seconds are split into two-digit minutes and seconds, so 725 is 12 minutes 5
			// seconds, giving 12:05.
			assertEquals(expected[i], player.timeFormat(seconds[i]));
		}
	}

	/**
	 * Counts live threads whose class is nested in LocalPlayerActivity, which are the player's
	 * polling threads.
	 */
	private static int polls() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(LocalPlayerActivity.class.getName())) n++;
		}
		return n;
	}

	@Test
	public void playAgainRestartsOnceAndSystemBackStopsAll() throws Exception {
		ShadowSDLActivity.writeMp4(new File(Environment.getExternalStorageDirectory(), "9S_SAVE.mp4"), 60000);
		LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// After pressing play during playback, the one-second wait must show exactly one polling
		// thread, not a second one added.
		player.findViewById(R.id.play_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		assertEquals(2, ((ViewGroup) player.findViewById(R.id.main_layout)).getChildCount());
		assertEquals(1, polls());
		player.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
		// System back must release the wake lock and, a second later, leave no polling thread.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Thread.sleep(1000);
		assertEquals(0, polls());
	}

	@Test
	public void backButtonClosesAfterThePlayerStoppedByItself() {
		LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// stopResult on the static SDL surface makes the player stop as if playback had ended on
		// its own.
		ReflectionHelpers.<SDLSurface>getStaticField(SDLActivity.class, "mSurface").stopResult(0);
		shadowOf(Looper.getMainLooper()).idle();
		player.findViewById(R.id.back_img).performClick();
		assertTrue(player.isFinishing());
	}
}
