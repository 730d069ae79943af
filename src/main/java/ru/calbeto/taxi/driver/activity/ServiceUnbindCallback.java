/*
 * Task that shuts down the taxi service, unbinds the main activity from it and finishes the
 * activity.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.callback.Task;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ServiceUnbindCallback implements Task {

    final MainActivity activity;

    ServiceUnbindCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            // The steps run in order; if one throws, the rest are skipped and the error is shown
            // to the user. The activity itself is the service connection passed to unbindService.
            activity.taxiService.shutdown();
            activity.taxiService = null;
            activity.unbindService(activity);
            activity.serviceBound = false;
            activity.finish();
        } catch (Exception ex) {
            ErrorReporter.showError(activity, ex);
        }
    }

}
