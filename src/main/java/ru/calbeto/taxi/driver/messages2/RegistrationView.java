/*
 * Base of all registration screens sent by the server. fromJson maps the view_type string to a
 * ViewType and calls the matching subclass constructor. That constructor reads the shared header
 * (process, step, button ids and texts, uid, caption), defaulting each to 0 or empty, then hands
 * the info object to the subclass's parseInfo. Any JSON error makes fromJson return null.
 */
package ru.calbeto.taxi.driver.messages2;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;

public abstract class RegistrationView {
    int process;
    int step;
    int successId;
    int cancelId;
    String uid;
    String caption;
    String successText;
    String cancelText;

    ViewType viewType;

    /**
     * parseInfo runs inside this constructor, before subclass field initialisers, so subclasses
     * must set their fields in parseInfo rather than in declarations.
     */
    protected RegistrationView(ViewType viewType, JSONObject data) throws JSONException {
        this.viewType = viewType;
        this.cancelId = 0;
        this.successId = 0;
        this.step = 0;
        this.process = 0;
        this.cancelText = "";
        this.successText = "";
        this.caption = "";
        this.uid = "";

        if (data.has("process")) {
            process = data.getInt("process");
        }

        if (data.has("step")) {
            step = data.getInt("step");
        }

        if (data.has("success_id")) {
            successId = data.getInt("success_id");
        }

        if (data.has("cancel_id")) {
            cancelId = data.getInt("cancel_id");
        }

        if (data.has("uid")) {
            uid = data.getString("uid");
        }

        if (data.has("caption")) {
            caption = data.getString("caption");
        }

        if (data.has("success")) {
            successText = data.getString("success");
        }

        if (data.has("cancel")) {
            cancelText = data.getString("cancel");
        }

        // info is required; without it the constructor throws and fromJson returns null.
        parseInfo(data.getJSONObject("info"));
    }

    public static final RegistrationView fromJson(JSONObject data) {
        try {
            String rawType = data.getString("view_type");
            ViewType type = null;

            // Matching is case-insensitive, so "Photo" maps to photo; an unknown string leaves
            // type null and the method returns null.
            if (rawType.equalsIgnoreCase("field")) {
                type = ViewType.singleField;
            } else if (rawType.equalsIgnoreCase("list")) {
                type = ViewType.fieldsList;
            } else if (rawType.equalsIgnoreCase("text")) {
                type = ViewType.textMessage;
            } else if (rawType.equalsIgnoreCase("web")) {
                type = ViewType.web;
            } else if (rawType.equalsIgnoreCase("photo")) {
                type = ViewType.photo;
            }

            if (type != null) {
                switch (type) {
                    case singleField:
                        return new SingleFieldView(data);
                    case fieldsList:
                        return new FieldsListView(data);
                    case textMessage:
                        return new TextMessage(data);
                    case web:
                        return new WebMessage(data);
                    case photo:
                        return new PhotoView(data);
                }
            }
        } catch (JSONException E) {
            AppLog.logException(E);
        }

        return null;
    }

    public ViewType getViewType() {
        return viewType;
    }

    protected abstract void parseInfo(JSONObject info) throws JSONException;

    public int getProcess() {
        return process;
    }

    public int getStep() {
        return step;
    }

    public int getSuccessId() {
        return successId;
    }

    public int getCancelId() {
        return cancelId;
    }

    public String getUid() {
        return uid;
    }

    public String getCaption() {
        return caption;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getCancelText() {
        return cancelText;
    }
}
