/*
 * Checks whether playback is ready and whether a given okey may be used.
 */
package ru.calbeto.taxi.driver.util;

public interface PlaybackCheck {
	boolean isReady();
	boolean canUse(int okey);
}
