/*
 * Message of command 62 that carries five texts as public fields. Unlike ErrorEvent, it passes no
 * payload to Message2, so handlers must read the fields.
 */
package ru.calbeto.event;

/**
 * Texts of the references (invite a friend) screen: command 62.
 */
public class ReferencesMessage extends Message2 {

    public String title;
    public String message;
    public String okText;
    public String cancelText;
    public String commandText;

    public ReferencesMessage(String title, String message, String okText, String cancelText, String commandText) {
        super(62);
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.commandText = commandText;
    }
}
