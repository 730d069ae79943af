/*
 * Runnable adapter that lets a thread run the package-private runLoop of its parent TaskScheduler.
 */
package ru.calbeto.messaging;

/**
 * Цикл обработчика заданий
 */
class SchedulerLoop implements Runnable {

    final TaskScheduler scheduler;

    SchedulerLoop(TaskScheduler parent) {
        scheduler = parent;
    }

    @Override
    public void run() {
        scheduler.runLoop();
    }

}
