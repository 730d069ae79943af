/*
 * Holds a contact's name and phone for the contact selector. hashCode follows the phone when it is
 * not blank and falls back to identity otherwise. equals is not overridden, so lookups such as
 * Vector.contains compare entries by identity.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.FormatUtils;

final class ContactEntry {

    final ActivityContactSelectorBase selector;
    String name;
    String phone;

    public ContactEntry(ActivityContactSelectorBase selector, String name, String phone) {
        this.selector = selector;
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int hashCode() {
        if(FormatUtils.isBlankString(phone)) {
            return super.hashCode();
        }
        return phone.hashCode();
    }
}
