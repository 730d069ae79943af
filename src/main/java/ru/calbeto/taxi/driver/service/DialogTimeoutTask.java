/*
 * A PeriodicTask whose interval is the dialog's timeout. On its first execution it marks itself
 * finished, sends timeoutCommand as the answer to the dialog, and then closes the dialog's UI item
 * if the service still finds it by id. After one run or a cancel, it reports itself cancelled and
 * not due.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Таймаут диалога: по истечении времени отправляет серверу команду таймаута и закрывает диалог.
 * Выполняется один раз.
 */
class DialogTimeoutTask implements PeriodicTask {
    private final TaxiService service;
    final long id;
    final long dialogId;
    final int timeout;
    final int timeoutCommand;
    boolean cancelled;
    boolean finished;

    DialogTimeoutTask(TaxiService service, long id, long dialogId, int timeout, int timeoutCommand) {
        this.service = service;
        this.id = id;
        this.dialogId = dialogId;
        this.timeout = timeout;
        this.timeoutCommand = timeoutCommand;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void execute() {
        try {
            if (cancelled || finished) {
                return;
            }
            // Set before the send, so a second execute does nothing, even if the send failed.
            finished = true;
            // dialogId is narrowed to int, so ids above Integer.MAX_VALUE wrap.
            service.sendAnswer((int) dialogId, timeoutCommand);
            ListItemBase ui = service.findUi(id);
            if (ui != null) {
                service.onItem(ui);
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при обработке таймаута диалога", e);
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled || finished;
    }

    @Override
    public boolean isDue() {
        return !isCancelled();
    }

    @Override
    public int getInterval() {
        return timeout;
    }
}
