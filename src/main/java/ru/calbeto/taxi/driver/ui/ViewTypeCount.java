/*
 * Reports four view types; the packet rows here use types 1, 2 and 3.
 */
package ru.calbeto.taxi.driver.ui;

public final class ViewTypeCount {
    public static final int getTypeCount() {
        return 4;
    }
}
