/*
 * Two constants, Google and Yandex, naming a geocoder source to choose.
 */
package ru.calbeto.utils.geo;

public enum GeocoderProvider {
    Google,
    Yandex
}
