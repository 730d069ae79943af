/*
 * Copies the request's receipt type, contact, items and callback into a PopupModel for the popup
 * selector, and passes false as the model's fourth argument.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.messages.model.PopupModel;
import ru.calbeto.taxi.driver.messages.requests.FiscalCheckRequest;

/**
 * Shows a fiscal check request as a popup selector over its receipt items; choosing an item or
 * confirming goes to the request's callback.
 */
public final class FiscalCheckMessage extends PopupSelectorMessage {

    public FiscalCheckMessage(FiscalCheckRequest request) {
        super(new PopupModel(request.getReceiptType(), request.getContact(), request.getItems(), false,
                request.getCallback()));
    }
}
