/*
 * State of kind 1 shown while disconnected: it lazily builds one dialog screen and, on close,
 * tells its listener to disconnect when the next state is absent or of kind 2.
 */
package ru.calbeto.taxi.driver.states;

import android.content.Context;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.BonusRow;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.AppLog;

public class DisconnectState extends AppState {
	public static boolean active;
	Context context;
	OptionsGroup dialog;
	DisconnectListener listener;
	
	public DisconnectState (Context context, DisconnectListener listener, LogListener owner) {
		super(owner);
		kind = 1;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public ListItemBase createScreen() {
		// The dialog is built once and reused on every later call.
		if (dialog != null)
			return dialog;
		dialog = new BonusRow(false, 35, AppAplication.getAppContext().getString(R.string.app_name), null, null, 0, null, null, "", 30 * 60000, (short)74, DriverSettings.getInstance().orderRadius, (short)0, 0, false, false, (byte)0);
		return dialog;
	}

	@Override
	public void close(AppState nextState) {
		try {
			// Exceptions from the listener are logged, not rethrown.
			if (nextState == null || nextState.getKind() == 2)
				listener.onDisconnect();
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка при отключении от сервера", e);
		} finally {
			// Runs in finally so screens are notified even when the listener throws.
			super.close(nextState);
		}
	}
}
