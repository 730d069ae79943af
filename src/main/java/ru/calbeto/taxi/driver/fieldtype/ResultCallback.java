/*
 * Callback that receives a PhotoItem's PhotoView when SendClickListener fires.
 */
package ru.calbeto.taxi.driver.fieldtype;

import ru.calbeto.taxi.driver.messages2.PhotoView;

public interface ResultCallback {
    void onResult(PhotoView photo);
}
