/*
 * Builds a popup titled with the order id, whose body is a fixed phrase followed by that id.
 */
package ru.calbeto.taxi.driver.messages;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.commands.PopupMessageFragment;

/**
 * Tells the driver that the order is paid cashless; the controller lets the next payment command
 * through once this was shown.
 */
public final class CashlessPaymentMessage extends Message2 {

    String orderId;
    String text;

    public CashlessPaymentMessage(String orderId) {
        this.orderId = orderId;
        // For example, order "123" gives "Безналичная оплата заказа 123"; because this is plain
        // string concatenation, a null id shows as "null".
        this.text = "Безналичная оплата заказа " + orderId;
    }

    @Override
    public BaseFragment getItem() {
        PopupMessageFragment pmf = new PopupMessageFragment();
        pmf.setTitleAndMessage(orderId, text);
        return pmf;
    }

    /**
     * Same as the popup's message, which its close button sends with event 67.
     */
    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

}
