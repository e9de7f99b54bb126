/*
 * Drives the Preference activity, which shows settings checkboxes set from its launch intent and
 * returns the chosen flags as its result. start passes G-sensor on and auto-connect off, and the
 * tests toggle boxes and press OK or Cancel. OK must finish with RESULT_OK and an intent carrying
 * all four flags. Cancel must finish with no data.
 */
package com.leo.jg270.Controler.jgremoter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

	private Preference start() {
		Intent intent = new Intent().putExtra(Preference.EnableGSensor, true).putExtra(Preference.EnableAutoCon, false);
		return Robolectric.buildActivity(Preference.class, intent).setup().get();
	}

	@Test
	public void okReturnsTheFourFlags() {
		Preference p = start();
		CheckBox gSensor = p.findViewById(R.id.enableGSensor);
		CheckBox autoCon = p.findViewById(R.id.enableAutoCon);
		assertTrue(gSensor.isChecked());
		assertFalse(autoCon.isChecked());
		// The music and sound boxes are hidden, yet their flags still go into the OK result.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.enableMusic).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.enableSound).getVisibility());

		gSensor.performClick();
		autoCon.performClick();
		p.findViewById(R.id.btnOK).performClick();

		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent data = shadowOf(p).getResultIntent();
		// Each getBooleanExtra default is the opposite of the expected value, so a missing extra
		// fails the check instead of passing by default.
		assertFalse(data.getBooleanExtra(Preference.EnableGSensor, true));
		assertTrue(data.getBooleanExtra(Preference.EnableAutoCon, false));
		assertFalse(data.getBooleanExtra(Preference.EnableMusic, true));
		assertFalse(data.getBooleanExtra(Preference.EnableSound, true));
	}

	@Test
	public void cancelReturnsNoData() {
		Preference p = start();
		// The toggle made before Cancel must not reach any result.
		p.findViewById(R.id.enableAutoCon).performClick();
		p.findViewById(R.id.btnCancel).performClick();

		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		assertNull(shadowOf(p).getResultIntent());
	}
}
