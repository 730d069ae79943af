/*
 * Sends a list of form fields. A count line is followed by one line per field, each holding
 * "id:value" with newlines escaped. For example, fields (5,"a") and (7,"b") give
 * "count=2\nitem0=5:a\nitem1=7:b\n".
 */
package ru.calbeto.taxi.driver.request;

import java.util.Vector;

import ru.calbeto.taxi.driver.messages2.FormField;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;

public final class MultiValuesRequest extends BaseRequest {

    Vector values;

    public MultiValuesRequest(long id, ApiListener listener, String uid, int process, int step, int action, Vector vs) {
        super(id, uid, process, step, action, listener);
        values = vs;
    }

    @Override
    protected void appendBody(StringBuilder builder){
        FormField field;

        builder.append("count=").append(values.size()).append("\n");

        for(int i = 0; i < values.size(); i++){

            // Every element of the vector must be a FormField, or the cast throws and buildPayload
            // returns empty.
            field = (FormField)values.elementAt(i);

            builder.append("item").append(i).append("=")
                    .append(FormatUtils.escapeNewlines(field.getId() + ":" + field.getValue()))
                    .append("\n");
        }
    }

    @Override
    protected String getMethod(){
        return "sr_muli_values";
    }
}
