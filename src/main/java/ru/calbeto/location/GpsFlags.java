/*
 * Mutable holder for two public boolean flags, active and ready.
 */
package ru.calbeto.location;

public final class GpsFlags
{
	public boolean active;
	public boolean ready;
}
