/*
 * Declares an empty final class with no members of its own.
 */
package ru.calbeto.taxi.driver.reserved;

public final class Marker2 {
}
