/*
 * Sends at most one "value" line. Only the seven-argument constructor sets hasValue, so the
 * shorter one sends the header alone.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.ApiListener;

public class SingleValueRequest extends BaseRequest {

    boolean hasValue = false;
    String value;

    public SingleValueRequest(long id, ApiListener listener, String uid, int process, int step, int action) {
        super(id, uid, process, step, action, listener);
    }

    public SingleValueRequest(long id, ApiListener listener, String uid, int process, int step, int action, String value) {
        this(id, listener, uid, process, step, action);
        // hasValue, not a null check, decides whether the line is written, so a null passed here
        // still produces a value line.
        hasValue = true;
        this.value = value;
    }

    @Override
    protected void appendBody(StringBuilder builder){
        if(hasValue) {
            builder.append("value=").append(FormatUtils.escapeNewlines(value)).append("\n");
        }
    }

    @Override
    protected String getMethod(){
        return "sr_single_value";
    }
}
