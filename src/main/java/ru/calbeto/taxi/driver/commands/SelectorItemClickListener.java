/*
 * Forwards a row click to SelectorAdapter.handleItemClick, which reads the CommandData from the
 * clicked view's tag.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class SelectorItemClickListener implements View.OnClickListener {
    final SelectorAdapter adapter;
    SelectorItemClickListener(SelectorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.handleItemClick(view);
    }
}
