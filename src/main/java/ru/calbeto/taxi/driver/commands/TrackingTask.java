/*
 * Periodic task that the map fragment schedules while tracking. Each run asks the position tracker
 * for an update and posts the last GPS position to the map when one is present. When the
 * fragment's mapMode is positive, it also sets a ScoreRequest for that mode as the service's main
 * state. getInterval returns 10000.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.location.GpsListener;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.packet.ScoreRequest;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

class TrackingTask implements PeriodicTask {

    final MapFragment owner;

    TrackingTask(MapFragment mapFragment) {
        owner = mapFragment;
    }

    /**
     * Always false, so isCancelled is always false and isDue always true: the task keeps running
     * until it is unscheduled.
     */
    public boolean isPaused() {
        return false;
    }

    @Override
    public void execute() {
        if (owner.positionTracker != null) {
            owner.positionTracker.requestUpdate();
        }
        LatLng position = GpsListener.getLastPosition();
        if (!GeoUtils.isMissingLatLng(position)) {
            owner.postLocation(position.getLatitude(), position.getLongitude());
        }

        if (owner.mapMode > 0) {
            ServiceProxy.getInstance().setMainState(new ScoreRequest(owner.mapMode));
        }

    }

    @Override
    public boolean isCancelled() {
        return isPaused();
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        return 10000;
    }
}
