/*
 * Shows four checkboxes, and the caller must start it with intent extras holding the GSensor and
 * AutoCon flags. Those two boxes start out checked from the extras, and the music and sound boxes
 * are hidden. OK returns RESULT_OK with all four flags under the key constants. Cancel returns
 * RESULT_CANCELED with no data. The lifecycle overrides only log, and only when D is true.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Preference extends Activity {
    // Debugging
    private static final String TAG = "BluetoothChat";
    /**
     * D switches on the lifecycle logs, which are written at error level.
     */
    private static final boolean D = true;

  
    //配置项 Key
    public static final String EnableGSensor ="EnableGSensor";
    public static final String EnableAutoCon ="EnableAutoCon";
    public static final String EnableMusic ="EnableMusic";
	public static final String EnableSound= "EnableSound";
    
    // Layout Views
    private Button btnOK;
    private Button btnCancel;
    private CheckBox chkEnableGSensor;
    private CheckBox chkEnableAutoCon;
    private CheckBox chkEanbleMusic;
    private CheckBox chkEnableSound;

        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(D) Log.e(TAG, "+++ ON CREATE +++");

        // Set up the window layout
        setContentView(R.layout.preferences);

        btnOK  = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        chkEnableGSensor = (CheckBox) findViewById(R.id.enableGSensor);
        chkEnableAutoCon = (CheckBox) findViewById(R.id.enableAutoCon);
        chkEanbleMusic =(CheckBox) findViewById(R.id.enableMusic);
        chkEnableSound = (CheckBox) findViewById(R.id.enableSound);
        
        //暂不实现初始化
        chkEnableSound.setVisibility(View.INVISIBLE);
        chkEanbleMusic.setVisibility(View.INVISIBLE);
        
        //初始化选中项
        chkEnableGSensor.setChecked(this.getIntent().getExtras().getBoolean(EnableGSensor));
        chkEnableAutoCon.setChecked(this.getIntent().getExtras().getBoolean(EnableAutoCon));
        
        setupEvent();
    }

    private void setupEvent(){
    	btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(EnableGSensor, chkEnableGSensor.isChecked());
				intent.putExtra(EnableAutoCon, chkEnableAutoCon.isChecked());
				// The hidden music and sound boxes are never set here, so their values come from
				// the layout's initial state.
				intent.putExtra(EnableMusic, chkEanbleMusic.isChecked());
				intent.putExtra(EnableSound, chkEnableSound.isChecked());
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});	
    	
    	
    	btnCancel.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The caller receives null data, so it should check the result code before reading
				// any extras.
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
    	} );
    	
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");

    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "+ ON RESUME +");

    }
    
   

    @Override
    public synchronized void onPause() {
        super.onPause();
        if(D) Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        if(D) Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       
    }

  

   
}
