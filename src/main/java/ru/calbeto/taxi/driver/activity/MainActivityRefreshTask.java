/*
 * Runnable that asks the main activity to show its battery optimization dialog whenever it is run.
 */
package ru.calbeto.taxi.driver.activity;

class MainActivityRefreshTask implements Runnable {

    final MainActivity activity;

    MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showBatteryOptimizationDialog();
    }

}
