/*
 * Plays notification sounds through a delayed task, after gating each request on pause state, a
 * zero id, an optional filter and a per-id 3-second throttle. init creates a SoundPool and
 * AudioManager kept in static fields shared by every instance, onTrigger releases them, and loads
 * are ignored while that shared state is absent. loadResource and loadFile record each id as
 * either a raw resource or a file path; SoundTask reads those maps and plays with MediaPlayer,
 * while the SoundPool ids are only stored.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.File;
import java.util.Hashtable;

import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.DefaultValues;

public class SoundManager implements TriggerListener {

    /**
     * Static, so one init serves all instances; guarded by soundLock together with ready.
     */
    private static Context appContext;
    private static SoundPool soundPool;
    private static SparseIntArray soundIds;
    private static AudioManager audioManager;

    Object throttleLock = new Object();
    static boolean ready;
    /**
     * Sound id to the System.currentTimeMillis() of its last scheduled playback; created lazily
     * under throttleLock.
     */
    Hashtable lastPlayTimes;
    Context context;
    PlaybackCheck filter;
    protected boolean paused = false;
    Object fileLock = new Object();
    SparseArray fileNames = new SparseArray();
    static Object soundLock = new Object();
    /**
     * Sound id to raw resource id, read by SoundTask; an id sits in at most one of this map and
     * filePaths, because each load removes it from the other.
     */
    protected SparseIntArray resourceIds = new SparseIntArray();
    StatusCallback settings;



    protected SparseArray filePaths = new SparseArray();


    public SoundManager(Context context, PlaybackCheck filter, StatusCallback settings) {
        this.context = context;
        this.filter = filter;
        this.settings = settings;
    }

    @Override
    public void onTrigger() {
        synchronized (soundLock) {
            if (ready) {
                soundPool.release();
                soundPool = null;
                soundIds.clear();
                audioManager.unloadSoundEffects();
                audioManager = null;
                ready = false;
            }
        }
    }

    public void loadResource(int resourceId, int id) {

        synchronized (soundLock) {
            if (ready == false)
                return;
            // Replacing an id logs a warning only when DefaultValues.isDisabled() and removes the
            // earlier pool id from the map before the new one is stored.
            if (soundIds.indexOfKey(resourceId) >= 0) {
                if (DefaultValues.isDisabled())
                    AppLog.logWarning("Замещается звуковое оповещение с id="
                            + resourceId);
                soundIds.removeAt(soundIds.indexOfKey(resourceId));
            }
            soundIds.put(resourceId, soundPool.load(appContext, id, 1));
            if (filePaths.indexOfKey(resourceId) >= 0) {
                filePaths.remove(resourceId);
            }
            if (resourceIds.indexOfKey(resourceId) >= 0) {
                resourceIds.removeAt(resourceIds.indexOfKey(resourceId));
            }
            resourceIds.put(resourceId, id);
        }
    }

    protected boolean isNoSound(int sound) {
        return sound == 0;
    }

    public void pause() {
        paused = true;
    }

    protected void onSoundPlayed(int name, String message) {
    }

    public void loadFile(int id, String path, String fileName) {
        synchronized (soundLock) {
            if (ready == false)
                return;
            if (FileUtils.fileExists(path, fileName)) {
                // Adds a separator only when path lacks a trailing one, so "/sdcard" or "/sdcard/"
                // with "a.ogg" both give "/sdcard/a.ogg".
                final String fullName = (path != null && path.endsWith(File.separator)) ? (path + fileName)
                        : path + File.separator + fileName;
                if (soundIds.indexOfKey(id) >= 0) {
                    if (DefaultValues.isDisabled())
                        AppLog.logWarning("Замещается звуковое оповещение с id=" + id
                                + " из файла: " + fullName);
                    soundIds.removeAt(soundIds.indexOfKey(id));
                }
                soundIds.put(id, soundPool.load(fullName, 1));
                if (filePaths.indexOfKey(id) >= 0) {
                    filePaths.remove(id);
                }
                if (resourceIds.indexOfKey(id) >= 0) {
                    resourceIds.removeAt(resourceIds.indexOfKey(id));
                }
                filePaths.put(id, fullName);
            } else {
                // A missing file leaves any earlier mapping for this id unchanged.
                AppLog.logInfo("Файл отсутствует на диске (id=" + id + " файл: " + path + ")");
            }
        }
    }

    public final void play(int eventSetting, String message) {
        playThrottled(eventSetting, true, message);
    }

    protected boolean isFiltered(int priority) {
        return filter != null && (!filter.canUse(priority));
    }

    public void resume() {
        paused = false;
    }

    public final void playThrottled(int priority, boolean throttle,
                                    String message) {
        playSound(priority, throttle, false, message);
    }

    public final void playSound(int priority, boolean throttle,
                                boolean force, String message) {
        if (paused)
            return;
        if (isNoSound(priority))
            return;
        // force bypasses only the filter; pause, a zero id and the throttle still apply.
        if (force == false && isFiltered(priority))
            return;
        synchronized (throttleLock) {
            if (lastPlayTimes == null)
                lastPlayTimes = new Hashtable();
            Long lastPlayTime = null;
            if (lastPlayTimes.get(priority) != null) {
                lastPlayTime = (Long) lastPlayTimes.get(priority);
            }

            // Example: scheduled at 10000 ms, a throttled request at 12000 is dropped since 2000 <
            // 3000, while one at 13000 passes. Unthrottled requests still record their time.
            if (throttle && lastPlayTime != null
                    && (System.currentTimeMillis() - lastPlayTime) < 3000)
                return;
            // Checking, scheduling and recording the time under one lock keeps two concurrent
            // requests for the same id from both passing the throttle.
            schedulePlayback(priority);
            lastPlayTimes.put(priority, System.currentTimeMillis());
            onSoundPlayed(priority, message);
        }
    }

    public void init(Context context) {
        synchronized (soundLock) {
            if (ready == false) {
                appContext = context;
                // Allows one stream at a time on the music stream.
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                soundIds = new SparseIntArray();
                audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                ready = true;
            }

        }
    }

    public void playById(int sound) {

        play(sound, "");
    }

    public void playByName(int sound, String name) {

        play(sound, name);
    }

    public final void schedulePlayback(int sound) {
        // Each task gets its own lock object, which SoundTask waits on for up to 5 seconds after
        // starting; 500 is the value passed to the Task constructor.
        Object lock = new Object();
        TaskScheduler.getInstance().schedule(new SoundTask(this, 500, sound, lock));
    }

}
