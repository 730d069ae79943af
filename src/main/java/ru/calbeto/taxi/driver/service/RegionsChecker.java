/*
 * PeriodicTask that, on each execute, sends a packet with type code 84 asynchronously. getInterval
 * reports an interval taken once from DriverSettings.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.packet2.UnknownPacket;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Таймер для запроса информации о районах.
 */
class RegionsChecker implements PeriodicTask {
    public int timeoutMs;
    public boolean cancelled;

    private final TaxiService service;

    RegionsChecker(TaxiService service) {
        this.service = service;
        cancelled = false;
        // Seconds are turned into milliseconds, so a regionsTimeout of 30 gives 30000. The value
        // is read only here, so later setting changes do not reach this instance.
        timeoutMs = DriverSettings.getInstance().regionsTimeout * 1000;
    }

    public boolean isExpired() {
        // A timeout of zero or below, for example from a regionsTimeout of 0, makes the task
        // expired from the start, so it is never due.
        return timeoutMs <= 0 || cancelled;
    }

    @Override
    public void execute() {
        try {
            service.sendPacketAsync(new UnknownPacket(84), false);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при отправке запроса информации о районах", e);
        }
    }

    @Override
    public boolean isCancelled() {
        return isExpired();
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        return timeoutMs;
    }
}
