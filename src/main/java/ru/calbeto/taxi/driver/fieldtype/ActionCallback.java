/*
 * Single-method callback that PhotoItem holds and ConfirmClickListener invokes when its button is
 * clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface ActionCallback {
    void onComplete();
}
