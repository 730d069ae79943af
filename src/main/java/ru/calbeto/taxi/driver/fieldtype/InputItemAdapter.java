/*
 * Builds the rows of a form list from a Vector of FormField objects, choosing a text, checkbox or
 * date row by field type. Each row gets a listener that writes user changes back into the matching
 * FormField: TextItemWatcher, BoolItemListener or DateItemListener. The listener finds its field
 * by the row position, stored as the view id or tag. The listeners read the adapter's items
 * directly, so the Vector the adapter holds is the one that gets updated.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.FormField;
import ru.calbeto.taxi.driver.util.FormatUtils;

class InputItemAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  Context context;
  /**
   * Raw Vector whose elements are cast to FormField everywhere they are read.
   */
  Vector items;

  final FieldsListFragment host;
  final Calendar calendar = Calendar.getInstance();

  /**
   * Today's date when the adapter is created. It is the starting date of every date picker until
   * updateDate sets the field's own date.
   */
  int year = calendar.get(Calendar.YEAR);
  int month = calendar.get(Calendar.MONTH);
  int day = calendar.get(Calendar.DAY_OF_MONTH);

  public InputItemAdapter(FieldsListFragment host, Context context, Vector items) {
    this.host = host;
    inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    this.items = items;
    this.context = context;
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    FormField item = (FormField) items.get(position);
    FieldType type = item.getType();
    switch (type) {
      case Phone:
        return 0;
      case Int:
        return 0;
      case Text:
        return 0;
      case Decimal:
        return 0;
      case Date:
        return 2;
      case Bool:
        return 1;
    }
    return 0;
  }

  public int getViewTypeCount() {
    return 3;
  }

  /**
   * A new row is inflated on every call and convertView is not used, so the holder set as the tag
   * is built afresh each time.
   */
  public View getView(int position, View convertView, ViewGroup parent) {

    // Clears focus from whichever view holds it in the hosting activity, and only when the context
    // is an Activity.
    if (context instanceof Activity) {
      View view = ((Activity) context).getCurrentFocus();
      if (view != null) {
        view.clearFocus();
      }
    }

    int itemViewType = getItemViewType(position);

    FormField item = (FormField) items.get(position);

    ItemViewHolder holder = new ItemViewHolder();

    View vi = null;

    switch (itemViewType) {
      case 0:
          vi = inflater.inflate(R.layout.input_item_string, null);
          holder.caption = (TextView) vi.findViewById(R.id.ii_caption); // заголовок
          holder.editText = (EditText) vi.findViewById(R.id.ii_value);

          FieldType type = item.getType();
          // Only Phone, Int, Text and Decimal reach this case, so the Date and Bool branches here
          // are not taken for rows built by this adapter.
          if (type == FieldType.Phone) {
            holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
          } else if (type == FieldType.Int) {
            holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
          } else if (type == FieldType.Date) {
            holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
          } else if (type == FieldType.Decimal) {
            holder.editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED |
                InputType.TYPE_CLASS_NUMBER);
          } else if (type == FieldType.Bool) {
            holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
          }

          // The watcher finds its field through the EditText's id, which is set to the position
          // further down.
          holder.editText.addTextChangedListener(new TextItemWatcher(this, holder.editText));
        break;
      case 1:
        vi = inflater.inflate(R.layout.input_item_boolean, null);
        holder.caption = ((TextView) vi.findViewById(R.id.ii_caption)); // заголовок
        holder.checkBox = (CheckBox) vi.findViewById(R.id.ii_value); // чекбокс
        // BoolItemListener reads this tag as the list index, so it must be set before setChecked
        // below fires the listener.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener(new BoolItemListener(this));
        break;
      case 2:
        vi = inflater.inflate(R.layout.input_item_date, null);
        holder.caption = ((TextView) vi.findViewById(R.id.ii_caption)); // заголовок
        holder.datePicker = ((DatePicker) vi.findViewById(R.id.ii_value));
        holder.datePicker.setTag(position);
        // Starts at today's date with the change listener attached. The field's own date is
        // applied below by updateDate.
        holder.datePicker.init(year, month, day, new DateItemListener(this));
        break;
      default:
        vi = inflater.inflate(R.layout.input_item__not_supported, null);
        holder.caption = ((TextView) vi.findViewById(R.id.ii_caption)); // заголовок
        break;
    }

    vi.setTag(holder);

    holder.caption.setText(item.getDisplayName()); // заголовок
    // Each row's caption id is set to its position.
    holder.caption.setId(position);

    FieldType type = item.getType();

    // Type decides which holder widget was filled above: editText for text-like types, checkBox
    // for Bool, datePicker for Date.
    if (type == FieldType.Text || type == FieldType.Decimal || type == FieldType.Phone || type == FieldType.Int) {
      // Переключаемся на edit
      holder.editText.setText(item.getValue());
      holder.editText.setId(position);
    } else if (type == FieldType.Bool) {
      // Переключаемся на чекбокс
      holder.checkBox.setChecked(FormField.parseBoolean(item.getValue()));

    } else if (type == FieldType.Date) {
      // Переключаемся на datepicker
      Calendar c = null;
      // An empty value shows today's date, which matches the init date, so the field stays empty
      // until the user picks a date.
      if (FormatUtils.isEmptyString(item.getValue())) {
        c = Calendar.getInstance();
      } else {
        c = FormField.parseDate(item.getValue(), item.getMask());
      }
      // A date different from the init date makes the picker notify DateItemListener, which stores
      // the date back in the field's mask format.
      holder.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    return vi;
  }
}
