/*
 * Runnable that reloads the contact list by calling loadContacts on the activity, on whichever
 * thread runs it.
 */
package ru.calbeto.taxi.driver.activity;

class ContactSelectorRefreshTask implements Runnable {

    final ActivityContactSelectorBase activity;

    ContactSelectorRefreshTask(ActivityContactSelectorBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadContacts();
    }
}
