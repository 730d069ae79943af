/*
 * Describes a screen with one input. parseInfo reads prompt, hint, value type, initial value, id,
 * prefix, mask and the allow_empty flag from info. value starts equal to initialValue and is
 * overwritten by the controller when the user submits; initialValue keeps the server's value.
 */
package ru.calbeto.taxi.driver.messages2;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleFieldView extends RegistrationView {
    String prompt;
    String hint;
    String valType;
    String value;
    String initialValue;
    String prefix;
    String mask;
    String id;
    private boolean allowEmpty;


    protected SingleFieldView(JSONObject data) throws JSONException {
        super(ViewType.singleField, data);
    }

    @Override
    protected void parseInfo(JSONObject info) throws JSONException {
        valType = "";
        value = "";
        initialValue = "";
        hint = "";
        prompt = "";
        if (info.has("prompt")) {
            prompt = info.getString("prompt");
        }

        if (info.has("hint")) {
            hint = info.getString("hint");
        }

        if (info.has("val_type")) {
            valType = info.getString("val_type");
        }

        if (info.has("val")) {
            this.value = this.initialValue = info.getString("val");
        }

        // Without an id key the id stays null, unlike the text fields above, which default to
        // empty.
        if (info.has("id")) {
            id = info.getString("id");
        }

        prefix = info.has("prefix") ? info.getString("prefix") : "";
        mask = info.has("mask") ? info.getString("mask") : "";

        // Only the integer 1 allows empty input; any other number, or no key, leaves it false.
        if (info.has("allow_empty")) {
            allowEmpty = (info.getInt("allow_empty") == 1);
        }
    }

    public String getPrompt() {
        return prompt;
    }

    public String getHint() {
        return hint;
    }

    public String getValue() {
        return value;
    }

    public String getValType() {
        return valType;
    }

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMask() {
        return mask;
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }
}
