/*
 * Handles the choice made in the photo source dialog. It calls the owner's gallery or camera
 * method and reports any failure with a matching error string.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener {
    final PhotoPickerFragment owner;

    PhotoSourceDialogListener(PhotoPickerFragment photoPickerFragment) {
        owner = photoPickerFragment;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int where) {
        // The negative button returns without cancelling the dialog, and every other click cancels
        // it first. Positions other than 0 and 1, such as the positive button, cancel without
        // picking anything.
        if (where == DialogInterface.BUTTON_NEGATIVE)
            return;

        dialogInterface.cancel();
        // list item 1 picks from the gallery, item 0 takes a photo with the camera
        if (where == 1)
            try {
                owner.pickFromGallery();
            } catch (Exception e) {
                // Gallery failures are reported with the gallery error string, and camera failures
                // below use their own string.
                ErrorReporter.reportError(owner.getString(R.string.error__get_image_from_gallery), e);
            }
        else if (where == 0)
            try {
                owner.takePhoto();
            } catch (Exception e) {
                ErrorReporter.reportError(owner.getString(R.string.error__get_image_from_camera), e);
            }
    }
}
