/*
 * Click handler that starts an update through the service's startUpdate. An Exception from it goes
 * to ErrorReporter.reportError and is not rethrown into the click dispatch.
 */
package ru.calbeto.taxi.driver.service;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class UpdateClickListener implements View.OnClickListener {
    private final TaxiService service;

    UpdateClickListener(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        try {
            service.startUpdate();
        } catch (Exception e) {
            ErrorReporter.reportError("Ошибка при запуске обновления", e);
        }
    }
}
