package com.leo.jg270.Controler.common;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class AudioHelper {

	public static Activity runContext = null;

	public static Map<Integer, MediaPlayer> loadedMusic = new HashMap<Integer, MediaPlayer>();
	/**
	 * Only a player that is currently playing is stopped, released and removed. A player that has
	 * already finished has released and removed itself.
	 */
	public static void SynStop(int wavID) {
		synchronized (loadedMusic) {
			if (loadedMusic.containsKey(wavID)
					&& loadedMusic.get(wavID) != null
					&& loadedMusic.get(wavID).isPlaying()) {
				loadedMusic.get(wavID).stop();
				loadedMusic.get(wavID).release();
				loadedMusic.remove(wavID);
			}
		}
	}

	/**
	 * create can return null, and the null is still stored, which is why SynStop checks for it.
	 * Playing the same id again replaces the map entry, so SynStop only reaches the newest player;
	 * each player releases itself when it finishes.
	 */
	public static void SynPlay(final int wavID) {
		MediaPlayer mp = null;
		if (runContext != null) {
			mp = MediaPlayer.create(runContext, wavID);
			synchronized (loadedMusic) {
				loadedMusic.put(wavID, mp);
			}

			if (mp != null) {
				mp.setLooping(false);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer done) {
						synchronized (loadedMusic) {
							if (loadedMusic.get(wavID) == done) {
								loadedMusic.remove(wavID);
							}
						}
						done.release();
					}
				});
				mp.start();
			}
		}
	}

	/**
	 * Each call starts its own minimum-priority thread, so AsynPlay and AsynStop calls made back
	 * to back may run in either order.
	 */
	public static void AsynPlay(int wavID) {
		class PlayThread extends Thread {
			private int wavID;

			public PlayThread(int wavID) {
				this.wavID = wavID;
				setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				super.run();
				AudioHelper.SynPlay(wavID);
			}

		}
		new PlayThread(wavID).start();
	}

	public static void AsynStop(int wavID) {
		class StopThread extends Thread {
			private int wavID;

			public StopThread(int wavID) {
				this.wavID = wavID;
				setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				super.run();
				AudioHelper.SynStop(wavID);
			}

		}
		new StopThread(wavID).start();
	}
}
