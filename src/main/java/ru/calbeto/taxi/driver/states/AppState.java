/*
 * Base for application states: each has a kind byte and a list of screens guarded by stateLock,
 * and closing triggers every screen that can listen. Subclasses supply createScreen and may
 * override close, matchesTypes and getType.
 */
package ru.calbeto.taxi.driver.states;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.util.AppLog;

public abstract class AppState {
	protected byte kind;
	protected Object stateLock = new Object();
	protected Vector screens = new Vector();
	protected LogListener owner;
	
	public AppState (LogListener owner) {
		this.owner = owner;
	}
	
	public abstract ListItemBase createScreen();
	
	public void close (AppState nextState) {
		if (DefaultValues.isDisabled())
			AppLog.logInfo("AppState.DoClosing: " + getClass().toString());
		notifyScreens();
	}
	
	public boolean matchesTypes (Vector types) {
		// A null or empty list matches every state; otherwise contains compares by equals against
		// a boxed Byte, so the elements must be Byte values.
		return types == null || types.size() == 0 || types.contains(getType());
	}
	
	public final byte getKind() { 
		return kind; 
	}	
	
	protected byte getType() {
		return 0;
	}
	
	// Возвращает текущий экран, относящийся к данному состоянию или создает новый экран, если экраны отсутствуют
	public ListItemBase getCurrentScreen() {
		synchronized (stateLock) {
			// The result of createScreen is returned without being added to screens, so each call
			// creates again unless the subclass caches it.
			if (screens == null || screens.size() == 0)
				return createScreen();
			return ((ListItemBase)screens.lastElement());
		}
	}
	
	public final void notifyScreens() {
		synchronized (stateLock) {
			if (screens != null)
				for (Iterator itr = screens.iterator(); itr.hasNext(); ) {
					ListItemBase screen = (ListItemBase)itr.next();
					if (screen instanceof TriggerListener)
						((TriggerListener)screen).onTrigger();
				}
		}
	}
}
