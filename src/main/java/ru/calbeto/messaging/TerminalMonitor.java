/*
 * Base for polling monitors: run calls the subclass's check and then sleeps sleepMillis, repeating
 * until stop sets the flag.
 */
package ru.calbeto.messaging;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Базовый класс мониторинга терминального устройтва
 */
public abstract class TerminalMonitor implements Runnable {

    boolean stopped = false;
    protected int sleepMillis;
    protected MonitorListener listener;

    public TerminalMonitor(int milliseconds, MonitorListener aListener) {
        sleepMillis = milliseconds;
        listener = aListener;
    }

    public void stop() {
        stopped = true;
        AppLog.logInfo("Монитор терминала остановлен");
    }

    protected abstract void check();

    @Override
    public void run() {
        // stop only sets a flag, so the loop ends only after the current check and sleep finish.
        while (stopped == false) {

            try {
                check();
                Thread.sleep(sleepMillis);

            } catch (InterruptedException ex) {
                // An interrupt after stop ends the thread at once; any other interrupt is logged
                // and polling continues.
                if (stopped) {
                    return;
                }
                ErrorReporter.logError("Ошибка в мониторинге терминала: " + ex.getLocalizedMessage(), ex);
            } catch (Exception ex) {
                // An exception from check skips that round's sleep, so the next check runs
                // immediately.
                ErrorReporter.logError("Ошибка в мониторинге терминала: " + ex.getLocalizedMessage(), ex);
            }
        }
        AppLog.logInfo("TerminalMonitor terminated");
    }
}
