/*
 * Holder with a title, a text and an int icon id, all public and writable.
 */
package ru.calbeto.core.event;

/**
 * Payload of the notification events: title, text and the icon resource.
 */
public class NotificationData {

    public String title;
    public String text;
    public int icon;

    public NotificationData(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }
}
