/*
 * Plain holder that ties an ActivityBase to an AlertDialog and a string array. It has no behaviour
 * and keeps the array reference it is given.
 */
package ru.calbeto.taxi.driver.activity;

class DialogHolder {
    final ActivityBase activity;
    String[] items;
    android.support.v7.app.AlertDialog dialog;

    public DialogHolder(ActivityBase activityBase, android.support.v7.app.AlertDialog rVar, String[] strArr) {
        this.activity = activityBase;
        this.dialog = rVar;
        this.items = strArr;
    }
}
