/*
 * Turns a small tag language (<font size=N>, <color #hex>, <backcolor #hex>, <bold>) into Android
 * text spans. parseHtml removes one opening/closing tag pair at a time and records a SpanRange for
 * the content between the tags. It then calls shiftSpans so that spans recorded earlier still
 * cover the same characters once the tags are gone. toSpannable is the entry point: it uses
 * containsMarkup to decide whether parsing is needed. stripMarkup removes the tags without
 * producing any spans.
 */
package ru.calbeto.taxi.driver.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Vector;

public class HtmlParser {

    public HtmlParser() {
    }

    /**
     * Each pass checks the tag kinds in a fixed order (font, color, backcolor, bold). It pairs the
     * first opening tag with the first closing tag after it and handles at most one pair. continue
     * jumps to the loop test with restart set, so another pass runs. The loop ends on the first
     * pass that handles nothing, which leaves malformed tags, such as a <font without " size=", in
     * the text.
     */
    public static StyledText parseHtml(String src) {
        StyledText ret = new StyledText();
        ret.source = src;
        ret.text = src;
        Vector spans = new Vector();
        boolean restart;
        do {
            restart = false;
            /* <font size=25>text</font> */
            int startTagPos = ret.text.indexOf("<font");
            int closeTagPos = ret.text.indexOf("</font>", startTagPos);
            if (startTagPos >= 0 && closeTagPos > startTagPos) {
                int startPos = startTagPos + 5;
                if (ret.text.substring(startPos, startPos + 6).equalsIgnoreCase(" size=")) {
                    startPos += 6;
                    StringBuilder valueSize = new StringBuilder();
                    while (startPos < closeTagPos) {
                        if (!ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">")) {
                            valueSize.append(ret.text.substring(startPos, startPos + 1));
                            startPos++;
                        } else {
                            break;
                        }
                    }
                    if (ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">") && startPos < closeTagPos) {
                        startPos++;
                        // For "<font size=25>abc</font>": startTagPos is 0, the value "25" ends at
                        // the '>' at index 13, startPos becomes 14 and closeTagPos is 17. The text
                        // becomes "abc", and the span is passed as 14..17 with shifts of 14 and 7.
                        ret.text = ret.text.substring(0, startTagPos) + ret.text.substring(startPos, closeTagPos) + ret.text.substring(closeTagPos + 7);
                        // The true flag makes AbsoluteSizeSpan treat the size as
                        // density-independent pixels. A non-numeric value makes Integer.parseInt
                        // throw NumberFormatException out of parseHtml.
                        shiftSpans(spans, new SpanRange(new AbsoluteSizeSpan(Integer.parseInt(valueSize.toString()), true), startPos, closeTagPos), startPos - startTagPos, 7);
                        restart = true;
                        continue;
                    }
                }
            }
            /* <color #FF0000>text</color> */
            startTagPos = ret.text.indexOf("<color");
            closeTagPos = ret.text.indexOf("</color>", startTagPos);
            if (startTagPos >= 0 && closeTagPos > startTagPos) {
                int startPos = startTagPos + 6;
                if (ret.text.substring(startPos, startPos + 2).equalsIgnoreCase(" #")) {
                    startPos += 2;
                    StringBuilder valueSize = new StringBuilder();
                    while (startPos < closeTagPos) {
                        if (!ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">")) {
                            valueSize.append(ret.text.substring(startPos, startPos + 1));
                            startPos++;
                        } else {
                            break;
                        }
                    }
                    if (ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">") && startPos < closeTagPos) {
                        startPos++;
                        ret.text = ret.text.substring(0, startTagPos) + ret.text.substring(startPos, closeTagPos) + ret.text.substring(closeTagPos + 8);
                        // Color.parseColor throws IllegalArgumentException for a value it cannot
                        // parse, and that exception reaches the caller. The 8 is the length of
                        // </color>.
                        shiftSpans(spans, new SpanRange(new ForegroundColorSpan(Color.parseColor("#" + valueSize.toString())), startPos, closeTagPos), startPos - startTagPos, 8);
                        restart = true;
                        continue;
                    }
                }
            }
            /* <backcolor #FF0000>text</backcolor> */
            startTagPos = ret.text.indexOf("<backcolor");
            closeTagPos = ret.text.indexOf("</backcolor>", startTagPos);
            if (startTagPos >= 0 && closeTagPos > startTagPos) {
                int startPos = startTagPos + 10;
                if (ret.text.substring(startPos, startPos + 2).equalsIgnoreCase(" #")) {
                    startPos += 2;
                    StringBuilder valueSize = new StringBuilder();
                    while (startPos < closeTagPos) {
                        if (!ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">")) {
                            valueSize.append(ret.text.substring(startPos, startPos + 1));
                            startPos++;
                        } else {
                            break;
                        }
                    }
                    if (ret.text.substring(startPos, startPos + 1).equalsIgnoreCase(">") && startPos < closeTagPos) {
                        startPos++;
                        ret.text = ret.text.substring(0, startTagPos) + ret.text.substring(startPos, closeTagPos) + ret.text.substring(closeTagPos + 12);
                        // The 12 is the length of </backcolor>; it is used both to cut the text
                        // and as the right shift.
                        shiftSpans(spans, new SpanRange(new BackgroundColorSpan(Color.parseColor("#" + valueSize.toString())), startPos, closeTagPos), startPos - startTagPos, 12);
                        restart = true;
                        continue;
                    }
                }
            }
            /* <bold>text</bold> */
            startTagPos = ret.text.indexOf("<bold>");
            closeTagPos = ret.text.indexOf("</bold>", startTagPos);
            if (startTagPos >= 0 && closeTagPos > startTagPos) {
                int startPos = startTagPos + 6;
                int endPos = closeTagPos;
                // <bold> takes no attribute, so the content starts right after its 6 characters.
                // endPos + 7 - closeTagPos always equals 7, the length of </bold>.
                ret.text = ret.text.substring(0, startTagPos) + ret.text.substring(startPos, endPos) + ret.text.substring(endPos + 7);
                shiftSpans(spans, new SpanRange(new StyleSpan(Typeface.BOLD), startPos, endPos), startPos - startTagPos, endPos + 7 - closeTagPos);
                restart = true;
                continue;
            }
        } while (restart);
        ret.spans = spans;
        return ret;
    }

    /**
     * f arrives in pre-removal coordinates, and subtracting leftPart (the opening tag's length)
     * maps it onto the shortened text. Earlier spans that lie past the new span's start move left
     * by leftPart; those that also lie past its end move a further rightPart (the closing tag's
     * length). Example: with f at 14..17 and shifts of 14 and 7, f becomes 0..3, and an earlier
     * span at 24..29 goes to 10..15 and then to 3..8.
     */
    public static void shiftSpans(Vector spans, SpanRange f, int leftPart, int rightPart) {
        f.start -= leftPart;
        f.end -= leftPart;
        for (int i = 0; i < spans.size(); i++) {
            SpanRange c = (SpanRange) spans.elementAt(i);
            if (c.start > f.start)
                c.start -= leftPart;
            if (c.end > f.start)
                c.end -= leftPart;
            if (c.end > f.end)
                c.end -= rightPart;
            if (c.start > f.end)
                c.start -= rightPart;
        }
        spans.add(f);
    }

    /**
     * Removes the tags without building spans and without requiring matched pairs. Opening tags
     * are matched by a lazy regex that stops at the first '>', so "<color #FF0000>Hi</color>"
     * becomes "Hi". Blank input is returned unchanged.
     */
    public static String stripMarkup(String str) {
        if (FormatUtils.isBlankString(str))
            return str;
        return str.replaceAll("</color>", "") // <color
                .replaceAll("</backcolor>", "") // <backcolor
                .replaceAll("<bold>", "") // <bold>
                .replaceAll("</bold>", "") // </bold>
                .replaceAll("</font>", "") // <font
                .replaceAll("<backcolor #.*?>", "") // <backcolor
                .replaceAll("<color #.*?>", "") // <color
                .replaceAll("<font size=.*?>", ""); // <font size=
    }

    /**
     * Only closing tags are checked, so a string that holds just an opening tag counts as plain
     * text.
     */
    public static boolean containsMarkup(String str) {
        return !FormatUtils.isBlankString(str)
                && (str.contains("</font>") || // font
                str.contains("</backcolor>") || // backcolor
                str.contains("</color>") || // color
                str.contains("</bold>")); // bold
    }

    /**
     * Plain text is returned as the same String. Marked-up text is parsed again on every call,
     * since nothing is cached here.
     */
    public static final CharSequence toSpannable(final String text) {
        CharSequence content = text;
        if (containsMarkup(text)) {
            content = HtmlParser.parseHtml(text).getSpannable();
        }
        return content;
    }

}
