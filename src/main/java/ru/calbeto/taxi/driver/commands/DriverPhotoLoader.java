/*
 * Handles the server reply to a driver photo upload and runs against a DriverInfoFragment. The
 * reply body is split into lines. A WAIT_CONFIRM status shows an info message, and ERROR shows the
 * error text from the second line. Any other status turns the temp photo into the stored one,
 * under the name given in the second line. Exceptions are logged, not thrown.
 */
package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiRequest;

class DriverPhotoLoader implements Runnable {
    final ApiRequest response;
    final DriverInfoFragment owner;

    DriverPhotoLoader(DriverInfoFragment fragment, ApiRequest response) {
        this.owner = fragment;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // First line is the status, second line the stored file name or the error text
            String[] parts = this.response.getBody().split("\n");
            // A body with fewer than two lines is ignored: no message appears and the progress
            // indicator is left as it is.
            if (parts != null && parts.length > 1) {
                if (parts[0].trim().equalsIgnoreCase("WAIT_CONFIRM")) {
                    // Progress is not hidden on this branch, unlike the other two.
                    this.owner.callHandler.onInfo2(this.owner.getString(R.string.driver_info__foto_is_in_confirm));
                } else if (parts[0].trim().equalsIgnoreCase("ERROR")) {
                    this.owner.hideProgress();
                    this.owner.callHandler.onError2(this.owner.getString(R.string.error__driver_photo) + "\n" + parts[1]);
                } else {
                    this.owner.hideProgress();
                    // Decodes the photo kept in app storage under the name driver_photo_tmp.
                    Bitmap bitmap = BitmapFactory.decodeFile(this.owner.getActivity().getFileStreamPath("driver_photo_tmp").getAbsolutePath());
                    // The file named by the previous stored address is removed before the address
                    // is replaced, so the old photo does not stay next to the new one.
                    if (!FormatUtils.isBlankString(DriverSettings.getInstance().address)) {
                        File tmp = this.owner.getActivity().getFileStreamPath(DriverSettings.getInstance().address);
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                    }
                    DriverSettings.getInstance().address = parts[1];
                    // Saves the decoded bitmap under the server-given name, then shows it in the
                    // fragment.
                    BitmapSaver.saveBitmap(bitmap, this.owner.getActivity().getFileStreamPath(parts[1]).getAbsolutePath(), false);
                    this.owner.showPhoto(bitmap);
                }
            }
        } catch (Exception exception) {
            AppLog.logException(exception);
        }
    }
}
