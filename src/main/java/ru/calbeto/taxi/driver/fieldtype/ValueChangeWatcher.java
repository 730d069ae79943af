/*
 * Acts only in afterTextChanged, so rawValue receives the whole resulting text once per edit
 * rather than the partial states in between.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.text.Editable;
import android.text.TextWatcher;

import ru.calbeto.taxi.driver.util.FormatUtils;

/**
 * Keeps the fragment's rawValue equal to the typed text when the field has no mask; masked fields
 * are kept by PrefixTextWatcher.
 */
class ValueChangeWatcher implements TextWatcher {

  final ValueInputFragment parent;

  ValueChangeWatcher(ValueInputFragment parent) {
    this.parent = parent;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // With a non-blank mask, rawValue is left untouched here, so for masked fields the shown text
    // and rawValue can differ.
    if (FormatUtils.isBlankString(parent.item.mask)) {
      parent.rawValue = s.toString();
    }
  }
}
