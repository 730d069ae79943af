/*
 * An OptionsGroup row of type 6 that carries two labelled click actions and their texts, and
 * offers as its items two ListEntry objects with ids -1 and -2 that hold the primary and secondary
 * text.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;
import android.view.View;

import java.util.Vector;

public class ButtonPairRow extends OptionsGroup {

	public String primaryText;
	public String secondaryText;
	public View.OnClickListener primaryAction;
	public View.OnClickListener secondaryAction;
	public String primaryLabel;
	Vector buttons;

	public ButtonPairRow(String title, String primaryLabel, String primaryText, View.OnClickListener primaryAction,
			String secondaryText, View.OnClickListener secondaryAction) {
		
		super(0, (byte) 0, 0, title, null, "", null, null, 0, null, false);
		this.type = 6;
		this.primaryText = primaryText;
		this.primaryLabel = primaryLabel;
		this.secondaryText = secondaryText;
		this.primaryAction = primaryAction;
		this.secondaryAction = secondaryAction;
		this.buttons = new Vector();
		buttons.add(new ListEntry(-1, primaryText, 0));
		buttons.add(new ListEntry(-2, secondaryText, 0));
	}

	@Override
	public Vector loadItems(Context context) {
		return this.buttons;
	}

}
