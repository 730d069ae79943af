/*
 * Handles the image source dialog from pickPhotoSource. Item 0 starts the camera with request code
 * 61186 and item 1 the gallery with 61187, and onActivityResult receives the result under the same
 * codes. Cancel only returns. For a real item the dialog is cancelled before the source opens, so
 * it does not stay on screen behind the picker.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ImageSourceDialogListener implements DialogInterface.OnClickListener {
    final DriverInfoFragment fragment;

    ImageSourceDialogListener(DriverInfoFragment fragment){
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int item){

        // BUTTON_NEGATIVE is a negative constant, so it cannot clash with list positions 0 and 1.
        if(item == DialogInterface.BUTTON_NEGATIVE) return;

        dialog.cancel();

        switch(item){
        case 1:
            try {
                BitmapSaver.pickFromGallery(fragment, 61187);
            }catch (Exception e){
                ErrorReporter.showError(fragment.getString(R.string.error__get_image_from_gallery), e);
            }
            break;
        case 0:
            try {
                BitmapSaver.takeFromCamera(fragment, 61186, (ActivityBase)fragment.getActivity());
            } catch (Exception e){
                ErrorReporter.showError(fragment.getString(R.string.error__get_image_from_camera), e);
            }catch(Throwable e){
                AppLog.logError(e);
            }
            break;
        default:
            break;
        }
    }
}
