/*
 * Passes tag and msg to Log.i unchanged when BuildConfig.DEBUG is true; the caller still builds
 * the message string either way.
 */
package com.leo.jg270.Controler.common;

import android.util.Log;

import com.leo.jg270.Controler.jgremoter.BuildConfig;

/**
 * Info logging that is only written in debug builds.
 */
public class MyLog {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
