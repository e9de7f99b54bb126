/*
 * Tests AudioHelper's playback against Robolectric's shadow MediaPlayer. While a sound plays, its
 * player sits in the static loadedMusic map under its resource id; stopping, synchronously or
 * asynchronously, removes and releases it, and a player that finishes releases itself. setUp gives
 * AudioHelper an activity as its context and registers a one-second clip for the raw resource so
 * the shadow can prepare it. tearDown clears both statics so one test's players cannot leak into
 * the next.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.leo.jg270.Controler.jgremoter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
	private static final int ID = R.raw.start3;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioHelper.runContext = activity;
		// MediaInfo(1000, 0) gives the clip a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + ID),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		AudioHelper.runContext = null;
		AudioHelper.loadedMusic.clear();
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
	 * fails the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	private static boolean playing() {
		// Reads under the map's own monitor, because playing is polled while work started by
		// AsynPlay may still be changing the map.
		synchronized (AudioHelper.loadedMusic) {
			MediaPlayer mp = AudioHelper.loadedMusic.get(ID);
			return mp != null && mp.isPlaying() && shadowOf(mp).getSourceResId() == ID;
		}
	}

	@Test
	public void playsAndStopsASoundById() throws Exception {
		AudioHelper.SynPlay(ID);
		// Kept before stopping, so the player's state can still be checked after SynStop has
		// removed it from the map.
		MediaPlayer mp = AudioHelper.loadedMusic.get(ID);
		assertTrue(playing());
		AudioHelper.SynStop(ID);
		assertFalse(AudioHelper.loadedMusic.containsKey(ID));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());

		AudioHelper.AsynPlay(ID);
		await(AudioHelperTest::playing);
		AudioHelper.AsynStop(ID);
		await(() -> AudioHelper.loadedMusic.isEmpty());
	}

	@Test
	public void eachPlayerIsReleasedWhenItFinishes() {
		AudioHelper.SynPlay(ID);
		MediaPlayer first = AudioHelper.loadedMusic.get(ID);
		// Playing the same id again leaves only the second player in the map, yet both players
		// must still end.
		AudioHelper.SynPlay(ID);
		MediaPlayer second = AudioHelper.loadedMusic.get(ID);
		// Two seconds is past the 1000 ms clip, so both completion callbacks get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		assertTrue(AudioHelper.loadedMusic.isEmpty());
	}
}
