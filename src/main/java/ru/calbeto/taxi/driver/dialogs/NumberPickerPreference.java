/*
 * Stores an integer preference chosen with a seek bar in a dialog. The bar runs from 0 to max
 * minus min, and each position is shifted by min. With min 5 and max 20 the bar has 15 steps, and
 * position 3 means 8. currentValue follows the bar as it moves, and only a positive button click
 * persists it and notifies the change listener. initialValue sets where the bar starts when the
 * dialog is built or bound.
 */
package ru.calbeto.taxi.driver.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{

	private SeekBar seekBar;
	private TextView valueView;
	private TextView messageView;

	private int initialValue = 0;

	private Context context;

	private String dialogMessage;
	private String suffix;
	private int defaultValue;
	private int minValue;
	private int maxValue;

	private int currentValue = 0;

	/**
	 * The dialog message is read from a string resource when the attribute names one, and as
	 * literal text otherwise. The text attribute becomes a suffix shown after the number.
	 */
	public NumberPickerPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		int dialogMessageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
		dialogMessage = dialogMessageId == 0 ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage") : context
				.getString(dialogMessageId);

		suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

		// The lower bound is the min attribute, as the upper is max; the default is kept at least
		// at it. With neither attribute both are 0.
		minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "min", 0);
		defaultValue = Math.max(minValue, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0));

		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);

	}

	/**
	 * Returns the stored value, or defaultValue when nothing is stored.
	 */
	public int getValue()
	{
		return getPersistedInt(defaultValue);
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		messageView = new TextView(context);
		if(dialogMessage != null)
			messageView.setText(dialogMessage);

		layout.addView(messageView);

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// When the preference does not persist, the bar starts at the initialValue set by
		// onSetInitialValue.
		if(shouldPersist())
			currentValue = initialValue = getPersistedInt(Math.max(minValue, defaultValue));

		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(initialValue - minValue);

		return layout;
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		// Puts the bar back at initialValue each time the dialog view is bound.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(initialValue - minValue);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// if the positive button is clicked, we persist the value
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			if(shouldPersist())
				persistInt(currentValue);
			callChangeListener(currentValue);
		}

		super.onClick(dialog, which);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		String seekValue;
		// This listener alone turns bar positions into values; a set suffix is appended to the
		// shown number.
		currentValue = minValue + value;
		seekValue = String.valueOf(currentValue);
		valueView.setText(suffix == null ? seekValue : seekValue.concat(suffix));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seek)
	{

	}

	/**
	 * When restoring, a preference that does not persist starts at 0. Otherwise the supplied
	 * default object is cast to Integer, so it must be one.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		super.onSetInitialValue(restore, defaultValue);
		int temp = 0;
		if(restore)
			temp = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		else
			temp = (Integer) defaultValue;

		currentValue = initialValue = temp;
	}
}
