/*
 * Holds one lock flag, read under the instance monitor; it starts unlocked.
 */
package ru.calbeto.taxi.driver.lock;

/**
 * Блокировка терминала: пока она установлена, сервис не входит на сервер после рукопожатия
 * (TaxiService.onHandshake отправляет событие 54 и отключается).
 */
public class LockManager {
    boolean locked = false;

    public synchronized boolean isLocked() {
        return locked;
    }
}
