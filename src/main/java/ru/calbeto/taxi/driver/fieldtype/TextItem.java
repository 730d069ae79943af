/*
 * Data for TextFragment: the text, whether it is closable, and the ready and cancel callbacks that
 * its buttons run.
 */
package ru.calbeto.taxi.driver.fieldtype;

public class TextItem extends TitledItem {
    public String text;
    public boolean closable;
    ReadyCallback onReady;
    CancelCallback onCancel;

    public TextItem(String title, String message, boolean closable, String text, ReadyCallback onReady, CancelCallback onCancel) {
        super(title, message);
        this.closable = closable;
        this.text = text;
        this.onReady = onReady;
        this.onCancel = onCancel;
    }
}
