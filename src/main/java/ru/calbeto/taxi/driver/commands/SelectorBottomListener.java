/*
 * Calls the listener's onConfirm only when a listener is set, marks the selector as selected, then
 * sends the same Popup_Selector plus id message as selectItem.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;

class SelectorBottomListener implements View.OnClickListener {
    final PopupSelectorFragment fragment;
    SelectorBottomListener(PopupSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.selector.getListener() != null) fragment.selector.getListener().onConfirm();
        fragment.selector.setSelected(true);
        MessageSender.send(new Message2(67, "Popup_Selector" + fragment.selector.getId()));
    }
}
