/*
 * Builds the two-row list for the completion dialog: a thank-you line, then a status line at index
 * 1 that PhotoInspectionProcessor.showStatus rewrites with upload progress.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.ListItem2;

/**
 * Instructions shown to driver during photo inspection.
 */
class PhotoInstructions extends Vector {
    PhotoInstructions(PhotoInspectionProcessor photoInspectionProcessor) {
        this.processor = photoInspectionProcessor;
        add(new ListItem2("-", "Спасибо. Фото готовы. Ожидайте разрешения выхода на линию."));
        add(new ListItem2("1", "Подготовка фото к отправке..."));
    }

    final PhotoInspectionProcessor processor;
}
