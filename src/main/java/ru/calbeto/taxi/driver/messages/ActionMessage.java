/*
 * Wraps a SelectionModel as a status item. getItem builds a new TakeOrderFragment loaded with the
 * model, and the label is the model's title. The item is always selectable and, unlike the
 * Message2 default, visible.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.TakeOrderFragment;
import ru.calbeto.taxi.driver.messages.model.SelectionModel;

public final class ActionMessage extends Message2 {

    SelectionModel model;

    public ActionMessage(SelectionModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        TakeOrderFragment resultFragment = new TakeOrderFragment();
        resultFragment.setOrder(model);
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
     * Overriding the false default from Message2 is what makes this item shown.
     */
    @Override
    public boolean isVisible() {
        return true;
    }
}
