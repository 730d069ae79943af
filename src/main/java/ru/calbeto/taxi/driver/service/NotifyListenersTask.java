/*
 * Calls onEnabledChanged(true) on every element of the given array, casting each element to
 * EnabledListener.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.packet.EnabledListener;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runnable, уведомляющий переданных listeners с enabled=true.
 */
class NotifyListenersTask implements Runnable {
    private final TaxiService service;
    private final Object[] checked;

    NotifyListenersTask(TaxiService service, Object[] checked) {
        this.service = service;
        this.checked = checked;
    }

    @Override
    public void run() {
        try {
            for (Object object : checked) {
                // Each element has its own try block. A listener that throws, or an element that
                // is not an EnabledListener, does not stop the rest, and such errors are only
                // printed.
                try {
                    ((EnabledListener) object).onEnabledChanged(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the per-element try, such as a null array.
            ErrorReporter.logError("Ошибка при уведомлении об изменении состояния подключения", e);
        }
    }
}
