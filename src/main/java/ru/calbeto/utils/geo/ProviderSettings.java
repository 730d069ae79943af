/*
 * Declares no members; TrackingController only stores the instance given to configure.
 */
package ru.calbeto.utils.geo;

public interface ProviderSettings {
}
