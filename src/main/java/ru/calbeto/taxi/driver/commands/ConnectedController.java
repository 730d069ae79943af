/*
 * Gives the connected fragment its current presentation, and takes back the selected uid and a
 * screen mode code.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.taxi.driver.ui.ListItemBase;

public interface ConnectedController {
	ListItemBase getPresentation();

	void setSelectedTag(String uid);

	void setScreenMode(int code);
}
