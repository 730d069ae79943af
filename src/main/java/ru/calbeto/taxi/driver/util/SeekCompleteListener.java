/*
 * Despite its name, a completion listener: it releases the finished player and then wakes one
 * thread waiting on the owner's lock.
 */
package ru.calbeto.taxi.driver.util;

import android.media.MediaPlayer;

import ru.calbeto.taxi.driver.DefaultValues;

class SeekCompleteListener implements MediaPlayer.OnCompletionListener {
	final SoundTask owner;
	
	SeekCompleteListener(SoundTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		try {
    		if (DefaultValues.isDisabled())
    			AppLog.logDebug("MediaPlayer.onSeekComplete 2");
    		mediaPlayer.release();
		}
		finally {
			// In finally, so the waiter is woken even if release throws.
			synchronized (owner.lock) {
				owner.lock.notify();
			}
		}
	}
}
