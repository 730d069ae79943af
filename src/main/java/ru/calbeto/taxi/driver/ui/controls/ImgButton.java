/*
 * Stacks an ImageView above a TextView in a vertical, centred, clickable LinearLayout. Both
 * constructors run the same init. The icon starts hidden, so a button that only gets setText shows
 * just its caption.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an icon above a caption. A drawable of 0 hides the icon.
 */
public class ImgButton extends LinearLayout {

    ImageView imageView;
    TextView textView;

    public ImgButton(Context context) {
        super(context);
        init(context);
    }

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        imageView = new ImageView(context);
        // Hidden until setDrawable receives a non-zero id, so no empty space sits above the
        // caption.
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setDrawable(int resId) {
        // Zero hides the view but leaves its previous image in place; a later non-zero id replaces
        // that image.
        if (resId == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
