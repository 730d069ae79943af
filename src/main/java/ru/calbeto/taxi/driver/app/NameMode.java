/*
 * Says how a place's short name and full name are used when choosing what to display.
 */
package ru.calbeto.taxi.driver.app;

public enum NameMode {
    Default,
    Name,
    FullName,
    Name_FullName
}
