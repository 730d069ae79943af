/*
 * Data for WebFragment: the page url plus the ready and cancel callbacks that its buttons run.
 */
package ru.calbeto.taxi.driver.fieldtype;

public class WebItem extends TitledItem {
    public String url;
    WebReadyCallback onReady;
    WebCancelCallback onCancel;

    public WebItem(String title, String message, String url, WebReadyCallback onReady, WebCancelCallback onCancel) {
        super(title, message);
        this.url = url;
        this.onReady = onReady;
        this.onCancel = onCancel;
    }
}
