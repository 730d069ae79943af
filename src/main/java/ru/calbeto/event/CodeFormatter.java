package ru.calbeto.event;

public class CodeFormatter {
    /**
     * Transform an integer with code into string
     * @param code error or message code
     * @return the code as text, or "Unknown" for 0
     */
    public static String describe(int code) {
        // Zero means there is no code. Negative codes keep their minus sign.
        if(code != 0) {
            return code+"";
        } else {
            return "Unknown";
        }
    }
}
