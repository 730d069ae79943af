/*
 * Error message event: passes command 2 and the text to Message2 and keeps the text, code, details
 * and flags as public fields for handlers.
 */
package ru.calbeto.core.event;

import ru.calbeto.event.Message2;

/**
 * An error for the user: command 2 with the text as payload, as every screen shows it.
 */
public class ErrorEvent extends Message2 {

    public String text;
    public int code;
    public String details;
    public int flags;

    public ErrorEvent(String text, int code, String details, int flags) {
        super(2, text);
        this.text = text;
        this.code = code;
        this.details = details;
        this.flags = flags;
    }
}
