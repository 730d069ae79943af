/*
 * Wraps a RouteModel as a status item that opens a new AuctionConfirmationFragment with the model;
 * it is always selectable and inherits hidden visibility from Message2.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.AuctionConfirmationFragment;
import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.messages.model.RouteModel;

public final class RouteMessage extends Message2 {

    RouteModel model;

    public RouteMessage(RouteModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        AuctionConfirmationFragment resultFragment = new AuctionConfirmationFragment();
        resultFragment.setConfirmation(model);

        return resultFragment;
    }

    @Override
    public String getLabel() {
        // The label is the route's origin text; when the model comes from TripInfo.toModel, this
        // is the trip name.
        return model.getFrom();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

}
