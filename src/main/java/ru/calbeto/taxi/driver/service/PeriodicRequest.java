/*
 * A PeriodicTask that, until cancel() is called, stays due and on each run sends an IdNameRequest
 * built from type and text through the service's asynchronous send, reporting its interval in
 * milliseconds.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.packet2.IdNameRequest;

class PeriodicRequest implements PeriodicTask{
	final TaxiService service;
	public long id;
	public int type;
	public int periodMs;
	String text;
	boolean done;
	
	public PeriodicRequest(TaxiService service, long _id, int _type, int _periodSec, String _text){
		this.service = service;
		this.id = _id;
		this.type = _type;
		// Seconds become milliseconds here; 30 gives 30000, and periods above 2147483 seconds
		// overflow int.
		this.periodMs = _periodSec*1000;
		this.text = _text;
	}
	
	public void cancel(){
		this.done = true;
	}
	
	@Override
	public void execute() {
		service.sendPacketAsync(new IdNameRequest(type, text), false);
	}

	@Override
	public boolean isCancelled() {
		return done;
	}

	@Override
	public boolean isDue() {
		return !done;
	}
	
	@Override
	public int getInterval(){
		return periodMs;
	}
	
	
}
