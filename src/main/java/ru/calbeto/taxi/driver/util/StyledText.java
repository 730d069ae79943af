/*
 * Holds HtmlParser output: the text with its tags removed, the list of SpanRange entries, and the
 * original source.
 */
package ru.calbeto.taxi.driver.util;

import android.text.SpannableString;

import java.util.Vector;

public class StyledText {
	
	String text;
	Vector spans;
	String source;
	SpannableString spannable;

	/**
	 * The SpannableString is built on the first call and then cached, so later changes to text or
	 * spans are not reflected. Spans are applied with flags 0.
	 */
	public CharSequence getSpannable() {
		if (spannable == null) {
			spannable = new SpannableString(text);
			if (spans != null && spans.size() > 0 ) {
				for (int i = 0; i < spans.size(); i++) {
					SpanRange f = (SpanRange) spans.elementAt(i);
					spannable.setSpan(f.span, f.start, f.end, 0);
				}
			}
		}
		return spannable;
	}
	
}
