/*
 * Receiver for log output: plain messages, events with level, source and code, and leveled text
 * messages.
 */
package ru.calbeto.messaging;

/**
 * Слушатель для логгера
 */
public interface LogListener {
    public void onMessage(String message);
    public void onEvent(String level, String source, int code);
    void onWarning2(String message);
    void onInfo2(String message);
    void onError2(String message);
    void onDebug(String message);
}
