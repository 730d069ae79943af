/*
 * A raw Vector that starts with one element, Integer 99. The service reference is kept but never
 * read.
 */
package ru.calbeto.taxi.driver.service;

import java.util.Vector;

/**
 * Вектор событий по умолчанию.
 */
class DefaultEventList extends Vector {
    @SuppressWarnings("unused")
    private final TaxiService service;

    DefaultEventList(TaxiService service) {
        this.service = service;
        add(Integer.valueOf(99));
    }
}
