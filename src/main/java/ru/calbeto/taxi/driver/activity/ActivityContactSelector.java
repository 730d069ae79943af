/*
 * Contact picker that opens the SMS app for the checked contacts, filling the body with the cancel
 * text of ServiceProxy's getGrcData action.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class ActivityContactSelector extends ActivityContactSelectorBase
{

    public ActivityContactSelector()
    {
    }

    @Override
    protected void onSendRequested()
    {
        sendSmsToSelected();
    }

    private void sendSmsToSelected()
    {
        ServiceAction action = ServiceProxy.getInstance().getGrcData();
        // With no action the body is empty; the selection is cleared once the SMS intent has been
        // launched.
        sendSms(contactAdapter.getSelected(), action != null ? action.getCancelText() : "");
        contactAdapter.clearSelection();
    }
}
