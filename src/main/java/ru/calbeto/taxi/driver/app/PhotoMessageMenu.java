/*
 * Holds a single OrderInfo row with a status message; showStatus swaps this list in as the
 * completion dialog's items each time the status changes.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.OrderInfo;

/**
 * Menu displaying a status message during photo inspection.
 */
class PhotoMessageMenu extends Vector {
    PhotoMessageMenu(PhotoInspectionProcessor photoInspectionProcessor, String message) {
        this.processor = photoInspectionProcessor;
        this.message = message;
        add(new OrderInfo("1", message, -1, (byte) 2, 0, 0, "", 0));
    }

    final PhotoInspectionProcessor processor;
    final String message;
}
