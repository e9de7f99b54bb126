/*
 * Asks the system StorageManager, through methods looked up by reflection, for the list of storage
 * volume paths and whether a path is mounted. The constructor stores the StorageManager in a
 * static field that both static methods use, so one SDCardUtil must be built first; before that,
 * the null field makes them return null or false.
 */
package com.tortador.f25.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class SDCardUtil {

	private static final String TAG = null;
	private static StorageManager mStorageManager;
	private Context context;

	public SDCardUtil(Context context) {
		this.context = context;
		mStorageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
	}

	/**
	 * 判断SD卡是否可用，即是否存在
	 * @return true表示SD卡存在 ，false表示SD卡不存在
	 */
	private static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String[] getVolumePaths(){

		Method mMethodGetPaths;
		String[] paths = null;
		try {
			// Any failure in the lookup or the call is printed and leaves paths null.
			mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return paths;
	}

	public static boolean checkMounted(String path) {
		Method mMethodGetState;
		boolean isMount = false;
		if (path != null) {
			try {
				mMethodGetState = mStorageManager.getClass().getMethod("getVolumeState",
						String.class);
				String state = (String) mMethodGetState.invoke(mStorageManager, path);
				// Only the exact state string mounted counts; a null path or a failed call gives
				// false.
				isMount = "mounted".equals(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isMount;
	}

	/**
	 * checkInsd and checkOutsd each test one fixed mount point.
	 */
	public  boolean checkInsd() {
		return checkMounted("/mnt/sdcard");
	}

	public  boolean checkOutsd() {
		return checkMounted("/mnt/extsd");
	}

}
