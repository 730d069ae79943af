/*
 * Click handler that asks the service to cancel an update. An Exception from cancelUpdate goes to
 * ErrorReporter.reportError and is not rethrown into the click dispatch.
 */
package ru.calbeto.taxi.driver.service;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class CancelUpdateClickListener implements View.OnClickListener {
    private final TaxiService service;

    CancelUpdateClickListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        try {
            service.cancelUpdate();
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при отмене обновления", e);
        }
    }
}
