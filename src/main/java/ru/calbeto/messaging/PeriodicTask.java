package ru.calbeto.messaging;

/**
 * Задание, выполняемое периодически.
 *
 */
public interface PeriodicTask {

    /**
     * Minimal time between two runs of the task
     *
     * @return milliseconds
     */
    public int getInterval();

    /**
     * Check if task should be run
     *
     * @return true if task is due for execution
     */
    public boolean isDue();

    /**
     * Execute task
     */
    public void execute();

    /**
     * Check if task was cancelled
     *
     * @return true if task is no longer active and should be deleted from the task scheduler
     */
    public boolean isCancelled();

}
