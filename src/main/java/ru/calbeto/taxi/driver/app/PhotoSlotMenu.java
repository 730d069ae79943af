package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem2;

/**
 * Menu shown in a photo slot — containing the slot number and item name.
 */
class PhotoSlotMenu extends Vector {
    /**
     * One row: the processor's currentIndex at construction as its number, and the alert's text.
     */
    PhotoSlotMenu(PhotoInspectionProcessor photoInspectionProcessor, Alert alert) {
        this.processor = photoInspectionProcessor;
        this.item = alert;
        add(new ListItem2("" + photoInspectionProcessor.currentIndex, alert.text));
    }

    final PhotoInspectionProcessor processor;
    final Alert item;
}
