/*
 * Click handler for the register button; it sends the servers field text through
 * sendServerRequest.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final LoginFragment owner;

    RegisterClickListener(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
    public void onClick(View v) {
        owner.sendServerRequest();
    }
}
