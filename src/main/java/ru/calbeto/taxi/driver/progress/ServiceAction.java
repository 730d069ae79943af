/*
 * Holds a service prompt of a given kind. setTexts stores the title, message, button texts and a
 * command, puts the app name in place of a placeholder tag, and marks the prompt ready. execute
 * runs the order action chosen by kind. sendResponse sends message 65 with the data if setData was
 * called, otherwise message 64.
 */
package ru.calbeto.taxi.driver.progress;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.FormatUtils;

public final class ServiceAction {
    private String title;
    private String message;
    private String command;
    protected boolean ready;
    private boolean hasData;
    private String data;
    private String okText;
    private String cancelText;

    public String getCancelText() {
        return cancelText;
    }

    protected int kind;

    public ServiceAction(int kind) {
        this.kind = kind;
    }

    public void setData(String data) {
        this.ready = true;
        this.hasData = true;
        this.data = data;
    }

    public void setTexts(String title, String message, String okText, String cancelText, String command) {
        String appName = AppAplication.getAppContext().getString(R.string.app_name);

        // The pattern is a regular expression, so the square brackets are escaped to match
        // literally.
        this.title = FormatUtils.replaceIfPresent(title, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName);
        this.message = FormatUtils.replaceIfPresent(message, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName);
        this.okText = FormatUtils.replaceIfPresent(okText, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName);
        this.cancelText = FormatUtils.replaceIfPresent(cancelText, "\\[НАЗВАНИЕ_ПРИЛОЖЕНИЯ\\]", appName);

        this.command = command;
        this.ready = true;
    }

    public void execute() {
        // Kind 1 reloads pending orders, kind 2 resets them, and any other kind does nothing.
        if (kind == 1) {
            ServiceProxy.getInstance().reloadPendingOrders();
        } else if (kind == 2) {
            ServiceProxy.getInstance().resetPendingOrders();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCommand() {
        return command;
    }

    public boolean isReady() {
        return ready;
    }

    public void stopService() {
        ServiceProxy.getInstance().refreshFareState();
    }

    public void sendResponse() {
        MessageSender.send(hasData ? new Message2(65, data) : new Message2(64));

    }
}
