/*
 * PeriodicTask that, on each execute, sends a packet with type code 85 asynchronously. getInterval
 * reports timeoutMs, which starts at 120000 ms (2 × 60 × 1000).
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.packet2.UnknownPacket;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Таймер для проверки наличия новых сообщений.
 */
class NewMessagesChecker implements PeriodicTask {
    /**
     * Public and mutable. Setting it to 0 or less stops the task just as cancel() does.
     */
    public int timeoutMs;
    public boolean cancelled;

    private final TaxiService service;

    NewMessagesChecker(TaxiService service) {
        this.service = service;
        cancelled = false;
        timeoutMs = 2 * 60 * 1000;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void execute() {
        try {
            service.sendPacketAsync(new UnknownPacket(85), false);
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при отправке запроса о наличии новых сообщений от службы поддержки", e);
        }
    }

    @Override
    public boolean isCancelled() {
        // isDue is the exact inverse of this, so a cancelled task is never due.
        return timeoutMs <= 0 || cancelled;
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
