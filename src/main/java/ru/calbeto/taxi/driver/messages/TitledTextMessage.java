/*
 * Wraps a title and subtitle as a status item that opens a new PopupMessageFragment showing both.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.PopupMessageFragment;

public final class TitledTextMessage extends Message2 {

    String title;
    String subtitle;

    public TitledTextMessage(String title, String subtitle) {
	this.subtitle = subtitle;
	this.title = title;
    }

    @Override
    public BaseFragment getItem() {
	PopupMessageFragment pmf = new PopupMessageFragment();
	pmf.setTitleAndMessage(title, subtitle);
	return pmf;
    }

    @Override
    public String getLabel() {
	// Only the subtitle serves as the label; here the title reaches only the opened fragment.
	return subtitle;
    }

    @Override
    public boolean isSelectable() {
	return true;
    }

}
