/*
 * Order entry holding just an integer point pair, with all OrderInfo text and numbers left empty
 * or zero; it becomes an IntPairItem.
 */
package ru.calbeto.taxi.driver.ui;

public class LocationInfo extends OrderInfo {
    public int pointX;
    public int pointY;

    public LocationInfo(int x, int y) {
        super("", "", 0, 0, 0, "", 0);
        this.pointX = x;
        this.pointY = y;
    }

    @Override
    public ListItem2 toOrder() {
        return new IntPairItem(this.pointX, this.pointY);
    }
}
