/*
 * Checks small helpers in the util package: time formatting, input filtering, slide animations,
 * the selection mark on a row of images and SD card volume detection. Each test builds its own
 * views or shadowed volumes and shares only the application context.
 */
package com.tortador.f25.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.leo.jg270.Controler.jgremoter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void timeFormatAroundTheHour() {
		assertEquals("00:00:59", TimeUtil.timeFormat(59));
		assertEquals("00:01:00", TimeUtil.timeFormat(60));
		assertEquals("00:59:59", TimeUtil.timeFormat(3599));
		assertEquals("01:00:00", TimeUtil.timeFormat(3600));
		// Hours are not limited to two digits: 360000 s is 100 hours.
		assertEquals("100:00:00", TimeUtil.timeFormat(360000));
	}

	@Test
	public void stringFilterKeepsOnlyAllowedCharacters() {
		// The space, the tab and the non-ASCII character are dropped; letters, digits, -, _ and !
		// are kept.
		assertEquals("Cam-01_a!", EditPatternUtil.stringFilter("Cam -01_a\t\u4e2d!"));
		assertEquals("", EditPatternUtil.stringFilter2(" \u4e2d\u6587"));
	}

	private static float translateY(Animation a, long time) {
		Transformation t = new Transformation();
		// getTransformation fills t for the given time, and the Y translation is then read back
		// from the matrix values.
		a.getTransformation(time, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_Y];
	}

	@Test
	public void animationsSlideInAndOut() {
		AnimUtil u = AnimUtil.getInstance(ctx);
		Animation[] anims = {u.getBackEnterAnim(), u.getBackExitAnim(), u.getBottomEnterAnim(), u.getBottomExitAnim()};
		float[][] fromTo = {{-200, 0}, {0, -200}, {200, 0}, {0, 200}};
		for (int i = 0; i < 4; i++) {
			// The view and its parent are both 100 wide and 200 high, so a full-height slide moves
			// 200.
			anims[i].initialize(100, 200, 100, 200);
			anims[i].setStartTime(0);
			assertEquals(300, anims[i].getDuration());
			assertEquals(fromTo[i][0], translateY(anims[i], 0), 0.01f);
			// Each animation runs 300 ms. The back ones enter from -200 and leave to -200; the
			// bottom ones enter from 200 and leave to 200.
			assertEquals(fromTo[i][1], translateY(anims[i], 300), 0.01f);
		}
	}

	@Test
	public void notifyMovesTheSelectionMark() {
		ArrayList<ImageView> dots = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ImageView v = new ImageView(ctx);
			v.setImageResource(R.drawable.select0);
			dots.add(v);
		}
		ImgNotifyUtil.notify(dots, 0, 2);
		// The first call marks index 2 and the second moves the mark from 2 to 1, so only index 1
		// ends on select1.
		ImgNotifyUtil.notify(dots, 2, 1);
		int[] shown = {R.drawable.select0, R.drawable.select1, R.drawable.select0};
		for (int i = 0; i < 3; i++) assertEquals(shown[i], shadowOf(dots.get(i).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sdCardVolumesAndTheirState() {
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		String[] paths = {"/mnt/sdcard", "/mnt/extsd"};
		for (String p : paths) {
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(p, new File(p), p, Process.myUserHandle(),
					p.endsWith("sdcard") ? "mounted" : "unmounted").build());
		}
		SDCardUtil sd = new SDCardUtil(ctx);
		// The volume paths come back in the order they were added.
		assertArrayEquals(paths, SDCardUtil.getVolumePaths());
		assertTrue(sd.checkInsd());
		assertFalse(sd.checkOutsd());
		// null counts as not mounted.
		assertFalse(SDCardUtil.checkMounted(null));
	}
}
