package ru.calbeto.utils.geo;

/**
 * TrackingController calls stop before it drops a tracker.
 */
public interface LocationTracker {
    void start();
    void stop();
}
