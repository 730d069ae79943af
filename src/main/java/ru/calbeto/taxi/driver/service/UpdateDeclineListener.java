/*
 * On click, passes the pending update prompt to service.onItem and then clears it; with no prompt
 * pending, the click does nothing.
 */
package ru.calbeto.taxi.driver.service;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Отказ от обновления: закрывает окно с предложением обновиться.
 */
class UpdateDeclineListener implements View.OnClickListener {
    private final TaxiService service;

    UpdateDeclineListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        try {
            if (service.updatePrompt != null) {
                service.onItem(service.updatePrompt);
                // Cleared only after onItem returns, so if onItem throws, the prompt stays pending
                // and a later click tries again.
                service.updatePrompt = null;
            }
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при отказе от обновления", e);
        }
    }
}
