/*
 * Shows an indicator value as a row of OneDigitView cells between optional prefix and postfix
 * labels, and reacts to TimedIndicator changes. When a container is given, initIndicator inflates
 * the indicator layout into it and keeps the label and row views. setValue grows the row and
 * left-pads the string with zeros so each cell gets one character. onIndicatorChanged runs the
 * indicator's queued actions through handleActions, then applies its sign bit, which recolors
 * every cell black or red. onMeasure derives the height from the cell width and caps it at half
 * the root view.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.ByteIntItem;
import ru.calbeto.taxi.driver.ui.ByteItem;
import ru.calbeto.taxi.driver.ui.IndicatorListener;
import ru.calbeto.taxi.driver.ui.ItemClickListener;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class DigitsView extends TableLayout implements IndicatorListener {

    /**
     * Holds OneDigitView instances in display order; index i shows character i of the padded
     * value.
     */
    private Vector digitViews = new Vector();
    TextView prefixText;
    TextView postfixText;
    TableRow indicatorRow;
    TimedIndicator indicatorData;
    ItemClickListener updateCallback;
    FrameLayout indicatorContainer;
    TaxometerCallbacks controller;
    boolean initialized = false;


    public DigitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicator(null);
    }

    /**
     * The inflated layout must put a OneDigitView at index 0 of the indicator row, because that
     * view is cast and taken as the first digit cell.
     */
    private void initIndicator(FrameLayout container) {
        setClickable(false);
        if(container != null) {
            this.indicatorContainer = container;
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(R.layout.indicator, indicatorContainer, true);
            this.prefixText = (TextView) indicatorContainer.findViewById(R.id.id_ind_pre_text);
            this.indicatorRow = (TableRow) indicatorContainer.findViewById(R.id.id_indicator_row);
            OneDigitView digitView = (OneDigitView) (indicatorRow.getChildAt(0));
            this.digitViews.add(digitView);
            this.postfixText = (TextView) indicatorContainer.findViewById(R.id.id_ind_post_text);
        }
    }

    /**
     * Runs at most once, and only after both labels exist. The flag is set even when indicatorData
     * is null, so in that case both labels are hidden and stay hidden on later calls.
     */
    private void updateTexts()
    {
        if(!initialized && prefixText != null && postfixText != null)
        {
            initialized = true;
            if (indicatorData != null && !FormatUtils.isEmptyString(indicatorData.getTitleText().toString())) {
                prefixText.setVisibility(VISIBLE);
                prefixText.setText(indicatorData.getTitleText());
            } else {
                prefixText.setVisibility(GONE);
            }
            if (indicatorData != null && !FormatUtils.isEmptyString((indicatorData.getSubtitleText().toString()))) {
                postfixText.setVisibility(VISIBLE);
                postfixText.setText(indicatorData.getSubtitleText());
            } else {
                postfixText.setVisibility(View.GONE);
            }
        }
    }

                /**
                 * A new cell takes the color of the current state: black when indicatorData is
                 * null or its current state is 0, otherwise red.
                 */
                void addDigitView() {
                    if(indicatorRow == null) return;
                    Context context = indicatorRow.getContext();
                    OneDigitView digitView = new OneDigitView(context);
                    digitView.setBackgroundColor(indicatorData!=null?(indicatorData.getCurrentState() == 0 ? Color.BLACK : Color.RED):Color.BLACK);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    digitView.setLayoutParams(params);
                    indicatorRow.addView(digitView);
                    digitViews.add(digitView);
                }

    public DigitsView(Context context) {
        super(context);
        initIndicator(null);

    }

    /**
     * Recolors only when the state actually changes, so repeated updates with the same state do
     * not touch the cells.
     */
    protected void applyState(byte state, TimedIndicator indicator)
    {
        if(indicator.getInverted() != state)
        {
            indicator.setInverted(state);
            updateColor(indicator);
        }
    }

    protected void logColor(int extra)
    {
        // The debug line is written only when DefaultValues.isDisabled() returns true.
        if(DefaultValues.isDisabled()) {
            AppLog.logDebug("Задали цвет счётчика: " + extra);
        }
    }

    @Override
    public void onIndicatorChanged(TimedIndicator indicator)
    {
        // The queued actions run first, and the sign bit is applied after them. A state set by
        // action 5 is therefore overridden by the sign bit in the same call.
        handleActions(indicator);
        applyState(indicator.getSignBit(), indicator);
        invalidate();
    }

    protected void resetColors() {
        if (digitViews != null) {
            for (Object digitView1 : digitViews) {
                OneDigitView digitView = (OneDigitView) digitView1;
                digitView.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * An inverted value of 0 paints every cell black; any other value paints them red.
     */
    void updateColor(TimedIndicator indicator) {
        if (indicator.getInverted() == (byte) 0) {
            resetColors();
        } else {
            highlightDigits();
        }
    }

    protected void highlightDigits() {
        if (digitViews != null) {
            for (Object digitView1 : digitViews) {
                OneDigitView digitView = (OneDigitView) digitView1;
                digitView.setBackgroundColor(Color.RED);
            }
        }
    }


    /**
     * Each queued item's value selects an action: 0 does nothing, 1 logs the extra, 2 reports a
     * click (extra below 0 or a plain ByteItem) or a position change, 3 forwards the extra as a
     * state to the controller, 4 reports a click at the extra offset, 5 sets the inverted state
     * and raises flag 4 when it differs. An empty queue sets indicator state 1 instead.
     */
    void handleActions(TimedIndicator indicator)
    {
        try {
            if (indicator.items.size() == 0)
                indicator.setState((byte) 1);
            else
            {
                for (Enumeration e1 = indicator.items.elements(); e1.hasMoreElements();) {
                    ByteItem item = (ByteItem) e1.nextElement();
                    switch (item.value) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            if(item instanceof ByteIntItem)
                                logColor(((ByteIntItem)item).extra);
                            break;
                        }
                        case 2: {
                            int offset = -1;
                            if(item instanceof ByteIntItem)
                                offset =  ((ByteIntItem)item).extra;
                            // A plain ByteItem keeps the offset at -1, so it always takes the
                            // click branch with state 3.
                            if (offset < 0) {
                                indicator.setState((byte) 3);
                                updateCallback.onItemClick(indicator);
                            } else {
                                updateCallback.onPositionChanged(offset);
                            }
                            break;
                        }
                        case 3: {
                            if(controller!=null)
                            {
                                // Cases 3 to 5 cast straight to ByteIntItem. A plain ByteItem
                                // there throws ClassCastException, which lands in the catch below.
                                controller.onStateChanged((byte)((ByteIntItem)item).extra, 0);
                            }
                            break;
                        }
                        case 4: {
                            int offset = ((ByteIntItem)item).extra;
                            updateCallback.onItemClickAt(indicator,offset);
                            break;
                        }
                        case 5: {
                            if (indicator.getInverted() != (byte)(((ByteIntItem)item).extra) && controller != null) {
                                controller.onFlag(4);
                            }

                            applyState((byte)(((ByteIntItem)item).extra), indicator);
                            break;
                        }
                        default: {
                            // An unknown action code throws. The catch below logs it and skips the
                            // items that remain in the queue.
                            throw new Exception(FormatUtils.fillPlaceholders("Указанное действие для индикатора не поддерживается: {0}", item.value + ""));
                        }
                    }

                }


            }
        } catch (Exception e) {
            AppLog.logErrorException("Ошибка при обработке нулевого значения индикатора: " + e.getMessage(),e);
        }

    }

    public int getValue() {

        return value;
    }
    private int value;
    @Override
    protected void onDraw(Canvas canvas) {
        if(DefaultValues.isDisabled())
            AppLog.logDebug("DigitsView: onDraw");
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: width 400 with 4 cells gives ceil(400 / 4 × 1.5) = 150. A measured height of 0,
        // or any height above 150, becomes 150.
        int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int preferredHeight = (int) Math.ceil((float) desiredWidth / (float) digitViews.size() * 1.5f);
        int result = desiredHeight;
        if (preferredHeight < desiredHeight || desiredHeight == 0)
            result = preferredHeight;

        if (getRootView() != null) {
            // The result is capped at half the root view height; a root of 280 px caps the
            // indicator at 140.
            if (result > getRootView().getHeight() / 2) {
                result = getRootView().getHeight() / 2;
                if(DefaultValues.isDisabled()) {
                    AppLog.logInfo("View: слишком большой индикатор");
                }
            }
        }

        setMeasuredDimension(desiredWidth, result);
    }

    public void setController(TaxometerCallbacks controller) {
        this.controller = controller;
    }

    /**
     * Example: "7" shown in 3 cells becomes "007". "12:30" shown in 1 cell first adds 4 cells. A
     * ':' is drawn as a symbol, and every other character goes through Integer.parseInt, which
     * throws NumberFormatException for a non-digit.
     */
    public void setValue(String value) {
        updateTexts();
        // An empty value, or no inflated row, leaves the current digits unchanged.
        if (!FormatUtils.isEmptyString(value) && indicatorRow != null) {
            boolean added = false;
            while (value.length() > digitViews.size()) {
                addDigitView();
                added = true;
            }
            while (value.length() < digitViews.size()) {
                value = "0" + value;
            }

            for (int i = 0; i < value.length(); i++) {
                String oneDigitString = value.substring(i, i + 1);
                if (":".equalsIgnoreCase(oneDigitString)) {
                    ((OneDigitView) digitViews.get(i)).setCurrentSymbol(oneDigitString);
                } else
                    ((OneDigitView) digitViews.get(i)).setCurrentDigit(Integer.parseInt(oneDigitString));
            }
            invalidate();
            // A full layout is forced from the root only when cells were added, so that the new
            // cells get measured and placed.
            if (added) {
                indicatorContainer.getRootView().forceLayout();
            }

        }
    }
}
