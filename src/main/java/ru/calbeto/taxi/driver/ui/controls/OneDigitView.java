/*
 * A TextView styled as white bold monospace on black, showing 0 once built. The setters keep
 * currentDigit and currentSymbol in line with the shown text: setting a digit clears the symbol,
 * while setting a symbol keeps the last digit stored.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of a DigitsView: shows a single digit or a separator symbol such as ":".
 */
public class OneDigitView extends TextView {

    int currentDigit;
    String currentSymbol;

    public OneDigitView(Context context) {
        super(context);
        init();
    }

    public OneDigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        setCurrentDigit(0);
    }

    public void setCurrentDigit(int digit) {
        currentDigit = digit;
        currentSymbol = null;
        // Any int is accepted, so 12 shows as two characters in one cell.
        setText(String.valueOf(digit));
    }

    public void setCurrentSymbol(String symbol) {
        currentSymbol = symbol;
        setText(symbol);
    }
}
