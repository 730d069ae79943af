/*
 * Order entry carrying only a title, an info line and a flag; it becomes a FlagItem and leaves the
 * numeric order fields at zero.
 */
package ru.calbeto.taxi.driver.ui;

public class FlagInfo extends OrderInfo {
    public boolean flagged;

    public FlagInfo(String title, String info, boolean flagged) {
        super(title, info, 0, 0, 0, "", 0);
        this.flagged = flagged;
    }

    @Override
    public ListItem2 toOrder() {
        return new FlagItem(this.title, this.address, this.flagged);
    }
}
