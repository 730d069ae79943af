/*
 * Click handler that, like BackClickListener, forwards every click to the owner's
 * choosePhotoSource.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PhotoPickerFragment owner;

    DismissClickListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.choosePhotoSource();
    }
}
