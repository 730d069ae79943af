/*
 * A TextView that, when inflated from XML, loads a font named by its custom attribute through the
 * shared FontCache, and that requests a new layout after every text change.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FontCache;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        Typeface customFont;
        // Font loading is skipped in the layout editor preview, where isInEditMode() is true, so
        // the preview uses the default typeface.
        if (isInEditMode())
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
        // Index 0 is the first attribute of the CustomTextView styleable; its string is taken as
        // the font file name.
        String customFontFileName = typedArray.getString(0);

        if (!FormatUtils.isBlankString(customFontFileName)) {
            FontCache tc = FontCache.getInstance();
            customFont = tc.getTypeface(context, customFontFileName);
            // A null typeface from the cache leaves the inherited font in place.
            if(customFont!=null)
                setTypeface(customFont);
        }
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        super.setText(text, type);
        // Each text change is followed by a new measure and layout pass.
        requestLayout();
    }

}
