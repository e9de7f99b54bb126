/*
 * Starts the two activities through Robolectric in an 800×480 landscape configuration and checks
 * that each one's custom view has loaded its background and button bitmaps. find walks the decor
 * view tree depth-first and returns the first view of the requested type; RcScreen reuses it to
 * reach RCCarView.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.leo.jg270.Controler.jgremoter.SelectTonPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Both launchers start and show their controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchersTest {

	/**
	 * Depth-first in child order: returns v itself if it matches, the first match below it
	 * otherwise, and null when nothing in the subtree matches.
	 */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void selectPageShowsGoAndInfo() {
		SelectTonPage page = Robolectric.buildActivity(SelectTonPage.class).setup().get();
		SelectPageImageView view = find(page.getWindow().getDecorView(), SelectPageImageView.class);
		assertNotNull(view.backBmp);
		// The select page must show exactly two buttons: tank and info.
		assertEquals(2, view.bmBtns.size());
		assertNotNull(view.getButton("tank").upBmp);
		assertNotNull(view.getButton("info").upBmp);
	}

	@Test
	public void cameraCarScreenShowsItsControls() {
		// setup also runs onResume, so this covers the connect thread and the sensor registration
		// starting alongside the layout.
		SDLActivity car = Robolectric.buildActivity(SDLActivity.class).setup().get();
		FVPCarView view = find(car.getWindow().getDecorView(), FVPCarView.class);
		assertNotNull(view.backBmp);
		for (String cmd : new String[] {"photo", "video", "review", "ctrl", "car_fb", "car_lr"}) {
			assertNotNull(cmd, view.getButton(cmd).downBmp);
		}
	}
}
