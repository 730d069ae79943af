/*
 * Holds width, height, caption and hint for a grid item; DEFAULT_SPAN and MAX_SPAN are static but
 * not final, so a change to them affects every user.
 */
package ru.calbeto.taxi.driver.app;

public class GridSettings {
    public static int DEFAULT_SPAN = 3;
    public static int MAX_SPAN = 4;
    public int width;
    public int height;
    public String caption;
    public String hint;

    public GridSettings(int width, int height, String caption, String hint) {
        this.width = width;
        this.height = height;
        this.caption = caption;
        this.hint = hint;
    }
}
