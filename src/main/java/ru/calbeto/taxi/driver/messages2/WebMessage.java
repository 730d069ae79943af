/*
 * Holds a web view message whose only parsed field is its URL.
 */
package ru.calbeto.taxi.driver.messages2;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebMessage extends RegistrationView {
	String url;
	
	protected WebMessage (JSONObject obj) throws JSONException {
		super(ViewType.web, obj);
	}

	@Override protected void parseInfo(JSONObject obj) throws JSONException {
		// The "url" key is required, and getString throws JSONException when it is missing.
		url = obj.getString("url");
	}
	
	public String getUrl() { 
		return url; 
	}
}
