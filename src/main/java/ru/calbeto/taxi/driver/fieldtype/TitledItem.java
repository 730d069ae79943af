/*
 * Base item holding the title and message that BaseFormFragment puts on a form's two labels.
 */
package ru.calbeto.taxi.driver.fieldtype;

public abstract class TitledItem {
    public String title;
    public String message;

    public TitledItem(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
