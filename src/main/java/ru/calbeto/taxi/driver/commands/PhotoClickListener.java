/*
 * Forwards taps on the driver photo to onPhotoClick, which decides whether to offer a new photo.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final DriverInfoFragment fragment;

    PhotoClickListener(DriverInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPhotoClick();
    }
}
