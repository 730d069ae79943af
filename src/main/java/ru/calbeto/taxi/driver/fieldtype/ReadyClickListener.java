/*
 * Finishes value entry when the ready button is clicked. It settles the raw value, saves it under
 * the item's preference key if one is set, and passes it to the item's value callback. Any
 * exception is logged and reported instead of leaving the click handler.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;

class ReadyClickListener implements View.OnClickListener {
  final ValueInputFragment fragment;

  ReadyClickListener(ValueInputFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    try {
      // Without a mask, the typed text is taken as the value. With a mask, the value already kept
      // in rawValue is used.
      if (FormatUtils.isBlankString(fragment.item.mask)) {
        fragment.rawValue = fragment.valueEdit.getText().toString();
      }

      if (!FormatUtils.isBlankString(fragment.item.preferenceKey)) {
        // commit writes synchronously, so the preference is stored before the value callback runs.
        fragment.prefs.edit()
            .putString(fragment.item.preferenceKey, fragment.rawValue)
            .commit();
      }

      fragment.item.valueCallback.onValue(fragment.rawValue);
    } catch (Exception e) {
      AppLog.logException(e);
      ErrorReporter.logMessage(e.getMessage());
    }
  }
}
