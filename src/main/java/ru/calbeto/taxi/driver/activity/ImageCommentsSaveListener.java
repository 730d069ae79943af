/*
 * Passes the adapter's current image and comment items to ServiceProxy.sendMms, then closes the
 * activity.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import ru.calbeto.taxi.driver.service.ServiceProxy;

class ImageCommentsSaveListener implements View.OnClickListener {

    final ActivityImageWithComments activity;

    ImageCommentsSaveListener(ActivityImageWithComments activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList items = activity.adapter.getItems();
        ServiceProxy.getInstance().sendMms(items);

        // The result is RESULT_CANCELED here too, so the caller gets the same result code as from
        // the cancel button.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
