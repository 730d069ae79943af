/*
 * Empties the shared MessageLog when the bottom button is clicked, then sends a Message2 built
 * from 67 and the key MultiMessages.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.ui.MessageLog;

class MessageListBottomListener implements View.OnClickListener {
    final PopupMessageListFragment fragment;
    MessageListBottomListener(PopupMessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MessageLog.getInstance().clearMessages();
        MessageSender.send(new Message2(67, "MultiMessages"));
    }
}
