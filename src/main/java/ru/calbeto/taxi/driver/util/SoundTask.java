/*
 * Runs as a scheduled task that plays one sound id with MediaPlayer on the music stream, taking
 * the source from the owner's resourceIds map first and filePaths otherwise. After starting
 * playback it blocks on the lock object for up to five seconds. The listeners it attaches receive
 * the task itself, and an id found in neither map plays nothing.
 */
package ru.calbeto.taxi.driver.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import ru.calbeto.messaging.Task;

 class SoundTask extends Task {
    final SoundManager owner;
    final int soundId;
     final Object lock;
    MediaPlayer player;

    SoundTask(SoundManager theOwner, int timeout, int soundId, final Object lock) {
        super(timeout);
        this.owner = theOwner;
        this.soundId = soundId;
        this.lock=lock;
    }

    @Override
    public void execute() {
        try {
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // directly.
            if (owner.resourceIds.indexOfKey(soundId) >= 0) {
                player = MediaPlayer.create(owner.context, owner.resourceIds
                        .get(soundId));
                player.setOnErrorListener(new MediaErrorListener(this));
                player.setOnCompletionListener(new MediaCompletionListener(this));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                // Holds the thread running this task for up to 5000 ms unless lock is notified
                // earlier; an interrupt is printed and execution continues.
                synchronized (lock){
                    try {
                        lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (owner.filePaths.indexOfKey(soundId) >= 0) {
                    Uri data = Uri.parse((String) owner.filePaths.get(soundId));
                    // This local hides the field, so the player field is set only on the resource
                    // branch.
                    MediaPlayer player = new MediaPlayer();
                    player.setOnCompletionListener(new SeekCompleteListener(this));
                    player.setOnErrorListener(new ResetErrorListener(this));
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(owner.context, data);
                    // A file source has to be prepared before start; setDataSource or prepare
                    // failing with IOException is caught below.
                    player.prepare();
                    player.start();
                    synchronized (lock){
                        try {
                            lock.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

            }
        } catch (IOException e) {
            // Only IOException is caught here; it is logged with the sound id.
            ErrorReporter
                    .logError(
                            "Ошибка при проигрывании звука: "
                                    + soundId, e);
        }
    }
}
