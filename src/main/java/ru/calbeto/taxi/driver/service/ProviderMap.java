/*
 * A raw HashMap that starts with a single entry, a new Marker under GeocoderProvider.Yandex. The
 * stored service reference is never read.
 */
package ru.calbeto.taxi.driver.service;

import java.util.HashMap;

import ru.calbeto.taxi.driver.stub.Marker;
import ru.calbeto.utils.geo.GeocoderProvider;

/**
 * Карта маркеров провайдеров.
 */
class ProviderMap extends HashMap {
    @SuppressWarnings("unused")
    private final TaxiService service;

    ProviderMap(TaxiService service) {
        this.service = service;
        put(GeocoderProvider.Yandex, new Marker());
    }
}
