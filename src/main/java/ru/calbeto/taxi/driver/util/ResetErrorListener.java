/*
 * Error listener that resets the player only for server-died or unknown errors, leaving it
 * untouched for other codes.
 */
package ru.calbeto.taxi.driver.util;

import android.media.MediaPlayer;

import ru.calbeto.taxi.driver.DefaultValues;

class ResetErrorListener implements MediaPlayer.OnErrorListener {
	final SoundTask owner;
	
	ResetErrorListener(SoundTask owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		try {
    		if (DefaultValues.isDisabled())
    			AppLog.logDebug(String.format("MediaPlayer.onError 2 (what = %s extra=%s)", what, extra));
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
				mediaPlayer.reset();
			// It registers itself again in either case and returns true, so the error counts as
			// handled.
			mediaPlayer.setOnErrorListener(this);
		}
		catch (Exception ex) {
			ErrorReporter.logError("MediaPlayer.setOnErrorListener 2", ex);
		}
		return true;
	}
}
