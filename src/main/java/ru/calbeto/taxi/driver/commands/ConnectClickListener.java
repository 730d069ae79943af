/*
 * Click handler for the connect button; it passes the entered credentials to the presenter through
 * submitLogin.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final LoginFragment owner;

    ConnectClickListener(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
    public void onClick(View v) {
        owner.submitLogin();
    }
}
