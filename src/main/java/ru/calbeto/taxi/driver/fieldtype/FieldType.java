/*
 * Kinds of form field value that FieldTypeParser maps text names onto.
 */
package ru.calbeto.taxi.driver.fieldtype;

public enum FieldType {
    Phone,
    Int,
    Text,
    Decimal,
    Date,
    Bool
}
