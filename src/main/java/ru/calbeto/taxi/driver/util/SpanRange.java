/*
 * Mutable span with start and end offsets into the parsed text; HtmlParser.shiftSpans adjusts the
 * offsets in place.
 */
package ru.calbeto.taxi.driver.util;

class SpanRange {

	int end;
	int start;
	Object span;

	public SpanRange(Object span, int start, int end) {
		this.span = span;
		this.start = start;
		this.end = end;
	}
}
