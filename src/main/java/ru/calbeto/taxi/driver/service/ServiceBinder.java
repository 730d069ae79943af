/*
 * Binder that returns the TaxiService it was built with, so a bound client can call the service
 * directly.
 */
package ru.calbeto.taxi.driver.service;

import android.os.Binder;

public class ServiceBinder extends Binder {
    private final TaxiService service;

    public ServiceBinder(TaxiService service) {
        this.service = service;
    }

    public TaxiService getService() {
        return service;
    }
}
