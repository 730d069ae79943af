/*
 * Holds a text message view parsed from JSON, with a flag telling whether its text is HTML.
 */
package ru.calbeto.taxi.driver.messages2;

import org.json.JSONException;
import org.json.JSONObject;

public final class TextMessage extends RegistrationView {
	String text;
	boolean html;
	
	protected TextMessage (JSONObject obj) throws JSONException {
		super(ViewType.textMessage, obj);
	}

	@Override protected void parseInfo(JSONObject obj) throws JSONException {
		// An "html" key wins over "text"; with neither key the text is empty and html is false.
		if (obj.has("html")) {
			text = obj.getString("html");
			html = true;
		}
		else {
			text = obj.has("text") ? obj.getString("text") : "";
			html = false;
		}
	}
	
	public boolean isHtml() { 
		return html; 
	}
	
	public String getText() { 
		return text; 
	}
}
