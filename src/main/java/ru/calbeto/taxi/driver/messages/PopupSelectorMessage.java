/*
 * Wraps a PopupModel as a status item that opens a new PopupSelectorFragment for it.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.PopupSelectorFragment;
import ru.calbeto.taxi.driver.messages.model.PopupModel;

public class PopupSelectorMessage extends Message2 {

    PopupModel model;

    public PopupSelectorMessage(PopupModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        PopupSelectorFragment resultFragment = new PopupSelectorFragment();
        resultFragment.setSelector(model);
        return resultFragment;
    }

    @Override
    public String getLabel() {
        // The label is built from the model id; for example, id 7 gives Popup_Selector7.
        return "Popup_Selector" + model.getId();
    }

    @Override
    public boolean isSelectable() {
        // Mirrors the model's flag, which starts false and becomes true only after
        // setSelected(true) is called on the PopupModel.
        return model.isSelected();
    }

}
