/*
 * Periodic task reporting a 30000 ms interval whose execute asks the OrderJournal singleton
 * whether sync is overdue and, if so, starts saving; any exception is logged and swallowed, so
 * nothing propagates to the caller.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.Context;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class JournalChecker implements PeriodicTask {
    boolean enabled;
    final TaxometerController owner;
    Context context;

    JournalChecker(TaxometerController owner) {
        this.owner = owner;
        this.context = owner.context;
    }

    /**
     * This sets the flag that isCancelled returns, so afterwards isCancelled is true and isDue
     * false; before the call the task is due.
     */
    public void enable() {
        this.enabled = true;
    }

    @Override
    public void execute() {
        try {
            if (OrderJournal.getInstance().isSyncOverdue()) {
                OrderJournal.getInstance().startSaving();
            }
        } catch (Exception ex) {
            ErrorReporter.logError("Ошибка при проверке журнала выполнения заказа", ex);
        }
    }

    @Override
    public boolean isCancelled() {
        return enabled;
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        return 30000;
    }
}
