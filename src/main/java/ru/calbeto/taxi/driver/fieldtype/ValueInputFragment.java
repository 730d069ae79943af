/*
 * Shows a single-field entry screen for an InputField. The item must be supplied through setItem
 * before the view is created. The screen shows the caption, an optional prefix outside the edit
 * box, and the item's value with that prefix removed. Masked Int and Phone fields get a
 * PrefixTextWatcher that keeps rawValue and formattedValue in step with the text. The ready and
 * cancel buttons go to the item's callbacks through ReadyClickListener and CancelClickListener.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class ValueInputFragment extends BaseFormFragment {

  InputField item;

  EditText valueEdit;

  TextView prefixView;

  View prefixContainer;

  View readyButton;

  /**
   * Value without mask formatting, which is what ReadyClickListener saves and passes on. It starts
   * empty.
   */
  String rawValue = "";

  /**
   * Text last shown after masking. PrefixTextWatcher compares its length with the new text to
   * detect deletions.
   */
  String formattedValue = "";

  public void setItem(InputField item) {
    this.item = item;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame__self_register__value_with_caption_v2, container, false);

    // Uses item, so setItem must be called before the view is created.
    bindItem(view, item);

    valueEdit = (EditText) view.findViewById(R.id.etValue);

    prefixContainer = view.findViewById(R.id.prefix);
    prefixView = (TextView) view.findViewById(R.id.tvPrefix);

    if (FormatUtils.isBlankString(item.prefix)) {
      prefixContainer.setVisibility(View.GONE);
      prefixView.setText("");
    } else {
      prefixContainer.setVisibility(View.VISIBLE);
      prefixView.setText(item.prefix);
    }

    // Only Phone and Int change the keyboard; other types keep the layout's input type.
    switch (item.type) {
      case Phone:
        valueEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        break;
      case Int:
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        break;
    }

    valueEdit.setHint(item.hint);

    valueEdit.addTextChangedListener(new ValueChangeWatcher(this));

    String value = item.value;

    // The prefix is shown separately, so it is removed from the stored value. With prefix "x", the
    // value "x42" becomes "42"; a value that does not start with the prefix is kept whole.
    if (!FormatUtils.isBlankString(item.prefix) && !FormatUtils.isBlankString(value)) {
      if (value.startsWith(item.prefix)) {
        value = value.substring(item.prefix.length());
      }
    }

    // Added before setText below, so the starting value is already masked and rawValue filled when
    // the screen appears.
    if (!FormatUtils.isBlankString(item.mask) && (item.type == FieldType.Int || item.type == FieldType.Phone)) {
      valueEdit.addTextChangedListener(new PrefixTextWatcher(this));
    }

    valueEdit.setText(value);

    TextView caption = (TextView) view.findViewById(R.id.tvCaption);
    caption.setText(item.caption);

    View cancelButton = view.findViewById(R.id.btnCancel);
    cancelButton.setOnClickListener(new CancelClickListener(this));

    readyButton = view.findViewById(R.id.btnReady);
    readyButton.setOnClickListener(new ReadyClickListener(this));

    return view;
  }

  @Override
  public void onResume() {
    // Puts focus in the edit box each time the screen resumes. This is skipped if the view was
    // never created.
    if (valueEdit != null) {
      valueEdit.requestFocus();
    }
    super.onResume();
  }
}
