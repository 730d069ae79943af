/*
 * Runnable that loads a picture through a Picasso RequestCreator and passes the bitmap to the UI
 * handler inside an ImagePostTask. RequestCreator.get loads synchronously, so this runs off the
 * main thread. A failure is shown through onDebug.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;

class ImageLoadTask implements Runnable {

    final ActivityImageWithComments comments;
    final RequestCreator request;

    ImageLoadTask(ActivityImageWithComments comments, RequestCreator request) {
        this.comments = comments;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = request.get();

            // Adapter changes are left to ImagePostTask, posted through uiHandler, instead of
            // being made on this thread.
            comments.uiHandler.post(new ImagePostTask(this, bitmap));
        }
        catch (Exception e) {
            try {
                // Reporting the error can fail too; that second error is only logged.
                comments.onDebug(comments.getString(R.string.error__load_photo_failure));
            } catch (Exception e1) {
                AppLog.logException(e1);
            }
        }
    }
}
