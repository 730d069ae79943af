/*
 * Adds no behaviour to AutoCompleteTextView. The three constructors match the platform's, so the
 * view can be built in code or inflated from XML, which uses the Context and AttributeSet form.
 */
package ru.calbeto.utils.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Поле ввода с подсказками для разметки addr_selector.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
