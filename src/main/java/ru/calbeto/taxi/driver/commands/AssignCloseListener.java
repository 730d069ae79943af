/*
 * Sends a click on the close button to acceptOrder, which does nothing once the fragment has
 * already sent.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class AssignCloseListener implements View.OnClickListener {

    final AssignOrderFragment fragment;

    AssignCloseListener(AssignOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.acceptOrder();
    }
}
