package ru.calbeto.messaging;

/**
 * Интерфейс для класса событий от монитора
 */
public interface MonitorListener {
}
