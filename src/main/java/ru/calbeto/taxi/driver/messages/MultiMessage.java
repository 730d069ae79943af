/*
 * Wraps an EmptyModel as a status item with the fixed label MultiMessages that opens a new
 * PopupMessageListFragment.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.PopupMessageListFragment;
import ru.calbeto.taxi.driver.messages.model.EmptyModel;
import ru.calbeto.taxi.driver.ui.MessageLog;

public final class MultiMessage extends Message2 {

    EmptyModel model;

    public MultiMessage(EmptyModel model) {
        this.model = model;
    }

    @Override
    public BaseFragment getItem() {
        PopupMessageListFragment resultFragment = new PopupMessageListFragment();
        resultFragment.setMessages(model);
        return resultFragment;
    }

    @Override
    public String getLabel() {
        return "MultiMessages";
    }

    /**
     * Reads the shared MessageLog singleton on every call, so the result is true only while that
     * log holds no messages and false as soon as it holds one.
     */
    @Override
    public boolean isSelectable() {
        return MessageLog.getInstance().getMessages().size() == 0;
    }

}
