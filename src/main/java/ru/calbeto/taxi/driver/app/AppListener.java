/*
 * Callback contract for a host that receives list items, option groups, text messages with a
 * caption and type code, decoded packets and enabled-listener registrations.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.packet.EnabledListener;
import ru.calbeto.packet2.Packet;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OptionsGroup;

public interface AppListener {
	public void onItem(ListItemBase item);
	public void onGroup(OptionsGroup group);
	public void onMessage(String text, String caption, int type);
	public void addEnabledListener(EnabledListener listener);
	public void onPacket(Packet packet);
	
}
