package ru.calbeto.messaging;

/**
 * Интерфейс для установки задач периодического запуска
 */
public interface TriggeredTask extends PeriodicTask {
    /**
     * Called for preparation before the task is executed
     */
    public void prepare();

    /**
     * Check if task is enforced to be executed as soon as possible
     *
     * @return true if task should be executed immediately
     */
    public boolean isForced();

}
