/*
 * Has no screen logic of its own; only the key string constant is shared with callers.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;

/**
 * Device picker; callers only read the address extra it returns.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
