/*
 * Periodic task that asks the map selector to update its position each time it runs, with an
 * interval of 10000.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.messaging.PeriodicTask;

class MapSearchController implements PeriodicTask {

    final ActivityAddressSelectorFromMap map;

    MapSearchController(ActivityAddressSelectorFromMap map) {
        this.map = map;
    }

    /**
     * Always false, so isCancelled is always false and isDue always true, and the task never
     * cancels itself.
     */
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void execute() {
        map.updateMapPosition();
    }

    @Override
    public boolean isCancelled() {
        return isEnabled();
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
