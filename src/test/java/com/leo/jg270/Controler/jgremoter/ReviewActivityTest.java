/*
 * Tests ReviewActivity, the browser for saved photos and MJPEG videos, against files written by
 * SavedFiles.photoAndVideo under Singleton.SAVE_ROOT_PATH. The Media provider is registered under
 * the "media" authority, and an output stream is bound to the one image URI its insert returns, so
 * image inserts and scanner calls succeed and are logged. The save folder is wiped before and
 * after each test. Helpers open the activity and wait for its list to get an adapter, read row
 * names and detect MjpegSample threads. Tests cover listing subfolders, playback, delete, refresh
 * and an empty folder.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.leo.jg270.Controler.common.SavedFiles;
import com.leo.jg270.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
	/** The system media provider: records the files handed to the scanner; takes RCCarView's insertImage. */
	public static class Media extends ContentProvider {
		/**
		 * The log is static because Robolectric creates the provider instance, so tests read and
		 * clear it through the class; the list is synchronized for calls arriving on other
		 * threads.
		 */
		static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			return null;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		/**
		 * Every insert returns the same .../1 URI, the one setUp binds an output stream to, so
		 * writing image data through it succeeds.
		 */
		public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private final File root = new File(Singleton.SAVE_ROOT_PATH);
	private ReviewActivity review;

	@Before
	public void setUp() {
		delete(root);
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
	}

	@After
	public void clean() {
		delete(root);
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles is null
	 * for a plain or missing file, which is then deleted directly.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}

	private static void idle() throws InterruptedException {
		// The sleep gives background threads time to post their results; idle then runs everything
		// queued on the main looper.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView open() throws InterruptedException {
		review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
		ListView list = review.findViewById(R.id.listView1);
		// Tries up to 300 rounds, at least three seconds, until the list gets its adapter.
		for (int i = 0; i < 300 && list.getAdapter() == null; i++)
			idle();
		return list;
	}

	private static String name(ListView list, int i) {
		// The name is the second child of a row's RelativeLayout. It reads a laid-out row, so i
		// must be a position that is shown on screen.
		return ((TextView) ((RelativeLayout) list.getChildAt(i)).getChildAt(1)).getText().toString();
	}

	private static String file(String name) {
		// This is plain concatenation, so SAVE_ROOT_PATH must end with a separator; the renameTo
		// check below relies on that.
		return Singleton.SAVE_ROOT_PATH + name;
	}

	private static String saved(String ext) {
		// Searches only the top level of the folder and returns the first match in list order, or
		// null.
		for (String n : new File(Singleton.SAVE_ROOT_PATH).list())
			if (n.endsWith(ext))
				return n;
		return null;
	}

	@Test
	public void listsEverySavedFileInSubFoldersToo() throws Exception {
		SavedFiles.photoAndVideo(RuntimeEnvironment.getApplication(), 3);
		String photo = saved(".jpeg"), video = saved(".mjpg");
		File trip = new File(root, "trip");
		trip.mkdir();
		// Moving the video into a subfolder checks that listing goes down into folders and still
		// shows bare file names.
		assertTrue(new File(file(video)).renameTo(new File(trip, video)));

		ListView list = open();
		assertEquals(2, list.getChildCount());
		assertEquals(new HashSet<>(Arrays.asList(photo, video)), new HashSet<>(Arrays.asList(name(list, 0), name(list, 1))));
	}

	@Test
	public void tapShowsThePhotoAndPlaysTheVideoToItsLastFrame() throws Exception {
		SavedFiles.photoAndVideo(RuntimeEnvironment.getApplication(), 8);
		ListView list = open();
		for (int i = 0; i < 2; i++) {
			shadowOf(list).performItemClick(i);
			Intent intent = shadowOf(review).getNextStartedActivity();
			assertEquals(MjpegSample.class.getName(), intent.getComponent().getClassName());
			assertEquals(file(name(list, i)), intent.getStringExtra("file"));
			MjpegSample sample = Robolectric.buildActivity(MjpegSample.class, intent).setup().get();
			ImageView image = (ImageView) ((ViewGroup) sample.findViewById(android.R.id.content)).getChildAt(0);
			List<Integer> widths = new ArrayList<>();
			for (int k = 0; k < 500; k++) {
				// Whether playback had ended is read before idling, so one more idle runs after
				// the playing thread is gone and the last posted frame is still captured.
				boolean ended = !widths.isEmpty() && !playing();
				idle();
				if (image.getDrawable() != null) {
					int w = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
					// Only changes of width are recorded, so repeated draws of one frame count
					// once.
					if (widths.isEmpty() || widths.get(widths.size() - 1) != w)
						widths.add(w);
				}
				if (ended)
					break;
			}
			assertFalse(playing());
			if (name(list, i).endsWith(".jpeg")) {
				// The photo holds the first frame, which is 40 px wide.
				assertEquals(Arrays.asList(40), widths);
			} else {
				// Frames may be skipped, so the video only has to grow strictly and end on the
				// last frame, 40 + 8 × 7 = 96 px.
				assertEquals(96, (int) widths.get(widths.size() - 1));
				for (int k = 1; k < widths.size(); k++)
					assertTrue(widths.toString(), widths.get(k) > widths.get(k - 1));
			}
		}
	}

	/**
	 * Returns true while any thread has a stack frame in MjpegSample or in a class nested in it.
	 */
	private static boolean playing() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().startsWith(MjpegSample.class.getName()))
					return true;
		return false;
	}

	@Test
	public void longPressDeleteRemovesTheFileAndItsRow() throws Exception {
		SavedFiles.photoAndVideo(RuntimeEnvironment.getApplication(), 2);
		ListView list = open();
		String gone = name(list, 0), kept = name(list, 1);

		assertTrue(list.getChildAt(0).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first option in the long-press menu is delete.
		assertEquals(review.getString(R.string.main_list_menu_option_del), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		idle();

		assertFalse(new File(file(gone)).exists());
		assertTrue(new File(file(kept)).exists());
		// Both the adapter and the shown rows drop the deleted file.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept, name(list, 0));
	}

	@Test
	public void refreshHandsTheJpegsToTheMediaScanner() throws Exception {
		SavedFiles.photoAndVideo(RuntimeEnvironment.getApplication(), 2);
		// Saving queues scanner work on the background looper; running it now and then clearing
		// the log leaves only what refresh causes.
		shadowOf(BackgroundThread.get().getLooper()).idle();
		Media.scanned.clear();
		File photo = new File(file(saved(".jpeg"))), copy = new File(root, "trip/" + photo.getName());
		copy.getParentFile().mkdir();
		Files.copy(photo.toPath(), copy.toPath());
		open();

		review.findViewById(R.id.refresh).performClick();
		shadowOf(BackgroundThread.get().getLooper()).idle();
		// Both the original and the copy in the subfolder reach the scanner, and nothing else
		// does. Sets are compared, so order and repeats do not matter.
		assertEquals(new HashSet<>(Arrays.asList(photo.getCanonicalPath(), copy.getCanonicalPath())), new HashSet<>(Media.scanned));
	}

	@Test
	public void emptyFolderGivesAnEmptyList() throws Exception {
		// The folder exists but is empty, which differs from a missing folder.
		root.mkdirs();
		ListView list = open();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, list.getChildCount());
	}
}
