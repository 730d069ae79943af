/*
 * Payload with method "sr_text_action" and no lines beyond the header.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.utils.net.api.ApiListener;

public class TextActionRequest extends BaseRequest {

	public TextActionRequest(long id, ApiListener listener, String uid, int process, int step, int action) {
		super(id, uid, process, step, action, listener);
	}

	@Override
	protected void appendBody(StringBuilder builder){

	}

	@Override
	protected String getMethod(){
		return "sr_text_action";
	}
}
