/*
 * Shows a full-screen SelectPageImageView and, when openModule is called, reads its result code.
 * The tank code starts RemoteControlActivity with the code in the ModuleCode extra. The info code
 * shows the app name and company text in an OK box. Any other code does nothing.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.leo.jg270.Controler.common.SelectPageImageView;

/**
 * Start page: the GO button opens the tank control, the info button shows the company info.
 */
public class SelectTonPage extends Activity {
	private SelectPageImageView selectView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		selectView = new SelectPageImageView(this);
		setContentView(selectView);
	}

	/**
	 * Called by the select view when a button is released.
	 */
	public void openModule() {
		String code = selectView.getResultCode();
		if (SelectPageImageView.SELECTED_TANK.equals(code)) {
			Intent intent = new Intent(this, RemoteControlActivity.class);
			intent.putExtra("ModuleCode", code);
			startActivity(intent);
		} else if (SelectPageImageView.PRESS_INFO.equals(code)) {
			new CustomDialog(this).ShowOK(getString(R.string.app_name), getString(R.string.Company_info));
		}
	}
}
