/*
 * Periodic monitor whose check updates a time-of-day zone state, asks the GPS listener to resend a
 * stale position, sends GPS through the host, refreshes stale tables, and reconnects the host when
 * it is disconnected and not busy. Each step after the zone check sits in its own try block, so
 * one failure does not skip the rest. Zone changes and connection calls all go through the
 * MonitorHost passed in.
 */
package ru.calbeto.taxi.driver.app;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.DateFields;

public class TerminalMonitor extends ru.calbeto.messaging.TerminalMonitor {
	long lastAlertTime= 0;
	
	public TerminalMonitor(int interval, MonitorHost group) {
		super(interval, group);
		
		host= group;
	}
	
	/**
	 * This initializer runs before the constructor body, so host is null while the superclass
	 * constructor runs and holds group only afterwards.
	 */
	MonitorHost host= null;
	
	short lastMinute; 
	short lastHour;
	long lastCheckTime;
	
	int zoneState= 0;
	
	protected final void checkZone() {
		if(!DriverSettings.getInstance().featureEnabled) {
			return;
		}		
		
		long w= DriverSettings.getInstance().getCorrectedTime();		
		
		// The body runs at most once per 60000 ms of corrected time. lastHour and lastMinute keep
		// the f[2] and f[1] values from the previous run, so each test below detects a crossing
		// since then.
		if(w - lastCheckTime > 1000 * 60){
			lastCheckTime= w;

			
			int[] f= DateFields.toDateFields(w);
			
			// Enter is tested first and wins when both tests hold. Example: alphaChannel is 22 and
			// redChannel is 30. The previous run saw f[2]=22, f[1]=29 and this one sees 22, 31.
			// The second clause holds, so onEnterZone fires unless zoneState is already 2.
			if(
				(f[2] > DriverSettings.getInstance().alphaChannel) && (lastHour < DriverSettings.getInstance().alphaChannel) 
				|| 
				((f[2] == DriverSettings.getInstance().alphaChannel) && (lastMinute <= DriverSettings.getInstance().redChannel) && (f[1] >= DriverSettings.getInstance().redChannel))
			) {
				
		        if(zoneState != 2) {
		        	onEnterZone();
		        }
				
		        zoneState= 2;
			}			
			else if(
				(f[2] > DriverSettings.getInstance().greenChannel) && (lastHour < DriverSettings.getInstance().greenChannel) 
				|| 
				((f[2] == DriverSettings.getInstance().greenChannel) && (lastMinute <= DriverSettings.getInstance().blueChannel) && (f[1] >= DriverSettings.getInstance().blueChannel))
			) {
				
		        if(zoneState != 1) {
		        	onLeaveZone();
		        }
		        
		        zoneState= 1;
			}
			
			lastHour= (short)f[2];
			lastMinute= (short)f[1];
		}				
	}	
	
	
	 
	void onEnterZone() {
		host.enterZone();
	}	
	
	void onLeaveZone() {
		host.leaveZone();
	}	
	
	@Override
	protected void check() {
		if (DefaultValues.isDisabled()) {
			AppLog.logVerbose("Сработал монитор терминала...");
		}
		
		checkZone();
		
		try {
			ru.calbeto.location.GpsListener.getInstance().resendStalePosition();
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка при проверке корректности GPS приёмника (из монитора)", e);
		}
		
		try {
			host.sendGps();
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка при отправке GPS данных на сервер (из монитора)", e);
		}

		try {
			ru.calbeto.taxi.driver.model.TableStorage.getInstance().refreshIfStale();
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка при проверке запрошенных таблиц (из монитора)", e);
		}
		
		// reconnect when idle, retrying no more often than every 5 seconds
		if( (!host.isConnected()) && (!host.isBusy())) {
			// lastAlertTime is 0 while no reconnect is pending. The first idle, disconnected check
			// connects at once. Later checks reset and reconnect only once more than 5000 ms have
			// passed, and Math.abs makes a clock set back by that much count too. Being connected
			// or busy clears it to 0.
			if(lastAlertTime == 0) {
				lastAlertTime= System.currentTimeMillis();
				
				host.connect();
			}
			else {
				if(Math.abs(System.currentTimeMillis() - lastAlertTime) > 1000 * 5) {
					host.resetConnection();
					
					lastAlertTime= System.currentTimeMillis();
					
					host.connect();
				}
			}
		}
		else {
			if(lastAlertTime != 0) {
				lastAlertTime= 0;
			}
		}
	}

}
