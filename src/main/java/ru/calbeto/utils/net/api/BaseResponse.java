/*
 * Subclasses read their fields by overriding parse, which the String constructor calls. Anything
 * thrown there, from bad JSON or from a subclass, is logged and becomes error with the exception's
 * message.
 */
package ru.calbeto.utils.net.api;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Ответ сервера в JSON. Наследники читают свои поля в parse, вызывая super.parse.
 */
public class BaseResponse {

	protected boolean error;
	protected String message;

	public BaseResponse() {
	}

	/** Разбирает response; при любой ошибке разбора ставит error и message. */
	public BaseResponse(String response) {
		try {
			parse(new JSONObject(response));
		} catch (Exception ex) {
			AppLog.logException(ex);
			error = true;
			message = ex.getMessage();
		}
	}

	/** Признак ошибки из поля "flag", если оно есть. */
	protected void parse(JSONObject json) {
		// A missing flag counts as success; {"flag":0,"message":"x"} sets error and message x.
		if (json.has("flag") && !JsonUtils.isSuccessful(json)) {
			error = true;
			message = JsonUtils.getError(json);
		}
	}

	public boolean hasError() {
		return error;
	}

	public boolean isError() {
		return error;
	}
}
