/*
 * On a click of the close button, sends a Message2 built from 67 and the fragment's current
 * message text.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;

class PopupCloseListener implements View.OnClickListener {
    final PopupMessageFragment fragment;
    PopupCloseListener(PopupMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MessageSender.send(new Message2(67, fragment.message));
    }
}
