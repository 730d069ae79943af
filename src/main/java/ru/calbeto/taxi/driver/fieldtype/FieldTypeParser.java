/*
 * Maps a type name onto FieldType while ignoring case.
 */
package ru.calbeto.taxi.driver.fieldtype;

public final class FieldTypeParser {

    /**
     * Names are checked in turn, so "DeCiMaL" gives Decimal. Unmatched input such as "float" falls
     * back to Text. A null type throws NullPointerException.
     */
    public static FieldType parse(String type) {
        if(type.equalsIgnoreCase("phone"))
            return FieldType.Phone;

        if(type.equalsIgnoreCase("text"))
            return FieldType.Text;

        if(type.equalsIgnoreCase("int"))
            return FieldType.Int;

        if(type.equalsIgnoreCase("date"))
            return FieldType.Date;

        if(type.equalsIgnoreCase("decimal"))
            return FieldType.Decimal;

        if(type.equalsIgnoreCase("bool"))
            return FieldType.Bool;
        return FieldType.Text;

    }
}
