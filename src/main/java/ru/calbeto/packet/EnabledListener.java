/*
 * Receives an enabled flag's new value through onEnabledChanged.
 */
package ru.calbeto.packet;

public interface EnabledListener 
{
	public void onEnabledChanged(boolean enabled);
}
