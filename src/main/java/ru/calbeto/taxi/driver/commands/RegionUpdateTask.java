/*
 * Periodic task bound to an AreaGridController owner, whose dirty flag it reads and sets; owner
 * must be assigned before any method runs. execute dismisses the owner's callback and sets dirty,
 * and requestUpdate sets dirty alone. While dirty is true the task reports itself cancelled and
 * not due.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.util.AppLog;

class RegionUpdateTask implements PeriodicTask {
    AreaGridController owner;

    public boolean isUpdateRequested() {
        return owner.dirty;
    }

    @Override
    public void execute() {
        if (DefaultValues.isDisabled()) AppLog.logInfo("Запрашиваем обновление списка районов");
        owner.callback.dismiss();
        owner.dirty = true;

    }

    @Override
    public boolean isCancelled() {
        return isUpdateRequested();
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    /**
     * 1 * 60 * 1000 = 60000 milliseconds.
     */
    @Override
    public int getInterval() {
        return 1 * 60 * 1000;
    }

    public void requestUpdate() {
        owner.dirty = true;
    }
}
