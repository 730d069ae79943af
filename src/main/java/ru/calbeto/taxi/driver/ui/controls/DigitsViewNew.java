/*
 * Shows an indicator value as text in one scrolling TextView between optional prefix and postfix
 * labels, with a background color taken from the indicator's normal or signed color resource. bind
 * is the entry point: it stores the click callback and the indicator, registers this view as the
 * indicator's listener, and shows the formatted value and the matching color. Later changes come
 * through onIndicatorChanged, which runs the queued actions, then the sign bit, then recolors if
 * the inverted state changed. Only the constructor that receives a container inflates the views
 * the label and value methods write to.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Enumeration;

import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.ByteIntItem;
import ru.calbeto.taxi.driver.ui.ByteItem;
import ru.calbeto.taxi.driver.ui.IndicatorListener;
import ru.calbeto.taxi.driver.ui.ItemClickListener;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class DigitsViewNew extends TableLayout implements IndicatorListener {

    FrameLayout indicatorContainer;
    TextView prefixText;
    TextView postfixText;
    TextView valueText;
    TaxometerCallbacks controller;
    boolean initialized = false;

    public TimedIndicator indicatorData;
    ItemClickListener updateCallback;

    private int value;
    public DigitsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIndicator(null);
    }

    public DigitsViewNew(Context context) {
        super(context);
        initIndicator(null);

    }

    /**
     * Only this constructor inflates the layout and sets the controller, so it is the one that
     * produces a usable view.
     */
    public DigitsViewNew(TaxometerCallbacks controller, Context context, FrameLayout container) {
        super(context);
        this.controller = controller;
        initIndicator(container);
    }

    private void initIndicator(FrameLayout container) {
        setClickable(false);
        if(container != null) {
            this.indicatorContainer = container;
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(R.layout.list_item_indicator, indicatorContainer, true);
            this.prefixText = (TextView) indicatorContainer.findViewById(R.id.id_ind_pre_text);
            this.valueText = (TextView) indicatorContainer.findViewById(R.id.id_ind_value);
            //выделяем поле значения, чтобы работала прокрутка его текста
            valueText.setSelected(true);
            this.postfixText = (TextView) indicatorContainer.findViewById(R.id.id_ind_post_text);
        }
    }

    /**
     * Labels are filled on the first setValue call only. A later bind to another indicator keeps
     * the first indicator's labels.
     */
    private void updateTexts()
    {
        if(!initialized)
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

    protected void applyNormalColor()
    {
        if(valueText!=null) {
            // getNormalColorId reads a resource id from indicatorData, so this needs an indicator
            // bound first.
            valueText.setBackgroundColor(getResources().getColor(getNormalColorId()));
        }
    }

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
        if(DefaultValues.isDisabled()) {
            AppLog.logDebug("Задали цвет счётчика: " + extra);
        }
    }

    @Override
    public void onIndicatorChanged(TimedIndicator indicator)
    {
        // The queued actions run before the sign bit is applied, so the sign bit has the last word
        // on the inverted state.
        handleActions(indicator);
        applyState(indicator.getSignBit(), indicator);
        invalidate();
    }

    /**
     * The listener is registered before the value is shown, so changes raised by the indicator
     * from then on reach onIndicatorChanged.
     */
    public void bind(TimedIndicator newIndicator, ItemClickListener updateCallback) {
        this.updateCallback = updateCallback;
        this.indicatorData = newIndicator;
        newIndicator.setListener(this);
        setValue(indicatorData.formatValue(getContext()));
        // Colors are set directly here because applyState recolors only on a state change and
        // would skip an indicator that is already inverted.
        updateColor(this.indicatorData);
        invalidate();
    }

    protected void applySignedColor()
    {
        if(valueText!=null)
            valueText.setBackgroundColor(getResources().getColor(getSignedColorId()));
    }

    void updateColor(TimedIndicator indicator) {
        if (indicator.getInverted() == (byte) 0) {
            applyNormalColor();
        } else {
            applySignedColor();
        }
    }

    /**
     * Follows the same action codes as the digit-cell indicator. An empty queue sets state 1. Code
     * 2 with a negative or missing extra sets state 3 and reports a click; otherwise it reports
     * the offset as a new position. Code 5 raises controller flag 4 only when the requested
     * inverted state differs from the current one.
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
                                // The extra is narrowed to a byte, so values outside -128..127
                                // wrap around.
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
                            // The exception is caught below, so one unknown code ends processing
                            // of the remaining queued items without reaching the caller.
                            throw new Exception(FormatUtils.fillPlaceholders("Указанное действие для индикатора не поддерживается: {0}", item.value + ""));
                        }
                    }

                }


            }
        } catch (Exception e) {
            AppLog.logErrorException("Ошибка при обработке нулевого значения индикатора: " + e.getMessage(),e);
        }
    }

    int getNormalColorId() {
        return indicatorData.getNormalColor();
    }

    int getSignedColorId() {
        return indicatorData.getSignedColor();
    }


    public int getValue() {

        return value;
    }


    public void setController(TaxometerCallbacks controller) {
        this.controller = controller;
    }

    /**
     * An empty value leaves the previous text on screen; the labels are still initialized.
     */
    public void setValue(String value) {
        updateTexts();
        if (!FormatUtils.isEmptyString(value)) {
            valueText.setText(value);
        }
    }
}
