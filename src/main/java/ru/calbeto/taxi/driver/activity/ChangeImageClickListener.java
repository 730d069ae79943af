/*
 * Handles a click on an item's change button, which marks that item as the one whose image the
 * next picked image replaces.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ChangeImageClickListener implements View.OnClickListener {

    final ImageCommentsAdapter adapter;

    ChangeImageClickListener(ImageCommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // ImageCommentsAdapter.getView sets this button's id to its row position, so the id is the
        // index into items.
        adapter.selectedPosition = v.getId();
        adapter.pickImage();
    }
}
