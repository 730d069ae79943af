/*
 * Wraps a DispatchModel as a status item that opens a new AuctionFragment loaded with the model,
 * labelled with the model's title and always selectable.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.AuctionFragment;
import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.messages.model.DispatchModel;

public final class DispatchMessage extends Message2 {

    DispatchModel model;

    public DispatchMessage(DispatchModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        AuctionFragment resultFragment = new AuctionFragment();
        resultFragment.setAuction(model);
        return resultFragment;
    }

    @Override
    public String getLabel() {
        return model.getTitle();
    }

    /**
     * Always selectable, but isVisible is inherited from Message2, so the item reports itself
     * hidden.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

}
