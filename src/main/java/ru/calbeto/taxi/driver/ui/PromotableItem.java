/*
 * Exposes an item's kind code and whether it is promoted.
 */
package ru.calbeto.taxi.driver.ui;

public interface PromotableItem {
    int getKind();

    boolean isPromoted();
}
