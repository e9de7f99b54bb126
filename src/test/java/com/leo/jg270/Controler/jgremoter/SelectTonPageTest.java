/*
 * Drives the vehicle selection page with touches on its SelectPageImageView, aimed at button
 * rectangles. A press on the tank button starts nothing; only the release starts
 * RemoteControlActivity, with the button name as the ModuleCode extra. Tapping info shows the
 * company info text in an alert instead of opening an activity. The screen size is fixed by
 * @Config so the rectangles are the same on every run.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.leo.jg270.Controler.common.RcScreen;
import com.leo.jg270.Controler.common.SelectPageImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SelectTonPageTest {

	@Test
	public void releasingGoOpensTheTankControlAndInfoShowsTheInfo() {
		SelectTonPage page = Robolectric.buildActivity(SelectTonPage.class).setup().get();
		SelectPageImageView v = (SelectPageImageView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		RectF go = v.getButton("tank").rect;
		RcScreen.touch(v, MotionEvent.ACTION_DOWN, 0, go.centerX(), go.centerY());
		// The button acts on release, not on press.
		assertNull(shadowOf(page).getNextStartedActivity());
		RcScreen.touch(v, MotionEvent.ACTION_UP, 0, go.centerX(), go.centerY());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(RemoteControlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tank", next.getStringExtra("ModuleCode"));

		RcScreen.tap(v, "info");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(page.getString(R.string.Company_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
