/*
 * Background task that loads a bitmap synchronously through a Picasso request. It then posts
 * ShowBitmapRunnable to the owner's handler, which applies the result.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.util.AppLog;

class LoadBitmapRunnable implements Runnable {

    final RequestCreator request;
    final PhotoPickerFragment owner;

    LoadBitmapRunnable(PhotoPickerFragment photoPickerFragment, RequestCreator picassoRequest) {
        owner = photoPickerFragment;
        request = picassoRequest;
    }

    @Override
    public void run() {
        try {
            // Picasso's get blocks and refuses to run on the main thread, so this task must run on
            // a worker thread. On failure the exception is only logged and nothing is shown.
            Bitmap bitmap = request.get();
            owner.handler.post(new ShowBitmapRunnable(this, bitmap));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
