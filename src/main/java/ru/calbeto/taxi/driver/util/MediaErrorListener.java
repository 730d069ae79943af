/*
 * Handles every MediaPlayer error by resetting the player and registering itself again as its
 * error listener.
 */
package ru.calbeto.taxi.driver.util;

import android.media.MediaPlayer;

import ru.calbeto.taxi.driver.DefaultValues;

class MediaErrorListener implements MediaPlayer.OnErrorListener {
	final SoundTask owner;
	
	MediaErrorListener(SoundTask owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		try {
    		if (DefaultValues.isDisabled())
    			AppLog.logDebug(String.format("MediaPlayer.onError 1 (what = %s extra=%s)", what, extra));
			mediaPlayer.reset();
			mediaPlayer.setOnErrorListener(this);
		}
		catch (Exception ex) {
			ErrorReporter.logError("MediaPlayer.setOnErrorListener", ex);
		}
		// Returning true marks the error as handled, so Android does not call the completion
		// listener for it.
		return true;
	}
}
