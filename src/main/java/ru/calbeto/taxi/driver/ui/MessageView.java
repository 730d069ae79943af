/*
 * A hidden OptionsGroup of type 15 that carries one message's order id (-1 for none), comment,
 * note, image bytes and a result that starts as Skip.
 */
package ru.calbeto.taxi.driver.ui;

public final class MessageView extends OptionsGroup
{
    public int orderId = -1;
    public String comment = "";
    public String note = "";
    public byte[] imageData = null;
    public ResultCode result = ResultCode.Skip;

    public MessageView(String subject)
    {
        super(false, -15, subject, null, null, 0, null, null, "", 0, (short) 0, 0, (short) 0, 0, false, false, (byte) 0);
        type = 15;
        visible = false;
    }
}
