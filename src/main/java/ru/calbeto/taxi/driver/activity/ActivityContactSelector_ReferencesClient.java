/*
 * Same contact picker as ActivityContactSelector, except the SMS body comes from the cancel text
 * of ServiceProxy's getGrcCache action instead of getGrcData.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.service.ServiceProxy;

public class ActivityContactSelector_ReferencesClient extends ActivityContactSelectorBase
{

    public ActivityContactSelector_ReferencesClient()
    {
    }

    @Override
    protected void onSendRequested()
    {
        sendReferenceSmsToSelected();
    }

    private void sendReferenceSmsToSelected()
    {
        ServiceAction action = ServiceProxy.getInstance().getGrcCache();
        // When no action is cached the body is empty; the selection is cleared after the SMS
        // intent is launched.
        sendSms(contactAdapter.getSelected(), action != null ? action.getCancelText() : "");
        contactAdapter.clearSelection();
    }
}
