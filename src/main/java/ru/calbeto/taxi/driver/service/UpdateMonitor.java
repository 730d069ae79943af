/*
 * A PeriodicTask that is never cancelled and always due, and on each run shows the service's
 * update-failure error text, reporting any exception through ErrorReporter.reportError.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class UpdateMonitor implements PeriodicTask {
	final TaxiService service;
	public boolean active;
	
	UpdateMonitor(TaxiService service){
		this.service = service;
		active = false;
	}
	
	@Override
	public void execute() {
		try {
			service.showError(service.getString(R.string.updating_fail));
		} catch (Exception e) {
			ErrorReporter.reportError("Ошибка при работе мониторинга обновления", e);
		}
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDue() {
		return true;
	}
	
	@Override
	public int getInterval(){
		// 60000 ms, one minute between runs.
		return 60000;
	}
	
}
