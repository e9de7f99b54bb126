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
		for (String f : new String[] {"INSTANCE", "internalPath", "externalPath"}) {
			ReflectionHelpers.setStaticField(DevMountInfo.class, f, null);
		}
	}

	@Test
	public void storageSizesAndThresholds() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File phone = tmp.newFolder("phone"), card = tmp.newFolder("extsd");
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("in", phone, "in", Process.myUserHandle(), "mounted").build());
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("out", card, "out", Process.myUserHandle(), "mounted")
				.setIsRemovable(true).build());
		forgetVolumes();
		DevMountInfo info = DevMountInfo.getInstance(ctx);
		int block = ShadowStatFs.BLOCK_SIZE, mib = (1 << 20) / block;
		ShadowStatFs.registerStats(phone, 1000, 500, 300);
		ShadowStatFs.registerStats(card, 200 * mib, 160 * mib, 150 * mib);

		assertEquals(300L * block, DevMountInfo.getAvailableInternalMemorySize());
		assertEquals(1000L * block, DevMountInfo.getTotalInternalMemorySize());
		assertFalse(DevMountInfo.internalAvailable(false));
		assertTrue(DevMountInfo.internalAvailable(true));
		assertEquals(card.getPath(), info.getMemoryAvailable(false));

		ShadowStatFs.registerStats(card, 200 * mib, 160 * mib, 150 * mib - 1);
		assertNull(info.getMemoryAvailable(false));
		assertEquals(card.getPath(), info.getMemoryAvailable(true));
		ShadowStatFs.registerStats(card, 200 * mib, 0, 0);
		assertEquals(phone.getPath(), info.getMemoryAvailable(true));
	}

	@Test
	public void cameraSettingsToggleAndReset() {
		CameraInfo c = new CameraInfo(9, 1, "cam", true, true);
		c.setRotate(2);
		assertFalse(c.isRotate());
		c.setRotate(1);
		c.setRotate();
		c.setDateCode();
		assertFalse(c.isRotate() || c.isDateCode());
		c.setRotate();
		c.Reset();
		assertEquals(4, c.getBrighrness());
		assertEquals(4, c.getContrast());
		assertFalse(c.isRotate() || c.isDateCode());
		assertEquals("cam", c.getWifiName());
	}
}
