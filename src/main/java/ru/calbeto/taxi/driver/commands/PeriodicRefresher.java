/*
 * Scheduled by DriverInfoFragment when detailLevel is positive; each run calls refreshController.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.DriverSettings;

class PeriodicRefresher implements PeriodicTask {
    final DriverInfoFragment fragment;

    PeriodicRefresher(DriverInfoFragment fragment){
        this.fragment = fragment;
    }

    public boolean isPaused() {
        // One flag drives three answers: while refreshPending is true the task reports paused and
        // cancelled and not due, and when it is false the reverse holds.
        return fragment.refreshPending;
    }

    @Override
    public void execute() {
        fragment.refreshController();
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
        // The setting is in seconds, so detailLevel 15 gives 15000 ms.
        return DriverSettings.getInstance().detailLevel * 1000;
    }
}
