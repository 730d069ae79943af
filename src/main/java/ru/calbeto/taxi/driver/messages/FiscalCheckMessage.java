package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.PopupSelectorFragment;
import ru.calbeto.taxi.driver.messages.model.PopupModel;
import ru.calbeto.taxi.driver.messages.requests.FiscalCheckRequest;

/**
 * Shows a fiscal check request as a popup selector over its receipt items; choosing an item or
 * confirming goes to the request's callback.
 */
public final class FiscalCheckMessage extends Message2 {

    PopupModel model;

    public FiscalCheckMessage(FiscalCheckRequest request) {
        this.model = new PopupModel(request.getReceiptType(), request.getContact(), request.getItems(), false,
                request.getCallback());
    }

    @Override
    public BaseFragment getItem() {
        PopupSelectorFragment resultFragment = new PopupSelectorFragment();
        resultFragment.setSelector(model);
        return resultFragment;
    }

    /**
     * The tag the selector fragment sends with event 67 when an item is chosen.
     */
    @Override
    public String getLabel() {
        return "Popup_Selector" + model.getId();
    }

    @Override
    public boolean isSelectable() {
        return model.isSelected();
    }

}
