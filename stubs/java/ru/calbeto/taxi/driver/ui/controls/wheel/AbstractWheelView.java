// Plain stand-in for the spinner-wheel widget this app repackaged (not served by any registry):
// shows the current item with its neighbours above and below; a tap above the middle goes to
// the previous item, a tap below it to the next one.
package ru.calbeto.taxi.driver.ui.controls.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.calbeto.taxi.driver.ui.controls.wheel.adapter.ArrayWheelAdapter;

/**
 * Asks for a height of three 40 dp rows, which is 120 px at density 1 if resolveSize allows it. It
 * draws the current title in black between grey neighbours, with two dividing lines. A tap on the
 * middle row only performs a click and does not move the wheel.
 */
public class AbstractWheelView extends AbstractWheel {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractWheelView(Context context) {
        super(context);
    }

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int wanted = (int) (3 * 40 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayWheelAdapter adapter = getViewAdapter();
        if (adapter == null)
            return;
        int count = adapter.getItemsCount();
        float rowHeight = getHeight() / 3f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rowHeight * 0.45f);
        for (int row = -1; row <= 1; row++) {
            int index = getCurrentItem() + row;
            if (index < 0 || index >= count)
                continue;
            CharSequence title = adapter.getTitle(index);
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            float y = rowHeight * (row + 1) + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(title == null ? "" : title.toString(), getWidth() / 2f, y, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, rowHeight, getWidth(), rowHeight, paint);
        canvas.drawLine(0, rowHeight * 2, getWidth(), rowHeight * 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getY() < getHeight() / 3f)
                setCurrentItem(getCurrentItem() - 1);
            else if (event.getY() > getHeight() * 2 / 3f)
                setCurrentItem(getCurrentItem() + 1);
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
