/*
 * Plays the bundled test.mp3 asset through one process-wide MediaPlayer while holding music-stream
 * audio focus. All state is static: the constructor, reached through getInstance, stores the
 * context, the AudioManager and the focus listener that play() uses, so an instance must exist
 * before play() is called. Each play() requests focus, reuses or creates the player and reloads
 * the asset. The completion handler then releases the player and gives focus back.
 */
package com.tortador.f25.provide;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class TakeMediaPlayer {
	private static MediaPlayer mediaPlayer;
	private static TakeMediaPlayer takeMediaPlayer;
	private static Context context;
	private static AudioManager mAudioManager;
	private static AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
	/**
	 * Each construction overwrites the shared static context, manager and listener.
	 */
	public TakeMediaPlayer(Context context){
		TakeMediaPlayer.context = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
		mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener () {  
		   
	        // Every focus change is ignored, so losing focus neither pauses nor stops playback.
	        public void onAudioFocusChange(int focusChange) {  
	  
	            switch (focusChange) {  
	            case AudioManager.AUDIOFOCUS_GAIN:  
	                break;  
	            case AudioManager.AUDIOFOCUS_LOSS:  
	                break;  
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  
	                break;  
	            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:  
	                break;  
	            default:  
	                break;  
	            }  
	        }  
	    };  
	}
	public static TakeMediaPlayer getInstance(Context context){
		if(takeMediaPlayer == null){
			takeMediaPlayer = new TakeMediaPlayer(context);
		}
		return takeMediaPlayer;
	}
	public static void play() {
		int result = mAudioManager.requestAudioFocus(mAudioFocusListener,  
				AudioManager.STREAM_MUSIC,// Use the music stream.  
				AudioManager.AUDIOFOCUS_GAIN); 
		// Nothing plays unless focus is granted.
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			// reset returns a reused player to the idle state so setDataSource can be called on it
			// again.
			mediaPlayer.reset();
			Log.d("TakeMediaPlayer", "play");
			AssetFileDescriptor afd;
			try {
				// A missing asset or a failed prepare is only logged, and the listeners below are
				// still attached.
				afd = context.getAssets().openFd("test.mp3");
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("TakeMediaPlayer", e.toString());
			}

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					mediaPlayer.seekTo(0);
				}
			});
			
			// Returning false makes MediaPlayer call the completion listener after an error, so
			// the player is still released and focus is abandoned.
			mediaPlayer.setOnErrorListener (new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d("TakeMediaPlayer", "onError");
					return false;
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					Log.d("TakeMediaPlayer", "onCompletion stop");
					// The player is released and cleared after each playback, so the next play()
					// builds a new one; the audio focus goes back too.
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					mAudioManager.abandonAudioFocus(mAudioFocusListener);
				}
			});
		}
		
	}
}
