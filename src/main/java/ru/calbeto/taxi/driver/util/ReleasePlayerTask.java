/*
 * Delayed task that releases one MediaPlayer when run; MediaCompletionListener schedules it once
 * playback has completed.
 */
package ru.calbeto.taxi.driver.util;

import android.media.MediaPlayer;

import ru.calbeto.messaging.DelayedTask;

class ReleasePlayerTask extends DelayedTask {
	final MediaCompletionListener listener;
	final MediaPlayer mediaPlayer;
	
	ReleasePlayerTask (MediaCompletionListener listener, int delay, MediaPlayer player) {
		super(delay);
		this.listener = listener;
		this.mediaPlayer = player;
	}
	
	@Override
	protected void run() {
		// After release the player cannot be used again.
		mediaPlayer.release();
	}
}
