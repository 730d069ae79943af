/*
 * Builds a list-style registration screen from server JSON: the base constructor reads the shared
 * header, then calls parseInfo, which turns each entry of the info items array into a FormField.
 */
package ru.calbeto.taxi.driver.messages2;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FieldsListView extends RegistrationView {
    Vector fields;

    protected FieldsListView(JSONObject data) throws JSONException {
        super(ViewType.fieldsList, data);
    }

    @Override
    protected void parseInfo(JSONObject info) throws JSONException {
        // Created here rather than in the declaration because the superclass constructor calls
        // parseInfo before this class's field initialisers would run, and an initialiser would
        // then replace the filled list.
        fields = new Vector();
        if (info.has("items")) {
            JSONArray itemsArray = info.getJSONArray("items");
            for (int i = 0; i < itemsArray.length(); i++) {
                FormField field = FormField.fromJson(itemsArray.getJSONObject(i));
                // Entries that fromJson rejects come back as null and are skipped, so the list can
                // be shorter than items.
                if (field != null) {
                    fields.add(field);
                }
            }
        }
    }

    public Vector getFields() {
        return fields;
    }
}
