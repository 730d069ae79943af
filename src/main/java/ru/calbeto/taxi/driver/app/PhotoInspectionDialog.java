/*
 * Defines the dialog row shown while a photo inspection is finishing. It passes every display
 * argument unchanged to OrderRow, keeps a reference to the processor that created it, and limits
 * which key codes the row accepts.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.OrderRow;

/**
 * Dialog for photo inspection interface.
 */
class PhotoInspectionDialog extends OrderRow {
    final PhotoInspectionProcessor processor;

    public PhotoInspectionDialog(PhotoInspectionProcessor photoInspectionProcessor, boolean inspectionActive, int enabledIconsMask, String displayText, Vector compileErrors, Vector simpleOptions, Vector toolbarData, int toolbarPosition, Vector cachedIcons, Hashtable paddings, String title, int horizontalPosition, short width, int leftIconType, short leftIconShape, int leftPadding, boolean showDialog, boolean showTitle, byte iconSize) {
        super(inspectionActive, enabledIconsMask, displayText, compileErrors, simpleOptions, toolbarData, toolbarPosition, cachedIcons, paddings, title, horizontalPosition, width, leftIconType, leftIconShape, leftPadding, showDialog, showTitle, iconSize);
        this.processor = photoInspectionProcessor;
    }

    @Override
    public boolean isAllowed(int keyCode) {
        // Only key code 7 is accepted; every other code returns false.
        return keyCode == 7;
    }
}
