/*
 * After each edit of a field it watches, the login fragment re-checks its buttons; the
 * before-change and on-change hooks do nothing.
 */
package ru.calbeto.taxi.driver.commands;

import android.text.Editable;
import android.text.TextWatcher;

class LoginTextWatcher implements TextWatcher {
    final LoginFragment owner;

    LoginTextWatcher(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
