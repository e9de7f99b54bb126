/*
 * Checks how DevMountInfo picks internal and external storage among volumes registered through
 * MediaActivityTest.volume, and the free-space limits behind its availability checks. Each test
 * starts from cleared static state because DevMountInfo caches its instance and paths.
 */
package com.tortador.f25.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortador.f25.app.MediaActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DevMountInfoTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void reset() throws Exception {
		MediaActivityTest.resetDevMountInfo();
	}

	/**
	 * Registers a fresh temporary folder as a volume and returns its path in the form DevMountInfo
	 * reports.
	 */
	private String volume(String name, boolean removable, String state) throws Exception {
		return MediaActivityTest.volume(tmp.newFolder(name), removable, state).getPath();
	}

	@Test
	public void picksLastMountedNonRemovableAsInternalAndRemovableSdAsExternal() throws Exception {
		volume("phone1", false, "mounted");
		volume("usbdisk", true, "mounted");
		String extsd = volume("extsd", true, "mounted");
		String phone2 = volume("phone2", false, "mounted");
		volume("sdcard2", true, "unmounted");
		volume("phone3", false, "unmounted");
		// Of the mounted volumes, phone2, the last non-removable one registered, becomes internal,
		// and extsd rather than usbdisk becomes external; unmounted volumes are ignored even when
		// registered later.
		DevMountInfo info = DevMountInfo.getInstance(ctx);
		assertEquals(phone2, info.getInternalPath());
		assertEquals(extsd, info.getExternalPath());
		assertTrue(DevMountInfo.internalAvailable() && DevMountInfo.externalAvailable());
		// Detection leaves no isFVPWrite_test.text probe file behind.
		assertFalse(new File(phone2, "isFVPWrite_test.text").exists());
	}

	@Test
	public void spaceThresholdsAre150MiBAnd1MiBOnRestart() throws Exception {
		String phone = volume("phone", false, "mounted");
		String sd = volume("sdcard1", true, "mounted");
		DevMountInfo info = DevMountInfo.getInstance(ctx);
		// Blocks per MiB at ShadowStatFs's block size, so the sizes below are counted in MiB.
		int mib = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(phone, 1000 * mib, 150 * mib, 150 * mib);
		// The card is one block short of 150 MiB: it fails the check given false but passes the
		// one given true, whose limit is lower.
		ShadowStatFs.registerStats(sd, 1000 * mib, 150 * mib - 1, 150 * mib - 1);
		assertTrue(DevMountInfo.internalAvailable(false));
		assertFalse(DevMountInfo.externalAvailable(false));
		assertTrue(DevMountInfo.externalAvailable(true));
		assertEquals(phone, info.getMemoryAvailable(false));
		// With true, both volumes qualify and the card's path is returned.
		assertEquals(sd, info.getMemoryAvailable(true));

		// Now the card is one block short of 1 MiB and the phone has exactly 1 MiB. The phone
		// passes the 1 MiB limit but fails the 150 MiB one, so getMemoryAvailable(false) finds no
		// volume and returns null.
		ShadowStatFs.registerStats(sd, 1000 * mib, mib - 1, mib - 1);
		ShadowStatFs.registerStats(phone, 1000 * mib, mib, mib);
		assertFalse(DevMountInfo.externalAvailable(true));
		assertTrue(DevMountInfo.internalAvailable(true));
		assertFalse(DevMountInfo.internalAvailable(false));
		assertEquals(phone, info.getMemoryAvailable(true));
		assertNull(info.getMemoryAvailable(false));
	}
}
