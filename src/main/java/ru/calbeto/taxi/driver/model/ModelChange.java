/*
 * An immutable pair of application states taken at a transition; either field is null if the
 * caller passed null.
 */
package ru.calbeto.taxi.driver.model;

import ru.calbeto.taxi.driver.states.AppState;

/**
 * Payload of event 12: the state the service left and the one it entered.
 */
public final class ModelChange {
    public final AppState oldModel;
    public final AppState newModel;

    public ModelChange(AppState oldModel, AppState newModel) {
        this.oldModel = oldModel;
        this.newModel = newModel;
    }
}
