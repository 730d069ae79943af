/*
 * Handler-side step of a bitmap load. It stores the loaded bitmap on the photo item, shows it, and
 * then broadcasts the item.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.graphics.Bitmap;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.util.AppLog;

class ShowBitmapRunnable implements Runnable {
    final LoadBitmapRunnable task;
    final Bitmap bitmap;

    ShowBitmapRunnable(LoadBitmapRunnable loadBitmapRunnable, Bitmap bitmap1) {
        task = loadBitmapRunnable;
        bitmap = bitmap1;
    }

    @Override
    public void run() {
        try {
            // The bitmap is stored before it is shown and sent, so receivers of the message read
            // the new image from the item. With no PhotoView the store is skipped, but the image
            // is still shown.
            task.owner.photoItem.setBitmap(bitmap);
            task.owner.showImage(bitmap);
            // broadcast the updated photo item (message code 58)
            Message2 msg = new Message2(58, task.owner.photoItem);
            MessageSender.send(msg);
        } catch (Exception e) {
            // Any failure stops the remaining steps and is only logged.
            AppLog.logException(e);
        }
    }
}
