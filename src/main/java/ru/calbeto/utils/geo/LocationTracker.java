package ru.calbeto.utils.geo;

/**
 * TrackingController calls stop before it drops a tracker.
 */
public interface LocationTracker {
    void start();
    void stop();
    /** Просит источник сообщить текущее место, не дожидаясь очередного обновления. */
    void requestUpdate();
}
