/*
 * A point pair with a label, status and route, turned into a DetailItem.
 */
package ru.calbeto.taxi.driver.ui;

public class NamedLocationInfo extends LocationInfo {
    public String label;

    public NamedLocationInfo(int x, String label, int y, int status, String route) {
        // The parent passes status 0 and an empty route, so both are overwritten here after super
        // returns.
        super(x, y);
        this.label = label;
        this.status = status;
        this.route = route;
    }

    @Override
    public ListItem2 toOrder() {
        return new DetailItem(this.pointX, this.label, this.pointY, this.status, this.route);
    }
}
