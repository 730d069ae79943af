/*
 * Runs the owning OrderJournal's saveNow on a separate thread and reports any Throwable through
 * ErrorReporter, so nothing escapes run.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class CheckAndSendThread extends Thread {
	  final OrderJournal sender;

	  CheckAndSendThread(OrderJournal owner){
		  sender= owner;
	  }
	  
	  @Override
	  public void run() {
			try {
				sender.saveNow();
			} catch (Throwable e1) {
				ErrorReporter.reportError("CheckAndSendAsync", e1);
			}
	  }
}
