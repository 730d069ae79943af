/*
 * Posted by onResponse when the photo download finishes. It hides the progress, replaces the
 * private file named by address with the decoded image, and shows it. With an empty address the
 * downloaded bytes are dropped and the view is left unchanged.
 */
package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiRequest;

class PhotoSaveRunnable implements Runnable {
    final DriverInfoFragment fragment;
    final ApiRequest result;

    PhotoSaveRunnable(DriverInfoFragment fragment, ApiRequest result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            fragment.hideProgress();

            if (!FormatUtils.isEmptyString(DriverSettings.getInstance().address)) {
                File folder = fragment.getActivity().getFileStreamPath(DriverSettings.getInstance().address);

                if (folder.exists()) {
                    // The old stored photo is deleted first, so the path holds only the newly
                    // downloaded image.
                    folder.delete();
                }

                byte[] downloaded = result.getResponseBytes();

                // decodeByteArray returns null for data that is not an image; showPhoto then shows
                // the no-photo text.
                Bitmap loaded = BitmapFactory.decodeByteArray(downloaded, 0, downloaded.length);

                BitmapSaver.saveBitmap(loaded, folder.getAbsolutePath(), false);

                fragment.showPhoto(loaded);
            }

        } catch (Exception ex) {
            // Any failure, including a detached fragment with no activity, is only logged and the
            // user sees no message.
            AppLog.logError(ex);
        }
    }
}
