/*
 * Loads a Picasso request synchronously on its own thread, because Picasso does not allow get() on
 * the main thread. It then hands the bitmap to the fragment's handler, so that uploadPhoto runs on
 * the thread that created the views. Any failure is only logged.
 */
package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import ru.calbeto.taxi.driver.util.AppLog;

class BitmapLoadRunnable implements Runnable {
    final DriverInfoFragment fragment;
    final RequestCreator request;

    BitmapLoadRunnable(DriverInfoFragment fragment, RequestCreator request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void run() {
        try{
            Bitmap bitmap = request.get();

            fragment.handler.post(new BitmapPostRunnable(this, bitmap));

        }catch(Exception ex){
            AppLog.logError(ex);
        }
    }


}
