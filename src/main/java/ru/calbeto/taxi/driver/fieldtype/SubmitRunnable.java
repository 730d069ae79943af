/*
 * Runnable that calls the owner's pickFromGallery. Unlike the click listeners it catches nothing,
 * so exceptions reach whatever runs it.
 */
package ru.calbeto.taxi.driver.fieldtype;

class SubmitRunnable implements Runnable {

    final PhotoPickerFragment owner;

    SubmitRunnable(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;
    }

    @Override
    public void run() {
        owner.pickFromGallery();
    }
}
