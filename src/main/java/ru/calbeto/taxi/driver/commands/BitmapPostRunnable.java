/*
 * Runs on the fragment's handler and passes the bitmap that BitmapLoadRunnable loaded to
 * uploadPhoto, which saves and uploads it.
 */
package ru.calbeto.taxi.driver.commands;

import android.graphics.Bitmap;

class BitmapPostRunnable implements Runnable {
    final BitmapLoadRunnable runner;
    final Bitmap bitmap;

    BitmapPostRunnable(BitmapLoadRunnable runner, Bitmap bitmap) {
        this.runner = runner;
        this.bitmap = bitmap;
    }

    @Override
    public void run(){
        runner.fragment.uploadPhoto(bitmap);
    }
}
