/*
 * Mutable holder with public fields; nothing here keeps failed and the coordinates consistent.
 */
package ru.calbeto.utils.geo.events;

/**
 * Координаты от источника местоположения или геокодера, как текст; failed - координат нет.
 */
public class GeoEvent {

	public boolean failed;
	public String latitude;
	public String longitude;
}
