/*
 * A ListEntry adding a price change sign and text that HighlightPagedAdapter shows as a price
 * label.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import ru.calbeto.taxi.driver.ui.ListEntry;

public final class ExtraPriceItem extends ListEntry
{
    public int priceChange;
    public String priceText;

    public ExtraPriceItem(int id, int kind, String text, String hint, int order)
    {
        super(id, kind, text, hint, order);
    }
}
