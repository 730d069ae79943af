/*
 * Handles the image source dialog. The negative button returns without acting. A list choice
 * cancels the dialog and opens the gallery or the camera with request codes 65283 and 65282, and
 * those codes identify the result when it comes back to the activity.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {

    final ActivityImageWithComments activity;

    ImageSourceDialogListener(ActivityImageWithComments activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        // The dialog is closed once a source is chosen, before the gallery or camera opens.
        dialog.cancel();

        // item 1 takes the image from the gallery, item 0 from the camera
        if(which == 1) {
            try {
                // A failure to open the gallery is reported with a gallery-specific message.
                BitmapSaver.openGallery(this.activity.context, 65283);
            }
            catch (Exception e) {
                ErrorReporter.reportError(activity.getString(R.string.error__get_image_from_gallery), e);
            }
        }
        else if(which == 0) {
            try {
                // A failure to open the camera is reported with a camera-specific message. Any
                // other choice is ignored once the dialog has been closed.
                BitmapSaver.openCamera(this.activity.context, 65282, this.activity.context);
            }
            catch (Exception e) {
                ErrorReporter.reportError(activity.getString(R.string.error__get_image_from_camera), e);
            }
        }
    }
}
