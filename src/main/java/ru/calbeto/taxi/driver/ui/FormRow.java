/*
 * A form row of type 4 that holds a Vector of TypedValue2 fields. A field whose label ends in "*"
 * is required. isAvailable is false while any required field shows an empty display string, and
 * getHint names the first such field, otherwise falling back to the parent hint. The public
 * constructors build the parent with a ContextTable and with the ids 7 and 50 filtered through
 * AppUtils.validIds. isExcluded reports true only for 50.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.app.AppUtils;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class FormRow extends OptionsGroup {

	final int rowType;

	String text9;

	boolean multiline;
	Vector fields;
	boolean optional;
	public int index;
	public boolean required;
	boolean allowEmpty = false;

	protected FormRow(int type, String dialogTitle, Hashtable extraValues, 
			Vector preselectedOptions, Integer x2, Vector selectedVector) {
		// x2 is unboxed here, so it must not be null. The public constructors pass 0.
		super(type, (byte) 0, 0, dialogTitle, null, "", extraValues, preselectedOptions, x2.intValue(), selectedVector, false);
		rowType = 50;
		this.type = 4;
	}

	public FormRow(Context context, int type, String title, boolean multiline,
			Vector fields, boolean optional) {
		// The parent kind is always -1 here, and the caller's type is kept in index. The title
		// doubles as the dialog title and as the text that getText returns.
		this(-1, title, new ContextTable(context), AppUtils.validIds(new int[] { 7, 50 }), Integer.valueOf(0), null);
		this.text9 = title;
		this.multiline = multiline;
		this.fields = fields;
		this.optional = optional;
		this.index = type;
	}

	public FormRow(Context context, String dialogTitle, boolean multiline,
			Vector fields, boolean required) {
		// Uses index 0. The final flag is stored as optional, not in the public required field.
		this(context, 0, dialogTitle, multiline, fields, required);
	}
	
	public Vector getFields() {
		return fields;
	}

	public boolean isOptional() {
		return optional;
	}

	public final boolean isAllowEmpty() {
		return allowEmpty;
	}

	public Object getFieldValue(Context context, int index) {
		// Casts the element to TypedValue2, so fields must hold only that type. An index out of
		// range throws.
		return ((TypedValue2) fields.elementAt(index)).toDisplayString(context);
	}

	@Override
	public boolean isAvailable(Context context) {
		boolean answer = true;
		Enumeration e = fields.elements();
		while (e.hasMoreElements()) {
			TypedValue2 field = (TypedValue2) e.nextElement();
			// Only labels ending in "*" count, so a field labelled "Phone*" with an empty display
			// string makes the row unavailable. Unlabelled fields are skipped.
			if (!FormatUtils.isEmptyString(field.getLabel())
					&& field.getLabel().endsWith("*")) {
				if (FormatUtils.isEmptyString(field.toDisplayString(context))) {
					answer = false;
					break;
				}
			}
		}
		return answer;
	}

	@Override
	public String getHint(Context context) {
		String answer = "";
		Enumeration e = fields.elements();
		while (e.hasMoreElements()) {
			TypedValue2 field = (TypedValue2) e.nextElement();
			if (!FormatUtils.isEmptyString(field.getLabel())
					&& field.getLabel().endsWith("*")) {
				if (FormatUtils.isEmptyString(field.toDisplayString(context))) {
					// Joins resource string 313, a colon and the label exactly as written, star
					// included.
					answer = ResourceStore.getString(context, (short) 313)+": "+field.getLabel();
					break;
				}
			}
		}
		// The parent hint is used only when every required field is filled.
		if (FormatUtils.isEmptyString(answer)) {
			answer = super.getHint(context);
		}
		return answer;
	}

	@Override
	public boolean isExcluded(int value) {
		return value == rowType;
	}

	@Override
	public String getText() {
		return text9;
	}

	public final void setAllowEmpty(boolean selected) {
		this.allowEmpty = selected;
	}

}
