/*
 * Stand-in for VideoPlayerActivity of the outside video player library (com.zh_weir.videoplayer),
 * which no registry serves. Written from the app's call only: plays the file named by the intent
 * extra "CHOOSE" in a full-screen VideoView with the standard playback controls.
 */
package com.zh_weir.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("CHOOSE"));
		videoView.start();
	}
}
