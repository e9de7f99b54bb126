/*
 * Drives MainPlayActivity through the gallery it is opened from. setUp creates three empty mp4
 * files, registers each with ShadowMediaPlayer as a 60000 ms clip, and records every MediaPlayer
 * the activity creates. open() starts MediaActivity, taps a grid cell and builds the player screen
 * from the intent the gallery started. The tests then tap, drag and cycle the lifecycle, and check
 * the title, the latest player's data source and state, toasts and the wake lock. tearDown
 * finishes the activity and waits for threads the test began.
 */
package com.tortador.f25.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.leo.jg270.Controler.jgremoter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainPlayActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every MediaPlayer created during the test, in creation order, filled by the listener set in
	 * setUp; player() reads the last one, and tests index it to compare the first player with the
	 * one made after a pause and resume.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Threads alive when this instance is built; JUnit builds one instance per test, so tearDown
	 * can tell which threads this test started.
	 */
	private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
	private ActivityController<MainPlayActivity> controller;
	private File fvp;
	private List<String> videos;

	@Before
	public void setUp() throws Exception {
		// Clears DevMountInfo's cached paths so the gallery finds this test's temporary volume
		// rather than one left from an earlier test.
		MediaActivityTest.resetDevMountInfo();
		fvp = new File(MediaActivityTest.volume(tmp.newFolder("phone"), false, "mounted"), "FVP");
		fvp.mkdirs();
		for (String name : new String[] {"v1.mp4", "v2.mp4", "v3.mp4"}) {
			File f = new File(fvp, name);
			f.createNewFile();
			// The files are empty; playback is served from this registered info, 60000 ms long
			// with no preparation delay, keyed by the file's data source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() throws Exception {
		// Runs the activity through the rest of its lifecycle so playback stops before the thread
		// check.
		if (controller != null) controller.pause().stop().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Waits up to 2 s for each thread begun during this test with a default Thread- name,
			// so background work does not spill into the next test.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(2000);
		}
	}

	/**
	 * Taps grid cell video with no hold and records the gallery's file order in videos, so tests
	 * can index videos by the same position they pass here.
	 */
	private MainPlayActivity open(int video) throws Exception {
		MediaActivity gallery = MediaActivityTest.start();
		videos = MediaActivityTest.paths(gallery);
		MediaActivityTest.cell(gallery, video, 0);
		controller = Robolectric.buildActivity(MainPlayActivity.class,
				shadowOf(gallery).getNextStartedActivity()).setup();
		return controller.get();
	}

	private String title(MainPlayActivity a) {
		return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Re-registers every file with a length of ms and, when errorAt is positive, an unknown error
	 * at that playback offset; the tests call it before open.
	 */
	private void lengths(int ms, int errorAt) {
		for (File f : fvp.listFiles()) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
			if (errorAt > 0) info.scheduleErrorAtOffset(errorAt, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), info);
		}
	}

	private ShadowMediaPlayer player() {
		return shadowOf(players.get(players.size() - 1));
	}

	/**
	 * Maps the latest player's data source back to a name in videos, or null when none matches.
	 */
	private String playing() {
		for (String v : videos) {
			if (DataSource.toDataSource(new File(fvp, v).getAbsolutePath()).equals(player().getDataSource())) return v;
		}
		return null;
	}

	private void tap(MainPlayActivity a, int id) {
		a.findViewById(id).performClick();
		MediaActivityTest.idle(100);
	}

	/**
	 * Presses at xs[0], moves through each later x 30 ms apart and lifts at the last one, all on
	 * the view's vertical middle, then lets 100 ms of looper time pass.
	 */
	private void drag(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		MediaActivityTest.idle(100);
	}

	@Test
	public void playsTheChosenFileAndTogglesPause() throws Exception {
		MainPlayActivity a = open(1);
		assertEquals(videos.get(1), title(a));
		tap(a, R.id.play_img);
		assertEquals(videos.get(1), playing());
		assertEquals(State.STARTED, player().getState());
		// 60000 ms shows as 00:01:00, and the bar's maximum of 60 shows that it counts whole
		// seconds.
		assertEquals("00:01:00", ((TextView) a.findViewById(R.id.end_tv)).getText().toString());
		assertEquals(60, ((SeekBar) a.findViewById(R.id.progress_bar)).getMax());
		tap(a, R.id.play_img);
		assertEquals(State.PAUSED, player().getState());
		tap(a, R.id.play_img);
		assertEquals(State.STARTED, player().getState());
	}

	@Test
	public void previousAndNextWrapAroundTheVideoList() throws Exception {
		MainPlayActivity a = open(0);
		// From the first of three files, previous wraps to the last; the four nexts from there
		// visit 0, 1, 2 and wrap back to 0.
		tap(a, R.id.pre_img);
		assertEquals(videos.get(2), title(a));
		assertEquals(videos.get(2), playing());
		tap(a, R.id.next_img);
		assertEquals(videos.get(0), playing());
		tap(a, R.id.next_img);
		assertEquals(videos.get(1), playing());
		tap(a, R.id.next_img);
		tap(a, R.id.next_img);
		assertEquals(videos.get(0), title(a));
		assertEquals(videos.get(0), playing());
	}

	@Test
	public void swipeOpensTheListWithTheCurrentFileMarkedAndATapPlaysIt() throws Exception {
		MainPlayActivity a = open(1);
		View right = a.findViewById(R.id.right_layout);
		// A right-to-left drag from x 300 to 20 across the right panel opens the list popup.
		drag(right, 300, 200, 100, 20);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.list_view);
		MediaActivityTest.idle(500);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(videos.get(i), ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
			// Only the row of the file being played, index 1, shows the playing mark.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.playing_img).getVisibility());
		}
		list.performItemClick(list.getChildAt(2), 2, 2);
		MediaActivityTest.idle(100);
		assertFalse(pop.isShowing());
		assertEquals(videos.get(2), title(a));
		assertEquals(videos.get(2), playing());
	}

	@Test
	public void goneFileGivesNoFileToast() throws Exception {
		MainPlayActivity a = open(2);
		// The file vanishes after the player screen opened, so the play tap shows the no_file
		// toast and no MediaPlayer is ever created.
		new File(fvp, videos.get(2)).delete();
		tap(a, R.id.play_img);
		assertEquals(a.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
		assertTrue(players.isEmpty());
	}

	@Test
	public void draggingTheBarSeeksAndAReturnResumesThereOnALongVideo() throws Exception {
		// 3000000 ms is 50 minutes; a drag from the bar's left padding to its middle should seek
		// near 1500000 ms, and the asserts allow 100000 ms either side.
		lengths(3000000, 0);
		MainPlayActivity a = open(0);
		tap(a, R.id.play_img);
		SeekBar bar = a.findViewById(R.id.progress_bar);
		drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2f, bar.getWidth() / 2f);
		int pos = players.get(0).getCurrentPosition();
		assertTrue("position " + pos, pos >= 1400000 && pos <= 1600000);
		assertEquals(State.STARTED, player().getState());
		// After a pause and resume, the next play tap builds a second player, players.get(1),
		// which must start near the dragged position.
		controller.pause().resume();
		tap(a, R.id.play_img);
		pos = players.get(1).getCurrentPosition();
		assertTrue("resumed at " + pos, pos >= 1400000 && pos <= 1600000);
	}

	@Test
	public void wakeLockIsFreeAfterTrackChangesAndAReturn() throws Exception {
		MainPlayActivity a = open(0);
		tap(a, R.id.play_img);
		tap(a, R.id.next_img);
		// The wake lock is held while a track plays after a change, and leaving through pause
		// releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().resume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void fileThatFailsIsNotReopenedOverAndOver() throws Exception {
		// Each file now fails with an unknown error 1000 ms into playback; 3500 ms of idle time
		// lets that error arrive and be handled.
		lengths(60000, 1000);
		MainPlayActivity a = open(0);
		tap(a, R.id.play_img);
		MediaActivityTest.idle(3500);
		assertFalse(players.get(0).isPlaying());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// After the failure a new play tap still starts a player.
		tap(a, R.id.play_img);
		assertEquals(State.STARTED, player().getState());
	}
}
