/*
 * Payload with method "init", with process, step and action all 0 and no extra lines.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.utils.net.api.ApiListener;

public final class InitRequest extends BaseRequest {

    public InitRequest(long id, String uid, ApiListener listener) {
        super(id, uid, 0, 0, 0, listener);
    }

    @Override
    protected void appendBody(StringBuilder builder){

    }

    @Override
    protected String getMethod(){
        return "init";
    }
}
