/*
 * Shared screen size, not set in this class, and the save folder path on external storage, ending
 * in a slash.
 */
package com.leo.jg270;

import android.os.Environment;

public class Singleton {
	public static int screenW;
	public static int screenH;
	public static String SAVE_ROOT_PATH=
			Environment.getExternalStorageDirectory().getAbsolutePath()+"/Happy Caw/";
}
