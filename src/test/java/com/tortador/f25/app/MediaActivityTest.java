/*
 * Tests MediaActivity, the gallery that scans an FVP folder on registered storage volumes and
 * shows photos and videos in a grid. It also supplies shared helpers for other test classes:
 * resetting DevMountInfo, registering volumes, starting the activity and waiting for its scan, and
 * tapping, long-pressing and pinching views. Each helper that sends input then advances the main
 * looper so posted work runs before the asserts. The tests cover ordering, the empty notice,
 * selection and deletion, the photo viewer, opening the video player and rescanning on resume.
 */
package com.tortador.f25.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.jg270.Controler.jgremoter.R;
import com.tortador.f25.TachApplication;
import com.tortador.f25.bmscale.Info;
import com.tortador.f25.bmscale.PhotoView;
import com.tortador.f25.model.DevMountInfo;
import com.tortador.f25.model.PhotoInfo;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MediaActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File fvp;

	/**
	 * Nulls DevMountInfo's static INSTANCE, internalPath and externalPath by reflection so the
	 * next getInstance detects volumes again; without this, paths cached from an earlier test's
	 * temporary folders would survive into the next test.
	 */
	public static void resetDevMountInfo() throws Exception {
		for (String f : new String[] {"INSTANCE", "internalPath", "externalPath"}) {
			java.lang.reflect.Field field = DevMountInfo.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Registers dir as a storage volume named after the folder, with the given removable flag and
	 * state string such as mounted. It also gives the volume StatFs figures of 100000 total blocks
	 * and 50000 free and available blocks.
	 */
	public static File volume(File dir, boolean removable, String state) {
		dir.mkdirs();
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf(ctx.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolume.Builder(dir.getName(), dir, dir.getName(), UserHandle.CURRENT, state)
						.setRemovable(removable).build());
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		return dir;
	}

	@Before
	public void setUp() throws Exception {
		resetDevMountInfo();
		fvp = new File(volume(tmp.newFolder("phone"), false, "mounted"), "FVP");
		fvp.mkdirs();
	}

	/**
	 * Writes three bytes so the file has content; tests that need empty files call createNewFile
	 * instead.
	 */
	File file(String name) throws Exception {
		File f = new File(fvp, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {1, 2, 3});
		}
		return f;
	}

	static MediaActivity start() throws InterruptedException {
		return scanned(Robolectric.buildActivity(MediaActivity.class).setup().get());
	}

	/**
	 * The scan ends when search_layout stops being visible. The loop sleeps 10 ms and drains the
	 * main looper up to 1000 times, about 10 s in all, so results posted from the scanning thread
	 * are applied; if the scan never ends it returns anyway and the test's asserts fail.
	 */
	static MediaActivity scanned(MediaActivity a) throws InterruptedException {
		View search = a.findViewById(R.id.search_layout);
		for (int i = 0; i < 1000 && search.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last drain applies whatever was posted as the panel was hidden.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Reads file names from each adapter item's path rather than from views, so it covers every
	 * item in grid order.
	 */
	static List<String> paths(MediaActivity a) {
		GridView grid = a.findViewById(R.id.grid_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			out.add(new File(item(a, i).getPath()).getName());
		}
		return out;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Presses at x, y and lets holdMs of looper time pass with the finger down, then lifts and
	 * lets 300 ms pass so click or long-press handling runs.
	 */
	static void touch(View v, float x, float y, long holdMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMs);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(300);
	}

	/**
	 * Taps the middle of child view i; a child index equals the adapter position only while the
	 * grid is scrolled to the top, which holds for these small sets.
	 */
	static void cell(MediaActivity a, int i, long holdMs) {
		GridView grid = a.findViewById(R.id.grid_view);
		View c = grid.getChildAt(i);
		touch(grid, c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, holdMs);
	}

	static void longPress(MediaActivity a, int i) {
		// Holding 300 ms past the long-press timeout makes the long press fire before the finger
		// lifts.
		cell(a, i, ViewConfiguration.getLongPressTimeout() + 300);
	}

	static PhotoInfo item(MediaActivity a, int i) {
		return (PhotoInfo) ((GridView) a.findViewById(R.id.grid_view)).getItemAtPosition(i);
	}

	static String text(MediaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(MediaActivity a, int id) {
		a.findViewById(id).performClick();
		idle(300);
	}

	/**
	 * Opens the delete confirmation and presses its positive button; at least one item must be
	 * selected first, or only a toast appears.
	 */
	static void confirmDelete(MediaActivity a) {
		click(a, R.id.delect_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(300);
	}

	@Test
	public void gridShowsPhotosThenVideosWithThumbnailsAndPlayMarks() throws Exception {
		// The files are created in mixed order, yet the grid lists the two photos before the two
		// videos.
		file("b.mp4");
		file("a.jpg");
		file("d.mp4");
		file("c.jpg");
		MediaActivity a = start();
		List<String> names = paths(a);
		assertEquals(4, names.size());
		assertTrue(names.get(0).endsWith(".jpg") && names.get(1).endsWith(".jpg"));
		assertTrue(names.get(2).endsWith(".mp4") && names.get(3).endsWith(".mp4"));
		GridView grid = a.findViewById(R.id.grid_view);
		for (int i = 0; i < 4; i++) {
			View c = grid.getChildAt(i);
			assertNotNull(((ImageView) c.findViewById(R.id.title_img)).getDrawable());
			// Only the video cells, positions 2 and 3, show the play mark.
			assertEquals(i < 2 ? View.INVISIBLE : View.VISIBLE, c.findViewById(R.id.play).getVisibility());
		}
		assertEquals(View.INVISIBLE, a.findViewById(R.id.nothing_tv).getVisibility());
		// TachApplication keeps the video paths in a separate list, here two.
		assertEquals(2, TachApplication.getInstance().getVideoPath().size());
	}

	@Test
	public void emptyFolderShowsNothingNotice() throws Exception {
		MediaActivity a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.nothing_tv).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.search_layout).getVisibility());
	}

	@Test
	public void longPressEntersSelectionModeWhereTapsSelect() throws Exception {
		file("a.jpg");
		file("b.jpg");
		file("c.mp4");
		MediaActivity a = start();
		// A long press brings up handler_layout and a select mark on every cell; from then on a
		// tap toggles that item instead of opening it.
		longPress(a, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.handler_layout).getVisibility());
		GridView grid = a.findViewById(R.id.grid_view);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selet_img).getVisibility());
		cell(a, 2, 0);
		assertTrue(item(a, 2).isSelect());
		assertFalse(item(a, 0).isSelect());
		assertNull(shadowOf(a).getNextStartedActivity());
		cell(a, 2, 0);
		assertFalse(item(a, 2).isSelect());
		click(a, R.id.select_all_layout);
		assertTrue(item(a, 0).isSelect() && item(a, 1).isSelect() && item(a, 2).isSelect());
		// After select all the label flips to select_no, and a second press clears every
		// selection.
		assertEquals(a.getString(R.string.select_no), text(a, R.id.select_all_tv));
		click(a, R.id.select_all_layout);
		assertFalse(item(a, 0).isSelect() || item(a, 1).isSelect() || item(a, 2).isSelect());
		assertEquals(a.getString(R.string.select_all), text(a, R.id.select_all_tv));
		click(a, R.id.cancel_layout);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.handler_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back_layout).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.selet_img).getVisibility());
	}

	@Test
	public void deleteAsksThenRemovesTheSelectedFiles() throws Exception {
		File a1 = file("a.jpg");
		File b = file("b.jpg");
		File c = file("c.mp4");
		MediaActivity a = start();
		longPress(a, 0);
		// The long press alone selects nothing, so delete only shows the select_someone toast and
		// no dialog.
		click(a, R.id.delect_layout);
		assertEquals(a.getString(R.string.select_someone), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The order of a.jpg and b.jpg is not assumed, so the path at position 0 is captured
		// before it is deleted.
		String first = item(a, 0).getPath();
		cell(a, 0, 0);
		cell(a, 2, 0);
		confirmDelete(a);
		assertFalse(new File(first).exists());
		assertFalse(c.exists());
		// The delete removes the files, leaves the one remaining photo in the grid, exits
		// selection mode and drops the deleted video from TachApplication's list.
		assertEquals(1, paths(a).size());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.handler_layout).getVisibility());
		assertTrue(TachApplication.getInstance().getVideoPath().isEmpty());
		longPress(a, 0);
		click(a, R.id.select_all_layout);
		confirmDelete(a);
		assertFalse(a1.exists() || b.exists());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nothing_tv).getVisibility());
	}

	@Test
	public void tappingAPhotoOpensTheViewer() throws Exception {
		file("a.jpg");
		file("b.jpg");
		file("c.mp4");
		MediaActivity a = start();
		cell(a, 0, 0);
		idle(500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.parent).getVisibility());
		// The counter reads position/total among photos only; previous at the first photo and next
		// at the last leave it unchanged, unlike the video player, which wraps.
		assertEquals("1/2", text(a, R.id.number_tv));
		click(a, R.id.pre_img);
		assertEquals("1/2", text(a, R.id.number_tv));
		click(a, R.id.next_img);
		assertEquals("2/2", text(a, R.id.number_tv));
		click(a, R.id.next_img);
		assertEquals("2/2", text(a, R.id.number_tv));
		idle(500);

		PhotoView pv = a.findViewById(R.id.img);
		float before = width(pv.getInfo());
		// A two-finger spread must make the image rectangle more than one and a half times as
		// wide.
		pinch(pv);
		assertTrue(width(pv.getInfo()) > before * 1.5f);
		// A single tap on the image closes the viewer.
		touch(pv, 400, 200, 0);
		idle(500);
		assertEquals(View.GONE, a.findViewById(R.id.parent).getVisibility());

		cell(a, 1, 0);
		idle(500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.parent).getVisibility());
		// Back closes the viewer but does not finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
		assertEquals(View.GONE, a.findViewById(R.id.parent).getVisibility());
		assertFalse(a.isFinishing());
	}

	/**
	 * Reads Info's private mImgRect by reflection and returns its width, which the tests use to
	 * detect zoom.
	 */
	static float width(Info info) throws Exception {
		java.lang.reflect.Field f = Info.class.getDeclaredField("mImgRect");
		f.setAccessible(true);
		return ((RectF) f.get(info)).width();
	}

	/**
	 * Pointer 0 goes down, pointer 1 joins, three moves spread the pointers apart, pointer 1 lifts
	 * and a final up ends the gesture. spread is 50 * max(0, min(i, 4) - 1), giving 0, 0, 50, 100,
	 * 150 and 150 for i from 0 to 5, so the gap between x 300 - spread and 500 + spread grows from
	 * 200 to 500 px, 2.5 times.
	 */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action's index bits, as POINTER_DOWN and POINTER_UP
		// need for the second finger.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | pointer1, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | pointer1};
		for (int i = 0; i < actions.length; i++) {
			int n = i == 0 ? 1 : 2;
			float spread = 50 * Math.max(0, Math.min(i, 4) - 1);
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
			for (int p = 0; p < n; p++) {
				props[p] = new MotionEvent.PointerProperties();
				props[p].id = p;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = p == 0 ? 300 - spread : 500 + spread;
				coords[p].y = 200;
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// A last single-pointer up at x 150 closes the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 150, 200, 0));
	}

	@Test
	public void photosOfBothVolumesComeFirstAndTheCounterFollowsDeletes() throws Exception {
		// A removable volume named extsd, which DevMountInfo takes as external storage, so the
		// files come from two folders.
		File sd = new File(volume(tmp.newFolder("extsd"), true, "mounted"), "FVP");
		sd.mkdirs();
		file("v1.mp4");
		file("p1.jpg");
		File p2 = new File(sd, "p2.jpg");
		File v2 = new File(sd, "v2.mp4");
		p2.createNewFile();
		v2.createNewFile();
		MediaActivity a = start();
		// Photos from both volumes precede all videos, and within each kind the internal volume's
		// file comes first; the video path list follows the same order.
		assertEquals(Arrays.asList("p1.jpg", "p2.jpg", "v1.mp4", "v2.mp4"), paths(a));
		assertEquals(Arrays.asList(new File(fvp, "v1.mp4").getAbsolutePath(), v2.getAbsolutePath()),
				TachApplication.getInstance().getVideoPath());

		longPress(a, 0);
		cell(a, 0, 0);
		// Positions 0 and 2 hold p1.jpg and v1.mp4, one of each kind, which leaves p2.jpg and
		// v2.mp4.
		cell(a, 2, 0);
		confirmDelete(a);
		assertEquals(Arrays.asList("p2.jpg", "v2.mp4"), paths(a));
		cell(a, 0, 0);
		// The viewer's total counts only the remaining photo, so next stays at 1/1.
		assertEquals("1/1", text(a, R.id.number_tv));
		click(a, R.id.next_img);
		assertEquals("1/1", text(a, R.id.number_tv));
	}

	@Test
	public void tappingAVideoOpensThePlayer() throws Exception {
		file("a.jpg");
		File v = file("v.mp4");
		MediaActivity a = start();
		// Photos come first, so position 1 is the video; tapping it starts MainPlayActivity and
		// stores the video's path in TachApplication.
		cell(a, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainPlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(v.getAbsolutePath(), TachApplication.getInstance().getFilePath());
		assertEquals(View.GONE, a.findViewById(R.id.parent).getVisibility());
	}

	@Test
	public void rescanAfterTheFilesWentEmptiesTheGrid() throws Exception {
		File p = file("a.jpg");
		File v = file("b.mp4");
		// The controller is kept so that this same activity can be paused and resumed, which
		// rescans.
		ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class).setup();
		MediaActivity a = scanned(c.get());
		assertEquals(2, paths(a).size());
		assertTrue(p.delete() && v.delete());
		// With both files deleted, the rescan on resume empties the grid and shows the nothing
		// notice.
		scanned(c.pause().resume().get());
		assertEquals(0, paths(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nothing_tv).getVisibility());
	}
}
