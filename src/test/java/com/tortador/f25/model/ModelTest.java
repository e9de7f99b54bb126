/*
 * Checks two model classes: DevMountInfo reports storage sizes for a shadowed volume through
 * static getters, and CameraInfo switches, sets and resets its camera settings. DevMountInfo keeps
 * what it finds in static fields, so those fields are cleared after every test and again right
 * after the test volume is added.
 */
package com.tortador.f25.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetVolumes() {
		// Clearing all three makes the next getInstance look for volumes again instead of reusing
		// ones an earlier test found.
		for (String f : new String[] {"INSTANCE", "internalPath", "externalPath"}) {
			ReflectionHelpers.setStaticField(DevMountInfo.class, f, null);
		}
	}

	@Test
	public void storageSizes() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File phone = tmp.newFolder("phone");
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("in", phone, "in", Process.myUserHandle(), "mounted").build());
		forgetVolumes();
		DevMountInfo.getInstance(ctx);
		int block = ShadowStatFs.BLOCK_SIZE;
		// Total 1000, free 500, available 300 blocks. They are registered after getInstance, so
		// the sizes are expected to be read when asked. The available size uses the 300, not the
		// 500.
		ShadowStatFs.registerStats(phone, 1000, 500, 300);

		assertEquals(300L * block, DevMountInfo.getAvailableInternalMemorySize());
		assertEquals(1000L * block, DevMountInfo.getTotalInternalMemorySize());
	}

	@Test
	public void cameraSettingsToggleAndReset() {
		CameraInfo c = new CameraInfo(9, 1, "cam", true, true);
		// A value of 2 leaves rotate off. setRotate(1) turns it on, the no-argument call flips it
		// back off, and setDateCode() flips the constructor's true off.
		c.setRotate(2);
		assertFalse(c.isRotate());
		c.setRotate(1);
		c.setRotate();
		c.setDateCode();
		assertFalse(c.isRotate() || c.isDateCode());
		c.setRotate();
		// Reset is expected to bring brightness and contrast to 4 and both switches off, while
		// keeping the name given to the constructor.
		c.Reset();
		assertEquals(4, c.getBrighrness());
		assertEquals(4, c.getContrast());
		assertFalse(c.isRotate() || c.isDateCode());
		assertEquals("cam", c.getWifiName());
	}
}
