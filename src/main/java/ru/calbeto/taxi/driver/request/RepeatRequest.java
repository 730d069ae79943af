/*
 * Payload with method "sr_repeat", action fixed at 0, and no extra lines after the header.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.utils.net.api.ApiListener;

public final class RepeatRequest extends BaseRequest {

    public RepeatRequest(long id, String uid, int process, int step, ApiListener listener) {
        super(id, uid, process, step, 0, listener);
    }

    @Override
    protected void appendBody(StringBuilder builder){

    }

    @Override
    protected String getMethod(){
        return "sr_repeat";
    }
}
