package ru.calbeto.messaging;

/**
 * Запись для хранения задания и ее параметров, по которым будет идти обработка
 */
class ScheduledEntry {
    final TaskScheduler owner;
    public PeriodicTask task;
    public long lastRunTime;
    public int interval;
    public boolean forced;

    public ScheduledEntry(TaskScheduler schedulerInstance, PeriodicTask task, boolean forced) {
        this.owner = schedulerInstance;
        this.task = task;
        // Starting at creation time means a non-forced task first runs only after its interval has
        // passed.
        this.lastRunTime = System.currentTimeMillis();
        this.interval = task.getInterval();
        this.forced = forced;
    }

}
