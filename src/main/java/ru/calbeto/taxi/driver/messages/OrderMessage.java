/*
 * Wraps an OrderModel as a status item that opens a new AssignOrderFragment carrying the model,
 * labelled with the model's title and always selectable.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.AssignOrderFragment;
import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.messages.model.OrderModel;

public final class OrderMessage extends Message2 {

    OrderModel model;

    public OrderMessage(OrderModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        AssignOrderFragment resultFragment = new AssignOrderFragment();
        resultFragment.setAssignment(model);

        return resultFragment;
    }

    @Override
    public String getLabel() {
        return model.getTitle();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Overrides the Message2 default of false, so order items are shown.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

}
