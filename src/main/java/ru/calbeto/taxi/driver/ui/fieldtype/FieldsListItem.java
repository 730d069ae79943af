/*
 * Extends TitledItem, passing it the title and message, and adds a caption, the field Vector and
 * three callbacks, all stored by reference. Every member is public and can be changed, and no
 * argument is checked, so a null callback is kept as null.
 */
package ru.calbeto.taxi.driver.ui.fieldtype;

import java.util.Vector;

import ru.calbeto.taxi.driver.fieldtype.ConfirmCallback;
import ru.calbeto.taxi.driver.fieldtype.DismissCallback;
import ru.calbeto.taxi.driver.fieldtype.ItemsCallback;
import ru.calbeto.taxi.driver.fieldtype.TitledItem;

/**
 * A list of form fields with its cancel and ready labels, plus the submit, cancel and dismiss
 * callbacks.
 */
public class FieldsListItem extends TitledItem {
    public String caption;
    public Vector fields;
    public ItemsCallback submitCallback;
    public ConfirmCallback cancelCallback;
    public DismissCallback dismissCallback;

    public FieldsListItem(String caption, String title, String message, Vector fields, ItemsCallback submitCallback, ConfirmCallback cancelCallback, DismissCallback dismissCallback) {
        super(title, message);
        this.caption = caption;
        this.fields = fields;
        this.submitCallback = submitCallback;
        this.cancelCallback = cancelCallback;
        this.dismissCallback = dismissCallback;
    }
}
