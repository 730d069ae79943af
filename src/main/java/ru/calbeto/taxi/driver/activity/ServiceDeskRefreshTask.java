/*
 * Runnable that reloads the service desk categories and logs any exception instead of letting it
 * escape to whatever runs the task.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.AppLog;

class ServiceDeskRefreshTask implements Runnable {

    final SeviceDeskActivity activity;

    ServiceDeskRefreshTask(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.loadCategories();
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

}
