/*
 * Closes the image-with-comments activity with RESULT_CANCELED, without sending the items.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

class ImageCommentsCancelListener implements View.OnClickListener {

    final ActivityImageWithComments activity;

    ImageCommentsCancelListener(ActivityImageWithComments activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
