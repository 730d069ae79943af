/*
 * Runnable for a finished driver photo request. It hides the waiting indicator and decodes the
 * response bytes into a Bitmap. It saves the Bitmap to the app's private file named by
 * DriverSettings.address and shows it in the cabinet. Nothing is decoded or saved when that
 * setting is empty, and any failure is only logged.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiRequest;

class DriverPhotoSaveTask implements Runnable {

    final ActivityDriverCabinet cabinet;
    final ApiRequest request;

    DriverPhotoSaveTask(ActivityDriverCabinet cabinet, ApiRequest request) {
        this.cabinet = cabinet;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            cabinet.hideWaiting();

            Bitmap photo;
            // The setting is used as the file name, so without it there is nowhere to store the
            // photo.
            if(!FormatUtils.isEmptyString(DriverSettings.getInstance().address)) {
                // getFileStreamPath resolves the name inside the app's private files directory.
                File photoFile = cabinet.getFileStreamPath(DriverSettings.getInstance().address);
                // The old file is deleted first so the new image takes its place.
                if(photoFile.exists()) {
                    photoFile.delete();
                }
                byte[] bytes = request.getBytes();
                photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                BitmapSaver.save(photo, photoFile.getAbsolutePath(), false);

                cabinet.showPhoto(photo);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
