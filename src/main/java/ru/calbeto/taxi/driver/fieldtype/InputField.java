/*
 * Describes one value to be entered on a ValueInputFragment: caption, hint, starting value, type,
 * an optional prefix and digit mask, an optional preference key for saving the result, and the
 * callbacks run on ready and cancel.
 */
package ru.calbeto.taxi.driver.fieldtype;

public class InputField extends TitledItem {

  public String caption;

  public String hint;

  public String value;

  public String preferenceKey;

  public FieldType type;

  public String prefix;

  public String mask;

  /**
   * Package-private, so it is invoked from this package, as ReadyClickListener does on the ready
   * click.
   */
  ValueCallback valueCallback;

  CancelCallback2 cancelCallback;

  public InputField(
      String caption,
      String id,
      String name,
      String hint,
      FieldType type,
      String value,
      String preferenceKey,
      String prefix,
      String mask,
      ValueCallback valueCallback,
      CancelCallback2 cancelCallback
  ){
    super(id, name);
    this.caption = caption;
    this.hint = hint;
    this.value = value;
    this.preferenceKey = preferenceKey;
    this.type = type;
    this.prefix = prefix;
    this.mask = mask;
    this.valueCallback = valueCallback;
    this.cancelCallback = cancelCallback;
  }
}
