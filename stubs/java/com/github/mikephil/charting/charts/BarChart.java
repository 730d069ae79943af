// Plain stand-in for MPAndroidChart's BarChart (the library is not served by any registry):
// a View that holds its data and draws one plain bar per entry, measured from zero; a tap on a
// bar highlights it and tells the listener, a tap on the highlighted bar or beside the bars
// clears the highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {

    private BarData data;
    /**
     * Unlike the library, the axes here only hold settings. No labels or grid lines are drawn, and
     * only the left axis's zero line is read.
     */
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend and description are kept but never drawn, whereas the library draws both.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener selectionListener;
    private boolean drawBorders = false;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    /**
     * These flags are stored only. This view neither drags nor zooms, while the library's chart
     * does both by default.
     */
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    /** Index of the highlighted entry in the first data set, or -1. */
    private int highlighted = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        this.highlighted = -1;
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    private BarDataSet firstSet() {
        if (data == null || data.getDataSetCount() == 0)
            return null;
        return data.getDataSetByIndex(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0)
            return;
        float left = getPaddingLeft();
        float top = getPaddingTop();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, left + w, top + h, paint);
        }

        // Only the first data set is drawn. The library draws every set in the data.
        BarDataSet set = firstSet();
        if (set != null && set.getEntryCount() > 0) {
            float min = Math.min(0, set.getYMin());
            float max = Math.max(0, set.getYMax());
            float range = max - min;
            if (range == 0)
                range = 1;
            float zeroY = top + h * (max / range);
            float slot = (float) w / set.getEntryCount();
            float gap = slot * 0.15f;
            paint.setTextSize(Math.max(10, Math.min(slot * 0.4f, 24)));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float barTop = top + h * ((max - Math.max(0, e.getY())) / range);
                float barBottom = top + h * ((max - Math.min(0, e.getY())) / range);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(i == highlighted ? set.getHighLightColor() : set.getColor());
                canvas.drawRect(left + i * slot + gap, barTop, left + (i + 1) * slot - gap, barBottom, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    float textY = drawValueAboveBar ? barTop - 2 : barTop + paint.getTextSize();
                    canvas.drawText(String.valueOf((int) e.getY()), left + (i + 0.5f) * slot, textY, paint);
                }
            }
            if (axisLeft.isDrawZeroLineEnabled()) {
                paint.setColor(axisLeft.getZeroLineColor());
                paint.setStrokeWidth(1);
                canvas.drawLine(left, zeroY, left + w, zeroY, paint);
            }
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, left + w, top + h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getAction() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(event);

        BarDataSet set = firstSet();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int index = -1;
        if (set != null && set.getEntryCount() > 0 && w > 0) {
            index = (int) ((event.getX() - getPaddingLeft()) / ((float) w / set.getEntryCount()));
            if (index < 0 || index >= set.getEntryCount())
                index = -1;
        }
        if (index == -1 || index == highlighted) {
            highlighted = -1;
            invalidate();
            if (selectionListener != null)
                selectionListener.onNothingSelected();
        } else {
            highlighted = index;
            invalidate();
            BarEntry e = set.getEntryForIndex(index);
            if (selectionListener != null)
                selectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), 0));
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
