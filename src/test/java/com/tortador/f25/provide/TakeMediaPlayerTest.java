/*
 * Checks that TakeMediaPlayer plays its sound only when audio focus is granted, with a new
 * MediaPlayer for each play. A create listener collects every player built. The media info
 * provider gives each source a 400 ms length, so a player finishes within the 500 ms the clock is
 * later moved.
 */
package com.tortador.f25.provide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakeMediaPlayerTest {

	@After
	public void tearDown() {
		// The listener adds to this test's own list; clearing it keeps later tests from reaching
		// that list.
		ShadowMediaPlayer.setCreateListener(null);
	}

	@Test
	public void playsTheShutterSoundOncePerCall() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));

		TakeMediaPlayer.getInstance(ctx);
		// With focus refused, play must build no player at all.
		shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		TakeMediaPlayer.play();
		assertEquals(0, players.size());

		shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		TakeMediaPlayer.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(am).getLastAudioFocusRequest().durationHint);

		// Past the 400 ms length the first player is expected to be in END, so the next play
		// builds a second player rather than reusing the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		TakeMediaPlayer.play();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, players.size());
		assertTrue(players.get(1).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
