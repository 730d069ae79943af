/*
 * Host callback that runs a session request yielding a Row and shows progress.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.model.Row;

public interface SessionCallback {
	
	public Row requestSession(int sessionId, String requestCommand, int requestErrorTextId);

	public void setProgress(int separatorResId, int drawableResId);

}
