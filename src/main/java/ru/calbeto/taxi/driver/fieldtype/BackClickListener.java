/*
 * Click handler that forwards every click on its view to the owning PhotoPickerFragment's
 * choosePhotoSource.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final PhotoPickerFragment owner;

    BackClickListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void onClick(View view) {
        owner.choosePhotoSource();
    }
}
