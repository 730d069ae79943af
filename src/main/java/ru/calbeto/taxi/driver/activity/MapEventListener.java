package ru.calbeto.taxi.driver.activity;

import ru.calbeto.event.CodeMessage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Implements the map library's event interface; a() locks the map and notifies the service, b()
 * only toggles the background colour.
 */
class MapEventListener implements org.osmdroid.views.j {
    final ActivityAddressSelectorFromMap activity;

    MapEventListener(ActivityAddressSelectorFromMap activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Any failure is shown to the user, with the exception message inserted into the formatted
        // error string, instead of being rethrown.
        try {
            this.activity.mapLocked = true;
            ServiceProxy.getInstance().sendHandlerMessage(new CodeMessage(1));
        } catch (Exception e) {
            ErrorReporter.showError(this.activity, String.format(this.activity.getString(R.string.error_on_map_event_processing), e.getMessage()), e);
        }

    }

    @Override
    public void b() {
        this.activity.toggleBackgroundColor();
    }
}
