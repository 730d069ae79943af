/*
 * On playback completion, schedules the finished MediaPlayer to be released after a delay of 1000
 * through the shared TaskScheduler, logging any failure instead of throwing.
 */
package ru.calbeto.taxi.driver.util;

import android.media.MediaPlayer;

import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.taxi.driver.DefaultValues;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final SoundTask owner;
	
    MediaCompletionListener(SoundTask owner) {
    	this.owner = owner;
    }
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    	try {
        	// The player is released later by ReleasePlayerTask, not here in the callback.
        	TaskScheduler.getInstance().schedule(new ReleasePlayerTask(this, 1000, mediaPlayer));
    		if (DefaultValues.isDisabled())
    			AppLog.logDebug("MediaPlayer.onCompletion");
    	}
    	catch (Exception e) {
    		ErrorReporter.logError("MediaPlayer.setOnCompletionListener", e);
    	}
    }
}
