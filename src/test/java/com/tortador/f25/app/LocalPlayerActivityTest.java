package com.tortador.f25.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.leo.jg270.Controler.jgremoter.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.ShadowSDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerActivityTest {

	@Test
	public void playsTheSavedFileToItsEndAndBackCloses() throws Exception {
		ShadowSDLActivity.writeMp4(new File(Environment.getExternalStorageDirectory(), "9S_SAVE.mp4"), 1200);
		LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("00:01", ((TextView) player.findViewById(R.id.end_tv)).getText().toString());
		ImageView play = player.findViewById(R.id.play_img);
		assertEquals(R.drawable.pause_src, shadowOf(play.getDrawable()).getCreatedFromResId());

		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(play.getDrawable()).getCreatedFromResId() != R.drawable.play_src) {
			assertTrue("never ended", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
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
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void timeFormatGivesMinutesAndSeconds() {
		LocalPlayerActivity player = new LocalPlayerActivity();
		String[] expected = {"00:07", "00:45", "01:00", "01:01", "02:05", "12:05"};
		int[] seconds = {7, 45, 60, 61, 125, 725};
		for (int i = 0; i < seconds.length; i++) {
			assertEquals(expected[i], player.timeFormat(seconds[i]));
		}
	}
}
