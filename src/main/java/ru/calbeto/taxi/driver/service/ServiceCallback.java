/*
 * Implements ProviderSettings with no members of its own and keeps a service reference that is
 * never read.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.utils.geo.ProviderSettings;

class ServiceCallback implements ProviderSettings {
    @SuppressWarnings("unused")
    private final TaxiService service;

    ServiceCallback(TaxiService service) {
        this.service = service;
    }
}
