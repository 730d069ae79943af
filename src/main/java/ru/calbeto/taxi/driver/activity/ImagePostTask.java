/*
 * Delivers a loaded bitmap to the adapter. If an item was selected for change its image is
 * replaced; otherwise the bitmap is appended as a new item with an empty comment. Errors are shown
 * with onError2.
 */
package ru.calbeto.taxi.driver.activity;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

class ImagePostTask implements Runnable {

    final ImageLoadTask outer;

    final Bitmap bitmap;

    ImagePostTask(ImageLoadTask outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            // selectedPosition was set by the change or add listener before the pick started.
            if(outer.comments.adapter.selectedPosition >= 0) {
                outer.comments.adapter.setSelectedImage(bitmap);
            }
            else {
                outer.comments.adapter.addItem(bitmap, "");
            }
        } catch (Exception e) {
            outer.comments.onError2(outer.comments.getString(R.string.error__load_photo_failure));
        }
    }
}
