/*
 * Reformats a masked Int or Phone entry on ValueInputFragment as the user types. Each change runs
 * through FormatUtils.applyDigitMask, which returns the formatted text and fills a builder with
 * the bare characters. The fragment's rawValue and formattedValue are kept in step with the text.
 * Writing the formatted text back re-enters afterTextChanged, so a flag makes that nested pass
 * only record the raw value.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.text.Editable;
import android.text.TextWatcher;

import ru.calbeto.taxi.driver.util.FormatUtils;

class PrefixTextWatcher implements TextWatcher {


  /**
   * True while this watcher's own setText call is running, so the nested callback does not format
   * and set the text again.
   */
  private boolean changing;

  final ValueInputFragment parent;

  PrefixTextWatcher(ValueInputFragment parent) {

    this.parent = parent;

    changing = false;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    String vs = s.toString();
    StringBuilder raw = new StringBuilder();
    // The previous formatted and raw values are passed so the mask can be applied against the last
    // state.
    String formatted = FormatUtils.applyDigitMask(vs, parent.item.mask, raw, parent.formattedValue, parent.rawValue);
    String rawVs = raw.toString();

    // Если raw не изменился, а текст стал короче, то мы нажимаем на del
    if (!rawVs.isEmpty() && rawVs.equalsIgnoreCase(parent.rawValue) && parent.formattedValue.length() > vs.length()) {
      rawVs = rawVs.substring(0, rawVs.length() - 1);
    }

    parent.rawValue = rawVs;

    if (!changing) {
      changing = true;
      parent.formattedValue = formatted.toString();
      // setText calls afterTextChanged again before returning. That nested pass sees changing as
      // true, updates rawValue and resets the flag.
      parent.valueEdit.setText(parent.formattedValue);
      // Moves the cursor to the end, since replacing the text would otherwise move it.
      parent.valueEdit.setSelection(parent.valueEdit.getText().length());
    } else {
      changing = false;
    }
  }
}
