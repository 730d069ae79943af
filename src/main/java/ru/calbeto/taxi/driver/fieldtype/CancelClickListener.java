/*
 * Handles the cancel button by calling the shown item's cancel callback. Any exception is logged
 * and reported, so it does not leave the click handler.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class CancelClickListener implements View.OnClickListener {
  final ValueInputFragment fragment;

  CancelClickListener(ValueInputFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    try {
      fragment.item.cancelCallback.onCancel();
    } catch (Exception e) {
      AppLog.logException(e);
      ErrorReporter.logMessage(e.getMessage());
    }
  }
}
